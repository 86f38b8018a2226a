/*
 * Turns engine events into analytics events. getExposedFields keeps only the process data whose
 * names the data-set definition marks as a dimension or a measure, and createVMEvent maps an
 * engine event's code and type to an analytics event name, building a VMEvent that carries those
 * fields and the process and activity definition ids. An event with no mapping yields null, so
 * callers send nothing for it.
 */
package com.belnonex.iflow.serveree.impl.common;

import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.VMEvent;
import com.belnonex.iflow.serveree.impl.metamodel.WFElement;

import java.util.Vector;

/**
 * Helpers of the EJB edition's engine for the analytics events.
 */
public final class SrvrUtils {

	private SrvrUtils() {
	}

	/**
	 * The process data that the definition exposes to the analytics cubes (dimension or measure).
	 */
	public static AVLElement[] getExposedFields(DataSetDefinitionStruct dataSet, AVLElement[] avls) {
		Vector v = new Vector();
		if (dataSet == null || avls == null)
			return new AVLElement[0];
		// Order follows avls, and each element is added at most once: the break ends the inner
		// search at the first matching definition element, so a name listed twice in the
		// definition still adds the element only once.
		for (int i = 0; i < avls.length; i++) {
			for (int j = 0; j < dataSet.elements.length; j++) {
				DataSetDefinitionElementStruct e = dataSet.elements[j];
				if (e.name.equals(avls[i].name) && (e.isDimension || e.isMeasure)) {
					v.addElement(avls[i]);
					break;
				}
			}
		}
		AVLElement[] exposed = new AVLElement[v.size()];
		v.copyInto(exposed);
		return exposed;
	}

	/**
	 * The analytics event of an engine event, or null when the analytics server does not
	 * follow that kind of event.
	 */
	public static VMEvent createVMEvent(TWFEvent evt, AVLElement[] exposedFields, long procDefId, long actDefId, long typeId) {
		String type = evt.eventType;
		String vmType = null;
		if (type == null)
			return null;
		// The code is tested before the type, so a make-choice event becomes ActivityCompleted
		// whatever its type. Close uses startsWith because Exit builds the close type followed by
		// ':' and the exit label. A negative activity definition id marks a process-level event,
		// so actDefId -1 with a suspend type gives ProcessSuspended.
		if (evt.eventCode == HistoryEventCodeEnum._MakeChoice)
			vmType = "ActivityCompleted";
		else if (type.equals(WFElement.PROCESS_START_EVENT_TYPE))
			vmType = "ProcessStarted";
		else if (type.startsWith(WFElement.PROCESS_CLOSE_EVENT_TYPE))
			vmType = "ProcessCompleted";
		else if (type.equals(WFElement.PROCESS_ABORT_EVENT_TYPE) || type.equals(WFElement.PROCESS_TERMINATE_EVENT_TYPE))
			vmType = "ProcessAborted";
		else if (type.equals(WFElement.ACTIVATE_EVENT) && evt.consumerType == WFElement.METATYPE_ACTIVITY)
			vmType = "ActivityStarted";
		else if (type.equals(WFElement.ACCEPT_EVENT_TYPE))
			vmType = "ActivityAccepted";
		else if (type.equals(WFElement.SUSPEND_EVENT_TYPE))
			vmType = actDefId < 0 ? "ProcessSuspended" : "ActivitySuspended";
		else if (type.equals(WFElement.RESUME_EVENT_TYPE))
			vmType = actDefId < 0 ? "ProcessResumed" : "ActivityResumed";
		// An ACTIVATE_EVENT maps only when its consumer is an activity, so the activations that
		// activateArrow addresses to arrows, like any unlisted type, give null here.
		if (vmType == null)
			return null;
		return new VMEvent(evt, exposedFields, procDefId, actDefId, vmType);
	}
}
