package com.belnonex.ibpm.dtm;

import com.belnonex.ibpm.dtm.engine.DecisionTableEngine;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the sample decision tables a new decision table set starts from
 * (DecisionTableManager.init()), one for each table type and condition key type:
 * <ul>
 * <li>"Discount" (Primary): STRING customerType, NUMBER orderAmount (factor 1000),
 * BOOLEAN member (input Y/N mapped to true/false); selections discount, approval.</li>
 * <li>"ShippingRate" (Minimum): COMPOSITE region/weight, where the weight limit depends on
 * the region; selection rate.</li>
 * <li>"RiskLevel" (Maximum): NUMBER score, and a country rating read through the expression
 * "rating when country=DE, AT"; selections risk, review.</li>
 * </ul>
 */
public class DecisionTableTester {

	/**
	 * Writes the sample set to a file, or evaluates a table of a set:
	 * DecisionTableTester &lt;outFile&gt; | &lt;dtmFile&gt; &lt;table&gt; &lt;k=v,k=v&gt;
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 1) {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(args[0]));
			oos.writeObject(init());
			oos.close();
			System.out.println("Sample decision tables written to " + args[0]);
		} else if (args.length == 3) {
			DecisionTableManager dtm = new DecisionTableManager(args[0]);
			DecisionTableEngine engine = new DecisionTableEngine(dtm.getDecisionTables());
			engine.setAudit(true);
			System.out.println(engine.processDecisionTable(args[1], args[2], false));
			System.out.println(engine.getAuditData());
		} else {
			System.out.println("Usage: DecisionTableTester <outFile> | <dtmFile> <table> <name=value,...>");
		}
	}

	public static List init() {
		List decisionTables = new ArrayList();
		decisionTables.add(discountTable());
		decisionTables.add(shippingRateTable());
		decisionTables.add(riskLevelTable());
		return decisionTables;
	}

	static DecisionTable discountTable() {
		DecisionTable dt = new DecisionTable(1, "Discount", DecisionTable.PRIMARY_CONSTRAINT);
		dt.setDescription("Discount and approval for an order");
		ConditionKey amount = new ConditionKey(2, "orderAmount", ConditionKey.NUMBER_VALUE);
		amount.setConditionManipulator("1000");
		List keys = new ArrayList();
		keys.add(new ConditionKey(1, "customerType", ConditionKey.STRING_VALUE));
		keys.add(amount);
		keys.add(new ConditionKey(3, "member", ConditionKey.BOOLEAN_VALUE));
		Map yesNo = new HashMap();
		yesNo.put("Y", "true");
		yesNo.put("N", "false");
		List mappings = new ArrayList();
		mappings.add(new Mapping(1, "customerType", 1, refs("CustomerType")));
		mappings.add(new Mapping(2, "orderAmount", 2, refs("OrderAmount")));
		Mapping member = new Mapping(3, "member", 3, refs("Member"));
		member.setValueMappings(yesNo);
		mappings.add(member);
		dt.setMappings(mappings);
		dt.setConditionKeys(keys);
		dt.setPossibleSelections(refs("discount,approval"));
		dt.getResultMappings().add(new Mapping(1, "discount", 1, "Discount in percent", refs("Discount")));
		dt.getResultMappings().add(new Mapping(2, "approval", 2, "Who approves", refs("Approval")));
		// Primary: the last matching scenario wins, the last scenario is the default
		addScenario(dt, "Standard", new String[] {"customerType", "gold, silver, bronze"},
				new String[] {"discount", "2", "approval", "none"});
		addScenario(dt, "Large order", new String[] {"orderAmount", ">=10"},
				new String[] {"discount", "5", "approval", "clerk"});
		addScenario(dt, "Gold member", new String[] {"customerType", "gold", "orderAmount", "1..50", "member", "true"},
				new String[] {"discount", "15", "approval", "manager"});
		addScenario(dt, "Default", new String[] {"customerType", "none"},
				new String[] {"discount", "0", "approval", "none"});
		dt.setEnabled(true);
		return dt;
	}

	static DecisionTable shippingRateTable() {
		DecisionTable dt = new DecisionTable(2, "ShippingRate", DecisionTable.MIN_CONSTRAINT);
		dt.setDescription("Shipping rate by region and weight");
		ConditionKey region = new ConditionKey(1, "region", ConditionKey.STRING_VALUE);
		ConditionKey weight = new ConditionKey(2, "weight", ConditionKey.NUMBER_VALUE);
		region.setPassive(true);
		weight.setPassive(true);
		ConditionKey regionWeight = new ConditionKey(3, "regionWeight", ConditionKey.COMPOSITE_VALUE);
		regionWeight.setComposite(true);
		regionWeight.setPrimaryConditionKeyId(1);
		regionWeight.setSecondryConditionKeyId(2);
		regionWeight.setPrimaryKeyValues(refs("EU,US"));
		List keys = new ArrayList();
		keys.add(region);
		keys.add(weight);
		keys.add(regionWeight);
		List mappings = new ArrayList();
		mappings.add(new Mapping(1, "region", 1, refs("Region")));
		mappings.add(new Mapping(2, "weight", 2, refs("Weight")));
		dt.setMappings(mappings);
		dt.setConditionKeys(keys);
		dt.setPossibleSelections(refs("rate"));
		dt.getResultMappings().add(new Mapping(1, "rate", 1, "Shipping rate", refs("Rate")));
		addScenario(dt, "Heavy", new String[] {"regionWeight", "", "region=EU", ">10", "region=US", ">20"},
				new String[] {"rate", "express-freight"});
		addScenario(dt, "Light", new String[] {"regionWeight", "", "region=EU", "<=10", "region=US", "<=20"},
				new String[] {"rate", "parcel"});
		dt.setEnabled(true);
		return dt;
	}

	static DecisionTable riskLevelTable() {
		DecisionTable dt = new DecisionTable(3, "RiskLevel", DecisionTable.MAX_CONSTRAINT);
		dt.setDescription("Risk level from score and country rating");
		List keys = new ArrayList();
		keys.add(new ConditionKey(1, "score", ConditionKey.NUMBER_VALUE));
		keys.add(new ConditionKey(2, "countryRating", ConditionKey.STRING_VALUE));
		List mappings = new ArrayList();
		mappings.add(new Mapping(1, "score", 1, refs("Score")));
		// the rating counts only for the listed countries, otherwise it is "-1"
		List ratingRefs = new ArrayList();
		ratingRefs.add("Rating when Country=DE, AT");
		mappings.add(new Mapping(2, "countryRating", 2, ratingRefs));
		dt.setMappings(mappings);
		dt.setConditionKeys(keys);
		dt.setPossibleSelections(refs("risk,review"));
		dt.getResultMappings().add(new Mapping(1, "risk", 1, "Risk level", refs("Risk")));
		addScenario(dt, "Low", new String[] {"score", "<50"},
				new String[] {"risk", "low", "review", "false"});
		addScenario(dt, "Medium", new String[] {"score", "50..79"},
				new String[] {"risk", "medium", "review", "true"});
		addScenario(dt, "High", new String[] {"score", ">=80", "countryRating", "A, B"},
				new String[] {"risk", "high", "review", "true"});
		dt.setEnabled(true);
		return dt;
	}

	/**
	 * Adds a scenario. conditions holds pairs key name, value; for a composite key the value is
	 * followed by pairs "primaryKey=primaryValue", secondary value. selections holds pairs name,
	 * value.
	 */
	private static void addScenario(DecisionTable dt, String name, String[] conditions, String[] selections) {
		Scenario scenario = dt.getNewScenario();
		scenario.setName(name);
		List inConditions = new ArrayList();
		for (int i = 0; i < conditions.length; i += 2) {
			ConditionKey key = dt.getConditionKey(conditions[i]);
			Condition condition = new Condition(i, name, key.getId(), conditions[i + 1]);
			if (key.isComposite()) {
				Map compositeValues = new HashMap();
				for (int j = i + 2; j < conditions.length; j += 2) {
					compositeValues.put(conditions[j], conditions[j + 1]);
				}
				condition.setCompositeValueList(compositeValues);
				i = conditions.length;
			}
			inConditions.add(condition);
		}
		scenario.setConditions(DecisionTableManager.formatConditions(dt, inConditions));
		List inSelections = new ArrayList();
		for (int i = 0; i < selections.length; i += 2) {
			inSelections.add(new Selection(i, selections[i], selections[i + 1]));
		}
		scenario.setSelections(DecisionTableManager.formatSelections(dt, inSelections));
		dt.getScenarios().add(scenario);
	}

	private static List refs(String commaList) {
		return new ArrayList(Arrays.asList(commaList.split(",")));
	}
}
