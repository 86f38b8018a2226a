package com.belnonex.iflow.common;

import java.io.Serializable;

/**
 * A block of object ids reserved in the database: idRangeStart up to, but not including,
 * idRangeEnd. nextId is the next id not yet handed out. A new range holds no ids.
 */
public class ObjectIDRange implements Serializable {

	public long idRangeStart = 0;
	public long idRangeEnd = 0;
	public long nextId = 0;

	/**
	 * Makes this the range of count ids starting at start, none of them used yet.
	 */
	public void fill(long start, int count) {
		idRangeStart = start;
		nextId = start;
		idRangeEnd = start + count;
	}

	/**
	 * Takes over the bounds and position of another range.
	 */
	public void set(ObjectIDRange other) {
		idRangeStart = other.idRangeStart;
		idRangeEnd = other.idRangeEnd;
		nextId = other.nextId;
	}

	public boolean hasMore() {
		return nextId < idRangeEnd;
	}

	public long numLeft() {
		return idRangeEnd - nextId;
	}

	/**
	 * Hands out the next id. Throws IllegalStateException when the range is used up.
	 */
	public long consume() {
		return consume(1);
	}

	/**
	 * Hands out count consecutive ids and returns the first. Throws IllegalStateException when
	 * fewer than count are left, so no id outside the reserved block is ever given.
	 */
	public long consume(int count) {
		if (count < 0 || count > numLeft()) {
			throw new IllegalStateException("id range " + idRangeStart + "-" + idRangeEnd
				+ " has " + numLeft() + " ids left, " + count + " requested");
		}
		long first = nextId;
		nextId += count;
		return first;
	}
}
