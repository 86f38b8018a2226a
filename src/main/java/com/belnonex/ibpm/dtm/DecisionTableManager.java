/*
 * Keeps an ordered list of decision tables in memory and saves it as one Java-serialized List. The
 * list is read from a local file or checked out of a document repository, and written back to the
 * repository as a byte array. Callers load the list through a constructor, edit tables, scenarios,
 * mappings and composite conditions by id, then call saveDecisionTableManager to write the whole
 * list back. The static format methods rebuild a table's condition, selection and mapping lists so
 * that each key or possible selection of the table gets exactly one entry. Instance edits all act
 * on the shared decisionTables field, so a later lookup on the same instance sees them.
 */
package com.belnonex.ibpm.dtm;

import com.belnonex.iflow.model.bpm.BPMSession;
import com.belnonex.iflow.model.wfadapter.DocRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Marked Serializable, but the save and load methods write and read only the decisionTables list,
 * never the manager object itself.
 */
public class DecisionTableManager implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Raw list of DecisionTable objects in display order. Loading replaces it with the
	 * deserialized ArrayList, and lookups match on each table's id or name.
	 */
	public List decisionTables = new ArrayList();
	
	/**
	 * Static, so it is read once when the class initialises. Every instance starts with this name
	 * unless a constructor or setFileName replaces it.
	 */
	public static String defaultFileName = DecisionTableConfig.getString("DefaultFileName");
	/**
	 * Name that saveDecisionTableManager refuses to write to. Because it is static,
	 * setActiveFileName changes it for every instance.
	 */
	public static String activeFileName = DecisionTableConfig.getString("ActiveDtmFileName");
	/**
	 * Shared by all instances; debug prints only while this is true.
	 */
	public static boolean debug = false;
	
	/**
	 * Default source for the no-argument constructor and the target of every save. The
	 * constructors that take a name overwrite it before loading.
	 */
	public String fileName = defaultFileName;
	public String approvalProcessDefinitionName = DecisionTableConfig.getString("ApprovalProcessDefinitionName");
	public String decisionTableManagerUsers = DecisionTableConfig.getString("DecisionTableManagerUsers");
	
	public static final String INPUT_SEPARATER = ",";
	public static final String RESULT_SEPARATER = ","; 

	BPMSession bps=null;
	String password="";
	/**
	 * Set only by the constructor that takes a DocRepository. The repository load, save and apply
	 * methods all call through it.
	 */
	DocRepository docRepository=null;

	
	/**
	 * Loads from the local file system using the default file name and leaves the repository null.
	 */
	public DecisionTableManager() throws Exception {
		loadDecisionTableManager(fileName);
	}
	
	/**
	 * Records the name first so that later saves and getFileName use it, then reads that local
	 * file.
	 */
	public DecisionTableManager(String fileName) throws Exception {
		this.fileName = fileName;
		loadDecisionTableManager(fileName);
	}
	
	/**
	 * The repository must be set before loading, because the no-argument load checks fileName out
	 * through it after turning forward slashes into backslashes.
	 */
	public DecisionTableManager(String fileName, DocRepository docRepos) throws Exception {
		docRepository = docRepos;
		this.fileName = fileName;
		loadDecisionTableManager();
	}
	
	public static void debug(String text) {
		if (debug) {
			System.out.println(text);
		}
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		DecisionTableManager.debug = debug;
	}

	/**
	 * Replaces the list with what DecisionTableTester.init returns and writes it straight back.
	 * The save throws when fileName equals the active file name.
	 */
	public void init() throws Exception {
		decisionTables = DecisionTableTester.init();
		saveDecisionTableManager();
	}

	public List getDecisionTables() {
		return decisionTables;
	}
	
	/**
	 * Save a Decision Table into Decision Table Manager
	 * @param decisionTable
	 */
	public void saveDecisionTable(DecisionTable decisionTable) {
		// Builds a new list instead of editing in place. Every table whose id equals the given
		// table's id is replaced by it, and the others are copied in order. If nothing matched,
		// the new id is the highest existing id plus one, starting from -1, so an empty list
		// yields id 0; with ids 0, 3 and 1 the new table gets 4 and is appended.
		Iterator decisionTableItr = decisionTables.iterator();
		boolean isUpdate = false;
		List newdecisionTables = new ArrayList();
		while (decisionTableItr.hasNext()) {
			DecisionTable dat = (DecisionTable)decisionTableItr.next();
			if (dat.getId() == decisionTable.getId()) {
				dat = decisionTable;
				isUpdate = true;
			}
			newdecisionTables.add(dat);
		}
		if (!isUpdate) {
			Iterator itr = decisionTables.iterator();
			int id = -1;
			while (itr.hasNext()) {
				DecisionTable dat = (DecisionTable)itr.next();
				if (dat.getId() > id) {
					id = dat.getId();
				}
			}
			id = id + 1;
			decisionTable.setId(id);
			newdecisionTables.add(decisionTable);
		}
		// The rebuilt list replaces the field, so a list reference a caller obtained earlier no
		// longer reflects later edits.
		setDecisionTables(newdecisionTables);
	}
	
	/**
	 * Set the Decision Tables into Decision Table Manager
	 * @param decisionTables
	 */
	public void setDecisionTables(List decisionTables) {
		// Stores the caller's list as given; later edits through this manager change that same
		// list.
		this.decisionTables = decisionTables;
	}	
	
	/**
	 * Delete a Decision Table fron Decision Table Manager
	 * @param decisionTableId
	 */
	public void deleteDecisionTable(int decisionTableId) {
		// Finds the last table with the id and removes that object. An unknown id leaves the list
		// unchanged.
		Iterator itr = decisionTables.iterator();
		DecisionTable tobeDeletedDecisionTable = null;
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable)itr.next();
			if (dat.getId() == decisionTableId) {
				tobeDeletedDecisionTable = dat;
			}
		}
		if (tobeDeletedDecisionTable != null) {
			decisionTables.remove(tobeDeletedDecisionTable);
		}
	}

	/**
	 * Delete a scenario from Decision Table
	 * @param decisionTableId
	 * @param scenarioId
	 */
	public void deleteScenario(int decisionTableId, int scenarioId) {
		// The table id must exist, because the matched table is dereferenced without a check. The
		// last scenario whose id matches is removed from the table's own scenario list.
		Iterator tempItr = decisionTables.iterator();
		DecisionTable decisionTable = null;
		while (tempItr.hasNext()) {
			DecisionTable dat = (DecisionTable)tempItr.next();
			if (dat.getId() == decisionTableId) {
				decisionTable = dat; 
			}
		}		

		List scenarios = decisionTable.getScenarios();
		Iterator scenarioItr = scenarios.iterator();
		Scenario scenario = null;
		while (scenarioItr.hasNext()) {
			Scenario dat = (Scenario)scenarioItr.next();
			if (dat.getId() == scenarioId) {
				scenario = dat;
			}
		}
		scenarios.remove(scenario);
		// Renumbers the remaining scenarios from 1 in list order, so each id equals its position
		// plus one; deleting id 2 from ids 1, 2, 3 leaves ids 1 and 2. chengeScenarioSequence uses
		// ids as positions on that basis.
		List scenarios2 = decisionTable.getScenarios();
		Iterator scenarioItr2 = scenarios2.iterator();
		List newScenarioList = new ArrayList();
		int newScenarioId = 0;
		while (scenarioItr2.hasNext()) {
			Scenario dat = (Scenario)scenarioItr2.next();
			newScenarioId++;
			dat.setId(newScenarioId);
			newScenarioList.add(dat);
		}
		decisionTable.setScenarios(newScenarioList);
	}
	
	/**
	 * Save Scenario to Decision Table
	 * @param decisionTableId
	 * @param scenario
	 */
	public void saveScenario(int decisionTableId, Scenario scenario) {
		// Replaces every scenario with the same id, or appends the scenario unchanged. Unlike the
		// other save methods it assigns no new id, so the scenario keeps whatever id the caller
		// set. The table id must exist.
		DecisionTable decisionTable = getDecisionTable(decisionTableId);
		List scenarios = decisionTable.getScenarios();
		Iterator scenarioItr = scenarios.iterator();
		boolean isUpdate = false;
		List newScenarios = new ArrayList();
		while (scenarioItr.hasNext()) {
			Scenario dat = (Scenario)scenarioItr.next();
			if (dat.getId() == scenario.getId()) {
				dat = scenario;
				isUpdate = true;
			}
			newScenarios.add(dat);
		}
		if (!isUpdate) {
			newScenarios.add(scenario);
		}
		decisionTable.setScenarios(newScenarios);
	}
	
	/**
	 * Save a mapping
	 * @param decisionTableId
	 * @param mapping
	 */
	public void saveMapping(int decisionTableId, Mapping mapping) {
		// Same replace-or-append as saveDecisionTable, applied to the table's mappings. Here the
		// id search starts at 0, so an empty list gives id 1; with ids 1 and 2 the new mapping
		// gets 3.
		DecisionTable decisionTable = getDecisionTable(decisionTableId);
		List mappings = decisionTable.getMappings();
		Iterator mappingsItr = mappings.iterator();
		boolean isUpdate = false;
		List newMappings = new ArrayList();
		while (mappingsItr.hasNext()) {
			Mapping dat = (Mapping)mappingsItr.next();
			if (dat.getId() == mapping.getId()) {
				dat = mapping;
				isUpdate = true;
			}
			newMappings.add(dat);
		}
		if (!isUpdate) {
			Iterator itr = mappings.iterator();
			int id = 0;
			while (itr.hasNext()) {
				Mapping dat = (Mapping)itr.next();
				if (dat.getId() > id) {
					id = dat.getId();
				}
			}
			id = id + 1;
			mapping.setId(id);
			newMappings.add(mapping);
		}
		decisionTable.setMappings(newMappings);
	}
	
	/**
	 * Save a result mapping
	 * @param decisionTableId
	 * @param mapping
	 */
	public void saveResultMapping(int decisionTableId, Mapping mapping) {
		// Matches and numbers by resultId rather than id, so result mappings keep a numbering
		// separate from condition mappings. An empty list gives resultId 1.
		DecisionTable decisionTable = getDecisionTable(decisionTableId);
		List mappings = decisionTable.getResultMappings();
		Iterator mappingsItr = mappings.iterator();
		boolean isUpdate = false;
		List newMappings = new ArrayList();
		while (mappingsItr.hasNext()) {
			Mapping dat = (Mapping)mappingsItr.next();
			if (dat.getResultId() == mapping.getResultId()) {
				dat = mapping;
				isUpdate = true;
			}
			newMappings.add(dat);
		}
		if (!isUpdate) {
			Iterator itr = mappings.iterator();
			int id = 0;
			while (itr.hasNext()) {
				Mapping dat = (Mapping)itr.next();
				if (dat.getResultId() > id) {
					id = dat.getResultId();
				}
			}
			id = id + 1;
			mapping.setResultId(id);
			newMappings.add(mapping);
		}
		decisionTable.setResultMappings(newMappings);
	}
	
	/**
	 * Save a composite condition
	 * @param decisionTableId
	 * @param compositeCondition
	 */
	public void saveCompositeCondition(int decisionTableId, CompositeConditionKey compositeCondition) {
		// Replace-or-append on the composite condition keys. A new key gets the highest id plus
		// one, or 1 when the list is empty.
		DecisionTable decisionTable = getDecisionTable(decisionTableId);
		List compositeConditions = decisionTable.getCompositeConditionKeys();
		Iterator mappingsItr = compositeConditions.iterator();
		boolean isUpdate = false;
		List newCompositeConditions = new ArrayList();
		while (mappingsItr.hasNext()) {
			CompositeConditionKey dat = (CompositeConditionKey)mappingsItr.next();
			if (dat.getId() == compositeCondition.getId()) {
				dat = compositeCondition;
				isUpdate = true;
			}
			newCompositeConditions.add(dat);
		}
		if (!isUpdate) {
			Iterator itr = compositeConditions.iterator();
			int id = 0;
			while (itr.hasNext()) {
				CompositeConditionKey dat = (CompositeConditionKey)itr.next();
				if (dat.getId() > id) {
					id = dat.getId();
				}
			}
			id = id + 1;
			compositeCondition.setId(id);
			newCompositeConditions.add(compositeCondition);
		}
		decisionTable.setCompositeConditionKeys(newCompositeConditions);
	}	
	
	
	/**
	 * Format selections
	 * @param decisionTable
	 * @param selectionString
	 */
	public static List formatSelections(DecisionTable decisionTable, String[] selectionString) {
		// Returns one Selection per possible selection, keyed 1, 2, 3 in list order. The value is
		// the name itself when it appears in selectionString, otherwise an empty string. With
		// possible selections A and B and input {B}, the result is (1, A, "") and (2, B, "B").
		List possibleSelections = decisionTable.getPossibleSelections();
		List selections = new ArrayList();
		
		Iterator itr = possibleSelections.iterator();
		int key = 0;
		while (itr.hasNext()) {
			String selection = itr.next().toString();
			key = key + 1 ;
			String selectionValue = "";
			for (int i=0;i<selectionString.length;i++) {
				if (selectionString[i].equals(selection)) {
					selectionValue = selectionString[i];
				}
			}
			selections.add(new Selection(key, selection, selectionValue));
		}
		return selections;
	}
	
	/**
	 * Format selections
	 * @param decisionTable
	 * @param inSelections
	 */
	public static List formatSelections(DecisionTable decisionTable, List inSelections) {
		// The value comes from the last input Selection whose name matches; unmatched names get an
		// empty string. Input keys are ignored and renumbered from 1.
		List possibleSelections = decisionTable.getPossibleSelections();
		List selections = new ArrayList();
		
		Iterator itr = possibleSelections.iterator();
		int key = 0;
		while (itr.hasNext()) {
			String selection = itr.next().toString();
			key = key + 1 ;
			Iterator selectionItr = inSelections.iterator();
			String selectionValue = "";
			while (selectionItr.hasNext()) {
				Selection selectionObj = (Selection)selectionItr.next();
				if (selectionObj.getName().equals(selection)) {
					selectionValue = selectionObj.getSelectionValue();
				}
			}
			selections.add(new Selection(key, selection, selectionValue));
		}
		return selections;
	}
	
	/**
	 * Format conditions
	 * @param decisionTable
	 * @param inConditions
	 */
	public static List formatConditions(DecisionTable decisionTable, List inConditions) {
		// Returns one Condition per condition key of the table, in key order. Each takes its value
		// from the last input condition whose condition key id equals that key's id, and stays
		// null when none matches.
		List conditionsKeys = decisionTable.getConditionKeys();
		Iterator conditionsKeysItr = conditionsKeys.iterator();
		List conditions = new ArrayList();
		int conditionId = 1;
		
		while (conditionsKeysItr.hasNext()){
			ConditionKey conditionKey = (ConditionKey)conditionsKeysItr.next();
			int conditionKeyId = conditionKey.getId();
			Iterator inConditionsItr = inConditions.iterator();
			String conditionValue = null;
			String conditionName = null;
			
			Map compositeValues = new HashMap();
			int compositeKeyId = -1;
			int primaryConditionKeyId = -1;
			String primaryKeyName = null;
			List primaryValues = null;
			Iterator primaryValuesItr = null;
			Map inCompositeValues = null;

			//setup primary key
			if (conditionKey.getType().equals("COMPOSITE")) {
				//get the primary condition key
				compositeKeyId = conditionKey.getId();
				// For a composite key, the primary key's name and its list of values are read. If
				// the primary key id is not found, the name stays null and the map keys begin with
				// "null=".
				primaryConditionKeyId = conditionKey.getPrimaryConditionKeyId();
				ConditionKey primaryKey = decisionTable.getConditionKey(primaryConditionKeyId);
				if (primaryKey != null) {
					primaryKeyName = primaryKey.getName();
				}
				primaryValues = conditionKey.getPrimaryKeyValues();
				primaryValuesItr = primaryValues.iterator();
			}
			//get condition
			while (inConditionsItr.hasNext()){
				Condition inCondition = (Condition)inConditionsItr.next();
				if (conditionKeyId == inCondition.getConditionKeyId()) {
					conditionValue = inCondition.getConditionValue();
					conditionName = inCondition.getName();
					// Composite values are taken only for composite keys and only from a non-empty
					// map. A later matching condition that has an empty map therefore does not
					// clear an earlier one.
					if (compositeKeyId != -1) {
						Map inCVList = inCondition.getCompositeValueList();
						if (inCVList != null && inCVList.size() > 0) {
							inCompositeValues = inCVList;
						}
					}
				}
			}
			//get composite values
			if (compositeKeyId != -1) {
				if (inCompositeValues == null) {
					inCompositeValues = new HashMap();
				}
				// Each primary value becomes a key of the form name=value, holding the input's
				// value when present and an empty string otherwise. Primary key Region with values
				// N and S and input {Region=N: x} gives {Region=N: x, Region=S: ""}. If a value
				// repeats, the second pass finds the key already present and stores an empty
				// string.
				while (primaryValuesItr.hasNext()){
					String key = primaryKeyName + "=" + primaryValuesItr.next();
					if (inCompositeValues.containsKey(key) && !compositeValues.containsKey(key)) {
						compositeValues.put(key, inCompositeValues.get(key));
					} else {					
						compositeValues.put(key, "");
					}
				}
			}
			// Java evaluates arguments left to right, so the id argument takes the counter before
			// the increment and the name reads it after. Ids therefore run 1, 2, 3 while names run
			// Condition2, Condition3, Condition4.
			Condition condition = new Condition(conditionId++, "Condition" + conditionId, conditionKey.getId(), conditionValue);
			condition.setCompositeValueList(compositeValues);
			conditions.add(condition);
		}
		return conditions;
	}	

	
	/**
	 * Format Composite conditions
	 * @param decisionTable
	 * @param inCompositeConditions
	 */
	public static List formatCompositeConditions(DecisionTable decisionTable, List inCompositeConditions) {
		// Returns one Condition per composite condition key, matching inputs by position rather
		// than by key. The nth key takes the value and name of the last input condition whose id
		// is n; both stay null when none matches.
		List compositeConditionKeys = decisionTable.getCompositeConditionKeys();
		Iterator compositeConditionKeysItr = compositeConditionKeys.iterator();
		List compositeConditions = new ArrayList();
		int compositeConditionId = 1;
		
		while (compositeConditionKeysItr.hasNext()){
			// one condition per composite key; the key itself is not needed
			compositeConditionKeysItr.next();
			Iterator inCompositeConditionsItr = inCompositeConditions.iterator();
			String conditionValue = null;
			String conditionName = null;
			
			//get condition
			while (inCompositeConditionsItr.hasNext()){
				Condition inCondition = (Condition)inCompositeConditionsItr.next();
				if (compositeConditionId == inCondition.getId()) {
					conditionValue = inCondition.getConditionValue();
					conditionName = inCondition.getName();
				}
			}
			// Both the first and third arguments read the counter before it increments, so the nth
			// condition is built with n in both places.
			Condition compositeCondition = new Condition(compositeConditionId, conditionName, compositeConditionId++, conditionValue);
			compositeConditions.add(compositeCondition);
		}
		return compositeConditions;
	}	
	
	/**
	 * Format mappings
	 * @param decisionTable
	 */
	public static List formatMappings(DecisionTable decisionTable) {
		// Returns one Mapping per condition key, named after the key. Description, data field
		// references and value mappings come from the last stored mapping whose name equals the
		// key name. Without a match they fall back to the key's description, an empty list and an
		// empty map.
		List conditionsKeys = decisionTable.getConditionKeys();
		Iterator conditionsKeysItr = conditionsKeys.iterator();
		List inMappings = decisionTable.getMappings();
		List mappings = new ArrayList();
		int mappingId = 0;
		
		while (conditionsKeysItr.hasNext()){
			ConditionKey conditionKey = (ConditionKey)conditionsKeysItr.next();
			String conditionKeyName = conditionKey.getName();
			Iterator inMappingsItr = inMappings.iterator();
			String mappingName = conditionKey.getName();
			List references = new ArrayList();
			Map valueMappings = new HashMap();
			String description = conditionKey.getDescription();
			//get mapping
			while (inMappingsItr.hasNext()){
				Mapping inMapping = (Mapping)inMappingsItr.next();
				if (conditionKeyName.equals(inMapping.getName())) {
					mappingName = inMapping.getName();
					description = inMapping.getDescription();
					references = inMapping.getDataFieldReferences();
					valueMappings = inMapping.getValueMappings(); 
				}
			}
			// The pre-increment runs before the third argument reads mappingId, so both numeric
			// arguments are 1 for the first key and 2 for the second.
			Mapping mapping = new Mapping(++mappingId, mappingName, mappingId, references);
			mapping.setValueMappings(valueMappings);
			mapping.setDescription(description);
			mappings.add(mapping);
		}
		return mappings;
	}	

	/**
	 * Format Result mappings
	 * @param decisionTable
	 */
	public static List formatResultMappings(DecisionTable decisionTable) {
		// Returns one result Mapping per possible selection, matched on result name. Selections
		// are cast to String here, so that list must hold strings. An unmatched selection gets an
		// empty description and an empty reference list.
		List selections = decisionTable.getPossibleSelections();
		Iterator selectionsItr = selections.iterator();
		List inMappings = decisionTable.getResultMappings();
		List mappings = new ArrayList();
		int mappingId = 0;
		
		while (selectionsItr.hasNext()){
			String selectionName = (String)selectionsItr.next();
			Iterator inMappingsItr = inMappings.iterator();
			String mappingName = selectionName;
			List references = new ArrayList();			
			String description = "";
			//get mapping
			while (inMappingsItr.hasNext()){
				Mapping inMapping = (Mapping)inMappingsItr.next();
				if (selectionName.equals(inMapping.getResultName())) {
					mappingName = inMapping.getResultName();
					description = inMapping.getResultDescription();
					references = inMapping.getResultDataFieldReferences();
				}
			}
			// As in formatMappings, both numeric arguments receive the same value, counting from
			// 1.
			Mapping mapping = new Mapping(++mappingId, mappingName, mappingId, description, references);
			mapping.setResultDescription(description);
			mappings.add(mapping);
		}
		return mappings;
	}	
	
	
	/**
	 * Get a Decision Table from Decision Table Manager
	 * @param id
	 */
	public DecisionTable getDecisionTable(int id) {
		// Returns the first table with the id, or null. The lookups that loop over the whole list
		// keep the last match instead, which gives the same table only while ids are unique.
		Iterator itr = decisionTables.iterator();		
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable)itr.next();
			if (dat.getId() == id) {
				return dat;
			}
		}
		return null;
	}

	/**
	 * Get a Decision Table from Decision Table Manager
	 * @param name
	 */
	public DecisionTable getDecisionTable(String name) {
		// Returns the first table whose stored name equals the argument, or null when none does.
		Iterator itr = decisionTables.iterator();		
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable)itr.next();
			if (dat.getName().equals(name)) {
				return dat;
			}
		}
		return null;
	}
	
	/**
	 * Change sequence of two scenario
	 * @param decisionTableId
	 * @param id
	 * @param order
	 */
	public DecisionTable chengeScenarioSequence(int decisionTableId, int id, int order) {
		// Treats the scenario id as a 1-based list position. A negative order swaps the scenario
		// with the one before it; otherwise it swaps with the one after. Both scenarios then get
		// ids that match their new positions. Moving id 3 up swaps indexes 2 and 1, so the moved
		// scenario becomes id 2 and the other becomes id 3. Id 1 cannot move up and the last
		// scenario cannot move down.
		DecisionTable decisionTable = getDecisionTable(decisionTableId);
		List scenarios = decisionTable.getScenarios();
		Scenario lower = null;
		Scenario upper = null;
		id = id - 1;
		if (order < 0) {
			upper = (Scenario)scenarios.get(id-1);
			lower = (Scenario)scenarios.get(id);
			upper.setId(id+1);
			scenarios.set(id, upper);
			lower.setId(id);
			scenarios.set(id-1, lower);
		} else {
			upper = (Scenario)scenarios.get(id);
			lower = (Scenario)scenarios.get(id+1);
			upper.setId(id+2);
			scenarios.set(id+1, upper);
			lower.setId(id+1);
			scenarios.set(id, lower);
		}
		return decisionTable;
	}
	
	/**
	 * Change enable status of Decision Table
	 * @param id
	 */
	public List changeDecisionTableEnable(int id) {
		// Flips the enabled flag of the last table with the id and writes it back at that table's
		// index. The id must exist, since the flag is read without a null check.
		Iterator itr = decisionTables.iterator();
		DecisionTable decisionTable = null;
		int index = 0;
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable)itr.next();
			if (dat.getId() == id) {
				decisionTable = dat;
				index = decisionTables.indexOf(dat);
			}
		}
		if (decisionTable.isEnabled()) {
			decisionTable.setEnabled(false);
		} else {
			decisionTable.setEnabled(true);
		}
		decisionTables.set(index, decisionTable);
		return decisionTables;
	}
	
	/**
	 * Apply Changes To the Decision Table Manager
	 * @param activeFilePathWithName
	 * @throws Exception
	 */
	public void applyChangesToDecisionTableManager(String activeFilePathWithName) throws Exception {
		// Reads the list from the repository copy of fileName, replaces the in-memory list with
		// it, and checks that list in under activeFilePathWithName. In-memory edits not yet saved
		// are discarded, so only what was last saved to fileName is published. The name check in
		// saveDecisionTableManager does not apply on this path.
		File inFile = docRepository.checkOut(replaceWithBackSlash(fileName), false);
		try {
		    FileInputStream fstream = new FileInputStream(inFile);
		    ObjectInputStream istream = new ObjectInputStream(fstream);
		    Object obj = istream.readObject();
		    decisionTables = (ArrayList)obj;
		  //start by opening the object's stream.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(decisionTables);
			oos.flush();
			//create an array of bytes from the stream
			byte[] buffer = bos.toByteArray();		
			//check in the byte array
			docRepository.checkInNew(replaceWithBackSlash(activeFilePathWithName), buffer, true);
		    istream.close();
		    fstream.close();

		} catch (Exception ex) {
			ex.printStackTrace();
			// Every failure after checkout, whether reading, serialising or check-in, is reported
			// with this one message. Checkout errors are thrown before the try and reach the
			// caller as they are.
			throw new Exception("Error saving Decision Table to file: " + fileName + ". The path has changed.");	}
	}
	
	
	/**
	 * Change sequence of two Decision Tables
	 * @param id
	 * @param order
	 */
	public List chengeDecisionTableSequence(int id, int order) {
		// Swaps a table with its neighbour by list position: the previous one for a negative
		// order, the next one otherwise. Table ids stay as they are, because tables are found by
		// id rather than by position.
		DecisionTable lower = null;
		DecisionTable upper = null;
		DecisionTable decisionTable = getDecisionTable(id); 
		int index = decisionTables.indexOf(decisionTable);
		if (order < 0) {
			upper = (DecisionTable)decisionTables.get(index-1);
			lower = (DecisionTable)decisionTables.get(index);
			decisionTables.set(index, upper);
			decisionTables.set(index-1, lower);
		} else {
			upper = (DecisionTable)decisionTables.get(index);
			lower = (DecisionTable)decisionTables.get(index+1);
			decisionTables.set(index+1, upper);
			decisionTables.set(index, lower);
		}
		return decisionTables;
	}
	
	/**
	 * Get scenario from Decision Table
	 * @param decisionaTableId
	 * @param scenarioId
	 */
	public Scenario getScenario(int decisionaTableId, int scenarioId) {
		// Takes the last table with the id, which must exist, and returns the first scenario with
		// scenarioId, or null.
		Iterator itr = decisionTables.iterator();
		DecisionTable decisionTable = null;
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable)itr.next();
			if (dat.getId() == decisionaTableId) {
				decisionTable = dat; 
			}
		}		

		List scenarios = decisionTable.getScenarios();
		Iterator scenarioItr = scenarios.iterator();
		while (scenarioItr.hasNext()) {
			Scenario dat = (Scenario)scenarioItr.next();
			if (dat.getId() == scenarioId) {
				return dat;
			}
		}
		return null;
	}
	
	/**
	 * Get a mapping from Decision Table
	 * @param decisionTableId
	 * @param mappingId
	 */
	public Mapping getMapping(int decisionTableId, int mappingId) {
		// Searches the table's mappings by id. The table must exist; null is returned when no
		// mapping matches.
		Iterator itr = decisionTables.iterator();
		DecisionTable decisionTable = null;
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable)itr.next();
			if (dat.getId() == decisionTableId) {
				decisionTable = dat; 
			}
		}		

		List mappings = decisionTable.getMappings();
		Iterator mappingItr = mappings.iterator();
		while (mappingItr.hasNext()) {
			Mapping dat = (Mapping)mappingItr.next();
			if (dat.getId() == mappingId) {
				return dat;
			}
		}
		return null;
	}	
	
	/**
	 * Get a result mapping from Decision Table
	 * @param decisionTableId
	 * @param resultMappingId
	 */
	public Mapping getResultMapping(int decisionTableId, int resultMappingId) {
		// Searches the result mappings by resultId, the numbering that saveResultMapping assigns.
		Iterator itr = decisionTables.iterator();
		DecisionTable decisionTable = null;
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable)itr.next();
			if (dat.getId() == decisionTableId) {
				decisionTable = dat; 
			}
		}		
		List mappings = decisionTable.getResultMappings();
		Iterator mappingItr = mappings.iterator();
		while (mappingItr.hasNext()) {
			Mapping dat = (Mapping)mappingItr.next();
			if (dat.getResultId() == resultMappingId) {
				return dat;
			}
		}
		return null;
	}		
	
	/**
	 * Get string version of Decision Table Manager
	 * @return The string verison of Decision Table Manager
	 */
	public String toString() {
		// Appends each table's text directly after the prefix with no separator between tables.
		StringBuffer result = new StringBuffer("DecisionTableManager:-");
		Iterator itr = decisionTables.iterator();
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable)itr.next();
			result.append(dat.toString());
		}
		return result.toString();
	}
	
	/**
	 * Save decision table manager to the document repository
	 * @throws Exception
	 */
	public void saveDecisionTableManager() throws Exception {
		// Refuses to write when fileName equals the active file name; the active file is written
		// only by applyChangesToDecisionTableManager. Only the list is serialised and checked in
		// under fileName with slashes turned into backslashes. Any failure prints its cause and is
		// rethrown with the file name.
		if (fileName.equals(activeFileName)) {
			throw new Exception("Active Decision set can not be saved directly. Please export this to another Decision tables  and request for approval.");
		}
		try {

			//start by opening the object's stream.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(decisionTables);
			oos.flush();
			//create an array of bytes from the stream
			byte[] buffer = bos.toByteArray();		
			//check in the byte array
			docRepository.checkInNew(replaceWithBackSlash(fileName), buffer, true);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception("Error saving Decision Tables to file: " + fileName);
		}
	}	
	
	/**
	 * Load decision table manager from a file
	 * @param fileName
	 * @throws Exception
	 */
	public void loadDecisionTableManager(String fileName) throws Exception {
		// Reads a local path rather than the repository, and does not change this.fileName, so
		// later saves still target the old name. The nested finally blocks close both streams even
		// when readObject or the ArrayList cast fails.
		try {
			FileInputStream fstream = new FileInputStream(fileName);
			try {
				ObjectInputStream istream = new ObjectInputStream(fstream);
				try {
					Object obj = istream.readObject();
					decisionTables = (ArrayList)obj;
				} finally {
					istream.close();
				}
			} finally {
				fstream.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception("Error loading Decision Tables from file: " + fileName);
		}
	}

	/**
	 * Load decision table manager from the document repository
	 * @throws Exception
	 */
	public void loadDecisionTableManager() throws Exception {
		// Unlike the overload above, this version uses this.fileName, checked out through the
		// repository after the slash conversion.
		try {
			File inFile=docRepository.checkOut(replaceWithBackSlash(fileName), false);
			
			FileInputStream fstream = new FileInputStream(inFile);
			try {
				ObjectInputStream istream = new ObjectInputStream(fstream);
				try {
					Object obj = istream.readObject();
					decisionTables = (ArrayList)obj;
				} finally {
					istream.close();
				}
			} finally {
				fstream.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception("Error loading Decision Tables from file: " + fileName);
		}
	}
	
	//replace all "/" with "\"s
	private String replaceWithBackSlash(String text) {
		// Repository paths here are written with backslashes, for example a/b/c becomes a\b\c.
		return this.replace(text, "/", "\\");
	}
	
	//Replace each single-character occurrence of original with replacement
	private String replace(String text, String original, String replacement) {
		// Compares one character at a time, so original is matched only as a single character. The
		// replacement used here is also one character, so positions stay aligned as the loop moves
		// forward.
		StringBuffer sb = new StringBuffer(text);
		for (int i=0; i < sb.length(); i++) {
			if (sb.substring(i,i+1).equals(original)) {
				sb.replace(i, i+1, replacement);
			}
		}
		return sb.toString();
	}
	
	public String getActiveFileName() {
		return activeFileName;
	}

	/**
	 * Writes the static field, so calling this on any instance changes the active name that every
	 * instance checks when saving.
	 */
	public void setActiveFileName(String activeFileName) {
		DecisionTableManager.activeFileName = activeFileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getApprovalProcessDefinitionName() {
		return approvalProcessDefinitionName;
	}

	public void setApprovalProcessDefinitionName(
			String approvalProcessDefinitionName) {
		this.approvalProcessDefinitionName = approvalProcessDefinitionName;
	}

	public String getDecisionTableManagerUsers() {
		return decisionTableManagerUsers;
	}

	public void setDecisionTableManagerUsers(String decisionTableManagerUsers) {
		this.decisionTableManagerUsers = decisionTableManagerUsers;
	}
}
