/*
 * Edits a trigger's correlation map as a two-column table, pairing a data item name (picked
 * through a combo box editor) with an expression. setTrigger loads the trigger's map into the
 * table, and the Add, Remove and expression buttons edit the rows. validateChanges parses one
 * expression, and applyChanges rewrites the trigger's map and records every mapped name in a
 * special comma-separated data item on the plan. Both do nothing unless a trigger is shown and the
 * plan is in edit mode. Every handler first commits any cell edit still in progress, so that it
 * reads current values.
 */
package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.planview.ExpressionBuilderDlg;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;
import com.belnonex.iflow.gui.util.ExprBuilderDataStoreImpl;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.utilities.Util;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import org.mozilla.javascript.JSParser;
import org.mozilla.javascript.JScriptScanner;

class CorrelationMapTab extends BaseTriggerPropTab implements ActionListener {
    /**
     * Name of the plan data item whose value is a comma-separated list of data item names;
     * ensureUdasCanBeSearched creates it or merges into it.
     */
    private static final String ADV_SORT_FILTER_SPECIAL_UDA_NAME = "__usedWithLists";
    private MessageCatalog msgCat;
    private TriggerTabPanel parent;
    /**
     * Stays null until setTrigger is called; while it is null, validateChanges returns true and
     * applyChanges does nothing.
     */
    private TriggerDef viewingTrg = null;
    private JTable corrMapTbl = new JTable();
    private JButton addBtn = new JButton();
    private JButton deleteBtn = new JButton();
    private JButton exprBtn = new JButton();
    /**
     * Serves as the cell editor of column 0, so variable cells are chosen from the plan's data
     * items that the constructor loads into its model.
     */
    private JComboBox udaCombo = new JComboBox();

    /**
     * buildUI runs before the combo model is set, but the combo is the same object either way, so
     * the column 0 editor sees the plan's data items once the constructor returns.
     */
    CorrelationMapTab(TriggerTabPanel parent, Node activity) {
        this.parent = parent;
        this.msgCat = parent.getMsgCat();
        this.buildUI();
        DataItemRef[] udas = parent.getPlan().getDataItemRefs();
        this.udaCombo.setModel(new UdaComboBoxModel(udas));
    }

    /**
     * Build the CorrelationMapTab UI
     */
    private void buildUI() {
        this.setToolTipText(this.msgCat.getMsg("Processes that the Trigger Affects"));
        this.setLayout(new GridBagLayout());
        this.exprBtn.setText(this.msgCat.getMsg("A+B..."));
        this.exprBtn.addActionListener(this);
        this.addBtn.setText(this.msgCat.getMsg("Add"));
        this.addBtn.setActionCommand("Add");
        this.addBtn.setName("Add");
        this.addBtn.addActionListener(this);
        this.deleteBtn.setText(this.msgCat.getMsg("Remove"));
        this.deleteBtn.setActionCommand("Remove");
        this.deleteBtn.setName("Remove");
        this.deleteBtn.setEnabled(false);
        this.deleteBtn.addActionListener(this);

        // ensure the expression, Add & Remove buttons are the same size, based on the deleteBtn's preferred size.
        Dimension d = this.deleteBtn.getPreferredSize();
        this.addBtn.setPreferredSize(d);
        this.addBtn.setMinimumSize(d);
        this.exprBtn.setPreferredSize(d);
        this.exprBtn.setMinimumSize(d);

        JLabel corrMapLbl = new JLabel(this.msgCat.getMsg("Trigger will fire for Processes where:"));
        // The table spans columns 0-1 and rows 1-4 with weight 1.0, so it takes all spare space;
        // the three buttons stack in column 2 to its right.
        this.add(exprBtn, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 10, 0, 40), 0, 0));
        this.add(addBtn, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(5, 10, 0, 40), 0, 0));
        this.add(deleteBtn, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(5, 10, 0, 40), 0, 0));
        JScrollPane sp = new JScrollPane(this.corrMapTbl);
        this.add(sp, new GridBagConstraints(0, 1, 2, 4, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(5, 10, 23, 0), 0, 0));
        this.add(corrMapLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 138, -1));
        // Column 0 holds the data item name and column 1 the expression; both columns are editable
        // under DefaultTableModel's default rules.
        this.corrMapTbl.setModel(new DefaultTableModel(new String[] {
              this.msgCat.getMsg("Variable"), this.msgCat.getMsg("= Expression")
        }, 0));
        this.corrMapTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Whatever item the combo yields is stored in column 0, and validateChanges and
        // applyChanges later read that column as a String.
        TableCellEditor editor = new DefaultCellEditor(this.udaCombo);
        this.corrMapTbl.getColumnModel().getColumn(0).setCellEditor(editor);
    }

    /**
     * Set the trigger to be displayed.
     */
    public void setTrigger(TriggerDef viewTrg) {
        this.viewingTrg = viewTrg;
        DefaultTableModel dtm = (DefaultTableModel)this.corrMapTbl.getModel();
        // Old rows are cleared first so rows from another trigger never stay behind; if
        // getCorrelationMap throws, the table stays empty and an error dialog is shown.
        dtm.setRowCount(0);
        try {
            Hashtable map = viewTrg.getCorrelationMap();
            Iterator itr = map.keySet().iterator();
            while (itr.hasNext()) {
                String udaName = (String)itr.next();
                // Row order follows the Hashtable's key iteration, not the order in which entries
                // were added.
                dtm.addRow(new String[] { udaName, (String)map.get(udaName) });
            }
        } catch (ModelException mex) {
            Log.println(0, "CorrelationMapTab.setTrigger(): " + mex);
            WindowUtil.errDlg(mex.getErrorCode(), mex);
        }
        // With no rows, the Remove button keeps its current state; setEditable already disables it
        // when the table is empty.
        if (this.corrMapTbl.getModel().getRowCount() > 0) {
            this.deleteBtn.setEnabled(this.addBtn.isEnabled()); // so will reflect in/out of edit mode
        }
    }

    /**
     * Clear the trigger displayed.
     */
    public void clear() {
        ((DefaultTableModel)this.corrMapTbl.getModel()).setRowCount(0);
    }

    /**
     * Perform cleanup of any listeners, etc.
     */
    public void close() {}

    /**
     * Set this tab's UI to be viewable / editable (based on whether it is in edit mode or not)
     */
    public void setEditable(boolean canEdit) {
        // The Remove button is enabled only when the tab is editable and has at least one row,
        // which matches the checks made after Add and Remove.
        this.addBtn.setEnabled(canEdit);
        this.exprBtn.setEnabled(canEdit);
        if (canEdit && this.corrMapTbl.getModel().getRowCount() > 0) {
            this.deleteBtn.setEnabled(canEdit);
        } else {
            this.deleteBtn.setEnabled(false); // don't enable if editable but no rows
        }
        this.corrMapTbl.setEnabled(canEdit);
    }

    /**
     * Handle Add, Remove and expression button actions
     */
    public void actionPerformed(ActionEvent evt) {
        // Commits a pending cell edit first, so a Remove or an expression build works on the text
        // the user actually typed.
        ensureTableEditsComplete();
        if (evt.getActionCommand().equals("Add")) {
            DefaultTableModel dtm = (DefaultTableModel)this.corrMapTbl.getModel();
            // A blank row is harmless: applyChanges and validateChanges skip rows whose trimmed
            // expression is empty.
            dtm.addRow(new String[] { "", "" });
            this.deleteBtn.setEnabled(true);
        } else if (evt.getActionCommand().equals("Remove")
                   && this.corrMapTbl.getSelectedRowCount() > 0) {
            DefaultTableModel dtm = (DefaultTableModel)this.corrMapTbl.getModel();
            dtm.removeRow(corrMapTbl.getSelectedRow());
            if (this.corrMapTbl.getRowCount() == 0) {
                this.deleteBtn.setEnabled(false);
            }
        } else if (evt.getSource() == this.exprBtn) {
            int selRow = this.corrMapTbl.getSelectedRow();
            if (selRow != -1) {
                // The current expression seeds the buffer handed to the dialog, and the buffer's
                // contents are read back once the dialog is shown and disposed.
                StringBuffer sb = new StringBuffer((String)this.corrMapTbl.getValueAt(selRow, 1));
                ExprBuilderDataStore options = new ExprBuilderDataStoreImpl();
                options.setDocRepos(this.parent.getWFApp().getDocRepository());
                options.setEventBrowser(this.parent.getEventBrowser());
                options.setDisableMask(ExprBuilderConstants.UDA);
                options.setSession(parent.getWFApp().getWFSession());
                ExpressionBuilderDlg dlg = new ExpressionBuilderDlg(this.msgCat.getMsg("Expression Builder"), options, sb);
                if (dlg != null) {
                    WindowUtil.center(dlg);
                    dlg.show();
                    dlg.dispose();
                    try {
                        // The built text passes through JScriptScanner.getRepresentation before it
                        // is stored; if that throws, an error is shown and the cell keeps its old
                        // value.
                        this.corrMapTbl.setValueAt(JScriptScanner.getRepresentation(sb.toString(), ""), selRow, 1);
                    } catch (Exception ex) {
                        Log.println(0, "CorrelationMapTab.actionPerformed(): " + ex);
                        WindowUtil.errDlg(ErrorMessage.ERROR_HANDLING_TABLE_VALUE_CHANGED, ex);
                    }
                }
            }
        }
    }

    /**
     * Commit changes to model.
     */
    public void applyChanges() {
        if (this.viewingTrg == null || !this.parent.getPlan().isInEditMode()) {
            return;
        }
        try {
            String uda, expr;
            this.ensureTableEditsComplete();
            // The map is cleared and then rebuilt from every row, so rows removed in the table
            // disappear from the trigger; an exception partway through leaves only the rows added
            // so far.
            this.viewingTrg.clearCorrelationMap();
            HashMap udasInCorrMap = new HashMap();
            for (int i = 0; i < this.corrMapTbl.getRowCount(); i++) {
                uda = (String)this.corrMapTbl.getValueAt(i, 0);
                expr = (String)this.corrMapTbl.getValueAt(i, 1);
                if (expr != null) {
                    expr = expr.trim();
                }
                // A row is kept only when its name is non-null and its trimmed expression is
                // non-empty; for example ("A", "  x > 1 ") is stored as ("A", "x > 1"), while
                // ("A", "   ") is dropped.
                if (uda != null && expr != null && expr.length() > 0) {
                    this.viewingTrg.addCorrelationMap(uda, expr.trim());
                    // The HashMap serves as a set of names (all values are null), so a name mapped
                    // in several rows is recorded once.
                    udasInCorrMap.put(uda, null);
                }
            }
            if (udasInCorrMap.size() > 0) {
                this.ensureUdasCanBeSearched(udasInCorrMap);
            }
        } catch (ModelException mex) {
            Log.println(0, "CorrelationMapTab.setTrigger(): " + mex);
            WindowUtil.errDlg(mex.getErrorCode(), mex);
        }
    }

    /**
     * Check for valid user entry before applying in model.
     */
    public boolean validateChanges() {
        if (this.viewingTrg == null || !this.parent.getPlan().isInEditMode()) {
            return true;
        }
        this.ensureTableEditsComplete();
        String uda, expr;
        int validRows = 0;
        // Only the first row with a name and a non-blank expression is parsed before the loop
        // breaks, so validRows ends at 0 or 1 and later rows are not checked here.
        if (this.corrMapTbl.getRowCount() > 0) {
            expr = null;
            try {
                JSParser jsparse = null;
                // Inside a web container the parser class is loaded through Util's URL class
                // loader; otherwise it is constructed directly.
                if (WFSessionImpl.RUN_IN_WEB_CONTAINER) {
                    jsparse = (JSParser)Util.getClassFromURLClassLoader( this, "org.mozilla.javascript.JSParser").newInstance();
                } else {
                    jsparse = new JSParser();
                }
                jsparse.initContext();
                for (int i = 0; i < this.corrMapTbl.getRowCount(); i++) {
                    uda = (String)this.corrMapTbl.getValueAt(i, 0);
                    expr = (String)this.corrMapTbl.getValueAt(i, 1);
                    if (expr != null) {
                        expr = expr.trim();
                    }
                    if (uda != null && expr != null && expr.length() > 0) {
                        jsparse.getParseTree(new StringReader(expr), "");
                        validRows++;
                        break; // just find one good UDA=EXPRESSION
                    }
                }
            } catch (Exception ex) {
                // Any exception, including one thrown while setting up the parser, is reported as
                // an invalid expression with the last expression read, which may still be null.
                WindowUtil.errDlg(ErrorMessage.INVALID_EXPRESSION, expr);
                return false;
            }
        }
        // When no usable row exists, only a warning is shown; the method still returns true, so
        // applyChanges then writes an empty map.
        if (this.viewingTrg != null && validRows == 0) {
            WindowUtil.errDlg(ErrorMessage.MAKE_CHOICE_TRIGGER_NO_CORR_MAP_WARNING, "");
        }
        return true;
    }

    /**
     * Ensure that an UDA in the correlation map must be able
     * to be searched by setting on the "__usedWithLists" special detail.
     */
    private void ensureUdasCanBeSearched(Map includeUdaNames) throws ModelException {
        // Creates the special item as a STRING if it is missing; otherwise its existing names are
        // merged into the caller's map, which this method changes in place.
        DataItemRef listsUda = this.parent.getPlan().getDataItemRef(ADV_SORT_FILTER_SPECIAL_UDA_NAME);
        if (listsUda == null) {
            listsUda = this.parent.getPlan().addDataItemRef(ADV_SORT_FILTER_SPECIAL_UDA_NAME, "STRING");
        } else {
            StringTokenizer st = new StringTokenizer(listsUda.getValue(), ",");
            while (st.hasMoreTokens()) {
                includeUdaNames.put(st.nextToken(), null);
            }
        }
        // Joins every name with commas and no trailing comma; for example, an existing value "A,B"
        // merged with {B, C} gives the three names A, B and C in HashMap iteration order. Names
        // are only ever added to this value, never removed.
        StringBuffer sb = new StringBuffer();
        for (Iterator itr = includeUdaNames.keySet().iterator(); itr.hasNext();) {
            sb.append(itr.next());
            if (itr.hasNext()) {
                sb.append(",");
            }
        }
        listsUda.setValue(sb.toString());
    }

    /**
     * Ensure the table model edits committed
     */
    private void ensureTableEditsComplete() {
        // Only the editor of the selected cell is stopped; stopCellEditing writes the editor's
        // value into the table model, and a NullPointerException from it is ignored.
        int selRow = this.corrMapTbl.getSelectedRow();
        int selCol = this.corrMapTbl.getSelectedColumn();
        if (selRow != -1 && selCol != -1) {
            TableCellEditor x = this.corrMapTbl.getCellEditor(selRow, selCol);
            if (x != null) {
                try {
                    x.stopCellEditing();
                } catch (NullPointerException ignoreEx) {}
            }
        }
    }

    /**
     * Get the tab title.
     */
    public String getTabTitle() {
        // The tab title comes from the message catalog, so it follows the current locale.
        return this.msgCat.getMsg("Process Selection");
    }
}
