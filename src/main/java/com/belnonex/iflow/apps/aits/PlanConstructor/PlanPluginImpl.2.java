package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ScriptAction;
import com.belnonex.iflow.model.workflow.SendMailAction;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import java.util.Stack;

/**
 * Plan-side callbacks and listener setup, with every API call and event reported through the dump
 * methods.
 */
public class PlanPluginImpl implements PlanPlugin, PlanListener,WFObjectListListener,NtfxListener {

  private WFSession wfSession;
  
  private Plan p=null;
  private	      WFObjectList wfol=null;
  private Stack stck=new Stack();

  public void addWFObjectListener(){
    try{
      dumpAPIName(319);
      wfol = WFObjectFactory.getWFObjectList(wfSession);
      dumpAPISetValidate(319,true);
      dumpAPIName(312);
      // The list is opened with this object as its notification target before it is registered as
      // a list listener.
      wfol.openListWithNotification(8,this);
      dumpAPISetValidate(312,true);
      dumpAPIName(361);
      wfol.addWFObjectListListener(this);
      dumpAPISetValidate(361,true);
    }
    catch(Exception e) {
      // the most recently pushed API is reported as the failing one
      int cApi=0;
      int len = stck.size();
      for(int i=0;i<=len-i;i++){
	cApi=((Integer) stck.pop()).intValue();
	if(i==0) {
	  dumpAPISetValidate(cApi,false);
	}
	else {
	  dumpAPISetValidate(cApi, true);
	}
      }
      dumpUserException(e);
    }
    
  }
  public void removeWFObjectListener(){
    try {
      // Does nothing until addWFObjectListener has created the list.
      if(wfol!=null){
	dumpAPIName(366);
	// The list is closed before this listener is removed, the reverse of the registration order.
	wfol.close(this);
	dumpAPISetValidate(366,true);
	dumpAPIName(362);
	wfol.removeWFObjectListListener(this);
	dumpAPISetValidate(362,true);
      }
    }
    catch(Exception e) {
      int cApi=0;
      int len = stck.size();
      for(int i=0;i<=len-i;i++){
	cApi=((Integer) stck.pop()).intValue();
	if(i==0) {
	  dumpAPISetValidate(cApi,false);
	}
	else {
	  dumpAPISetValidate(cApi, true);
	}
      }
      dumpUserException(e);
    }
  }
  public void objectAdded(Object o){
    
    // Each callback marks its API as passed before reporting the event object.
    dumpAPIName(363);
    dumpAPISetValidate(363,true);
    dumpWFEventFired(16,o);
    
  }
  public void objectModified(Object o){
    dumpAPIName(364);
    dumpAPISetValidate(364,true);
    dumpWFEventFired(17,o);
  }
  public void objectRemoved(Object o){
    dumpAPIName(365);
    dumpAPISetValidate(365,true);
    dumpWFEventFired(18,o);
  }
  public void addPlanTimer(String tName,String tDesc,String tInterval,String tType,String taType,String taFrom,String taTo,String taCc,String taBcc,String taSubject,String taBody,String taScriptType,String taScript){
    int tmpType=0;
    TimerDef td=null;
    DataItemRef timerRef=null;
    TimerAction ta=null;
    SendMailAction sma=null;
    ScriptAction sa=null;
    TimerAction[] ta1=null;
    try{
      if(tName!=null){
	
	if(tType!=null){
	  // An unrecognised tType leaves tmpType at 0, the same value as RELATIVE. A null tType skips
	  // creating the TimerDef, so td stays null and td.setName below throws into the generic
	  // Exception handler.
	  if(tType.equalsIgnoreCase("ABSOLUTE")){
	    tmpType=1;
	  }
	  else if(tType.equalsIgnoreCase("PERIODIC")){
	    tmpType=2;
	  }
	  else if(tType.equalsIgnoreCase("RELATIVE")){
	    tmpType=0;
	  }
	  dumpAPIName(318);
	  td=WFObjectFactory.getTimerDef(tmpType);
	  dumpAPISetValidate(318,true);
	}
	
	dumpAPIName(308);
	td.setName(tName);
	dumpAPISetValidate(308,true);
	
	if(tDesc!=null){
	  dumpAPIName(307);
	  td.setDescription(tDesc);
	  dumpAPISetValidate(307,true);
	}
	dumpAPIName(24);
	// The interval goes into a LONG data item named exactly tName, and setTime receives that
	// item's name rather than the interval value itself.
	timerRef=p.addDataItemRef(tName,"LONG",tInterval);
	dumpAPISetValidate(24,true);
	// 309 is named before 303 and validated after it, so the two calls nest around setTime.
	dumpAPIName(309);
	dumpAPIName(303);
	td.setTime(timerRef.getName());
	dumpAPISetValidate(303,true);
	dumpAPISetValidate(309,true);
	
	if((taType!=null)&&(taType.equalsIgnoreCase("SENDMAIL"))){
	  dumpAPIName(299);
	  // The action is added, removed and added again, so removeTimerAction runs between two
	  // addTimerAction calls. Only the second action is kept and configured.
	  ta=td.addTimerAction(1);
	  dumpAPISetValidate(299,true);
	  dumpAPIName(347);
	  td.removeTimerAction(ta);
	  dumpAPISetValidate(347,true);
	  dumpAPIName(299);
	  ta=td.addTimerAction(1);
	  dumpAPISetValidate(299,true);
	  // The cast depends on addTimerAction(1) returning a SendMailAction; otherwise it throws
	  // ClassCastException into the generic handler.
	  sma=(SendMailAction)ta;
	  dumpAPIName(298);
	  ta.setType(1);
	  dumpAPISetValidate(298,true);
	  dumpAPIName(289);
	  if(ta.getType()==1){
	    dumpAPIValidate(289,true);
	  }
	  else{
	    dumpAPIValidate(289,false);
	  }
	  dumpAPISetValidate(289,true);
	  
	  if(taFrom!=null){
	    dumpAPIName(24);
	    // Each mail field gets its own STRING data item named tName plus a suffix; for tName "T1"
	    // this one is "T1From". The getter is then checked against that derived name.
	    timerRef=p.addDataItemRef(tName+"From","STRING",taFrom);
	    dumpAPISetValidate(24,true);
	    dumpAPIName(338);
	    sma.setSendMailActionFrom(timerRef.getName());
	    dumpAPISetValidate(338,true);
	    dumpAPIName(332);
	    if(sma.getSendMailActionFrom().equals(tName+"From")){
	      dumpAPIValidate(332,true);
	    }
	    else{
	      dumpAPIValidate(332,false);
	    }
	    dumpAPISetValidate(332,true);	      
	  }
	  
	  if(taTo!=null){
	    dumpAPIName(24);
	    timerRef=p.addDataItemRef(tName+"To","STRING",taTo);
	    dumpAPISetValidate(24,true);
	    dumpAPIName(339);
	    sma.setSendMailActionTo(timerRef.getName());
	    dumpAPISetValidate(339,true);
	    dumpAPIName(333);
	    if(sma.getSendMailActionTo().equals(tName+"To")){
	      dumpAPIValidate(333,true);
	    }
	    else{
	      dumpAPIValidate(333,false);
	    }
	    dumpAPISetValidate(333,true);	      
	  }
	  if(taCc!=null){
	    dumpAPIName(24);
	    timerRef=p.addDataItemRef(tName+"Cc","STRING",taCc);
	    dumpAPISetValidate(24,true);
	    dumpAPIName(337);
	    sma.setSendMailActionCc(timerRef.getName());
	    dumpAPISetValidate(337,true);
	    dumpAPIName(331);
	    if(sma.getSendMailActionCc().equals(tName+"Cc")){
	      dumpAPIValidate(331,true);
	    }
	    else{
	      dumpAPIValidate(331,false);
	    }
	    dumpAPISetValidate(331,true);	      
	  }
	  
	  if(taBcc!=null){
	    dumpAPIName(24);
	    timerRef=p.addDataItemRef(tName+"Bcc","STRING",taBcc);
	    dumpAPISetValidate(24,true);
	    dumpAPIName(335);
	    sma.setSendMailActionBcc(timerRef.getName());
	    dumpAPISetValidate(335,true);
	    dumpAPIName(329);
	    if(sma.getSendMailActionBcc().equals(tName+"Bcc")){
	      dumpAPIValidate(329,true);
	    }
	    else{
	      dumpAPIValidate(329,false);
	    }
	    dumpAPISetValidate(329,true);	      
	  }
	  
	  if(taSubject!=null){
	    dumpAPIName(24);
	    timerRef=p.addDataItemRef(tName+"Subject","STRING",taSubject);
	    dumpAPISetValidate(24,true);
	    dumpAPIName(340);
	    sma.setSendMailActionSubject(timerRef.getName());
	    dumpAPISetValidate(340,true);
	    dumpAPIName(334);
	    if(sma.getSendMailActionSubject().equals(tName+"Subject")){
	      dumpAPIValidate(334,true);
	    }
	    else{
	      dumpAPIValidate(334,false);
	    }
	    dumpAPISetValidate(334,true);	      
	  }
	  
	  if(taBody!=null){
	    dumpAPIName(24);
	    timerRef=p.addDataItemRef(tName+"Body","STRING",taBody);
	    dumpAPISetValidate(24,true);
	    dumpAPIName(336);
	    sma.setSendMailActionBody(timerRef.getName());
	    dumpAPISetValidate(336,true);
	    dumpAPIName(330);
	    if(sma.getSendMailActionBody().equals(tName+"Body")){
	      dumpAPIValidate(330,true);
	    }
	    else{
	      dumpAPIValidate(330,false);
	    }
	    dumpAPISetValidate(330,true);	      
	  }
	}
	
	// This check is independent of the SENDMAIL branch, so one timer can get both a mail action
	// and a script action.
	if((taScriptType!=null)&&(taScriptType.equalsIgnoreCase("SCRIPT"))){
	  dumpAPIName(299);
	  ta=td.addTimerAction(2);
	  dumpAPISetValidate(299,true);
	  sa=(ScriptAction)ta;
	  dumpAPIName(298);
	  ta.setType(2);
	  dumpAPISetValidate(298,true);
	  dumpAPIName(289);
	  if(ta.getType()==2){
	    dumpAPIValidate(289,true);
	  }
	  else{
	    dumpAPIValidate(289,false);
	  }
	  dumpAPISetValidate(289,true);
	  
	  if(taScript!=null){
	    dumpAPIName(24);
	    timerRef=p.addDataItemRef(tName+"Script","STRING",taScript);
	    dumpAPISetValidate(24,true);
	    dumpAPIName(342);
	    sa.setScriptAction(timerRef.getName());
	    dumpAPISetValidate(342,true);
	    dumpAPIName(341);
	    if(sa.getScriptAction().equals(tName+"Script")){
	      dumpAPIValidate(341,true);
	    }
	    else{
	      dumpAPIValidate(341,false);
	    }
	    dumpAPISetValidate(341,true);	      
	  }
	}
	
	dumpAPIName(43);
	// The timer joins the plan only after all its actions are configured, and this needs p to be
	// set beforehand.
	p.addTimer(td);
	dumpAPISetValidate(43,true);
	dumpCheckpoint(28,tName,29,tInterval);
      }
      // Clearing the stack on success keeps this call's API codes out of the next failure report.
      stck.removeAllElements();
    }
    catch(ModelException fe){
      int cApi=0;
      int len = stck.size();
      for(int i=0;i<=len-i;i++){
	cApi=((Integer) stck.pop()).intValue();
	if(i==0) {
	  dumpAPISetValidate(cApi,false); 
	}
	else {
	  dumpAPISetValidate(cApi, true);
	}
      }
      dumpIflowException(fe);
    }
    catch(Exception e){
      int cApi=0;
      int len= stck.size();
      for(int i=0;i<=len-i;i++){
	cApi=((Integer) stck.pop()).intValue();
	if(i==0) {
	  dumpAPISetValidate(cApi,false);
	}
	else {
	  
	  dumpAPISetValidate(cApi, true);
	}
      }
      dumpUserException(e);	
    }
  }
}
