/*
 * Shows, in a modal read-only dialog, the properties of one Java action chosen from a combo box:
 * its class name, class path, method signature, return-value UDA, and a table mapping each
 * argument UDA to a parameter label and a Java type. The constructor loads the plan's data item
 * refs into the static udaList, then buildUI lays out the components, fills the combo from the
 * mapping table and calls printClass. printClass sets the labels, builds the signature and refills
 * the static data array that MyTableModel reads. Choosing another combo entry looks that action up
 * and repeats printClass. OK clears the mapping's updated flag and disposes the dialog.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

public class ActionPropertyInfoDlg extends JDialog implements ActionListener, WindowListener, ItemListener {
    
    /**
     * Column headers of the mapping table; MyTableModel reads them directly for the column count
     * and the column names.
     */
    static String[] names = {"UDA", "PARAMETER", "TYPE"};
    
    /**
     * Rows of the mapping table, three cells each (UDA name, parameter label, Java type); static,
     * so one array is shared by every instance, and populateTable replaces it whole rather than
     * editing it in place.
     */
    static Object[][] data;
    
    /**
     * Data item refs of the current plan, set by the constructor; createMethodSignature and
     * populateTable search it by name to find a UDA's type.
     */
    static DataItemRef[] udaList;
    
    MyTableModel dataModel = new MyTableModel(this);
    ActionUDAMapping _mapping;
    /**
     * Keyed by action name, the same strings the combo shows; itemStateChanged looks up the
     * selected string here.
     */
    Hashtable _mappingTable;
    /**
     * Action whose details are on screen; replaced on each combo selection.
     */
    JavaAction _action;
    Plan _plan;
    DocRepository _docRepos;
    
    private MessageCatalog msgCat=new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    
    /**
     * Handled the same way as OK: the updated flag is cleared before the dialog is disposed.
     */
    public void windowClosing(WindowEvent e) {
        Log.println(2,"ActionPropertyInfoDlg: windowClosing(WindowEvent)");
        _mapping.updated = false;
        dispose();
    }
    
    
    public void windowOpened(WindowEvent e) {}
    
    public void windowClosed(WindowEvent e) {}
    
    public void windowIconified(WindowEvent e) {}
    
    public void windowDeiconified(WindowEvent e) {}
    
    public void windowActivated(WindowEvent e) {}
    
    public void windowDeactivated(WindowEvent e) {}
    
    /**
     * A JComboBox sends a DESELECTED and then a SELECTED event for one change; both pass this
     * check and each reads the current selection, so the display is refreshed twice.
     */
    public void itemStateChanged(ItemEvent _event) {
        Log.println(2,"ActionPropertyInfoDlg: itemStateChanged(ItemEvent _event)");
        if(_event.getSource() == actionValueCombo) {
            try {
                
                // If the selected name is not a key, get returns null and printClass throws
                // NullPointerException, which the catch below turns into an error dialog.
                _action = (JavaAction)_mappingTable.get(
                        (String)actionValueCombo.getSelectedItem() );
                repaint();
                printClass();
                
            } catch (Exception e) {
                Log.println(0,"ActionPropertyInfoDlg.itemStateChanged: "+e);
                WindowUtil.errDlg(ErrorMessage.ERROR_PROCESSING_JAVAACTIONSET,e);
            }
        }
    }
    
    
    public void actionPerformed(ActionEvent e) {
        Log.println(2,"ActionPropertyInfoDlg: actionPerformed(ActionEvent e)");
        // Only the "OK" command set in buildUI is acted on; any other command is ignored.
        if(e.getActionCommand().equals("OK")) {
            _mapping.updated = false;
            dispose();
        }
    }
    
    
    /**
     * The fields and udaList must be set before buildUI, because buildUI calls printClass, which
     * reads _action, _mappingTable and udaList. The listeners are added after buildUI, so the
     * selection made while the combo is being filled does not reach itemStateChanged.
     */
    public ActionPropertyInfoDlg(JFrame parent, Plan p_plan,
    ActionUDAMapping mapping, 
    JavaAction action, 
    Hashtable mappingTable,
    DocRepository docRepos) {
        
        super(parent, true);
        this._mapping = mapping;
        this._action = action;
        this._plan = p_plan;
        _mappingTable = mappingTable;
        this._docRepos = docRepos;
        
        // Assigns the static field, so any other open instance now sees this plan's refs too.
        udaList = _plan.getDataItemRefs();
        
        Log.println(2, "ActionPropertyInfoDlg: ActionPropertyInfoDlg(JFrame parent, ActionUDAMapping mapping, JavaAction action)");
        buildUI();
        setResizable(false);
        OKButton.addActionListener(this);
        actionValueCombo.addItemListener(this);
    }
    
    
    public ActionPropertyInfoDlg() {
        this(null, null, null, null, null, null);
    }
    
    
    /**
     * buildUI has already set a title; this replaces it with the given one.
     */
    public ActionPropertyInfoDlg(String sTitle) {
        this();
        setTitle(sTitle);
    }
    
    
    public static void main(String[] args) {
        (new ActionPropertyInfoDlg()).setVisible(true);
    }
    
    
    /**
     * The size is saved before super.addNotify because insets are only known once the native peer
     * exists. buildUI's 485x413 is treated as the content size and is grown by the insets once, so
     * with insets of 30 top and 4 on each other side it becomes 493x447. frameSizeAdjusted stops a
     * later addNotify from growing it again.
     */
    public void addNotify() {
        Dimension size=getSize();
        super.addNotify();
        if (frameSizeAdjusted)
            return;
        frameSizeAdjusted=true;
        Insets insets = getInsets();
        setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
    }
    
    
    boolean frameSizeAdjusted=false;
    JComboBox actionValueCombo = new JComboBox();
    JLabel classValueText = new JLabel();
    JLabel classPathValueText = new JLabel();
    JLabel methodValueText = new JLabel();
    JLabel actionNameText = new JLabel();
    JLabel classNameText = new JLabel();
    JLabel classPathText = new JLabel();
    JLabel methodNameText = new JLabel();
    JLabel returnValueValueText = new JLabel();
    JLabel returnValueText = new JLabel();
    JLabel UDAMappingText = new JLabel();
    JTable UDAMappingTable = new MyTable(this);
    JButton OKButton = new JButton();
    
    
    private void buildUI() {
        // Added to the dialog height and to every row from the class path row down; the action and
        // class name rows at y 34 and 65 are not shifted.
        int hightOffset = 30;
        // With no layout manager, every component is placed by setBounds, so moving one means
        // adjusting its neighbours by hand.
        getContentPane().setLayout(null);
        setSize(485,383 + hightOffset);
        setVisible(false);
        getContentPane().add(actionValueCombo);
        actionValueCombo.setBounds(204,34,182,30);
        getContentPane().add(classValueText);
        classValueText.setBounds(204,65,205,24);
        getContentPane().add(classPathValueText);
        classPathValueText.setBounds(204,70 + hightOffset,205,24);
        getContentPane().add(methodValueText);
        methodValueText.setBounds(204,106 + hightOffset,204,24);
        actionNameText.setText(msgCat.getMsg("Action Name"));
        getContentPane().add(actionNameText);
        actionNameText.setBackground(new Color(204,204,204));
        actionNameText.setBounds(60,34,109,22);
        classNameText.setText(msgCat.getMsg("Class Name"));
        getContentPane().add(classNameText);
        classNameText.setBackground(new Color(204,204,204));
        classNameText.setBounds(60,65,108,24);
        classPathText.setText(msgCat.getMsg("Class Path"));
        getContentPane().add(classPathText);
        classPathText.setBackground(new Color(204,204,204));
        classPathText.setBounds(60,70 + hightOffset,108,24);
        methodNameText.setText(msgCat.getMsg("Method Name"));
        getContentPane().add(methodNameText);
        methodNameText.setBackground(new Color(204,204,204));
        methodNameText.setBounds(60,106 + hightOffset,109,22);
        getContentPane().add(returnValueValueText);
        returnValueValueText.setBounds(204,142 + hightOffset,136,22);
        returnValueText.setText(msgCat.getMsg("Return Value"));
        getContentPane().add(returnValueText);
        returnValueText.setBackground(new Color(204,204,204));
        returnValueText.setBounds(60,142 + hightOffset,109,22);
        UDAMappingText.setText(msgCat.getMsg("UDA Mapping"));
        getContentPane().add(UDAMappingText);
        UDAMappingText.setBackground(new Color(204,204,204));
        UDAMappingText.setBounds(60,178 + hightOffset,112,23);
        
        // Must run before setDataVector so that data holds the current action's rows; if it
        // throws, data keeps whatever was there before, and a null data gives zero rows because
        // getRowCount checks for null.
        try {
            populateActionList();
            printClass();
        }
        catch (Exception e) {
            Log.println(0,"ActionPropertyInfoDlg.buildUI: "+e);
            WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR,e);
        }
        
        // The model's overridden getters read the static arrays, not the vectors this call stores,
        // so the table shows data and names directly.
        dataModel.setDataVector( data, names );
        UDAMappingTable.setModel( dataModel );
        
        JScrollPane UDAMappingScrollPane = new JScrollPane(UDAMappingTable);
        getContentPane().add(UDAMappingScrollPane);
        UDAMappingScrollPane.setBounds(60,214 + hightOffset,354,109);
        OKButton.setText(msgCat.getMsg("OK"));
        OKButton.setActionCommand("OK");
        getContentPane().add(OKButton);
        OKButton.setBounds(202,346 + hightOffset,71,32);
        setTitle(msgCat.getMsg("Action Properties"));
    }
    
    /**
     * Adds every action name in Hashtable enumeration order, which is unspecified, and selects the
     * entry whose name equals the current action's. If none matches, the first added item stays
     * selected while the labels still describe _action.
     */
    private void populateActionList() {
        Enumeration sElements = _mappingTable.elements();
        while(sElements.hasMoreElements()) {
            JavaAction tmpAction = (JavaAction)sElements.nextElement();
            actionValueCombo.addItem(tmpAction.getActionName());
            if(tmpAction.getActionName().equals(_action.getActionName())) {
                actionValueCombo.setSelectedItem(tmpAction.getActionName());
            }
        }
    }
    
    
    /**
     * Builds "name(type, type)" from a comma-separated list of UDA names; null or empty input
     * gives "name()". For "run" with "a,b", where a is STRING and b is INTEGER, it returns
     * "run(String, int)". A name not in udaList adds an empty type, as in "run(String, )". Tokens
     * are not trimmed, so " b" does not match "b".
     */
    String createMethodSignature(String methodName, String UDANames) {
        
        StringTokenizer st;
        String paramStr = "";
        String UDAName = "";
        String UDAType = "";
        String javaType = "";
        int cnt = 0;
        
        paramStr += methodName;
        paramStr += "(";
        
        
        if ( UDANames == null ) {
            st = new StringTokenizer("",",");
        } else {
            st = new StringTokenizer(UDANames, ",");
        }
        
        while(st.hasMoreTokens()) {
            UDAName = st.nextToken();
            UDAType = "";
            javaType = "";
            
            for (int i = 0; i < udaList.length; i++) {
                if(udaList[i].getName().equals(UDAName)) {
                    UDAType = udaList[i].getType();
                    javaType = convToJavaType(UDAName, UDAType);
                    break;
                }
            }
            // The separator goes before every entry except the first, so no comma trails the list.
            if(cnt != 0) {
                paramStr += ", ";
            }
            paramStr += javaType;
            cnt++;
        }
        
        paramStr +=")";
        return paramStr;
    }
    
    /**
     * Maps a UDA type to the Java type name shown in the signature and in the table, and returns
     * types it does not recognise unchanged. A UDA named "__IEC" of STRING type is the single
     * exception: it maps to a fully qualified interface name instead of String.
     */
    public String convToJavaType(String UDAName , String tmpUDAType){
        if(UDAName.equals("__IEC") && tmpUDAType.equals(_mapping.STRING)) {
            return "com.belnonex.iflow.server.intf.IflowEnactmentContextIntf";
        }
        else if(tmpUDAType.equals(_mapping.STRING))
            return "String";
        else if(tmpUDAType.equals(_mapping.BOOLEAN))
            return "boolean";
        else if(tmpUDAType.equals(_mapping.FLOAT))
            return "float";
        else if(tmpUDAType.equals(_mapping.LONG))
            return "long";
        else if(tmpUDAType.equals(_mapping.INTEGER))
            return "int";
        else if(tmpUDAType.equals(_mapping.BIGDECIMAL))
            return "BigDecimal";
        else if(tmpUDAType.equals(_mapping.DATE))
            return "Date";
        else
            return tmpUDAType;
        
    }
    
    
    /**
     * The class labels come straight from the action; the signature and the table are then rebuilt
     * from its argument UDA names.
     */
    private void printClass() throws ClassNotFoundException {
        Log.println(2, "ActionPropertyInfoDlg: printClass()");
        
        classValueText.setText(_action.getClassName());
        classPathValueText.setText(_action.getClassPath());
        
        printMethods();              
    }
    
    private void printMethods() {
        int idx = 0;
        boolean done = false;
        String methodName = "";
        
        Log.println(2, "ActionPropertyInfoDlg: printMethods()");
        
        methodName = createMethodSignature(_action.getMethodName(),
                _action.getArgumentsUDANames());
        
        methodValueText.setText(methodName);
        // Shows the return value's UDA name as stored, not its type.
        returnValueValueText.setText(_action.getReturnValueUDAName());
        
        populateTable();
    }
    
    /**
     * Replaces the static data with one row per argument UDA: the name, "FIELD" plus the row
     * index, and the Java type from udaList. For "a,b", with a STRING and b INTEGER, the rows are
     * [a, FIELD0, String] and [b, FIELD1, int]. A null or blank list gives one blank row.
     */
    private void populateTable() {
        StringTokenizer st;
              
        Log.println(2, "ActionPropertyInfoDlg: populateTable()");
        
        if( _action.getArgumentsUDANames() != null && _action.getArgumentsUDANames().trim().length() > 0 ){

            int numOfTokens = 0;
            
            if(_action.getArgumentsUDANames() == null) {
                st = new StringTokenizer("",",");
            } else {
                st = new StringTokenizer(_action.getArgumentsUDANames(), ",");
            }            
            
            // StringTokenizer skips empty tokens between adjacent commas, so "a,,b" gives two
            // rows, not three.
            numOfTokens = st.countTokens();
            data = new Object[numOfTokens][3];
                 
                for (int i = 0; i < numOfTokens; i++) {
                    String UDAName = "";
                    String UDAType = "";
                    String javaType = "";

                    if (st.hasMoreTokens()) {
                        UDAName = st.nextToken();
                    }

                    if (UDAName.length() > 0) {
                        data[i][0] = UDAName;
                        data[i][1] = "FIELD" + new Integer(i);

                        // A UDA not found in udaList leaves the type cell as an empty string.
                        for (int k = 0; k < udaList.length; k++) {
                            if (udaList[k].getName().equals(UDAName)) {
                                UDAType = udaList[k].getType();
                                javaType = convToJavaType(UDAName, UDAType);
                                break;
                            }
                        }
                        data[i][2] = javaType;
                    } else {
                        data[i][0] = "";
                        data[i][1] = "";
                        data[i][2] = "";
                    }
                }
            } else {
                // one blank row so the table is never empty
                data = new Object [1][3]; 
                data[0][0] = "";
                data[0][1] = "";
                data[0][2] = "";
            }
            // Needed in both branches because the model reads data directly, so the table does not
            // repaint until it is told the rows changed.
            dataModel.fireTableDataChanged();
        }
        
        /**
         * Formats a Class array as "(type, type)" using Class.getName, so {int.class,
         * String.class} gives "(int, String)". Any name that contains "java.lang.String" becomes
         * "String", including the array form "[Ljava.lang.String;"; other arrays keep JVM names
         * such as "[I".
         */
        static public String getParameters(Class[] params) {
            String paramStr = "";
            String tmpStr = "";
            
            Log.println(2, "ActionPropertyInfoDlg: getParameters(Class params[])");
            
            paramStr += "(";
            
            for (int i = 0; i < params.length; i++) {
                if (i != 0) {
                    paramStr += ", ";
                }
                tmpStr = params[i].getName();
                if (tmpStr.indexOf("java.lang.String") >= 0) {
                    tmpStr = "String";
                }
                paramStr += tmpStr;
            }
            paramStr += ")";
            
            return paramStr;
        }
        
        /**
         * A JTable that keeps a reference to the owning dialog and defers its editor lookup to
         * JTable unchanged.
         */
        static class  MyTable extends JTable {
            private final ActionPropertyInfoDlg owner;
            
            MyTable( ActionPropertyInfoDlg o )
            {
                owner = o;
            }
            
            public TableCellEditor getCellEditor(int row, int column) {
                return super.getCellEditor(row, column);
            }
        }
        
        /**
         * Reads the outer class's static names and data arrays in place of DefaultTableModel's own
         * storage, so replacing data shows only after a fire event.
         */
        static class MyTableModel extends DefaultTableModel {
            
            private final ActionPropertyInfoDlg owner;
            
            MyTableModel(ActionPropertyInfoDlg o)
            {
                owner = o;
            }
            
            public int getColumnCount() { return (names == null) ? 0 : names.length; }
            public int getRowCount()
            {
                return (data == null) ? 0 : data.length;
            }
            
            public Object getValueAt(int row, int col) { return data[row][col]; }
            
            public String getColumnName(int column) {
                
                return names[column].toString();
            }
            
            /**
             * Uses row 0's value, so data must have at least one row with non-null cells; the
             * blank row that populateTable adds for an empty argument list keeps that true.
             */
            public Class getColumnClass(int c) {
                return getValueAt(0, c).getClass();
            }
            
            /**
             * Every cell is read-only in the table, but setValueAt still writes into the shared
             * data array if it is called directly.
             */
            public boolean isCellEditable(int row, int col) {
                return false;
            }
            
            public void setValueAt(Object new_value, int row, int column)
            {
                data[row][column] = new_value;
            }
            
            public void fireTableRowsInserted(int firstRow, int lastRow)
            {
                super.fireTableRowsInserted(firstRow, lastRow);
            }
            
            public void fireTableRowsDeleted(int firstRow, int lastRow) {
                super.fireTableRowsDeleted(firstRow, lastRow);
            }
            
        }
    }
