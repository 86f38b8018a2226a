package com.belnonex.ibpm.dtm;

import com.belnonex.ibpm.dtm.engine.DecisionTableEngine;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Invokes a decision table for a process and maps its results back to the
 * process attributes.
 */

public class DTMAction {

	/*
	 * This is global decision table manager
	 */
	static DecisionTableManager dtm = null;
	
	/*This indicates whether Hot Deployment is enabled or disabled */
	public static String hotDeployVal = DecisionTableConfig.getString("HotDeploy");
	
	/*This indicates whether Hot Deployment is enabled or disabled */
	boolean hotDeploy = new Boolean(hotDeployVal).booleanValue();

	/*This indicates wheather force deployement is enabled or not */
	public static String forceDeployVal = DecisionTableConfig.getString("ForceDeploy");
	
	/*This indicates wheather force deployement is enabled or not */
	boolean forceDeploy = new Boolean(forceDeployVal).booleanValue();

	protected static String SESSION_PROPERTIES = "dtmconfig.properties";

	/**
	 * Ctor
	 */
	public DTMAction() {

	}

	/**
	 * Creates the decision table manager if it does not exist yet.
	 * 
	 * @throws Exception
	 */
	public static void invokeDecisionTableOnce() throws Exception {
		if (dtm == null) {
			dtm = new DecisionTableManager(DecisionTableManager.activeFileName,
					DTMUtility.getDocRepositoty());
		}
	}

	/**
	 * This is public method to invoke decision table .
	 * 
	 * @throws Exception
	 */
	public void invokeDecisionTable(String decisionTableName,
			ServerEnactmentContext sec) throws Exception {

		String result = "";
		Properties dtmconfigProps = new Properties();

		// Hot deployment builds a new manager on every call, so the tables are always reloaded.
		if (!hotDeploy) {
			invokeDecisionTableOnce();

		} else {
			dtm = new DecisionTableManager(DecisionTableManager.activeFileName,
					DTMUtility.getDocRepositoty());
		}

		// A forced deploy always reloads. It then writes ForceDeploy=false back to
		// dtmconfig.properties on the classpath, so the stored file no longer requests a forced
		// reload.
		if (forceDeploy) {
			dtm = new DecisionTableManager(DecisionTableManager.activeFileName,
					DTMUtility.getDocRepositoty());

			dtmconfigProps.load(ClassLoader.getSystemResource(
					SESSION_PROPERTIES).openStream());
			dtmconfigProps.setProperty("ForceDeploy", "false");

			String filePath = ClassLoader.getSystemResource(SESSION_PROPERTIES)
					.getPath();
			// A URL path such as "/C:/x/dtmconfig.properties" is cut to
			// "C:/x/dtmconfig.properties" before it is opened as a file.
			if (filePath.startsWith("/") && filePath.indexOf(':') == 2) {
				filePath = filePath.substring(1);
			}
			FileOutputStream fout = new FileOutputStream(filePath);

			dtmconfigProps.save(fout, "dtmconfigProps");
			fout.close();

		}

		DecisionTable dt = dtm.getDecisionTable(decisionTableName);
		if (dt == null) {
			throw new Exception("Decision Table \"" + decisionTableName
					+ "\" is not available");
		}

		// get mapped udas
		List mappings = dt.getMappings();
		Iterator mappingsItr = mappings.iterator();
		StringBuffer inputString = new StringBuffer();

		while (mappingsItr.hasNext()) {
			Mapping mapping = (Mapping) mappingsItr.next();
			Iterator dataFieldReferencesItr = mapping.getDataFieldReferences()
					.iterator();
			String dataValue = "";
			String dataFieldReferenceKey = "";
			// Takes the first reference whose attribute is non-empty. If none has a value, the
			// mapping is left out of the input.
			while (dataFieldReferencesItr.hasNext()) {
				dataFieldReferenceKey = dataFieldReferencesItr.next()
						.toString();

				dataValue = sec.getProcessAttribute(dataFieldReferenceKey);
				if (dataValue != null && dataValue.length() > 0) {
					break;
				}

			}

			if (dataValue != null && dataValue.length() > 0) {
				inputString.append(dataFieldReferenceKey);
				inputString.append("=");
				inputString.append(dataValue);
				inputString.append(",");
			}
		}// while

		// Input has the form "key=value,key=value", for example "age=30,grade=A". Values must not
		// contain "," or "=", or the pairs cannot be told apart.
		if (inputString.length() > 0) {
			inputString.deleteCharAt(inputString.length() - 1);
		}

		DecisionTableEngine ce = new DecisionTableEngine(dtm.decisionTables);
		ce.setAudit(true);
		result = ce.processDecisionTable(decisionTableName, inputString
				.toString());
		// put results in output
		Iterator resultMappingItr = dt.getResultMappings().iterator();
		while (resultMappingItr.hasNext()) {
			Mapping mapping = (Mapping) resultMappingItr.next();
			Iterator dataFieldReferencesItr = mapping
					.getResultDataFieldReferences().iterator();
			String dataFieldReferenceKey = "";
			while (dataFieldReferencesItr.hasNext()) {
				dataFieldReferenceKey = dataFieldReferencesItr.next()
						.toString();
				// Expects the engine result in the same "name=value" list form. For
				// "grade=A,rate=5", a mapping with result name "rate" sets each of its references
				// to "5".
				String[] resultArray = result.split(",");
				for (int resultIndex = 0; resultIndex < resultArray.length; resultIndex++) {
					String[] resultItemArray = (resultArray[resultIndex]
							.split("="));
					// An entry matching a result name must contain "=", or reading index 1 fails.
					if (mapping.getResultName().equals(resultItemArray[0])) {
						sec.setProcessAttribute(dataFieldReferenceKey,
								resultItemArray[1]);
					}
				}
			}
		}

	}// method

}
