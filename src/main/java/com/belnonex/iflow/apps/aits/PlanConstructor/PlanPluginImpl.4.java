package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ActivityNode;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.DelayNode;
import com.belnonex.iflow.model.workflow.EscalateAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import java.util.Stack;
import java.util.Vector;

/**
 * Builds workflow plan objects on p and reports each model call by numeric API id through the dump
 * methods.
 */
public class PlanPluginImpl implements PlanPlugin, PlanListener, 
		WFObjectListListener, NtfxListener {

    /**
     * The plan
     */
    private Plan p = null;
    
    /**
     * Name/Node pairs stored flat: even index is the node name as a String, the next odd index is
     * that Node.
     */
    private Vector v = new Vector();
    
    /**
     * Holds Integer API ids. The catch blocks pop them to report which call failed; it is cleared
     * when the method ends normally.
     */
    private Stack stck = new Stack();
    
    
    
    /**
     * Add a Timer Create Timer API
     * @param nName :Node Name to which the Timer need to add
     * @param tName :Timer Name
     * @param tDesc :Timer Description
     * @param tInterval :Timer Interval
     * @param tType :Timer Type 
     * @param taType :Timer Action Type
     * @param taFrom :SendMailFrom
     * @param taTo :SendMailTo
     * @param taCc :SendMailCc
     * @param taBcc :SendMailBcc
     * @param taSubject :SendMailSubject
     * @param taBody :SendMailBody
     * @param taScriptType :ScriptType
     * @param taScript :Script
     * @param taEscalateType :EscalateActionType
     * @param taEscalate :EscalateActionNameList
     * @param nFlag :Timer Node in Plan or Node 
     */
    public void addNodeTimer(String nName
            ,String tName
            ,String tDesc
            ,String tInterval
            ,String tType
            ,String taType
            ,String taFrom
            ,String taTo
            ,String taCc
            ,String taBcc
            ,String taSubject
            ,String taBody
            ,String taScriptType
            ,String taScript
            ,String taEscalateType
            ,String taEscalate
            ,boolean nFlag) {
        
        int tmpType = 0;//Default Relative Type Timer
        TimerDef td = null;
        DataItemRef timerRef = null;
        TimerAction ta = null;
        Node tNode =null;
        EscalateAction ea=null;
        int cApi =0;
        
        // Every model call is bracketed by dumpAPIName and dumpAPISetValidate with the same id.
        // Where a result is checked, dumpAPIValidate in between records whether the value read
        // back matched.
        try{
            
            //Get Node in which the time has to be added
            if(nName!=null){
                // Steps by two over the name/Node pairs. There is no break, so if a name appears
                // twice the later pair wins. No match leaves tNode null, and the method adds
                // nothing.
                for(int i=0;i<v.size();i+=2){
                    if(((String)v.elementAt(i)).equals(nName)){
                        tNode = (Node)v.elementAt(i+1);
                        
                    }
                }
            }
            
            if(tNode!=null){
                //Only activity (2) and delay (8) nodes take timers
                if(tNode.getType()==2
                        ||  tNode.getType()==8){
                    //Create a Timer Def
                    if(tName!=null){
                    	//set timer type
                    	if(tType!=null){
                    		// An unrecognised tType keeps tmpType at 0, so it falls back to a
                    		// relative timer.
                    		if (tType.equalsIgnoreCase("ABSOLUTE"))
                                tmpType = 1;
                            else if (tType.equalsIgnoreCase("PERIODIC"))
                                tmpType = 2;
                            else if (tType.equalsIgnoreCase("RELATIVE"))
                                tmpType = 0;
                    		dumpAPIName(318);
                    		// td is created only here, so every later step that uses td (setName
                    		// and the timer actions) needs both tName and tType to be non-null.
                    		td = WFObjectFactory.getTimerDef(tmpType);
                    		dumpAPISetValidate(318,true);
                    	}
                        dumpAPIName(308);
                        td.setName(tName);
                        dumpAPISetValidate(308,true);
                        //to set description
                        if(tDesc!=null){
                            dumpAPIName(307);
                            td.setDescription(tDesc);
                            dumpAPISetValidate(307,true);
                        }
                        //Add the interval data item
                        dumpAPIName(24);

                        // The interval is not put on the timer directly. It goes into a LONG data
                        // item named after the timer, and the timer points at that item by name.
                        // For tName "T1" the item is "T1".
                        timerRef = p.addDataItemRef(tName,"LONG",tInterval);
                        dumpAPISetValidate(24,true);
                        //to set Interval
                        dumpAPIName(309);
                        // 303 is opened inside 309 and closed before it. Every dumpAPIName(n) is
                        // closed by dumpAPISetValidate(n, ...) in that innermost-first order.
                        dumpAPIName(303);
                        td.setTime(timerRef.getName());
                        dumpAPISetValidate(303,true);
                        dumpAPISetValidate(309,true);
                    }
                   
                    //Add TimerAction
                    if (taType!=null && taType.equalsIgnoreCase("SENDMAIL")) {

                                dumpAPIName(316);
                                // Send-mail actions use type 1, script actions type 2 and escalate
                                // actions type 3. setType below repeats the type given to the
                                // factory, and the 289 check confirms it.
                                ta = WFObjectFactory.getTimerAction(1);
                                dumpAPISetValidate(316,true);
                                dumpAPIName(300);
                                td.addTimerAction(ta);
                                dumpAPISetValidate(300,true);
                                
                                //Set Timer Action type
                                dumpAPIName(298);
                                ta.setType(1);
                                dumpAPISetValidate(298,true);
                                dumpAPIName(289);
                                //accept input
                                if(ta.getType()==1){
                                    //Final Validate
                                    dumpAPIValidate(289,true);
                                }
                                else{
                                    //Final Validate
                                    dumpAPIValidate(289,false);
                                }
                                dumpAPISetValidate(289,true);

                                //Set Timer action From
                                if(taFrom!=null){
                                	dumpAPIName(24);
                                    // Each mail field gets its own STRING data item named tName
                                    // plus a suffix. For tName "T1" these are "T1From", "T1To",
                                    // "T1Cc", "T1Bcc", "T1Subject", "T1Body". The check below
                                    // compares the getter against that same derived name.
                                    timerRef = p.addDataItemRef(tName+"From","STRING",taFrom);
                                    dumpAPISetValidate(24,true);
                                    dumpAPIName(295);
                                    ta.setSendMailActionFrom(timerRef.getName());
                                    dumpAPISetValidate(295,true);
                                    dumpAPIName(286);
                                    //accept the input
                                    if(ta.getSendMailActionFrom().equals(tName+"From")){
                                        //Final Validate
                                        dumpAPIValidate(286,true);
                                    }
                                    else{
                                        //Final Validate
                                        dumpAPIValidate(286,false);
                                    }
                                    dumpAPISetValidate(286,true);

                                }
                                //Set Timer action To
                                if(taTo!=null){
                                	dumpAPIName(24);
                                    timerRef = p.addDataItemRef(tName+"To","STRING",taTo);
                                    dumpAPISetValidate(24,true);
                                    dumpAPIName(296);
                                    ta.setSendMailActionTo(timerRef.getName());
                                    dumpAPISetValidate(296,true);
                                    dumpAPIName(287);
                                    //accept input
                                    if(ta.getSendMailActionTo().equals(tName+"To")){
                                        //Final Validate
                                        dumpAPIValidate(287,true);
                                    }
                                    else{
                                        //Final Validate
                                        dumpAPIValidate(287,false);
                                    }
                                    dumpAPISetValidate(287,true);

                                }
                                //Set Timer action CC
                                if(taCc!=null){
                                	dumpAPIName(24);
                                    timerRef = p.addDataItemRef(tName+"Cc","STRING",taCc);
                                    dumpAPISetValidate(24,true);
                                    dumpAPIName(294);
                                    ta.setSendMailActionCc(timerRef.getName());
                                    dumpAPISetValidate(294,true);
                                    dumpAPIName(285);
                                    //accept input
                                    if(ta.getSendMailActionCc().equals(tName+"Cc")){
                                        //Final Validate
                                        dumpAPIValidate(285,true);
                                    }
                                    else{
                                        //Final Validate
                                        dumpAPIValidate(285,false);
                                    }
                                    dumpAPISetValidate(285,true);

                                }
                                //Set Timer action Bcc
                                if(taBcc!=null){
                                	dumpAPIName(24);
                                    timerRef = p.addDataItemRef(tName+"Bcc","STRING",taBcc);
                                    dumpAPISetValidate(24,true);
                                    dumpAPIName(292);
                                    ta.setSendMailActionBcc(timerRef.getName());
                                    dumpAPISetValidate(292,true);
                                    dumpAPIName(283);
                                    //accept input
                                    if(ta.getSendMailActionBcc().equals(tName+"Bcc")){
                                        //Final Validate
                                        dumpAPIValidate(283,true);
                                    }
                                    else{
                                        //Final Validate
                                        dumpAPIValidate(283,false);
                                    }
                                    dumpAPISetValidate(283,true);

                                }
                                //Set Timer action subject
                                if(taSubject!=null){
                                	dumpAPIName(24);
                                    timerRef = p.addDataItemRef(tName+"Subject","STRING",taSubject);
                                    dumpAPISetValidate(24,true);
                                    dumpAPIName(297);
                                    ta.setSendMailActionSubject(timerRef.getName());
                                    dumpAPISetValidate(297,true);
                                    dumpAPIName(288);
                                    //accept input
                                    if(ta.getSendMailActionSubject().equals(tName+"Subject")){
                                        //Final Validate
                                        dumpAPIValidate(288,true);
                                    }
                                    else{
                                        //Final Validate
                                        dumpAPIValidate(288,true);
                                    }
                                    dumpAPISetValidate(288,true);

                                }
                                //Set Timer action body
                                if(taBody!=null){
                                	dumpAPIName(24);
                                    timerRef = p.addDataItemRef(tName+"Body","STRING",taBody);
                                    dumpAPISetValidate(24,true);
                                    dumpAPIName(293);
                                    ta.setSendMailActionBody(timerRef.getName());
                                    dumpAPISetValidate(293,true);
                                    dumpAPIName(284);
                                    //accept input
                                    if(ta.getSendMailActionBody().equals(tName+"Body")){
                                        //Final Validate
                                        dumpAPIValidate(284,true);
                                    }
                                    else{
                                        //Final Validate
                                        dumpAPIValidate(284,false);
                                    }
                                    dumpAPISetValidate(284,true);

                                }
                            }
                        // This check is separate from the send-mail one, not an else branch. One
                        // call can attach send-mail, script and escalate actions to the same td,
                        // and ta always refers to the last one created.
                        if (taScriptType!=null&&taScriptType.equalsIgnoreCase("SCRIPT")) {
                            dumpAPIName(315);
                            //Make Script type action
                            ta = WFObjectFactory.getTimerAction();
                            dumpAPISetValidate(315,true);
                            //Set Timer Action Type
                            dumpAPIName(298);
                            ta.setType(2);
                            dumpAPISetValidate(298,true);
                            //Add Timer Action to TimerDef
                            dumpAPIName(300);
                            td.addTimerAction(ta);
                            dumpAPISetValidate(300,true);
                            //accept input
                            dumpAPIName(289);
                            if(ta.getType()==2){
                                //Final Validate
                                dumpAPIValidate(289,true);
                            }
                            else{
                                //Final Validate
                                dumpAPIValidate(289,false);
                            }
                            dumpAPISetValidate(289,true);

                            //Set Timer action Script
                            if(taScript!=null){
                                dumpAPIName(24);
                                timerRef = p.addDataItemRef(tName+"Script","STRING",taScript);
                                dumpAPISetValidate(24,true);
                                dumpAPIName(291);
                                ta.setScriptAction(timerRef.getName());
                                dumpAPISetValidate(291,true);
                                dumpAPIName(282);
                                //accept input
                                if(ta.getScriptAction().equals(tName+"Script")){
                                    //Final Validate
                                    dumpAPIValidate(282,true);
                                }
                                else{
                                    //Final Validate
                                    dumpAPIValidate(282,false);
                                }
                                dumpAPISetValidate(282,true);

                            }
                        }

                    if (taEscalateType!=null && taEscalateType.equalsIgnoreCase("ESCALATE")) {
                            dumpAPIName(299);
                            //Make Escalate type action using add
                            ta =td.addTimerAction(3);
                            dumpAPISetValidate(299,true);
                            // The cast relies on addTimerAction(3) returning an EscalateAction. If
                            // it does not, the ClassCastException is caught as a generic
                            // Exception.
                            ea =(EscalateAction)ta;
                            dumpAPIName(298);
                            ta.setType(3);
                            dumpAPISetValidate(298,true);
                            //accept input
                            dumpAPIName(289);
                            if(ta.getType()==3){
                                //Final Validate
                                dumpAPIValidate(289,true);
                            }
                            else{
                                //Final Validate
                                dumpAPIValidate(289,false);
                            }
                            dumpAPISetValidate(289,true);

                            //Set Timer action EscalateActionNameList
                            if(taEscalate!=null){
                                dumpAPIName(24);
                                // The escalate name list is also stored by reference, as the data
                                // item tName plus "EscalateList".
                                timerRef = p.addDataItemRef(tName+"EscalateList","STRING",taEscalate);
                                dumpAPISetValidate(24,true);
                                dumpAPIName(343);
                                ea.setEscalateActionNameList(timerRef.getName());
                                dumpAPISetValidate(343,true);
                                dumpAPIName(344);
                                //accept input
                                if(ea.getEscalateActionNameList().equals(tName+"EscalateList")){
                                    //Final Validate
                                    dumpAPIValidate(344,true);
                                }
                                else{
                                    //Final Validate
                                    dumpAPIValidate(344,false);
                                }
                                dumpAPISetValidate(344,true);

                            }
                        }
                    // With nFlag set, the timer is attached through the generic Node.addTimer (API
                    // 162). Otherwise the node is cast to its concrete class and that class's
                    // addTimer is used.
                    if(nFlag){
                        //Add Created Timer in the plan
                    	dumpAPIName(162);
                         tNode.addTimer(td);
                         dumpAPISetValidate(162,true);
                    }
                    else{
                        // The outer type check allows only 2 and 8, so exactly one of these two
                        // branches runs.
                        if(tNode.getType()==2){

                            ActivityNode an= null;
                            an = (ActivityNode)tNode;
                            dumpAPIName(71);
                            an.addTimer(td);
                            dumpAPISetValidate(71,true);
                        }
                        if(tNode.getType()==8){

                            DelayNode dn =null;
                            dn = (DelayNode)tNode;
                            dumpAPIName(134);
                            dn.addTimer(td);
                            dumpAPISetValidate(134,true);
                        }
                    }
                    
                    // The checkpoint records the timer name and its interval value as given, not
                    // the data item.
                    dumpCheckpoint(28,tName,29,tInterval);
                }
            }
            // On success the ids left in stck are dropped, so the next call's catch block does not
            // unwind ids from this one.
            stck.removeAllElements();
        }catch (ModelException me) {
                int len = stck.size();
                
                // Unwinds stck from the top. The first id popped is the most recent call, the one
                // that threw, so it is reported false; ids popped after it are reported true. The
                // values must be Integer, or the cast fails.
                for(int i=0;i<=len-i;i++){
                cApi =    (Integer)stck.pop();
                if(i==0){
                    this.dumpAPISetValidate(cApi,false);
                }
                else{
                    this.dumpAPISetValidate(cApi,true);
                }
                
                }
                
                // Model failures are reported through dumpIflowException. Any other exception is
                // reported through dumpUserException below.
                dumpIflowException(me);
        }catch (Exception e) {
                int len = stck.size();
                
                for(int i=0;i<=len-i;i++){
                cApi =    (Integer)stck.pop();
                if(i==0){
                    this.dumpAPISetValidate(cApi,false);
                }
                else{
                    this.dumpAPISetValidate(cApi,true);
                }
                
                }
                
                dumpUserException(e);
        }
    }
        
        
        
}
