package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.planview.BasePropertyTabPane;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for displaying and maintaining trigger definitions for a plan or an
 * activity. If the plan is in edit mode, trigger edits are kept in a cache
 * keyed by trigger name and reconciled with the model when changes are
 * applied.
 */
public class TriggerTabPanel extends BasePropertyTabPane implements ActionListener, ListSelectionListener {

  /** the plan we are working with */
  private Plan plan;

  /** the activity we are working with, or null when working on the plan */
  private Node activity;

  /** message catalog for internationalized messages */
  private MessageCatalog msgCat;

  /** mapping of trigger name to trigger def */
  private TreeMap trigNameMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);

  /** sequence of tabs in this tab factory */
  private ArrayList tabs = new ArrayList();

  /** WFApp */
  private WFApp wfapp;

  /**
   * the currently viewed trigger def - this is set when setTrigger is called
   * and unset when a trigger is deleted
   */
  private TriggerDef viewingTrg = null;

  /** Event tab - created here and added to the trigger tabs */
  private EventTrigTab eventTab;

  private ArrayList lstnrs;

  /** gui stuff */
  private JTabbedPane trigTabPane = new JTabbedPane(); // all tabs viewing/editing

  // list of trigger names
  private JList trigsList = new JList();

  private JButton newTrgBtn = new JButton();

  private JButton deleteTrgBtn = new JButton();

  /**
   * @param frame
   * @param wfApp
   * @param plan
   * @param activity the activity, or null for plan triggers
   */
  public TriggerTabPanel(JFrame frame, WFApp wfApp, Plan plan, Node activity) {
    this.plan = plan;
    this.activity = activity;
    this.wfapp = wfApp;
    this.msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    // Runs after plan and activity are set, because buildUI chooses and creates the activity-only
    // tabs from them.
    buildUI();
    DefaultListModel lm = new DefaultListModel();
    TriggerDef defs[] = null;
    try {
      // get and hash all the triggers on this plan/activity
      if (activity!=null){
        defs = activity.getTriggers();
      } else {
        defs = plan.getTriggers();
      }
      if (defs != null) {
        for (int i = 0; i < defs.length; i++) { // populate the table
          if (plan.isInEditMode()){
            // In edit mode each def is wrapped in a cache copy, so edits stay out of the model
            // until applyChanges reconciles them.
            TriggerDef one = new CacheTriggerDefImpl(defs[i], plan.getState());
            trigNameMap.put(defs[i].getName(), one);
          }else{
            trigNameMap.put(defs[i].getName(), defs[i]);
          }
        }
      }
      // populate the list
      for (Iterator itr = trigNameMap.keySet().iterator(); itr.hasNext();)
        lm.addElement(itr.next());
    } catch (ModelException mex) {
      // On failure the list is left empty, because the names are copied into it only after the
      // loop finishes.
      Log.println(0, "TriggerTabPanel.<constructor>: " + mex);
      WindowUtil.errDlg(mex.getErrorCode(), mex);
    }
    trigsList.setModel(lm);
    trigsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // set the states of all the tabs
    setTabsEditable(false);
    // setTabsEditable(false) disabled the add button; in edit mode it is enabled so a trigger can
    // be added even when there are none.
    if (plan.isInEditMode()) {
      newTrgBtn.setEnabled(true);
    }
    // if appropriate - show the trigger details of the first trigger
    if (defs != null && defs.length > 0) {
      // Selecting fires valueChanged, which shows the first trigger; viewingTrg is still null, so
      // nothing is validated first.
      trigsList.setSelectedIndex(0);
      // Called after the list model is set, because the remove button's state depends on the list
      // size.
      setTabsEditable(plan.isInEditMode());
    }
  }

  /* build the GUI */
  private void buildUI() {
    this.setToolTipText(msgCat.getMsg("Displays Activity Triggers"));
    this.setHelpFileName("MakeChoiceTriggers.html");
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    JPanel tmp, tmp1;
    tmp = new JPanel();
    tmp.setLayout(new BoxLayout(tmp, BoxLayout.X_AXIS));
    trigsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    trigsList.addListSelectionListener(this);
    tmp.add(Box.createRigidArea(new Dimension(5, 0)));
    JScrollPane sp = new JScrollPane(trigsList);
    // Min, preferred and max sizes are all 350x55 so the BoxLayout never stretches or shrinks the
    // list.
    Dimension d = new Dimension(350, 55);
    sp.setMinimumSize(d);
    sp.setPreferredSize(d);
    sp.setMaximumSize(d);
    tmp.add(sp);
    tmp.add(Box.createRigidArea(new Dimension(5, 0)));
    tmp1 = new JPanel();
    tmp1.setLayout(new BoxLayout(tmp1, BoxLayout.Y_AXIS));
    newTrgBtn.setText(msgCat.getMsg("Add..."));
    deleteTrgBtn.setText(msgCat.getMsg("Remove"));
    // Both buttons take the Remove button's preferred size so they are the same width.
    d = deleteTrgBtn.getPreferredSize();
    newTrgBtn.setMinimumSize(d);
    newTrgBtn.setPreferredSize(d);
    newTrgBtn.addActionListener(this);
    deleteTrgBtn.setMinimumSize(d);
    deleteTrgBtn.setPreferredSize(d);
    deleteTrgBtn.addActionListener(this);
    tmp1.add(newTrgBtn);
    tmp1.add(Box.createRigidArea(new Dimension(0, 5)));
    tmp1.add(deleteTrgBtn);
    tmp1.add(Box.createVerticalGlue());
    tmp.add(tmp1);
    tmp.add(Box.createHorizontalGlue());
    this.add(Box.createRigidArea(new Dimension(0, 5)));
    this.add(tmp);
    this.add(Box.createRigidArea(new Dimension(0, 10)));
    // now add the base tabs
    BaseTriggerPropTab generalTab = createGeneralTab();
    // The order of tabs is the order in which tabs are applied, validated, cleared and shown, and
    // it matches the tab pane order.
    tabs.add(generalTab);
    trigTabPane.addTab(generalTab.getTabTitle(), null, generalTab, generalTab.getToolTipText());
    // eventTab must exist before getEventTypeCount or getEventBrowser is called.
    eventTab = createEventTab();
    tabs.add(eventTab);
    trigTabPane.addTab(eventTab.getTabTitle(), null, eventTab, eventTab.getToolTipText());
    //Ordering: General; Event; DataVarMap; corrmap; choice
    DataMappingTrigTab varMapPnl = null;
    varMapPnl = new DataMappingTrigTab(this, true);
    tabs.add(varMapPnl);
    trigTabPane.addTab(varMapPnl.getTabTitle(), null, varMapPnl, varMapPnl.getToolTipText());
    // add listener so that the data mapping tab reacts when the event type changes
    eventTab.addEventTypeChangeListener(varMapPnl);

    if (activity != null) {
      CorrelationMapTab corrMapPnl = new CorrelationMapTab(this, activity);
      tabs.add(corrMapPnl);
      trigTabPane.addTab(corrMapPnl.getTabTitle(), null, corrMapPnl, corrMapPnl.getToolTipText());
    }
    if (activity != null) {
      ChoiceSelectionTab choicePnl = new ChoiceSelectionTab(this, activity);
      tabs.add(choicePnl); // Activity only
      trigTabPane.addTab(choicePnl.getTabTitle(), null, choicePnl, choicePnl.getToolTipText());
    }
    this.add(trigTabPane); // fill the rest of the panel
  }

  /**
   * Return the number of event type rules that are assigned to receive events
   * for this panel.
   */
  public int getEventTypeCount() {
    return eventTab.getEventTypeCount();
  }

  /** Apply any changes made to the trigger defs */
  public void applyChanges() {
    if (viewingTrg != null) {
      saveTabEditsToCache();
      // viewingTrg stays set, so later edits to the still-displayed trigger are validated and
      // saved by a later apply or selection change.
    }
    reconcileCache();
  }

  //store editable trigger properties in cache
  private void saveTabEditsToCache() {
    for (int i = 0; i < tabs.size(); i++)
      ((BaseTriggerPropTab) tabs.get(i)).applyChanges();
  }

  /** Close all tabs and release resources used */
  public void close() {
    for (int i = 0; i < tabs.size(); i++)
      ((BaseTriggerPropTab) tabs.get(i)).close();

    // Only the cache is cleared; pending tab edits are not applied.
    trigNameMap.clear();
  }

  /**
   * Run validation on properties of trigger. Validation takes place on the last
   * trigger viewed in the tabs
   * 
   * @return false if there is a validation error.
   */
  public boolean validateChanges() {
    // Stops at the first tab that fails; with no viewed trigger the result is always true.
    boolean innocent = true;
    if (viewingTrg != null) {
      for (int i = 0; i < tabs.size(); i++) {
        if (!((BaseTriggerPropTab) tabs.get(i)).validateChanges()) {
          innocent = false;
          break;
        }
      }
    }
    return innocent;
  }

  //clear tabs of all triggers
  private void clearAllTabs() {
    for (int i = 0; i < tabs.size(); i++)
      ((BaseTriggerPropTab) tabs.get(i)).clear();
  }

  //display values of an trigger
  private void setTrigger(TriggerDef showThis) {
    this.viewingTrg = showThis;
    for (int i = 0; i < tabs.size(); i++)
      ((BaseTriggerPropTab) tabs.get(i)).setTrigger(showThis);
  }

  private void setTabsEditable(boolean editable) {
    newTrgBtn.setEnabled(editable);
    // Remove stays disabled while the list is empty, whatever editable is.
    if (this.trigsList.getModel().getSize() == 0)
      this.deleteTrgBtn.setEnabled(false);
    else
      this.deleteTrgBtn.setEnabled(editable);
    for (int i = 0; i < tabs.size(); i++)
      ((BaseTriggerPropTab) tabs.get(i)).setEditable(editable);
  }

  /** Handles new and remove trigger button clicks */
  public void actionPerformed(ActionEvent e) {
    try {
      if (e.getSource() == newTrgBtn) {
        // Adding is abandoned while the viewed trigger's edits fail validation.
        if (!saveEditsInProgress())
          return;
        String nm = WindowUtil.showInputDialog(msgCat.getMsg("Name"), ErrorMessage.ENTER_PROMPT, msgCat.getMsg("Trigger Name"));
        // Null when the input dialog is cancelled.
        if (nm != null && !trigNameMap.containsKey(nm)) {
          // The trigger type is 0 for a plan and 1 for an activity, the same values reconcileCache
          // passes to addTrigger.
          int trigType=0; //if activity, then context level
          if (activity != null){ trigType=1;}
          viewingTrg = new CacheTriggerDefImpl(trigType, plan.getState());
          viewingTrg.setName(nm);
          trigNameMap.put(nm, viewingTrg); // put in temp table
          clearAllTabs(); // clear out all the tabs fields
          setTrigger(viewingTrg);
          setTabsEditable(true); // enable the tabs fields
          ((DefaultListModel) trigsList.getModel()).addElement(nm); // add to the list
          // set selected value to this trigger
          trigsList.removeListSelectionListener(this);
          trigsList.setSelectedValue(nm, true);
          trigsList.addListSelectionListener(this);
        }
      } else if (e.getSource() == deleteTrgBtn) {
        deleteSelectedTrigger();
      }
    } catch (ModelException mex) {
      Log.println(0, "TriggerTabPanel.New.actionPerformed(): " + mex);
      mex.printStackTrace();
      WindowUtil.errDlg(mex.getErrorCode(), mex);
    }
  }

  /** Handles changing of the current selected trigger */
  public void valueChanged(ListSelectionEvent e) {

    try {
      String selName = (String) trigsList.getSelectedValue();
      if (selName != null) {
        // If the viewed trigger fails validation, the selection is moved back to it. The listener
        // is detached meanwhile so the move does not re-enter this method.
        if (saveEditsInProgress()) { // save any pending edits
          setTrigger((TriggerDef) trigNameMap.get(selName));
        } else if (viewingTrg != null) {
          // keep the invalid trigger selected
          trigsList.removeListSelectionListener(this);
          trigsList.setSelectedValue(viewingTrg.getName(), true);
          trigsList.addListSelectionListener(this);
        }
      }
    } catch (ModelException mex) {
      Log.println(0, "TriggerTabPanel.valueChanged(): " + mex);
      WindowUtil.errDlg(mex.getErrorCode(), mex);
    }
  }

  private BaseTriggerPropTab createGeneralTab() {
    return new GeneralTrigTab(this);
  }

  private EventTrigTab createEventTab() {
    return new EventTrigTab(this);
  }

  /* Validate the viewed trigger and save its edits to cache */
  private boolean saveEditsInProgress() throws ModelException {
    boolean saved = true;
    if (viewingTrg != null) {
      if (validateChanges())
        saveTabEditsToCache();
      else
        saved = false;
    }
    return saved;
  }

  public EventBrowser getEventBrowser() {
    return this.eventTab.getEventBrowser();
  }

  private void deleteSelectedTrigger() {
    String delTrgName = (String) trigsList.getSelectedValue();
    if (delTrgName == null)
      return;
    //remove from cache
    TriggerDef delTrg = (TriggerDef) trigNameMap.remove(delTrgName);
    //remove from list
    ((DefaultListModel) trigsList.getModel()).removeElement(delTrgName);
    //unview
    viewingTrg = null;
    //show next trigg
    if ((this.trigsList.getModel().getSize()) > 0)
      this.trigsList.setSelectedIndex(0);
    else {
      this.setTabsEditable(false);
      clearAllTabs();
      // setTabsEditable(false) also disabled the add button, so it is enabled again to let a first
      // trigger be added.
      newTrgBtn.setEnabled(true);
    }
  }

  /*
   * Iterate through the model defs and check that every model def has a
   * corresponding entry in the cache. Remove stale entries from the model and
   * add new ones.
   */
  private void reconcileCache() {
    // Outside edit mode the map holds model defs rather than CacheTriggerDefImpl, so the casts
    // below are only valid inside this check.
    if (plan.isInEditMode()) {
      try {
        TriggerDef modelTrigs[] = null;
        if (activity != null){
          modelTrigs = activity.getTriggers();
        }else{
          modelTrigs = plan.getTriggers();
        }
        IdentityHashMap matched = new IdentityHashMap(); // cached triggers paired with a model def
        for (int i = 0; i < modelTrigs.length; i++) {
          boolean found = false; // init
          for (Iterator itr = trigNameMap.values().iterator(); itr.hasNext();) {
            CacheTriggerDefImpl cachedTrig = (CacheTriggerDefImpl) itr.next();
            // Matching is by id, not by name, so a trigger renamed in the cache still pairs with
            // its model def.
            if (modelTrigs[i].getId() == cachedTrig.getId()) { // model trigg exists in cache
              found = true;
              cachedTrig.populate(modelTrigs[i]);
              fireTriggerDefEvent(cachedTrig.getRelatedEventTypePnl(), modelTrigs[i]);
              // Records the entry as matched, so the add loop below skips it while the cache
              // keeps it.
              matched.put(cachedTrig, cachedTrig); // only unmatched defs are added below
              break;
            }
          }
          // A model trigger with no cache entry was removed in the panel, so it is removed from
          // the model too.
          if (!found) { // remove from model since it is no longer needed
            if (activity != null){ 
              activity.removeTrigger(modelTrigs[i].getId());
            }else{
              plan.removeTrigger(modelTrigs[i].getId());
            }
          }
        }
        // now add any new entries to the model
        for (Iterator itr = trigNameMap.values().iterator(); itr.hasNext();) {
          CacheTriggerDefImpl cachedTrig = (CacheTriggerDefImpl) itr.next();
          if (matched.containsKey(cachedTrig))
            continue;
          TriggerDef newOne = null;
          try {
            if (activity != null){ 
              newOne = activity.addTrigger(cachedTrig.getName(), 1);
            }else{
              newOne = plan.addTrigger(cachedTrig.getName(), 0);
            }
            cachedTrig.populate(newOne);
            fireTriggerDefEvent(cachedTrig.getRelatedEventTypePnl(), newOne);
          } catch (ModelException mee) {
            // newOne is non-null only when addTrigger succeeded and populating or notifying failed
            // afterwards; the partly added trigger is then taken out of the model again.
            if (newOne != null){ 
              if (activity != null){ 
                activity.removeTrigger(newOne.getId());
              }else{
                plan.removeTrigger(newOne.getId());
              }
            }
            trigNameMap.remove(cachedTrig.getName()); // drop the failing entry from the cache
            // Rethrowing straight after trigNameMap.remove means the values() iterator is never
            // advanced after the map changed. The remaining new entries are not added.
            throw mee;
          }
        }
      } catch (ModelException mex) {
        Log.println(0, "TriggerTabPanel.reconcileCache():" + mex);
        WindowUtil.errDlg(mex.getErrorCode(), mex);
      }
    }
  }

  // =========== get/set methods i.e., properties =============

  protected Plan getPlan() {
    return plan;
  }

  public WFApp getWFApp() {
    return wfapp;
  }

  protected MessageCatalog getMsgCat() {
    return msgCat;
  }

  /**
   * Called when a trigger name is changed. This refreshes the trigger list
   * 
   * @param newName
   */
  void triggerNameChanged(String newName) {
    if (viewingTrg != null) {
      try {
        DefaultListModel dlm = (DefaultListModel) trigsList.getModel();
        // Looks up the list entry by the viewed trigger's current name, so this must run before
        // that name is changed.
        int ind = dlm.indexOf(viewingTrg.getName());
        if (ind != -1)
          dlm.set(ind, newName);
        trigNameMap.remove(viewingTrg.getName());
        trigNameMap.put(newName, viewingTrg);
      } catch (ModelException mex) {
        Log.println(0, "TriggerTabPanel.triggerNameChanged():" + mex);
        WindowUtil.errDlg(mex.getErrorCode(), mex);
      }
    }
  }

  public void addTriggerDefinitionListener(TriggerDefinitionListener listener) {
    // The listener list is created on first registration; until then fireTriggerDefEvent does
    // nothing.
    if (lstnrs == null) {
      lstnrs = new ArrayList();
    }
    lstnrs.add(listener);
  }

  public void removeTriggerDefinitionListener(TriggerDefinitionListener listener) {
    if (lstnrs != null) {
      lstnrs.remove(listener);
    }
  }

  // notify listeners that a trigger has been defined
  private void fireTriggerDefEvent(EventTypePanel definedBy, TriggerDef trig) {
    // Only triggers with a related event type panel produce an event.
    if ((lstnrs != null) && (definedBy != null)) {
      TriggerDefinitionEvent evt = new TriggerDefinitionEvent(definedBy, trig);
      for (Iterator itr = lstnrs.iterator(); itr.hasNext();) {
        TriggerDefinitionListener one = (TriggerDefinitionListener) itr.next();
        one.triggerAdded(evt);
      }
    }
  }

  public String getTabTitle() {
    return msgCat.getMsg("Triggers");
  }

} // end class TriggerTabPanel
