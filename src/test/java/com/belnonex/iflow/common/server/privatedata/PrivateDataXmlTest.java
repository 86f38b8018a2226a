/*
 * Round-trips private-data and archive objects through their XML converters and reads fields of
 * the copies. The objects are a condition split's branches, an activity timer with two task specs,
 * a Java action set, an archived process definition with activities and triggers, and an
 * application manifest. Each test builds the object with setters, converts it to XML and back with
 * the class's static pair, then checks what came back. The last test also runs
 * WFAppUtil.rewritePattern in both directions of the manifest's mapping.
 */
package com.belnonex.iflow.common.server.privatedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitBranchInfo;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.CompleteTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.EscalateTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTimeSpec;
import com.belnonex.iflow.common.wfapp.WFAppComponent;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.common.wfapp.WFAppUtil;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.TimerTimeSpecEnum;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class PrivateDataXmlTest {

	@Test
	public void conditionSplitKeepsBranchOrderThroughXml() throws Exception {
		ConditionSplitDPD dpd = new ConditionSplitDPD();
		dpd.setConditionAttribute("amount");
		// The third and fourth arguments are the operand 5 and the value "100" that are read back
		// from the copy below.
		dpd.addBranchInfo("big", false, 5, "100");
		dpd.addBranchInfo("small", true, 0, "0");
		ConditionSplitDPD back = (ConditionSplitDPD) ConditionSplitDPD.convertFromXML(ConditionSplitDPD.convertToXML(dpd));
		assertEquals("amount", back.getConditionAttribute());
		ConditionSplitBranchInfo big = back.getBranchInfo("big");
		assertEquals(5, big.comparisionOperandValue);
		assertEquals("100", big.comparisionValue);
		// rename, then delete while walking the list
		back.modifyBranchName("huge", "big");
		Vector all = back.getAllBranchInfos();
		// The loop indexes all while deleting from the DPD. All still holds its entry at 0
		// afterwards while the DPD's own list ends empty, so the test expects getAllBranchInfos to
		// return a vector apart from the one deleteBranchInfo changes.
		for (int i = 0; i < all.size(); i++)
			back.deleteBranchInfo(((ConditionSplitBranchInfo) all.elementAt(i)).arrowLabel);
		assertEquals(0, back.getAllBranchInfos().size());
		// modifyBranchName takes the new name first: the branch that was labelled big now carries
		// huge.
		assertEquals("huge", ((ConditionSplitBranchInfo) all.elementAt(0)).arrowLabel);
		// A DPD whose condition attribute was never set reads back with the empty string there.
		assertEquals("", ((ConditionSplitDPD) ConditionSplitDPD.convertFromXML(ConditionSplitDPD.convertToXML(new ConditionSplitDPD()))).getConditionAttribute());
		try {
			// XML whose root is another private-data element is refused with a
			// PrivateDataException carrying code 10421.
			ConditionSplitDPD.convertFromXML("<SubProcessPD/>");
			fail();
		} catch (PrivateDataException expected) {
			assertEquals(10421, expected.getErrorCode());
		}
	}

	@Test
	public void activityTimerAndActionSetRoundTrip() throws Exception {
		EscalateTimerTaskSpec esc = new EscalateTimerTaskSpec();
		esc.setNameList("ann,bob");
		CompleteTimerTaskSpec done = new CompleteTimerTaskSpec();
		done.setVotingChoiceField("Approve");
		ActivityTimer at = new ActivityTimer(new TimerTimeSpec("3600000", TimerTimeSpecEnum.RelativeTimer.value()),
			new TimerTaskSpec[] { esc, done });
		// The task specs come back in array order and as their own subclasses, so the casts at
		// index 0 and 1 hold.
		ActivityTimer back = ActivityTimer.convertATFromXML(ActivityTimer.convertATToXML(at));
		assertEquals("3600000", back.getTimeSpec().timeField);
		assertEquals("ann,bob", ((EscalateTimerTaskSpec) back.tasks[0]).getNameList());
		assertEquals("Approve", ((CompleteTimerTaskSpec) back.tasks[1]).getVotingChoiceField());

		JavaAction ja = new JavaAction();
		ja.setActionName("Notify");
		ja.setClassName("com.example.Notify");
		JavaActionSet set = new JavaActionSet("bodyJavaActionSet", "on entry", new JavaAction[] { ja });
		// The set's toString gives the XML that convertFromXML reads.
		JavaActionSet setBack = (JavaActionSet) JavaActionSet.convertFromXML(set.toString());
		assertEquals("bodyJavaActionSet", setBack.getActionSetName());
		assertEquals(1, setBack.getActionCount());
		assertEquals("com.example.Notify", setBack.getJavaActionsArray()[0].getClassName());
	}

	@Test
	public void archivedDefinitionAndTriggersRoundTrip() throws Exception {
		ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
		pds.processDefinitionId = 42;
		// The label holds markup characters and formPath holds a byte above 127; the round trip
		// checks that both survive the XML text.
		pds.label = "Order <A&B>";
		pds.majorVersion = 3;
		pds.formPath = new byte[] { 0, 1, (byte) 200 };
		ActivityDefinitionStruct ads = new ActivityDefinitionStruct();
		ads.activityDefinitionId = 7;
		ads.label = "Check";
		pds.activityDefinitions = new ActivityDefinitionStruct[] { ads };
		TriggerDefinitionStruct tds = new TriggerDefinitionStruct();
		tds.id = 9;
		tds.conditions = "a > 1";
		pds.triggerDefinitions = new TriggerDefinitionStruct[] { tds };

		ProcessDefinitionStruct back = ProcessDefinition.convertFromXML(ProcessDefinition.convertToXML(pds));
		assertEquals(42, back.processDefinitionId);
		assertEquals("Order <A&B>", back.label);
		assertEquals(3, back.majorVersion);
		// (byte)200 is stored as -56; masking with 0xff turns the byte read back into 200 again.
		assertEquals(200, back.formPath[2] & 0xff);
		assertEquals("Check", back.activityDefinitions[0].label);
		assertEquals("a > 1", back.triggerDefinitions[0].conditions);

		org.w3c.dom.Document doc = com.belnonex.iflow.common.DOMUtils.createDocument();
		Vector triggers = new Vector();
		// The triggers alone go to a DOM element in a fresh document and are read back into a
		// Vector.
		ProcessDefinition.getTriggerDefSetFromDomXML(ProcessDefinition.getDomXMLfromTriggerDefStruct(doc, pds.triggerDefinitions), triggers);
		assertEquals(9, ((TriggerDefinitionStruct) triggers.elementAt(0)).id);
	}

	@Test
	public void manifestRoundTripAndPatternRewriting() throws Exception {
		WFAppManifest m = new WFAppManifest();
		m.setPackageName("orders");
		m.addTemplateId(Long.valueOf(5));
		// Template id 5 is added twice, but the copy holds one id.
		m.addTemplateId(Long.valueOf(5));
		m.addClientComponent(new WFAppComponent("%CLIENT_ROOT%/forms/a.html", 0));
		Hashtable v2r = new Hashtable();
		v2r.put("%SERVER_ROOT%", "/srv/ibpm");
		// One key starts with the other. Below, "%SERVER_ROOT%x/a" takes the longer key's value
		// and "%SERVER_ROOT%/b" takes the shorter one's.
		v2r.put("%SERVER_ROOT%x", "/other");
		m.setVirtualToRealMapping(v2r);
		WFAppManifest back = WFAppManifest.convertFromXML(WFAppManifest.convertToXML(m));
		assertEquals("orders", back.getPackageName());
		assertEquals(1, back.getTemplateIds().length);
		assertEquals(0, back.getClientComponents()[0].getOperation());
		assertEquals("/other/a and /srv/ibpm/b", WFAppUtil.rewritePattern("%SERVER_ROOT%x/a and %SERVER_ROOT%/b", back.getVirtualToRealMapping()));
		// The real-to-virtual mapping carries the real path back, so "/srv/ibpm/b" turns into
		// "%SERVER_ROOT%/b" again.
		assertEquals("%SERVER_ROOT%/b", WFAppUtil.rewritePattern("/srv/ibpm/b", back.getRealToVirtualMapping()));
		// With no server components added, the copy gives an empty array rather than null.
		assertTrue(back.getServerComponents().length == 0);
	}
}
