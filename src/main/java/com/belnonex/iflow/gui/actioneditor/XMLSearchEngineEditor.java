/*
 * Edits the arguments of a workflow action that runs an XML search, using a modal Swing dialog
 * with tabs for search criteria, search server settings and the action's name and description,
 * plus a table mapping UDAs to XPath expressions. show creates the expression fields and then
 * calls populateValues, which reads the action's stored argument string into the widgets and sets
 * EDIT_MODE when that string is non-empty; buildUI then lays everything out and the dialog is
 * shown. On OK, updateAction writes the fields back into one argument string, in the same
 * positional order populateValues reads. The mapping table is written out as a small UDANames XML
 * document and, on load, parsed back with DOM and XPath.
 */
package com.belnonex.iflow.gui.actioneditor;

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
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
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
import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableColumn;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;

//=============================================================================
/**
 * XML Search Engine Action Editor
 *  */
public class XMLSearchEngineEditor extends ActionEditorImpl
    implements ActionListener {
	
	/**
	 * Flag values passed to reconstructJTable to choose between growing the mapping table by one
	 * empty row and dropping the selected row.
	 */
	private static int REMOVE_ROW = 1;
	private static int ADD_ROW = 0;
	
    
    /**
	 * Defines the mode of operation -- edit mode or create mode.
	 */
    
    boolean EDIT_MODE = false;
   
    /**
     * Every panel in this dialog uses a null layout, so each component below gets absolute bounds
     * in buildUI and is only visible once added to a container there.
     */
    private JTabbedPane jTabbedPane2 = new JTabbedPane();
    private JPanel searchCriteriaPanel = new JPanel();
    private JLabel searchExprLabel = new JLabel();
    private JLabel returnCountLabel = new JLabel();
    private JTextField returnCountTextField = new JTextField();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    JButton helpButton = new JButton(msgCat.getMsg("Help"));
    private JPanel jPanel2 = new JPanel();
    private JLabel searchServerLabel = new JLabel();
    private JLabel searchServerNameLabel = new JLabel();
    private JLabel jLabel6 = new JLabel(); //set port no
    private JLabel searchPortLabel = new JLabel();
    private JPanel jPanel3 = new JPanel(); //Action Settings
    private JLabel actionNameLabel = new JLabel();
    private JTextField actionNameTextField = new JTextField();
    private JLabel actionDescLabel = new JLabel();
    private JTextPane actionDescTextPane = new JTextPane();
    private JTextArea jTextArea2 = new JTextArea();
    private JLabel jLabel1 = new JLabel();
    private JComboBox jList1 = new JComboBox();
    private JPanel jPanel1 = new JPanel();
    private JPanel jPanel4 = new JPanel(); // XPath Expressions
    private JLabel jLabel2 = new JLabel(); // Apply XSL to search results
    private JLabel jLabel3 = new JLabel(); // XPath Expressions
    private JLabel xslStyleSheetLabel = new JLabel(); 
    private JTextField xslStyleSheetTextField = new JTextField();
    private JLabel jLabel5 = new JLabel();
    private JLabel outputUDAforXSLLabel = new JLabel();
    private JComboBox outputUDAForXSLList = new JComboBox();
    private JLabel xpathExprLabel = new JLabel();
    private JTextField xpathExprTextField = new JTextField();
    private JLabel outputUDAForXPathLabel = new JLabel();
    private JComboBox outputXpathForList = new JComboBox();
	private JDialog xmlSearch = new JDialog();
	/**
	 * The five ActionEditorField members are null until show creates them, and both populateValues
	 * and buildUI dereference them, so show must build them first.
	 */
	private ActionEditorField searchField;
	private ActionEditorField returnExprField;
	/**
	 * Replaced by a new JTable on every buildJTable call, so no other code should keep a reference
	 * to an older instance.
	 */
	JTable mapUDATable;
	/**
	 * Shared combo box that becomes the cell editor of the UDA column of each mapping table;
	 * populateUDA fills it with the plan's data item names.
	 */
	private JComboBox udaList = new JComboBox();
	private JScrollPane jScrollPane1ForJTable = new JScrollPane();
	private JButton addRowButton = new JButton();
	private JButton removeButton = new JButton();
	private JScrollPane actionDescScrollPane = new JScrollPane();
	private JTextArea actionDescTextArea =  new JTextArea();	
	private ActionEditorField searchServerTextField;
	private ActionEditorField searchServerPort;
	private ActionEditorField searchReturnCount;
	private JLabel retCountLabel = new JLabel("Return Count");

		
    /**
     * Called when the Action brower is displayed/constructed.
     */
    public void show() {    	
        try {
        	// The fields need the shared wfs, plan and docRepos before populateValues can call
        	// setText on them.
        	searchField = new ActionEditorField(wfs, plan, docRepos);
        	returnExprField = new ActionEditorField(wfs, plan, docRepos);
        	searchServerTextField = new ActionEditorField(wfs,plan,docRepos);
        	searchServerPort = new ActionEditorField(wfs,plan,docRepos);
        	searchReturnCount = new ActionEditorField(wfs,plan,docRepos);
        	// populateValues must run before buildUI, because the EDIT_MODE flag it sets decides
        	// whether buildUI creates an empty mapping table and fills the UDA combos.
        	populateValues();
			buildUI();
			setEnables();
            // The dialog is made modal in buildUI, so this call blocks until OK or Cancel disposes
            // it.
            xmlSearch.show();
        }
        catch (Exception ex) {        	
        	// Any failure while loading or laying out, including a stored argument string with too
        	// few parameters, ends here: it is logged and reported, and the dialog is never shown.
        	ex.printStackTrace();
            Log.println(0,
                        "XMLSearchEngineEditor.show: " + ex);
            WindowUtil.errDlg(ErrorMessage.JAVAACTION_INVALID_ATTRIBUTES, ex);
        }
    }
    
    /**
     * Creates and lays out the UI.
     */
    public void buildUI() {
        
        // Absolute sizes chosen to fit the layout, e.g. a 591x541 dialog holds the 585x460 tab
        // pane at the top and the OK, Cancel and Help buttons at y=475 just below it.
        jScrollPane1ForJTable.setBounds(new Rectangle(10, 10, 450, 95));
        jScrollPane1ForJTable.getViewport().setLayout(null);
    	xmlSearch.getContentPane().setLayout(null);
    	xmlSearch.setSize(new Dimension(591, 541));
    	xmlSearch.setTitle("XML Search Engine Interface");
    		    	
    	jTabbedPane2.setBounds(new Rectangle(0, 0, 585, 460));
    	searchCriteriaPanel.setLayout(null);
    	searchExprLabel.setText("Search Expression:");
    	searchExprLabel.setBounds(new Rectangle(20, 20, 110, 25));
    	searchExprLabel.setFont(new Font("Dialog", 1, 11));
    	// Search and return expression fields sit in a 170-pixel column starting at x=135, right
    	// of their 110-pixel labels.
    	searchField.setBounds(135, 20, 170, 25);
    	returnCountLabel.setText("Return Expression");
    	returnCountLabel.setBounds(new Rectangle(20, 45, 85, 25));
    	returnCountLabel.setFont(new Font("Dialog", 1, 11));
    	returnExprField.setBounds(new Rectangle(135, 45, 170, 25));
    	okButton.setText("OK");
    	okButton.setBounds(new Rectangle(160, 475, 80, 25));
    	okButton.addActionListener(this);
    	cancelButton.setText("Cancel");
    	cancelButton.setBounds(new Rectangle(245, 475, 90, 25));
    	cancelButton.addActionListener(this);
    	// The dialog itself handles all five buttons through actionPerformed, which tells them
    	// apart by event source.
    	helpButton.addActionListener(this);
    	helpButton.setBounds(new Rectangle(330, 475, 90, 25));
    	jPanel2.setLayout(null);
    	jPanel2.setName("Search Server Settings:");
    	searchServerLabel.setText("Search Server:");
    	searchServerLabel.setBounds(new Rectangle(60, 20, 90, 20));
    	searchServerLabel.setFont(new Font("Dialog", 1, 11));
    	searchServerTextField.setBounds(new Rectangle(160, 20, 125, 20));
    	jLabel6.setText("Port Number:");
    	jLabel6.setBounds(new Rectangle(60, 45, 80, 25));
    	jLabel6.setFont(new Font("Dialog", 1, 11));
    	// Return count field sits third in the server settings column, below server (y=20) and
    	// port (y=45).
    	retCountLabel.setBounds(60,75,75,20);
    	retCountLabel.setFont(new Font("Dialog", 1, 11));
    	searchServerPort.setBounds(new Rectangle(160, 45, 120, 25));
    	searchReturnCount.setBounds(160,70,125,30);

    	jPanel3.setLayout(null);
    	actionNameLabel.setText("Action Name");
    	actionNameLabel.setFont(new Font("Dialog", 1, 11));
    	actionNameLabel.setBounds(new Rectangle(10, 25, 105, 25));
    	actionNameTextField.setBounds(new Rectangle(100, 25, 155, 25));
    	actionDescLabel.setText("Action Description:");
    	actionDescLabel.setFont(new Font("Dialog", 1, 11));
    	actionDescLabel.setBounds(new Rectangle(10, 50, 125, 30));
    	actionDescScrollPane.setBounds(new Rectangle(10, 80, 420, 200));
    	jTextArea2.setText("jTextArea2");
    	jLabel1.setText("Search Results UDA:");
    	jLabel1.setBounds(new Rectangle(20, 75, 130, 20));
    	jLabel1.setFont(new Font("Dialog", 1, 11));
    	jList1.setBounds(new Rectangle(135, 75, 170, 20));
    	jPanel1.setBounds(new Rectangle(15, 135, 490, 105));
    	jPanel1.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    	jPanel1.setLayout(null);
    	jPanel4.setBounds(new Rectangle(15, 275, 490, 145));
    	jPanel4.setLayout(null);
    	jPanel4.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    	jLabel2.setText("Apply XSL to search results:");
    	jLabel2.setBounds(new Rectangle(20, 105, 160, 25));
    	jLabel2.setFont(new Font("Dialog", 1, 11));
    	jLabel3.setText("Apply XPath to search results:");
    	jLabel3.setBounds(new Rectangle(15, 250, 170, 20));
    	jLabel3.setFont(new Font("Dialog", 1, 11));
    	xslStyleSheetLabel.setText("XSL Style Sheet:");
    	xslStyleSheetLabel.setBounds(new Rectangle(15, 20, 110, 25));
    	xslStyleSheetTextField.setBounds(new Rectangle(120, 20, 185, 25));
    	jLabel5.setText("(*Type an http URL to the style sheet)");
    	jLabel5.setBounds(new Rectangle(320, 20, 165, 20));
    	jLabel5.setFont(new Font("Dialog", Font.PLAIN, 9));
    	outputUDAforXSLLabel.setText("Output UDA:");
    	outputUDAforXSLLabel.setBounds(new Rectangle(15, 55, 85, 20));
    	outputUDAForXSLList.setBounds(new Rectangle(120, 55, 185, 25));
    	xpathExprLabel.setText("XPath Expression:");
    	xpathExprLabel.setBounds(new Rectangle(15, 15, 125, 25));
    	xpathExprTextField.setBounds(new Rectangle(125, 15, 200, 25));
    	searchCriteriaPanel.add(jLabel3, null);
    	searchCriteriaPanel.add(jLabel2, null);
   		searchCriteriaPanel.add(jPanel4, null);
   		
   		//Buttons for jTable
        addRowButton.setText(msgCat.getMsg("Add"));
        addRowButton.setBounds(new Rectangle(150, 115, 70, 25));
        removeButton.setText(msgCat.getMsg("Remove"));
        removeButton.setBounds(new Rectangle(225, 115, 80, 25));
        addRowButton.addActionListener(this);
        removeButton.addActionListener(this);
    
       
       // In edit mode populateValues has already filled the UDA combos and built the table from
       // the stored mapping, so doing it again here would duplicate every combo entry and replace
       // the loaded rows with a single empty one.
       if(!EDIT_MODE)
       { 
       	// A 1x2 array of nulls gives a new action one blank mapping row to start from.
       	Object [][] currentRow = new Object[1][2]; 
      	buildJTable(currentRow,udaList);
        populateUDA();
       }
      //to populate UDA from Data Tab------
        jPanel4.add(jScrollPane1ForJTable,null);
        jPanel4.add(addRowButton,null);
        jPanel4.add(removeButton,null);
   	
    	searchCriteriaPanel.add(jList1, null);
    	searchCriteriaPanel.add(jLabel1, null);
    	searchCriteriaPanel.add(returnExprField, null);
    	searchCriteriaPanel.add(returnCountLabel, null);
    	searchCriteriaPanel.add(searchExprLabel, null);
    	searchCriteriaPanel.add(searchField, null);
    	jPanel1.add(outputUDAForXSLList, null);
    	jPanel1.add(outputUDAforXSLLabel, null);
    	jPanel1.add(jLabel5, null);
    	jPanel1.add(xslStyleSheetTextField, null);
    	jPanel1.add(xslStyleSheetLabel, null);
    	searchCriteriaPanel.add(jPanel1, null);
    	// Tab order follows the order of addTab calls.
    	jTabbedPane2.addTab("Search Criteria", searchCriteriaPanel);
    	jTabbedPane2.addTab("Search Server Settings", jPanel2);
    	jPanel2.add(searchPortLabel, null);
    	jPanel2.add(jLabel6, null);
    	jPanel2.add(searchServerLabel, null);
    	jPanel2.add(searchServerTextField, null);
    	jPanel2.add(searchServerPort, null);
    	jPanel2.add(retCountLabel,null);
		jPanel2.add(searchReturnCount, null);
    	actionDescTextPane.add(jTextArea2, null);
        actionDescScrollPane.getViewport().add(actionDescTextArea,null);
    	jPanel3.add(actionDescScrollPane, null);
    	jPanel3.add(actionDescLabel, null);
    	jPanel3.add(actionNameTextField, null);
    	jPanel3.add(actionNameLabel, null);
    	jTabbedPane2.addTab("jPanel3", jPanel3);
    	jTabbedPane2.addTab("Action Settings", jPanel3);
    	xmlSearch.getContentPane().add(jTabbedPane2, null);
    	xmlSearch.getContentPane().add(okButton, null);
    	xmlSearch.getContentPane().add(cancelButton, null);
        xmlSearch.getContentPane().add(helpButton,null);
        // Modality has to be set before show is called for the call in show to block.
        xmlSearch.setModal(true);

        // Centering runs last so it uses the final dialog size.
        WindowUtil.center(xmlSearch);
    }   
    
    
    /**
     * Populate UAD from the plan unto the JComboBox.
     */
    public void populateUDA()
    { 
      	 // Holds the names only while they are added to the combo boxes; the local shadows the
      	 // udaList field, which is reached through this.udaList.
      	 String [] udaList = new String [0];
   		 try
   		 {
   		 // Without a plan, or with no data item refs, every combo stays empty and no error is
   		 // raised.
   		 if (plan != null)
   		 {
   		 DataItemRef[] drefs =  plan.getDataItemRefs();
   		 if (drefs != null)
   		 { 
   			 udaList = new String[drefs.length];
   			 for (int i = 0; i < drefs.length; i++) 
   			 {
   				 udaList[i] = drefs[i].getName();
   				 // Each name goes into all four UDA combos, so calling this method twice lists
   				 // every name twice.
   				 outputUDAForXSLList.addItem(udaList[i]);
   				 outputXpathForList.addItem(udaList[i]);
   				 jList1.addItem(udaList[i]);
   				 this.udaList.addItem(udaList[i]);
   			 }
   		 } 
   		 }
    	}
   		 catch (Exception e){ Log.println(0,"No UDAs will be populated.");}
    	
    }
    
    /**
     * Builds the table mapping UDAs to XPath expressions.
     * @param rows
     * @param udaList
     */
    private void buildJTable(Object[][] rows,JComboBox udaList)
    { 
     	// Column 0 holds a UDA name and column 1 an XPath string; constructDataMappingXML and
     	// reconstructJTable read the cells by these indices.
     	String [] columnNames = {"UDAName",	"XPath Expression"};
    	
    	mapUDATable = new JTable(rows, columnNames);
        mapUDATable.setBounds(new Rectangle(0, 0, 450, 95));
    	// The UDA column editor is the shared combo box, so its choices are whatever populateUDA
    	// has added.
    	JComboBox comboUDAList = udaList;	
    	TableColumn udaColumn = mapUDATable.getColumnModel().getColumn(0);
    	udaColumn.setCellEditor(new DefaultCellEditor(comboUDAList)); 	
    	JTextField xpTxt = new JTextField();
    	TableColumn xpathColumn = mapUDATable.getColumnModel().getColumn(1);
    	xpathColumn.setCellEditor(new DefaultCellEditor(xpTxt)); 	
    	xpathColumn.setPreferredWidth(300);    	 	
    	// Leaving the table passes it to UDDIWebServicesEditor.saveJTablePartialEdits, the same
    	// call actionPerformed makes before handling any button.
    	mapUDATable.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(FocusEvent e) {
              return;
            }
            public void focusLost(FocusEvent e) {
            	UDDIWebServicesEditor.saveJTablePartialEdits(mapUDATable);
              return;
            }
          });
    	
    	// A JViewport holds a single view, so adding the new table shows it in place of any
    	// earlier one.
    	jScrollPane1ForJTable.getViewport().add(mapUDATable, null);
    	
    }
    
    /**
     * Enable/Disables the tabs on the Dialog and relevant components.
     */
    
    public void setEnables()
    {
    	// Enables the tab pane, each panel and every editable field and combo, and makes the
    	// table's scroll pane visible.
    	jTabbedPane2.setEnabled(true);
    	searchCriteriaPanel.setEnabled(true); //Search Criteria
    	returnCountTextField.setEnabled(true);
    	returnExprField.setEnabled(true);
    	okButton.setEnabled(true);
    	cancelButton.setEnabled(true);
    	jPanel2.setEnabled(true); //Search Server Settings
    	searchServerLabel.setEnabled(true);
    	searchServerNameLabel.setEnabled(true);
    	searchPortLabel.setEnabled(true);
    	jPanel3.setEnabled(true); //Action Settings
    	actionNameTextField.setEnabled(true);
    	actionDescTextPane.setEnabled(true);
    	jTextArea2.setEnabled(true);
    	jList1.setEnabled(true);
    	jPanel1.setEnabled(true);
    	jPanel4.setEnabled(true); // XPath
    	xslStyleSheetTextField.setEnabled(true); //XSL Style Sheet
    	outputUDAForXSLList.setEnabled(true); //UDA output for XSL
    	xpathExprTextField.setEnabled(true); //XPath
    	outputXpathForList.setEnabled(true);
    	xmlSearch.setEnabled(true);
    	searchField.setEnabled(true); //Search Expression
    	jScrollPane1ForJTable.setVisible(true);
    	jScrollPane1ForJTable.setEnabled(true);
    }
   
    
    //Adding/Removing Rows from the Data Table
   private void reconstructJTable(int flag)
   {  
    	int i,j;
    	// Builds a copy of the current cells one row larger or smaller and rebuilds the table from
    	// it, since the table is created from a fixed array.
    	int rowCount = mapUDATable.getRowCount();
    	
    	Object[][] updatedRow = null;
    	
     	Object[][] currentRow = new Object[rowCount][2]; 
     	// For ADD_ROW the extra last row stays null, e.g. two filled rows become three rows with a
     	// blank third.
     	if (flag == ADD_ROW) {updatedRow = new Object[rowCount + 1][2]; }
     	// Remove does nothing unless a row is selected, which also keeps the smaller array size
     	// from going negative.
     	if (flag == REMOVE_ROW && mapUDATable.getSelectedRow() < 0) { return; }
     	if (flag == REMOVE_ROW) { updatedRow = new Object[rowCount - 1][2]; }
     	
    	
    	for (i = 0; i < rowCount;i++)
    	{ 
    		
    		// The selected row is skipped, and later rows are copied one index lower.
    		if (flag == REMOVE_ROW  && i == mapUDATable.getSelectedRow())
        	{
    			continue;	
        	}
    		else
    		{
    		for (j = 0 ; j < 2; j++)
    		{
    			Object obj = mapUDATable.getValueAt(i,j) ;
    			if(flag == ADD_ROW)
    			{updatedRow[i][j] = obj;}
    			
    			if(flag == REMOVE_ROW)
    			{ System.out.println("Curr Value of i" + i);
    				// rows before the removed one keep their index, later rows move up
    				if(i == 0 || i < mapUDATable.getSelectedRow()) {updatedRow[i][j] = obj;}
    				else{updatedRow[i-1][j] = obj;}
    			}
    		}
   		
    		}
   	}
       	// Rebuilding drops the old table and its selection; the new one uses the same UDA combo
       	// box as editor.
       	buildJTable(updatedRow,udaList);
     
   }
   
    /**
     * Called when some event occurs.
     * @param ae Event details.
     */
    public void actionPerformed(ActionEvent ae) {
    	// Runs before the source is checked, so table edits are passed on for every button,
    	// including Add and Remove before rows are copied.
    	UDDIWebServicesEditor.saveJTablePartialEdits(mapUDATable);
    	
       Object source = ae.getSource();
        if (source == okButton) {
            // Test the input.
            ModelException me=null;
            
            // An empty action name stops OK with an error dialog and puts focus back on the name
            // field; the dialog stays open.
            if((actionNameTextField.getText()).equals(null) || (actionNameTextField.getText()).equals(""))
            {
            	me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                WindowUtil.errDlg(me.getErrorCode(),
                                  msgCat.getMsg("Name"));
                actionNameTextField.requestFocus();
                return;
            }
            // These values are read here only for checking; updateAction reads the widgets again
            // itself.
            String searchExpr = searchField.getText();
            String returnExpr = returnExprField.getText();
            String searchResultUDA = (String) jList1.getSelectedItem();
            String xslPath = xslStyleSheetTextField.getText();
            String xslOutputUDA = (String) outputUDAForXSLList.getSelectedItem();
                      
               if(searchExpr==null || searchExpr.length()<0){
            	    	me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
            	        WindowUtil.errDlg(me.getErrorCode(),
            	                          msgCat.getMsg("Search Expression"));
            	        searchField.requestFocus();
            	        return;
            	    }
               if(returnExpr==null || returnExpr.length()<0){
             	    	me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
             	        WindowUtil.errDlg(me.getErrorCode(),
             	                          msgCat.getMsg("Return Expression"));
             	        returnExprField.requestFocus();
             	        return;
            }
               
            
            //Update the Action
            updateAction();
            xmlSearch.dispose();
        }
        
        if (source == cancelButton) {
            // Cancel closes without touching the action.
            xmlSearch.dispose();
        }
        if(source == helpButton) {
            // Get the listener for this applet and call the showHelpSections method.
            GVApplet ag = (GVApplet)AppletList.getApplet("GPUI");
            if (ag != null) {
                ag.showHelpSection("XMLSearchEngineEditor.html");
            }       
          } //End Help
        
        
        if(source == addRowButton)
        { System.out.println("Add Button");
        	reconstructJTable(ADD_ROW);
        };
        if(source == removeButton)
        {
        	reconstructJTable(REMOVE_ROW); 
        };
    }
    
    /** Update Action elements as defined in the GUI.**/
    
    public void updateAction()
    {
    	// Collects each widget's value, wraps it with Utils.makeETags and joins them into one
    	// argument string in the order populateValues reads them back.
    	String actionName = actionNameTextField.getText();
        String actionDesc = actionDescTextArea.getText();
        
        String searchExpr = "";       
        // Expression fields are stored through getExpression with makeETags(…, false), while the
        // combo selections, XSL path and mapping XML use true; populateValues unquotes only the
        // second group.
        searchExpr = Utils.makeETags(searchField.getExpression(), false);
        String returnExpr = Utils.makeETags(returnExprField.getExpression(),false);
        Log.println(0, "Search Expr: " + searchExpr + " Return: " + returnExpr);
        String searchResultUDA = Utils.makeETags((String) jList1.getSelectedItem(), true);
        String xslPath = Utils.makeETags(xslStyleSheetTextField.getText(), true);
        String xslOutputUDA = Utils.makeETags((String) outputUDAForXSLList.getSelectedItem(), true);
        // The mapping table becomes XML here, with each cell escaped for use as an attribute
        // value.
        String mappingXml = constructDataMappingXML().toString();
        String xPathMappings = Utils.makeETags(mappingXml,true);
        Log.println(0,"Real XPath : "+xPathMappings);
        
     //Search Server Values
        String searchServer = Utils.makeETags(searchServerTextField.getExpression(),false);
        String searchServerPortNo = Utils.makeETags(searchServerPort.getExpression(),false);
        String retCount = Utils.makeETags(searchReturnCount.getExpression(),false);
    // "sec" is a placeholder argument for the security part.
    //Now write into the action
    action.setActionName(actionName);
    action.setActionDescription(actionDesc);
           
     // Position matters: 0 server, 1 port, 2 search expression, 3 return expression, 4 return
     // count, 5 result UDA, 6 XSL path, 7 XSL output UDA, 8 mappings, then the placeholder;
     // populateValues reads indices 0 to 8 in exactly this order.
     String arguments =
    	  				searchServer+searchServerPortNo+searchExpr+returnExpr+
                        retCount+
                        searchResultUDA+
                        xslPath+xslOutputUDA+
                        xPathMappings+Utils.makeETags("sec",false);
     Log.println(0, "XML Search Input Arguments: " + arguments);
     // The whole configuration is stored as this one argument string on the action.
     action.setArgumentsUDANames(arguments);
    }
    
    /**
	 * Populates values into the dialog. 
	 * @throws Exception
	 */
    
    public void populateValues() throws Exception {
    	// Reads the action's name, description and argument string and fills the dialog; only a
    	// non-empty argument string switches to edit mode.
    	String actionName = action.getActionName();
		String actionDesc = action.getActionDescription();
    	String parameters = action.getArgumentsUDANames();
		// The parameter list is split and logged before the empty check, so param is used only
		// when parameters has content.
		String[] param =Utils.getParametersList(parameters);
		Log.println(0,"Start Param:");
		for (int i=0;i<param.length;i++) Log.println(0,param[i]);
		Log.println(0,"End Param");
		Log.println(0, parameters);	
		
		if(parameters != null && (parameters.length() > 0))
		{ 
		    // UDA combos are filled before any selection is set below, since setSelectedItem on a
		    // non-editable JComboBox leaves the selection unchanged when the item is not in its
		    // list.
		    populateUDA();	
			// Tells buildUI to keep the table and combo entries built here.
			EDIT_MODE = true;
			
			StringTokenizer paramTok = new StringTokenizer(parameters, ",");
			
    	  // This is to retrieve values from the Action and populate in the interface
    	    	String searchServer = new String();
    	    	String searchServerPort = new String();
    	        String searchExpr = new String();
    	        String returnExpr = new String();
    	        String returnCount = new String(); 
    	        String searchResultUDA = new String();
    	        String xslPath = new String();
    	        String xslOutputUDA = new String();
    	        String xPathMappings = new String();
    	        //Read parameters
    	      
       searchServer = param[0];
       searchServerPort = param[1];
       searchExpr =param[2];
       returnExpr =param[3];
       returnCount = param[4];
       // Only the entries stored with makeETags(…, true) are unquoted; the expressions and server
       // values go back into their fields unchanged.
       searchResultUDA = JSConversions.unquote4JS(param[5]);
       xslPath = JSConversions.unquote4JS(param[6]);
       xslOutputUDA = JSConversions.unquote4JS(param[7]);
       xPathMappings = JSConversions.unquote4JS(param[8]);
       
    //populate all the UIs
       Log.println(2, "Values:"+searchServer+"  "+ searchExpr+ " Count -  "+ returnCount+" UDA Mapp "+xPathMappings);
    
       actionNameTextField.setText(actionName);
       actionDescTextArea.setText(actionDesc);
       searchField.setText(searchExpr);
       returnExprField.setText(returnExpr);
       jList1.setSelectedItem(searchResultUDA);
       xslStyleSheetTextField.setText(xslPath);
       outputUDAForXSLList.setSelectedItem(xslOutputUDA);
       searchServerTextField.setText(searchServer);
       this.searchServerPort.setText(searchServerPort);
       searchReturnCount.setText(returnCount);

       try {
    	   			// The mapping string is expected to be the UDANames XML written by
    	   			// constructDataMappingXML.
    	   			Document doc = parse(xPathMappings);
                    // Each UDAName element yields one name to XPath pair.
                    Map params = constructParams(doc, "//UDAName");
    	   			Set keys = params.keySet();
                    Iterator iter = keys.iterator();  
                    // One table row per map entry; a Hashtable gives no fixed iteration order, so
                    // rows may come back in a different order than they were saved.
                    Object [][] data = new Object[params.size()][2]; 
                     // The table is built with empty cells first and filled through setValueAt, so
                     // each row's UDA and XPath come from the same map entry.
                     buildJTable(data,udaList);
                    int row = 0;
                    
                    while (iter.hasNext()) {
                    	//For each row 
                        String udaName = (String) iter.next();
                        String xPath = (String) params.get(udaName);
                        Log.println(2, "populateValues:"+udaName+"  "+xPath);
                        mapUDATable.setValueAt(udaName,row,0);
                        mapUDATable.setValueAt(xPath,row,1);
                        row++;
                    } 
      
                } catch (Exception e) {
                // A bad or empty mapping string is logged and leaves one empty mapping row, and
                // the other fields keep their loaded values.
                Log.println(0, e.toString());
                // If parsing or reading failed before buildJTable ran, the table is still null
                // here, so one blank row is created for buildUI to show.
                if (mapUDATable == null) { buildJTable(new Object[1][2], udaList); }
             }
     }
   }
  
        
      
/**
 * Builds the UDA to XPath mapping XML from the table rows.
 */   
    
    
   private StringWriter constructDataMappingXML() 
    	{ 
    	    // Writes one self-closing UDAName element per table row inside a UDANames root, e.g. a
    	    // row (total, //sum) becomes <UDAName name="total" type="…" value="//sum"/>.
    	    int i,j, rowCount = mapUDATable.getRowCount();
    	    int columnCount =  mapUDATable.getColumnCount();
    	    Object [][] data = new Object[rowCount][columnCount]; 
		    String udaName ="";
		    String XPath = "";
      		StringWriter xml = new StringWriter();
    		//get All JTable values into this to get XML structure
    	
   		   xml.write("<"+"UDANames>");
   		   for (i = 0; i < rowCount; i++) 
    	   {
    	        for (j = 0; j < columnCount; j++) 
    	        {
    	            // Cells are cast to String; an empty cell such as the blank row added by Add
    	            // is written as "".
    	            if (j == 0) {	udaName = (String) mapUDATable.getValueAt(i, j);
    	            if (udaName == null) udaName = "";			
    	            }
    	            if (j == 1) {   XPath = (String) mapUDATable.getValueAt(i,j); 
    	            if (XPath == null) XPath = "";			
    	            }
    	        }
    	    
    	        
    	  // The type comes from getUDAType; when no plan data item matches, it returns null and
    	  // string concatenation writes the text "null" as the type.
    	  xml.write("<"+"UDAName name="+"\""+escapeAttr(udaName)+"\""+" type="+"\""+getUDAType(udaName)+"\""+
    				" value="+"\""+escapeAttr(XPath)+"\""+"/"+">");  
    	   }
    	   xml.write("</"+"UDANames>");
    	   
    	   return xml;
   }


   /**
    * Replaces & first so the ampersands added by the later replacements are not escaped again;
    * e.g. a"b<c becomes a&quot;b&lt;c.
    */
   private static String escapeAttr(String s) {
       return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
   }

   /**
    * Searches the plan's data item refs in order and returns the type of the first whose name
    * equals udaName; a missing plan, no refs or no match gives null.
    */
   public String getUDAType(String udaName)
   {
	    //get drefs from the plan
    	
   	 String [] udalist = new String [0];
         
        	 if(plan != null)
         	 { DataItemRef[] drefs =  plan.getDataItemRefs();
            	 if (drefs != null)
            	 { 
            		 udalist = new String[drefs.length];
            		 for (int i = 0; i < drefs.length; i++) 
            		 {
            			 	udalist[i] = drefs[i].getName();
            			 	if((udalist[i]).equals(udaName))
            			 	{ 
            			 		Log.println(1, "Populating UDANames:"+udalist[i]);
            			 	return drefs[i].getType();
            			 	}
            		 }
            		 
            	 }
         	 }
    	     
           
	   return null;
   }
   
      
    /**
     * Collects an attribute pair from each node the XPath selects, using the first attribute's
     * value as key and the third's as value, so each selected node must carry at least three
     * attributes.
     */
    private static Map constructParams(Document doc, String xPath) {
    	Log.println(0,"In constructParams");
        NodeIterator nl = getNodes(doc, xPath);
        Log.println(0,"In constructParams- created NI");
        Map params = new Hashtable();
        Node curNode;
        // getNodes returns null when the XPath call fails, and nextNode would then throw, which
        // populateValues catches.
        while ((curNode = nl.nextNode()) != null) {
            NamedNodeMap attributes = curNode.getAttributes();
            String paramName = new String(xPath.substring(2));
            String paramValue = new String();
    		attributes.getLength();
               Node attributeNode = attributes.item(0);
            paramName = attributeNode.getNodeValue();
           paramValue = attributes.item(2).getNodeValue();
           Log.println(0,"HTTPServiceAgent:constructParams - XPath:"+xPath+" ,paramName is "+ paramName+" ,paramValue is  "+paramValue);
            // A repeated name overwrites the earlier entry, so duplicate UDA rows load back as one
            // row holding the last XPath.
            params.put(paramName, paramValue);
        }
        return params;
    }

    public static NodeIterator getNodes(Document doc, String xpath) {
        NodeIterator nl = null;
        try {
            // Failures are logged and turned into a null result instead of being thrown.
            nl= XPathAPI.selectNodeIterator(doc, xpath);
       } catch (Exception e) {
           Log.println(0,"XMLAction.NodeIterator: "+e.getMessage());
        }
        return nl;
    }

    /**
     * Builds a namespace-aware DOM from the string; malformed XML is logged and rethrown to the
     * caller.
     */
    public static Document parse(String xmlString) throws Exception {
    	Document doc = null;
        // Parses an XML string and returns the DOM
        try {
        	Log.println(0,"XMLAction:parse - Actual XMl Input: "+xmlString);
            StringReader sr = new StringReader(xmlString);
            InputSource in = new InputSource(sr);
            
            DocumentBuilderFactory dfactory =
            			DocumentBuilderFactory.newInstance();
            dfactory.setNamespaceAware(true);
            // With this Xerces feature set, any document containing a DOCTYPE declaration fails to
            // parse.
            dfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            
            doc = dfactory.newDocumentBuilder().parse(in);
        return doc;
        } catch (Exception e) {
        	Log.println(0,"XMLAction:parse:"+e.getMessage());
        	throw e;
        }
    }
    
    /**
     * Writes the table through Java serialization into a byte buffer that stays local to this
     * method.
     */
    private void serializeObject(Hashtable param)throws IOException 
    { // write the object into a byte buffer
     	ByteArrayOutputStream bos = new ByteArrayOutputStream();
     	ObjectOutputStream os=new ObjectOutputStream(bos);
         os.writeObject(param);
  	   
  }               
  
}


//=============================================================================
