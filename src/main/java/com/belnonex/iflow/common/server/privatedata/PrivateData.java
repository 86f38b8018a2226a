package com.belnonex.iflow.common.server.privatedata;

/**
 * Marks the classes whose state is kept as the private data of a definition or instance (XML in
 * a byte[] or String column). Each such class offers static convertToXML/convertFromXML helpers.
 */
public interface PrivateData {
}
