package com.belnonex.iflow.apps.aits.PlanConstructor;

import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import java.util.Stack;
import java.util.Vector;

/**
 * Adds timer definitions to the plan held in p; p must be set before addPlanTimerList is called,
 * since its existing timers are read first.
 */
public class PlanPluginImpl implements PlanPlugin, PlanListener, WFObjectListListener, NtfxListener
{
	private Plan p = null;
	private Stack stck = new Stack();
    
    /**
     * This method is used to add Different types of timers with proper timer actions (either mail or script action)
     * to the plan that is opened.
     * @param vtName  --> a vector containing the names of all the timers
     * @param vtDesc  --> a vector containing the description of all the timers
     * @param vtInterval --> a vector containing the interval of all the timers.
     * @param vtType --> a vector containing the type of all the timers.
     * @param vSendMail --> a vector containing the timer name and the Send mail properties based on timer name.
     * @param vScript -->  a vector containing the timer name, the script action type and the script. 
     */
    public void addPlanTimerList(Vector vtName,Vector vtDesc,Vector vtInterval,Vector vtType,Vector vSendMail,Vector vScript){
        int tmpType =0;
         TimerDef td = null;
         DataItemRef timerRef=null;
     	 TimerAction ta = null;
		 String timerName = null;
		 TimerAction ta1[] = null;
		 try{
         /* if the Vector is not empty */
         
             if(vtName.size() > 0 ) {
                 
                 // The timer count comes from vtName alone; vtInterval must hold at least this
                 // many entries, one per name at the same index.
                 int listLength = vtName.size();
                 /* the below for loop will select the timer type based on Type */
                 for(int j=0;j < vtName.size();j++) {
                     // A non-empty vtType must be at least as long as vtName, or elementAt throws
                     // and the general Exception handler reports it.
                     if(vtType.size()>0) {
                         if(((String)vtType.elementAt(j)).equalsIgnoreCase("ABSOLUTE")) {
                            tmpType = 1;    // Type absolute
                         }
                         else if(((String)vtType.elementAt(j)).equalsIgnoreCase("PERIODIC")) {
                            tmpType = 2;    // Type periodic
                         }
                         else if(((String)vtType.elementAt(j)).equalsIgnoreCase("RELATIVE")) {
           					tmpType = 0;	// Type Relative
          			 	 }
                         // if the Vector is empty then the timer type is Relative
                     }
                 }
                 
                 // Existing timers are kept and placed ahead of the new ones, because setTimers
                 // replaces the whole list.
                 Vector exTimerVect = new Vector();     // stores the existing timer's in a vector to avoid overriding.
                 
                 TimerDef[] exTimers = p.getTimers();
                 for (int i = 0; i < exTimers.length; i ++)
                 	exTimerVect.addElement(exTimers[i]);
                 // Existing timers come first, then new ones. For example, with 2 existing and 3
                 // new timers the array has 5 slots, and the new timers go to slots 2, 3 and 4.
                 TimerDef[] tDefs = new TimerDef[(listLength + exTimers.length)];
                 
                 // Add the list of new timers to the end of the TimerDef array
                 if(listLength > 0) {
                	 	int i = 0;
	                 
	                	/*
	                	 *  Re-populate the list of timers with the original list
	                	 */
			            for (i = 0; i < exTimers.length; i ++){
		    	         	tDefs[i] = (TimerDef)exTimerVect.elementAt(i);
		    	         }
						int k = 0;
						int j = 0;
		                // k starts where the copy loop stopped, at exTimers.length, while j
		                // indexes the input vectors from 0.
		                for(k=i, j= 0; k < (i + listLength); k++,j++) {
		                    // Each model call is bracketed by dumpAPIName and dumpAPISetValidate
		                    // with the same number, so a failure can be matched to the call that
		                    // threw.
		                    dumpAPIName(318);
		                    td = WFObjectFactory.getTimerDef(tmpType);
		                    dumpAPISetValidate(318,true);
		                    timerName = (String)vtName.elementAt(j);
		                   
		                    //Sets the name of the timer
		                    dumpAPIName(308);
		                    td.setName((String)vtName.elementAt(j));
		                    dumpAPISetValidate(308,true);
		                   	/*
		                   	 * This for loop set's the description of the timer
		                   	 */
		                    for(int x=0;x<vtDesc.size();x+=2) {
		                        if(((String)vtDesc.elementAt(x)).equals(timerName)) {
		                            // A null description leaves the timer's description unset.
		                            if(((String)vtDesc.elementAt(x+1))!=null) {
		                                 //Set description of a timer object
		                                dumpAPIName(307);
		                                td.setDescription((String)vtDesc.elementAt(x+1));
		                                dumpAPISetValidate(307,true);
		                            }
		                        }
		                   	 }
		                   	dumpAPIName(24);
		                    // The interval is stored as a LONG data item named after the timer.
		                    // The timer then refers to that item by name, not by value.
		                    timerRef = p.addDataItemRef(timerName,"LONG",(String)vtInterval.elementAt(j));
		                    dumpAPISetValidate(24,true);
		                    
		                    //Set's the time when the timer should fire when type is absolute otherwise interval of the timer
		                    dumpAPIName(309);
		                    // Two brackets are opened here and closed in reverse order below, so
		                    // both numbers cover the single setTime call.
		                    dumpAPIName(303);
		                    td.setTime(timerRef.getName());
		                    dumpAPISetValidate(303,true);
		                    dumpAPISetValidate(309,true);
		                    
		                    //If the Timer Action is of Type SEND MAIL
	                    	if(vSendMail.size()>0) {
	                       		// vSendMail is a flat list of groups of 8: name, action type,
	                       		// from, to, cc, bcc, subject, body. Its length must be a multiple
	                       		// of 8.
	                       		for(int z=0;z<vSendMail.size();z+=8) {
	                            	if(timerName.equals((String)vSendMail.elementAt(z))) {
		                                // SET THE TYPE OF TIMER ACTION
		                                if((String)vSendMail.elementAt(z+1) != null) {
		                                    String taType = (String)vSendMail.elementAt(z+1);
		                                    if(taType.equalsIgnoreCase("SENDMAIL")) {
		                                        dumpAPIName(299);
		                                        ta =td.addTimerAction(1);
		                                        dumpAPISetValidate(299,true);
		                                        dumpAPIName(298);
		                                        ta.setType(1);
		                                        dumpAPISetValidate(298,true);
		                                        dumpAPIName(289);
		                                        // Reads the type back and records whether it matches
		                                        // the value just set.
		                                        if(ta.getType() == 1) 
		                                        	dumpAPIValidate(289,true);	
		                                        else
		                                        	dumpAPIValidate(289,false);
		                                        dumpAPISetValidate(289,true);
		                                    }
		                                }
		                                // SET THE 'FROM IS' PROPERTY
		                                if((String)vSendMail.elementAt(z+2) != null) {
		                                    String taFrom = (String)vSendMail.elementAt(z+2);
		                                    dumpAPIName(24);
		                                    // Each mail property becomes its own STRING data item
		                                    // named timer name plus suffix, for example "T1From".
		                                    // The action stores only that item's name.
		                                    timerRef = p.addDataItemRef(timerName+"From","STRING",taFrom);
		                                    dumpAPISetValidate(24,true);
		                                    
		                                    //SET's the Reference of the send mail action from  
		                                    dumpAPIName(295);
		                                    ta.setSendMailActionFrom(timerRef.getName());
		                                    dumpAPISetValidate(295,true);
		                                    dumpAPIName(286);
		                     				// The check compares against the composed name, which
		                     				// matches only if addDataItemRef keeps the name it was
		                     				// given.
		                     				if(ta.getSendMailActionFrom().equals(timerName+"From"))
		    									dumpAPIValidate(286,true);
		    								else
		    									dumpAPIValidate(286,false);
		                     
		    								dumpAPISetValidate(286,true);               
		                                }
		                             
		                                // SET THE TO PROPERTY 
		                                if((String)vSendMail.elementAt(z+3) != null) {
		                                    String taTo = (String)vSendMail.elementAt(z+3);
		                                    dumpAPIName(24);
		                                    timerRef = p.addDataItemRef(timerName+"To","STRING",taTo);
		                                    dumpAPISetValidate(24,true);
		                                    
		                                    //SET's the Reference to Send the mail to
		                                    dumpAPIName(296);
		                                    ta.setSendMailActionTo(timerRef.getName());
		                                    dumpAPISetValidate(296,true);
		                                    dumpAPIName(287);
		                     				if(ta.getSendMailActionTo().equals(timerName+"To")) 
		    									dumpAPIValidate(287,true);
		    								else
		    									dumpAPIValidate(287,false);
		                     
		    								dumpAPISetValidate(287,true);            
		                                }
		                             
		                                //SET THE CC PROPERTY
		                                if((String)vSendMail.elementAt(z+4) != null) {
		                                    String taCc = (String)vSendMail.elementAt(z+4);
		                                    dumpAPIName(24);
		                                    timerRef = p.addDataItemRef(timerName+"Cc","STRING",taCc);
		                                    dumpAPISetValidate(24,true);
		                                    
		                                    //SET's the Reference for Cc Property
		                                    dumpAPIName(294);
		                                    ta.setSendMailActionCc(timerRef.getName());
		                                    dumpAPISetValidate(294,true);
		                                    dumpAPIName(285);
		                     				if(ta.getSendMailActionCc().equals(timerName+"Cc"))
		    									dumpAPIValidate(285,true);
		    								else
		    									dumpAPIValidate(285,false);
		                     
		    								dumpAPISetValidate(285,true);           
		                                }
		                             
		                                // SET THE BCC PROPERTY
		                                if((String)vSendMail.elementAt(z+5) != null) {
		                                    String taBcc = (String)vSendMail.elementAt(z+5);
		                                    dumpAPIName(24);
		                                    timerRef = p.addDataItemRef(timerName+"Bcc","STRING",taBcc);
		                                    dumpAPISetValidate(24,true);
		                                    
		                                    //SET the Bcc property
		                                    dumpAPIName(292);
		                                    ta.setSendMailActionBcc(timerRef.getName());
		                                    dumpAPISetValidate(292,true);
		                                    dumpAPIName(283);
		                     				if(ta.getSendMailActionBcc().equals(timerName+"Bcc"))
		    									dumpAPIValidate(283,true);
		    								else
		    									dumpAPIValidate(283,false);
		                     
		    								dumpAPISetValidate(283,true);          
		                                }
		                             
		                                // SET THE SUBJECT PROPERTY
		                                if((String)vSendMail.elementAt(z+6) != null) {
		                                    String taSubject = (String)vSendMail.elementAt(z+6);
		                                    dumpAPIName(24);
		                                    timerRef = p.addDataItemRef(timerName+"Subject","STRING",taSubject);
		                                    dumpAPISetValidate(24, true);
		                                    
		                                    //SET's the Reference to Subject attribute of the property 
		                                    dumpAPIName(297);
		                                    ta.setSendMailActionSubject(timerRef.getName());
		                                    dumpAPISetValidate(297,true);
		                                    dumpAPIName(288);
		                     				if(ta.getSendMailActionSubject().equals(timerName+"Subject")) 
		    									dumpAPIValidate(288,true);
		    								else
		    									dumpAPIValidate(288,false);
		                     
		    								dumpAPISetValidate(288,true);             
		                                }
		                             
		                                // SET THE BODY PROPERTY
		                                if((String)vSendMail.elementAt(z+7) != null) {
		                                    String taBody = (String)vSendMail.elementAt(z+7);
		                                    dumpAPIName(24);
		                                    timerRef = p.addDataItemRef(timerName+"Body","STRING",taBody);
		                                    dumpAPISetValidate(24,true);
		                                    
		                                    // SET's the Reference for Body attribute of the property
		                                    dumpAPIName(293);
		                                    ta.setSendMailActionBody(timerRef.getName());
		                                    dumpAPISetValidate(293,true);
		                                    dumpAPIName(284);
		                     				if(ta.getSendMailActionBody().equals(timerName + "Body")) 
		    									dumpAPIValidate(284,true);
		    								else
		    									dumpAPIValidate(284,false);
		                     
		    								dumpAPISetValidate(284,true);          
		                                }
	                            	}
	                       	} 
	                    }
	                    
	                    // If the Timer Action is of SCRIPT
	                    if(vScript.size()>0) {
	                         // vScript is a flat list of groups of 3: name, action type, script.
	                         // Its length must be a multiple of 3.
	                         for(int z=0;z<vScript.size();z+=3) {
		                         if(timerName.equals((String)vScript.elementAt(z))) {
		                        	//SET THE Type of the Timer Action to be Script Type
		                         	if((String)vScript.elementAt(z+1) != null) {
		                       			String taScriptType = (String)vScript.elementAt(z+1);
		                       			// Only the type "SCRIPT", in any case, creates a script
		                       			// action; other values leave ta as it was.
		                       			if(taScriptType.equalsIgnoreCase("SCRIPT")) {
		                       				dumpAPIName(299);
		                       				ta =td.addTimerAction(2);
		                       				dumpAPISetValidate(299,true);
		                       				dumpAPIName(298);
		                       				ta.setType(2);
		                       				dumpAPISetValidate(298,true);
		                       				dumpAPIName(289);
		                       				if(ta.getType() == 2) 
		                       					dumpAPIValidate(289,true);
		                       				else
		                       					dumpAPIValidate(289,false);
		                       				
		                       				dumpAPISetValidate(289,true);         
		                       			}
		                       		}		                                  
		                       		// ADD THE DATAITEMREF TO THE SCRIPT PROPERTY
		                       		if((String)vScript.elementAt(z+2) != null) {
		                       			String taScript = (String)vScript.elementAt(z+2);
		                       			if(taScript!=null) {
		                       				dumpAPIName(24);
		                       				// The script text is stored as a STRING data item
		                       				// named timer name plus "Script", and the action
		                       				// refers to it by that name.
		                       				timerRef = p.addDataItemRef(timerName+"Script","STRING",taScript);
		                       				dumpAPISetValidate(24,true);
		                       	
		                       				//SET's the dataitem into script's property
		                       				dumpAPIName(291);
		                               	  	ta.setScriptAction(timerRef.getName());
		                               	  	dumpAPISetValidate(291,true);
		                               	  	dumpAPIName(282);
		                       				if(ta.getScriptAction().equals(timerName + "Script")) 
		                       					dumpAPIValidate(282,true);
		                       				else
		                       					dumpAPIValidate(282,false);
		                       				
		                       				dumpAPISetValidate(282,true);         
		                       			}
		                       		}
	                            }
	                         }
	                    }
	                    dumpAPIName(305);
	                    // The timer's actions are read back and passed to reorderTimerActions in
	                    // their current order.
	                    ta1 = td.getTimerActions();
	                    dumpAPISetValidate(305,true);
	                    
	                    dumpAPIName(348);
	                    td.reorderTimerActions(ta1);
	                    dumpAPISetValidate(348,true);
	                    
	                    // The new timer goes after the existing ones, at slot k.
	                    tDefs[k] = td;
	                }
	                
	                dumpAPIName(56);
	                // The full list is set first and then passed in the same order to
	                // reorderTimers.
	                p.setTimers(tDefs);
	                dumpAPISetValidate(56,true);
	                dumpAPIName(55);
					p.reorderTimers(tDefs);
					dumpAPISetValidate(55,true);
				}
             }
		    // Clearing the stack on success keeps old entries out of a later failure report.
		    stck.removeAllElements();
       }
	   catch(ModelException me){
           // On a model error, the entry popped first is reported as failed and later pops as
           // passed, and then the exception is reported.
           int cApi = 0;
           int len = stck.size();
           
           // searches the contents in the stack object and pops an element of the stack and validate the it.
           for(int i=0;i<=len-i;i++) {
		   		cApi = ((Integer)stck.pop()).intValue();
				if(i==0)
				    dumpAPISetValidate(cApi,false); 
				else
				    dumpAPISetValidate(cApi,true);
			}
		   	dumpIflowException(me);
	   	   
       }
      
	   	catch(Exception e) {
		   	// Any other exception, including index or cast errors from malformed input vectors, is
		   	// handled like a model error but reported through dumpUserException.
		   	int cApi = 0;
           	int len = stck.size();
           	for(int i=0;i<=len-i;i++) {
		   		cApi = ((Integer)stck.pop()).intValue();
				if(i==0)
				    dumpAPISetValidate(cApi,false); 
				else
				    dumpAPISetValidate(cApi,true);
			}
		   	dumpUserException(e);
	   	}   		
	} 

}
