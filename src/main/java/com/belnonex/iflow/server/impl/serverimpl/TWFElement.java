package com.belnonex.iflow.server.impl.serverimpl;

/**
 * A workflow element the server keeps in memory (process definition or instance), known by
 * its database id.
 */
public interface TWFElement
{
	public long getTWFElementId();
}
