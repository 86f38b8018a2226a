package com.belnonex.iflow.actions;

import com.belnonex.ibpm.dtm.DecisionTable;
import com.belnonex.ibpm.dtm.DecisionTableManager;
import com.belnonex.ibpm.dtm.Mapping;
import com.belnonex.ibpm.dtm.engine.DecisionTableEngine;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * The "Rules" group of JavaActionDef.xml: a script, the decision tables of a rules file, and the
 * Blaze and Sybase rule engines, which this server does not have (their actions refuse). The
 * decision-table action of the active set is ibpm.dtm.DTMAction.
 */
public class RuleActions
{
	/** ScriptActionEditor: evaluates the script with the context as "sec"; returns its result. */
	public String runScript(String script, String actionName, ServerEnactmentContext sec) throws Exception
	{
		return sec.evaluateScript(script, actionName);
	}

	/**
	 * RuleActionEditor: the rules file is a decision-table set (a .dtm file on the server) and the
	 * packets the comma-separated names of its tables to run, in order. Each table reads its
	 * input from the attributes of its mappings and writes its results to the attributes of its
	 * result mappings.
	 */
	public void evaluateRules(String rulesFile, String packets, ServerEnactmentContext sec) throws Exception
	{
		DecisionTableManager dtm = new DecisionTableManager(rulesFile.trim());
		DecisionTableEngine engine = new DecisionTableEngine(dtm.getDecisionTables());
		StringTokenizer st = new StringTokenizer(packets, ",");
		while (st.hasMoreTokens())
		{
			String name = st.nextToken().trim();
			DecisionTable dt = dtm.getDecisionTable(name);
			if (dt == null)
				throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "decision table " + name + " of " + rulesFile);
			StringBuffer input = new StringBuffer();
			for (Iterator m = dt.getMappings().iterator(); m.hasNext();)
				for (Iterator r = ((Mapping) m.next()).getDataFieldReferences().iterator(); r.hasNext();)
				{
					String uda = r.next().toString();
					String value = sec.getProcessAttribute(uda);
					if (value != null && value.length() > 0)
					{
						input.append(input.length() == 0 ? "" : ",").append(uda).append('=').append(value);
						break;
					}
				}
			String[] results = engine.processDecisionTable(name, input.toString()).split(",");
			for (Iterator m = dt.getResultMappings().iterator(); m.hasNext();)
			{
				Mapping mapping = (Mapping) m.next();
				for (int i = 0; i < results.length; i++)
				{
					String[] nv = results[i].split("=", 2);
					if (nv.length == 2 && nv[0].equals(mapping.getResultName()))
						for (Iterator r = mapping.getResultDataFieldReferences().iterator(); r.hasNext();)
							sec.setProcessAttribute(r.next().toString(), nv[1]);
				}
			}
		}
	}

	/** BlazeRulesActionEditor: the Blaze rule engine is not part of this server. */
	public void evaluateBlazeRules(String rulesFile, String serviceName, String function, ServerEnactmentContext sec) throws Exception
	{
		throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "Blaze rules (" + serviceName + "." + function
				+ "): the Blaze rule engine is not part of this server");
	}

	/** SybaseRulesActionEditor: the Sybase rule engine is not part of this server. */
	public void evaluateSybaseRules(String rulesFile, ServerEnactmentContext sec) throws Exception
	{
		throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "Sybase rules (" + rulesFile + "): the Sybase rule engine is not part of this server");
	}
}
