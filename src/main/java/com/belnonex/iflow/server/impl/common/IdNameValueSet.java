/*
 * Keeps a separate NameValueSet for each long id and forwards per-name operations to the set for
 * the given id. Each method except addNameValueSet first creates and stores an empty set when the
 * id has none. As a result even the read methods get, getAll and getNameValueSet add an entry for
 * an unknown id.
 */
package com.belnonex.iflow.server.impl.common;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;
import java.util.Hashtable;

public class IdNameValueSet implements Serializable
{
	/**
	 * Keys are Long wrappers of the caller's id and values are NameValueSet objects; the
	 * constructor creates the table.
	 */
	private Hashtable nameValueSets;
	private static DebugLog dLog = new DebugLog("IdNameValueSet");

	public void add(long id, String name, String value, int type) throws ServerOperationFailed
	{
		Long key = new Long(id);
		NameValueSet nvset = (NameValueSet)nameValueSets.get(key);
		if (nvset == null)
		{
			nvset = new NameValueSet();
			nameValueSets.put(key, nvset);
		}
		// Adds with attribute bits 0 and empty extended attributes; a name already in the set
		// makes NameValueSet.add throw.
		nvset.add(name, value, type, 0, "");
	}
	public void modify(long id, String name, String value) throws ServerOperationFailed
	{
		Long key = new Long(id);
		NameValueSet nvset = (NameValueSet)nameValueSets.get(key);
		if (nvset == null)
		{
			nvset = new NameValueSet();
			nameValueSets.put(key, nvset);
		}
		// On a set just created for an unknown id this throws, since the empty set cannot contain
		// the name.
		nvset.modify(name, value);
	}
	public void delete(long id, String name) throws ServerOperationFailed
	{
		Long key = new Long(id);
		NameValueSet nvset = (NameValueSet)nameValueSets.get(key);
		if (nvset == null)
		{
			nvset = new NameValueSet();
			nameValueSets.put(key, nvset);
		}
		nvset.delete(name);
	}
	public NameValueStruct get(long id, String name) throws ServerOperationFailed
	{
		Long key = new Long(id);
		NameValueSet nvset = (NameValueSet)nameValueSets.get(key);
		if (nvset == null)
		{
			nvset = new NameValueSet();
			nameValueSets.put(key, nvset);
		}
		// Exact-case lookup; returns null when the name is absent.
		return nvset.get(name);
	}
	public NameValueStruct[] getAll(long id)
	{
		Long key = new Long(id);
		NameValueSet nvset = (NameValueSet)nameValueSets.get(key);
		if (nvset == null)
		{
			nvset = new NameValueSet();
			nameValueSets.put(key, nvset);
		}
		return nvset.getAll();
	}
	/**
	 * Refuses to replace an existing set. The given object is stored itself, so later changes made
	 * through the caller's reference show up here.
	 */
	public void addNameValueSet(long id, NameValueSet nameValueSet) throws ServerOperationFailed
	{
		Long key = new Long(id);
		if (nameValueSets.containsKey(key))
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NAME_VALUE_SET_ALREADY_EXISTS, ""+id);
			dLog.prn(DebugLog.ERR,"addNameValueSet: "+sof.getMessage());
			throw sof;
		}
		nameValueSets.put(key, nameValueSet);
	}
	/**
	 * Returns the stored instance, so callers edit the held data directly.
	 */
	public NameValueSet getNameValueSet(long id)
	{
		Long key = new Long(id);
		NameValueSet nvset = (NameValueSet)nameValueSets.get(key);
		if (nvset == null)
		{
			nvset = new NameValueSet();
			nameValueSets.put(key, nvset);
		}
		return nvset;
	}
	public IdNameValueSet()
	{
		nameValueSets = new Hashtable();
	}
}
