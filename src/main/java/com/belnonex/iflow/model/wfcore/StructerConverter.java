/*
 * Works out how a running process instance has to change after it has been edited, and packages
 * the result as a ProcessEditStruct. There are two routes. In the first, the parameterised
 * constructor runs setChangedIds, which diffs the original instance against the edited clone:
 * activities, arrows and timers are matched by instance id, and data items and custom fields by
 * name. The differences go into the vectors below, and getProcessEditStuct later replays them onto
 * a caller-supplied instance. In the second, getProcessEditStruct(newPds, oldPds) rebuilds a clone
 * of the original instance against a new definition. It matches activities by label and type,
 * timers by label, and arrows by their endpoint definitions. That route needs only _originalPis
 * and the two proxies.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used for comparing the original Process Instance with edited one.<br>
 * For modification of the running process instance either send the original process
 * instance structure and the edited structure of the instance OR original process instance structure
 * pointing to the edited Process Definition structure.
 *
 */
public class StructerConverter
{
    /**
     * The instance as it was before editing. setChangedIds compares it with _editedPis,
     * getProcessEditStruct clones it as its starting point, and getPIUdavalue reads old data
     * values from it.
     */
    private ProcessInstanceStruct _originalPis = null;
    /**
     * Clone of the edited instance. After the diff it is still used to turn its activity instance
     * ids into definition ids, in modifyArrow and updateActDeactActivity.
     */
    private ProcessInstanceStruct _editedPis = null;
    /**
     * Clone of the edited definition, placed unchanged into the struct that getProcessEditStuct
     * returns.
     */
    private ProcessDefinitionStruct _procDefStruct = null;
    /**
     * Edited activities whose activityInstanceId matches no original activity; addActivities
     * appends them to the target instance.
     */
    private Vector _addedActivity = new Vector();
    /**
     * Original activities whose activityInstanceId no longer appears in the edited instance.
     */
    private Vector _deletedActivity = new Vector();
    /**
     * Long values copied from pes.modifiedActivityId; they are handed back as a long[] without
     * change.
     */
    private Vector _modifedActivityDefIds = new Vector();
    private Vector _addedArrow = new Vector();
    private Vector _deletedArrow = new Vector();
    /**
     * Replaced in setChangedIds by the caller's vector itself. Its Long values are treated as old
     * arrow definition ids and mapped through getNewId.
     */
    private Vector _modifiedArrowIds = new Vector();
    /**
     * Filled by setChangedIds with the same instance-id diff as activities; no method shown reads
     * _addedTimer after that.
     */
    private Vector _addedTimer = new Vector();
    private Vector _deletedTimer = new Vector();

    /**
     * Edited data items that are new, or whose original entry of the same name is not equal to
     * them.
     */
    private Vector _addedOrmodifiedDataItem = new Vector();
    /**
     * Original data items whose name is absent from a non-empty edited data set.
     */
    private Vector _deletedDataItem = new Vector();
    /**
     * Custom fields collected by the same name-based rule as the data items, without any
     * deserialisation.
     */
    private Vector _addedOrmodifiedCustomField = new Vector();
    private Vector _deletedCustomField = new Vector();
    /**
     * ActDeactStateStruct entries copied from pes.actDeactState; their actInstId values are
     * instance ids of _editedPis, not of the target instance.
     */
    private Vector _actDeactStructures = new Vector();

    /**
     * One ProcessInstanceAVLElement per changed instance property, in the order setChangedIds
     * detected them; updateProcessInstanceProperties applies them in that order.
     */
    private Vector _piAvlList = new Vector();

    private boolean _dataSetModified = false;
    private boolean _processStructureModified = false;
    /**
     * Stays null unless pes.attachments is non-null, in which case it receives a copy of its
     * entries.
     */
    private Hashtable _attachments = null;
    /**
     * Copy of pes.timerIdMap with Long keys and values. getOldId treats the keys as old ids and
     * getNewId treats the values as new ids, and the lookups are used for activity and arrow
     * definition ids as well as timers.
     */
    private Hashtable _oldNewIdMap = new Hashtable();
    private int _ProcDefModificationState;

    /**
     * Source of fresh unique ids and of activity definitions during activation checks.
     */
    private ProcessDefinitionProxy _pdProxy = null;

    /**
     * Converts data sets between their stored byte form and NameValueSet.
     */
    private UserAgentProxy _userAgentProxy = null;
    /**
     * default constructor
     */

    public StructerConverter()
    {
        // Only logs; every field keeps its initial value, so _originalPis and both proxies remain
        // null.
        Log.println(2, "StructerConverter.StructerConverter()");
    }

    /**
     * Stores the proxies and the original instance. When pes is present it also takes the
     * cloneStruct results of the edited instance and definition and runs the diff.
     */
    public StructerConverter(ProcessEditStruct pes,
                      ProcessInstanceStruct originalPis,
                      ProcessDefinitionProxy procDefProxy,UserAgentProxy uap,Vector modifedArrow) throws Exception
    {
        Log.println(2, "StructerConverter.StructerConverter(with param)");
         _pdProxy = procDefProxy;
        _userAgentProxy = uap;
        _originalPis = originalPis;
        // With a null pes, no diff is made and every change vector stays empty.
        if (pes != null)
        {
            _editedPis = pes.procInstStruct.cloneStruct();
            _procDefStruct = pes.procDefStruct.cloneStruct();
            // Must run after the clones are assigned, because setChangedIds reads _editedPis
            // throughout.
            setChangedIds(pes,modifedArrow);
           
        }
    }

    /**
     * Applies the recorded diff to pis in place and returns a new ProcessEditStruct that carries
     * pis along with the values copied in setChangedIds. The structural steps run only when the
     * processStructureModified flag was set. Data items, instance properties and custom fields are
     * applied in every case. The constructor that takes a ProcessEditStruct must have been used,
     * or the change vectors are empty and the proxies are null.
     */
    public ProcessEditStruct getProcessEditStuct(ProcessInstanceStruct pis) throws Exception
    {
        Log.println(2,
                    "StructerConverter.getProcessEditStuct(ProcessInstanceStruct)");
        ProcessEditStruct pes = new ProcessEditStruct();
         pes.procDefStruct = _procDefStruct;
         pes.ProcDefModificationState = _ProcDefModificationState;
         pes.modifiedActivityId = generateLongArray(_modifedActivityDefIds);
         pes.attachments =  _attachments ;
         pes.timerIdMap =  _oldNewIdMap ;
         pes.processStructureModified = _processStructureModified;
         pes.dataSetModified = _dataSetModified;
         // Deletions run before additions. deleteActivities keeps the last entry whose definition
         // id matches, and the added activities receive old definition ids through getOldId, so
         // running the additions first could remove a newly appended entry instead of the original
         // one.
         if(_processStructureModified){
         	Vector newDeletedActivityIds = new Vector();
		 	// Collects the activityInstanceId of each entry removed from pis, so the result can
		 	// report those instances as deleted.
		 	deleteActivities(pis,newDeletedActivityIds);
		 	pes.deletedActivityId = generateLongArray(newDeletedActivityIds);
			deleteArrows(pis);
			Vector newDeletedTimerInsIds = new Vector();
			// Collects the matching timer instance ids; pis.timers itself keeps its length.
			deleteTimer(pis,newDeletedTimerInsIds);
			pes.deletedTimerInstId = generateLongArray(newDeletedTimerInsIds);

         	addActivities(pis);
            addArrows(pis);
            // Runs after the additions, so the appended activities and arrows are part of what it
            // processes, and before modifyArrow reads the arrows.
            pis.updateDefinitionIds(_pdProxy);
			modifyArrow(pis);
            pes.procInstStruct = pis;
             // May replace pes.actDeactState with a longer array, which is why the pes being
             // returned is passed in here.
             updateActDeactActivity(pis,pes);//pes has been modify
         }
         
         // Requires pis.dataSet to be non-null, since updateDataItems reads its value directly.
         updateDataItems(pis);
         updateProcessInstanceProperties(pis);
        updateCustomFields(pis);

        // Assigned again so that the path that skips the structural block also returns pis.
        pes.procInstStruct = pis;
        return pes;
    }

    /**
     * Unboxes a Vector of Long into a long[] of the same size. An empty vector gives a zero-length
     * array, and a non-Long element throws ClassCastException.
     */
    private long[] generateLongArray( Vector longVector){
	Log.println(2,
"StructerConverter.generateLongArray");
    int t;
    long[] longArray = new long[longVector.size()];
	for(t = 0; t < longVector.size(); t++){
    	longArray[t] = ((Long)longVector.get(t)).longValue();
    }
    return longArray;
    }
    /**
     * Appends each added activity by allocating an array one slot longer and copying the existing
     * entries over. With three activities and two additions, the array goes from length 3 to 4 and
     * then to 5. The appended object is the same reference held in _editedPis. Its definition id
     * is mapped back through getOldId, which yields -1 when the map has no such value, and it
     * receives a fresh instance id from _pdProxy.
     */
    private void addActivities(ProcessInstanceStruct pis)throws Exception
    {
        Log.println(2,
"StructerConverter.addActivities");

        for (int i = 0; i < _addedActivity.size(); i++)
        {
            ActivityInstanceStruct ais = (ActivityInstanceStruct) _addedActivity.get(i);
            // pis.activities must be non-null here; no null check is made.
            int len = pis.activities.length;
            ActivityInstanceStruct[] actInstStruct = new ActivityInstanceStruct[len + 1];
            for (int j = 0; j < len; j++)
            {
                actInstStruct[j] = pis.activities[j];
            }

            actInstStruct[len] = ais;
            ais.activityDefinitionId = getOldId(ais.activityDefinitionId);
            ais.activityInstanceId = _pdProxy.getUniqueId();
            pis.activities = actInstStruct;
        }

    }
    /**
     * For each deleted original activity, finds the entry in pis with the same
     * activityDefinitionId, removes it by copying around its position, and records the removed
     * entry's instance id. A match must exist: with pos still -1 and ais still null, the copy and
     * the id read both fail.
     */
    private void deleteActivities(ProcessInstanceStruct pis,Vector newDeletedActivityIds) throws Exception
    {
        Log.println(2,
                    "StructerConverter.deleteActivities");
        for (int i = 0; i < _deletedActivity.size(); i++)
        {
            ActivityInstanceStruct orAis = (ActivityInstanceStruct) _deletedActivity.get(i);
            long actDefId = orAis.activityDefinitionId;
            ActivityInstanceStruct ais = null;
            int pos = -1;
            for (int j = 0; j < pis.activities.length; j++)
            {
                if (actDefId == pis.activities[j].activityDefinitionId)
                {
                    ais = pis.activities[j];
                    pos = j;
                }

            }
            int len = pis.activities.length;

            int k = 0;
            // Worked example: with len 4 and pos 1, the new array has length 3. The while loop
            // copies index 0, then indexes 2 and 3 move to 1 and 2.
            ActivityInstanceStruct[] actInstStruct = new ActivityInstanceStruct[len - 1];
            while (k < pos)
            {
                actInstStruct[k] = pis.activities[k];
                k++;
            }
            for (int k1 = pos + 1; k1 < len; k1++)
            {
                actInstStruct[k1 - 1] = pis.activities[k1];
            }
            pis.activities = actInstStruct;
            newDeletedActivityIds.addElement(new Long(ais.activityInstanceId));
        }
    }

    /**
     * Same append-by-copy as addActivities, applied to arrows: the definition id is mapped through
     * getOldId and a fresh arrow instance id is taken from _pdProxy.
     */
    private void addArrows(ProcessInstanceStruct pis) throws Exception
    {
        Log.println(2,
  "StructerConverter.addArrows");

        for (int i = 0; i < _addedArrow.size(); i++)
        {
            ArrowInstanceStruct arrw = (ArrowInstanceStruct) _addedArrow.get(i);
            int len = pis.arrows.length;
            ArrowInstanceStruct[] arrowInstStruct = new ArrowInstanceStruct[len + 1];
            for (int j = 0; j < len; j++)
            {
                arrowInstStruct[j] = pis.arrows[j];
            }
            arrowInstStruct[len] = arrw;
            arrw.arrowDefinitionId = getOldId(arrw.arrowDefinitionId);
            arrw.arrowInstanceId = _pdProxy.getUniqueId();
            pis.arrows = arrowInstStruct;
        }
    }
    /**
     * Removes from pis the last arrow whose definition id matches each deleted original arrow. No
     * ids are recorded, and a missing match leaves pos at -1.
     */
    private void deleteArrows(ProcessInstanceStruct pis) throws Exception{
         Log.println(2,
   "StructerConverter.deleteArrows");

        for (int i = 0; i < _deletedArrow.size(); i++)
        {
            ArrowInstanceStruct orgArwInst = (ArrowInstanceStruct) _deletedArrow.get(i);
            long arwDefId = orgArwInst.arrowDefinitionId;
            ArrowInstanceStruct arwInst = null;
            int pos = -1;
            for (int j = 0; j < pis.arrows.length; j++)
            {
                if (arwDefId == pis.arrows[j].arrowDefinitionId)
                {
                    arwInst = pis.arrows[j];
                    pos = j;
                }

            }

            int len = pis.arrows.length;
            ArrowInstanceStruct[] arwInstStruct = new ArrowInstanceStruct[len - 1];
            for (int k = 0; k < pos; k++)
            {
                arwInstStruct[k] = pis.arrows[k];
            }
            for (int k1 = pos + 1; k1 < len; k1++)
            {
                arwInstStruct[k1 - 1] = pis.arrows[k1];
            }
            pis.arrows = arwInstStruct;
        }
    }

    /**
     * For each id in _modifiedArrowIds, oldId locates the arrow in pis and getNewId(oldId) locates
     * its edited counterpart in _editedPis. The label is then copied over and both endpoints are
     * re-resolved. Example: with a map entry 10→20, the arrow in pis with definition id 10 takes
     * the label and the endpoints of the edited arrow with definition id 20. Both arrows and both
     * endpoint activities must be found, or a null is dereferenced.
     */
    private void modifyArrow(ProcessInstanceStruct pis) throws Exception
    {
        Log.println(2,
  	"StructerConverter.modifyArrow");

        for (int i = 0; i < _modifiedArrowIds.size(); i++)
        {
            long oldId = ((Long) _modifiedArrowIds.get(i)).longValue();
            long newId = getNewId(oldId);
            ArrowInstanceStruct arrw = null;
            for (int j = 0; j < pis.arrows.length; j++)
            {
                    if (oldId == pis.arrows[j].arrowDefinitionId)
                {
                    arrw = pis.arrows[j];
                    break;
                }
            }
            ArrowInstanceStruct nArrw = null;
            for (int j = 0; j < _editedPis.arrows.length; j++)
            {
                   if (newId == _editedPis.arrows[j].arrowDefinitionId)
                {
                    nArrw = _editedPis.arrows[j];
                    break;
                }
            }

            // Endpoints are translated through definition ids because added activities in pis got
            // fresh instance ids, so the edited arrow's instance ids cannot be used on pis
            // directly.
            long srcActDefinitionId = getActivtyDefinitionId(nArrw.srcActivityInstanceId,_editedPis);
            long tarActDefinitionId = getActivtyDefinitionId(nArrw.targetActivityInstanceId,_editedPis);

            ActivityInstanceStruct srcAis = getActivitInstance(srcActDefinitionId,pis);
            ActivityInstanceStruct tarAis = getActivitInstance(tarActDefinitionId,pis);

            arrw.label = nArrw.label;
            arrw.srcActivityInstanceId = srcAis.activityInstanceId;
            arrw.targetActivityInstanceId = tarAis.activityInstanceId;
        }
    }

    /**
     * For each deleted timer, records the instance id of the first timer in pis with the same
     * timerDefinitionId. Timers with no match are skipped.
     */
    private void deleteTimer(ProcessInstanceStruct pis,Vector newDeletedTimerInsIds) {
         Log.println(2,
    "StructerConverter.deleteTimer");

    for (int i = 0; i < _deletedTimer.size(); i++)
    {
        long timerDefId = ((TimerInstanceStruct)_deletedTimer.get(i)).timerDefinitionId;
        for(int j = 0; j < pis.timers.length; j++)
        {
                if(timerDefId == pis.timers[j].timerDefinitionId)
             {
                    newDeletedTimerInsIds.add(new Long(pis.timers[j].timerInstanceId));
                        break;
                    } 
        }
    }
    }

    /**
     * Returns the first activity in pis with the given definition id, or null when there is none
     * or the array is null or empty.
     */
    private ActivityInstanceStruct getActivitInstance(long actDefId,ProcessInstanceStruct pis){
          Log.println(2,
   "StructerConverter.getActivitInstance");

  if(pis.activities!=null && pis.activities.length>0){
  for(int i=0;i<pis.activities.length;i++){
      if(actDefId == pis.activities[i].activityDefinitionId) return pis.activities[i];
   }
  }
  return null;
    }

    /**
     * Returns the definition id of the activity with instance id aid in rpis, or -1 when no
     * activity has that id.
     */
    private long getActivtyDefinitionId(long aid, ProcessInstanceStruct rpis)
    {
        Log.println(2,
 "StructerConverter.getActivtyDefinitionId");
       	ActivityInstanceStruct ais = null;
        for(int i=0;i<rpis.activities.length;i++){
            if(aid == rpis.activities[i].activityInstanceId) return rpis.activities[i].activityDefinitionId;
         }
         return -1;
    }

    /**
     * Arrow counterpart of getActivtyDefinitionId, with -1 when no arrow has instance id aid.
     */
    private long getArrowDefinitionId(long aid, ProcessInstanceStruct rpis)
    {
        Log.println(2,
 "StructerConverter.getArrowDefinitionId");
       	ArrowInstanceStruct arwis = null;
      	for(int i=0;i<rpis.arrows.length;i++)
      	{
             if(aid == rpis.arrows[i].arrowInstanceId) return rpis.arrows[i].arrowDefinitionId;
      	}
      	return -1;
    }

    /**
     * Each section uses the same diff pattern: every edited element starts in the "added" vector,
     * then each original element is looked up in the edited set. A match removes it from "added";
     * no match puts the original into "deleted". Example: original instance ids {1,2,3} and edited
     * {2,3,9} give added {9} and deleted {1}. After the diffs, the pass-through fields are copied
     * from pes and any changed instance properties are queued.
     */
    private void setChangedIds( ProcessEditStruct pes,Vector modifiedArrow) throws Exception
    {
         Log.println(2,
 "StructerConverter.setChangedIds");

    	int k;
        if (_editedPis.activities != null && _editedPis.activities.length > 0)
        {
            for (k = 0; k < _editedPis.activities.length; k++)
            {
                _addedActivity.add(_editedPis.activities[k]);
            }
        }


        if (_originalPis.activities != null && _originalPis.activities.length > 0)
        {
            for (int i = 0; i < _originalPis.activities.length; i++)
            {
                boolean found = false;
                int j;
                if (_editedPis.activities != null && _editedPis.activities.length > 0)
                {
                    for (j = 0; j < _editedPis.activities.length; j++)
                    {
                        if (_originalPis.activities[i].activityInstanceId ==
                            _editedPis.activities[j].activityInstanceId)
                        {
                            found = true;
                            // Vector.remove drops the first equal element; because the same object
                            // was added above, the matching edited element is the one removed.
                            _addedActivity.remove(_editedPis.activities[j]);
                            break;
                        }
                    }
                }
                if (!found)
                {
                    _deletedActivity.add(_originalPis.activities[i]);
                }
            }
        }

        // add Arrow
        if (_editedPis.arrows != null && _editedPis.arrows.length > 0)
        {
            for (k = 0; k < _editedPis.arrows.length; k++)
            {
                _addedArrow.add(_editedPis.arrows[k]);
            }
        }


        if (_originalPis.arrows != null && _originalPis.arrows.length > 0)
        {
            for (int i = 0; i < _originalPis.arrows.length; i++)
            {
                boolean found = false;
                int j;
                if (_editedPis.arrows != null && _editedPis.arrows.length > 0)
                {
                    for (j = 0; j < _editedPis.arrows.length; j++)
                    {
                        if (_originalPis.arrows[i].arrowInstanceId ==
                            _editedPis.arrows[j].arrowInstanceId)
                        {
                            found = true;
                            _addedArrow.remove(_editedPis.arrows[j]);
                            break;
                           }
                    }
                }
                if (!found)
                {
                    _deletedArrow.add(_originalPis.arrows[i]);
                }
            }
        }

        // Timer

        if (_editedPis.timers != null && _editedPis.timers.length > 0)
        {
            for (k = 0; k < _editedPis.timers.length; k++)
            {
                _addedTimer.add(_editedPis.timers[k]);
            }
        }


        if (_originalPis.timers != null && _originalPis.timers.length > 0)
        {
            for (int i = 0; i < _originalPis.timers.length; i++)
            {
                boolean found = false;
                int j;
                if (_editedPis.timers != null && _editedPis.timers.length > 0)
                {
                    for (j = 0; j < _editedPis.timers.length; j++)
                    {
                        if (_originalPis.timers[i].timerInstanceId ==
                            _editedPis.timers[j].timerInstanceId)
                        {
                            found = true;
                            _addedTimer.remove(_editedPis.timers[j]);
                            break;
                        }
                    }
                }
                if (!found)
                {
                    _deletedTimer.add(_originalPis.timers[i]);
                }
            }
        }

        // Data set
      
            try{
            // The whole data-set section sits in a try with an empty catch. A null dataSet or a
            // failed conversion therefore leaves both data-item vectors as they were when the
            // failure happened, and the rest of the method continues.
            NameValueStruct[] originalNvs = null;
            NameValueStruct[] editedNvs = null;

            if (_originalPis.dataSet.value != null )
            {

                NameValueSet  originalDataItem =   _userAgentProxy.convertFromByteArrayOrXML(_originalPis.dataSet.value);
                originalNvs = originalDataItem.getAll();
            }

            if (_editedPis.dataSet.value != null )
            {

                NameValueSet  editedDataItem =   _userAgentProxy.convertFromByteArrayOrXML(_editedPis.dataSet.value);
                editedNvs = editedDataItem.getAll();
            }


             int i;
             if (editedNvs != null && editedNvs.length > 0){
        	for (k = 0; k < editedNvs.length; k++)
			{
            	_addedOrmodifiedDataItem.add(editedNvs[k]);
			}
              }


            if (originalNvs != null && originalNvs.length > 0){
            for (i = 0; i < originalNvs.length; i++)
            {
                // Deletions are detected only when the edited set is non-empty, so an edited data
                // set with no items marks nothing as deleted.
                if(editedNvs!=null && editedNvs.length > 0){
                	boolean found = false;
                	int j;
                	if(editedNvs!=null && editedNvs.length > 0){
                	for (j = 0; j < editedNvs.length; j++)
                	{
                    	if (originalNvs[i].name.equals(editedNvs[j].name))
                    	{
                        	found = true;

                            // An edited item stays in the added-or-modified vector unless
                            // NameValueStruct.equals reports it equal to the original item of the
                            // same name.
                            if(originalNvs[i].equals(editedNvs[j]))
                        	{
                              _addedOrmodifiedDataItem.remove(editedNvs[j]);
                            }

                        	break;
                    	}
                	}
                  }


                	if (!found)
                	{
                    	_deletedDataItem.add(originalNvs[i]);
                	}
                }
            }
            }
            }catch(Exception e){

            }

        // Custom Fields
        try{
        // Uses the same name-keyed rule as the data items, wrapped in its own try with an empty
        // catch.
        NameValueStruct[] originalCNvs =  _originalPis.customFields;
 		NameValueStruct[] editedCNvs =  _editedPis.customFields;
        if (editedCNvs != null && editedCNvs.length > 0){
            for (k = 0; k < editedCNvs.length; k++)
            {
                _addedOrmodifiedCustomField.add(editedCNvs[k]);
            }
        }

        if (originalCNvs != null && originalCNvs.length > 0){
            for (int i = 0; i < originalCNvs.length; i++)
            {
                if(editedCNvs!=null && editedCNvs.length > 0){
                boolean found = false;
                int j;
                if(editedCNvs!=null && editedCNvs.length > 0){
                    for (j = 0; j < editedCNvs.length; j++)
                    {
                        if (originalCNvs[i].name.equals(editedCNvs[j].name))
                        {
                            found = true;

                             if(originalCNvs[i].equals(editedCNvs[j]))
                                {
                                  _addedOrmodifiedCustomField.remove(editedCNvs[j]);
                                }

                            break;
                    	}
                	}
                  }
                	if (!found)
                	{
                    	_deletedCustomField.add(originalCNvs[i]);
                    }
                }
            }
        }
        }catch(Exception e){

        }





 if(pes.modifiedActivityId!=null && pes.modifiedActivityId.length > 0){
        	for (k = 0; k < pes.modifiedActivityId.length; k++)
			{
            	_modifedActivityDefIds.add(new Long(pes.modifiedActivityId[k]));
			}

               }


        // The caller's vector is kept by reference rather than copied.
        _modifiedArrowIds = modifiedArrow;
        if(pes.dataSetModified) {_dataSetModified = true;}
        if(pes.processStructureModified) {_processStructureModified = true;}
        // convertHashtable ignores a null source, so _attachments stays null exactly when
        // pes.attachments is null.
        if (pes.attachments != null) { _attachments = new Hashtable(); }
        convertHashtable(pes.attachments,_attachments);
        convertHashtable(pes.timerIdMap,_oldNewIdMap);

        _ProcDefModificationState = pes.ProcDefModificationState;

        if(pes.actDeactState!=null && pes.actDeactState.length > 0)
        {
             for (k = 0; k < pes.actDeactState.length; k++)
			{
            	_actDeactStructures.add(pes.actDeactState[k]);
			}
        }

        // String.equals throws when the original label is null; the catch then queues the edited
        // label anyway, so a null original always counts as a change. A null edited label with a
        // non-null original is queued as null.
        try{
       if(!_originalPis.label.equals(_editedPis.label)){
     populatepiAvlList( ProcessInstanceFieldsEnum.PifLabel, _editedPis.label,1 );
      }
        }catch(Exception e){
         populatepiAvlList( ProcessInstanceFieldsEnum.PifLabel, _editedPis.label,1 );
        }
        try{
       if(!_originalPis.title.equals(_editedPis.title)){
     populatepiAvlList( ProcessInstanceFieldsEnum.PifTitle, _editedPis.title,1 );
      }
        }catch(Exception e){
        populatepiAvlList( ProcessInstanceFieldsEnum.PifTitle, _editedPis.title,1 );
        }

        try{
       if(!_originalPis.description.equals(_editedPis.description) ){
      populatepiAvlList( ProcessInstanceFieldsEnum.PifDescription, _editedPis.description,1 );
      }
        }catch(Exception e){
       populatepiAvlList( ProcessInstanceFieldsEnum.PifDescription, _editedPis.description,1 );
        }

        // Priority is queued as text with type 2; updateProcessInstanceProperties parses it back
        // with Integer.parseInt.
        if(_originalPis.priority!= _editedPis.priority){
                    populatepiAvlList( ProcessInstanceFieldsEnum.PifPriority, String.valueOf(_editedPis.priority),2 );
        }

        
        // Compared with != on references, so two distinct String objects with equal text still
        // queue an entry, which then writes the same text back.
        if(_originalPis.parentProcessURI!= _editedPis.parentProcessURI){
             populatepiAvlList( ProcessInstanceFieldsEnum.PifParentProcessURI, _editedPis.parentProcessURI,1 );
        }

    }

    /**
     * Wraps the value and type in a ValueElement and appends the element to _piAvlList.
     */
    private 
    void populatepiAvlList(ProcessInstanceFieldsEnum fenum,String value, int type){
        Log.println(2,
   "StructerConverter.populatepiAvlList");

        ValueElement ve = new ValueElement();
        ve.value = value;
        ve.type = type;
        ProcessInstanceAVLElement avl = new ProcessInstanceAVLElement(fenum,ve);
        _piAvlList.add(avl);
    }

    /**
     * Reverse lookup: scans the keys for one whose mapped value equals newId and returns that key,
     * or -1. Example: with the map {100→200}, getOldId(200) is 100 and getOldId(300) is -1.
     * Hashtable forbids null values, so the unboxing cannot meet a null.
     */
    private long getOldId( long newId){
        Log.println(2,
  "StructerConverter.getOldId");

        long oldId = -1;
        Enumeration sElements = _oldNewIdMap.keys();
        Long oKey;
        if ( sElements != null )
        {
            while( sElements.hasMoreElements() )
            {
                oKey= (Long)sElements.nextElement();
                long nid = (Long)_oldNewIdMap.get(oKey);
                if (newId == nid)
                {
                    oldId = oKey;
                    break;
                }
            }
        }
        return oldId;
    }

    /**
     * Forward lookup by scanning the keys. With the map {100→200}, getNewId(100) is 200 and any
     * unmapped id gives -1.
     */
    private long getNewId( long oldId){
        Log.println(2,
 "StructerConverter.getNewId");

        long newId = -1;
        Enumeration sElements = _oldNewIdMap.keys();
        Long oKey;
        if ( sElements != null )
        {
            while( sElements.hasMoreElements() )
            {
                long key;
                oKey= (Long)sElements.nextElement();
                key = oKey;
                if (oldId == key)
                {
                    newId = (Long)_oldNewIdMap.get(oKey);
                    break;
                }
            }
        }
        return newId;
    }

    /**
     * Copies every entry from oldTable into newTable, keeping the same value objects. A null
     * oldTable does nothing; otherwise newTable must be non-null.
     */
    private void convertHashtable( Hashtable oldTable , Hashtable newTable )
    {
                 Log.println(2,
   "StructerConverter.convertHashtable");

        if (oldTable != null)
        {
        Enumeration sElements = oldTable.keys();
        Object key;
        if ( sElements != null )
        {
            while( sElements.hasMoreElements() )
            {
                key = sElements.nextElement();
                Object elem = oldTable.get(key);
                newTable.put(key,elem);
            }
        }
        }
    }


    /**
     * Validates the activity, then appends an "__EditActivate" entry to pes.actDeactState. It
     * rebuilds the array one slot longer and makes fresh copies of the existing entries. Every
     * failure inside the try, including the method's own ServerOperationFailed, is rethrown
     * wrapped as SERVER_ACTIVATE_NODE_INSTANCE_FAILED with the cause attached.
     */
    private void activateActivityInstance(long activityInstanceId, ProcessInstanceStruct pis, ProcessEditStruct pes) throws Exception
    {
	    Log.println(2, "StructerConverter.activateActivityInstance");
		ServerOperationFailed sof;
		try
		{
			boolean actFound = false;

			int len = pis.activities.length;
			ActivityInstanceStruct ais = null;
			for (int i = 0; i < len; i++)
			{
				if(activityInstanceId == pis.activities[i].activityInstanceId)
				{
					ais = pis.activities[i];
					actFound = true;
					break;
				}
			}
			if (!actFound)
			{
				sof = new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_INSTANCE);
				Log.println(0, "ProcessInstanceProxy.activateActivityInstance: " + sof);
				throw sof;
			}

			// Check: the Activity state allows activation.
			if ((ais.state == 3) || (ais.state == 4))
			{
				sof = new ServerOperationFailed(ErrorMessage.ACTIVATE_RUNNING_ACTIVITY_FAILED);
				Log.println(0, "ProcessInstanceProxy.activateActivityInstance: " + sof);
				throw sof;
			}

			// Check: the Activity type can be activated.
			ActivityDefinitionStruct ads = null;
			// The returned definition is dereferenced without a check, so the id must resolve to a
			// definition.
			ads = _pdProxy.getActivityDefinition(ais.activityDefinitionId);

			if (ads.activityTypeId == 4)
			{
				sof = new ServerOperationFailed(ErrorMessage.ACTIVATE_ON_AND_NODE_FAILED);
				Log.println(0, "ProcessInstanceProxy.activateActivityInstance: " + sof);
				throw sof;
			}
			
			int actlen;
			// A null actDeactState is treated as an empty array.
			if (pes.actDeactState == null)
			{
				actlen = 0;
			}
			else
			{
				actlen = pes.actDeactState.length;
			}
			int i;
				
			ActDeactStateStruct[] actState = new ActDeactStateStruct[actlen + 1];
			for (i = 0; i < actlen; i++)
			{
				actState[i] = new ActDeactStateStruct();
				actState[i].actInstId = pes.actDeactState[i].actInstId;
				actState[i].state = pes.actDeactState[i].state;
				actState[i].eventType = pes.actDeactState[i].eventType;
			}
			
			// After the copy loop i equals actlen, which is the extra last slot. With two existing
			// entries the array has length 3 and the new entry goes at index 2.
			actState[i] = new ActDeactStateStruct();
			actState[i].actInstId = activityInstanceId;
			actState[i].state = HistoryEventCodeEnum.Activate.value();
			actState[i].eventType = "__EditActivate";
			pes.actDeactState = actState;
			
		}

		catch (Exception ex)
		{
			sof = new ServerOperationFailed(ErrorMessage.SERVER_ACTIVATE_NODE_INSTANCE_FAILED, ex);
			Log.println(0, "ProcessInstanceProxy.activateActivityInstance: " + ex);
			throw sof;
		}
	}

    //---------------------------------------------------------------------

    private void deactivateActivityInstance(long activityInstanceId, ProcessInstanceStruct pis, ProcessEditStruct pes) throws Exception
    {
	    Log.println(2, "StructerConverter.deactivateActivityInstance");
		ServerOperationFailed sof;
		try
		{
			boolean actFound = false;
			int actlen;
			
			int len = pis.activities.length;
			ActivityInstanceStruct ais = null;
			for (int i = 0; i < len; i++)
			{
				if(activityInstanceId == pis.activities[i].activityInstanceId)
				{
					ais = pis.activities[i];
					actFound = true;
					break;
				}
			}
			if (!actFound)
			{
				sof = new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_INSTANCE);
				Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: " + sof);
				throw sof;
			}

			// Check: the Activity state allows deactivation.
			if (ais.state == 0)
			{
				// State 0 would also fail the next check; both checks raise the same error code,
				// with the state name as a parameter.
				sof = new ServerOperationFailed(ErrorMessage.DEACTIVATE_INACTIVE_PROCESS_FAILED, ActivityInstanceStatesEnum.from_int(ais.state).toString());
				Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: " + sof);
				throw sof;
			}

			if ((ais.state != 3) && (ais.state != 4))
			{
				sof = new ServerOperationFailed(ErrorMessage.DEACTIVATE_INACTIVE_PROCESS_FAILED, ActivityInstanceStatesEnum.from_int(ais.state).toString());
				Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: " + sof);
				throw sof;
			}

			// Check: only some activity types can be deactivated.
			
			ActivityDefinitionStruct ads = null;
			ads = _pdProxy.getActivityDefinition(ais.activityDefinitionId);

			if ((ads.activityTypeId == 2)||
				(ads.activityTypeId == 10)||
				(ads.activityTypeId == 7)||
				(ads.activityTypeId == 8))
			{
				if (pes.actDeactState == null)
				{
					actlen = 0;
				}
				else
				{
					actlen = pes.actDeactState.length;
				}
				int i;
				ActDeactStateStruct[] actState = new ActDeactStateStruct[actlen + 1];
				for (i = 0; i < actlen; i++)
				{
					actState[i] = new ActDeactStateStruct();
					actState[i].actInstId = pes.actDeactState[i].actInstId;
					actState[i].state = pes.actDeactState[i].state;
					actState[i].eventType = pes.actDeactState[i].eventType;
				}
				actState[i] = new ActDeactStateStruct();
				actState[i].actInstId = activityInstanceId;
				actState[i].eventType = "__EditDeActivate";
				pes.actDeactState = actState;
			}
			else
			{
				sof = new ServerOperationFailed(ErrorMessage.NODE_DOES_NOT_SUPPORT_DEACTIVATION);
				Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: " + sof);
				throw sof;
			}
		}

		catch (Exception ex)
		{
			sof = new ServerOperationFailed(ErrorMessage.DEACTIVATE_NODE_INSTANCE_FAILED, ex);
			Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: " + ex);
			throw sof;
		}
	}


    /**
     * Deserialises the data set of pis, deletes the recorded names, applies modify for each added
     * or modified item, and serialises the set back. The write happens even when both vectors are
     * empty.
     */
    private void updateDataItems(ProcessInstanceStruct pis) throws Exception{
         Log.println(2,
 "StructerConverter.updateDataItems");

         NameValueSet nvset = _userAgentProxy.convertFromByteArrayOrXML(pis.dataSet.value);
        for(int i=0;i<_deletedDataItem.size();i++){
             NameValueStruct nvst = (NameValueStruct) _deletedDataItem.get(i);
                nvset.delete(nvst.name);
        }
        for(int i=0;i<_addedOrmodifiedDataItem.size();i++){
             NameValueStruct nvst = (NameValueStruct) _addedOrmodifiedDataItem.get(i);
                nvset.modify(nvst.name,nvst.ve.value,nvst.ve.type);
        }
        pis.dataSet.value = _userAgentProxy.convertToByteArrayOrXML(nvset);
    }

     /**
        Common method to add or delete the Custom Fields value to and from ProcessInstanceStruct.
        @param pis the ProcessInstanceStruct to update.
    */
    private void updateCustomFields(ProcessInstanceStruct pis) throws Exception{
         Log.println(2,
  "StructerConverter.updateCustomFields");

        Hashtable tmpCustomFieldList = new Hashtable();
        if(pis.customFields!=null && pis.customFields.length >0){
            for( int i=0;i<pis.customFields.length;i++){
                       tmpCustomFieldList.put(pis.customFields[i].name,pis.customFields[i]);
               }
        }

        for(int i=0;i<_deletedCustomField.size();i++){
             NameValueStruct nvst = (NameValueStruct) _deletedCustomField.get(i);
                tmpCustomFieldList.remove(nvst.name);
        }
        for(int i=0;i<_addedOrmodifiedCustomField.size();i++){
             NameValueStruct nvst = (NameValueStruct) _addedOrmodifiedCustomField.get(i);
                tmpCustomFieldList.put(nvst.name,nvst);
        }
    
   /* Moving from Hastable to NV  */
        NameValueStruct[] cf = new NameValueStruct[tmpCustomFieldList.size()];

        Enumeration sElements = tmpCustomFieldList.keys();
        int i=0;
        if (sElements != null)
        {

            while (sElements.hasMoreElements())
            {
                cf[i++] = (NameValueStruct) tmpCustomFieldList.get(sElements.nextElement());
            }
		}
        pis.customFields= cf;



    }

     /**
      * For each recorded entry, maps its instance id from _editedPis to a definition id, then to
      * the activity in pis with that definition, and calls activate or deactivate. Other event
      * types are ignored. eventType must be non-null, and a matching activity must exist in pis.
      */
     private void updateActDeactActivity(ProcessInstanceStruct pis,ProcessEditStruct pes) throws Exception
     {   
		    Log.println(2, "StructerConverter.updateActDeactActivity");
		 	for (int i = 0; i < _actDeactStructures.size(); i++)
		   	{   
		       ActDeactStateStruct ads = (ActDeactStateStruct)_actDeactStructures.get(i);


		       if(ads.eventType.equals("__EditActivate")){
		            //ActivityDefinitionId Change
		           long acDefId = getActivtyDefinitionId(ads.actInstId,_editedPis);
		           ActivityInstanceStruct ais = getActivitInstance(acDefId,pis);
		           activateActivityInstance(ais.activityInstanceId,pis,pes);
		       } else if(ads.eventType.equals("__EditDeActivate")){
		           long acDefId = getActivtyDefinitionId(ads.actInstId,_editedPis);
		           ActivityInstanceStruct ais = getActivitInstance(acDefId,pis);
		           deactivateActivityInstance(ais.activityInstanceId,pis,pes);
					}
				}
		   
		    
     }

    /**
        This method does is to update PI structure.
     */
    private synchronized void updateProcessInstanceProperties(ProcessInstanceStruct pis) throws Exception
    {
        Log.println(2,
                    "StructerConverter.updateProcessInstanceProperties");


		ProcessInstanceAVLElement[] avl = new ProcessInstanceAVLElement[_piAvlList.size()];
		_piAvlList.copyInto(avl);
		ServerOperationFailed sof;
		try
		{
			for(int i = 0; i < avl.length; i++)
			{
					switch(avl[i].fieldId.value())
					{
						case 4:
						{
							// A priority text that does not parse throws NumberFormatException,
							// which the outer catch wraps.
							pis.priority = Integer.parseInt(avl[i].ve.value);
							break;
						}
						case 6:
						{
							pis.label = avl[i].ve.value;
							break;
						}
						case 7:
						{
							pis.title = avl[i].ve.value;
							break;
						}
						case 8:
						{
							pis.description = avl[i].ve.value;
							break;
						}
						case 10:
						{
							pis.parentProcessURI = avl[i].ve.value;
							break;
						}
					}
			}
		        try
		        {
		            if( !_editedPis.owners.equals(_originalPis.owners))
		            {
		                   pis.owners = _editedPis.owners;
		            }
		        }
		        catch(Exception e)
		        {
		            pis.owners = _editedPis.owners;
		        }


	 }

		catch (Exception ex)
		{
			sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_EDIT_THE_PROCESS_INSTANCE, ex);
			sof.setParam(0, pis.processInstanceId);
			Log.println(0, "ProcessInstanceProxy.modifyProcessInstanceProperties: " + ex);
			throw sof;
		}
    }
    
	/**
		You can use this method to compare the processes' definition(new one and old one),
		and get a edited processes' Instance struct. After creating   this struct,
		you could update this running process with the struct.<br>
		Then the new process would change its instances to match the edited ones.


		@param newPds the new ProcessDefinitionStruct
		@param oldPds the old ProcessDefinitionStruct
		@return ProcessEditStruct the edited ProcessInstanceStruct
		@exception ServerOperationFailed
	*/
	public ProcessEditStruct getProcessEditStruct(ProcessDefinitionStruct newPds, ProcessDefinitionStruct oldPds) throws Exception{
		// Works on a clone of the original instance in fixed stages: timer definitions are mapped
		// by label, then timer instances and activities are remapped, and arrows, data-set
		// elements and custom fields are rebuilt against newPds. The deleted and modified ids are
		// collected along the way.
		Log.println(2,
			    "StructureConverter.getProcessEditStruct(newPds, oldPds)");
		ProcessInstanceStruct pis = _originalPis.cloneStruct();
		pis.processDefinitionId = newPds.processDefinitionId;
		ProcessEditStruct pes = new ProcessEditStruct();

		//----Timer Definition----//
		ProcessTimerDefinitionStruct[] newTds = newPds.timerDefinitions;
		ProcessTimerDefinitionStruct[] oldTds = oldPds.timerDefinitions;

		Hashtable timerIdMap = new Hashtable();

		// Builds an old→new timer definition id map from labels; the first old label that matches
		// wins. Example: old "Reminder" id 11 and new "Reminder" id 31 give 11→31. When either
		// array is null the map stays empty, and every timer instance is then treated as removed.
		if((newTds != null) && (oldTds != null)){
			for(int i = 0; i < newTds.length; i += 1){
				ProcessTimerDefinitionStruct newTimerDef = newTds[i];
				boolean found = false;
				for(int j = 0; j < oldTds.length; j += 1){
					ProcessTimerDefinitionStruct oldTimerDef = oldTds[j];
					if(newTimerDef.label.equals(oldTimerDef.label)){
						found = true;
						timerIdMap.put(new Long(oldTimerDef.timerDefinitionId), new Long(newTimerDef.timerDefinitionId));
						break;
					}
				}
			}

		}

		//----Timer Instance----//
		Vector removedTiList = new Vector();
		TimerInstanceStruct[] tis = pis.timers;
		Vector newTiList = new Vector();

		// Timers whose definition id has a mapping are kept with the new id; the rest go to
		// removedTiList. When pis.timers is null it stays null.
		if(tis != null){
			for(int i = 0; i < tis.length; i += 1){
				Long newTid = (Long)timerIdMap.get(new Long(tis[i].timerDefinitionId));
				if(newTid != null){
					tis[i].timerDefinitionId = newTid.longValue();
					newTiList.add(tis[i]);
				}
				else{
					removedTiList.add(tis[i]);
				}
			}
			if(newTiList.size() > 0){
				TimerInstanceStruct[] ftis = new TimerInstanceStruct[newTiList.size()];
				newTiList.copyInto(ftis);
				pis.timers = ftis;
			}
			else{
				pis.timers = new TimerInstanceStruct[0];
			}
		}

		//----Activity Definition----//
		Vector removedAisList = new Vector();
		Vector modifiedAisList = new Vector();
		Vector finalAisList = new Vector();
		ActivityDefinitionStruct[] ads = newPds.activityDefinitions;
		ActivityInstanceStruct[] ais = pis.activities;

		// Every current activity starts as removed and is taken off the list when some new
		// definition claims it.
		for(int k = 0; k < ais.length ; k++){
			removedAisList.add(ais[k]);
		}
		// An activity matches a definition when both its label and typeId are equal; the first
		// match takes the new definition id and has its own timers remapped the same way.
		// Activities whose state is not 5 are also reported as modified.
		for(int i = 0; i < ads.length; i += 1){
			ActivityDefinitionStruct actDef = ads[i];
			boolean found = false;
			int j = 0;
			while(j < ais.length){				
				ActivityInstanceStruct actInst = ais[j];
				if(actDef.label.equals(actInst.activityLabel) &&
				   actDef.activityTypeId == actInst.typeId){
					found = true;
					actInst.activityDefinitionId = actDef.activityDefinitionId;

					//----Timer Instance for Activity----//
					TimerInstanceStruct[] atis = actInst.timers;
					Vector newActTiList = new Vector();

					if(atis != null ){
						for(int k = 0; k < atis.length; k += 1){
							Long actTid = (Long)timerIdMap.get(new Long(atis[k].timerDefinitionId));
							if(actTid != null){
								atis[k].timerDefinitionId = actTid.longValue();
								newActTiList.add(atis[k]);
							}
							else{
								removedTiList.add(atis[k]);
							}
						}
						if(newActTiList.size() > 0){
							TimerInstanceStruct[] fatis = new TimerInstanceStruct[newActTiList.size()];
							newActTiList.copyInto(fatis);
							actInst.timers = fatis;
						}
						else{
							actInst.timers = new TimerInstanceStruct[0];
						}
					}
					
					if (actInst.state != 5)
					{
						modifiedAisList.add(actInst);
					}
					removedAisList.remove(actInst);
					finalAisList.add(actInst);
					break;
				}
				j = j + 1;
			}
			// A definition with no matching activity gets a new activity with state 0, a fresh id,
			// empty byte and field arrays, and a data set whose instanceId equals the activity id.
			if (found == false)
			{
				//----If old activity not exist in the same locaton,use new ActivityInstanceStruct instead----//
				ActivityInstanceStruct activityInstance = new ActivityInstanceStruct();
				activityInstance.activityInstanceId = _pdProxy.getUniqueId();
				activityInstance.activityDefinitionId = actDef.activityDefinitionId;
				activityInstance.processInstanceId = pis.processInstanceId;
				activityInstance.state = 0;
				activityInstance.attachments = new byte[0];
				activityInstance.privateData = new byte[0];
				activityInstance.dataSet = new DataSetInstanceStruct();
				activityInstance.dataSet.value = new byte[0];
				activityInstance.customFields = new NameValueStruct[0];
				activityInstance.timers = new TimerInstanceStruct[0];
				activityInstance.dataSet.instanceId = activityInstance.activityInstanceId;
				activityInstance.activityLabel = actDef.label;
				activityInstance.typeId = actDef.activityTypeId;

				finalAisList.add(activityInstance);
			}
		}

		// The rebuilt array follows the order of newPds.activityDefinitions; activities left in
		// removedAisList are dropped from pis and reported as deleted.
		ActivityInstanceStruct[] fais = new ActivityInstanceStruct[finalAisList.size()];
		finalAisList.copyInto(fais);
		pis.activities = fais;

		//----Old activities not found in new process ----//
		long removedActivityIds[] = new long[removedAisList.size()];
		for(int i = 0; i < removedAisList.size(); i++){
			removedActivityIds[i] = ((ActivityInstanceStruct)removedAisList.get(i)).activityInstanceId;
		}
		pes.deletedActivityId = removedActivityIds;

		//----The modified activities----//
		long modifiedActivityIds[] = new long[modifiedAisList.size()];
		for(int i = 0; i < modifiedAisList.size(); i++){
			modifiedActivityIds[i] = ((ActivityInstanceStruct)modifiedAisList.get(i)).activityInstanceId;
		}
		pes.modifiedActivityId = modifiedActivityIds;

		//----Un-used Timer----//
		long deletedTIds[] = new long[removedTiList.size()];
		for(int i = 0; i < deletedTIds.length; i++){
			deletedTIds[i] = ((TimerInstanceStruct)removedTiList.get(i)).timerInstanceId;
		}

		pes.timerIdMap = timerIdMap;
		pes.deletedTimerInstId = deletedTIds;
		//----Arrow process----//

		ArrowDefinitionStruct[] arrds = newPds.arrowDefinitions;
		ArrowInstanceStruct[] arris = pis.arrows;
		Vector finalArrowInstList = new Vector();
		
		// For each new arrow definition, an existing arrow is reused when isInstanceOfDefinition
		// confirms that its endpoint activities now carry the definition's source and target ids.
		// Otherwise a new arrow is built between the activities with those definition ids. Old
		// arrows that no definition claims are not carried into pis.arrows.
		for(int i = 0; i < arrds.length; i += 1){
			ArrowDefinitionStruct arrDef = arrds[i];
			ArrowInstanceStruct arrInst = null;
			boolean found = false;
			for(int j = 0; j < arris.length; j += 1){
				arrInst = arris[j];
				if(isInstanceOfDefinition(arrInst, arrDef, pis, newPds)){
					found = true;
					break;
				}
			}
			
			if(found == true){
				arrInst.arrowDefinitionId = arrDef.arrowDefinitionId;
				arrInst.label = arrDef.label;
			}else{ 
				try{
					arrInst = new ArrowInstanceStruct();
					boolean foundTargetActivity = false;
					boolean foundSourceActivity = false;
					
					// The loop does not break, so when several activities share a definition id,
					// the last one becomes the endpoint.
					for(int j =0; j < pis.activities.length; j = j + 1)
					{
						ActivityInstanceStruct aisForArrw = pis.activities[j];
						if( aisForArrw.activityDefinitionId == arrDef.srcActivityDefinitionId )
						{
							arrInst.srcActivityInstanceId = aisForArrw.activityInstanceId;
							foundSourceActivity = true;
						}
						if( aisForArrw.activityDefinitionId == arrDef.targetActivityDefinitionId )
						{
							arrInst.targetActivityInstanceId = aisForArrw.activityInstanceId;
							foundTargetActivity = true;
						}					
					}
					
					// A missing endpoint throws here. The catch below rewraps it as
					// ADD_ARROW_FAILED_NO_SOURCE_TARGET with the original message.
					if (!foundSourceActivity)
					{
						ServerOperationFailed sof5 = new ServerOperationFailed(ErrorMessage.ADD_ARROW_FAILED_NO_SOURCE_TARGET);
						sof5.setParam(0, Long.toString(arrDef.srcActivityDefinitionId));
						throw sof5;
					}
					else if (!foundTargetActivity)
					{
						ServerOperationFailed sof5 = new ServerOperationFailed(ErrorMessage.MARK_WORKITEM_READ_FAILED);
						sof5.setParam(0, Long.toString(arrDef.targetActivityDefinitionId));
						throw sof5;						
					
					}
					arrInst.arrowInstanceId = _pdProxy.getUniqueId();
					arrInst.arrowDefinitionId = arrDef.arrowDefinitionId;
					arrInst.processInstanceId = pis.processInstanceId;
					arrInst.label = arrDef.label;
				}catch(Exception ex){
					ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ADD_ARROW_FAILED_NO_SOURCE_TARGET, ex.getMessage());
					Log.println(0, "ProcessInstanceProxy.addArrow: " + ex);
					throw sof;
				}
			}
			finalArrowInstList.add(arrInst);
		}
		
		ArrowInstanceStruct[] newArrows = new ArrowInstanceStruct[finalArrowInstList.size()];
		finalArrowInstList.copyInto(newArrows);
		pis.arrows = newArrows;

		//----DataSetDefinition process----//
		Vector removedDataSetList = new Vector();
		Vector addedDataSetList = new Vector();
		DataSetDefinitionElementStruct[] newDsd = newPds.dataset.elements;
		DataSetDefinitionElementStruct[] oldDsd = oldPds.dataset.elements;
		
		// Every old element starts as removed. A new element matched by name and type is handled
		// in one of three ways. If it is "__usedWithLists" it is re-added. If isEquivalentUda
		// holds it is kept untouched. Otherwise it is re-added with the value taken from the
		// original instance. Example: old "amount" with isMeasure false and new "amount" with
		// isMeasure true means the name is deleted, then added again with its old instance value.
		if(oldDsd != null ){
			for(int i = 0; i < oldDsd.length; i += 1){
				removedDataSetList.add(oldDsd[i]);
			}
		}

		if(newDsd != null ){
			for(int i = 0; i < newDsd.length; i += 1){
				DataSetDefinitionElementStruct newDataSetDef = newDsd[i];
				boolean found = false;
				
				if(oldDsd != null){
					for(int j = 0; j < oldDsd.length; j += 1){
						DataSetDefinitionElementStruct oldDataSetDef = oldDsd[j];
						
						if(newDataSetDef.name.equals(oldDataSetDef.name) &&
						   (newDataSetDef.type == oldDataSetDef.type)){
							found = true;
							
							if("__usedWithLists".equals(newDataSetDef.name)){
								addedDataSetList.add(newDataSetDef);
								break;
							}
							
							if( isEquivalentUda(newDataSetDef, oldDataSetDef) ){//same
								removedDataSetList.remove(oldDataSetDef);
								break;
							}else{
								DataSetDefinitionElementStruct tmpDs = newDataSetDef.cloneStruct();
								tmpDs.value = getPIUdavalue(oldDataSetDef.name);
								addedDataSetList.add(tmpDs);//tmpDS, the value of which is old
							}
							
							break;
						}
					}
				}
				if(found == false){
					addedDataSetList.add(newDataSetDef);
				}
			}
		}

		// All deletions run before any additions, so re-added names end up with the added value.
		// When pis.dataSet is null, the set starts empty.
		NameValueSet nvset = new NameValueSet();
		if(pis.dataSet != null){
			nvset = _userAgentProxy.convertFromByteArrayOrXML(pis.dataSet.value);
		}
		boolean dataSetIsUpdated = false;
		for( int i = 0; i < removedDataSetList.size(); i += 1){
			dataSetIsUpdated = true;
			DataSetDefinitionElementStruct des = (DataSetDefinitionElementStruct)removedDataSetList.get(i);
			nvset.delete(des.name);
		}
		for( int i = 0; i < addedDataSetList.size(); i += 1){
			dataSetIsUpdated = true;
			DataSetDefinitionElementStruct des = (DataSetDefinitionElementStruct)addedDataSetList.get(i);
			nvset.add(des.name, des.value, des.type, des.attribute, des.extendedAttributes);
		}
		
		// Serialised only when at least one delete or add took place.
		if(dataSetIsUpdated){
			pis.dataSet.value = _userAgentProxy.convertToByteArrayOrXML(nvset);
		}
		
		//----Custom fields----//
		NameValueStruct[] pdsNvs = newPds.customFields;
		NameValueStruct[] pisNvs = pis.customFields;
		Vector newCustomFilelds = new Vector();
		
		if(pisNvs != null){
			for(int i = 0; i < pisNvs.length; i += 1){
				NameValueStruct piNameValueStuct = pisNvs[i];
				if(pdsNvs != null){
					for(int k = 0; k < pdsNvs.length; k += 1){
						if(piNameValueStuct.name.equals(pdsNvs[k].name)){
							newCustomFilelds.add(pisNvs[i]);
							break;
						}
					}
				}
			}
		}
		
		if(newCustomFilelds.size() > 0){
			NameValueStruct[] newNvs = new NameValueStruct[newCustomFilelds.size()];
			newCustomFilelds.copyInto(newNvs);
			pis.customFields = newNvs;
		}else{
			pis.customFields = new NameValueStruct[0];
		}	

		// Results from this route always report a modification state of 2 and both modified flags
		// as true.
		pes.procInstStruct = pis;
		pes.procDefStruct = newPds;
		pes.ProcDefModificationState = 2;
		pes.processStructureModified = true;
		pes.dataSetModified = true;

		return pes;
	}
	
	/**
	 * Finds the arrow's source and target activities in procInst by instance id, and the arrow
	 * definition's endpoint definitions in procDef. Returns true only when all four are found and
	 * each activity's definition id equals the matching endpoint definition's id. The caller has
	 * already rewritten the activities' definition ids, so this compares against the new
	 * definition.
	 */
	private boolean isInstanceOfDefinition( ArrowInstanceStruct arrowInst, ArrowDefinitionStruct arrowDef, ProcessInstanceStruct procInst, ProcessDefinitionStruct procDef){
		ActivityInstanceStruct[] activityInsts = procInst.activities;
		ActivityInstanceStruct srcActivityInst = null;
		ActivityInstanceStruct targetActivityInst = null;
		
		for(int i = 0; i < activityInsts.length; i += 1){
			if(activityInsts[i].activityInstanceId == arrowInst.srcActivityInstanceId){
				srcActivityInst = activityInsts[i];
			}
			if(activityInsts[i].activityInstanceId == arrowInst.targetActivityInstanceId){
				targetActivityInst = activityInsts[i];
			}
			if((srcActivityInst != null) && (targetActivityInst != null)){
				break;
			}
		}
		ActivityDefinitionStruct[] activityDefs = procDef.activityDefinitions;
		ActivityDefinitionStruct srcActivityDef = null;
		ActivityDefinitionStruct targetActivityDef = null;
		
		for(int i = 0; i < activityInsts.length; i += 1){
			if(activityDefs[i].activityDefinitionId == arrowDef.srcActivityDefinitionId){
				srcActivityDef = activityDefs[i];
			}
			if(activityDefs[i].activityDefinitionId == arrowDef.targetActivityDefinitionId){
				targetActivityDef = activityDefs[i];
			}
			if((srcActivityDef != null) && (targetActivityDef != null)){
				break;
			}
		}
		if(srcActivityInst != null && srcActivityDef != null && targetActivityInst != null && targetActivityDef != null &&
		   srcActivityDef.activityDefinitionId == srcActivityInst.activityDefinitionId &&
		   targetActivityDef.activityDefinitionId == targetActivityInst.activityDefinitionId){
			return true;
		}else{
			return false;
		}
	}
	
	/**
		For the cube user analysis(UDA),
		it has attributes such as isDimension, cubeNames, and so on,
		this method is used to make sure whether two of its value are matched.
		@param newDataSetDef
		@param oldDataSetDef
		@return true if the UDAs are matched of false.
	*/
	private boolean isEquivalentUda(DataSetDefinitionElementStruct newDataSetDef, DataSetDefinitionElementStruct oldDataSetDef){
		if(newDataSetDef.isDimension != oldDataSetDef.isDimension){
			return false;
		}
		if(newDataSetDef.isMeasure != oldDataSetDef.isMeasure){
			return false;
		}
		if(!isStringEqual(newDataSetDef.cubeNames, oldDataSetDef.cubeNames)){
			return false;
		}
		if(!isStringEqual(newDataSetDef.aggregates, oldDataSetDef.aggregates)){
			return false;
		}
		if(newDataSetDef.isWorkItemUDA != oldDataSetDef.isWorkItemUDA){
			return false;
		}
		if(newDataSetDef.isReadOnly != oldDataSetDef.isReadOnly){
			return false;
		}
		if(newDataSetDef.isUdaTracking != oldDataSetDef.isUdaTracking){
			return false;
		}
		
		return true;
	}
	
	/**
		This method is used to ensure whether two string is equal or not.
		@return true if the two strings are equal, otherwise false.
	*/
	private boolean isStringEqual(String s1, String s2){
		if( s1 == null && s2 == null){
			return true;
		}
		else if((s1 != null && s2 == null) || (s1 == null && s2 != null)){
			return false;
		}
		if(!s1.equals(s2)){
			return false;
		}
		return true;
	}
	
	/**
		This method is used to get process instance's UDA including hidden uda.
		@param udaname Uda's name
		@return the pi's uda value
	
	*/
	private String getPIUdavalue(String udaname) throws Exception{
		NameValueSet originalDataItem =   _userAgentProxy.convertFromByteArrayOrXML(_originalPis.dataSet.value);
		return originalDataItem.get(udaname).ve.value;
	}
    
}
