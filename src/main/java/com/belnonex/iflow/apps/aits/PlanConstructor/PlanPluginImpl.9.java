package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ActivityNode;
import com.belnonex.iflow.model.workflow.AndNode;
import com.belnonex.iflow.model.workflow.DelayNode;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.OrNode;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerDef;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

/**
 * Checks node properties read back from the workflow model against the values a test script
 * expects, reporting each check through the dump methods. Lookups rely on the flat vectors v and
 * valV, and stck holds Integer codes that the catch blocks unwind.
 */
public class PlanPluginImpl implements PlanPlugin, PlanListener, WFObjectListListener, NtfxListener {
	private Plan p = null;
	/**
	 * Flat list of alternating name (String) and node entries. Readers step by 2 and cast by
	 * position, so any other layout breaks the casts.
	 */
	private Vector v = new Vector();
	/**
	 * Flat list of triples: name (String), Plan, node id (Long). Readers step by 3.
	 */
	private Vector valV = new Vector();
	/**
	 * Must hold only Integer codes, because the catch blocks cast every popped element to Integer.
	 */
	private Stack stck = new Stack();

	/**
	 * This method is used to get node property from java model and then check it with node properties,which is set by the testScript for AndNode
	 * @param nName of the node, which will selected to be set
	 * @param nDesc of the node, which will set for particular node by script
	 * @param nPositionX x position of the node needs to be set
	 * @param nPositionY y position of the node needs to be set
	 * @param nType of the node,which will be set in java model
	 * @param epiScript the epilogue script of the node
	 * gets the property of the particular node and verifies it using flags
	 */

	public void getAndNodeProp(String nName, String nDesc,int nPositionX,int nPositionY,String nType,String epiScript)   {

		AndNode sNode = null;
		try{
				if(nName != null){
                    // v holds flat name/node pairs, so i steps by 2 and i+1 is the node. There is
                    // no break, so if a name appears more than once the last pair wins.
                    for(int i=0;i<v.size();i+=2){
                        // If the matched entry is not an AndNode the cast throws
                        // ClassCastException, which the catch reports as a user exception.
                        if(((String)v.elementAt(i)).equals(nName))
                            sNode =  (AndNode)v.elementAt(i+1);
                    }
                }
				// A null nName or a name with no pair in v skips all checks and reports tool error
				// 6.
				if(sNode != null) {
                    dumpCheckpoint(47, nName, sNode.getNodeId());

                    if(nType!=null){
                        if(nType.equals("TYPE_AND")){
                            dumpAPIName(103);
                            // The type is checked only when nType is exactly TYPE_AND; any other
                            // non-null string skips the check without a report.
                            if(sNode.getType() == 4){
                                dumpAPIValidate(103,true);
                            }
                            else{
                                dumpAPIValidate(103,false);
                            }
                            dumpAPISetValidate(103,true);
                        }
                    }
                    if(nName!=null){

                        dumpAPIName(99);
                        if(nName.equals(sNode.getName())){
                            dumpAPIValidate(99,true);
                        }
                        else{
                            dumpAPIValidate(99,false);
                        }
                        dumpAPISetValidate(99,true);
                    }
                    if(nDesc!=null){

                        dumpAPIName(97);
                        if(nDesc.equals(sNode.getDesc())){
                            dumpAPIValidate(97,true);
                        }
                        else{
                            dumpAPIValidate(97,false);
                        }
                        dumpAPISetValidate(97,true);
                    }
                    double x=0.0;
                    double y=0.0;
                    // This local p hides the Plan field p for the rest of the block.
                    Point p = null;
                    dumpAPIName(102);
                    p= sNode.getPosition();
                    dumpAPISetValidate(102,true);
                    // Point.x and Point.y are ints, so widening to double and casting back for the
                    // comparison loses nothing.
                    x = p.x;
                    y = p.y;
                    // The position is compared only when either expected coordinate is positive.
                    // Passing 0,0 or negatives skips the comparison, yet getPosition is still
                    // called and 102 is still reported as set.
                    if(nPositionX > 0 || nPositionY>0){
                        if(nPositionX == (int)x && nPositionY == (int)y){
                            dumpAPIValidate(102,true);
                        }
                        else{
                            dumpAPIValidate(102,false);
                        }
                    }

                    if(nName!=null){
                        // valV holds flat triples of name, Plan and Long node id, hence the stride
                        // of 3. Every triple with this name is checked, not just one, so
                        // duplicates produce repeated checks.
                        for(int i =0;i<valV.size();i+=3){
                            if(((String)valV.elementAt(i)).equals(nName)){
                                dumpAPIName(100);
                                // Plans are compared by name, not identity, so a different Plan
                                // object with the same name passes.
                                if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName())){
                                    dumpAPIValidate(100, true);
                                }
                                else{
                                    dumpAPIValidate(100, false);
                                }
                                dumpAPISetValidate(100,true);
                                dumpAPIName(101);
                                // The stored id is unboxed from a Long; a null or non-Long third
                                // element throws and ends the checks through the catch.
                                if(sNode.getNodeId() == ((Long)valV.elementAt(i+2)).longValue()){
                                    dumpAPIValidate(101, true);
                                }
                                else{
                                    dumpAPIValidate(101, false);
                                }
                                dumpAPISetValidate(101,true);
                            }
                        }
                    }

                    if(epiScript!=null){

                        dumpAPIName(98);
                        // equals is called on the node's epilogue script, so a null script there
                        // throws and is handled by the catch.
                        if(sNode.getEpilogueScript().equals(epiScript)){
                            dumpAPIValidate(98,true);
                        }
                        else{
                            dumpAPIValidate(98,false);
                        }
                        dumpAPISetValidate(98,true);
                    }
                }
                else{
                    dumpToolError(6);
                }
                // Emptied on the normal path, including when no node matched, so codes from this
                // call are never seen by a later call's catch block.
                stck.removeAllElements();
            }
			  catch(Exception me){
                // Codes left on stck are popped newest first. The first one popped is marked as
                // failed and every older one as passed, so only the step that was running when the
                // exception hit is reported as a failure.
                int cApi=0;
                int len = stck.size();
                for(int i=0;i<len;i++){
                    cApi = ((Integer)stck.pop()).intValue();
                    if(i==0){
                        dumpAPISetValidate(cApi,false);
                    }
                    else{
                        dumpAPISetValidate(cApi,true);
                    }
                }
                dumpUserException(me);
            }
	}

	/**
	 * This method is used to get node property from java model and then check it with node properties,which is set by the testScript for OrNode
	 * @param nName of the node, which will selected to be set
	 * @param nDesc of the node, which will set for particular node by script
	 * @param nPositionX x position of the node needs to be set
	 * @param nPositionY y position of the node needs to be set
	 * @param nType of the node,which will be set in java model
	 * @param epiScript the epilogue script of the node
	 * gets the property of the particular node and verifies it using flags
	 */


	public void getOrNodeProp(String nName, String nDesc,int nPositionX,int nPositionY,String nType,String epiScript)  {
        try{
                OrNode sNode = null;
                if(nName != null){
                    for(int i=0;i<v.size();i+=2){
                        // A matched entry that is not an OrNode fails the cast and is handled by
                        // the catch.
                        if(((String)v.elementAt(i)).equals(nName))
                            sNode =  (OrNode)v.elementAt(i+1);
                    }
                }
                // A null nName or an unknown name skips all checks and reports tool error 7.
                if(sNode != null) {
                    dumpCheckpoint(46, nName, sNode.getNodeId());

                    if(nType!=null){
                        // The type is checked only when nType is exactly TYPE_OR; any other
                        // non-null string skips it.
                        if(nType.equals("TYPE_OR")){
                            dumpAPIName(114);
                            if(sNode.getType() == 6){
                                dumpAPIValidate(114, true);
                            }
                            else{
                                dumpAPIValidate(114, false);
                            }
                            dumpAPISetValidate(114,true);
                        }
                    }
                    if(nName!=null){

                        dumpAPIName(110);
                        if(nName.equals(sNode.getName())){
                            dumpAPIValidate(110, true);
                        }
                        else{
                            dumpAPIValidate(110, false);
                        }
                        dumpAPISetValidate(110,true);
                    }
                    if(nDesc!=null){

                        dumpAPIName(115);
                        if(nDesc.equals(sNode.getDesc())){
                            dumpAPIValidate(115, true);
                        }
                        else{
                            dumpAPIValidate(115, false);
                        }
                        dumpAPISetValidate(115,true);
                    }
                    double x=0.0;
                    double y=0.0;
                    Point p = null;
                    dumpAPIName(112);
                    p= sNode.getPosition();
                    dumpAPISetValidate(112,true);
                    x = p.x;
                    y = p.y;
                    if(nPositionX > 0 || nPositionY>0){
                        if(nPositionX == (int)x && nPositionY == (int)y){
                            dumpAPIValidate(112, true);
                        }
                        else{
                            dumpAPIValidate(112, false);
                        }
                    }
                    if(nName!=null){
                        for(int i =0;i<valV.size();i+=3){
                            if(((String)valV.elementAt(i)).equals(nName)){
                                dumpAPIName(113);
                                if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName())){
                                    dumpAPIValidate(113, true);
                                }
                                else{
                                    dumpAPIValidate(113, false);
                                }
                                dumpAPISetValidate(113,true);
                                dumpAPIName(111);
                                if(sNode.getNodeId() == ((Long)valV.elementAt(i+2)).longValue()){
                                    dumpAPIValidate(111, true);
                                }
                                else{
                                    dumpAPIValidate(111, false);
                                }
                                dumpAPISetValidate(111,true);
                            }

                        }
                    }
                    if(epiScript!=null){

                        dumpAPIName(109);
                        if(sNode.getEpilogueScript().equals(epiScript))
                            dumpAPIValidate(109,true);
                        else
                            dumpAPIValidate(109,false);
                        dumpAPISetValidate(109,true);
                    }

                }
                else{
                    dumpToolError(7);
                }
                // Emptied on the normal path so a later catch block does not unwind codes from
                // this call.
                stck.removeAllElements();
            }
             catch(Exception me){
                // Same unwind as in getAndNodeProp: the newest code is marked failed and all older
                // codes passed, then the exception is reported.
                int cApi=0;
                int len = stck.size();
                for(int i=0;i<len;i++){
                    cApi = ((Integer)stck.pop()).intValue();
                    if(i==0){
                        dumpAPISetValidate(cApi,false);
                    }
                    else{
                        dumpAPISetValidate(cApi,true);
                    }
                }
				dumpUserException(me);
            }
	}
	/**
	 * This method is used to get node property from java model and then check it with node properties,which is set by the testScript for DelayNode
	 * @param nName of the node, which will selected to be set
	 * @param nDesc of the node, which will set for particular node by script
	 * @param nPositionX x position of the node needs to be set
	 * @param nPositionY y position of the node needs to be set
	 * @param nType of the node,which will be set in java model
	 * @param epiScript the epilogue script of the node
	 * @param proScript the prologue script of the node
	 * @param timerName name of the timer set for the delay node needs to be verified
	 * gets the property of the particular node and verifies it using flags
	 */


	public void getDelayNodeProp(String nName, String nDesc,int nPositionX,int nPositionY,String nType,String epiScript,	String proScript,Vector timerName)  {
        DelayNode sNode = null;
        try{
            if(nName != null){
                for(int i=0;i<v.size();i+=2){
                    // A matched entry that is not a DelayNode fails the cast and is handled by the
                    // Exception catch.
                    if(((String)v.elementAt(i)).equals(nName))
                        sNode =  (DelayNode)v.elementAt(i+1);
                }
            }
            // A null nName or an unknown name skips all checks and reports tool error 8.
            if(sNode != null) {
                dumpCheckpoint(48, nName, sNode.getNodeId());
                // Unlike the other node variants, any non-null nType triggers the type check here;
                // the string itself is never compared.
                if(nType!=null){
                    dumpAPIName(142);
                    if(sNode.getType() == 8)
                        dumpAPIValidate(142,true);
                    else
                        dumpAPIValidate(142,false);
                    dumpAPISetValidate(142,true);

                }
                if(nName!=null){
                    dumpAPIName(137);
                    if(nName.equals(sNode.getName())){
                        dumpAPIValidate(137, true);
                    }
                    else{
                        dumpAPIValidate(137, false);
                    }
                    dumpAPISetValidate(137,true);
                }
                if(nDesc!=null){
                    dumpAPIName(135);
                    // equals is called on the node's description, so a null description throws
                    // NullPointerException and ends the checks through the catch. The And and Or
                    // variants call equals on nDesc instead.
                    if(sNode.getDesc().equals(nDesc))
                        dumpAPIValidate(135,true);
                    else
                        dumpAPIValidate(135,false);
                    dumpAPISetValidate(135,true);
                }
                double x=0.0;
                double y=0.0;
                Point p = null;
                dumpAPIName(140);
                p= sNode.getPosition();
                dumpAPISetValidate(140,true);
                x = p.x;
                y = p.y;
                if(nPositionX > 0 || nPositionY>0) {
                    if(nPositionX == (int)x && nPositionY == (int)y) {
                        dumpAPIValidate(140, true);
                    }
                    else{
                        dumpAPIValidate(140, false);
                    }
                }
                if(nName!=null){
                    for(int i =0;i<valV.size();i+=3){
                        if(((String)valV.elementAt(i)).equals(nName)){
                            dumpAPIName(139);
                            if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName())){
                                dumpAPIValidate(139, true);
                            }
                            else{
                                dumpAPIValidate(139, false);
                            }
                            dumpAPISetValidate(139,true);
                            dumpAPIName(138);
                            if(sNode.getNodeId() == ((Long)valV.elementAt(i+2)).longValue()){
                                dumpAPIValidate(138, true);
                            }
                            else{
                                dumpAPIValidate(138, false);
                            }
                            dumpAPISetValidate(138,true);
                        }
                    }
                }
                if(epiScript!=null){
                    dumpAPIName(136);
                    if(sNode.getEpilogueScript().equals(epiScript))
                        dumpAPIValidate(136,true);
                    else
                        dumpAPIValidate(136,false);
                    dumpAPISetValidate(136,true);
                }
                if(proScript!=null) {
                    dumpAPIName(141);
                    if(sNode.getPrologueScript().equals(proScript))
                        dumpAPIValidate(141,true);
                    else
                        dumpAPIValidate(141,false);
                    dumpAPISetValidate(141,true);
                }
                boolean tFlag = false;

                // timerName must not be null. A null vector throws here and is reported through
                // the Exception catch, and an empty vector skips the timer check entirely.
                if(timerName.size()>0){
                    dumpAPIName(143);
                    TimerDef[] td= sNode.getTimers();
                    dumpAPISetValidate(143,true);
                    dumpAPIName(303);
                    int i=0;

                    for(i=0; i < timerName.size(); i++){
                        for(int j=0;j < td.length; j++) {
                            if(((String)timerName.elementAt(i)).equals(td[j].getName()))
                                tFlag = true;
                            else
                                tFlag = false;
                        }
                    }
                    dumpAPISetValidate(303,true);
                    if(tFlag) {
                        dumpAPIValidate(143, true);
                    }
                    else {
                        dumpAPIValidate(143, false);
                    }
                }

            }
            else{
                dumpToolError(8);
            }
            // Emptied on the normal path so a later catch block does not unwind codes from this
            // call.
            stck.removeAllElements();
        }
        catch(ModelException me){
            // Same unwind as the other handlers: the newest code is marked failed and all older
            // codes passed.
            int cApi=0;
            int len = stck.size();
            for(int i=0;i<len;i++){
                cApi = ((Integer)stck.pop()).intValue();
                if(i==0){
                    dumpAPISetValidate(cApi,false);
                }
                else{
                    dumpAPISetValidate(cApi,true);
                }
            }
            dumpIflowException(me);
        }
        catch(Exception e){
            // Same unwind as above; non-model exceptions are then reported as user exceptions.
            int cApi=0;
            int len = stck.size();
            for(int i=0;i<len;i++){
                cApi = ((Integer)stck.pop()).intValue();
                if(i==0){
                    dumpAPISetValidate(cApi,false);
                }
                else{
                    dumpAPISetValidate(cApi,true);
                }
            }
            dumpUserException(e);
        }
	}

	/**
	 * This method is used to get node property from java model and then check it with node properties,which is set by the testScript for Activity Node
	 * @param nName of the node, which will selected to be set
	 * @param nDesc of the node, which will set for particular node by script
	 * @param nPositionX x position of the node needs to be set
	 * @param nPositionY y position of the node needs to be set
	 * @param nType of the node,which will be set in java model
	 * @param epiScript the epilogue script of the node
	 * @param proScript the prologue script of the node
	 * @param role the role of the activity node set by the script
	 * @param roleScript the roleScript of the activity node set by the script
	 * @param timerName name of the timer set for the activity node needs to be verified
	 * @param fName name of the form
	 * @param fPath path of the form
	 * gets the property of the particular node and verifies it using flags
	 */
	public void getActivityNodeProp(String nName, String nDesc,int nPositionX,	int nPositionY,String nType,String epiScript,String proScript,String role,	String roleScript,Vector timerName,Vector fName,Vector fPath)  {
        boolean tFlag=true;
        ActivityNode sNode = null;
        try{
            if(nName != null){
                for(int i=0;i<v.size();i+=2){
                    // A matched entry that is not an ActivityNode fails the cast and is handled by
                    // the Exception catch.
                    if(((String)v.elementAt(i)).equals(nName))
                        sNode =  (ActivityNode)v.elementAt(i+1);
                }
            }
            // A null nName or an unknown name skips all checks and reports tool error 9.
            if(sNode != null) {
                dumpCheckpoint(49, nName, sNode.getNodeId());

                if(nType!=null){

                    // The type is checked only when nType is exactly TYPE_ACTIVITY; any other
                    // non-null string skips it.
                    if(nType.equals("TYPE_ACTIVITY")){
                        dumpAPIName(83);
                        if(sNode.getType() == 2)
                            dumpAPIValidate(83,true);
                        else
                            dumpAPIValidate(83,false);
                        dumpAPISetValidate(83,true);
                    }
                }
                if(nName!=null){

                    dumpAPIName(75);
                    if(nName.equals(sNode.getName())){
                        dumpAPIValidate(75, true);
                    }
                    else{
                        dumpAPIValidate(75, false);
                    }
                    dumpAPISetValidate(75,true);
                }

                if(nDesc!=null){

                    dumpAPIName(72);
                    // equals is called on the node's description, so a null description throws and
                    // is handled by the Exception catch.
                    if(sNode.getDesc().equals(nDesc))
                        dumpAPIValidate(72,true);
                    else
                        dumpAPIValidate(72,false);
                    dumpAPISetValidate(72,true);
                }

                double x=0.0;
                double y=0.0;
                Point p = null;
                dumpAPIName(78);
                p= sNode.getPosition();
                dumpAPISetValidate(78,true);
                x = p.x;
                y = p.y;
                if(nPositionX > 0 || nPositionY>0){
                    if(nPositionX == (int)x && nPositionY == (int)y){
                        dumpAPIValidate(78, true);
                    }
                    else{
                        dumpAPIValidate(78, false);
                    }
                }

                if(nName!=null){
                    for(int i =0;i<valV.size();i+=3){
                        if(((String)valV.elementAt(i)).equals(nName)){
                            dumpAPIName(77);
                            if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName())){
                                dumpAPIValidate(77, true);
                            }
                            else{
                                dumpAPIValidate(77, false);
                            }
                            dumpAPISetValidate(77,true);
                            dumpAPIName(76);
                            if(sNode.getNodeId() == ((Long)valV.elementAt(i+2)).longValue()){
                                dumpAPIValidate(76, true);
                            }
                            else{
                                dumpAPIValidate(76, false);
                            }
                            dumpAPISetValidate(76,true);
                        }
                    }
                }

                if(epiScript!=null){

                    dumpAPIName(73);
                    if(sNode.getEpilogueScript().equals(epiScript))
                        dumpAPIValidate(73,true);
                    else
                        dumpAPIValidate(73,false);
                    dumpAPISetValidate(73,true);
                }

                if(proScript!=null){

                    dumpAPIName(79);
                    if(sNode.getPrologueScript().equals(proScript))
                        dumpAPIValidate(79,true);
                    else
                        dumpAPIValidate(79,false);
                    dumpAPISetValidate(79,true);
                }
                if(role!=null){

                    dumpAPIName(80);
                    if(sNode.getRole().equals(role))
                        dumpAPIValidate(80,true);
                    else
                        dumpAPIValidate(80,false);
                    dumpAPISetValidate(80,true);
                }
                if(roleScript!=null) {

                    dumpAPIName(81);
                    if(sNode.getRoleScript().equals(roleScript))
                        dumpAPIValidate(81,true);
                    else
                        dumpAPIValidate(81,false);
                    dumpAPISetValidate(81,true);
                }
                // Reset so the timer result starts from false; if the node has no timers, the loop
                // never sets it and 82 is validated as false.
                tFlag=false;
                // timerName must not be null, since a null vector throws here. An empty vector
                // skips the timer check.
                if(timerName.size()>0){
                    dumpAPIName(82);
                    TimerDef[] td= sNode.getTimers();
                    dumpAPISetValidate(82,true);
                    dumpAPIName(303);
                    int i=0;

                    for(i=0; i < timerName.size(); i++){
                        for(int j=0;j < td.length; j++) {
                            if(((String)timerName.elementAt(i)).equals(td[j].getName()))
                                tFlag = true;
                            else
                                tFlag = false;
                        }
                    }
                    dumpAPISetValidate(303,true);
                    if(tFlag) {
                        dumpAPIValidate(82, true);
                    }
                    else{
                        dumpAPIValidate(82, false);
                    }
                }
                // Reset again so the form check does not inherit the timer result.
                tFlag=false;
                // fName must not be null, and an empty vector skips the form check.
                if(fName.size()>0){
                    dumpAPIName(74);
                    FormRef[] fr = sNode.getForms();
                    dumpAPISetValidate(74,true);
                    dumpAPIName(323);
                    dumpAPIName(324);
                    for(int i=0;i<fName.size();i++){
                        for(int j=0;j<fr.length;j++){
                            // fPath is read at the same index as fName, so it must hold at least
                            // as many entries as fName. A shorter vector throws
                            // ArrayIndexOutOfBoundsException, which the Exception catch handles.
                            if(((String)fName.elementAt(i)).equals(fr[j].getName()) && ((String)fPath.elementAt(i)).equals(fr[j].getPath()))
                                tFlag = true;
                            else
                                tFlag=false;
                        }
                    }
                    dumpAPISetValidate(324,true);
                    dumpAPISetValidate(323,true);
                    if(tFlag) {
                        dumpAPIValidate(74, true);
                    }
                    else {
                        dumpAPIValidate(74, false);
                    }
                }
            }
            else{
                dumpToolError(9);
            }
            // Emptied on the normal path so a later catch block does not unwind codes from this
            // call.
            stck.removeAllElements();
        }
        catch(ModelException me){
            // Same unwind as the other handlers: the newest code is marked failed and all older
            // codes passed.
            int cApi=0;
            int len = stck.size();
            for(int i=0;i<len;i++){
                cApi = ((Integer)stck.pop()).intValue();
                if(i==0){
                    dumpAPISetValidate(cApi,false);
                }
                else{
                    dumpAPISetValidate(cApi,true);
                }
            }
            dumpIflowException(me);
        }
        catch(Exception e){
            // Same unwind as above; non-model exceptions are then reported as user exceptions.
            int cApi=0;
            int len = stck.size();
            for(int i=0;i<len;i++){
                cApi = ((Integer)stck.pop()).intValue();
                if(i==0){
                    dumpAPISetValidate(cApi,false);
                }
                else{
                    dumpAPISetValidate(cApi,true);
                }
            }
            dumpUserException(e);
        }
	}

}
