package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ActivityNode;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.DelayNode;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.StartNode;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

/**
 * Builds a plan by name-based calls. Nodes are found by the name they were registered under, and
 * each plan call is reported through the dump methods, with failures reported from the code stack
 * in stck.
 */
public class PlanPluginImpl implements PlanPlugin, PlanListener, WFObjectListListener, NtfxListener {
    /**
     * The plan that receives new nodes and data items.
     */
    private Plan p = null;
    // node names and their nodes, stored pairwise (name at even index, node right after it)
    private Vector v = new Vector();
    /**
     * Holds Integer codes popped when an exception is caught. It is cleared at the end of every
     * successful call.
     */
    private Stack stck = new Stack();

    /**
     * Attaches the timers named in vtName to the node registered under nName, keeping any timers
     * it already has. For each new timer it also creates the data items that hold its interval and
     * its action settings.
     */
    public void addNodeTimerList(String nName, Vector vtName, Vector vtDesc, Vector vtInterval, Vector vtType, Vector vSendMail, Vector vScript, Vector vEscalate, boolean nFlag) {
        int tmpType = 0;
        TimerDef td = WFObjectFactory.getTimerDef();
        DataItemRef timerRef = null;
        TimerAction ta = null;
        String timerName = null;
        Node tNode = null;
        try {
            if (nName != null) {
                // Every pair is scanned, so if a name was registered twice the last node under
                // that name is used. A null or unknown name leaves tNode null, and then nothing is
                // added.
                for (int i = 0; i < v.size(); i = i + 2) {
                    if (((String)v.elementAt(i)).equals(nName)) {
                        tNode = (Node)v.elementAt(i + 1);
                    }
                }
            }
            if (tNode != null) {
                if (vtName.size() > 0) {
                    int listLength = vtName.size();
                    for (int j = 0; j < vtName.size(); j++) {
                        if (vtType.size() > 0) {
                            // Type names are matched without regard to case: ABSOLUTE maps to 1,
                            // PERIODIC to 2 and RELATIVE to 0.
                            if (((String)vtType.elementAt(j)).equalsIgnoreCase("ABSOLUTE")) {
                                tmpType = 1;
                            } else if (((String)vtType.elementAt(j)).equalsIgnoreCase("PERIODIC")) {
                                tmpType = 2;
                            } else if (((String)vtType.elementAt(j)).equalsIgnoreCase("RELATIVE")) {
                                tmpType = 0;
                            }
                        }
                    }//end of for loop
                    Vector exTimerVect = new Vector();
                    TimerDef exTimers[] = tNode.getTimers();
                    for (int i = 0; i < exTimers.length; i++) {
                        exTimerVect.addElement(exTimers[i]);
                    }
                    // Existing timers come first and new ones are appended after them. For
                    // example, 2 existing timers and 3 names in vtName give an array of 5, with
                    // the new timers at indices 2, 3 and 4.
                    TimerDef tDefs[] = new TimerDef[listLength + exTimers.length];
                    if (listLength > 0) {
                        int i = 0;
                        for (i = 0; i < exTimers.length; i++) tDefs[i] = (TimerDef)exTimerVect.elementAt(i);

                        int k = 0;
                        int j = 0;
                        // k walks the output slots after the existing timers, while j walks
                        // vtName, vtInterval and the lookup keys in step. Because of this,
                        // vtInterval must hold at least as many entries as vtName.
                        for (k = i, j = 0; k < i + listLength; k++) {
                            dumpAPIName(317);
                            td = WFObjectFactory.getTimerDef();
                            dumpAPISetValidate(317, true);
                            dumpAPIName(310);
                            td.setType(tmpType);
                            dumpAPISetValidate(310, true);
                            timerName = (String)vtName.elementAt(j);
                            dumpAPIName(308);
                            td.setName((String)vtName.elementAt(j));
                            dumpAPISetValidate(308, true);
                            // vtDesc holds pairs of timer name and description. Every pair whose
                            // name matches is applied, so with duplicate names the last non-null
                            // description wins.
                            for (int x = 0; x < vtDesc.size(); x = x + 2) {
                                if (((String)vtDesc.elementAt(x)).equals(timerName)) {
                                    if ((String)vtDesc.elementAt(x + 1) != null) {
                                        dumpAPIName(307);
                                        td.setDescription((String)vtDesc.elementAt(x + 1));
                                        dumpAPISetValidate(307, true);
                                    }
                                }
                            }
                            dumpAPIName(24);
                            // The timer's interval becomes a LONG data item whose name is the
                            // timer name itself. The timer stores only that item name as its time.
                            timerRef = p.addDataItemRef(timerName, "LONG", (String)vtInterval.elementAt(j));
                            dumpAPISetValidate(24, true);
                            dumpAPIName(309);
                            td.setTime(timerRef.getName());
                            dumpAPISetValidate(309, true);
                            if (vSendMail.size() > 0) {
                                // vSendMail is read in groups of eight: timer name, action type,
                                // from, to, cc, bcc, subject and body. Each non-null field becomes
                                // its own STRING data item named after the timer, so timer "T1"
                                // with a from and a subject yields items "T1From" and "T1Subject".
                                // The action then stores the item's name, not the text itself.
                                for (int z = 0; z < vSendMail.size(); z = z + 8) {
                                    if (timerName.equals((String)vSendMail.elementAt(z))) {
                                        if ((String)vSendMail.elementAt(z + 1) != null) {
                                            String taType = (String)vSendMail.elementAt(z + 1);
                                            if (taType.equalsIgnoreCase("SENDMAIL")) {
                                                dumpAPIName(299);
                                                // Action type codes used here are 1 for SENDMAIL, 2
                                                // for SCRIPT and 3 for ESCALATE. Each is set again
                                                // with setType and then read back to check it.
                                                ta = td.addTimerAction(1);
                                                dumpAPISetValidate(299, true);
                                                dumpAPIName(298);
                                                ta.setType(1);
                                                dumpAPISetValidate(298, true);
                                                dumpAPIName(289);
                                                if (ta.getType() == 1) {
                                                    dumpAPIValidate(289, true);
                                                } else {
                                                    dumpAPIValidate(289, false);
                                                }
                                                dumpAPISetValidate(289, true);
                                            }
                                        }
                                        if ((String)vSendMail.elementAt(z + 2) != null) {
                                            String taFrom = (String)vSendMail.elementAt(z + 2);
                                            dumpAPIName(24);
                                            // This sets a field on the action created by this
                                            // group's SENDMAIL type entry. The type entry
                                            // therefore has to come before the address and text
                                            // fields in the same group.
                                            timerRef = p.addDataItemRef(timerName + "From", "STRING", taFrom);
                                            dumpAPISetValidate(24, true);
                                            dumpAPIName(295);
                                            ta.setSendMailActionFrom(timerRef.getName());
                                            dumpAPISetValidate(295, true);
                                            dumpAPIName(286);
                                            // The getter must return the data item name built just
                                            // above. Any other value is reported as a failed
                                            // check, but processing continues.
                                            if ((ta.getSendMailActionFrom()).equals(timerName + "From")) {
                                                dumpAPIValidate(286, true);
                                            } else {
                                                dumpAPIValidate(286, false);
                                            }
                                            dumpAPISetValidate(286, true);
                                        }
                                        if ((String)vSendMail.elementAt(z + 3) != null) {
                                            String taTo = (String)vSendMail.elementAt(z + 3);
                                            dumpAPIName(24);
                                            timerRef = p.addDataItemRef(timerName + "To", "STRING", taTo);
                                            dumpAPISetValidate(24, true);
                                            dumpAPIName(296);
                                            ta.setSendMailActionTo(timerRef.getName());
                                            dumpAPISetValidate(296, true);
                                            dumpAPIName(287);
                                            if ((ta.getSendMailActionTo()).equals(timerName + "To")) {
                                                dumpAPIValidate(287, true);
                                            } else {
                                                dumpAPIValidate(287, false);
                                            }
                                            dumpAPISetValidate(287, true);
                                        }
                                        if ((String)vSendMail.elementAt(z + 4) != null) {
                                            String taCc = (String)vSendMail.elementAt(z + 4);
                                            dumpAPIName(24);
                                            timerRef = p.addDataItemRef(timerName + "Cc", "STRING", taCc);
                                            dumpAPISetValidate(24, true);
                                            dumpAPIName(294);
                                            ta.setSendMailActionCc(timerRef.getName());
                                            dumpAPISetValidate(294, true);
                                            dumpAPIName(285);
                                            if ((ta.getSendMailActionCc()).equals(timerName + "Cc")) {
                                                dumpAPIValidate(285, true);
                                            } else {
                                                dumpAPIValidate(285, false);
                                            }
                                            dumpAPISetValidate(285, true);
                                        }
                                        if ((String)vSendMail.elementAt(z + 5) != null) {
                                            String taBcc = (String)vSendMail.elementAt(z + 5);
                                            dumpAPIName(24);
                                            timerRef = p.addDataItemRef(timerName + "Bcc", "STRING", taBcc);
                                            dumpAPISetValidate(24, true);
                                            dumpAPIName(292);
                                            ta.setSendMailActionBcc(timerRef.getName());
                                            dumpAPISetValidate(292, true);
                                            dumpAPIName(283);
                                            if ((ta.getSendMailActionBcc()).equals(timerName + "Bcc")) {
                                                dumpAPIValidate(283, true);
                                            } else {
                                                dumpAPIValidate(283, false);
                                            }
                                            dumpAPISetValidate(283, true);
                                        }
                                        if ((String)vSendMail.elementAt(z + 6) != null) {
                                            String taSubject = (String)vSendMail.elementAt(z + 6);
                                            dumpAPIName(24);
                                            timerRef = p.addDataItemRef(timerName + "Subject", "STRING", taSubject);
                                            dumpAPISetValidate(24, true);
                                            dumpAPIName(297);
                                            ta.setSendMailActionSubject(timerRef.getName());
                                            dumpAPISetValidate(297, true);
                                            dumpAPIName(288);
                                            if ((ta.getSendMailActionSubject()).equals(timerName + "Subject")) {
                                                dumpAPIValidate(288, true);
                                            } else {
                                                dumpAPIValidate(288, false);
                                            }
                                            dumpAPISetValidate(288, true);
                                        }
                                        if ((String)vSendMail.elementAt(z + 7) != null) {
                                            String taBody = (String)vSendMail.elementAt(z + 7);
                                            dumpAPIName(24);
                                            timerRef = p.addDataItemRef(timerName + "Body", "STRING", taBody);
                                            dumpAPISetValidate(24, true);
                                            dumpAPIName(293);
                                            ta.setSendMailActionBody(timerRef.getName());
                                            dumpAPISetValidate(293, true);
                                            dumpAPIName(284);
                                            if ((ta.getSendMailActionBody()).equals(timerName + "Body")) {
                                                dumpAPIValidate(284, true);
                                            } else {
                                                dumpAPIValidate(284, false);
                                            }
                                            dumpAPISetValidate(284, true);
                                        }
                                    }//end of if statement - if(timerName.equals(vSendMail.elementAt(z)))
                                }//end of for loop - for(int z=0;z<vSendMail.size();z=z+8)
                            }//end of if statement - if(vSendMail.size()>0)
                            if (vScript.size() > 0) {
                                // vScript is read in groups of three: timer name, action type,
                                // script text. The text is stored as a STRING data item named
                                // timer name plus "Script".
                                for (int z = 0; z < vScript.size(); z = z + 3) {
                                    if (timerName.equals((String)vScript.elementAt(z))) {
                                        if ((String)vScript.elementAt(z + 1) != null) {
                                            String taScriptType = (String)vScript.elementAt(z + 1);
                                            if (taScriptType.equalsIgnoreCase("SCRIPT")) {
                                                dumpAPIName(24);
                                                ta = td.addTimerAction(2);
                                                dumpAPISetValidate(24, true);
                                                dumpAPIName(298);
                                                ta.setType(2);
                                                dumpAPISetValidate(298, true);
                                                dumpAPIName(289);
                                                if (ta.getType() == 2) {
                                                    dumpAPIValidate(289, true);
                                                } else {
                                                    dumpAPIValidate(289, false);
                                                }
                                                dumpAPISetValidate(289, true);
                                            }
                                        }
                                        if ((String)vScript.elementAt(z + 2) != null) {
                                            String taScript = (String)vScript.elementAt(z + 2);
                                            if (taScript != null) {
                                                dumpAPIName(24);
                                                timerRef = p.addDataItemRef(timerName + "Script", "STRING", taScript);
                                                dumpAPISetValidate(24, true);
                                                dumpAPIName(291);
                                                ta.setScriptAction(timerRef.getName());
                                                dumpAPISetValidate(291, true);
                                                dumpAPIName(282);
                                                if ((ta.getScriptAction()).equals(timerName + "Script")) {
                                                    dumpAPIValidate(282, true);
                                                } else {
                                                    dumpAPIValidate(282, false);
                                                }
                                                dumpAPISetValidate(282, true);
                                            }
                                        }
                                    }//end of if statement - if(timerName.equals(vScript.elementAt(z)))
                                }//end of for loop - for(int z=0;z<vScript.size();z=z+3)
                            }//end of if statement - if(vScript.size()>0)
                            if (vEscalate.size() > 0) {
                                // vEscalate is read in groups of three: timer name, action type,
                                // name list. The list is stored as a STRING data item named timer
                                // name plus "EscalateList".
                                for (int z = 0; z < vEscalate.size(); z = z + 3) {
                                    if (timerName.equals((String)vEscalate.elementAt(z))) {
                                        if ((String)vEscalate.elementAt(z + 1) != null) {
                                            String taEscalateType = (String)vEscalate.elementAt(z + 1);
                                            if (taEscalateType.equalsIgnoreCase("ESCALATE")) {
                                                dumpAPIName(24);
                                                ta = td.addTimerAction(3);
                                                dumpAPISetValidate(24, true);
                                                dumpAPIName(298);
                                                ta.setType(3);
                                                dumpAPISetValidate(298, true);
                                                dumpAPIName(289);
                                                if (ta.getType() == 3) {
                                                    dumpAPIValidate(289, true);
                                                } else {
                                                    dumpAPIValidate(289, false);
                                                }
                                                dumpAPISetValidate(289, true);
                                            }
                                        }
                                        if ((String)vEscalate.elementAt(z + 2) != null) {
                                            String taEscalate = (String)vEscalate.elementAt(z + 2);
                                            if (taEscalate != null) {
                                                dumpAPIName(24);
                                                timerRef = p.addDataItemRef(timerName + "EscalateList", "STRING", taEscalate);
                                                dumpAPISetValidate(24, true);
                                                dumpAPIName(290);
                                                ta.setEscalateActionNameList(timerRef.getName());
                                                dumpAPISetValidate(290, true);
                                                dumpAPIName(281);
                                                if ((ta.getEscalateActionNameList()).equals(timerName + "EscalateList")) {
                                                    dumpAPIValidate(281, true);
                                                } else {
                                                    dumpAPIValidate(281, false);
                                                }
                                                dumpAPISetValidate(281, true);
                                            }
                                        }
                                    }//end of if statement - if(timerName.equals(vEscalate.elementAt(z)))
                                }//end of for loop - for(int z=0;z<vEscalate.size();z=z+3)
                            }//end of if statement - if(vEscalate.size()>0)
                            // The finished timer fills its slot after the existing timers.
                            tDefs[k] = td;
                            j++;
                        }//end of for statement - for (k = i, j = 0; k < i + listLength; k++)
                        // With nFlag set, timers are written through the Node interface. Otherwise
                        // they go through the concrete ActivityNode (type 2) or DelayNode (type
                        // 8), and any other node type is left untouched. Either way the full
                        // combined array replaces the node's timers and then fixes their order.
                        if (nFlag) {
                            dumpAPIName(197);
                            tNode.setTimers(tDefs);
                            dumpAPISetValidate(197, true);
                            dumpAPIName(187);
                            tNode.reorderTimers(tDefs);
                            dumpAPISetValidate(187, true);
                        } else {
                            if (tNode.getType() == 2) {
                                ActivityNode an = null;
                                an = (ActivityNode)tNode;
                                dumpAPIName(92);
                                an.setTimers(tDefs);
                                dumpAPISetValidate(92, true);
                                dumpAPIName(95);
                                an.reorderTimers(tDefs);
                                dumpAPISetValidate(95, true);
                            }
                            if (tNode.getType() == 8) {
                                DelayNode dn = null;
                                dn = (DelayNode)tNode;
                                dumpAPIName(149);
                                dn.setTimers(tDefs);
                                dumpAPISetValidate(149, true);
                                dumpAPIName(151);
                                dn.reorderTimers(tDefs);
                                dumpAPISetValidate(151, true);
                            }
                        }
                    }//end of if statement - if(listLength>0)
                }//end of if statement - if(vtName.size()>0)
                dumpAPIName(305);
                TimerAction tmpTa[] = td.getTimerActions();
                dumpAPISetValidate(305, true);
                if (tmpTa.length > 0) {
                    for (int k = 0; k < tmpTa.length; k++) {
                        dumpAPIName(298);
                        if (tmpTa[k].getType() == 1 || tmpTa[k].getType() == 2 || tmpTa[k].getType() == 3) {
                            dumpAPIValidate(298, true);
                        } else {
                            dumpAPIValidate(289, false);
                        }
                        dumpAPISetValidate(289, true);
                    }
                }//end of if statement if(tmpTa.length>0)
            }//end of if statement - if(tNode!=null)
            // The stack is emptied on success, so the next call starts with no leftover codes.
            stck.removeAllElements();
        } catch (ModelException me) {
            // The Integer code on top of the stack is reported as failed and the ones popped after
            // it as passed. Afterwards the exception itself is reported.
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }//end of method - addNodeTimerList

    /**
     * Adds one form, by name and path, to the node registered under nName. A null name skips the
     * whole step.
     */
    public void addForm(String nName, String fName, String fPath, boolean nFlag) {
        //this method adds a form to nodes
        Node tNode = null;
        try {
            if (nName != null) {
                for (int i = 0; i < v.size(); i = i + 2) {
                    if (((String)v.elementAt(i)).equals(nName)) {
                        tNode = (Node)v.elementAt(i + 1);
                    }
                }

                dumpAPIName(184);
                // Only start nodes (type 0) and activity nodes (type 2) receive the form; other
                // types are skipped.
                if (tNode.getType() == 0 || tNode.getType() == 2) {
                    // With nFlag set, the form is added through the Node interface. Otherwise it
                    // goes through the concrete ActivityNode or StartNode.
                    if (nFlag) {
                        dumpAPIName(154);
                        tNode.addForm(fName, fPath);
                        dumpAPISetValidate(154, true);
                    } else {
                        if (tNode.getType() == 2) {
                            ActivityNode an = null;
                            an = (ActivityNode)tNode;
                            dumpAPIName(70);
                            an.addForm(fName, fPath);
                            dumpAPISetValidate(70, true);
                        }
                        if (tNode.getType() == 0) {
                            StartNode sn = null;
                            sn = (StartNode)tNode;
                            dumpAPIName(57);
                            sn.addForm(fName, fPath);
                            dumpAPISetValidate(57, true);
                        }
                    }
                }
                dumpAPISetValidate(184, true);
            }//end of if statement - if(nName!=null)
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /**
     * Appends the forms in formName and formPath to the node registered under nName. A null or
     * unknown name, or an empty formName, changes nothing.
     */
    public void setForms(String nName, Vector formName, Vector formPath, boolean nFlag) {
        //this method appends the given forms to the node's existing forms
        Node tNode = null;
        int tType = 0;
        int listLength = formName.size();
        String tStr = null;
        FormRef fRef[] = null;
        FormRef fRef1[] = null;
        try {
            if (nName != null) {
                for (int i = 0; i < v.size(); i = i + 2) {
                    if (((String)v.elementAt(i)).equals(nName)) {
                        tNode = (Node)v.elementAt(i + 1);
                    }
                }
            }
            if (tNode != null) {
                dumpAPIName(184);
                // Only start nodes (type 0) and activity nodes (type 2) take forms; other node
                // types are passed over without error.
                if (tNode.getType() == 2 || tNode.getType() == 0) {
                    if (listLength > 0) {
                        fRef1 = tNode.getForms();
                        // The existing forms are rebuilt as new FormRef objects from their name
                        // and path, and the new forms are appended after them. For example, 1
                        // existing form and 2 names give an array of 3.
                        fRef = new FormRef[listLength + fRef1.length];
                        int i = 0;
                        dumpAPIName(345);
                        for (i = 0; i < fRef1.length; i++) {
                            // Copies are made from name and path, so the new array does not share
                            // FormRef objects with the node's old array.
                            fRef[i] = WFObjectFactory.getFormRef(fRef1[i].getName(), fRef1[i].getPath());
                        }
                        dumpAPISetValidate(345, true);
                        dumpAPIName(325);
                        dumpAPIName(326);
                        int k = 0;
                        if (k < listLength) {
                            // formName and formPath are read at the same index k, so formPath
                            // needs at least as many entries as formName.
                            for (int j = i; j < (listLength + fRef1.length); j++) {
                                fRef[j] = WFObjectFactory.getFormRef("", "");
                                fRef[j].setName((String)formName.elementAt(k));
                                fRef[j].setPath((String)formPath.elementAt(k));
                                k++;
                            }
                        }
                        dumpAPISetValidate(325, true);
                        dumpAPISetValidate(326, true);
                        // With nFlag set, forms are written through the Node interface. Otherwise
                        // they go through ActivityNode (type 2) or StartNode (type 0). In both
                        // paths the combined array replaces the node's forms.
                        if (nFlag) {
                            dumpAPIName(159);
                            tNode.setForms(fRef);
                            dumpAPISetValidate(159, true);
                        } else {
                            if (tNode.getType() == 2) {
                                ActivityNode an = null;
                                an = (ActivityNode)tNode;
                                dumpAPIName(86);
                                an.setForms(fRef);
                                dumpAPISetValidate(86, true);
                            }
                            if (tNode.getType() == 0) {
                                StartNode sn = null;
                                sn = (StartNode)tNode;
                                dumpAPIName(66);
                                sn.setForms(fRef);
                                dumpAPISetValidate(66, true);
                            }
                        }
                    }//end of if statement - if(listLength>0)
                }//end of if - if(tNode.getType()==2 || tNode.getType()==0)
                dumpAPISetValidate(184, true);
            }//end of if statement - if(tNode!=null)
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }//end of method - public void setForms(String nName,Vector formName,Vector formPath,boolean nFlag)

    /**
     * Creates a start node in the plan, sets its optional name, description and position, and then
     * registers it by name.
     */
    public void addStartNode(String Name, String Desc, int x, int y) {
        try {
            dumpAPIName(21);
            dumpCheckpoint(4);
            // Type 0 creates a start node, which is why the result can be cast to StartNode.
            StartNode sn = (StartNode)p.addNode(Name, 0);
            dumpAPISetValidate(21, true);
            if (Name != null) {
                dumpAPIName(67);
                sn.setName(Name);
                dumpAPISetValidate(67, true);
            }
            if (Desc != null) {
                dumpAPIName(65);
                sn.setDesc(Desc);
                dumpAPISetValidate(65, true);
            }
            // The position is set only when at least one coordinate is positive, so (0, 0) keeps
            // the node's default position.
            if (x > 0 || y > 0) {
                dumpAPIName(68);
                sn.setPosition(new Point(x, y));
                dumpAPISetValidate(68, true);
            }
            // Registering the node under its name is what lets the timer and form methods find it
            // later by that name.
            addToVector(Name, (Node)sn);
            addToValVector(Name, sn.getPlan(), sn.getNodeId());
            dumpCheckpoint(30, sn.getName(), sn.getNodeId());
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

}
