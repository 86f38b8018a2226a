/*
 * Checks two data-object behaviours. The first renumbers a small plan and an instance of it
 * through one IdAllocator while cross-references stay consistent. The second reads the byte form
 * of a process instance's private data in two ways. Plus1000 is the allocator that both
 * changeDefinitionIds and updateDefinitionIds share, so an instance renumbered after its plan
 * points at the same new activity id.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ProcessInstancePD;

public class DefinitionStructsTest {

	/** maps each old id to old + 1000, the same way every time */
	private static class Plus1000 implements IdAllocator {
		/**
		 * Remembers each answer, so a second request for the same old id, whether from the plan or
		 * the instance, gets the same new id.
		 */
		Hashtable map = new Hashtable();
		public long getNewId(long oldId) {
			Long n = (Long) map.get(Long.valueOf(oldId));
			if (n == null) {
				n = Long.valueOf(oldId + 1000);
				map.put(Long.valueOf(oldId), n);
			}
			return n.longValue();
		}
	}

	/**
	 * Ids are plan 1, activities 2 and 3, arrow 4 from 2 to 3, and timer 5 on activity 3. Plan
	 * trigger 6 has activity id -1, which renumbering leaves as it is.
	 */
	private static ProcessDefinitionStruct twoNodePlan() {
		ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
		pds.processDefinitionId = 1;
		ActivityDefinitionStruct a = new ActivityDefinitionStruct();
		a.activityDefinitionId = 2;
		ActivityDefinitionStruct b = new ActivityDefinitionStruct();
		b.activityDefinitionId = 3;
		ActivityTimerDefinitionStruct t = new ActivityTimerDefinitionStruct();
		t.timerDefinitionId = 5;
		b.timerDefinitions = new ActivityTimerDefinitionStruct[] { t };
		TriggerDefinitionStruct planTrigger = new TriggerDefinitionStruct();
		planTrigger.id = 6;
		planTrigger.activityDefinitionId = -1;
		pds.triggerDefinitions = new TriggerDefinitionStruct[] { planTrigger };
		ArrowDefinitionStruct arrow = new ArrowDefinitionStruct();
		arrow.arrowDefinitionId = 4;
		arrow.srcActivityDefinitionId = 2;
		arrow.targetActivityDefinitionId = 3;
		pds.activityDefinitions = new ActivityDefinitionStruct[] { a, b };
		pds.arrowDefinitions = new ArrowDefinitionStruct[] { arrow };
		return pds;
	}

	@Test
	public void renumberingKeepsArrowsTimersAndInstancesInStep() throws Exception {
		ProcessDefinitionStruct pds = twoNodePlan();
		ProcessInstanceStruct pis = new ProcessInstanceStruct();
		pis.processDefinitionId = 1;
		ActivityInstanceStruct ai = new ActivityInstanceStruct();
		ai.activityDefinitionId = 3;
		pis.activities = new ActivityInstanceStruct[] { ai };
		Plus1000 ida = new Plus1000();
		pds.changeDefinitionIds(ida);
		// The instance is renumbered with the same allocator after the plan, so its activity id 3
		// maps to 1003 like the plan's second activity.
		pis.updateDefinitionIds(ida);
		assertEquals(1001, pds.processDefinitionId);
		assertEquals(1002, pds.arrowDefinitions[0].srcActivityDefinitionId);
		assertEquals(pds.activityDefinitions[1].activityDefinitionId, pds.arrowDefinitions[0].targetActivityDefinitionId);
		assertEquals(1005, pds.activityDefinitions[1].timerDefinitions[0].timerDefinitionId);
		// twoNodePlan never set the timer's activity id or the trigger's process id. The values
		// 1003 and 1001 show that changeDefinitionIds fills them from the activity and the plan
		// that hold them.
		assertEquals(1003, pds.activityDefinitions[1].timerDefinitions[0].activityDefinitionId);
		assertEquals(-1, pds.triggerDefinitions[0].activityDefinitionId);
		assertEquals(1001, pds.triggerDefinitions[0].processDefinitionId);
		assertEquals(pds.activityDefinitions[1].activityDefinitionId, pis.activities[0].activityDefinitionId);
	}

	@Test
	public void instancePrivateDataBytesReadAsTheAttachmentSet() throws Exception {
		// A static field, so the value stays set for later tests in the same JVM.
		SystemEnvironment.vServerType = "AE";
		ProcessInstancePD pd = new ProcessInstancePD();
		pd.attachments.add("contract.pdf", "/docs/contract.pdf", 1, 0L, "");
		byte[] bytes = ProcessInstancePD.convertProcessInstancePDToByteArray(pd);
		assertEquals("/docs/contract.pdf", ProcessInstancePD.convertProcessInstancePDFromByteArray(bytes).attachments.get("contract.pdf").ve.value);
		// The same bytes, read as a NameValueSet, hold one entry.
		NameValueSet asSet = NameValueSet.convertNameValueSetFromByteArray(bytes);
		assertEquals(1, asSet.getAll().length);
		// An empty byte array reads as an instance with no attachments rather than failing.
		assertEquals(0, ProcessInstancePD.convertProcessInstancePDFromByteArray(new byte[0]).attachments.getAll().length);
	}
}
