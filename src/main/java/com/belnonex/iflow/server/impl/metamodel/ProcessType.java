package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IteratorSet;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The handler of a process type: the flow engine hands it the events of the process instances
 * of its type.
 */
public class ProcessType
{
	private static DebugLog dLog = new DebugLog("ProcessType");

	/** Event the server posts at start (TWFRecovery) to load the events left unhandled. */
	public static final String LOAD_ALL_UNHANDLED_EVENTS = "_LoadAllUnHandleEvents";

	/** Rows read at a time while looking for unhandled events. */
	private static final int BATCH = 500;

	private int processTypeId;
	private ServerEnvServices svcs;

	public ProcessType(ServerEnvServices svcs, int processTypeId)
	{
		this.svcs = svcs;
		this.processTypeId = processTypeId;
	}

	public int getProcessTypeId()
	{
		return processTypeId;
	}

	/**
	 * Handles one event of a process instance of this type.
	 */
	public void handleEvent(TWFEvent evt) throws ServerOperationFailed
	{
		if (LOAD_ALL_UNHANDLED_EVENTS.equals(evt.eventType))
		{
			int n = loadUnhandledEvents();
			dLog.prn(DebugLog.AUDIT, "Recovery: " + n + " unhandled events posted again");
			try
			{
				// the timers still pending in the database are set again
				n = svcs.te == null ? 0 : svcs.te.loadPendingTimers();
			}
			catch (Exception e)
			{
				throw new ServerOperationFailed(ErrorMessage.SERVER_INITIALIZATION_FAILED, e);
			}
			dLog.prn(DebugLog.AUDIT, "Recovery: " + n + " pending timers set again");
			return;
		}
		throw notEnacted("handleEvent(" + evt.eventType + ")");
	}

	/**
	 * Ends the process instance of the event at once, recording the reason.
	 */
	public void terminate(TWFEvent evt, String reason) throws ServerOperationFailed
	{
		throw notEnacted("terminate(" + evt.processInstanceId + ")");
	}

	/**
	 * Posts every history event not yet handled (isHandled = 0) to the flow engine again, in the
	 * order of their ids; returns how many.
	 */
	public int loadUnhandledEvents() throws ServerOperationFailed
	{
		DbConnection c = null;
		try
		{
			c = ServerEnvServices.dbAdapter.getConnection();
			// the process instances that have unhandled events, in the order of their first one
			Hashtable seen = new Hashtable();
			java.util.Vector pis = new java.util.Vector();
			long start = 0;
			IteratorSet set;
			do
			{
				set = c.getIteratorValues("History", new String[] {"historyId", "processInstanceId"}, start, BATCH,
						new OrderByStruct[] {new OrderByStruct("historyId", true)},
						new CriteriaStruct[] {new CriteriaStruct("isHandled", "=", "0")});
				for (int i = 0; i < set.rows.length; i++)
				{
					Long pi = Long.valueOf(set.rows[i][1].value);
					if (!seen.containsKey(pi))
					{
						seen.put(pi, pi);
						pis.addElement(pi);
					}
					start = Long.parseLong(set.rows[i][0].value) + 1;
				}
			}
			while (set.rows.length == BATCH);
			int n = 0;
			for (Enumeration e = pis.elements(); e.hasMoreElements();)
			{
				HistoryStruct[] h = c.getProcessHistory(((Long) e.nextElement()).longValue());
				for (int i = 0; i < h.length; i++)
				{
					if (h[i].isHandled != EventHandledTypeEnum._New)
						continue;
					svcs.fe.postEvent(new TWFEvent(h[i]));
					n++;
				}
			}
			return n;
		}
		catch (Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SERVER_INITIALIZATION_FAILED, e);
			dLog.prn(DebugLog.ERR, "loadUnhandledEvents: " + sof);
			throw sof;
		}
		finally
		{
			svcs.releaseConnectionLogErrors(c);
		}
	}

	/**
	 * Process instances are run by the enactment engine (node model and instance implementation),
	 * which this server does not hold yet.
	 */
	private ServerOperationFailed notEnacted(String what)
	{
		ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "ProcessType." + what);
		dLog.prn(DebugLog.ERR, sof.getMessage());
		return sof;
	}
}
