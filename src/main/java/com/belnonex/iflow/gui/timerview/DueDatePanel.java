package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.planview.BasePropertyTabPane;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ActivityNodeInstance;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.VotingActivityNodeInstance;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Due-date property tab for one node, working either on the plan definition or on a running
 * process instance.
 */
public class DueDatePanel extends BasePropertyTabPane {

    private Plan plan;
    private ProcessInstance process = null;
    private Node actNodeDef;
    private NodeInstance nodeInst = null;
    private TimerTypePanel typePnl;
    private TimerActionPanel actionPnl;
    private boolean editMode;
    private TimerDefEx timerWrapper;
    private boolean scriptTimerPanel = false;
    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

  /**
   * Plan definition constructor - Edit mode is taken from the plan
   *
   * @param pl Plan model
   * @param actNode Node for which the duedate is to be defined(Edited)
   */
  public DueDatePanel(WFApp wfapp, Plan pl, Node actNode) throws ModelException {
    // -1 means no current due date, so buildUI shows no status row.
    init(wfapp, pl, actNode, -1L);
  }

  /**
   * Process instance constructor - Edit mode is taken from the plan
   *
   * @param pl Plan model
   * @param ni Activity node instance for which the duedate is to be defined(Edited)
   * @param pi Process instance the node instance belongs to
   */
  public DueDatePanel(WFApp wfapp, Plan pl, NodeInstance ni, ProcessInstance pi) throws ModelException {
    // These must be set before init, because buildUI and getUda read process and nodeInst.
    process = pi;
    nodeInst = ni;
    actNodeDef = pl.getNode(ni.getNodeId());
    long ddtime = -1L;
    // Only these two instance types carry a due date. Any other type keeps -1.
    if (ni instanceof ActivityNodeInstance) {
        Date dd = ((ActivityNodeInstance) ni).getDueDate();
        if (dd != null) {
            ddtime = dd.getTime();
        }
    } else if (ni instanceof VotingActivityNodeInstance) {
        Date dd = ((VotingActivityNodeInstance) ni).getDueDate();
        if (dd != null) {
            ddtime = dd.getTime();
        }
    }

    init(wfapp, pl, actNodeDef, ddtime);
  }

  private void init(WFApp wfapp, Plan pl, Node actNode, long currentDueDateExpTime) throws ModelException {
    // Every Throwable is caught and printed here, so init never throws ModelException and the
    // panel may be left partly built.
    try {
      String timerPanelStyle = wfapp.getApplet().getParameter("TimerPanelStyle");

      // A missing parameter or "Script" in any case selects the script style. Any other value
      // selects the action style, which adds action 5 and applies action set attributes.
      if(timerPanelStyle != null) {
        if(timerPanelStyle.equalsIgnoreCase("Script"))
          this.scriptTimerPanel = true;
        else
          this.scriptTimerPanel = false;
      } else
        this.scriptTimerPanel = true;


      actNodeDef = actNode;

      plan = pl;
      editMode = plan.isInEditMode();

      // buildUI creates typePnl and actionPnl, so it must run before they are used below.
      buildUI(currentDueDateExpTime);
      actionPnl.initialize(wfapp, editMode, plan, actNodeDef);
      displayDueDate(actNode.getDueDateDef()); // this function builds timerwrapper
      typePnl.setEnabled(editMode);
      actionPnl.setEnabled(editMode);
    } catch(Throwable t) { t.printStackTrace(); }
  }

  public void applyChanges() {

    Log.println(2, "DueDatePanel: applyChanges()");

    // Do not try to make any changes if in view mode
    if (!editMode) {
        return;
    }

    try {
        String timeval = typePnl.getTime();
        // An invalid time removes the whole due date together with its timer data items. The user
        // is warned only when actions had been defined.
        if(!isValidTimeValue(typePnl.getType(), timeval)) {
            // Warn if any actions have been added
            int actionCount = 0;
            try {
                actionCount= actionPnl.getJavaActionSet().getActionCount();
            } catch (Exception e) {
                // Ignore; treat as no actions
                actionCount=0;
            }

            if (actionCount>0) {
                WindowUtil.errDlg(ErrorMessage.INVALID_INPUT_PARAMETER, msgCat.getMsg("Due date that has been set is invalid."));
            }

            //Remove the DueDate Timer nevertheless..
            actNodeDef.setDueDateDef(null);
            removeTimerDataItems(timerWrapper);

            return;
        }
        // The timer's data items are then re-added to the plan or process, each replacing any item
        // of the same name, and the definition is attached last.
        timerWrapper.setType(typePnl.getType());
        timerWrapper.setTimeValue(timeval);

        if(!scriptTimerPanel)
          this.actionPnl.applyActionSetAttributes(timerWrapper);

        // Finally add all usr defd data if any
        Hashtable table = timerWrapper.getDataItems();
        Iterator itr =  table.keySet().iterator();
        while(itr.hasNext()) {
            String name = (String)itr.next();
            DataItemRef di = (DataItemRef)table.get(name);
            addUda(name, di.getType(), di.getValue());
        }

        actNodeDef.setDueDateDef(timerWrapper.getTimerDef());

    } catch (ModelException mex) {
       Log.println(0, "DueDatePanel.applyChanges: " + mex);
       WindowUtil.errDlg(ErrorMessage.COULD_NOT_DELETE_PROCESS_TIMER, mex);
       mex.printStackTrace();
    }
  }

  private void addUda(String name, String type, String value) throws ModelException
  {
    Log.println(2, "DueDatePanel.addUdas(): name=" + name + ", type=" + type + ", value=" + value);

    DataItemRef item = getUda(name);

    // Process mode edits instance data items. Plan mode edits the plan's data item refs.
    if (process != null)   {
      // if a DataItemRef with the same name already exists, then get rid of it...
      if (item!=null) {
        process.removeDataItem(name);
      }

      // Create a temp var with the same name with the one retreived from the timerwrapper,
      // but initialized with the datatype information retreived from the timerwrapper
      // itself as well.
      item = process.addDataItem(name, type, value);
    } else {
      // if a DataItemRef with the same name already exists, then get rid of it...
      if (item!=null) {
        plan.removeDataItemRef(name);
      }

      // Create a temp var with the same name with the one retreived from the timerwrapper,
      // but initialized with the datatype information retreived from the timerwrapper
      // itself as well.
      item = plan.addDataItemRef(name, type, value);
    }
  }

  private DataItemRef getUda(String udaName) throws ModelException
  {
    if (process != null)   {
      return process.getDataItem(udaName);
    } else {
      return plan.getDataItemRef(udaName);
    }
  }

  private void removeTimerDataItems(TimerDefEx forTimer) throws ModelException
  {
    Log.println(2, "DueDatePanel.removeDataItems()");

    Iterator itr = forTimer.getDataItems().keySet().iterator();

    while (itr.hasNext()) {
      String strName = (String)itr.next();
      if (process != null)   {
        DataItem x = process.getDataItem(strName);
        if (x!=null) {
            process.removeDataItem(strName);
        }
      } else {
        DataItemRef x = plan.getDataItemRef(strName);
        if (x!=null) {
            plan.removeDataItemRef(strName);
        }
      }
    }
  }

  public String getTabTitle()
  {
      return msgCat.getMsg("Due Date");
  }

  private void displayDueDate(TimerDef td) throws ModelException 
  {
    Log.println(2, "DueDatePanel.displayDueDate()");
    typePnl.setPeriodicVisible(false);
    if(td != null) {
        // td.getTime() names a data item, and the time shown is that item's value.
        typePnl.setType(td.getType(), (getUda(td.getTime())).getValue());
      typePnl.setTime((getUda(td.getTime())).getValue());

          DataItemRef[] udas = plan.getDataItemRefs();
      if (process !=null) {
          //If Process instance argument is present then only the timer action
          // attributes can be defined from the list of data items available
          // for the process
          udas = process.getDataItems();
      }

      timerWrapper = new TimerDefEx(TimerDefEx.CONTAINER_ACTIVITY, udas, td);
      if(!this.scriptTimerPanel)
        timerWrapper.addTimerAction(5);
      actionPnl.displayTimerActions(timerWrapper);
    }
    else {
      String nm = actNodeDef.getName() + msgCat.getMsg("Due Date");

      // truncate to 30 chars only
      if (nm.length() > 30) {
        // The last 30 characters are kept, so the due-date suffix survives. A 42-character name
        // becomes substring(12).
        nm = nm.substring( nm.length() - 30 );
      }

      // A new timer is always built from the plan refs, even in process mode.
      timerWrapper = new TimerDefEx(TimerDefEx.CONTAINER_ACTIVITY, plan.getDataItemRefs(), nm);

      if(!this.scriptTimerPanel)
        timerWrapper.addTimerAction(5);

      typePnl.setType(timerWrapper.getTimerDef().getType(), "");
      typePnl.setTime("");
      actionPnl.displayTimerActions(timerWrapper);
    }

  }

  private void buildUI(long currentDueDateExpTime) {

    setToolTipText(msgCat.getMsg("DUE_DATE_TOOLTIP"));
    setHelpFileName("DefineDueDate.html");

    // Three rows: type, actions, then either the status row or the Clear button. Status needs a
    // process and Clear needs none, so they never both appear.
    setLayout(new GridLayout(3,1,10,0));

    typePnl = new TimerTypePanel();
    add(typePnl);

    actionPnl = new TimerActionPanel();
    add(actionPnl);

    // The status row is shown only for a running instance whose due date is positive.
    if(currentDueDateExpTime > 0L && process != null) {
      JPanel statPnl = new JPanel();
      statPnl.setLayout(new BoxLayout(statPnl, BoxLayout.X_AXIS));
      statPnl.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Status")));
      statPnl.setMinimumSize(new Dimension(actionPnl.getWidth(), statPnl.getPreferredSize().height));
      // Show a state icon for a node instance in state 3
      if(nodeInst.getState() == NodeInstance.STATE_RUNNING) {
        Resources rsrc = new Resources(this);
        Image img = null;
        // The clock icon means the due date is still ahead. The warning icon means it has passed.
        if(currentDueDateExpTime > System.currentTimeMillis()) {
          img = rsrc.loadImage("clock.jpg");
        }
        else {
          img = rsrc.loadImage("warning.jpg");
        }
        statPnl.add(new JLabel(new ImageIcon(img)));
        statPnl.add(Box.createHorizontalStrut(5));
      }
      statPnl.add(new JLabel(msgCat.getMsg("EXPIRATION_TIME_KEY")));
      statPnl.add(Box.createHorizontalStrut(10));
      Date dt = new Date(currentDueDateExpTime);
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
      statPnl.add(new JLabel(df.format(dt)));
      statPnl.add(Box.createHorizontalGlue());

      add(statPnl);
    }

    if (process == null) { // 'Clear' button is not necessary in run-time mode
    JPanel btmPanel = new JPanel();
    btmPanel.setLayout(new GridBagLayout());
    JButton clearBtn = new JButton(msgCat.getMsg("Clear"));
    clearBtn.setActionCommand("Clear");
    clearBtn.setEnabled(editMode);
    clearBtn.addActionListener(new ActionListener()
        {

          public void actionPerformed(ActionEvent evt)
          {
            // Clear performed action
            if (evt.getActionCommand().equals("Clear")) {
              // Type 0 with "0" fails isValidTimeValue, so applying after Clear removes the due
              // date.
              typePnl.setType(0, "0");
              typePnl.setTime("");
              if(scriptTimerPanel)
                actionPnl.displayTimerActions(null);
              else
                actionPnl.removeTimerDefEx();
            }

          }
        }
    );
    btmPanel.add(clearBtn, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 26, new Insets(0, 80, 0, 0), 0, 0));

    add(btmPanel);
    }
  }

  /**
   * Type 0 needs text other than "" or "0". Type 1 must parse as a long no earlier than now, and
   * text that is not a long throws NumberFormatException. All other types pass.
   */
  private boolean isValidTimeValue(int timerType, String timeValue) {
    switch (timerType) {

      case 0: {

        if ((timeValue.length() == 0) || (timeValue.equals("0")))
          return false;
        break;
      }

      case 1: {

        long t = Long.parseLong(timeValue);
        if (t < System.currentTimeMillis()) {
          return false;
        }
        break;
      }

      case 4: {

        // Type 4 rejects empty text, and text that ends with "T(00:00:00);" without starting with
        // "BD(".
        if ((timeValue.length() == 0) || (!timeValue.startsWith("BD(") && timeValue.endsWith("T(00:00:00);")))
          return false;
        break;
      }

      default:
        break;
    }
    return true;
  }

}
