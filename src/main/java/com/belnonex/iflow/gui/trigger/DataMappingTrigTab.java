/*
 * Lets the user edit, in a JTable, how a trigger's event data is mapped onto plan variables
 * (UDAs). setTrigger loads the trigger's data map into MapTableModel, and the parent tab's
 * EventBrowser turns each stored XPath back into an element name and a before/after flag.
 * applyChanges goes the other way: it creates any missing variables and stores one XPath per
 * filled row. setupTableEditors rebuilds the combo-box cell editors and adds or removes the third
 * before/after column whenever the trigger, the edit state or the event type changes. The nested
 * model reads canEdit and parentTab from its outer instance, so setEditable also controls whether
 * cells can be edited.
 */
package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.JComboBoxCellEditor;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *
 * The property tab for the variable mapping from event xml to UDA
 *
 */
public class DataMappingTrigTab extends BaseTriggerPropTab
    implements EventTypeChangeListener, ActionListener
{
    // Table column widths
    private static final int EVENT_ELEMENT_COL_WIDTH = 70;
    /**
     * Width of the before/after column, which is attached only while the event browser requires a
     * before/after choice.
     */
    private static final int BEFORE_AFTER_COL_WIDTH = 40;
    private static final int UDA_COL_WIDTH = 70;

    private MessageCatalog msgCat;
    private TriggerDef viewingTrg;
    /**
     * Stays false until setEditable is called. It gates the Add and Remove buttons, the editor
     * setup in setupTableEditors and MapTableModel.isCellEditable.
     */
    private boolean canEdit = false;
    private TriggerTabPanel parentTab;

    private JTable varMapTbl = new JTable();
    /**
     * Shared editor for the variable column. The Add handler and the element listener cast its
     * model to UdaComboBoxModel, so setupTableEditors must have installed that model (edit enabled
     * and a trigger set) before either of them runs.
     */
    private JComboBox udaComboEdtr;
    private JComboBox evtElmtCombo;
    /**
     * Holds the localized "After" and "Before" items. applyChanges compares row text against the
     * localized "Before" string, so both must come from the same catalog.
     */
    private JComboBox beforeAfterCombo = new JComboBox();
    private JButton addBtn = new JButton();
    private JButton deleteBtn = new JButton();
    /**
     * Built once with model index 2, then attached to or detached from the column model by
     * setupTableEditors rather than recreated.
     */
    private TableColumn beforeAfterCol;
    private MapTableModel mapTblMdl;
    private boolean useCellEditor = true;

    /**
     * 
     * Initialize a data mapping tab for an edit trigger dialog
     * 
     * @param parent A triggerdef tab panel containing this tab panel
     * @param useCellEditor If the combo boxes are created as JComboBoxCellEditor instances
     */
    DataMappingTrigTab(TriggerTabPanel parent, boolean useCellEditor)
    {
        super();

        parentTab = parent;
        msgCat = parent.getMsgCat();
        this.useCellEditor = useCellEditor;

        // The combo type chosen here fixes the later casts: setupTableEditors casts these fields
        // back to JComboBoxCellEditor only when useCellEditor is true.
        if (useCellEditor)
        {
            udaComboEdtr = new JComboBoxCellEditor();
            evtElmtCombo = new JComboBoxCellEditor();
        }
        else
        {
            udaComboEdtr = new JComboBox();
            evtElmtCombo = new JComboBox();
        }
        // Called before the column model is built, so the table is already inside its scroll pane
        // when columns and model are set.
        buildUI();
        // Build table columns
        DefaultTableColumnModel colMdl = new DefaultTableColumnModel();

        // TableColumn takes the model index first and the width second, so the event element is
        // model column 0 and the variable is model column 1.
        TableColumn tc = new TableColumn(0, EVENT_ELEMENT_COL_WIDTH);
        colMdl.addColumn(tc);

        tc = new TableColumn(1, UDA_COL_WIDTH);
        colMdl.addColumn(tc);

        // For XML and General Events, we add the before/after col
        beforeAfterCol = new TableColumn(2, BEFORE_AFTER_COL_WIDTH);

        // The model's getColumnCount reports 2 or 3 columns depending on the current event
        // browser, independent of this initial two-column model.
        varMapTbl.setColumnModel(colMdl);
        mapTblMdl = new MapTableModel(this, msgCat);
        varMapTbl.setModel(mapTblMdl);

        if (useCellEditor)
        {
            // When the user picks an event element, the variable drop-down is narrowed to the data
            // item types the event browser reports as compatible with that element.
            evtElmtCombo.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    String selItem = (String) evtElmtCombo.getSelectedItem();
                    EventBrowser eb = parentTab.getEventBrowser();
                    String[] udaTypes = eb.getDataItemRefTypeForElement(selItem);
                    ((UdaComboBoxModel) udaComboEdtr.getModel())
                        .filterByDataTypes(udaTypes);
                }
            });
        }
    }

    /**
     * 
     * Add components to the tab panel
     * 
     */
    private void buildUI()
    {
        setToolTipText(msgCat.getMsg("Map Event Data to UDA Variables"));

        JScrollPane varMapTblScrollpane = new JScrollPane(varMapTbl);

        // The table area gets a fixed minimum and preferred size of 350 by 200 pixels.
        Dimension d = new Dimension(350, 200);
        varMapTblScrollpane.setMinimumSize(d);
        varMapTblScrollpane.setPreferredSize(d);

        add(varMapTblScrollpane);

        JPanel btnPnl = new JPanel();
        btnPnl.setLayout(new BoxLayout(btnPnl, BoxLayout.Y_AXIS));

        addBtn.setText(msgCat.getMsg("Add"));
        // The action commands are fixed strings, so actionPerformed matches them even though the
        // button text is localized.
        addBtn.setActionCommand("Add");
        addBtn.setName("addBtn");
        addBtn.addActionListener(this);

        deleteBtn.setText(msgCat.getMsg("Remove"));
        deleteBtn.setActionCommand("Remove");
        deleteBtn.setName("deleteBtn");
        // Remove starts disabled and is enabled only when editing is allowed and at least one row
        // exists.
        deleteBtn.setEnabled(false);
        deleteBtn.addActionListener(this);

        // Add copies Remove's preferred size so the two buttons stack at equal size. Add stays
        // disabled until setEditable(true).
        d = deleteBtn.getPreferredSize();
        addBtn.setPreferredSize(d);
        addBtn.setMinimumSize(d);
        addBtn.setEnabled(false);

        btnPnl.add(addBtn);
        btnPnl.add(Box.createRigidArea(new Dimension(0, 10)));
        btnPnl.add(deleteBtn);
        btnPnl.add(Box.createVerticalGlue());

        add(btnPnl);

        // After is added first, so it is the combo's initial selection.
        beforeAfterCombo.addItem(msgCat.getMsg("After"));
        beforeAfterCombo.addItem(msgCat.getMsg("Before"));
    }

    /**
     * setTrigger
     * 
     * loads UDA data from trigger definition in plan definition
     * 
     *
     */
    public void setTrigger(TriggerDef viewTrg)
    {
        // Update our variable map table data
        if (viewTrg != null)
        {
            // A null trigger is ignored, and the previously shown rows stay in place.
            clear();
            // viewingTrg must be set before setupTableEditors, which only installs editors when a
            // trigger is present.
            viewingTrg = viewTrg;
            setupTableEditors();
            mapTblMdl.setTrigger(viewTrg);

            // Remove is re-enabled only if editing is on and the loaded trigger produced rows.
            if (canEdit && mapTblMdl.getRowCount() > 0)
            {
                deleteBtn.setEnabled(canEdit);
            }
            else
                deleteBtn.setEnabled(false);
        }
    }

    /**
     * Clear the view.
     */
    public void clear()
    {
        mapTblMdl.clear();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belnonex.iflow.gui.trigger.BaseTriggerPropTab#close()
     */
    public void close()
    {
        // Guards against a close that arrives before the constructor has created the model.
        if (mapTblMdl != null)
            mapTblMdl.clear();

    }

    /**
     * Set editable state
     * 
     * @param canEdit A boolean value indicating edit/view-only
     */
    public void setEditable(boolean canEdit)
    {
        this.canEdit = canEdit;

        addBtn.setEnabled(canEdit);
        if (canEdit && mapTblMdl.getRowCount() > 0)
        {
            deleteBtn.setEnabled(canEdit);
        }
        else
        {
            deleteBtn.setEnabled(false);
        }

        // Editors are rebuilt so the drop-downs reflect the new edit state and the plan's current
        // variables.
        setupTableEditors();
        udaComboEdtr.setEditable(canEdit);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belnonex.iflow.gui.trigger.BaseTriggerPropTab#applyChanges()
     */
    public void applyChanges()
    {
        // Changes are written only when a trigger is loaded and the plan is in edit mode;
        // otherwise edits in the table are discarded.
        if (viewingTrg != null)
        {
            if (parentTab.getPlan().isInEditMode())
            {
                mapTblMdl.applyChanges(viewingTrg);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belnonex.iflow.gui.trigger.BaseTriggerPropTab#validateChanges()
     */
    public boolean validateChanges()
    {
        return mapTblMdl.validateChanges();
    }

    /**
     * Event handler called when the event type is changed
     */
    public void eventTypeChanged(EventTypeChangeEvent evt)
    {
        // A change to the "operations" property keeps the existing rows. Any other event change
        // clears them, because element names may not apply to the new event.
        if (!evt.getChangedPropertyName().equals("operations"))
            clear();
        setupTableEditors();
    }

    /**
     * Listener for buttons on this panel
     */
    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getActionCommand().equals("Add"))
        {
            // Add a default Mapping
            mapTblMdl.addRow(new String[] { "", "" });
            // A new row always exists now, so Remove can be enabled.
            deleteBtn.setEnabled(true);
            // Reset the uda combo box model
            ((UdaComboBoxModel) udaComboEdtr.getModel()).displayAll();
        }
        else if (evt.getActionCommand().equals("Remove"))
        {
            // Remove the selected row
            if (varMapTbl.getSelectedRowCount() > 0)
            {
                // The selected indexes are passed straight to the model, which sorts them and
                // removes from the highest index down.
                mapTblMdl.removeRows(varMapTbl.getSelectedRows());
                if (mapTblMdl.getRowCount() == 0)
                    deleteBtn.setEnabled(false);
            }
        }
    }

    /**
     *
     * setupTableEditors
     *
     * Setup JTable editors
     *
     */
    private void setupTableEditors()
    {
        // With no event browser, only the element drop-down is emptied; the columns and the
        // variable editor are left as they are.
        EventBrowser eb = parentTab.getEventBrowser();
        if (eb == null)
        {
            evtElmtCombo.removeAllItems();
            return;
        }

        // If before/after is RequiresBeforeAfter, add the before/after column
        TableColumnModel colMdl = varMapTbl.getColumnModel();
        if (eb.requiresBeforeAfter())
        {
            // The column count check keeps the before/after column from being added twice when
            // this method runs repeatedly.
            if (colMdl.getColumnCount() < 3)
            {
                colMdl.addColumn(beforeAfterCol);
                mapTblMdl.fireTableStructureChanged();
            }
        }
        else
        {
            // otherwise, remove it
            if (colMdl.getColumnCount() == 3)
            {
                colMdl.removeColumn(beforeAfterCol);
                mapTblMdl.fireTableStructureChanged();
            }
        }

        // Editors are replaced only when editing is allowed and a trigger is loaded; otherwise
        // cells are already read-only through isCellEditable.
        if (canEdit && viewingTrg != null)
        {
            // A fresh UdaComboBoxModel is built on every call from the plan's current variable
            // list, so variables created by applyChanges show up the next time.
            udaComboEdtr.removeAllItems();
            DataItemRef[] udas = parentTab.getPlan().getDataItemRefs();
            UdaComboBoxModel udaCmbMdl = new UdaComboBoxModel(udas);
            udaComboEdtr.setModel(udaCmbMdl);

            // event elements drop-down editor
            String[] elmtNames = null;
            elmtNames = eb.getElementNames();

            // A browser that has no element names leaves the element drop-down empty rather than
            // null.
            if (elmtNames != null)
            {
                (evtElmtCombo).setModel(new DefaultComboBoxModel(elmtNames));
            }
            else
                evtElmtCombo.removeAllItems();

            // For XML schema events the element combo is made editable, so the user can type an
            // element that is not in the list; other event types get a selection-only combo
            // wrapped in a DefaultCellEditor.
            if (eb instanceof XmlSchemaEventBrowser && canEdit)
            {
                if (useCellEditor)
                {
                    // This cast holds because the constructor created a JComboBoxCellEditor
                    // whenever useCellEditor is true.
                    JComboBoxCellEditor evtElmtEdtr = (JComboBoxCellEditor) evtElmtCombo;
                    evtElmtEdtr.setEditable(true);
                    (varMapTbl.getColumnModel().getColumn(0))
                        .setCellEditor(evtElmtEdtr);
                }
                else
                {
                    (varMapTbl.getColumnModel().getColumn(0))
                        .setCellEditor(new DefaultCellEditor(evtElmtCombo));
                }

            }
            else
            {
                (varMapTbl.getColumnModel().getColumn(0))
                    .setCellEditor(new DefaultCellEditor(evtElmtCombo));
            }

            // uda cmb editor
            if (useCellEditor)
            {
                (varMapTbl.getColumnModel().getColumn(1))
                    .setCellEditor((JComboBoxCellEditor) udaComboEdtr);
            }
            else
            {
                (varMapTbl.getColumnModel().getColumn(1))
                    .setCellEditor(new DefaultCellEditor(udaComboEdtr));
            }

            // before/after drop-down editor
            if (colMdl.getColumnCount() == 3)
                (varMapTbl.getColumnModel().getColumn(2)).setCellEditor(new DefaultCellEditor(
                    beforeAfterCombo));
        }
    }

    /**
     * Returns the title for this tab, in this case 'Data Mapping'
     */
    public String getTabTitle()
    {
        // The title is looked up in the message catalog, so it follows the user's locale.
        return msgCat.getMsg("Data Mapping");
    }

    // *********************************************************************
    //
    // -- MapTableModel
    //
    // *********************************************************************
    private static class MapTableModel extends AbstractTableModel
    {
        /**
         * Each stored row always has three slots, even while only two columns are shown, so the
         * before/after value survives column changes.
         */
        private static final int COL_COUNT = 3;
        private static final int ELMT_COL_NUM = 0;
        private static final int BEFORE_AFTER_COL_NUM = 2;
        private static final int UDA_COL_NUM = 1;

        private ArrayList data;
        private String[] colnames;
        /**
         * The class is static, so it reaches the tab's edit flag, parent panel and catalog through
         * this explicit reference.
         */
        private final DataMappingTrigTab outer;

        public MapTableModel(DataMappingTrigTab outer, MessageCatalog msgCat)
        {
            this.outer = outer;
            colnames = new String[COL_COUNT];
            data = new ArrayList();
            colnames[ELMT_COL_NUM] = msgCat.getMsg("Event Element");
            colnames[UDA_COL_NUM] = msgCat.getMsg("Variable");
            colnames[BEFORE_AFTER_COL_NUM] = msgCat
                .getMsg("Before or After Edit?");
        }

        /**
         * Appends a row; a two-column row is expanded with the default
         * before/after value.
         */
        public void addRow(String[] rowData)
        {
            String[] row = rowData;
            // A two-element row is expanded to three. For example, Add's {"", ""} becomes {"", "",
            // default} with the browser's default before/after value in slot 2, or "" when there
            // is no browser.
            if (rowData.length==2) {
                row = new String[3];
                row[0]=rowData[0];
                EventBrowser eb = outer.parentTab.getEventBrowser();
                if (eb==null) row[2]="";
                else row[2]=eb.getDefaultBeforeAfterValue();
                row[1]=rowData[1];
                
            }
            data.add(row);
            // Reports the single appended row. With 3 rows after adding, rows 2 to 2 are announced
            // as inserted.
            fireTableRowsInserted(data.size() - 1, data.size() - 1);
        }

        public void applyChanges(TriggerDef toTrigger)
        {
            try
            {

                // The map is cleared first, so rows removed in the table disappear from the
                // trigger. If a ModelException is thrown later, only the rows processed before it
                // remain.
                toTrigger.clearDataMap();

                // We need a map of UDA names for quick lookup
                DataItemRef[] udas = outer.parentTab.getPlan()
                    .getDataItemRefs();
                // Used as a set of sanitized variable names; the values are always null. A null
                // variable array simply yields an empty set.
                HashMap existingUdas = new HashMap();
                for (int i = 0; udas != null && i < udas.length; i++)
                {
                    existingUdas.put(UdaNameSanitizer.getSanitizedString(udas[i]
                        .getName()), null);
                }

                Iterator itr = data.iterator();
                while (itr.hasNext())
                {
                    String rowData[] = (String[]) itr.next();

                    String s = rowData[UDA_COL_NUM];
                    // Rows with a blank variable are skipped, the same rows validateChanges
                    // ignores.
                    if (s != null && s.trim().length() != 0)
                    {

                        s = s.trim();
                        // Check if UDA name exists; if not, create it
                        EventBrowser eb = outer.parentTab.getEventBrowser();
                        // The lookup uses sanitized forms on both sides, so a typed name counts as
                        // existing whenever its sanitized form matches that of a plan variable.
                        if (!existingUdas.containsKey(UdaNameSanitizer
                            .getSanitizedString(s)))
                        {
                            eb.createNewDataItemRefForElement(rowData[ELMT_COL_NUM], s,
                                outer.parentTab.getPlan());
                        }

                        // Get the *true* XPATH                        

                        boolean afterEdit = true;
                        // Only the exact localized "Before" text selects before-edit; "After", an
                        // empty string or null all give after-edit.
                        if (outer.msgCat.getMsg("Before").equals(
                            rowData[BEFORE_AFTER_COL_NUM]))
                        {
                            afterEdit = false;
                        }

                        String expr = eb.getXPathForElement(rowData[ELMT_COL_NUM],
                            afterEdit);

                        // When the browser gives no XPath for the element, for example for free
                        // text typed into the editable combo, the trimmed element text is stored
                        // as the expression.
                        if (expr == null)
                            expr = rowData[ELMT_COL_NUM].trim();
                        toTrigger.addDataMap(rowData[UDA_COL_NUM].trim(), expr);
                    }
                }
            }
            catch (ModelException mex)
            {
                // The failure is logged and shown in a dialog, and the exception is not rethrown.
                Log.println(0, "DataMappingTrigTab.MapTableModel."
                    + "applyChanges(): " + mex);
                WindowUtil.errDlg(mex.getErrorCode(), mex);
            }
        }

        /**
         * 
         * clear
         *
         */
        public void clear()
        {
            int oldsize = data.size();
            data.clear();
            // The deletion event fires only when rows existed, since an empty table would produce
            // the invalid range 0 to -1.
            if (oldsize > 0)
                fireTableRowsDeleted(0, oldsize - 1);
        }

        public Class getColumnClass(int c)
        {
            // Every column is treated as String. The Class object is loaded once and cached in the
            // outer class's static field.
            return stringClass == null ? (stringClass = loadClass("java.lang.String"))
                                      : stringClass;
        }

        public int getColumnCount()
        {
            EventBrowser eb = outer.parentTab.getEventBrowser();
            // This must match the column model that setupTableEditors maintains: 3 columns when
            // the browser needs before/after, otherwise 2, including when there is no browser.
            if (eb!=null && eb.requiresBeforeAfter()) return 3;
            return 2;
        }

        public String getColumnName(int column)
        {
            // Names are looked up by model index, and an out-of-range index yields an empty name
            // instead of an exception.
            if (column < 0 || column >= COL_COUNT)
                return "";
            return colnames[column];
        }

        public int getRowCount()
        {
            return data.size();
        }

        public Object getValueAt(int row, int col)
        {
            if (row < data.size() && col < COL_COUNT)
            {
                // Rows are stored as String arrays, so each cell is read by direct array index.
                return ((String[]) data.get(row))[col];
            }
            else
            {
                return null;
            }
        }

        public boolean isCellEditable(int row, int column)
        {
            // Editability is the same for all cells, and it is controlled only by the tab's
            // current edit flag.
            return outer.canEdit;
        }

        /**
         * 
         * removeRows
         *
         * @param rows int[]
         */
        public void removeRows(int[] rows)
        {
            if (rows.length > 0)
            {
                // Sorting ascending and then removing from the end keeps earlier indexes valid.
                // For example, selected rows {3, 1} become {1, 3}, row 3 is removed first, then
                // row 1. The caller's array is sorted in place.
                Arrays.sort(rows);

                // We can't use data.removeRange as it's protected
                for (int i = rows.length - 1; i >= 0; i--)
                {
                    data.remove(rows[i]);
                    fireTableRowsDeleted(rows[i], rows[i]);
                }
            }
        }

        /**
         * Loads the trigger data into the map table.
         *
         * @param viewTrg
         */
        public void setTrigger(TriggerDef viewTrg)
        {
            // No deletion event is fired here; the outer setTrigger has already called clear, and
            // fireTableDataChanged at the end covers the reload.
            data.clear();

            String udaName = null;

            EventBrowser brwsr = outer.parentTab.getEventBrowser();
            String[] one;

            try
            {
                Hashtable ht = viewTrg.getDataMap();
                // A trigger without a data map returns early, without the final change event, and
                // leaves the table empty.
                if (ht == null)
                    return;
                // Rows follow the Hashtable's key iteration order, not the order in which mappings
                // were added.
                Iterator itr = ht.keySet().iterator();
                while (itr.hasNext())
                {
                    udaName = (String) itr.next();
                    one = new String[COL_COUNT];
                    one[UDA_COL_NUM] = udaName;
                    String xpath = (String) viewTrg.getDataMap().get(udaName);

                    // This reverses applyChanges: the stored XPath is split back into the element
                    // name and its before/after value.
                    one[ELMT_COL_NUM] = brwsr.getElementNameFromXPath(xpath);
                    one[BEFORE_AFTER_COL_NUM] = brwsr
                        .getElementBeforeAfterFromXPath(xpath);
                    data.add(one);

                }
            }
            catch (ParseException pex)
            {
                // udaName names the mapping that failed to parse. Rows added before it stay in the
                // table.
                Log.println(0, "DataMappingTrigTab.MapTableModel."
                    + "setTrigger(): " + pex);
                WindowUtil.errDlg(ErrorMessage.TRIGGER_ERROR_PARSING_DATAMAP, pex, udaName);
            }
            catch (ModelException mex)
            {
                Log.println(0, "DataMappingTrigTab.MapTableModel."
                    + "setTrigger(): " + mex);
                WindowUtil.errDlg(mex.getErrorCode(), mex);
            }

            // Runs after a caught exception as well, so the table shows whatever rows were loaded.
            fireTableDataChanged();
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            // Writes to rows outside the current data are ignored; values are cast to String
            // because every editor supplies text.
            if (rowIndex >= 0 && rowIndex < data.size())
            {
                ((String[]) data.get(rowIndex))[columnIndex] = (String) aValue;
                fireTableCellUpdated(rowIndex, columnIndex);
            }
        }

        /**
         * Rows with a blank variable are ignored. The first row that has a variable but no event
         * element shows an error naming that variable and makes validation fail.
         */
        public boolean validateChanges()
        {
            boolean rslt = true;
            Iterator itr = data.iterator();

            while (itr.hasNext())
            {
                String rowData[] = (String[]) itr.next();
                String s = rowData[1];

                if (s == null || s.trim().length() == 0)
                {
                    continue;
                }

                s = rowData[0];

                // check if the event element name is empty
                if (s == null || s.trim().length() == 0)
                {
                    WindowUtil.errDlg(ErrorMessage.TRIGGER_DATA_MAP_INCOMPLETE,
                        rowData[1]);
                    rslt = false;
                    break;
                }
            }

            return rslt;
        }

    }

    /**
     * Lazily filled cache used by MapTableModel.getColumnClass.
     */
    static Class stringClass;

    /**
     * 
     * loadClass
     *
     * @param className String
     * @return Class
     */
    static Class loadClass(String className)
    {

        try
        {
            // A ClassNotFoundException is rethrown as NoClassDefFoundError, so callers need no
            // checked exception handling.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
