package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.CachingEditor;
import com.belnonex.iflow.gui.api.CachingEditorListener;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * This panel allows the user to define dataitem names for specific properties
 * and actions of a timer.
 */
public class DataItemsPanel extends PanelEx implements CachingEditor
{
    /**
     * Absolute layout grid: labels sit at x=10 and are 180 wide, combos sit at x=200 and are 300
     * wide, so the right edge is 500 in a 510-wide panel.
     */
    private final static int W0 = 10, W1 = 180, W2 = 300, H0 = 10, H1 = 24, X1 = 10, X2 = 200, Y1 = 10;
    /**
     * Each row is H0+H1 = 34 below the previous one: Y2=44, Y3=78, Y4=112, Y5=146, Y6=180.
     */
    private final static int Y2 = Y1+H0+H1, Y3 = Y2+H0+H1, Y4 = Y3+H0+H1, Y5 = Y4+H0+H1, Y6 = Y5+H0+H1;
    /**
     * Y7=214, Y8=248, Y9=282, so the last row ends at 306, inside the 316-high panel.
     */
    private final static int Y7 = Y6+H0+H1, Y8 = Y7+H0+H1, Y9 = Y8+H0+H1;

    private boolean _editMode = false;
    /**
     * Keys are the data item names offered in every combo; only the keys are read. A Hashtable
     * rejects null keys and values, so a null name throws.
     */
    private Hashtable _table = new Hashtable();
    private CachingEditorListener _listener;

    private JLabel _lblTime;
    private JLabel _lblEmailTo;
    private JLabel _lblEmailCc;
    private JLabel _lblEmailBcc;
    private JLabel _lblEmailFrom;
    private JLabel _lblEmailSubject;
    private JLabel _lblEmailBody;
    private JLabel _lblScript;
    private JLabel _lblEscalation;

    private JComboBox _cmbTime;
    private JComboBox _cmbEmailTo;
    private JComboBox _cmbEmailCc;
    private JComboBox _cmbEmailBcc;
    private JComboBox _cmbEmailFrom;
    private JComboBox _cmbEmailSubject;
    private JComboBox _cmbEmailBody;
    private JComboBox _cmbScript;
    private JComboBox _cmbEscalation;

    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    private TimerDefEx _timer;


    public DataItemsPanel(boolean editMode)
    {
        // Set the layout and size of the panel
        _editMode = editMode;
        // A null layout manager makes the setBounds calls below the only positioning, so the fixed
        // size must hold all nine rows.
        setLayout(null);
        setSize(510, 316);

        // Define the Time label and add it to the panel
        _lblTime = new JLabel(msgCat.getMsg("TIME_KEY"));
        _lblTime.setBounds(X1, Y1, W1, H1);
        add(_lblTime);
        // Define the Time combo box and add it to the panel
        _cmbTime = new JComboBox();
        _cmbTime.setBounds(X2, Y1, W2, H1);
        _cmbTime.setEditable(false);
        add(_cmbTime);
        // Define the Email To label and add it to the panel
        _lblEmailTo = new JLabel(msgCat.getMsg("EMAIL_RECIPIENTS_KEY"));
        _lblEmailTo.setBounds(X1, Y2, W1, H1);
        add(_lblEmailTo);
        // Define the Email To combo box and add it to the panel
        _cmbEmailTo = new JComboBox();
        _cmbEmailTo.setBounds(X2, Y2, W2, H1);
        _cmbEmailTo.setEditable(false);
        add(_cmbEmailTo);
        // Define the Email Cc label and add it to the panel
        _lblEmailCc = new JLabel(msgCat.getMsg("EMAIL_CC_RECIPIENTS_KEY"));
        _lblEmailCc.setBounds(X1, Y3, W1, H1);
        add(_lblEmailCc);
        // Define the Email Cc combo box and add it to the panel
        _cmbEmailCc = new JComboBox();
        _cmbEmailCc.setBounds(X2, Y3, W2, H1);
        _cmbEmailCc.setEditable(false);
        add(_cmbEmailCc);
        // Define the Email Bcc label and add it to the panel
        _lblEmailBcc = new JLabel(msgCat.getMsg("EMAIL_BCC_RECIPIENTS_KEY"));
        _lblEmailBcc.setBounds(X1, Y4, W1, H1);
        add(_lblEmailBcc);
        // Define the Email Bcc combo box and add it to the panel
        _cmbEmailBcc = new JComboBox();
        _cmbEmailBcc.setBounds(X2, Y4, W2, H1);
        _cmbEmailBcc.setEditable(false);
        add(_cmbEmailBcc);
        // Define the Email From label and add it to the panel
        _lblEmailFrom = new JLabel(msgCat.getMsg("EMAIL_SENDER_KEY"));
        _lblEmailFrom.setBounds(X1, Y5, W1, H1);
        add(_lblEmailFrom);
        // Define the Email From combo box and add it to the panel
        _cmbEmailFrom = new JComboBox();
        _cmbEmailFrom.setBounds(X2, Y5, W2, H1);
        _cmbEmailFrom.setEditable(false);
        add(_cmbEmailFrom);
        // Define the Email Subject label and add it to the panel
        _lblEmailSubject = new JLabel(msgCat.getMsg("EMAIL_SUBJECT_KEY"));
        _lblEmailSubject.setBounds(X1, Y6, W1, H1);
        add(_lblEmailSubject);
        // Define the Email Subject combo box and add it to the panel
        _cmbEmailSubject = new JComboBox();
        _cmbEmailSubject.setBounds(X2, Y6, W2, H1);
        _cmbEmailSubject.setEditable(false);
        add(_cmbEmailSubject);
        // Define the Email Body label and add it to the panel
        _lblEmailBody = new JLabel(msgCat.getMsg("EMAIL_MESSAGE_KEY"));
        _lblEmailBody.setBounds(X1, Y7, W1, H1);
        add(_lblEmailBody);
        // Define the Email Body combo box and add it to the panel
        _cmbEmailBody = new JComboBox();
        _cmbEmailBody.setBounds(X2, Y7, W2, H1);
        _cmbEmailBody.setEditable(false);
        add(_cmbEmailBody);
        // Define the Script label and add it to the panel
        _lblScript = new JLabel(msgCat.getMsg("SCRIPT_KEY"));
        _lblScript.setBounds(X1, Y8, W1, H1);
        add(_lblScript);
        // Define the Script combo box and add it to the panel
        _cmbScript = new JComboBox();
        _cmbScript.setBounds(X2, Y8, W2, H1);
        _cmbScript.setEditable(false);
        add(_cmbScript);
        // Define the Escalation label and add it to the panel
        _lblEscalation = new JLabel(msgCat.getMsg("ESCALATION_RECIPIENTS_KEY"));
        _lblEscalation.setBounds(X1, Y9, W1, H1);
        add(_lblEscalation);
        // Define the Escalation combo box and add it to the panel
        _cmbEscalation = new JComboBox();
        _cmbEscalation.setBounds(X2, Y9, W2, H1);
        _cmbEscalation.setEditable(false);
        add(_cmbEscalation);

        // Disable the panel if it is not in edit mode
        if (!editMode) this.setEnabled(false);
    }

    /**
     * Disabling a Swing container does not disable its children, so each combo is switched
     * explicitly. Labels stay enabled. initCombos later overrides the action combos per action.
     */
    public void setEnabled(boolean state)
    {
        super.setEnabled(state);
        _cmbTime.setEnabled(state);
        _cmbEmailTo.setEnabled(state);
        _cmbEmailCc.setEnabled(state);
        _cmbEmailBcc.setEnabled(state);
        _cmbEmailFrom.setEnabled(state);
        _cmbEmailSubject.setEnabled(state);
        _cmbEmailBody.setEnabled(state);
        _cmbScript.setEnabled(state);
        _cmbEscalation.setEnabled(state);
    }

    /**
     * This function is used to initialize the panel data objects.  This component should be
     * initialized using this function when it is created.
     */
    public void initialize(TimerDefEx timer, DataItemRef[] data)
     {
        // Order matters: initDataTable reads _timer, and initCombos fills the combos from the
        // table that initDataTable builds.
        _timer = timer;
        // Initialize the panel data objects
        initDataTable(data);
        initCombos();
    }

    private void removeAllItemsFromCombos()
    {
      _cmbTime.removeAllItems();
      _cmbEmailTo.removeAllItems();
      _cmbEmailCc.removeAllItems();
      _cmbEmailBcc.removeAllItems();
      _cmbEmailFrom.removeAllItems();
      _cmbEmailSubject.removeAllItems();
      _cmbEmailBody.removeAllItems();
      _cmbScript.removeAllItems();
      _cmbEscalation.removeAllItems();
    }

    private void addToCombos(String item)
    {
      _cmbTime.addItem(item);
      _cmbEmailTo.addItem(item);
      _cmbEmailCc.addItem(item);
      _cmbEmailBcc.addItem(item);
      _cmbEmailFrom.addItem(item);
      _cmbEmailSubject.addItem(item);
      _cmbEmailBody.addItem(item);
      _cmbScript.addItem(item);
      _cmbEscalation.addItem(item);
    }

    /**
     * This function is used to initialize the panel combo boxes.
     */
    private void initCombos()
    {
      // Clearing first stops a repeated initialize from duplicating entries. _table itself is
      // never cleared, so names from earlier calls stay listed.
      removeAllItemsFromCombos();

      // Hashtable enumeration order is unspecified, so the combo order is neither sorted nor
      // insertion order.
      Enumeration sElements = _table.keys();
      while (sElements.hasMoreElements()) {
        String key = (String) sElements.nextElement();
        addToCombos(key);
      }

      // Initialize the time and action attribute combo boxes with values from the Timer
      try {
        // The timer's time is stored as a data item name, so it is selected by name. With a
        // non-editable combo, a name that is not in the list leaves the current selection as it
        // is.
        _cmbTime.setSelectedItem(_timer.getTimerDef().getTime());

        // Mail action
        TimerAction ta = _timer.getTimerAction(1);
        // Action 1 holds the mail attributes. Without it the mail combos are emptied and disabled,
        // and applyCachedChanges skips them.
        if (ta == null) {
          // Make the mail attribute combobox inactive
          _cmbEmailTo.setEnabled(false);
          _cmbEmailTo.removeAllItems();
          _cmbEmailCc.setEnabled(false);
          _cmbEmailCc.removeAllItems();
          _cmbEmailBcc.setEnabled(false);
          _cmbEmailBcc.removeAllItems();
          _cmbEmailFrom.setEnabled(false);
          _cmbEmailFrom.removeAllItems();
          _cmbEmailSubject.setEnabled(false);
          _cmbEmailSubject.removeAllItems();
          _cmbEmailBody.setEnabled(false);
          _cmbEmailBody.removeAllItems();
        } else {
          // Attribute indices 2, 3, 4, 1, 5 and 6 pair with To, Cc, Bcc, From, Subject and Body.
          // applyCachedChanges must use the same pairing.
          _cmbEmailTo.setSelectedItem(_timer.getActionAttribute(ta, TimerDefEx.MAIL_TO));
          _cmbEmailCc.setSelectedItem(_timer.getActionAttribute(ta, TimerDefEx.MAIL_CC));
          _cmbEmailBcc.setSelectedItem(_timer.getActionAttribute(ta, TimerDefEx.MAIL_BCC));
          _cmbEmailFrom.setSelectedItem(_timer.getActionAttribute(ta, TimerDefEx.MAIL_FROM));
          _cmbEmailSubject.setSelectedItem(_timer.getActionAttribute(ta, TimerDefEx.MAIL_SUBJECT));
          _cmbEmailBody.setSelectedItem(_timer.getActionAttribute(ta, TimerDefEx.MAIL_BODY));
          // An existing action is editable only in edit mode, even after an earlier
          // setEnabled(true).
          _cmbEmailTo.setEnabled(_editMode);
          _cmbEmailCc.setEnabled(_editMode);
          _cmbEmailBcc.setEnabled(_editMode);
          _cmbEmailFrom.setEnabled(_editMode);
          _cmbEmailSubject.setEnabled(_editMode);
          _cmbEmailBody.setEnabled(_editMode);
        }

        // Script action
        ta = _timer.getTimerAction(2);
        if (ta == null) {
          _cmbScript.setEnabled(false);
          _cmbScript.removeAllItems();
        } else {
          _cmbScript.setSelectedItem(_timer.getActionAttribute(ta, TimerDefEx.SCRIPT));
          _cmbScript.setEnabled(_editMode);
        }

        // Escalation action
        ta = _timer.getTimerAction(3);
        if (ta == null) {
          _cmbEscalation.setEnabled(false);
          _cmbEscalation.removeAllItems();
        } else {
          _cmbEscalation.setSelectedItem(_timer.getActionAttribute(ta, TimerDefEx.ESCALATION_LIST));
          _cmbEscalation.setEnabled(_editMode);
        }
      } catch (ModelException e) {
        // A failure part way leaves the combos not yet reached with their first-item selection,
        // unless they were emptied just above.
        Log.println(0, "DataItemsPanel.initCombos: " + e);
        WindowUtil.errDlg(ErrorMessage.MODIFY_TIMER_FAILED, e);
      }
    }

    /**
     * This function is used to initialize the panel data and display objects.
     */
    private void initDataTable(DataItemRef[] data)
    {
      // Initialize the data table with the user-defined node variable objects
      int count = data.length;
      // data must not be null. With duplicate names the last entry wins.
      for (int i = 0; i < count; i++) {
        _table.put(data[i].getName(), data[i]);
      }

      // Initialize the data table with the node data stored in the Timer
      try {
        Hashtable table = _timer.getDataItems();
        Enumeration sElements = table.keys();
        while (sElements.hasMoreElements()) {
          // Names held by the timer go in after the given refs, so a shared name ends up mapped to
          // "". Only the key matters.
          _table.put(sElements.nextElement(), "");
        }
      } catch (ModelException e) {
        Log.println(0, "DataItemsPanel.initDataTable: " + e);
        WindowUtil.errDlg(ErrorMessage.MODIFY_TIMER_FAILED, e);
      }
    }

    /**
     * Implementation of CachingEditor interface
     */
    public void addCachingEditorListener(CachingEditorListener listener) { _listener = listener; }
    /**
     * Only one listener is held. Removing ignores the argument and drops whichever listener is
     * set, and adding replaces the previous one.
     */
    public void removeCachingEditorListener(CachingEditorListener listener) { _listener = null; }

    /**
     * Caching editor implementation
     */
    public void applyCachedChanges()
    {
      // Do not try to make any changes if the panel is not in edit mode
      if (!_editMode) return;

      try {
        // The time is always written. If no names were loaded, the selection is null and null is
        // passed on.
        String dataitem = (String) _cmbTime.getSelectedItem();
        _timer.setTime(dataitem);

        // Action presence is queried again here, not taken from combo state, so attributes are
        // written only for actions that exist.
        TimerAction ta = _timer.getTimerAction(1);
        if (ta != null) {
          dataitem = (String) _cmbEmailTo.getSelectedItem();
          _timer.setActionAttribute(ta, TimerDefEx.MAIL_TO, dataitem, null);
          dataitem = (String) _cmbEmailCc.getSelectedItem();
          _timer.setActionAttribute(ta, TimerDefEx.MAIL_CC, dataitem, null);
          dataitem = (String) _cmbEmailBcc.getSelectedItem();
          _timer.setActionAttribute(ta, TimerDefEx.MAIL_BCC, dataitem, null);
          dataitem = (String) _cmbEmailFrom.getSelectedItem();
          _timer.setActionAttribute(ta, TimerDefEx.MAIL_FROM, dataitem, null);
          dataitem = (String) _cmbEmailSubject.getSelectedItem();
          _timer.setActionAttribute(ta, TimerDefEx.MAIL_SUBJECT, dataitem, null);
          dataitem = (String) _cmbEmailBody.getSelectedItem();
          _timer.setActionAttribute(ta, TimerDefEx.MAIL_BODY, dataitem, null);
        }

        ta = _timer.getTimerAction(2);
        if (ta != null) {
          dataitem = (String) _cmbScript.getSelectedItem();
          _timer.setActionAttribute(ta, TimerDefEx.SCRIPT, dataitem, null);
        }

        ta = _timer.getTimerAction(3);
        if (ta != null) {
          dataitem = (String) _cmbEscalation.getSelectedItem();
          _timer.setActionAttribute(ta, TimerDefEx.ESCALATION_LIST, dataitem, null);
        }
      } catch (ModelException e) {
        Log.println(0, "DataItemsPanel.applyCachedChanges: " + e);
        WindowUtil.errDlg(ErrorMessage.MODIFY_TIMER_FAILED, e);
      }
    }
}
