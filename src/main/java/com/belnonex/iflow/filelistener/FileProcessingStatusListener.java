package com.belnonex.iflow.filelistener;

/**
 * The object a FileHandler is given with each file: the FileListener that found the file and
 * moves it out of the watched folder once the handler returns.
 */
public interface FileProcessingStatusListener {
}
