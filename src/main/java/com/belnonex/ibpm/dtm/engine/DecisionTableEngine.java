/*
 * Evaluates named decision tables against a comma-separated list of name=value inputs and returns
 * the chosen selections as a comma-joined "name=value" string. Each evaluation parses the input
 * into a map and turns it into one usable value per mapping, using data field references,
 * when-expressions and value substitutions. It then tests each scenario's conditions against those
 * values with type-specific matchers, including composite primary/secondary keys. The engine holds
 * the list that table names are looked up in, plus an audit buffer. That buffer is reset at the
 * start of each name-based call and filled only while audit is on, so audit text always describes
 * the most recent table.
 */
package com.belnonex.ibpm.dtm.engine;

import com.belnonex.ibpm.dtm.Condition;
import com.belnonex.ibpm.dtm.ConditionKey;
import com.belnonex.ibpm.dtm.DecisionTable;
import com.belnonex.ibpm.dtm.DecisionTableManager;
import com.belnonex.ibpm.dtm.Mapping;
import com.belnonex.ibpm.dtm.Scenario;
import com.belnonex.ibpm.dtm.Selection;
import com.belnonex.ibpm.dtm.engine.datamatch.BooleanDataMatch;
import com.belnonex.ibpm.dtm.engine.datamatch.NumericDataMatch;
import com.belnonex.ibpm.dtm.engine.datamatch.StringDataMatch;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Use this class for evaluating decisiontables using input data.
 */

public class DecisionTableEngine {

	/**
	 * Tables searched by name in getDecisionTable; replaced wholesale by the constructor or
	 * setDecisionTables.
	 */
	List decisionTables = new ArrayList();
	/**
	 * Audit text of the most recent table evaluation; replaced, not appended to, at each
	 * name-based processDecisionTable call.
	 */
	StringBuffer auditData = new StringBuffer();
	/**
	 * When true, evaluation steps are written into auditData; false until setAudit is called.
	 */
	boolean audit = false;

	/**
	 * Keeps the given list reference itself, so later changes to the caller's list are seen by
	 * name lookups.
	 */
	public DecisionTableEngine(List decisiontables) throws Exception {
		this.decisionTables = decisiontables;

	}

	public static void main(String[] args) throws Exception {

	}

	/**
	 * Tables come from the passed list but are resolved again by name in the engine's own list, so
	 * a name absent there throws. Each result overwrites the previous one: only the last enabled
	 * table's result is returned, and "" when none is enabled.
	 */
	public String evaluateDecisionTables(String inputValues,
			List decisionTables) throws Exception {
		String result = "";
		Iterator decisionTablesItr = decisionTables.iterator();
		while (decisionTablesItr.hasNext()) {
			DecisionTable decisionTable = (DecisionTable) decisionTablesItr
					.next();
			if (decisionTable.isEnabled() == false) {
				continue;
			}
			result = processDecisionTable(decisionTable.getName(), inputValues);
			debug("DecisionTable selections:" + result + "\n\n");
		}

		return result;

	}

	/**
	 * Names are split on commas without trimming, so "a, b" looks up " b". Each table's result
	 * replaces the previous one, so the return value belongs to the last name, and an empty name
	 * list returns "".
	 */
	public String processDecisionTables(String decisionTableNames,
			String inputValues) throws Exception {

		String result = "";

		StringTokenizer decisionTableNamesSt = new StringTokenizer(
				decisionTableNames, ",");

		while (decisionTableNamesSt.hasMoreTokens()) {
			String decisionTableName = decisionTableNamesSt.nextToken();
			debug("\ndecisionTableName: " + decisionTableName);
			result = processDecisionTable(decisionTableName, inputValues);
			debug("DecisionTable selections:" + result + "\n\n");
		}

		return result;

	}

	/**
	 * Missing and disabled tables are rejected with an Exception before any evaluation or audit
	 * output happens.
	 */
	public String processDecisionTable(String decisionTableName, String input)
			throws Exception {

		auditData = new StringBuffer();
		StringBuffer result = new StringBuffer();

		DecisionTable decisionTable = getDecisionTable(decisionTableName);
		if (decisionTable == null) {
			throw new Exception("DecisionTable: " + decisionTableName
					+ " could not be found");
		}
		if (decisionTable.isEnabled() == false) {
			throw new Exception("DecisionTable: " + decisionTableName
					+ " is not enabled");
		}

		result.append(processDecisionTable(decisionTable, input));

		return result.toString();

	}

	/**
	 * Same as the two-argument form, except that the enabled check runs only when checkEnabled is
	 * true, so disabled tables can still be evaluated on request.
	 */
	public String processDecisionTable(String decisionTableName, String input,
			boolean checkEnabled) throws Exception {

		auditData = new StringBuffer();
		StringBuffer result = new StringBuffer();

		DecisionTable decisionTable = getDecisionTable(decisionTableName);
		if (decisionTable == null) {
			throw new Exception("DecisionTable: " + decisionTableName
					+ " could not be found");
		}
		if (checkEnabled == true) {
			if (decisionTable.isEnabled() == false) {
				throw new Exception("DecisionTable: " + decisionTableName
						+ " is not enabled");
			}
		}

		result.append(processDecisionTable(decisionTable, input));

		return result.toString();

	}

	/**
	 * Result depends on the table type: Maximum gives the matched scenario's selections; Primary
	 * and Minimum build "name=value" entries from the matched scenario's selection list. Primary
	 * falls back to its last scenario when nothing matches.
	 */
	private String processDecisionTable(DecisionTable decisionTable,
			String input) throws Exception {

		if (audit) {
			auditData.append("DecisionTable name: \"");
			auditData.append(decisionTable.getName());
			auditData.append("\" evaluated on \"");
			auditData.append(new java.util.Date().toString());
			auditData.append("\" with input Data: \"");
			auditData.append(input);
			auditData.append("\"");
		}

		// basic settings
		StringBuffer result = new StringBuffer();
		Map resultSelectionsMap = new HashMap();
		int index;
		String selectionValue = "";

		// Make a Keyvalu pair map for all input value pairs supplied
		Map inputDataMap = new HashMap();

		// adding input values in input data hashtable
		StringTokenizer parametersSt = new StringTokenizer(input, ",");
		// Input is split on commas, so a value cannot itself contain a comma. Each token splits at
		// its first "=", e.g. "code=a=b" gives name "code" and value "a=b". A repeated name keeps
		// its last value, and a token without "=" aborts with an Exception.
		while (parametersSt.hasMoreTokens()) {

			String parameter = parametersSt.nextToken();
			index = parameter.indexOf("=");
			if (index == -1) {
				throw new Exception("Parameter : " + parameter
						+ " is not properly formatted");
			}
			String parameterName = parameter.substring(0, index);
			String parameterValue = parameter.substring(index + 1);

			// A name with "(" after its first character is cut before the character preceding "(",
			// e.g. "amount (USD)" has "(" at 7 and becomes "amount".
			if (parameterName.indexOf("(") > 0) {
				parameterName = parameterName.substring(0,
						parameterName.indexOf("(") - 1);
			}

			inputDataMap.put(parameterName,
					parameterValue);

		}

		// Stays empty unless a non-Maximum scenario matches.
		List decisionTableSelections = new ArrayList();

		Iterator conditionKeysItr = decisionTable.getConditionKeys()
				.iterator();
		Map<String, ConditionKey> conditionKeysMap = new HashMap<String, ConditionKey>();

		// Keys are indexed by their id as text so that mappings and conditions can find their key
		// through getConditionKeyId.
		while (conditionKeysItr.hasNext()) {
			ConditionKey conditionKey = (ConditionKey) conditionKeysItr
					.next();
			conditionKeysMap.put("" + conditionKey.getId(), conditionKey);
		}

		Map usableDataMap = new HashMap();

		// Each mapping produces at most one value, stored under the mapping's name. Conditions
		// later read these values by condition key name, not raw input names.
		Iterator mappingsItr = decisionTable.getMappings().iterator();
		while (mappingsItr.hasNext()) {
			Mapping mapping = (Mapping) mappingsItr.next();

			Iterator dataFieldReferencesItr = mapping
					.getDataFieldReferences().iterator();

			String dataKey = mapping.getName();
			String dataValue = null;

			// The key's type is needed only when a reference is a when-expression.
			ConditionKey cKey = conditionKeysMap.get(""
					+ mapping.getConditionKeyId());

			// References are tried in order, and the first one that settles a value ends the loop.
			while (dataFieldReferencesItr.hasNext()) {
				String dataFieldReferenceKey = dataFieldReferencesItr.next()
						.toString();

				if (dataFieldReferenceKey.indexOf("(") > 0) {
					dataFieldReferenceKey = dataFieldReferenceKey.substring(0,
							dataFieldReferenceKey.indexOf("(") - 1);
				}

				// check if this key is data or expression
				if (dataFieldReferenceKey.indexOf(" when") != -1) {
					// key is an expression

					dataValue = getDataFieldValue(dataFieldReferenceKey,
							inputDataMap, cKey.getType());
					// A when-expression reference always ends the search; if its test fails the
					// value becomes "-1" instead of trying later references.
					if (dataValue == null) {
						dataValue = "-1";
					}

					// dataValue is assigned in above statement
					if (dataValue == null) {
						continue;
					} else {
						break;
					}
				} else {
					// key is a simple data field
					Object valueObj = inputDataMap
							.get(dataFieldReferenceKey);
					// A plain reference with no input value falls through to the next reference;
					// if none has a value, dataValue stays null.
					if (valueObj == null) {
						continue;
					}
					dataValue = valueObj.toString();
					break;
				}
			}

			Map valueMappings = mapping.getValueMappings();
			// Value mappings replace an exact match of the found value, e.g. {"Y":"true"} turns
			// "Y" into "true"; values with no entry pass through unchanged.
			if (valueMappings.size() > 0) {
				dataValue = getInputValueSubstitute(dataValue, valueMappings);
			}

			// A mapping that yields no value gets no entry, so conditions on that key are skipped
			// during matching.
			if (dataKey != null && dataValue != null) {
				usableDataMap.put(dataKey, dataValue);
			}

		}

		// now the actual processing..--------------------------------
		Iterator scenariosItr = decisionTable.getScenarios().iterator();
		// The loop does not stop at a match, so the last matching scenario in table order wins for
		// every table type.
		int matchedScenarioId = -1;
		int defaultScenarioId = -1;
		List defaultPrimarySelections = null;
		while (scenariosItr.hasNext()) {
			boolean isMatch = false;
			Scenario scenario = (Scenario) scenariosItr.next();
			StringBuffer scenarioAudit = new StringBuffer();
			if (audit) {
				scenarioAudit.append("\n\t\tDecision Tests:");
			}

			Iterator conditionsItr = scenario.getConditions().iterator();
			// A scenario starts as matching and only a failing test turns it false. Skipped
			// conditions (unknown key, passive key, missing input, empty condition value) leave it
			// unchanged, so a scenario with no active conditions matches.
			isMatch = true;
			while (conditionsItr.hasNext()) {
				Condition condition = (Condition) conditionsItr.next();

				Object ckObj = conditionKeysMap.get(""
						+ condition.getConditionKeyId());
				if(ckObj == null)
					continue;
				
				ConditionKey conditionKey = ((ConditionKey)ckObj);

				// ignore passive keys
				if (conditionKey.isPassive()) {
					continue;
				}

				// for number type, set manipulator as 1 if it is set null (as
				// in new condition keys added)
				if (conditionKey.getType().equals("NUMBER")) {
					if (conditionKey.getConditionManipulator() == null) {
						// This writes into the shared condition key object, so the "1" manipulator
						// stays set for later evaluations of the same table.
						conditionKey.setConditionManipulator("1");
					}
				}

				if (conditionKey.isComposite()) {
					// if condition key is composite, process compsite
					// condition
					isMatch = processCompositeCondition(decisionTable,
							conditionKey, condition, usableDataMap,
							scenarioAudit);
				} else {
					// else process normal condition
					String conditionValue = condition
							.getConditionValue();
					String inputDataValue = null;
					if (conditionValue != null && conditionValue.length() > 0) {
						Object inputDataValueObj = usableDataMap
								.get(conditionKey.getName());
						if (inputDataValueObj == null) {
							// No usable value for this key: the condition is skipped rather than
							// failed.
							continue;
						} else {
							inputDataValue = inputDataValueObj.toString();
						}
						isMatch = matchConditionValues(inputDataValue,
								conditionValue, conditionKey.getType(),
								conditionKey.getConditionManipulator());
					}

					// condition passed, construct for audit
					if (audit) {
						if (isMatch && inputDataValue != null) {
							scenarioAudit.append("\n\t\t\tKey name: \"");
							scenarioAudit.append(conditionKey.getName());
							scenarioAudit.append("\" with scenario value: \"");
							scenarioAudit.append(conditionValue);
							if (conditionKey.getType().equals("NUMBER")) {
								scenarioAudit.append("*");
								scenarioAudit.append(conditionKey
										.getConditionManipulator());
							}
							scenarioAudit
									.append("\" with input data value: \"");
							scenarioAudit.append(inputDataValue);
							scenarioAudit.append("\": Passed");
						}
					}
				}

				// The first failing condition stops testing this scenario.
				if (isMatch == false) {
					break;
				}

			}

			// if a condition is matched, pick up its value.

			if (isMatch == true) {
				// Maximum tables keep the matched scenario's selections flattened to text; other
				// types keep the selection list for processDecisionTableResult.
				if (decisionTable.getType().equals("Maximum")) {
					matchedScenarioId = scenario.getId();
					selectionValue = getScenarioSelectionValue(scenario,
							decisionTable);
				} else {
					matchedScenarioId = scenario.getId();
					decisionTableSelections = scenario.getSelections();
				}
			}

			// Every scenario of a Primary table, matched or not, overwrites the default, so the
			// default is always the table's last scenario.
			if (decisionTable.getType().equals("Primary")) {
				defaultPrimarySelections = scenario.getSelections();
				defaultScenarioId = scenario.getId();
			}

			// append this scenario matched under audit
			if (audit) {
				if (isMatch) {
					auditData.append("\n\tDecision: ");
					auditData.append(scenario.getId());
					auditData.append(" matched.");
					auditData.append(scenarioAudit);
				}
			}

		}

		if (matchedScenarioId != -1) {
			if (decisionTable.getType().equals("Maximum")) {
				// now remove last , after thenValue
				if (selectionValue != null) {
					// Drops the trailing comma left by getScenarioSelectionValue, e.g. "a=1,b=2,"
					// becomes "a=1,b=2".
					if (selectionValue.endsWith(",")) {
						selectionValue = selectionValue.substring(0,
								selectionValue.length() - 1);
					}
				}

				result.append(selectionValue);
			} else {
				// roll up all rules and match
				resultSelectionsMap = processSelections(
						decisionTableSelections, resultSelectionsMap,
						decisionTable.getType());
				result.append(processDecisionTableResult(
						decisionTableSelections, decisionTable.getType()));
			}
		} else {
			// Nothing matched: Primary tables use the last scenario's selections and report its id
			// as the match. Maximum and every other type return an empty string.
			if (decisionTable.getType().equals("Primary")) {

				// process resultSelectionsMap
				resultSelectionsMap = processSelections(
						defaultPrimarySelections, resultSelectionsMap,
						decisionTable.getType());

				// no match happened, default selection is taken into
				// consideration
				result.append(processDecisionTableResult(
						defaultPrimarySelections, decisionTable.getType()));

				matchedScenarioId = defaultScenarioId;

				// append this scenario matched under audit
				if (audit) {
					auditData.append("\n\tDefault decision: ");
					auditData.append(defaultScenarioId);
					auditData
							.append(" is used as none of the decision matched with supplied data.");
				}

			} else if (decisionTable.getType().equals("Maximum")) {

				// do nothing

			}
		}

		// Audit records the returned text along with the matched scenario id, or notes that
		// nothing matched.
		if (audit) {
			if (matchedScenarioId != -1) {
				auditData.append("\n\tResult: \"");
				auditData.append(result);
				auditData.append("\" selected from decision id: ");
				auditData.append(matchedScenarioId);
			} else {
				auditData
						.append("\n\tNone of the decision matched with input data. Result: \"");
				auditData.append(result);
				auditData.append("\" is returned.");
			}
		}
		return result.toString();
	}

	/**
	 * Picks the first configured primary value that matches the primary key's input, then forms
	 * "name=value" from it, e.g. "region=US". That text is looked up in the condition's composite
	 * value list to get the secondary condition value, and the secondary key's input is matched
	 * against it. Example: primary values [EU, US] with input region=US; EU fails and US matches.
	 * The composite entry {"region=US":"100"} then gives "100", which is compared with the
	 * secondary input using the secondary key's type.
	 */
	private boolean processCompositeCondition(DecisionTable decisionTable,
			ConditionKey conditionKey, Condition condition,
			Map usableDataMap, StringBuffer scenarioAudit) throws Exception {
		
		boolean isMatch = false;
		
		if (!conditionKey.isComposite()) {
			return false;
		}
				
		// primary key related information
		int primaryConditionKeyId = conditionKey.getPrimaryConditionKeyId();
		ConditionKey primaryKey = decisionTable
				.getConditionKey(primaryConditionKeyId);
		String primaryKeyConditionValue = null;
		String primaryKeyInputValue = null;

		// secondary key related information
		String secondaryKeyInputValue = null;
		String secondaryKeyConditionValue = null;

		List primaryValues = conditionKey.getPrimaryKeyValues();

		// ////1st fence
		Iterator primaryValuesItr = primaryValues.iterator();
		// Starts at -1 and is bumped for every configured value, even when the primary input is
		// missing, so it stays -1 only when no primary values exist.
		int primaryKeyMatchIndex = -1;
		String primaryKeyValueMatch = null;
		while (primaryValuesItr.hasNext()) {

			primaryKeyMatchIndex += 1;
			String primaryKeyConditionValueStr = primaryValuesItr
					.next().toString();

			Object primaryKeyInputValueObj = usableDataMap.get(primaryKey
					.getName());
			// Missing primary input skips every value, so isMatch stays false and the secondary
			// test is never reached.
			if (primaryKeyInputValueObj == null) {
				continue;
			} else {
				primaryKeyInputValue = primaryKeyInputValueObj.toString();
			}

			isMatch = matchConditionValues(primaryKeyInputValue,
					primaryKeyConditionValueStr, primaryKey.getType(),
					primaryKey.getConditionManipulator());

			primaryKeyValueMatch = "" + primaryKey.getName() + "="
					+ primaryKeyConditionValueStr;
			if (isMatch) {
				primaryKeyConditionValue = primaryKeyConditionValueStr;
				break;
			}
		}

		// condition matched secondary key value
		Map conditionCompositeValueList = condition.getCompositeValueList();
		int secondaryConditionKeyId = conditionKey.getSecondryConditionKeyId();
		ConditionKey secondaryKey = decisionTable
				.getConditionKey(secondaryConditionKeyId);

		// ////2nd fence
		if (primaryKeyMatchIndex != -1) {
			// The secondary test runs only after a primary match. A missing composite entry or
			// missing secondary input leaves the result false.
			if (isMatch) {
				isMatch = false;
				if (primaryKeyValueMatch != null) {
					Object secondaryKeyConditionValueObj = conditionCompositeValueList
							.get(primaryKeyValueMatch);

					Object secondaryKeyInputValueObj = usableDataMap
							.get(secondaryKey.getName());

					if (secondaryKeyConditionValueObj == null
							|| secondaryKeyInputValueObj == null) {

					} else {
						secondaryKeyInputValue = secondaryKeyInputValueObj
								.toString();
						secondaryKeyConditionValue = secondaryKeyConditionValueObj
								.toString();
						isMatch = matchConditionValues(secondaryKeyInputValue,
								secondaryKeyConditionValue,
								secondaryKey.getType(),
								secondaryKey.getConditionManipulator());
					}
				}
					
			} 
		}

		// The audit line needs both input values, so a match without them writes nothing.
		if (audit) {
			// condition passed, construct for audit
			if (isMatch) {
				if (primaryKeyInputValue != null
						&& secondaryKeyInputValue != null) {
					scenarioAudit.append("\n\t\t\tPrimary Key name: \"");
					scenarioAudit.append(primaryKey.getName());
					scenarioAudit.append("\" with decision value: \"");
					scenarioAudit.append(primaryKeyConditionValue);
					if (primaryKey.getType().equals("NUMBER")) {
						scenarioAudit.append("*");
						scenarioAudit.append(primaryKey
								.getConditionManipulator());
					}
					scenarioAudit.append("\" with input data value: \"");
					scenarioAudit.append(primaryKeyInputValue);
					scenarioAudit.append("\" and ");

					scenarioAudit.append("Secondary Key name: \"");
					scenarioAudit.append(secondaryKey.getName());
					scenarioAudit.append("\" with decision value: \"");
					scenarioAudit.append(secondaryKeyConditionValue);
					if (secondaryKey.getType().equals("NUMBER")) {
						scenarioAudit.append("*");
						scenarioAudit.append(secondaryKey
								.getConditionManipulator());
					}
					scenarioAudit.append("\" with input data value: \"");
					scenarioAudit.append(secondaryKeyInputValue);

					scenarioAudit.append("\": Passed");
				}
			}
		}
		
		return isMatch;
	}

	/**
	 * Returns the substitute for the first key equal to the input value. A null input equals no
	 * key, so null is returned and the mapping is later dropped.
	 */
	private String getInputValueSubstitute(String inputValue, Map valueMappings) {

		Iterator valueMappingsItr = valueMappings.keySet().iterator();

		String dataValue = inputValue;

		while (valueMappingsItr.hasNext()) {
			String dataValueKey = valueMappingsItr.next().toString();
			String dataValueSubstitute = (String) valueMappings
					.get(dataValueKey);
			if (dataValueKey.equals(inputValue)) {
				dataValue = dataValueSubstitute;
				break;
			}
		}

		return dataValue;
	}

	private String processDecisionTableResult(List selections,
			String decisionTableType) {
		StringBuffer result = new StringBuffer();
		List resultDataList = new ArrayList();

		if (decisionTableType.equals("Maximum")) {

			// filter out the results which do not appear in the selections
			if (selections.size() > 0) {

				Iterator itr = (new ArrayList(resultDataList)).iterator();

				while (itr.hasNext()) {

					String selectionName = itr.next().toString();
					boolean isResultExists = isDataInSelections(selections,
							selectionName);
					if (isResultExists == false) {
						resultDataList.remove(selectionName);
					}
				}
			}

		} else {

			// Here the type is not Maximum, so only Primary and Minimum tables produce entries.
			// Each selection becomes "name=value" in list order.
			Iterator itr = selections.iterator();

			while (itr.hasNext()) {

				Selection selection = (Selection) itr.next();

				String selectionName = selection.getName();
				String selectedSelection = selection.getSelectionValue();

				boolean isResultExists = resultDataList.contains(selectionName);
				if (isResultExists == false) {
					if (decisionTableType.equals("Primary")
							|| decisionTableType.equals("Minimum")
							|| decisionTableType.equals("Maximum")) {
						resultDataList.add(("" + selectionName + "=" + selectedSelection));
					}
				}

			}
		}

		// Entries are joined with commas and the trailing comma removed; an empty list gives "".
		Iterator itr = resultDataList.iterator();

		while (itr.hasNext()) {

			result.append(itr.next().toString());
			result.append(",");
		}

		if (result.length() > 0)
			result.deleteCharAt(result.length() - 1);
		return result.toString();
	}

	/**
	 * True when any selection has exactly this name; the whole list is scanned even after a hit.
	 */
	private boolean isDataInSelections(List selections, String selectionName) {

		boolean result = false;

		Iterator itr = selections.iterator();

		while (itr.hasNext()) {
			Selection dat = (Selection) itr.next();

			if (dat.getName().equals(selectionName)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Exact, case-sensitive name comparison; the first match wins. Null is returned when no table
	 * has the name, and the callers turn that into an Exception.
	 */
	private DecisionTable getDecisionTable(String decisionTableName) {

		Iterator itr = decisionTables.iterator();

		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable) itr.next();

			if (dat.getName().equals(decisionTableName)) {
				return dat;
			}
		}
		return null;
	}

	/**
	 * Evaluates a reference of the form "<key> when <field><operator><values>". For example, "rate
	 * when region=EU, US" returns the input value of "rate" when the input "region" equals "EU" or
	 * "US", and null otherwise.
	 */
	private String getDataFieldValue(String inputValueText, Map inputDataMap,
			String inputType) {
		String result = null;

		boolean isMatch = false;

		inputType = "STRING";

		// Adding 6 skips " when" plus the following space, so inputValue begins right after "when
		// ".
		String inputValue = inputValueText.substring(inputValueText
				.indexOf(" when") + 6);
		String inputKey = inputValueText.substring(0, inputValueText
				.indexOf(" when"));

		int factor = 1;
		String operator = "<=";

		// "<=" is tested before "<" and ">=" before ">" so that a two-character operator is not
		// taken for its one-character prefix.
		if (inputValue.indexOf("<=") != -1) {
			operator = "<=";
		} else if (inputValue.indexOf("<") != -1) {
			operator = "<";
		} else if (inputValue.indexOf(">=") != -1) {
			operator = ">=";
		} else if (inputValue.indexOf(">") != -1) {
			operator = ">";
		} else if (inputValue.indexOf("=") != -1) {
			operator = "=";
		}

		String fieldKey = inputValue.substring(0, inputValue
				.indexOf(operator));
		String filedValue = inputValue.substring(inputValue.indexOf(operator)
				+ 1);

		try {
			Object obj = inputDataMap.get(fieldKey);

			if (inputType.equals("STRING")) {
				// The text after the operator is a comma list; the field matches when its input
				// equals any trimmed token, e.g. "EU, US" matches input "US".
				StringTokenizer st = new StringTokenizer(filedValue, ",");
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					if (obj != null) {
						isMatch = obj.toString().equals(token.trim());
					}
					if (isMatch) {
						break;
					}
				}
			} else if (inputType.equals("NUMBER")) {
				if (obj != null) {

					double fieldKeyIntValue = (new Double(obj.toString()))
							.doubleValue();
					double fieldValueIntValue = (new Double(filedValue))
							.doubleValue();

					if (operator.equals("<")) {
						if (fieldKeyIntValue < fieldValueIntValue * factor) {
							isMatch = true;
						}
					} else if (operator.equals("<=")) {
						if (fieldKeyIntValue <= fieldValueIntValue * factor) {
							isMatch = true;
						}
					} else if (operator.equals(">")) {
						if (fieldKeyIntValue > fieldValueIntValue * factor) {
							isMatch = true;
						}
					} else if (operator.equals(">=")) {
						if (fieldKeyIntValue >= fieldValueIntValue * factor) {
							isMatch = true;
						}
					} else if (operator.equals("=")) {
						if (fieldKeyIntValue == fieldValueIntValue * factor) {
							isMatch = true;
						}
					}

				}
			}

		} catch (Exception ex) {
			// A failure while comparing is printed and treated as no match.
			ex.printStackTrace();
		}

		// On a match the result is the input value of the key before " when", which is null if
		// that key was not supplied.
		if (isMatch) {
			Object resultObj = inputDataMap.get(inputKey);
			result = (resultObj == null) ? null : resultObj.toString();
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Each selection is appended as "name=value,", keeping the trailing comma, which the caller
	 * strips.
	 */
	private String getScenarioSelectionValue(Scenario scenario,
			DecisionTable decisionTable) {
		StringBuffer result = new StringBuffer();

		Iterator selectionsItr = scenario.getSelections().iterator();

		while (selectionsItr.hasNext()) {
			Selection selection = (Selection) selectionsItr.next();
			String selectionName = selection.getName();
			String selectedSelection = selection.getSelectionValue();
			result.append("" + selectionName + "=" + selectedSelection + ",");
		}
		return result.toString();
	}

	/**
	 * An empty map is first filled with every selection. Then each name already in the map takes
	 * this selection's value, so a name repeated later in the list overwrites the earlier value.
	 */
	private Map processSelections(List decisionTableSelections,
			Map resultSelectionsMap, String decisionTableType) {

		boolean isResultSelectionsMapInitialized;

		Iterator itr = decisionTableSelections.iterator();

		isResultSelectionsMapInitialized = true;
		if (resultSelectionsMap.size() == 0) {
			isResultSelectionsMapInitialized = false;
		}

		while (itr.hasNext()) {

			Selection selection = (Selection) itr.next();

			String selectionName = selection.getName();
			String SelectionSelected = selection.getSelectionValue();

			if (isResultSelectionsMapInitialized == false) {

				// fill all results
				resultSelectionsMap.put(selectionName, "" + SelectionSelected);

			}

			// now verify common selection names

			Object resultSelectionMapValue = resultSelectionsMap
					.get(selectionName);

			if (resultSelectionMapValue != null) {
				if (decisionTableType.equals("Primary")
						|| decisionTableType.equals("Minimum")) {
					resultSelectionsMap.put(selectionName, ""
							+ SelectionSelected);
				} else if (decisionTableType.equals("Maximum")) {
					resultSelectionsMap.put(selectionName, ""
							+ SelectionSelected);
				}
			}

		}

		return resultSelectionsMap;

	}

	/**
	 * Chooses the matcher by condition key type, creating a new matcher on every call; an
	 * unrecognised type gives false.
	 */
	private boolean matchConditionValues(String inputValue,
			String conditionValue, String conditionType, String manipulator)
			throws Exception {
		boolean isMatch = false;

		if (conditionType.equals("STRING")) {
			isMatch = new StringDataMatch().isMatch(inputValue, conditionValue,
					manipulator);
		} else if (conditionType.equals("NUMBER")) {
			isMatch = new NumericDataMatch().isMatch(inputValue,
					conditionValue, manipulator);
		} else if (conditionType.equals("BOOLEAN")) {
			isMatch = new BooleanDataMatch().isMatch(inputValue,
					conditionValue, manipulator);
		}
		return isMatch;
	}
	

	// Getters and Setters
	public boolean isAudit() {
		return audit;
	}

	public void setAudit(boolean audit) {
		this.audit = audit;
	}

	/**
	 * Text of the last name-based evaluation; empty when audit was off during that call.
	 */
	public String getAuditData() {
		return auditData.toString();
	}

	/**
	 * Each audit line ends with "<br>", and every tab-separated piece is followed by four &nbsp;.
	 * For example, "\tDecision: 3" becomes four &nbsp;, "Decision: 3", four &nbsp;, then "<br>".
	 */
	public String getAuditDataHTML() {
		StringBuffer sb = new StringBuffer();
		
		String[] result = auditData.toString().split("\\n");
		for (int x=0; x<result.length; x++) {
			String[] tabSplit = result[x].split("\\t");
			for (int tx=0; tx<tabSplit.length; tx++) {
				sb.append(escapeHtml(tabSplit[tx]));
				sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");
			}
			sb.append("<br>");
		}
		
		
		return sb.toString();
	}

	/**
	 * "&" is replaced first so the entities added by later replacements are not escaped again,
	 * e.g. "<" becomes "&lt;" and not "&amp;lt;".
	 */
	private static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	public List getDecisionTables() {
		// Returns the held list itself, not a copy.
		return decisionTables;
	}

	public void setDecisionTables(List decisionTables) {
		this.decisionTables = decisionTables;
	}

	/**
	 * Forwards debug text to DecisionTableManager.debug.
	 */
	public static void debug(String text){
		DecisionTableManager.debug(text);
	}
}
