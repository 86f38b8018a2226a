package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;

import java.util.Vector;

/**
*   The interesting methods for a class implementing TriggerFiredListener are:
*
*   <UL>
*           <LI>			 
*	    		<B>processStarted()</B>
*					Notify that a process was started to handle an event.  This 
*					method could be used to notify an external system that the 
*					event was processed or to notify listeners of
*					TWF events about a field indicating how many events 
*					are still waiting to be processed under this trigger.
*			</LI>
*
*			<LI>
*				<B>choiceMade()</B>
*					Notify that the choice exit of a start point was traversed in
*					a process. 
*			</LI>
*
*   </UL>
*
*/	
public interface TriggerFiredListener {

	/**
	* processStarted() - Notify that a process was started to handle an event.  This 
	*					method could be used to notify an external system that the 
	*					event was processed or to notify listeners of
	*					TWF events about a field indicating how many events 
	*					are still waiting to be processed under this trigger.
	* Parameter:	TriggerFiredEvent
	*	TriggerFiredEvent is a class which contains the following information regarding an event that
	*	has fired:
	*	  1. triggerName BLOB - Name of the trigger
	*     2. instanceName BLOB - Name of the object instance
	*		  3. entryPosition BLOB - Name of the object entry position
	*	  4. eventType BLOB - Event type of the event that fired (e.g., Replied)
	*    5. eventTimeStamp INT - The event timestamp
	*    6. remainingEvents INT - The number of events still waiting under this trigger rule
	* */
	public void processStarted(TriggerFiredEvent firedEvent);

	/**
	* choiceMade() - Notify that the choice exit of a start point was traversed in
	*					a process.
	* Parameter:	TriggerFiredEvent
	*	TriggerFiredEvent is a class which contains the following information regarding an event that
	*	has fired:
	*	  1. triggerName BLOB - Name of the trigger
	*     2. instanceName BLOB - Name of the object instance
	*		  3. entryPosition BLOB - Name of the object entry position
	*	  4. eventType BLOB - Event type of the event that fired (e.g., Replied)
	*    5. eventTimeStamp INT - The event timestamp
	*    6. remainingEvents INT - The number of events still waiting under this trigger rule
	* */
	public void choiceMade(TriggerFiredEvent firedEvent);

	/**
	* updateEventVector() - Update the information in the event vector to avoid creating
	*									  the events and adding and remove them again.
	*									  Does NOT remove the events if the jpmId is 0 since they
	*									  are NOT for processes.
	*/
	public void updateEventVector(Vector processIDs, Vector entryNames, Vector appIDs, Vector instIDs);

	/**
	* startProcessForKPI() - Start a Process for KPI
	*/
	public void startProcessForKPI(long processId, NameValueStruct[] attribsToSet);
}
