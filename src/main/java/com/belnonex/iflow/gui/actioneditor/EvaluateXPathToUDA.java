/*
 * Edits an action whose stored arguments name a source UDA and map target UDA names to XPath
 * expressions. The edit happens in a modal dialog with an action name field, a source UDA combo
 * box and a two-column table that pairs a UDA name with an XPath expression. show fills the combo
 * boxes from the plan's data items, reloads any stored arguments into the table, then lays out and
 * opens the dialog. Add and Remove rebuild the whole table from its current cell values. OK turns
 * the table into mapping XML through UDDIWebServicesEditor and stores it with the source UDA name
 * in the action's argument string.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.traversal.NodeIterator;

public class EvaluateXPathToUDA extends ActionEditorImpl implements ActionListener
{
	/**
	 * buildJTable reassigns this on every rebuild, so code must read the table through this field
	 * and not keep a reference to an older table.
	 */
	JTable         mapUDATable     = new JTable();

    private JLabel actionNameLabel       = new JLabel();
    private JTextField actionTextField   = new JTextField();
    private JLabel sourceUDAjLabel        = new JLabel();
    private JComboBox udaSourceComboBox   = new JComboBox();
    private JComboBox udaComboBox         = new JComboBox();
    private JLabel xpathLabel             = new JLabel();
    private JButton addRowButton          = new JButton();
    private JButton removeButton          = new JButton();
    private JButton cancelButton          = new JButton();
    private JButton okButton              = new JButton();
    private JButton helpButton            = new JButton();

    private JScrollPane jScrollPane1ForJTable = new JScrollPane();
    private JComboBox tempCombo               = new JComboBox();

    /**
     * The modal dialog that hosts every control; extu.show in show blocks until OK or Cancel
     * disposes it.
     */
    JDialog extu = new JDialog();

    public EvaluateXPathToUDA()
    {

    }

	public EvaluateXPathToUDA(String title) {
      this();
    }

    /**
     * Places every control with a null layout and fixed pixel bounds, and registers this editor as
     * listener on all five buttons. It runs after populateValues so that a table already filled
     * there is kept.
     */
    private void buildUI()
    {

      extu.setSize(new Dimension(547, 340));
      extu.setModal( true );
      extu.getContentPane().setLayout(null);
      extu.setTitle(msgCat.getMsg("Assign UDA from Xpath expression"));
      jScrollPane1ForJTable.setBounds(new Rectangle(25, 140, 425, 130));
      actionNameLabel.setText(msgCat.getMsg("Action Name:"));
      actionNameLabel.setBounds(new Rectangle(35, 20, 100, 20));
      actionTextField.setBounds(new Rectangle(110, 20, 200, 25));
            sourceUDAjLabel.setText(msgCat.getMsg("Source UDA:"));
      sourceUDAjLabel.setBounds(new Rectangle(35, 60, 75, 20));
      udaSourceComboBox.setBounds(new Rectangle(110, 60, 200, 25));
      
      xpathLabel.setText(msgCat.getMsg("Map UDA to XPath Expression:"));
      xpathLabel.setBounds(new Rectangle(30, 105, 160, 20));
      addRowButton.setText(msgCat.getMsg("Add"));
      addRowButton.setBounds(new Rectangle(455, 140, 75, 25));
      removeButton.setText(msgCat.getMsg("Remove"));
      removeButton.setBounds(new Rectangle(455, 175, 75, 30));
      cancelButton.setText(msgCat.getMsg("Cancel"));
      cancelButton.setBounds(new Rectangle(200, 280, 73, 27));
      okButton.setText(msgCat.getMsg("OK"));
      okButton.setBounds(new Rectangle(110, 280, 73, 27));
      helpButton.setText(msgCat.getMsg("Help"));
      helpButton.setBounds(new Rectangle(290, 280, 73, 27));
      
      extu.getContentPane().add(helpButton, null);
      extu.getContentPane().add(okButton, null);
      extu.getContentPane().add(cancelButton, null);
      extu.getContentPane().add(removeButton, null);
      extu.getContentPane().add(addRowButton, null);
      extu.getContentPane().add(xpathLabel, null);
      extu.getContentPane().add(udaSourceComboBox, null);
      extu.getContentPane().add(sourceUDAjLabel, null);
      extu.getContentPane().add(actionTextField, null);
      extu.getContentPane().add(actionNameLabel, null);
      extu.getContentPane().add(jScrollPane1ForJTable, null);
      okButton.addActionListener(this);
      helpButton.addActionListener(this);
      cancelButton.addActionListener(this);
      addRowButton.addActionListener(this);
      removeButton.addActionListener(this);

      // EDIT_MODE is set only when populateValues found stored arguments; otherwise the table
      // starts with one row whose two cells are null.
      if(!EDIT_MODE){
          Object[][] currentRow=new Object[1][2];
          buildJTable(currentRow,udaComboBox);
      }

      WindowUtil.center( extu );
      extu.setResizable(false);
    }

    /**
     * Flags telling reconstructJTable whether to append an empty row (ADD_ROW) or drop the
     * selected row (REMOVE_ROW).
     */
    private static int REMOVE_ROW=1;
    private static int ADD_ROW=0;

    public void actionPerformed(ActionEvent ae)
    {
      // The table goes to saveJTablePartialEdits first, before any branch below reads or rebuilds
      // it.
      UDDIWebServicesEditor.saveJTablePartialEdits(mapUDATable);

      Object source = ae.getSource();

      if(source == okButton) {
          ModelException me = null;
          //This will check whether the action name has been set or not.
          //If not, action is given the name of <actiontype>_<systemtime>

          if(actionTextField.getText().equals(null)||actionTextField.getText().equals("")) {
              String assignedName = new StringBuffer().append("xpath_to_uda_").append(System.currentTimeMillis()).toString();
              actionTextField.setText(assignedName);
          }
         // Runs after the default name is set, so an empty name field never reaches the action.
         updateAction();
         extu.dispose();
      }
      if(source == cancelButton)
      {
         extu.dispose();//dispose of Dialog
      }

      if(source == helpButton )
      {
         // Help opens the page only when an applet registered as "GPUI" is found; otherwise the
         // button does nothing.
         GVApplet ag = (GVApplet)AppletList.getApplet("GPUI");
         if (ag != null) {
           ag.showHelpSection("EvaluateXPathToUDA.html");
         }
      }

    if(source == addRowButton) {
        System.out.println("Add Button");
        reconstructJTable(ADD_ROW);
    }
    // getSelectedRow returns -1 when no row is selected, so Remove is ignored then and
    // reconstructJTable never sizes an array for a removal without a row.
    if(source == removeButton && mapUDATable.getSelectedRow() >= 0) {
        reconstructJTable(REMOVE_ROW);
    }
 }


	/**
	 * The order matters: populateValues fills the combo boxes and may build the table and set
	 * EDIT_MODE, and buildUI must come after it so it can skip its empty table. Any exception
	 * stops the sequence before the dialog opens and is shown as an error dialog with the
	 * exception's message.
	 */
	public void show() {
		try {
			setEnables();
			populateValues();
			buildUI();
			extu.show();
		} catch (Exception e) {
			ModelException me = null;
			me = new ModelException(ErrorMessage.ERROR_PROCESSING_JAVAACTIONSET);
			WindowUtil.errDlg(me.getErrorCode(), e.getMessage());
		}
	}



    /**
     * Adds each data item name of the plan, in plan order, to the source combo box, the table's
     * cell-editor combo box and tempCombo. With no plan or no data items the boxes are left
     * unchanged.
     */
    public void populateUDA() {
      String[] udalist = new String[0];
      if (plan != null) {
        DataItemRef[] drefs = plan.getDataItemRefs();

        if (drefs != null) {
          udalist = new String[drefs.length];
          for (int i = 0; i < drefs.length; i++) {
            udalist[i] = drefs[i].getName();
            Log.println(1, "Populating UDANames:" + udalist[i]);
            udaComboBox.addItem(udalist[i]);
            udaSourceComboBox.addItem(udalist[i]);
            tempCombo.addItem(udalist[i]);
          }//end of for
        }
      }
    }

    /**
     * Linear search that returns the type of the first data item whose name equals udaName. It
     * returns null when there is no plan, no data items or no match; a null udaName never matches
     * because equals(null) is false.
     */
    public String getUDAType(String udaName) {
        String[] udalist = new String[0];
        if (plan != null) {
          DataItemRef[] drefs = plan.getDataItemRefs();

          if (drefs != null) {
            udalist = new String[drefs.length];
            for (int i = 0; i < drefs.length; i++) {
              udalist[i] = drefs[i].getName();
              if(udalist[i].equals(udaName)) {
                  Log.println(1, "Populating UDANames:" + udalist[i]);
                  return drefs[i].getType();
              }
            }//end of for
          }
        }

        return null;
    }

    /**
     * Adds each plan data item name to the shared udaComboBox, calls setSelectedItem(data) after
     * each addition, and returns that same instance rather than a new box.
     */
    public JComboBox populateUDA(Object data) {
      String[] udalist = new String[0];
      if (plan != null) {
        DataItemRef[] drefs = plan.getDataItemRefs();

        if (drefs != null) {
          udalist = new String[drefs.length];
          for (int i = 0; i < drefs.length; i++) {
            udalist[i] = drefs[i].getName();
            Log.println(1, "Populating UDANames:" + udalist[i]);
            udaComboBox.addItem(udalist[i]);
            udaComboBox.setSelectedItem(data);
          }//end of for
        }
       }

      return udaComboBox;
     }

    /**
     * Replaces mapUDATable with a new table over rows, so the array's length fixes the row count.
     * Column 0 is edited through udaList and column 1 through a fresh text field; the same combo
     * box serves as the editor in every rebuild.
     */
    private void buildJTable(Object[][] rows,JComboBox udaList) {
        String[] columnNames = {"UDAName","XPath Expression"};

        mapUDATable = new JTable(rows,columnNames);


        TableColumn udaColumn = mapUDATable.getColumnModel().getColumn(0);
        udaColumn.setCellEditor(new DefaultCellEditor(udaList));
        udaColumn.setPreferredWidth(125);

        JTextField xpTxt = new JTextField();
        TableColumn xpathColumn = mapUDATable.getColumnModel().getColumn(1);
        xpathColumn.setCellEditor(new DefaultCellEditor(xpTxt));
        xpathColumn.setPreferredWidth(300);

        mapUDATable.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {

                if (mapUDATable.getCellEditor() != null) {
                    Object obj = evt.getSource();
                    if (obj instanceof JComboBox){
                        mapUDATable.getCellEditor().stopCellEditing();
                    }
                }

            }
        });

        // A JViewport holds a single view, so adding the new table replaces the previous one in
        // the scroll pane.
        jScrollPane1ForJTable.getViewport().add(mapUDATable, null);
    }

    /**
     * Copies every cell into a fresh array that is one row larger (ADD_ROW, with a null last row)
     * or one row smaller (REMOVE_ROW), then rebuilds the table from it. Example: 3 rows with row 1
     * selected and REMOVE_ROW give a 2-row array in which row 0 stays at 0, row 1 is skipped and
     * row 2 moves to 1. With ADD_ROW the same 3 rows land at indices 0 to 2 and index 3 stays
     * empty.
     */
    private void reconstructJTable(int flag) {

        int rowCount = mapUDATable.getRowCount();
        Object[][] updatedRow = null;
        Object[][] currentRow =new Object[rowCount][2];
        if(flag == ADD_ROW)
            updatedRow =new Object[rowCount+1][2];
        if(flag==REMOVE_ROW)
            updatedRow =new Object[rowCount-1][2];

        for(int i =0;i<rowCount;i++) {
            if(flag==REMOVE_ROW && i==mapUDATable.getSelectedRow())
                continue;
            for(int j=0;j<2;j++) {
                Object obj = mapUDATable.getValueAt(i,j);
                if(flag==ADD_ROW)
                    updatedRow[i][j]=obj;
                if(flag==REMOVE_ROW){
                    System.out.println("Curr Value of i" + i);
                    // rows before the removed one keep their index, later rows move up
                    if(i==0 || i<mapUDATable.getSelectedRow())
                        updatedRow[i][j]=obj;
                    else
                        updatedRow[i-1][j]=obj;
                }

            }
        }

        buildJTable(updatedRow,udaComboBox);

    }

    /**
     * populateValues sets this to true when the action already has arguments, which tells buildUI
     * not to replace the table populateValues filled.
     */
    private boolean EDIT_MODE=false;

    /**
     * Reads back the argument string that updateAction writes. Entry 0 is the source UDA name and
     * entry 1 is the mapping XML, each unquoted with unquote4JS; the trailing "sec" entry is not
     * read. The XML is parsed, and constructParams with "//UDAName" turns it into a map from UDA
     * name to XPath, which fills one table row per map entry in the map's iteration order.
     */
    private void populateValues()throws Exception{
      Log.println(2, "AssignXMLToUDA: populateValues()");

      populateUDA();
      String inputValues = action.getArgumentsUDANames();
      Log.println(2,"InputValues:" + inputValues + "  "+ (inputValues != null ? inputValues.length() : 0));
      if(inputValues!=null && inputValues.length()>0) {
          EDIT_MODE=true;
          String[] list = Utils.getParametersList( action.getArgumentsUDANames() );
          String udaValue = JSConversions.unquote4JS( list[0] );
          String xmlText  = JSConversions.unquote4JS( list[1] );
          // Selecting the stored name depends on populateUDA having added the plan's names just
          // above.
          udaSourceComboBox.setSelectedItem(udaValue);

          Log.println(2,"XMLText:" + xmlText);

          Document doc=null;
          Map params=null;
          try{
          doc = DOMUtils.convertStringToDocument(xmlText);
          Log.println(2,"Created Do Instance");
          params = UDDIWebServicesEditor.constructParams(doc, "//UDAName");

          Log.println(2,"created Params");
          }catch(Exception e){
                Log.println(0,"Error during Populate Values: "+e.getMessage());
          }
          Set keys = params.keySet();
          Iterator iter = keys.iterator();
            // The table is sized to the map first, and then each cell is filled with setValueAt,
            // with row advancing in step with the iterator.
            Object[][] data=new Object[params.size()][2];
            // First Build a JTable
            buildJTable(data,udaComboBox);
            int row=0;
            while(iter.hasNext()) {
                String udaName=(String)iter.next();
                String xPath = (String)params.get(udaName);
                Log.println(2, "populateValues:" + udaName + "  "+xPath);
                Log.println(2, "populateValues:2");
                mapUDATable.setValueAt(udaName,row,0);
                mapUDATable.setValueAt(xPath,row,1);
                row++;
            }
      }
      // The action name is shown whether or not arguments were stored.
      actionTextField.setText(action.getActionName());


    }

    //Enables the table and the input controls

    public void setEnables( ) {
        jScrollPane1ForJTable.setEnabled( true );
        mapUDATable.setEnabled( true );
        actionTextField.setEnabled( true );
        udaSourceComboBox.setEnabled(true );
    }

    //This will be used both while creating the action and at the time of modifying the action
    private void updateAction(){
        try{
           String actionName = actionTextField.getText();
           String actionDesc = "EvaluateXPathToUDA";
           String udaName = (String)udaSourceComboBox.getSelectedItem();

           // The XML is built before any setter runs, so if this throws, the action keeps its
           // earlier name, description and arguments.
           String xmlText = UDDIWebServicesEditor.constructDataMappingXML(plan, mapUDATable);

           Log.println(0, "In UpdateAction: EvaluateXPathToUDA is"+ udaName);

            action.setActionName(actionName);
            action.setActionDescription(actionDesc);

          StringBuffer inputList = new StringBuffer();

            // Argument layout read back by populateValues: the source UDA name, the mapping XML,
            // then a fixed "sec". The first two are passed true and "sec" is passed false.
            inputList.append( Utils.makeETags( udaName, true ));
            inputList.append( Utils.makeETags( xmlText, true ));
            inputList.append(Utils.makeETags("sec",false));
          // finally create the input
            action.setArgumentsUDANames( inputList.toString() );

              return;

        }
        catch(Exception e) {
            // The error is logged with its stack trace and shown with the action name as parameter
            // 0.
            Log.printStack(0,e);
          ModelException me = new ModelException( ErrorMessage.FAILED_TO_CREATE_UPDATE_JAVAACTION, e);
          me.setParam( 0, action.getActionName() );
          WindowUtil.errDlg( "Invalid Data", me );
        }
    }

	/**
	 * Static helper that returns an iterator over the nodes XPathAPI selects for xpath in doc, or
	 * null after logging if the evaluation throws.
	 */
	public static NodeIterator getNodes(Document doc,String xpath){
		NodeIterator nl = null;
		try{
			nl = XPathAPI.selectNodeIterator(doc,xpath);
		}catch(Exception e){
			Log.println(0,"XMLAction.NodeIterator: " +e.getMessage());
	 	}
		return nl;
 	}

 }
