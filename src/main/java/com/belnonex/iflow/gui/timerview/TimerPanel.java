/*
 * Edits the timer definitions attached to a workflow plan, an activity node, a process instance or
 * a node instance, as one tab of a property view. An initialize overload records which of the four
 * containers is in use and caches its model objects; the shared initialize then loads the stored
 * timers as a baseline, applies the container's edit mode and fills the combo box with TimerDefEx
 * wrappers. Until changes are applied, edits live only in the wrappers and the controls: a
 * selection change copies the controls into the timer being left and shows the newly selected one,
 * and removed timers are queued. applyCachedChanges then writes everything back in order: queued
 * deletions with their data items first, then changed timers are replaced and new ones added, and
 * finally the baseline is reloaded.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.CachingEditor;
import com.belnonex.iflow.gui.api.CachingEditorListener;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.planview.BasePropertyTabPane;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.gui.util.TextAreaEx;
import com.belnonex.iflow.gui.util.TextFieldValidator;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *	This class is responsible for setting timer properties.
 */
public class TimerPanel
        extends BasePropertyTabPane
        implements DocumentListener,
        ActionListener,
        ItemListener,
        CachingEditor,
        FocusListener,
        KeyListener {

    /**
     * Set by the initialize overloads. Every switch that gets, adds or removes timers keys on this
     * code to pick the owning plan, node or process instance. The node-instance code shares the
     * node path for timers but uses the node's process instance for data items.
     */
    private static final int CONTAINER_TEMPLATE = 1;
    private static final int CONTAINER_NODE = 2;
    private static final int CONTAINER_PROCESS = 3;
    private static final int CONTAINER_NODEINSTANCE = 4;

    private JLabel _lblNewTimer;
    private JLabel _lblTimers;
    private JTextField _txtNewTimer;
    private JButton _btnAddNew;
    private JButton _btnRemove;
    private JComboBox _cmbTimers;
    private JLabel _lblDesc;
    private TextAreaEx _txtDesc;
    private TimerTypePanel _pnlType;
    private TimerActionPanel _pnlAction;
    private DataItemsPanel _dataItemsPanel;
    private CachingEditorListener _listener;
    private JButton _btnAdvanced;
    private OKCancelApplyDlg _dlgAdvanced;
    private WFApp _wfapp;
    /**
     * Assigned at plan and activity level. At process and node-instance level _process is set
     * instead, and the helpers that test _process for null first then fall back to this plan.
     */
    private Plan _plan;
    /**
     * Holds either a Node or a NodeInstance. When it is non-null, wrappers are built as
     * activity-level timers; otherwise they are built as process-level timers.
     */
    private Node _node;
    private ProcessInstance _process;
    /**
     * Snapshot of the container's timers taken by initTimers. applyCachedChanges compares the
     * combo entries against it to tell new, changed and unchanged timers apart, and reloads it
     * after writing.
     */
    private TimerDef[] _timers;
    /**
     * TimerDefEx wrappers removed from the combo since the last apply. They are deleted from the
     * container, with their data items, only when applyCachedChanges runs, and the queue is then
     * emptied.
     */
    private Vector m_vTimersRemove = new Vector();
    /**
     * All label texts, tooltips and the tab title are looked up through this catalog by key.
     */
    private MessageCatalog msgCat =
            new MessageCatalog(
            "com.belnonex.iflow.common.locale.DevMgrStrings");

    private boolean _activityLevel = false;
    // When set to true, the properties view can be edited
    private boolean _editMode = false;
    //Control of modify cache
    private boolean m_bAddNewNoMod = false;
    // Set during initialize() method call
    private int _container;
    // True when the script style timer panel is used
    private boolean scriptTimerPanel = false;


    /**
     *  Constructor
     */
    public TimerPanel() {
        // Builds three equal grid rows: the top row holds the labels, the name field, the timer
        // combo, the description and the buttons, and the type and action panels follow. No model
        // object is read here, so an initialize overload must run before any timer can be
        // displayed.
        super();
        setToolTipText(msgCat.getMsg("Displays timer information"));
        setHelpFileName("DefineTimers.html");
        // Define Top Level Layout
        setLayout(new GridLayout(3, 1, 10, 0));

        // Define Top Panel Layout
        JPanel top_panel = new JPanel();
        top_panel.setLayout(new BorderLayout(10, 5));

        // Define West Panel layout
        JPanel west_panel = new JPanel();
        west_panel.setLayout(new GridLayout(2, 1, 10, 0));
        JPanel top_labels = new JPanel();
        top_labels.setLayout(new GridLayout(2, 1, 10, 0));
        _lblNewTimer =
                new JLabel(msgCat.getMsg("NEW_TIMER_KEY"), SwingConstants.RIGHT);
        top_labels.add(_lblNewTimer);
        _lblTimers =
                new JLabel(msgCat.getMsg("TIMERS_KEY"), SwingConstants.RIGHT);
        top_labels.add(_lblTimers);
        west_panel.add(top_labels);
        _lblDesc =
                new JLabel(msgCat.getMsg("DESCRIPTION_KEY"), SwingConstants.RIGHT);
        west_panel.add(_lblDesc);
        top_panel.add(west_panel, BorderLayout.WEST);

        // Define Center Panel Layout
        JPanel center_panel = new JPanel();
        center_panel.setLayout(new GridLayout(2, 1, 10, 0));
        JPanel timer_panel = new JPanel();
        timer_panel.setLayout(new GridLayout(2, 1, 10, 0));
        _txtNewTimer = new JTextField();
        // The document listener and the key listener both toggle Add New from the field contents.
        // Pressing Enter fires actionPerformed, which adds the typed timer.
        _txtNewTimer.getDocument().addDocumentListener(this);
        _txtNewTimer.addActionListener(this);
        _txtNewTimer.addKeyListener(this);
        // New textfield validator, names up to 30 characters
        new TextFieldValidator(_txtNewTimer, TextFieldValidator.TEXT).setLimits(0, 30);

        timer_panel.add(_txtNewTimer);
        _cmbTimers = new JComboBox();
        // Selection changes in the combo drive saving and displaying of timer properties through
        // itemStateChanged.
        _cmbTimers.addItemListener(this);
        timer_panel.add(_cmbTimers);
        center_panel.add(timer_panel);
        _txtDesc = new TextAreaEx();
        center_panel.add(_txtDesc);
        top_panel.add(center_panel, BorderLayout.CENTER);

        // Define East Panel Layout
        JPanel east_panel = getEastPanel();
        top_panel.add(east_panel, BorderLayout.EAST);
        add(top_panel);

        _pnlType = new TimerTypePanel();
        add(_pnlType);
        _pnlAction = new TimerActionPanel();
        add(_pnlAction);
    }


    /**
     *  Initializes the timer panel
     */
    public void initialize() {

        // Get the panel style parameter from the applet
        String timerPanelStyle = _wfapp.getApplet().getParameter("TimerPanelStyle");

        // No parameter selects script style, and "Script" in any letter case does too. Any other
        // value, for example "Classic", selects the other style, in which Remove and Add New also
        // update the action panel's action set controls.
        if (timerPanelStyle != null) {
            if (timerPanelStyle.equalsIgnoreCase("Script")) {
                scriptTimerPanel = true;
            } else {
                scriptTimerPanel = false;
            }
        } else {
            scriptTimerPanel = true;
        }

        // Initialize the timers from the container
        initTimers();

        // Applies edit mode to the panel controls
        applyEditMode();

        // The call order matters. initTimers must fill _timers before displayTimerList reads its
        // length. applyEditMode must set _editMode first, because filling the combo fires a
        // selection event that checks it.
        displayTimerList();
    }

    /**
     *  Initializes the timer panel for Plan Level
     */
    public void initialize(WFApp wfapp, Plan plan) {

        // Cache the timer container (Plan Level timer panel)
        _container = CONTAINER_TEMPLATE;

        // Cache the class level parameters
        _wfapp = wfapp;
        // Only _plan is assigned here, and _process and _node keep whatever they held. On a new
        // panel both are null, so the later null checks treat this as a plan-level panel.
        _plan = plan;

        initialize();
    }


    /**
     *  Initializes the timer panel for Process Level
     */
    public void initialize(WFApp wfapp, ProcessInstance process) {

        // Cache the timer container (Process Level timer panel)
        _container = CONTAINER_PROCESS;

        // Cache the class level parameters
        _wfapp = wfapp;
        _process = process;
        // Clearing _node makes wrappers process-level and sends every node check down the process
        // path.
        _node = null;

        initialize();
    }


    /**
     *  Initializes the timer panel for Activity Level
     */
    public void initialize(WFApp wfapp, Node node) {

        // Cache the timer container (Activity Level timer panel)
        _container = CONTAINER_NODE;

        // Cache the class level parameters
        _wfapp = wfapp;
        _node = node;

        try {
            // The owning plan supplies the edit mode and the data items for activity timers. If it
            // can't be fetched, an error dialog is shown and the shared initialize is skipped,
            // leaving the panel empty.
            _plan = node.getPlan();
        } catch (Exception e) {
            Log.println(0, "TimerPanel.initialize: " + e);
            WindowUtil.errDlg(ErrorMessage.GET_PROCESS_DEFINITION_FAILED, e);
            return;
        }
        initialize();
    }


    /**
     *  Initializes the timer panel for NodeInstance
     */
    public void initialize(WFApp wfapp, NodeInstance node) {

        // Cache the timer container (NodeInstance level timer panel)
        _container = CONTAINER_NODEINSTANCE;

        // Cache the class level parameters
        _wfapp = wfapp;
        // The node instance is stored in the Node field, so timer calls go through _node, while
        // removeTimerDataItems casts it back to reach its process instance.
        _node = node;

        try {
            // Setting _process makes the edit mode and the data items come from the running
            // process rather than from a plan.
            _process = node.getProcessInstance();
        } catch (Exception e) {
            Log.println(0, "TimerPanel.initialize: " + e);
            WindowUtil.errDlg(ErrorMessage.GET_PROCESS_INSTANCE_FAILED, e);
            return;
        }
        initialize();
    }


    /**
     *  Pulls the timers from the container and places them in the timer array
     */
    private void initTimers() {
        try {
            // If the container throws, _timers keeps its previous value, which is null on the
            // first call, once the error dialog is dismissed.
            switch (_container) {
                case CONTAINER_TEMPLATE:
                    _timers = _plan.getTimers();
                    break;
                case CONTAINER_NODE:
                case CONTAINER_NODEINSTANCE:
                    _timers = _node.getTimers();
                    break;
                case CONTAINER_PROCESS:
                    _timers = _process.getTimers();
                    break;
                default:
                    break;
            }
        } catch (ModelException e) {
            Log.println(0, "TimerPanel.initTimers: " + e);
            WindowUtil.errDlg(ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_TIMER, e);
        }

    }


    /**
     * Removes the deleted timers and their data items from database
     */
    private void removeDeletedTimers() throws ModelException {
        Log.println(2, "TimerPanel.removeTimers()");

        // Each queued wrapper is deleted from the container by name, and its own data items are
        // then deleted from the plan or the process.
        int nCount = m_vTimersRemove.size();
        for (int nI = 0; nI < nCount; nI++) {
            TimerDefEx tdx = (TimerDefEx) m_vTimersRemove.elementAt(nI);
            removeTimer(tdx.getName());
            removeTimerDataItems(tdx.getDataItems());
        }
    }


    /**
     * Remove the deleted timer from database
     */
    private void removeTimer(String name) throws ModelException {
        Log.println(2, "TimerPanel.removeTimer()");

        int count = _timers.length;
        for (int i = 0; i < count; i++) {
            // The name comparison is exact, and every entry of _timers with that name is removed,
            // not only the first one.
            if (_timers[i].getName().equals(name)) {
                switch (_container) {
                    case CONTAINER_TEMPLATE:
                        _plan.removeTimer(_timers[i]);
                        break;
                    case CONTAINER_NODE:
                    case CONTAINER_NODEINSTANCE:
                        _node.removeTimer(_timers[i]);
                        break;
                    case CONTAINER_PROCESS:
                        _process.removeTimer(_timers[i]);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Removes the specified data items from database
     */
    private void removeTimerDataItems(Hashtable p_htDI) throws ModelException {
        Log.println(2, "TimerPanel.removeDataItems()");

        Enumeration sElements = p_htDI.elements();
        DataItemRef di;
        Plan pl;
        ProcessInstance pi;
        while (sElements.hasMoreElements()) {
            di = (DataItemRef) sElements.nextElement();
            String strName = di.getName();
            DataItemRef data = null;
            DataItem dataItem = null;

            // Activity timers keep their data items on the node's plan, and node-instance timers
            // keep them on its process instance. A name that isn't found is skipped, so removing
            // the same item twice does no harm.
            switch (_container) {
                case CONTAINER_TEMPLATE:
                    data = _plan.getDataItemRef(strName);
                    if (data != null) {
                        _plan.removeDataItemRef(strName);
                    }
                    break;
                case CONTAINER_NODE:
                    pl = _node.getPlan();
                    data = pl.getDataItemRef(strName);
                    if (data != null) {
                        pl.removeDataItemRef(strName);
                    }
                    break;
                case CONTAINER_NODEINSTANCE:
                    pi = ((NodeInstance) _node).getProcessInstance();
                    dataItem = pi.getDataItem(strName);
                    if (dataItem != null) {
                        pi.removeDataItem(strName);
                    }
                    break;
                case CONTAINER_PROCESS:
                    dataItem = _process.getDataItem(strName);
                    if (dataItem != null) {
                        _process.removeDataItem(strName);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Add the timer to database
     */
    private void addTimer(TimerDef timer) throws ModelException {
        // Unknown container codes fall through and add nothing, like the other container switches.
        switch (_container) {
            case CONTAINER_TEMPLATE:
                _plan.addTimer(timer);
                break;
            case CONTAINER_NODE:
            case CONTAINER_NODEINSTANCE:
                _node.addTimer(timer);
                break;
            case CONTAINER_PROCESS:
                _process.addTimer(timer);
                break;
            default:
                break;
        }
    }


    /**
     * Applies the edit mode to the panel controls
     */
    private void applyEditMode() {
        // Process and node-instance panels follow the process's structural edit mode. Plan and
        // activity panels follow the plan's edit mode.
        if (_process != null) {
            _editMode = _process.isInStructuralEditMode();
        } else {
            _editMode = _plan.isInEditMode();
        }
        // Apply the edit mode to the action panel, and set the prop panels
        _txtNewTimer.setEnabled(_editMode);
        Plan pl = _plan;
        // At process level the action panel still needs a plan, which is looked up by the
        // process's plan id. If that lookup fails it receives null, after an error dialog.
        if (_process != null) {
            pl = getPlan(_process);
        }
        _pnlAction.initialize(_wfapp, _editMode, pl, _node);
        setPropsEnabled(_editMode);
    }

    /**
     * Add standard Java Bean listener
     */
    public void addCachingEditorListener(CachingEditorListener listener) {
        // Only one listener is held, so a second call replaces the first.
        _listener = listener;
    }

    /**
     * Remove standard Java Bean Listener
     */
    public void removeCachingEditorListener(CachingEditorListener listener) {
        // Clears the stored listener whatever argument is passed.
        _listener = null;
    }

    /**
     * Apply any changes made in this view
     */
    public void applyChanges() {
        // Redirect applyChanges to applyCachedChanges
        applyCachedChanges();
    }

    /**
     * Apply any changes made in this view
     */
    public void applyCachedChanges() {
        // If not in editMode, return
        if (!_editMode) {
            // Outside edit mode nothing is written, and queued removals stay queued for a later
            // apply.
            return;
        }

        // Set the properties for the current timer (selected item may be null if in repaint)
        Object selection = _cmbTimers.getSelectedItem();
        if (selection != null) {
            // The visible controls are copied into the selected wrapper first, because otherwise
            // only a deselection saves them. Without this step, edits made to the timer on screen
            // would be lost.
            setTimerProps((TimerDefEx) selection);
        }
        try {
            //Remove deleted timer
            removeDeletedTimers();

            // Remove modified timers and add new ones
            int count = _cmbTimers.getItemCount();
            TimerDef timer, initialTimer;
            // Each listed timer is matched to the timers loaded at initialize by name, ignoring
            // case. A timer with no match counts as new and is added. A match whose description
            // (ignoring case), time, type or actions differ counts as modified, and is removed by
            // name and added again.
            for (int i = 0; i < count; i++) {
                boolean isModified = false;
                boolean isAddedNew = true;
                TimerDefEx tdx = (TimerDefEx) _cmbTimers.getItemAt(i);
                // Besides returning the wrapper's definition, this writes the wrapper's data items
                // into the plan or process, replacing items of the same name.
                timer = getValidatedTimerDef(tdx);
                for (int j = 0; j < _timers.length; j++) {
                    initialTimer = _timers[j];
                    if (timer.getName().equalsIgnoreCase(initialTimer.getName())) {
                        // For example, a baseline timer "Alarm" whose time was edited keeps the
                        // same name, so the times differ, isModified is set, and the timer is
                        // removed by name and added again. Had only the description's letter case
                        // changed, it would count as unchanged and be skipped.
                        if (!initialTimer.getDescription().equalsIgnoreCase(timer.getDescription())
                                || !initialTimer.getTime().equals(timer.getTime())
                                || initialTimer.getType() != timer.getType()
                                || !isTimerActionsEqual(initialTimer.getTimerActions(),
                                timer.getTimerActions())) {
                            isModified = true;
                        } else {
                            isModified = false;
                        }
                        isAddedNew = false;
                        break;
                    }
                }
                if (isModified) {
                    removeTimer(timer.getName());
                }
                if (isModified || isAddedNew) {
                    addTimer(timer);
                }
            }
            // Emptying the queue and reloading _timers makes the state just written the baseline
            // for the next apply.
            m_vTimersRemove.removeAllElements();
            initTimers();
        } catch (ModelException e) {
            Log.println(0, "TimerPanel.applyCachedChanges: " + e);
            // A ModelException from any removal or addition ends the apply here. Timers after the
            // failing one are not written, and the removal queue keeps its entries.
            WindowUtil.errDlg(ErrorMessage.COULD_NOT_DELETE_PROCESS_TIMER, e);
        }
    }


    /**
     * Checks the timer actions for old and new are equal
     */
    private boolean isTimerActionsEqual(TimerAction[] actionsOld, TimerAction[] actionsNew) throws ModelException {
        // If either array is null, the actions count as equal. Arrays of different lengths count
        // as different; otherwise entries are compared by index.
        if ((actionsOld == null) || (actionsNew == null)) {
            return true;
        }
        if (actionsOld.length != actionsNew.length) {
            return false;
        }
        for (int i = 0; i < actionsNew.length; ++i) {
            // Only each action's Java action set is compared, using equals on the new action's
            // set.
            if (!((actionsNew[i].getJavaActionSet()).equals(actionsOld[i].getJavaActionSet()))) {
                return false;
            }
        }
        return true;
    }

    // Here follows overidden abstract methods
    public void focusGained(FocusEvent event) {
    }

    /**
     *  Adds the typed timer when the new timer text field
     *	loses focus.
     */
    public void focusLost(FocusEvent event) {
        Object source = event.getSource();
        if (source == _txtNewTimer) {
            // addNewTimer empties the field, so a focus loss after Enter or Add New finds no text
            // and adds nothing more. Each name is therefore added once.
            addNewTimer();
        }
    }

    public void keyPressed(KeyEvent event) {
    }

    public void keyReleased(KeyEvent event) {
    }

    /**
     *  Only allows the 'Add New' button to be
     *	enabled when text in the _txtNewTimer
     *	component.
     */
    public void keyTyped(KeyEvent event) {
        if (event.getSource() != _txtNewTimer) {
            return;
        }
        String name = _txtNewTimer.getText();
        // Add New is enabled only while the field holds at least one character.
        if ((name != null) && (!name.equals(""))) {
            _btnAddNew.setEnabled(true);
        } else {
            _btnAddNew.setEnabled(false);
        }
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // The Add New button and Enter in the name field both go through addNewTimer.
        if ((source == _btnAddNew) || (source == _txtNewTimer)) {
            addNewTimer();
        } else if (source == _btnRemove) {
            TimerDefEx tdx = (TimerDefEx) _cmbTimers.getSelectedItem();
            // The removed wrapper is only queued here. The container itself changes when
            // applyCachedChanges runs.
            m_vTimersRemove.addElement(tdx);
            // Removing the selected entry makes the combo select a neighbour, which fires item
            // events. The removed timer's controls are saved into it and the next timer is shown.
            _cmbTimers.removeItemAt(_cmbTimers.getSelectedIndex());
            if (scriptTimerPanel) {
                // The newly selected timer is redisplayed. With an empty list the selection is
                // null, and each display method then clears its controls.
                displayTimerProps((TimerDefEx) _cmbTimers.getSelectedItem());
            } else {
                _pnlAction.removeTimerActions(tdx);
            }

            // Once no timer is left, the controls that need a selection are disabled.
            if (_cmbTimers.getItemCount() < 1) {
                _btnRemove.setEnabled(false);
                _btnAdvanced.setEnabled(false);
                if (!(scriptTimerPanel)) {
                    _pnlAction.setActActionSetPanelControls(false);
                }
            }
            repaint();
        } else if (source == _btnAdvanced) {
            displayAdvancedDlg();
        }
    }

    /**
     *  Adds a new timer to the drop down list and updates
     *	the display.
     */
    private void addNewTimer() {
        String name = _txtNewTimer.getText();
        // An empty name is ignored without a message.
        if ((name == null) || (name.equals(""))) {
            return;
        }

        //Truncate to max length 
        if (name.length() > 30) {
            // A 35-character name, for example, is cut to its first 30 characters. The exception
            // is built only for the log line, and no dialog is shown. The field validator also
            // limits typing to 30 characters.
            ModelException sof = new ModelException(ErrorMessage.MAX_NAME_LENGTH_EXCEEDED);
            sof.setParam(0, "Timer name");
            sof.setParam(1, name);
            sof.setParam(2, Integer.toString(30));
            Log.println(0,
                    "TimerPanel.addNewTimer: " + sof);
            name = name.substring(0, 30);
        }

        // The field is cleared before the duplicate check, so a rejected duplicate name is not
        // left in the field.
        _txtNewTimer.setText("");
        repaint();
        // Check for duplicates
        if (!isUniqueName(name)) {
            Log.println(0,
                    "TimerPanel.addNewTimer: " + name);
            WindowUtil.errDlg(ErrorMessage.ADD_TIMER_FAILED, "duplicate name");
            return;
        }

        // Create the new timer
        try {
            DataItemRef[] dataItems = getDataItems();

            TimerDefEx timer;

            // The wrapper's container kind follows _node in the same way as in displayTimerList.
            if (_node != null) {
                timer = new TimerDefEx(TimerDefEx.CONTAINER_ACTIVITY, dataItems, name);
            } else {
                timer = new TimerDefEx(TimerDefEx.CONTAINER_PROCESS, dataItems, name);
            }
            // Need to set this flag to true before setSelectedItem(timer) gets called
            m_bAddNewNoMod = true;

            // Add the timer to the combo box and select it
            _cmbTimers.addItem(timer);
            // addItem already selects the entry when the combo was empty. Otherwise this call
            // fires DESELECTED for the old timer, saving its controls, and then SELECTED, which
            // shows the new timer's defaults.
            _cmbTimers.setSelectedItem(timer);

            // Display Properties
            if (!(scriptTimerPanel)) {
                _pnlAction.setActActionSetPanelControls(true);
            }

        } catch (ModelException e) {
            Log.println(0,
                    "TimerPanel.addNewTimer: " + e);
            WindowUtil.errDlg(ErrorMessage.ADD_TIMER_FAILED, e);
        }

    }


    /**
     *  Checks for a unique name for the new timer
     */
    private boolean isUniqueName(String name) {
        int count = _cmbTimers.getItemCount();
        TimerDefEx timer = null;
        for (int i = 0; i < count; ++i) {
            timer = (TimerDefEx) _cmbTimers.getItemAt(i);
            // The comparison is exact and case-sensitive, and it runs against every name in the
            // combo, including unsaved new timers. Names already removed from the combo are no
            // longer counted.
            if (timer.getName().equals(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     *	Adds the container's timers to the timer list.
     */
    private void displayTimerList() {
        Log.println(2,
                "TimerPanel.displayTimerList(): _timers = " + _timers);

        int container;
        // Wrappers are activity-level when a node or node instance is set, and process-level
        // otherwise.
        if (_node != null) {
            container = TimerDefEx.CONTAINER_ACTIVITY;
        } else {
            container = TimerDefEx.CONTAINER_PROCESS;
        }

        int count = _timers.length;
        // With no stored timers there is nothing to remove or to show advanced properties for.
        if (count < 1) {
            _btnRemove.setEnabled(false);
            _btnAdvanced.setEnabled(false);
        }

        // Clearing the combo first means repeated initialization doesn't duplicate entries. Each
        // wrapper receives the container's current data items.
        _cmbTimers.removeAllItems();
        try {
            DataItemRef[] dataItems = getDataItems();
            // Adding to an empty combo selects the first entry, so the display below shows the
            // first timer, or blank controls when there are none.
            for (int i = 0; i < count; i++) {
                TimerDefEx tde = new TimerDefEx(container, dataItems, _timers[i]);
                _cmbTimers.addItem(tde);
            }
        } catch (ModelException e) {
            Log.println(0, "TimerPanel.displayTimerList: " + e);
            WindowUtil.errDlg(ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_TIMER, e);
        }
        // display first timer
        displayTimerProps((TimerDefEx) _cmbTimers.getSelectedItem());
    }

    /**
     *  Updates the displayed Timer Definitions description
     */
    private void displayTimerDesc(TimerDefEx timer) {
        // With a null timer, or if reading the description fails, the text area is set to null,
        // which empties it.
        String desc = null;
        if (timer != null) {
            try {
                desc = timer.getTimerDef().getDescription();
            } catch (ModelException e) {
                Log.println(0,
                        "TimerPanel.displayTimerDesc: " + e);
                WindowUtil.errDlg(ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_TIMER, e);
            }
        }
        _txtDesc.getJTextArea().setText(desc);
    }


    /**
     *  Sets the timers description (only the one shown is set)
     */
    private void setTimerDesc(TimerDefEx timer) {
        // The text comes from the shared text area, so this must run while the area still shows
        // this timer, as it does during deselection.
        String desc = _txtDesc.getJTextArea().getText();
        try {
            timer.setDescription(desc);
        } catch (ModelException e) {
            Log.println(0,
                    "TimerPanel.setTimerDesc: " + e);
            WindowUtil.errDlg(ErrorMessage.MODIFY_TIMER_FAILED, e);
        }
    }

    /**
     *  Updates the displayed Timer Type panel
     */
    private void displayTimerType(TimerDefEx timer) {
        // A null timer shows type 0 with an empty value. If reading fails partway, the values read
        // so far are kept.
        int type = 0;
        String value = "";
        if (timer != null) {
            try {
                type = timer.getTimerDef().getType();
                value = timer.getTimeValue();
            } catch (ModelException e) {
                Log.println(0,
                        "TimerPanel.displayTimerType: " + e);
                WindowUtil.errDlg(ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_TIMER, e);
            }
        }
        _pnlType.setType(type, value);
    }


    /**
     *  Sets the timers type (only the one shown is set)
     */
    private void setTimerType(TimerDefEx timer) {
        int type = _pnlType.getType();
        try {
            timer.setType(type);
        } catch (ModelException e) {
            Log.println(0,
                    "TimerPanel.setTimerType: " + e);
            WindowUtil.errDlg(ErrorMessage.MODIFY_TIMER_FAILED, e);
        }
    }

    /**
     * Passes the count on as its decimal text, so 90000 becomes "90000".
     */
    void setTime(long miliseconds) {
        _pnlType.setTime(String.valueOf(miliseconds));
    }

    /**
     *  Updates the displayed Timer times panel
     */
    private void displayTimerTime(TimerDefEx timer) {
        // An empty string is shown when there is no timer or the value can't be read.
        String time = "";
        if (timer != null) {
            try {
                time = timer.getTimeValue();
            } catch (Exception e) {
                Log.println(0,
                        "TimerPanel.displayTimerTime: " + e);
                WindowUtil.errDlg(ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_TIMER, e);
            }
        }
        _pnlType.setTime(time);
    }

    /**
     *  Sets the timers time (only the one shown is set)
     */
    private void setTimerTime(TimerDefEx timer) {
        Log.println(2,
                "TimerPanel.setTimerTime(): timer=" + timer);
        int type = _pnlType.getType();
        // The time text is stored as the type panel returns it. Any failure is reported in a
        // dialog and not rethrown.
        String time = _pnlType.getTime();
        try {
            timer.setTimeValue(time);
        } catch (Exception e) {
            Log.println(0,
                    "TimerPanel.setTimerTime: " + e);
            WindowUtil.errDlg(ErrorMessage.MODIFY_TIMER_FAILED, e);
        }
    }


    /**
     *  Sets the timers actions (only the one shown is set)
     */
    private void setTimerActions(TimerDefEx timer) {
        // Each of the six action indices is copied once from the action panel's selection state,
        // so the order of the calls doesn't change the result.
        timer.setActionInclusion(1, _pnlAction.isActionSelected(1));
        timer.setActionInclusion(2, _pnlAction.isActionSelected(2));
        timer.setActionInclusion(5, _pnlAction.isActionSelected(5));
        timer.setActionInclusion(6, _pnlAction.isActionSelected(6));
        timer.setActionInclusion(3, _pnlAction.isActionSelected(3));
        timer.setActionInclusion(4, _pnlAction.isActionSelected(4));
    }


    /**
     *  Impliments the timer display functions (TimerDefEx)
     */
    private void displayTimerProps(TimerDefEx timer) {
        Log.println(3, "TimerPanel.displayTimerProps()");
        // Shows description, type with value, time and actions in that order. Each step accepts a
        // null timer and clears its control.
        displayTimerDesc(timer);
        displayTimerType(timer);
        displayTimerTime(timer);
        _pnlAction.displayTimerActions(timer);
    }

    /**
     *  Implements the timer set functions (TimerDefEx)
     */
    private void setTimerProps(TimerDefEx timer) {
        // The reverse of displayTimerProps: the controls are copied into the wrapper, each failure
        // is reported on its own, and the remaining steps still run.
        setTimerDesc(timer);
        setTimerType(timer);
        setTimerTime(timer);
        setTimerActions(timer);
    }

    /**
     *  Enables or disables the timer property controls
     */
    private void setPropsEnabled(boolean enable) {
        // The Remove button's enabled state follows the property controls. itemStateChanged relies
        // on this, reading a disabled Remove button as a sign that the controls are disabled.
        _btnRemove.setEnabled(enable);
        _txtDesc.getJTextArea().setEnabled(enable);
        _pnlType.setEnabled(enable);
        _pnlAction.setEnabled(enable);
    }


    /**
     *	Item state changed event, for the timers combo box.  When a new item is selected
     *  it displays its properties.  When an old property is deselcted, it saves its properties.
     */
    public void itemStateChanged(ItemEvent event) {
        Log.println(2,
                "TimerPanel.itemStateChanged(): event=" + event);
        // Swing fires DESELECTED for the old item before SELECTED for the new one, so edits are
        // saved before the controls are overwritten.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            displayTimerProps((TimerDefEx) event.getItem());
            // Re-enables the property controls after the list had emptied, but only in edit mode.
            if (!_btnRemove.isEnabled() && _editMode) {
                setPropsEnabled(true);
            }
            _btnAdvanced.setEnabled(true);
        } else {
            // The controls still show the timer being left, so they are copied into it here.
            setTimerProps((TimerDefEx) event.getItem());
            // When the deselection empties the combo, the controls that need a timer are disabled.
            if (_cmbTimers.getItemCount() == 0) {
                setPropsEnabled(false);
                _btnAdvanced.setEnabled(false);
            }
        }
    }

    public void changedUpdate(DocumentEvent event) {
    }

    public void insertUpdate(DocumentEvent event) {
        // Any insertion enables Add New. removeUpdate disables it only when the field becomes
        // empty, and attribute changes are ignored.
        _btnAddNew.setEnabled(true);
    }

    public void removeUpdate(DocumentEvent event) {
        if (event.getDocument().getLength() == 0) {
            _btnAddNew.setEnabled(false);
        }
    }

    /**
     *  Gets a timer definition from the TimerDefEx timers
     */
    private TimerDef getValidatedTimerDef(TimerDefEx tde) {
        Log.println(2,
                "TimerPanel.getValidatedTimerDef(): tde = " + tde);
        // The wrapper's definition is returned as it is. The loop below only pushes the wrapper's
        // data items into the container.
        TimerDef timer = tde.getTimerDef();
        String name;
        DataItemRef di;
        try {
            Hashtable table = tde.getDataItems();
            Enumeration sElements = table.keys();
            while (sElements.hasMoreElements()) {
                name = (String) sElements.nextElement();
                di = (DataItemRef) table.get(name);
                // Each entry replaces the container's data item of the same name, using that
                // entry's type and value.
                addDataItem(name, di.getType(), di.getValue());
            }
        } catch (ModelException e) {
            Log.println(0,
                    "TimerPanel.getValidatedTimerDef: " + e);
            WindowUtil.errDlg(ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_TIMER, e);
            // The caller receives null when the data items can't be read.
            return null;
        }
        return timer;
    }

    /**
     *  Adds a data item
     */
    private void addDataItem(String name, String type, String value) {
        Log.println(2,
                "TimerPanel.addDataItem(): name="
                + name
                + ", type="
                + type
                + ", value="
                + value);

        // An existing item is removed first, so adding acts as a replace. Failures are shown in a
        // dialog but not thrown, and the add is still attempted after a failed removal.
        DataItemRef item = getDataItem(name);
        if (item != null) {
            try {
                if (_process != null) {
                    _process.removeDataItem(name);
                } else {
                    _plan.removeDataItemRef(name);
                }
            } catch (Exception e) {
                Log.println(0,
                        "TimerPanel.addDataItem: " + e);
                WindowUtil.errDlg(ErrorMessage.MODIFY_TIMER_FAILED, e);
            }
        }
        try {
            // Data items go to the process when one is set, and to the plan otherwise.
            if (_process != null) {
                item = _process.addDataItem(name, type, value);
            } else {
                item = _plan.addDataItemRef(name, type, value);
            }
        } catch (Exception e) {
            Log.println(0,
                    "TimerPanel.setDataItem: " + e);
            WindowUtil.errDlg(ErrorMessage.MODIFY_TIMER_FAILED, e);
        }
    }

    /**
     *  Gets a data item for the name passed
     */
    private DataItemRef getDataItem(String name) {
        DataItemRef item = null;
        try {
            if (_process != null) {
                item = _process.getDataItem(name);
            } else {
                item = _plan.getDataItemRef(name);
            }
        } catch (Exception e) {
            Log.println(0,
                    "TimerPanel.getDataIem: " + e);
            WindowUtil.errDlg(ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_TIMER, e);
        }
        // Returns null when the name isn't found or the lookup fails.
        return item;
    }

    /**
     *  Gets the data items for the timers
     */
    private DataItemRef[] getDataItems() {
        DataItemRef[] items = null;
        try {
            if (_process != null) {
                items = _process.getDataItems();
            } else {
                items = _plan.getDataItemRefs();
            }
        } catch (Exception e) {
            Log.println(0,
                    "TimerPanel.getDataItems: " + e);
            WindowUtil.errDlg(ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_TIMER, e);
        }
        // Returns null after an error dialog when the items can't be read.
        return items;
    }

    /**
     *  Displays the advanced dialog
     */
    private void displayAdvancedDlg() {
        // If OKCA dialog has not been created yet - do so now
        if (_dlgAdvanced == null) {
            // Create the dialog
            JFrame jf = WindowUtil.getFrame(this);
            // The dialog and its data-items panel are built on first use and then reused. The
            // panel receives the edit mode in effect at that first use.
            _dlgAdvanced = new OKCancelApplyDlg(jf, msgCat.getMsg("ADVANCED_PROP_KEY"));

            // Build the tabbed view panel
            _dataItemsPanel = new DataItemsPanel(_editMode);
            _dlgAdvanced.addTab(msgCat.getMsg("DATA_ITEMS_TAB_KEY"),
                    null,
                    _dataItemsPanel,
                    msgCat.getMsg("VIEW_DATA_ITEM_KEY"));
        }
        WindowUtil.center(_dlgAdvanced);
        Object selection = _cmbTimers.getSelectedItem();
        TimerDefEx timer = null;
        if (selection != null) {
            timer = (TimerDefEx) selection;
        }
        // The panel is refreshed on every display with the current selection, which is null when
        // nothing is selected, and the current data items.
        _dataItemsPanel.initialize(timer, getDataItems());
        _dlgAdvanced.setVisible(true);
        // dispose is called once setVisible returns, and the dialog object stays in _dlgAdvanced
        // for the next display.
        _dlgAdvanced.dispose();
    }

    /** get Plan
     *  Looks up the plan of the given process instance
     */
    private Plan getPlan(ProcessInstance process) {
        long planid = process.getPlanId();
        Log.println(2, "TimerPanel.getPlan() planid = " + planid);
        Plan plan = null;
        try {
            // The plan is fetched by id through the application's workflow session.
            plan = WFObjectFactory.getPlan(planid, _wfapp.getWFSession());
        } catch (ModelException e) {
            Log.println(0,
                    "TimerPanel.getPlan: " + e);
            WindowUtil.errDlg(ErrorMessage.GET_PROCESS_DEFINITION_FAILED, e);
            return null;
        }
        // Whether the lookup failed or found nothing, the caller gets null after an error dialog.
        if (plan == null) {
            Log.println(0,
                    "TimerPanel.getPlan: not found");
            WindowUtil.errDlg(ErrorMessage.GET_PROCESS_DEFINITION_FAILED, "not found");
        }

        return plan;
    }

    /**
     *  Get the East panel
     */
    private JPanel getEastPanel() {
        JPanel east_panel = new JPanel();
        String op = System.getProperty("os.name");
        int n, c, s;
        // When os.name begins with "W", two nested two-row grids are used, and a blank label above
        // Advanced lines it up with the description row. Any other system uses a GridBag layout.
        if (op.startsWith("W")) {
            n = 0;
            c = 0;
            s = 20;
            east_panel.setLayout(new GridLayout(2, 1, 10, 0));
            JPanel button_panel = new JPanel();
            button_panel.setLayout(new GridLayout(2, 1, 10, 0));
            _btnAddNew = new JButton(msgCat.getMsg("ADD_NEW_KEY"));
            _btnAddNew.setEnabled(false);
            _btnAddNew.addActionListener(this);
            button_panel.add(_btnAddNew);
            _btnRemove = new JButton(msgCat.getMsg("REMOVE_KEY"));
            _btnRemove.addActionListener(this);
            _btnRemove.setEnabled(false);
            button_panel.add(_btnRemove);
            east_panel.add(button_panel);
            JPanel button_panel2 = new JPanel();
            button_panel2.setLayout(new GridLayout(2, 1, 10, 0));

            button_panel2.add(new JLabel(" "));

            _btnAdvanced = new JButton(msgCat.getMsg("ADVANCED_KEY"));
            _btnAdvanced.addActionListener(this);
            _btnAdvanced.setEnabled(false);
            button_panel2.add(_btnAdvanced);

            east_panel.add(button_panel2);
        } else {
            n = 8;
            c = -9;
            s = -12;
            east_panel.setLayout(new GridBagLayout());
            _btnAddNew = new JButton(msgCat.getMsg("ADD_NEW_KEY"));
            _btnAddNew.setEnabled(false);
            _btnAddNew.addActionListener(this);
            _btnRemove = new JButton(msgCat.getMsg("REMOVE_KEY"));
            _btnRemove.addActionListener(this);
            _btnRemove.setEnabled(false);
            _btnAdvanced = new JButton(msgCat.getMsg("ADVANCED_KEY"));
            _btnAdvanced.addActionListener(this);
            _btnAdvanced.setEnabled(false);

            // The three buttons sit in rows 0 to 2, anchored east with an 80-pixel left inset.
            // Their top insets of 8, -9 and -12 pull the later rows up to tighten the spacing.
            east_panel.add(_btnAddNew,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST,
                    GridBagConstraints.NONE,
                    new Insets(n, 80, 0, 0),
                    0, 0));
            east_panel.add(_btnRemove,
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST,
                    GridBagConstraints.NONE,
                    new Insets(c, 80, 0, 0),
                    0, 0));
            east_panel.add(_btnAdvanced,
                    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST,
                    GridBagConstraints.NONE,
                    new Insets(s, 80, 0, 0),
                    0, 0));
        }
        return east_panel;
    }

    public String getTabTitle() {
        // The tab title is looked up in the catalog under the key "Timers".
        return msgCat.getMsg("Timers");
    }
}
