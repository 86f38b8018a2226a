package com.belnonex.iflow.server.dataobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;

public class DataObjectEnumsTest {

	@Test
	public void fromIntAndValueRoundTripAndUnknownCodesGiveNull() {
		for (int i = 0; i <= 22; i++) {
			assertEquals(i, FilterEnum.from_int(i).value());
		}
		assertNull(FilterEnum.from_int(23));
		assertSame(ProcessDefinitionStatesEnum.Published, ProcessDefinitionStatesEnum.from_int(1));
		assertNull(ActivityInstanceStatesEnum.from_int(1));
		assertEquals("AisClosed", ActivityInstanceStatesEnum.from_int(5).toString());
		// a deserialized or rebuilt instance still equals the shared one
		assertEquals(NotificationClassEnum.WorkItem, new NotificationClassEnum(4));
		assertEquals(NotificationClassEnum.WorkItem.hashCode(), new NotificationClassEnum(4).hashCode());
		for (int i = 0; i <= 17; i++) {
			DbObjectTypeEnum t = DbObjectTypeEnum.from_int(i);
			if (t != null)
				assertSame(t, DbObjectTypeEnum.createFromString(t.toString()));
		}
		assertNull(DbObjectTypeEnum.createFromString(""));
		assertEquals("LONG", DataTypeEnum.from_int(4).toString());
	}

	@Test
	public void codesMatchTheSwitchesAndLiteralsOfTheCallers() {
		// IdlEnumToDBFieldName switches on the element type codes
		assertEquals(0, TWFElementTypeEnum.ProcessDefinitionElement.value());
		assertEquals(1, TWFElementTypeEnum.ProcessInstanceElement.value());
		assertEquals(7, TWFElementTypeEnum.ArchivedProcessDefinitionElement.value());
		assertEquals(8, TWFElementTypeEnum.ArchivedProcessInstanceElement.value());
		assertEquals(9, TWFElementTypeEnum.ListFieldsEnum.value());
		// the client's process instance edit switches on these field codes
		assertEquals(4, ProcessInstanceFieldsEnum.PifPriority.value());
		assertEquals(6, ProcessInstanceFieldsEnum.PifLabel.value());
		assertEquals(7, ProcessInstanceFieldsEnum.PifTitle.value());
		assertEquals(8, ProcessInstanceFieldsEnum.PifDescription.value());
		assertEquals(10, ProcessInstanceFieldsEnum.PifParentProcessURI.value());
		// filter codes of openListCompositeFilter / NtfxFilterer and the client's channel names
		assertEquals(18, FilterEnum.AllClosedProcessesForDateRange.value());
		assertEquals("MyDeclinedWorkItems", FilterEnum.from_int(12).toString());
		// openListCompositeFilter maps list fields 0/2 and 5/11/0/9/10 onto these archived field codes
		assertEquals(1, ArchivedProcessDefinitionFieldsEnum.ApdfLabel.value());
		assertEquals(2, ArchivedProcessInstanceFieldsEnum.ProcessDefinitionId.value());
		assertEquals(4, ArchivedProcessInstanceFieldsEnum.TimeCompleted.value());
		// TriggerHandler: 0 create, 1 delete, 2 modify
		assertEquals(1, NotificationTypeEnum.Delete.value());
		assertEquals(2, NotificationTypeEnum.Modify.value());
		// plan states and node types of the client model
		assertEquals(4, ProcessDefinitionStatesEnum.Deleted.value());
		assertEquals(10, ActivityTypeEnum.VotingActivityNode.value());
		// the completed work item record the engine writes with event code 12
		assertEquals(12, HistoryEventCodeEnum.MakeChoice.value());
		assertEquals(101, VotingModesEnum.EveryVote.value());
		assertEquals(2, VotingRuleTypesEnum.NumberOf.value());
		assertEquals(6, EventHandledTypeEnum.AnalyticsOnly.value());
		assertEquals(0, DbObjectTypeEnum.ArrowType.value());
		assertEquals(3, DbObjectTypeEnum.ActivityType.value());
	}
}
