package com.belnonex.iflow.filelistener;

/**
 * A handler class named in the FileListener configuration for a watched folder. It is created
 * through its public no-argument constructor, initialised once and then given every new file.
 */
public interface FileHandler {

	/** Called when the folder entry has no config element. */
	public void init();

	/**
	 * Called with the folder entry's config element as text, for example
	 * &lt;config sourceid="S1"&gt;&lt;/config&gt;.
	 */
	public void init(String configXml);

	/**
	 * Handles one new file.
	 * 
	 * @param filePath absolute path of the file
	 * @param statusListener the FileListener that found it, a FileProcessingStatusListener
	 */
	public void processFile(String filePath, Object statusListener);
}
