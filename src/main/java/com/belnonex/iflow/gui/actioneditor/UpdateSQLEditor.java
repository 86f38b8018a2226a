/*
 * Edits a workflow action that runs a parameterized SQL update, using a modal dialog with three
 * tabs: the statement and its data source, the mapping of each ? parameter to a plan data item,
 * and the action's name and notes. show() loads the data source list and, when the action already
 * has stored arguments, first reloads the statement, mappings and data source and sets editMode;
 * buildUI() then lays out the dialog. Leaving the statement area reparses the text into parameter
 * names, which fill the input mapping table; its second column is edited through a combo of the
 * plan's data item names. On OK, updateAction() writes five tagged arguments in a fixed order:
 * statement, mapping XML from setDataMappings(), data source, statement type and server context.
 * populateValues() reads these back by position and parses the XML through getMappings().
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.Document;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Acts as the listener for its own OK, Cancel and Help buttons. The dialog, its panels and both
 * mapping tables are fields shared by building, parsing and saving. DMIPTable is swapped for a new
 * table each time the statement is reparsed, so any code holding an older reference sees stale
 * rows.
 */
public class UpdateSQLEditor extends ActionEditorImpl implements ActionListener {

    /**
     * Set in show() before populateValues() and buildUI(). When it stays null, for instance
     * because getInstance threw, the data source combo remains empty and OK refuses to save.
     */
    DataSourceConfParser dsConfigPrsr;
    /**
     * Becomes true in populateValues() when the action already carries stored arguments. buildUI()
     * then keeps the loaded statement, name, data sources and mapping table instead of writing
     * defaults and parsing.
     */
    boolean editMode = false;

    JDialog se = new JDialog();
    boolean frameSizeAdjusted = false;
    JPanel mainPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JTabbedPane ESTabbedPane = new JTabbedPane();
    JPanel ESQPanel = new JPanel();
    JLabel CDSLabel = new JLabel();
    JComboBox CDSComboBox = new JComboBox();
    JLabel ESQLabel = new JLabel();
    JTextArea ESQTextArea = new JTextArea();
    JPanel detailsPanel = new JPanel();
    JLabel actionLabel = new JLabel();
    JLabel notesLabel = new JLabel();
    JTextField actionTxt = new JTextField();
    JTextArea notes = new JTextArea();
    JScrollPane sqlQueryPane = new JScrollPane(ESQTextArea);
    JScrollPane notesSp = new JScrollPane();
    JPanel DMPanel = new JPanel();
    JLabel DMLabel = new JLabel();
    JScrollPane DMIPScrollPane = new JScrollPane();
    JTable DMIPTable = new JTable();
    JLabel DMLabel2 = new JLabel();
    JScrollPane DMOPScrollPane = new JScrollPane();
    JTable DMOPTable = new JTable();

    JButton okButton = new JButton(msgCat.getMsg("OK"));
    JButton helpButton = new JButton(msgCat.getMsg("Help"));
    JButton cancelButton = new JButton(msgCat.getMsg("Cancel"));

    JComboBox dmipcomboBox = new JComboBox();
    JComboBox dmopcomboBox = new JComboBox();

    /**
     * Arrays read by populateUDA() for flag 1 (ipdatas) and flag 2 (opdatas), indexed by table
     * row. Each therefore needs at least as many entries as the table has rows.
     */
    Object[][] ipdatas;
    Object[][] opdatas;
    /**
     * Trimmed, lower-cased copy of the statement taken by the last actionPerformed() call. Parsing
     * works on this copy, while updateAction() saves the text as typed.
     */
    String sqlQuery = new String();
    /**
     * Written as the fourth stored argument; populateValues() reads back only the first three.
     */
    String statementType = "update";
    /**
     * Written as the fifth stored argument, wrapped with makeETags' flag false, unlike the four
     * before it.
     */
    String serverContext = "sec";

    public UpdateSQLEditor() {
    }

    /**
     * Builds default UI
     */
    public void buildUI() {

        // In edit mode the text was already loaded by populateValues(), which show() runs first,
        // so the defaults must not overwrite it.
        if(!editMode) {
            ESQTextArea.setText("update table_name set column1=? where column3=?");
            actionTxt.setText("Update SQL Action");
        }
        ESQTextArea.setLineWrap(true);
        ESQTextArea.setWrapStyleWord(true);
        notes.setLineWrap(true);
        notes.setWrapStyleWord(true);
        se.setTitle(msgCat.getMsg("Update SQL from UDA"));
        se.setModal(true);

        se.getContentPane().setLayout(new BorderLayout());
        se.setSize(475, 440);
        se.setVisible(false);

        // Main Panel
        mainPanel.setLayout(null);
        // Layouts are null throughout, so every child needs explicit bounds; a component added
        // without setBounds has zero size and does not appear.
        mainPanel.setBounds(24, 36, 475, 385);

        // Button Panel
        buttonPanel.setLayout(null);
        buttonPanel.setBounds(48, 384, 396, 24);

        se.getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(ESTabbedPane);
        mainPanel.add(buttonPanel);

        // All three buttons route into actionPerformed(ActionEvent), which tells them apart by
        // comparing the event source.
        okButton.addActionListener(this);
        helpButton.addActionListener(this);
        cancelButton.addActionListener(this);
        okButton.setBounds(84, 0, 65, 24);
        cancelButton.setBounds(175, 0, 80, 24);
        helpButton.setBounds(266, 0, 95, 24);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        ESTabbedPane.setBounds(0, 0, 468, 372);
        ESQPanel.setLayout(null);
        // Tabs are indexed in the order they are added: statement panel 0, mappings panel 1,
        // details panel 2. The setTitleAt calls below rely on that order.
        ESTabbedPane.add(ESQPanel);
        ESQPanel.setBounds(2, 24, 319, 225);
        CDSLabel.setText(msgCat.getMsg("Choose Data Source:"));
        ESQPanel.add(CDSLabel);
        CDSLabel.setBounds(10, 12, 132, 24);

        // Filled only outside edit mode, because populateValues() has already filled the combo
        // when editing; filling it here as well would list every source twice.
        if (!editMode && dsConfigPrsr !=null)
        {
            List ds = dsConfigPrsr.getDataSources();
            
            for (int i = 0; i < ds.size(); i++) {
                CDSComboBox.addItem(ds.get(i));
            }
        }
        ESQPanel.add(CDSComboBox);
        CDSComboBox.setBounds(142, 12, 130, 24);
        ESQLabel.setText(msgCat.getMsg("Enter Update Statement:"));
        ESQPanel.add(ESQLabel);
        ESQLabel.setBounds(10, 60, 208, 40);
        ESQPanel.add(sqlQueryPane);
        sqlQueryPane.setBounds(10, 85, 445, 240);


        //Data Mappings Panel
        DMPanel.setLayout(null);
        ESTabbedPane.add(DMPanel);
        DMPanel.setBounds(2, 24, 319, 225);
        DMLabel.setText(msgCat.getMsg("Map input from UDA:"));

        if (!editMode) {
            // Parses the default statement into the input table, giving two rows, column1= and
            // column3=. In edit mode the table rebuilt from the stored mappings is kept instead.
            actionPerformed();
        }
        DMPanel.add(DMLabel);
        DMLabel.setBounds(10, 12, 132, 24);

        DMPanel.add(DMIPScrollPane);
        DMIPScrollPane.setBounds(10, 40, 445, 300);
        // In edit mode this is where the table loaded by populateValues() becomes the visible view
        // of the mappings tab.
        DMIPScrollPane.getViewport().add(DMIPTable);
        DMIPTable.setBounds(0, 0, 440, 0);

       //Details  panel
        detailsPanel.setLayout(null);
        ESTabbedPane.add(detailsPanel);
        detailsPanel.setBounds(2, 24, 463, 345);
        detailsPanel.setVisible(false);

        actionLabel.setText(msgCat.getMsg("Action name"));
        detailsPanel.add(actionLabel);
        actionLabel.setBounds(10, 24, 84, 28);
        detailsPanel.add(actionTxt);
        actionTxt.setBounds(106,24,348,24);

        notesLabel.setText(msgCat.getMsg("Notes"));
        detailsPanel.add(notesLabel);
        notesLabel.setBounds(46,72,48,24);
        notesSp.getViewport().setView(notes);
        notesSp.setBounds(90,65,365,250);
        detailsPanel.add(notesSp);

        // setTitleAt throws IndexOutOfBoundsException unless all three tabs were added above;
        // index 2 is the details panel.
        ESTabbedPane.setTitleAt(2,msgCat.getMsg("Details"));
        ESTabbedPane.setTitleAt(0,msgCat.getMsg("Enter Update Statement:"));
        ESTabbedPane.setTitleAt(1,msgCat.getMsg("Data Mappings"));

        Document document = 
        ESQTextArea.getDocument();
        SQLDocumentListener sqlDL = new SQLDocumentListener();
        // The document listener only reads text; rebuilding the mappings is left to the focus
        // listener added next.
        document.addDocumentListener(sqlDL);

        ESQTextArea.addFocusListener(new SQLFocusListener());

        WindowUtil.center(se);
    }

    /**
     * Constructor; the title is not used.
     * 
     * @param sTitle    Dialog Title
     */
    public UpdateSQLEditor(String sTitle) {
        this();
    }

    /**
     * OK checks the statement, the name and the data source in that order. For the first empty one
     * it shows an error and returns with the dialog still open; only when all three pass does it
     * save through updateAction() and close.
     */
    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        if (source == okButton) {           // Save the details of the Action

            ModelException me = null;

            if (ESQTextArea.getText().equals("") ||
                ESQTextArea.getText() == null) {
                me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                WindowUtil.errDlg(me.getErrorCode(),
                        msgCat.getMsg("Update Statement"));
                ESQTextArea.requestFocus();
                return;
            }

            if(actionTxt.getText() == null || actionTxt.getText().equals("")) {
                me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                WindowUtil.errDlg(me.getErrorCode(),
                        msgCat.getMsg("Name"));
                actionTxt.requestFocus();
                return;
            }

            // An empty combo, as when no data sources were loaded, yields null here, so the action
            // cannot be saved without a source.
            if(CDSComboBox.getSelectedItem() == null || CDSComboBox.getSelectedItem().equals("")) {
                me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                WindowUtil.errDlg(me.getErrorCode(),
                        msgCat.getMsg("Data Source"));
                actionTxt.requestFocus();
                return;
            }

            // Saving happens before dispose, so the action already holds the new arguments when
            // the blocked se.show() call in show() returns.
            updateAction();
            // Close the dialog
            se.dispose();
        }
        if (source == cancelButton) {
            // Close the dialog
            se.dispose();
        }
        if (source == helpButton) {
            // Help is shown only when an applet is registered under GPUI; otherwise the click does
            // nothing.
            GVApplet ag = (GVApplet)AppletList.getApplet("GPUI");
        
            if (ag != null) 
                ag.showHelpSection("SQLActionEditor.html");                
            
        }
    }

    //Rebuild the input mapping table from the parameters of the entered statement.
    public void actionPerformed() {

        // The text is trimmed and lower-cased before parsing, so SET and WHERE in capitals are
        // found too. Any exception, such as substring failing on a statement with no where, is
        // dropped, and the previous table stays in place.
        try {

            sqlQuery = ESQTextArea.getText().trim().toLowerCase();
            
            if (sqlQuery.equals("") || sqlQuery.equals(null))
                return;
            Vector params = getParameter(sqlQuery);
            // buildTable returns a new table, so the old rows and any UDA choices made in them are
            // discarded on every rebuild.
            DMIPTable = buildTable(DMIPTable, params);
            // The new table must be put into the viewport, or the dialog keeps showing the old
            // one.
            DMIPScrollPane.getViewport().add(DMIPTable);
        } catch (Exception e) {
        }
    }

    /**
     * The passed column is ignored and replaced by column 1. Each of the plan's data item names is
     * appended to cb, so calling this twice with the same combo lists each name twice. If plan is
     * null or getDataItemRefs throws, cb gets no names but still becomes the editor.
     */
    private void populateUDA(JTable table, TableColumn udaColumn, JComboBox cb) {
        udaColumn = table.getColumnModel().getColumn(1);
        String[] udaList = new String[0];
        try {
            if (plan != null) {
                DataItemRef drefs[] = plan.getDataItemRefs();
                if (drefs != null) {
                    udaList = new String[drefs.length];
                    for (int i = 0; i < drefs.length; i++) {
                        udaList[i] = drefs[i].getName();
                        cb.addItem(udaList[i]);
                    }
                }
            }
        } catch (Exception e) {
            Log.println(0, "No UDAs will be populated.");
        }
        udaColumn.setCellEditor(new DefaultCellEditor(cb));
    }

    /**
     * Builds a fresh combo of the plan's data item names and installs it as the editor of column
     * 1; tables with no rows are left untouched. Flag 0, which buildTable uses, stops there. Flags
     * 1 and 2 then walk the rows and select in the combo the value held at the same row of ipdatas
     * or opdatas.
     */
    private void populateUDA(JTable table, int flag) {

        Log.println(2, "Populating UDA :" + table.getRowCount());
        if (table != null && table.getRowCount() > 0) {
            TableColumn udaColumn = table.getColumnModel().getColumn(1);
            JComboBox comboBox = new JComboBox();
            String[] udaList = new String[0];
            try {
                if (plan != null) {
                    DataItemRef drefs[] = plan.getDataItemRefs();
                    if (drefs != null) {
                        udaList = new String[drefs.length];
                        for (int i = 0; i < drefs.length; i++) {
                            udaList[i] = drefs[i].getName();
                            Log.println(2,
                                    "Populating UDANames:" + udaList[i]);
                            comboBox.addItem(udaList[i]);
                        }

                        // Installed only when the plan returned a data item list; otherwise column
                        // 1 keeps its default text editor.
                        udaColumn.setCellEditor(new DefaultCellEditor(
                                comboBox));
                    }
                }
            } catch (Exception e) {
                Log.println(0, "No UDAs will be populated.");
            }
            if (flag == 1) {

                int rowCount = 0;
                if (table != null)
                    rowCount = table.getRowCount();


                // Skipped while ipdatas is null; when set, ipdatas is indexed by table row, so it
                // must be at least as long as the table.
                if (ipdatas != null && rowCount > 0) {
                    Log.println(2,
                            "RowCount:" + rowCount + "datas:" +
                            ipdatas + "  " + ipdatas.length);
                    for (int i = 0; i < rowCount; i++) {
                        String name = (String) table.getValueAt(i, 0);
                        String value = (String) ipdatas[i][1];

                        Log.println(2,
                                "Popukate UDA with RowCount:" +
                                value + "  name: " + name);
                        comboBox.setSelectedItem(value);


                        udaColumn.setCellEditor(new DefaultCellEditor(comboBox));
                    }
                }
            }
            if (flag == 2) {

                int rowCount = 0;
                if (table != null)
                    rowCount = table.getRowCount();


                if (opdatas != null && rowCount > 0) {
                    Log.println(0,
                            "RowCount:" + rowCount + "datas:" +
                            opdatas + "  " + opdatas.length);
                    for (int i = 0; i < rowCount; i++) {
                        String name = (String) table.getValueAt(i, 0);
                        String value = (String) opdatas[i][1];

                        Log.println(0,
                                "Populating UDA with RowCount:" +
                                value + "  name: " + name);
                        comboBox.setSelectedItem(value);

                        udaColumn.setCellEditor(new DefaultCellEditor(comboBox));
                    }
                }
            }
        }
    }

    /**
     * Scans the plan's data items for an exact name match and returns that item's type. With no
     * plan, no match or a null name the result is the empty string, and with duplicate names the
     * last match wins. setDataMappings() writes this value into each Position's type attribute.
     */
    private String getUDAType(String udaName) {
        String udaType = new String();
        String[] udaList = new String[0];
        try {
            if (plan != null) {
                DataItemRef drefs[] = plan.getDataItemRefs();
                if (drefs != null) {
                    udaList = new String[drefs.length];
                    for (int i = 0; i < drefs.length; i++) {
                        udaList[i] = drefs[i].getName();
                        if (udaList[i].equals(udaName)) {
                            udaType = drefs[i].getType();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.println(0, "No UDAs will be populated.");
        }
        return udaType;
    }

    //Build a table with parameters given in Query and assign it UDANames
    private JTable buildTable(JTable table, Vector data) {
        // Column names
        String columnNames[] =
        { msgCat.getMsg("Query Parameters"),  msgCat.getMsg("UDA Name") };

        // Initial values. Rest are enterd at run-time.
        Object[][] datas = new Object[data.size()][2]; // 2 columns

        //Populate the table with parameters in Query.
        for (int i = 0; i < data.size(); i++)
            datas[i][0] = (String)data.elementAt(i);

        //Populate the table with UDANames
        table = new JTable(datas,
                           columnNames) {

            // Sets the width of the Top Column
            public TableColumn getColumn(Object col) {
                // JTable.getColumn(Object) finds a column by its identifier; this override also
                // sets that column's preferred width to 160 pixels on every lookup. Code that uses
                // getColumnModel().getColumn(1), as populateUDA does, bypasses it.
                TableColumn columnNameColumn =
                        super.getColumn(col);
                columnNameColumn.setPreferredWidth(160);
                return columnNameColumn;
            }

            //By default make the cells non-editable
            public boolean isCellEditable(int row,
                                          int col) {
                // Only the UDA Name column is editable; parameter names come from the statement
                // and stay fixed. Each row starts with a null UDA name until the user picks one.
                if (col == 1) {
                    return true;
                }
                return false;
            }

        };
        //Populate the UDA combobox.
        populateUDA(table, 0);
        // populateUDA with flag 0 only installs the combo editor. A statement with no ? parameters
        // gives zero rows, and the UDA column then keeps its default editor.
        return table;
    }

    // Gets all columns' names
    public Vector getColumns(String queryString) {
        Vector columns = new Vector();
        // Takes the text between the first select and the first from, splits it on commas and
        // trims each piece, so select a, b from t gives a and b. The query must already be
        // lower-case, and without a from the substring call throws
        // StringIndexOutOfBoundsException.
        int selectIndex = queryString.indexOf("select");
        String select = new String("select");
        int i = select.length();
        int fromIndex = queryString.indexOf("from");
        String allColumns = queryString.substring(selectIndex + i, fromIndex);
        Log.println(2, "In GetColumns - Columns are: " + allColumns);
        StringTokenizer tokens = new StringTokenizer(allColumns, ",");
        while (tokens.hasMoreElements()) {
            String column = tokens.nextToken().trim();

            Log.println(2, "ColumnNames:" + column);
            columns.add(column);
        }
        return columns;
    }

    // Gets all parameter names
    public Vector getParameter(String sqlQuery) {
        // Names from the set clause come first, then those from the where clause. This fixes the
        // row order of the mapping table and the 1-based Position ids that setDataMappings()
        // writes.
        Vector params = new Vector();
        // The set clause is the text between the first set and the first where; each
        // comma-separated assignment containing a ? contributes the text before the ?. For the
        // default statement, update table_name set column1=? where column3=?, set starts at index
        // 18, the token is column1=? and the name is column1=, with the operator kept.
        int selectIndex = sqlQuery.indexOf("set");
        String select = new String("set");
        int i = select.length();
        // Without a where, indexOf gives -1 and substring throws. actionPerformed() swallows that,
        // so no mapping rows appear until the statement has a where clause.
        int fromIndex = sqlQuery.indexOf("where");
        String allColumns =
                sqlQuery.substring(selectIndex + i, fromIndex);
        Log.println(2, "In GetParameters - Parameters are: " +
                    allColumns);
        StringTokenizer tokens = new StringTokenizer(allColumns, ",");
        while (tokens.hasMoreElements()) {
            String column = tokens.nextToken().trim();
            if (column.indexOf("?") != -1) {
                String parameters =
                        column.substring(0, column.indexOf("?"));

                Log.println(2, "ColumnNames:" + column);
                params.add(parameters);
            }
        }
        fromIndex = sqlQuery.indexOf("where");
        // Skips the five letters of where and splits the rest on spaces, not commas, so every
        // token holding a ? adds a name. The default statement adds column3=; written with spaces,
        // as column3 = ?, the token is the lone ? and the name is empty.
        allColumns = sqlQuery.substring(fromIndex + 5);
        Log.println(2, "In GetParameters - Parameters are: " +
                    allColumns);
        tokens = new StringTokenizer(allColumns, " ");
        
        while (tokens.hasMoreElements()) {
            String column = tokens.nextToken().trim();
            if (column.indexOf("?") != -1) {
                String parameters =
                        column.substring(0, column.indexOf("?"));

                Log.println(2, "ColumnNames:" + column);
                params.add(parameters);
            }
        }
        return params;
    }

    /**
     * Enables the tab pane, both tab panels, the data source combo and the statement area; show()
     * calls it right after buildUI().
     */
    public void setEnables() {
        ESTabbedPane.setEnabled(true);
        ESQPanel.setEnabled(true);
        DMPanel.setEnabled(true);
        CDSComboBox.setEnabled(true);
        ESQTextArea.setEnabled(true);
    }

    /** Creates xml output for providing the mappings between the Action Arguments and UDA Names
     */
    public String setDataMappings(JTable ipTable, JTable opTable) {
        // Produces a DataMappings element wrapping an InputQueryParam element with type 1, holding
        // one Position element per input row; getMappings() reads type 1 back as the INPUT list.
        // With the default statement the first row becomes Position id 1, name column1=, carrying
        // the chosen data item's type and name.
        StringBuffer mapping = new StringBuffer();
        mapping.append("<DataMappings>");

        //Mapping of input parameters
        int rowSize = ipTable.getRowCount();

        mapping.append("<InputQueryParam type=\"1\">");

        for (int rowCount = 0; rowCount < rowSize; rowCount++) {
            Log.println(2,
                    "In Set Data Mappings: RowCount,rowSize is " +
                    rowCount + " , " + rowSize);
            // Positions are numbered from 1 in table row order, which is the order in which
            // getParameter() found the ? markers.
            int position = rowCount + 1;
            mapping.append("<Position id=\"" + position +
                           "\"" + " name=");
            // Both cells are cast to String. A row whose UDA was never chosen holds null, for
            // which getUDAType returns the empty string.
            String ipName = (String) ipTable.getValueAt(rowCount, 0);
            String ipUDAName = (String) ipTable.getValueAt(rowCount, 1);
            // Name and value pass through DOMUtils.xmlEscape before being placed in quoted
            // attributes; the type is inserted exactly as getUDAType returns it.
            mapping.append("\"" + DOMUtils.xmlEscape(ipName) + "\" type=\"" +
                    getUDAType(ipUDAName) + "\" value=\"" + DOMUtils.xmlEscape(ipUDAName) + "\"/>");
        }
        mapping.append("</InputQueryParam>");

        rowSize = opTable.getRowCount();

        mapping.append("</DataMappings>");
        Log.println(1,
                "XML Mapping to Business Class is:" +
                mapping.toString());
        return mapping.toString();
    }

    /** Stores the statement, mappings, data source, statement type and
     *  server context as the action's arguments, with its name and notes.
     */
    private void updateAction() {
        // The five tagged values are appended in a fixed order because populateValues() and the
        // focus listener read them back by position: index 0 is the statement, 1 the mappings and
        // 2 the data source.
        StringBuffer inputList = new StringBuffer();
        String actionName = actionTxt.getText();
        String actionDesc = notes.getText();

        // The statement is saved as typed, not in the lower-cased form that actionPerformed()
        // parses.
        String sqlQuery = Utils.makeETags(ESQTextArea.getText(), true);
        inputList.append(sqlQuery);

        // Mappings are taken from the current DMIPTable, which is the one placed last, either by a
        // rebuild or by populateValues().
        String dataMappings = Utils.makeETags(setDataMappings(DMIPTable, DMOPTable), true);
        inputList.append(dataMappings);

        String dataSource = Utils.makeETags((String) (CDSComboBox.getSelectedItem()), true);
        inputList.append(dataSource);

        String insert = Utils.makeETags(statementType, true);
        inputList.append(insert);

        String sec = Utils.makeETags(serverContext, false);
        inputList.append(sec);

        // Update action info
        action.setActionName(actionName);
        action.setActionDescription(actionDesc);
        Log.println(2, "Parameters: " + inputList.toString().trim());

        // The combined string is trimmed before it is stored. A non-empty value is what puts the
        // editor into edit mode the next time show() runs.
        action.setArgumentsUDANames(inputList.toString().trim());    
    }
    
    public void show() {
        
        try {
            // The parser is loaded first because populateValues() and buildUI() both read the data
            // source list from it.
            dsConfigPrsr = DataSourceConfParser.getInstance(wfs);            
            // Runs before buildUI() so that editMode is already set when buildUI() decides whether
            // to write defaults.
            populateValues();
        }
        catch(ModelException mex) {
            // Errors are shown in a dialog but not rethrown, so the editor still opens, possibly
            // with only part of the stored values loaded.
            Log.println(0, "UpdateSQLEditor1.<constructor>: " + mex);
            WindowUtil.errDlg(mex.getErrorCode(), mex);
        }	
        catch (Exception ex) {
            Log.println(0, "UpdateSQLEditor1.<constructor>: " + ex);
            // Any other failure, such as a stored list with fewer than three entries, is reported
            // as a data source configuration parse error.
            WindowUtil.errDlg(ErrorMessage.ERROR_PARSING_DATASOURCE_XML_CONF, ex);	
        }        
        buildUI();
        setEnables();
        // Blocks until the modal dialog is disposed by OK or Cancel.
        se.show();
    }
    
    // Document listener on the SQL statement text area.
    class SQLDocumentListener implements DocumentListener {

        final String newline = "\n";

        // Reads the text after an insertion.
        public void insertUpdate(DocumentEvent e) {
            Document doc = e.getDocument();

            // The text read is kept in locals, so typing changes no editor state here; a failing
            // getText is only logged.
            try {
                String newText = ESQTextArea.getText();
                newText = doc.getText(doc.getLength(), 0);
            } catch (Exception ex) {
                Log.println(0, ex);
            }

        }


        // Reads the text after a removal.
        public void removeUpdate(DocumentEvent e) {
            Document doc = e.getDocument();

            // Performs the same reads as insertUpdate and stores nothing.
            try {
                String newText = ESQTextArea.getText();
                newText = doc.getText(doc.getLength(), 0);
            } catch (Exception ex) {
                Log.println(0, ex);
            }
        }

        // Attribute changes are ignored.
        public void changedUpdate(DocumentEvent e) {
        }
    }

    /**
     * Statement text captured when the area gains focus. focusLost compares against it only when
     * the action has no stored arguments.
     */
    private String sqlText = new String();

    // Rebuilds the mapping table when the statement has changed on losing focus.
    class SQLFocusListener implements FocusListener {

        public void focusGained(FocusEvent fe) {
            sqlText = ESQTextArea.getText();
        }

        public void focusLost(FocusEvent fe) {
        	// Compares the first stored argument, read back as populateValues() reads it, against
        	// the text now shown. The mappings are rebuilt only when they differ.
        	String inputValues  = action.getArgumentsUDANames();
            
            // The stored text changes only when OK saves. So after an edit, each later focus loss
            // rebuilds the table and clears the UDA choices made in it.
            String[] stored = Utils.getParametersList(inputValues);
            String value;
            // A new action has no stored arguments, so the comparison falls back to the text
            // captured in focusGained.
            if (stored.length > 0)
            {
            	value = JSConversions.unquote4JS(stored[0]);
               if (!value.equals(ESQTextArea.getText()))
               {
                  actionPerformed();
               }
            }
            else if (!sqlText.equals(ESQTextArea.getText()))
            	actionPerformed();               
            }
    	}        
        
    /**
     * Does anything only for an action that already has arguments. Index 0 is the statement, 1 the
     * mapping XML and 2 the data source, each undone with unquote4JS. A list with fewer than three
     * entries throws ArrayIndexOutOfBoundsException, which show() reports.
     */
    private void populateValues() throws Exception
    {
        Log.println(2, "UpdateSQLEditor: populateValues()");
        String inputValues  = action.getArgumentsUDANames();

        if (inputValues != null && inputValues.length() > 0) 
        {
            editMode = true;
            String[] parameterList = Utils.getParametersList(inputValues);
                    
            String sqlText = JSConversions.unquote4JS(parameterList[0]);
            String mappings = JSConversions.unquote4JS(parameterList[1]);
            String dataSource = JSConversions.unquote4JS(parameterList[2]);

            ESQTextArea.setText(sqlText);

            // Rebuilds the tables from the stored XML rather than from the statement, so saved UDA
            // choices reappear in column 1.
            JTable tables[] = populateTableFromActions(mappings);
            if (tables !=null)
            {
                DMOPTable = tables[1];
                if (DMOPTable != null)
                {
                    populateUDA(DMOPTable, 2);
                }
                // Replaces the field so that buildUI() puts the loaded table into the mappings tab
                // and setDataMappings() saves from it.
                DMIPTable = tables[0];
                if (DMIPTable !=null)
                {
                    // Flag 1 installs the UDA combo editor; the stored values are already in the
                    // rows, since populateTableFromActions() added name and value pairs.
                    populateUDA(DMIPTable, 1);
                }
            }

            if (dsConfigPrsr !=null)
            {
                // Filled here because buildUI() skips this step in edit mode; the list must be in
                // place before the matching loop below.
                List ds = dsConfigPrsr.getDataSources();
                
                for (int i = 0; i < ds.size(); i++) {
                    CDSComboBox.addItem(ds.get(i));
                }
            }

            int cdsCount = CDSComboBox.getItemCount();
            // Items are trimmed before being compared with the stored source. If several match,
            // the last one wins; if none matches, the combo keeps the first item, which it
            // selected when that item was added.
            for (int j=0; j< cdsCount; j++)
            {
                String cdsValue = ((String)CDSComboBox.getItemAt(j)).trim();
                if (cdsValue.equals(dataSource))
                {
                    CDSComboBox.setSelectedIndex(j);
                }
            }

            actionTxt.setText(action.getActionName());
            notes.setText(action.getActionDescription());
        }
    }

    // Parses the mapping XML into name/value lists keyed INPUTn / OUTPUTn.
    private Hashtable getMappings(String dataMappings){
        // Keys are INPUT1 or OUTPUT1, each mapped to a list of name and value arrays. A parse
        // failure is logged, and whatever was collected, often nothing, is returned.
        Hashtable ht = new Hashtable();
        try
        {
            StringBuffer cdsData  =  new StringBuffer(dataMappings);
            org.w3c.dom.Document doc = null;
            DocumentBuilderFactory docFactory =
                DocumentBuilderFactory.newInstance();
            try {
                // Forbidding DOCTYPE declarations keeps the parser from reading external entities.
                // A parser that lacks this feature falls back to not expanding entity references.
                docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException pce) {
                docFactory.setExpandEntityReferences(false);
            }
            DocumentBuilder builder = docFactory.newDocumentBuilder();
            doc = builder.parse(new InputSource(new StringReader(dataMappings)));
        
            Element element = doc.getDocumentElement();
            Log.println(2, element.toString());
            // Finds every element with the root's tag name, which includes the root itself, and
            // scans each one's element children for a type attribute.
            NodeList nl = doc.getElementsByTagName(element.getTagName());
            
            int length = nl.getLength();
            
            for (int i = 0; i < length; i++) {
                Node node = nl.item(i);
                Element elem = (Element) node;
                NodeList childnl = node.getChildNodes();
                int len = childnl.getLength();
                
                for (int j = 0; j < len; j++)
                {
                    Node childNode = childnl.item(j);
                    
                    if (childNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element elem2 = (Element) childNode;
                        String type = elem2.getAttribute("type");
                        
                        // Type 1 blocks, as written by setDataMappings(), hold the input
                        // positions. Each element child contributes its name and value attributes,
                        // and a missing attribute reads as an empty string.
                        if (type.equals("1"))
                        { 
                            //Input parameters
                            NodeList childn2 = childNode.getChildNodes();
                            int len1 = childn2.getLength();
                            int count = 0;
                            ArrayList inputs = new ArrayList();
                            
                            for (int k = 0; k < len1; k++)
                            {
                                String name="";
                                String value="";
                                Node childNodes = childn2.item(k);
                                
                                if (childNodes.getNodeType() == Node.ELEMENT_NODE)
                                {
                                    Element elem1 = (Element) childNodes;
                                    name = elem1.getAttribute("name");
                                    value = elem1.getAttribute("value");
                                    inputs.add(new String[] { name, value });
                                }
                            }
                            // count restarts at zero for each block, so the key is always INPUT1
                            // and a second type 1 block replaces the first.
                            count++;
                            Log.println(2, "In GetMappings Added: INPUT" + count + "  " + inputs);
                            ht.put("INPUT" + count , inputs);
                        }
                        
                        // Type 2 blocks are read the same way into OUTPUT1. setDataMappings()
                        // writes none, so stored mappings normally yield only input rows.
                        if (type.equals("2")) { 
                            //Output parameters
                            NodeList childn2 = childNode.getChildNodes();
                        
                            int len1 = childn2.getLength();
                            int count = 0;
                            ArrayList outputs = new ArrayList();
                            
                            for (int k = 0; k < len1; k++)
                            {
                                String name="";
                                String value="";
                                Node childNodes = childn2.item(k);
                                
                                if (childNodes.getNodeType() == Node.ELEMENT_NODE)
                                {
                                    Element elem1 = (Element) childNodes;
                                    name = elem1.getAttribute("name");
                                    value = elem1.getAttribute("value");
                                    outputs.add(new String[] {name, value});
                                }
                            }
                            count++;
                            Log.println(2, "In GetMappings Added: OUTPUT" + count + "  " + outputs);
                            ht.put("OUTPUT" + count , outputs);
                        }
                    }
                }
            }
        }
        catch(Exception e)
		{
			Log.println(0, e.toString());
		}
        
        return ht;
    }

    
    /**
     * Builds an input table with an editable UDA column and a read-only output table, both with 0
     * rows and 2 columns. It then appends one row for each name and value pair in the matching
     * list from getMappings().
     */
    private JTable[] populateTableFromActions(String dataMappings)
    {
        JTable[] tables = new JTable[2];
        
        JComboBox comboBox = new JComboBox();
        JComboBox comboBox1 = new JComboBox();
        tables[0] = new JTable(0, 2) 
        {
            // Sets the width of the Top Column
            public TableColumn getColumn(Object col) {
                TableColumn columnNameColumn =
                        super.getColumn(col);
                columnNameColumn.setPreferredWidth(160);
                return columnNameColumn;
            }

            //By default make the cells non-editable
            public boolean isCellEditable(int row,
                                          int col) {
                if (col == 1) {
                    return true;
                }
                return false;
            }

        };
        // JTable(0, 2) names its columns A and B, so the headers are set directly on the column
        // objects.
        tables[0].getColumnModel().getColumn(0).setHeaderValue(msgCat.getMsg("Query Parameters"));
        tables[0].getColumnModel().getColumn(1).setHeaderValue(msgCat.getMsg("UDA Name"));

        tables[1] = new JTable(0, 2) 
        {
            //Make the cells non-editable
            public boolean isCellEditable(int rowIndex, int colIndex) {
                return false;
            }
         };
        // The output table shares the input table's column model, and with it the headers and
        // widths.
        tables[1].setColumnModel(tables[0].getColumnModel());

        //Populate the tables for Input and Output parameters
        Hashtable queryParam = getMappings(dataMappings);
        Iterator itr = queryParam.keySet().iterator();
        
        String key = null;
        while (itr.hasNext())
        {
            key = (String)itr.next();
            ArrayList ip = (ArrayList)queryParam.get(key);
                
            // Keys are matched by prefix, so the numeric suffix from getMappings() does not
            // matter. Hashtable key order is not fixed, but each list keeps its own row order.
            if (key.startsWith("INPUT"))
            {
                for (int i = 0 ; i < ip.size(); i++)
                {
                    String[] nameValuePair = (String[])ip.get(i);
                    ((DefaultTableModel)tables[0].getModel()).addRow(nameValuePair);
                }
            }
            else if (key.startsWith("OUTPUT"))
            {
                for (int i = 0 ; i < ip.size(); i++)
                {
                    String[] nameValuePair = (String[])ip.get(i);
                    ((DefaultTableModel)tables[1].getModel()).addRow(nameValuePair);
                }
            }
        }
        
        return tables;
    }
}
