package com.belnonex.ibpm.dtm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Class DecisionTable.
 */
public class DecisionTable implements Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The id. */
    int id = -1;

    /** The name. */
    String name = "Unknown";

    /** The description. */
    String description = "Unknown";

    /** The min_ constraint. */
    public static final String MIN_CONSTRAINT = "Minimum";

    /** The max_ constraint. */
    public static final String MAX_CONSTRAINT = "Maximum";

    /** The primary_ constraint. */
    public static final String PRIMARY_CONSTRAINT = "Primary";

    /** The type. */
    String type = MAX_CONSTRAINT;

    /**
     * Mapping of Possible Selections to Matching Selections.
     */
    List mappings = new ArrayList();

    /** The result mappings. */
    List resultMappings = new ArrayList();

    /**
     * Scenario Data.
     */
    List scenarios = new ArrayList();

    /**
     * Possible Conditions.
     */
    List conditionKeys = new ArrayList();

    /** The composite condition keys. */
    List compositeConditionKeys = new ArrayList();

    /**
     * Possible Selections.
     */
    List possibleSelections = new ArrayList();

    /** The process definitions. */
    List processDefinitions = new ArrayList();

    /** The enabled. */
    boolean enabled = false;

    /** The max condition id. */
    int maxConditionId = 1;

    /**
     * Instantiates a new decision table.
     * 
     * @param id
     *            the id
     * @param name
     *            the name
     * @param type
     *            the type
     */
    public DecisionTable(int id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /**
     * Gets the new scenario.
     * 
     * @return the new scenario
     */
    public Scenario getNewScenario() {
        // The next id is one above the highest existing scenario id, so gaps are never reused.
        // With no scenarios it is 1; ids 2 and 5 give 6.
        Iterator itr = this.scenarios.iterator();
        int id = 0;
        Scenario dat;
        while (itr.hasNext()) {
            dat = (Scenario) itr.next();
            if (dat.getId() > id) {
                id = dat.getId();
            }
        }
        Scenario scenario = new Scenario(++id, "Unknown");
        // The new scenario starts from an empty condition list and empty selections, each passed
        // through the same formatting the setters apply to existing scenarios.
        List emptyConds = new ArrayList();
        scenario.setConditions(DecisionTableManager.formatConditions(this, emptyConds));
        String[] emptySels = {};
        scenario.setSelections(DecisionTableManager.formatSelections(this, emptySels));
        return scenario;
    }

    /**
     * Gets the description.
     * 
     * @return the description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Sets the description.
     * 
     * @param description
     *            the new description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the id.
     * 
     * @return the id
     */
    public int getId() {
        return this.id;
    }

    /**
     * Sets the id.
     * 
     * @param id
     *            the new id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Gets the mappings.
     * 
     * @return the mappings
     */
    public List getMappings() {
        return this.mappings;
    }

    /**
     * Sets the mappings.
     * 
     * @param mappings
     *            the new mappings
     */
    public void setMappings(List mappings) {
        this.mappings = mappings;
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the name.
     * 
     * @param name
     *            the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the scenarios.
     * 
     * @return the scenarios
     */
    public List getScenarios() {
        return this.scenarios;
    }

    /**
     * Sets the scenarios.
     * 
     * @param scenarios
     *            the new scenarios
     */
    public void setScenarios(List scenarios) {
        this.scenarios = scenarios;
    }

    /**
     * Gets the type.
     * 
     * @return the type
     */
    public String getType() {
        return this.type;
    }

    /**
     * Gets the type string.
     * 
     * @return the type string
     */
    public String getTypeString() {
        if (DecisionTable.MIN_CONSTRAINT.equals(this.type))
            return DecisionTable.MIN_CONSTRAINT;
        if (DecisionTable.MAX_CONSTRAINT.equals(this.type))
            return DecisionTable.MAX_CONSTRAINT;
        if (DecisionTable.PRIMARY_CONSTRAINT.equals(this.type))
            return DecisionTable.PRIMARY_CONSTRAINT;
        return null;
    }

    /**
     * Sets the type.
     * 
     * @param type
     *            the new type
     */
    public void setType(String type) {
        this.type = type;
    }

    public List getConditionKeys() {
        return this.conditionKeys;
    }

    /**
     * Gets the condition key.
     * 
     * @param conditionKeyId
     *            the condition key id
     * 
     * @return the condition key
     */
    public ConditionKey getConditionKey(int conditionKeyId) {
        Iterator conditionKeysItr = this.conditionKeys.iterator();
        ConditionKey dat;
        while (conditionKeysItr.hasNext()) {
            dat = (ConditionKey) conditionKeysItr.next();
            if (dat.getId() == conditionKeyId) { return dat; }
        }
        return null;
    }

    /**
     * Gets the condition key.
     * 
     * @param conditionKeyName
     *            the condition key name
     * 
     * @return the condition key
     */
    public ConditionKey getConditionKey(String conditionKeyName) {
        Iterator conditionKeysItr = this.conditionKeys.iterator();
        ConditionKey dat;
        while (conditionKeysItr.hasNext()) {
            dat = (ConditionKey) conditionKeysItr.next();
            if (dat.getName().equals(conditionKeyName)) { return dat; }
        }
        return null;
    }

    /**
     * Gets the condition key.
     * 
     * @param conditionKeyName
     *            the condition key name
     * @param conditionKeyType
     *            the condition key type
     * 
     * @return the condition key
     */
    public ConditionKey getConditionKey(String conditionKeyName, String conditionKeyType) {
        // Both name and type must match; the first such key is returned, else null.
        Iterator conditionKeysItr = this.conditionKeys.iterator();
        ConditionKey dat;
        while (conditionKeysItr.hasNext()) {
            dat = (ConditionKey) conditionKeysItr.next();
            if (dat.getName().equals(conditionKeyName)) {
                if (dat.getType().equals(conditionKeyType)) { return dat; }
            }
        }
        return null;
    }

    /**
     * Save condition key.
     * 
     * @param conditionKey
     *            the condition key
     */
    public void saveConditionKey(ConditionKey conditionKey) {
        // Builds a new list rather than editing in place; a key with the same id replaces the old
        // one at its position, keeping order.
        Iterator conditionKeysItr = this.conditionKeys.iterator();
        ConditionKey dat;
        boolean isUpdate = false;
        List newConditionKeys = new ArrayList();
        while (conditionKeysItr.hasNext()) {
            dat = (ConditionKey) conditionKeysItr.next();
            if (dat.getId() == conditionKey.getId()) {
                dat = conditionKey;
                isUpdate = true;
            }
            newConditionKeys.add(dat);
        }
        if (isUpdate == false) {
            Iterator itr = this.mappings.iterator();
            int id = 0;
            Mapping dat2;
            while (itr.hasNext()) {
                dat2 = (Mapping) itr.next();
                if (dat2.getId() > id) {
                    id = dat2.getId();
                }
            }
            conditionKeysItr = this.conditionKeys.iterator();
            while (conditionKeysItr.hasNext()) {
                dat = (ConditionKey) conditionKeysItr.next();
                if (dat.getId() > id) {
                    id = dat.getId();
                }
            }
            id++;
            conditionKey.setId(id);
            newConditionKeys.add(conditionKey);
        }
        // Goes through setConditionKeys so scenario conditions and mappings are reformatted for
        // the changed keys.
        setConditionKeys(newConditionKeys);
    }

    /**
     * Save condition keys.
     * 
     * @param inConditionKeys
     * @description create new conditionKey if not already exits
     * 
     */
    public void saveConditionKeys(List inConditionKeys) {

        // The result holds only the incoming keys, in input order; current keys absent from the
        // input are dropped.
        Iterator inConditionKeysItr = inConditionKeys.iterator();
        List newConditionKeys = new ArrayList();

        /* for loop on incoming new conditionKeys */
        while (inConditionKeysItr.hasNext()) {
            ConditionKey inKey = (ConditionKey) inConditionKeysItr.next();
            String inKeyName = inKey.getName();
            String inKeyType = inKey.getType();

            /*
             * Search for incoming conditionKey name in oldConditionKeys, return the existing oldConditionKey+new or return only
             * inConditionKey
             */

            ConditionKey cOldKey = getConditionKey(inKeyName, inKeyType);

            // A current key with the same name and type is kept in place of the incoming object,
            // so that existing object carries over.
            if (cOldKey != null) {
                inKey = cOldKey;
            }
            // Ids are looked up against the current list, which is only replaced after the loop. A
            // name match keeps its id even if the type differs; otherwise a fresh id is issued.
            int id = getConditionKeyId(inKey);
            inKey.setId(id);
            newConditionKeys.add(inKey);

        }

        // Replaces the keys and reformats every scenario and the mappings.
        setConditionKeys(newConditionKeys);
    }

    /**
     * Gets the condition key id.
     * 
     * @param inKey
     *            the in key
     * 
     * @return the condition key id
     */
    private int getConditionKeyId(ConditionKey inKey) {
        // Also raises maxConditionId to the highest id seen, so fresh ids stay above every
        // existing one and new keys in one call get successive ids. Current ids 3 and 7 give new
        // keys 8, then 9.
        Iterator conditionKeysItr = this.conditionKeys.iterator();
        ConditionKey dat;
        ConditionKey matchedKey = null;

        while (conditionKeysItr.hasNext()) {
            dat = (ConditionKey) conditionKeysItr.next();

            if (dat.getId() > maxConditionId) {
                maxConditionId = dat.getId();
            }

            // Matches on name alone; if several keys share the name, the last one wins.
            if (dat.getName().equals(inKey.getName())) {
                matchedKey = dat;
            }
        }

        if (matchedKey == null) {
            // new conditionkey, create new conditionkey id for it.
            return ++maxConditionId;
        } else {
            // matched conditionkey, use the old conditionkey id
            return matchedKey.getId();
        }
    }

    /**
     * Sets the condition keys and reformats the scenario conditions and mappings.
     * 
     * @param conditionKeys
     *            the condition keys
     */
    public void setConditionKeys(List conditionKeys) {

        // Assigned before the loop, so each formatter call is handed this table already holding
        // the new keys.
        this.conditionKeys = conditionKeys;

        Iterator itr = this.scenarios.iterator();
        Scenario dat;
        while (itr.hasNext()) {
            dat = (Scenario) itr.next();
            dat.setConditions(DecisionTableManager.formatConditions(this, dat.getConditions()));
        }
        // Mappings are regenerated from the whole table, replacing any list set earlier through
        // setMappings.
        this.setMappings(DecisionTableManager.formatMappings(this));
    }

    public List getPossibleSelections() {
        return this.possibleSelections;
    }

    public void setPossibleSelections(List possibleSelections) {
        this.possibleSelections = possibleSelections;

        // Same order as setConditionKeys: each scenario's selections are reformatted against the
        // new list, then result mappings are regenerated.
        Iterator itr = this.scenarios.iterator();
        Scenario dat;
        while (itr.hasNext()) {
            dat = (Scenario) itr.next();
            dat.setSelections(DecisionTableManager.formatSelections(this, dat.getSelections()));
        }
        setResultMappings(DecisionTableManager.formatResultMappings(this));
    }

    public void setResultMappings(List resultMappings) {
        this.resultMappings = resultMappings;
    }

    public List getResultMappings() {
        return this.resultMappings;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List getProcessDefinitions() {
        return this.processDefinitions;
    }

    public void setProcessDefinitions(List processDefinitions) {
        this.processDefinitions = processDefinitions;
    }

    public List getCompositeConditionKeys() {
        return this.compositeConditionKeys;
    }

    public void setCompositeConditionKeys(List compositeConditionKeys) {
        this.compositeConditionKeys = compositeConditionKeys;

        // Only scenario composite conditions are reformatted; mappings and result mappings are
        // left as they are.
        Iterator itr = this.scenarios.iterator();
        Scenario dat;
        while (itr.hasNext()) {
            dat = (Scenario) itr.next();
            dat.setCompositeConditions(DecisionTableManager.formatCompositeConditions(this, dat.getCompositeConditions()));
        }
    }

    public CompositeConditionKey getCompositeCondition(int compositeConditionId) {
        Iterator itr = this.compositeConditionKeys.iterator();
        CompositeConditionKey dat;
        while (itr.hasNext()) {
            dat = (CompositeConditionKey) itr.next();
            if (dat.getId() == compositeConditionId) { return dat; }
        }
        return null;
    }

    public String toString() {
        StringBuffer result = new StringBuffer("\nDecisionTable:");
        result.append(" ID " + this.id);
        result.append(", Name: " + this.name);
        result.append(", Type: " + this.type);

        Iterator itr = this.conditionKeys.iterator();
        ConditionKey dat;
        while (itr.hasNext()) {
            dat = (ConditionKey) itr.next();
            result.append("\n\t" + dat.toString());
        }

        itr = this.compositeConditionKeys.iterator();
        CompositeConditionKey cdat;
        while (itr.hasNext()) {
            cdat = (CompositeConditionKey) itr.next();
            result.append(cdat.toString());
        }

        itr = this.scenarios.iterator();
        Scenario dat2;
        while (itr.hasNext()) {
            dat2 = (Scenario) itr.next();
            result.append(dat2.toString());
        }

        itr = this.mappings.iterator();
        Mapping dat3;
        while (itr.hasNext()) {
            dat3 = (Mapping) itr.next();
            result.append(dat3.toString());
        }
        result.append("\n\tPossible Selections: " + this.possibleSelections);

        return result.toString();
    }

    /**
     * is used in hiding conditionkeys for composite keys. If conditionKey is part of a. primary conditionkey of b. secondary
     * conditionkey b. composite key then its hidden
     * 
     * @param cKey
     *            the condition key
     * @return true/false based on visibility
     */
    public boolean isVisbleConditionKey(ConditionKey cKey) {

        // A key is hidden if its id is the primary or secondary condition of any composite key. A
        // composite lacking either part is skipped for that part.
        boolean result = true;
        Iterator compositeConditionKeysItr = this.compositeConditionKeys.iterator();

        while (compositeConditionKeysItr.hasNext()) {
            CompositeConditionKey ccKey = (CompositeConditionKey) compositeConditionKeysItr.next();

            if (ccKey.getPrimaryCondition() != null) {
                if (cKey.getId() == ccKey.getPrimaryCondition().conditionKeyId) {
                    return false;
                }
            }

            if (ccKey.getSecondryCondition() != null) {
                if (cKey.getId() == ccKey.getSecondryCondition().conditionKeyId) {
                    return false;
                }
            }
        }

        return result;
    }

    public boolean isPassiveConditionKey(ConditionKey cKey) {

        boolean result = true;

        int primaryCKeyId = -1;
        int secondaryCKeyId = -1;

        Iterator conditionKeysItr = this.conditionKeys.iterator();

        while (conditionKeysItr.hasNext()) {
            ConditionKey ccKey = (ConditionKey) conditionKeysItr.next();

            // Only keys typed COMPOSITE are checked; their primary and secondary ids use -1 for
            // unset, and ids with no matching key are skipped.
            if (ccKey.getType().equals("COMPOSITE")) {
                primaryCKeyId = ccKey.getPrimaryConditionKeyId();
                if (primaryCKeyId != -1) {
                    ConditionKey primaryCkey = getConditionKey(primaryCKeyId);
                    if (primaryCkey != null) {
                        // Compares by name, not id, so any key sharing the name of a referenced
                        // key gets false.
                        if (primaryCkey.getName().equals(cKey.getName())) {
                            return false;
                        }
                    }
                }
                secondaryCKeyId = ccKey.getSecondryConditionKeyId();
                if (secondaryCKeyId != -1) {
                    ConditionKey secondaryCKey = getConditionKey(secondaryCKeyId);
                    if (secondaryCKey != null) {
                        if (secondaryCKey.getName().equals(cKey.getName())) {
                            return false;
                        }
                    }
                }
            }
        }

        return result;
    }

}
