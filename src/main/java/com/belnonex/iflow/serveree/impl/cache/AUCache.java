package com.belnonex.iflow.serveree.impl.cache;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The cache of the active users of the server: for each client id the UserAgentNameContext of
 * its session (and, under a reserved key, the Random of the client ids).
 */
public class AUCache {
	private static DebugLog dLog = new DebugLog("AUCache");

	private static Hashtable cache = new Hashtable();

	/** Held between getCIDRandomWithLock and putAndUpdate. */
	private static ReentrantLock cidLock = new ReentrantLock();

	private AUCache() {
	}

	public static Object get(long id) {
		return cache.get(Long.valueOf(id));
	}

	public static void put(long id, Object value) {
		cache.put(Long.valueOf(id), value);
	}

	public static Object remove(long id) {
		return cache.remove(Long.valueOf(id));
	}

	/**
	 * All the cached values.
	 */
	public static Vector getAll() {
		return new Vector(cache.values());
	}

	/**
	 * A client id is authenticated while the cache holds a session for it.
	 */
	public static boolean authenticate(long clientId) {
		return cache.containsKey(Long.valueOf(clientId));
	}

	/**
	 * Locks the entry and returns its value; putAndUpdate stores the new value and unlocks.
	 */
	public static Object getCIDRandomWithLock(long id) {
		cidLock.lock();
		Object value = get(id);
		if (value == null)
			cidLock.unlock();
		return value;
	}

	public static void putAndUpdate(long id, Object value) {
		put(id, value);
		if (cidLock.isHeldByCurrentThread())
			cidLock.unlock();
	}

	/**
	 * Removes from the database the element locks held by the user of the session.
	 */
	public static void deleteUserElementLocks(long clientId) {
		DbServiceSR dbs = null;
		try {
			dbs = LookupService.getDbService("deleteUserElementLocks");
			int n = dbs.deleteUserElementLocks(clientId);
			if (DebugLog.TRACE_INF) dLog.prn("deleteUserElementLocks(" + clientId + "): " + n);
		}
		catch (Exception e) {
			dLog.prn(DebugLog.ERR, "deleteUserElementLocks: " + e);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}
}
