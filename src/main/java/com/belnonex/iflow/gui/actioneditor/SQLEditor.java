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

public class SQLEditor extends ActionEditorImpl implements ActionListener {
	// Implements actionListener for buttons

	DataSourceConfParser dsConfigPrsr;

	boolean editMode = false;

	// variable declarations
	JDialog se = new JDialog();

	boolean frameSizeAdjusted = false;

	// Main panel in the SQLEditor
	JPanel mainPanel = new JPanel();

	// panel to for OK, Help, Cancel buttons
	JPanel buttonPanel = new JPanel();

	JTabbedPane ESTabbedPane = new JTabbedPane();

	// Panel to store the Data source and the sql querry
	JPanel ESQPanel = new JPanel();

	JLabel CDSLabel = new JLabel();

	JComboBox CDSComboBox = new JComboBox();

	JLabel ESQLabel = new JLabel();

	// TextArea to enter SQL querry string
	JTextArea ESQTextArea = new JTextArea();

	JPanel detailsPanel = new JPanel();

	JLabel actionLabel = new JLabel();

	JLabel notesLabel = new JLabel();

	JTextField actionTxt = new JTextField();

	JTextArea notes = new JTextArea();

	// scrollpane for sql query area
	JScrollPane sqlQueryPane = new JScrollPane(ESQTextArea);

	JScrollPane notesSp = new JScrollPane();

	// Data mapping Panel 
	JPanel DMPanel = new JPanel();

	JLabel DMLabel = new JLabel();

	// Input mapping table 
	JScrollPane DMIPScrollPane = new JScrollPane();

	JTable DMIPTable  = new JTable();

	JLabel DMLabel2 = new JLabel();

	// Output mapping table.
	JScrollPane DMOPScrollPane = new JScrollPane();

	JTable DMOPTable = new JTable();


	JButton okButton = new JButton(msgCat.getMsg("OK"));

	JButton helpButton = new JButton(msgCat.getMsg("Help"));

	JButton cancelButton = new JButton(msgCat.getMsg("Cancel"));

	JComboBox dmipcomboBox = new JComboBox();
	JComboBox dmopcomboBox = new JComboBox();


	Object[][] ipdatas;
	Object[][] opdatas;
	String sqlQuery = new String();

	/** Creates new SQLEditor */
	public SQLEditor() {
	}

	public void buildUI() {
		if (!editMode) {
			ESQTextArea
					.setText("select column1,column2 from table_name where column3=? and column4=?");
			actionTxt.setText("Select SQL Action");
		}
		se.setTitle(msgCat.getMsg("Set UDA from SQL"));
		// Modal, so show() does not return until the dialog is disposed.
		se.setModal(true);
		se.getContentPane().setLayout(new BorderLayout());
		se.setSize(475, 440);
		se.setVisible(false);

		// Null layouts throughout, so every child needs explicit setBounds or it will not be
		// visible.
		mainPanel.setLayout(null);
		mainPanel.setBounds(24, 36, 475, 385);
		buttonPanel.setLayout(null);
		buttonPanel.setBounds(48, 384, 396, 24);
		se.getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.add(ESTabbedPane);
		mainPanel.add(buttonPanel);
		okButton.addActionListener(this);
		helpButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// specify buttons position
		okButton.setBounds(84, 0, 65, 24);
		cancelButton.setBounds(175, 0, 80, 24);
		helpButton.setBounds(266, 0, 95, 24);

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		ESTabbedPane.setBounds(0, 0, 468, 372);
		ESQPanel.setLayout(null);

		ESTabbedPane.add(ESQPanel);
		ESQPanel.setBounds(2, 24, 319, 225);
		CDSLabel.setText(msgCat.getMsg("Choose Data Source:"));

		ESQPanel.add(CDSLabel);
		CDSLabel.setBounds(10, 12, 125, 24);

		if (!editMode) {
			if (dsConfigPrsr != null) {
				List ds = dsConfigPrsr.getDataSources();

				for (int i = 0; i < ds.size(); i++) {
					CDSComboBox.addItem(ds.get(i));
				}
			}

		}
		ESQPanel.add(CDSComboBox);
		CDSComboBox.setBounds(140, 12, 275, 24);
		ESQLabel.setText(msgCat.getMsg("Enter SQL Query:"));
		ESQPanel.add(ESQLabel);
		ESQLabel.setBounds(10, 50, 108, 24);

		ESQPanel.add(sqlQueryPane);
		sqlQueryPane.setBounds(10, 85, 445, 240);

		DMPanel.setLayout(null);
		ESTabbedPane.add(DMPanel);
		DMPanel.setBounds(2, 24, 319, 225);
		DMLabel.setText(msgCat.getMsg("Map input from UDA:"));
		if (!editMode) {
			// For the default query this fills the input rows with "column3=" and "column4=", and
			// the output rows with "column1" and "column2".
			actionPerformed();
		}
		DMPanel.add(DMLabel);
		DMLabel.setBounds(10, 12, 132, 24);
		DMPanel.add(DMIPScrollPane);
		DMIPScrollPane.setBounds(10, 40, 445, 125);
		DMIPScrollPane.getViewport().add(DMIPTable);

		DMIPTable.setBounds(0, 0, 440, 0);

		DMLabel2.setText(msgCat.getMsg("Map output to UDA:"));
		DMPanel.add(DMLabel2);
		DMLabel2.setBounds(10, 170, 132, 24);
		DMPanel.add(DMOPScrollPane);
		DMOPScrollPane.setBounds(10, 200, 445, 125);
		DMOPScrollPane.getViewport().add(DMOPTable);
		DMOPTable.setBounds(0, 0, 440, 0);
		detailsPanel.setLayout(null);
		ESTabbedPane.add(detailsPanel);
		detailsPanel.setBounds(2, 24, 463, 345);
		detailsPanel.setVisible(false);
		actionLabel.setText(msgCat.getMsg("Action name"));

		detailsPanel.add(actionLabel);
		actionLabel.setBounds(10, 20, 75, 24);
		detailsPanel.add(actionTxt);
		actionTxt.setBounds(90, 24, 365, 24);
		notesLabel.setText(msgCat.getMsg("Notes"));

		detailsPanel.add(notesLabel);
		notesLabel.setBounds(46, 60, 48, 24);
		notesSp.getViewport().setView(notes);
		notesSp.setBounds(90, 65, 365, 250);

		detailsPanel.add(notesSp);
		// Tab indexes come from the order of the three ESTabbedPane.add calls above: query,
		// mappings, details. That order must stay, and all three must be added before these titles
		// are set.
		ESTabbedPane.setTitleAt(2, msgCat.getMsg("Details"));
		ESTabbedPane.setTitleAt(0, msgCat.getMsg("Enter SQL Query"));
		ESTabbedPane.setTitleAt(1, msgCat.getMsg("Data Mappings"));
		Document document = ESQTextArea.getDocument();
		SQLDocumentListener sqlDL = new SQLDocumentListener();
		document.addDocumentListener(sqlDL);
		ESQTextArea.addFocusListener(new SQLFocusListener());
		WindowUtil.center(se);

	}

	public SQLEditor(String sTitle) {
		this();
	}

	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		// Checks the query, then the name, then the data source. The first empty field gets an
		// error and focus, and the dialog stays open. The action is updated only when all three
		// are filled.
		if (source == okButton) { // When used pushes OK button
			// checks whether the SQL query, action name and data source are filled in
			ModelException me;
			if (ESQTextArea.getText().equals("")
					|| ESQTextArea.getText() == null) {
				me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
				WindowUtil.errDlg(me.getErrorCode(), msgCat
						.getMsg("Sql Query"));
				ESQTextArea.requestFocus();
				return;
			} else if (actionTxt.getText() == null
					|| actionTxt.getText().equals("")) {
				me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
				WindowUtil.errDlg(me.getErrorCode(), msgCat.getMsg("Name"));
				actionTxt.requestFocus();
				return;

			} else if (CDSComboBox.getSelectedItem() == null
					|| CDSComboBox.getSelectedItem().equals("")) {
				me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
				WindowUtil.errDlg(me.getErrorCode(), msgCat
						.getMsg("Data Source"));
				CDSComboBox.requestFocus();
				return;
			}

			
			updateAction();
			se.dispose();
		}
		if (source == cancelButton) { // When used pushes cancel Button
			se.dispose();
		}
		if (source == helpButton) { // User gets help for the SQL action editor
			// Help opens only when an applet is registered under "GPUI". Otherwise the click does
			// nothing.
			GVApplet ag = (GVApplet) AppletList.getApplet("GPUI");
			if (ag != null) {
				ag.showHelpSection("SQLActionEditor.html");
			}
		}
	}

	/** This method is used to handle the sql query focus loss event 
	 	The input and Output mappings will be populated from this method  for the querry
	 		given in the sqlQueryTxt */
	public void actionPerformed() {
		try {
			sqlQuery = ESQTextArea.getText();
			if (sqlQuery.equals("") || sqlQuery.equals(null)) {
				return;
			}
			Vector columns = getColumns(sqlQuery.toLowerCase());
			Vector params = getParameter(sqlQuery.toLowerCase());
			// set mapping for the Input paramters
			DMIPTable = buildTable(DMIPTable, params);
			DMIPScrollPane.getViewport().add(DMIPTable);

			// set mapping for the Output paramters
			DMOPTable = buildTable(DMOPTable, columns);
			DMOPScrollPane.getViewport().add(DMOPTable);
		} catch (Exception e) {
		}
	}

	
	/**
	 * populateUDA method
	 * This method is used to set the combo box for the given Table
	 */
	private void populateUDA(JTable table,TableColumn udaColumn, JComboBox cb) {	
		// get the second column for input parameter
		udaColumn = table.getColumnModel().getColumn(1); 
		String [] udaList = new String [0];
		DataItemRef[] drefs;
		try{
			if( plan != null) {
				drefs = plan.getDataItemRefs();
				if(drefs != null){
					udaList = new String [drefs.length];
					for (int i = 0; i< drefs.length; i++) {
						udaList[i]= drefs[i].getName();
						cb.addItem(udaList[i]);
					}
				}
			}
		} catch (Exception e){
			Log.println(0,"No UDAs will be populated.");
		}
		
		// set cell editor with the combobox
		udaColumn.setCellEditor(new DefaultCellEditor(cb));
		
	}

	/**
	 * populateUDA method
	 * This method is used to set the combo box for the given Table
	 */
	private void populateUDA(JTable table,int flag) {	
		Log.println(1, "Populating UDA :" + table.getRowCount());
		if (table != null && table.getRowCount() > 0) {
			// get the second column for input parameter
			TableColumn udaColumn = table.getColumnModel().getColumn(1); 
			JComboBox comboBox = new JComboBox();
			String [] udaList = new String [0];
			DataItemRef[] drefs;
			try{
				if( plan != null) {
					drefs = plan.getDataItemRefs();
					if(drefs != null){
						udaList = new String [drefs.length];
						for (int i = 0; i< drefs.length; i++) {
							udaList[i]= drefs[i].getName();
							Log.println(1, "Populating UDANames:" + udaList[i]);
							comboBox.addItem(udaList[i]);
						}
						// set cell editor with the combobox
						udaColumn.setCellEditor(new DefaultCellEditor(comboBox));
					}
				}
			} catch (Exception e){
				Log.println(0,"No UDAs will be populated.");
			}
			// Flags 1 and 2 pick ipdatas or opdatas. Flag 0, used by buildTable(), only installs
			// the UDA combo box editor. The editor is set only when the plan returns data items.
			if (flag == 1) {
				int rowCount = 0;
				if (table != null) {
					rowCount = table.getRowCount();
				}
				if(ipdatas !=null && rowCount > 0){
					Log.println(1,"RowCount:"+rowCount+"datas:"+ipdatas+"  "+ipdatas.length);
					for(int i = 0; i < rowCount; i++){        
						String name  = (String) table.getValueAt(i, 0);
						// get parameter/UDA 
						String value = (String) ipdatas[i][1];
						Log.println(1, "Popukate UDA with RowCount:" + value+"  name: "+name);
						comboBox.setSelectedItem(value);
						udaColumn.setCellEditor(new DefaultCellEditor(comboBox));
					}
				}	
			}
			if (flag == 2) {
				int rowCount = 0;
				if (table != null) {
					rowCount = table.getRowCount();
				}
				if(opdatas !=null && rowCount > 0){
					Log.println(0,"RowCount:"+rowCount+"datas:"+opdatas+"  "+opdatas.length);
					for(int i = 0; i < rowCount; i++){        
						String name  = (String) table.getValueAt(i, 0);
						// get parameter/UDA 
						String value = (String) opdatas[i][1];
						Log.println(0, "Populating UDA with RowCount:" + value+"  name: "+name);
						comboBox.setSelectedItem(value);
						udaColumn.setCellEditor(new DefaultCellEditor(comboBox));
					}
				}	
			}
		}
	}
	

	
	/**
	 * getUDAType method
	 * This method is used to get the UDA type 
	 */
	private String getUDAType(String udaName) {
		String udaType = new String();	
		String [] udaList = new String [0];
		DataItemRef[] drefs;
		try{
			if( plan != null) {
				drefs = plan.getDataItemRefs();
				if(drefs != null){
					udaList = new String [drefs.length];
					for (int i = 0; i< drefs.length; i++) {
						udaList[i]= drefs[i].getName();
						if (udaList[i].equals(udaName)) {
							udaType = drefs[i].getType();
						}
					}
				}
			}
		} catch (Exception e){
			Log.println(0,"No UDAs will be populated.");
		}
		return udaType;
	}

	
	/**
	 * buildTable method 
	 * This method creates the mapping table for the given select statement
	 */
	private JTable buildTable(JTable table,Vector data){

		String[] columnNames = {msgCat.getMsg("Query Parameters"), msgCat.getMsg("UDA Name")};

		Object[][] datas = new Object[data.size()][2];

		// set first column with "column names" obtained from the select statement
		for(int i=0;i<data.size();i++){
			datas[i][0] = (String)data.elementAt(i);
		}
		
		//create table with above values
		table = new JTable(datas, columnNames){
				public boolean isCellEditable(int row, int column) {
					if(column==1) return true; 
					return false;
				}
		};

		// This code is used to sets the combobox values for the given table
		populateUDA(table, 0);
		return table;
	}

	
	/**
	 * getColumns method 
	 * This method returns the column names for the given select statement
	 */
	public Vector getColumns(String queryString) {
		Vector columns = new Vector();
		int selectIndex = queryString.indexOf("select");
		String select= new String("select");
		int i = select.length();
		int fromIndex = queryString.indexOf("from");
		String allColumns = queryString.substring(selectIndex + i,fromIndex); 
		Log.println(1, "In GetColumns - Columns are: "+allColumns);
		StringTokenizer token = new StringTokenizer(allColumns,",");
		while (token.hasMoreElements()){
			String column = token.nextToken().trim();
			Log.println(1,"ColumnNames:"+column);
			columns.add(column);
		}
		return columns;
	}

	/**
	 * getParameter method 
	 * This method returns the names in front of each "?" placeholder of the given statement
	 */
	public Vector getParameter(String sqlQuery) {
		Vector params = new Vector();
		StringTokenizer token = new StringTokenizer(sqlQuery);
		int index = -1;
		while (token.hasMoreElements()){
			String tok = token.nextToken().trim();
			index = tok.indexOf("?");
			if (index != -1){
				String parameters = tok.substring(0,tok.indexOf("?"));
				Log.println(1,"In GetParameters:"+parameters);
				params.add(parameters);
			}
			
		}
		return params;
	}
	
	public void setEnables() {
		ESTabbedPane.setEnabled(true);
		ESQPanel.setEnabled(true);
		DMPanel.setEnabled(true);
		CDSComboBox.setEnabled(true);
		ESQTextArea.setEnabled(true);	
	}
	
	/**
	 * setDataMappings method 
	 * This method returns the String contains the Parameter Names and UDA Names 
	 */
	public String setDataMappings(JTable ipTable, JTable opTable) {
		StringBuffer mapping = new StringBuffer();
		mapping.append("<DataMappings>");
		
		//for Input Query parameter
		int rowSize = ipTable.getRowCount();
		int rowCount = 0;
		mapping.append("<InputQueryParam type=\"1\">");
		for (int uLoop = 0; uLoop< rowSize; uLoop++) {
			Log.println(1, "In Set Data Mappings: RowCount,rowSize is "+uLoop+" , "+rowSize);
			int position = uLoop + 1;
			mapping.append("<Position id=\""+position+"\""+" name=");
			String ipName = (String) ipTable.getValueAt(uLoop, 0); 
			String ipUDAName = (String)ipTable.getValueAt(uLoop, 1);
			mapping.append("\"" + DOMUtils.xmlEscape(ipName)  +"\" type=\"" + getUDAType(ipUDAName)+"\" value=\""+ DOMUtils.xmlEscape(ipUDAName) +"\"/>");
		}
		mapping.append("</InputQueryParam>");
		
		//for Output Query Parameter
		rowSize = opTable.getRowCount();
		mapping.append("<OutputQueryParam type=\"2\">");
		for (rowCount = 0; rowCount< rowSize; rowCount++) {
			int position = rowCount + 1;
			mapping.append("<Position id=\""+position+"\""+" name=");
			String ipName = (String) opTable.getValueAt(rowCount, 0); 
			String ipUDAName = (String)opTable.getValueAt(rowCount, 1);
			mapping.append("\"" + DOMUtils.xmlEscape(ipName)  +"\" type=\"" + getUDAType(ipUDAName)+"\" value=\""+ DOMUtils.xmlEscape(ipUDAName) +"\"/>");
		}
		mapping.append("</OutputQueryParam>");
		mapping.append("</DataMappings>");

		Log.println(1, "XML Mapping to Business Class is:" + mapping.toString());
		return mapping.toString();
	}
	
	 
	 /**
	  * UpdateAction method
	  * This method is used to set the action parameter names and values for
	  * the node variables.
	 */
	private void updateAction() {
		// The argument order must stay sqlQuery, dataMappings, dataSource, "sec", because
		// populateValues() reads them back as list[0], list[1] and list[2].
		String actionName, actionDesc, dataSource;
		actionName = actionTxt.getText();
		actionDesc = notes.getText();
		dataSource = (String) CDSComboBox.getSelectedItem();
		String sqlQuery = ESQTextArea.getText();
		Log.println(0, "In UpdateAction: SQLQuery is" +sqlQuery);
		// Reads the current DMIPTable and DMOPTable. After a query change these are the tables
		// rebuilt by actionPerformed(), not the ones loaded in edit mode.
		String dataMappings = setDataMappings(DMIPTable, DMOPTable);
		// set Action name and description
		action.setActionName(actionName);
		action.setActionDescription(actionDesc);
		
		StringBuffer inputList = new StringBuffer();
		inputList.append(Utils.makeETags(sqlQuery,true));
		inputList.append(Utils.makeETags(dataMappings,true));
		inputList.append(Utils.makeETags(dataSource,true));
		inputList.append(Utils.makeETags("sec",false));
		
		action.setArgumentsUDANames(inputList.toString());

	}


	/**
	 * Errors from the parser or from populateValues() are shown, but the dialog is still built and
	 * opened. The data source list may be empty then.
	 */
	public void show() {
		try {
			dsConfigPrsr = DataSourceConfParser.getInstance(wfs);
			populateValues();
		} catch (ModelException mex) {
			Log.println(0,"SQLEditor1.<constructor>: "+mex);
			WindowUtil.errDlg(mex.getErrorCode(), mex);
		} catch (Exception ex) {
			Log.println(0,"SQLEditor1.<constructor>: "+ex);
			WindowUtil.errDlg(ErrorMessage.ERROR_PARSING_DATASOURCE_XML_CONF, ex);
		}     
			
		
		buildUI();
		setEnables();
		// The dialog is modal, so this call blocks until OK or Cancel disposes it.
		se.show();
	}
	
	// Listener class added with text area to capture the SQL querry entry
	class SQLDocumentListener implements DocumentListener {
		final String newline = "\n";	    
		/**
		 * Reads zero characters at the end of the document, so an edit only ends up here on a
		 * failure, which is logged.
		 */
		public void insertUpdate(DocumentEvent e) {
			Document doc = e.getDocument();
			try{
				// get the contents of text area
				String str = ESQTextArea.getText();
				str = doc.getText(doc.getLength(),0);
			}catch (Exception ex){
				Log.println(0,ex);
			}
		}
		
		public void removeUpdate(DocumentEvent e){
			Document doc = e.getDocument();
			try {
				// get the contents of text area
				String str = ESQTextArea.getText();
				str = doc.getText(doc.getLength(),0);
			} catch (Exception ex){
				Log.println(0, ex);
			}
		}
		
		public void changedUpdate(DocumentEvent e){
		}
	}

	/**
	 * Query text captured on focus gain. focusLost() compares against it when the action has no
	 * stored arguments.
	 */
	private String sqlText = new String();
	class SQLFocusListener implements FocusListener {
		public void focusGained(FocusEvent fe){
			sqlText = ESQTextArea.getText(); 
		}
		/**
		 * Rebuilds both mapping tables when the text differs from the first stored argument, read
		 * back as populateValues() reads it. With no stored arguments, it compares against the
		 * text held when focus was gained. A rebuild drops any UDA choices already made in the
		 * tables.
		 */
		public void focusLost(FocusEvent fe) {
			// get the contents of text area
			String inputValues = action.getArgumentsUDANames();
			String storedQuery = null;
			if (inputValues != null && inputValues.length() > 0) {
				try {
					storedQuery = JSConversions.unquote4JS(Utils.getParametersList(inputValues)[0]);
				} catch (Exception ex) {
					Log.println(0, ex);
				}
			}
				//separate out the stored "first" value 
				if (storedQuery != null) {
					String value = storedQuery;
					// if the first value is different from thwe textarea 
					if (!value.equals(ESQTextArea.getText())){
						actionPerformed();
					}
				} else {
					if (!sqlText.equals(ESQTextArea.getText())) {
						actionPerformed();
					}
				}
		}
		
	}
	/**
	 * populateValues method 
	 * Reads the existing action arguments and sets the SQL query,
	 * the mapping tables, the data source and the action details from them.
	 */
	private void populateValues() throws Exception {
		Log.println(2, "SQLEditor: populateValues()");	
		
		String inputValues = action.getArgumentsUDANames();
		Log.println(1,"InputValues:"+inputValues+"  "+(inputValues != null ? inputValues.length() : 0));
		if( inputValues != null && inputValues.length() > 0) {
			// This is Edit Mode
			editMode = true;
			// Index 0 is the query, 1 is the mapping XML and 2 is the data source, in the order
			// updateAction() writes them.
			String[] list = Utils.getParametersList(action.getArgumentsUDANames());
			
			// Set the SQL action
			ESQTextArea.setText(JSConversions.unquote4JS(list[0])); 
			// Get the UDA and field mappings 
			JTable[] tables = populateTableFromActions(JSConversions.unquote4JS(list[1]));
			//Set DataMappings to be shown
			if (tables != null ){
				DMOPTable = tables[1];
				// set the values for the Output mapping table 
				if( DMOPTable != null) {
					populateUDA(DMOPTable,2);
				} 
				DMIPTable = tables[0];
				// set the values for the Input mapping table
				if(DMIPTable != null) {
					populateUDA(DMIPTable,1);
				}
			}
			Log.println(1,"Populate Values PVDM Done");
			// Set the Data Source important to execute the SQL 
			String value = JSConversions.unquote4JS(list[2]);
			// Get the datasource values from the data source configuration prser
			if (dsConfigPrsr != null) {
				List ds = dsConfigPrsr.getDataSources();
				for (int i = 0; i < ds.size(); i++) {
					CDSComboBox.addItem(ds.get(i));
				}
			}   
			// Compares trimmed item text with the stored name. If several items match, the last
			// one stays selected. If none match, the selection is left unchanged.
			int cdsCount = CDSComboBox.getItemCount();
			for(int j = 0; j < cdsCount;j++) {
				String cdsValue = ((String)CDSComboBox.getItemAt(j)).trim();
				if (cdsValue.equals(value)) {
					CDSComboBox.setSelectedIndex(j);
				}
			}
			actionTxt.setText(action.getActionName());
			notes.setText(action.getActionDescription());
		}
	}
	/**
	 * getMappings method
	 * This method extract the mapping between input and output parameters.
	 */
	private Hashtable getMappings(String dataMappings) {
		Hashtable ht= new Hashtable();
		try {
			StringBuffer sBuf = new StringBuffer(dataMappings);
			org.w3c.dom.Document doc = null;
			//It will create DocumentBuilderFactory instance
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// no DOCTYPE or entity expansion is needed for the mapping XML
			docFactory.setExpandEntityReferences(false);
			try {
				// DOCTYPE declarations are refused where the parser supports this feature. If it
				// does not, the failure is only logged and parsing still goes ahead.
				docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
				Log.println(0, pce.toString());
			}
			//It will create DocumentBuilder instance
			DocumentBuilder builder = docFactory.newDocumentBuilder();
			doc = builder.parse(new InputSource(new StringReader(dataMappings)));
			//get the first element
			Element element = doc.getDocumentElement();
			Log.println(0,element.toString());
			//get all child nodes which has the same name like 
			//the name of first Node
			NodeList nl = doc.getElementsByTagName(element.getTagName());
			int length = nl.getLength();
			for(int i=0; i<length; i++) {
				Node node = nl.item(i);
				Element elem =(Element) node;
				NodeList childnl = node.getChildNodes();
				int len = childnl.getLength();
				for ( int j= 0; j< len; j++){
					Node childNode = childnl.item(j);
					if(childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element elem2 = (Element) childNode;
						String type = elem2.getAttribute("type");
						if (type.equals("1")){
							NodeList childn2 = childNode.getChildNodes();
							int len1 = childn2.getLength();
							int count = 0;
							ArrayList inputs = new ArrayList();
							for(int k =0; k< len1; k++) {
								String name = "";
								String value= "";
								Node childNodes = childn2.item(k);
								if(childNodes.getNodeType() == Node.ELEMENT_NODE) {
									Element elem1 = (Element) childNodes;
									name = elem1.getAttribute("name");
									value= elem1.getAttribute("value");
								
									inputs.add(new String [] {name, value});
								}
							}
							count++;
							Log.println(1,"In GetMappings Added: INPUT"+count+"  "+inputs);
							ht.put("INPUT"+count,inputs);
						} 
						if (type.equals("2")){
							NodeList childn2 = childNode.getChildNodes();
							int len1 = childn2.getLength();
							int count = 0;
							ArrayList outputs = new ArrayList();
							for(int k =0; k< len1; k++) {
								String name = "";
								String value= "";
								Node childNodes = childn2.item(k);
								if(childNodes.getNodeType() == Node.ELEMENT_NODE) {
									Element elem1 = (Element) childNodes;
									name = elem1.getAttribute("name");
									value= elem1.getAttribute("value");
								
									outputs.add(new String [] {name, value});
								}
							}
							count++;
							Log.println(1,"In GetMappings Added: OUTPUT"+count+"  "+outputs);
							ht.put("OUTPUT"+count,outputs);
						}
					}
				}
			}

		} catch (Exception e) {
			Log.println(0,e.toString());
		}
		return ht;
	}
	/**
	 * populateTableFromActions method
	 * This method extract the data mapping for the selected 
	 * SQL query statements 
	 */
	private JTable[] populateTableFromActions(String dataMappings) {
		JTable[] tables = new JTable[2];
		JComboBox ipCB = new JComboBox();
		JComboBox opCB= new JComboBox();
		tables[0] = new JTable(0,2) {
			public boolean isCellEditable(int row, int column) { if(column==1) return true;  return false;}
		};
		tables[0].getColumnModel().getColumn(0).setHeaderValue(msgCat.getMsg("Query Parameters"));
		tables[0].getColumnModel().getColumn(1).setHeaderValue(msgCat.getMsg("UDA Name"));
		tables[1] = new JTable(0, 2) {
			public boolean isCellEditable(int row, int column) { if(column==1) return true; return false; }
		};
		// The output table shares the input table's column model, so both show the same headers
		// and widths.
		tables[1].setColumnModel(tables[0].getColumnModel());
		
		//parse each action in actlist
		Hashtable queryParam = getMappings(dataMappings);
		Iterator itr = queryParam.keySet().iterator();
		while (itr.hasNext()){
			String key = (String)itr.next();
			ArrayList ip = (ArrayList) queryParam.get(key);
			if(key.startsWith("INPUT")){
				for(int i=0;i<ip.size();i++){
					String nameValuePair[] = (String []) ip.get(i);
					((DefaultTableModel) tables[0].getModel()).addRow(nameValuePair);
				}
			}else if (key.startsWith("OUTPUT")) {
				for(int i=0;i<ip.size();i++){
					String nameValuePair[] = (String []) ip.get(i);
					((DefaultTableModel) tables[1].getModel()).addRow(nameValuePair);
				}
			}
		}
		return tables;
	}
}
