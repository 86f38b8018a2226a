/*
 * Exercises DecisionTableEngine on the sample tables from DecisionTableTester.init. The tests
 * cover how the primary, minimum and maximum tables pick their result, composite and
 * cross-referenced keys, and the refusal of unknown or disabled tables. They also cover the
 * numeric, string and boolean matchers on their own. JUnit gives each test a fresh instance, so a
 * table disabled in one test does not carry into another.
 */
package com.belnonex.ibpm.dtm.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.ibpm.dtm.DecisionTable;
import com.belnonex.ibpm.dtm.DecisionTableTester;
import com.belnonex.ibpm.dtm.engine.datamatch.BooleanDataMatch;
import com.belnonex.ibpm.dtm.engine.datamatch.NumericDataMatch;
import com.belnonex.ibpm.dtm.engine.datamatch.StringDataMatch;

import java.util.List;

import org.junit.Test;

public class DecisionTableEngineTest {

	private List tables = DecisionTableTester.init();
	private DecisionTableEngine engine;

	/**
	 * Each call makes a new engine with audit on. The field keeps the last engine so a test can
	 * read its audit text afterwards.
	 */
	private String run(String table, String input) throws Exception {
		engine = new DecisionTableEngine(tables);
		engine.setAudit(true);
		return engine.processDecisionTable(table, input);
	}

	@Test
	public void primaryTableWithStringNumberAndBooleanKeys() throws Exception {
		// all three scenarios match, the last one wins; Y is mapped to true
		assertEquals("discount=15,approval=manager", run("Discount", "CustomerType=gold,OrderAmount=20000,Member=Y"));
		// The audit text doubles as the failure message, so a wrong decision id shows the whole
		// trace.
		assertTrue(engine.getAuditData(), engine.getAuditData().contains("selected from decision id: 3"));
		// member N fails the last scenario, the amount (factor 1000) still passes the second
		assertEquals("discount=5,approval=clerk", run("Discount", "CustomerType=gold,OrderAmount=20000,Member=N"));
		assertEquals("discount=2,approval=none", run("Discount", "CustomerType=silver,OrderAmount=500"));
		// nothing matches: the last scenario is the default
		assertEquals("discount=0,approval=none", run("Discount", "CustomerType=new,OrderAmount=500"));
		assertTrue(engine.getAuditData().contains("Default decision: 4"));
	}

	@Test
	public void minimumTableWithCompositeKey() throws Exception {
		assertEquals("rate=express-freight", run("ShippingRate", "Region=EU,Weight=12"));
		assertEquals("rate=parcel", run("ShippingRate", "Region=US,Weight=12"));
		// The result is an empty string when no scenario of the table matches and no default
		// applies.
		assertEquals("", run("ShippingRate", "Region=ASIA,Weight=12"));
	}

	@Test
	public void maximumTableWithExpressionReference() throws Exception {
		assertEquals("risk=high,review=true", run("RiskLevel", "Score=85,Country=DE,Rating=A"));
		// the rating counts only for the listed countries
		assertEquals("", run("RiskLevel", "Score=85,Country=FR,Rating=A"));
		assertEquals("risk=medium,review=true", run("RiskLevel", "Score=60"));
		// When both tables are named in one comma-separated list, only RiskLevel's values come
		// back for Score=10.
		assertEquals("risk=low,review=false", new DecisionTableEngine(tables).processDecisionTables("Discount,RiskLevel", "Score=10"));
	}

	@Test
	public void expressionReferenceWithoutItsValue() throws Exception {
		// a listed country without a rating: the rating is missing, as for an unlisted country
		assertEquals("", run("RiskLevel", "Score=85,Country=DE"));
	}

	@Test
	public void unknownAndDisabledTablesAreRefused() throws Exception {
		try {
			run("NoSuchTable", "a=1");
			fail();
		} catch (Exception expected) {
		}
		((DecisionTable) tables.get(0)).setEnabled(false);
		try {
			run("Discount", "CustomerType=silver,OrderAmount=500");
			fail();
		} catch (Exception expected) {
		}
		// engine is the one that run created just before the refused call. Passing false lets it
		// process the disabled table.
		assertEquals("discount=2,approval=none", engine.processDecisionTable("Discount", "CustomerType=silver,OrderAmount=500", false));
	}

	@Test
	public void dataMatchRules() throws Exception {
		NumericDataMatch n = new NumericDataMatch();
		assertTrue(n.isMatch("100", "100", "1"));
		assertTrue(n.isMatch("100.0", "=100", null));
		// The bound is scaled by the factor, so >4 with 1000 means above 4000: 5000 matches and
		// 4000 does not.
		assertTrue(n.isMatch("5000", ">4", "1000"));
		assertFalse(n.isMatch("4000", ">4", "1000"));
		// Both - and .. give inclusive ranges, and a range may have negative ends. A comma list
		// matches if any of its items does.
		assertTrue(n.isMatch("20", "10-20", "1"));
		assertTrue(n.isMatch("-3", "-5..-1", "1"));
		assertFalse(n.isMatch("21", "10..20", "1"));
		assertTrue(n.isMatch("7", "<=1, 7, >100", "1"));
		assertTrue(n.isMatch("3", "!=4", "1"));
		try {
			// A value that is not a number throws instead of simply failing to match.
			n.isMatch("abc", "1", "1");
			fail();
		} catch (Exception expected) {
		}
		StringDataMatch s = new StringDataMatch();
		assertTrue(s.isMatch("silver", "gold, silver", null));
		// String matching is case sensitive, while the boolean matcher accepts TRUE as true.
		assertFalse(s.isMatch("Gold", "gold", null));
		BooleanDataMatch b = new BooleanDataMatch();
		assertTrue(b.isMatch("TRUE", "true", null));
		assertFalse(b.isMatch("false", "true", null));
	}
}
