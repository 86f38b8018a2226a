package com.belnonex.iflow.dbadapter.dataobjects;

/**
 * Hands out new ids for old ones when a definition or instance is copied. One allocator maps
 * the same old id to the same new id every time.
 */
public interface IdAllocator
{
	public long getNewId(long oldId) throws Exception;
}
