/*
 * Provides a modal Swing dialog for editing a workflow action that runs an SQL delete statement
 * against a chosen data source, with each ? parameter mapped to a plan data item (UDA). show()
 * loads the data-source list, then populateValues() restores any stored arguments and sets
 * editMode, and only then does buildUI() lay out the three tabs, so the layout can skip its
 * defaults in edit mode. Parameter names are parsed from the statement text into the mapping
 * table, which is rebuilt when the statement changes and the text area loses focus. On OK,
 * updateAction() packs statement, mapping XML, data source, statement type and server context into
 * the action's argument string, which populateValues() and getMappings() read back by position.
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

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Uses the inherited msgCat, plan, action and wfs, and acts as the action listener for its own
 * three buttons.
 */
public class DeleteSQLEditor extends ActionEditorImpl implements ActionListener 
{
	/**
	 * Set in show() before populateValues() and buildUI(); both skip filling the data-source combo
	 * box while it is null.
	 */
	DataSourceConfParser dsConfigPrsr;
	/**
	 * Set to true by populateValues() when the action already has stored arguments; buildUI()
	 * reads it to decide whether to insert defaults and data sources.
	 */
	boolean editMode = false;
	/**
	 * Made modal in buildUI(), so the se.show() call in show() blocks until OK or Cancel disposes
	 * it.
	 */
	JDialog se = new JDialog();
	boolean frameSizeAdjusted = false;
	
	JPanel mainPanel       = new JPanel();
	JPanel buttonPanel     = new JPanel();

	JTabbedPane    ESTabbedPane    = new JTabbedPane();

	JPanel  ESQPanel     = new JPanel();
	JLabel  CDSLabel     = new JLabel();
	JComboBox CDSComboBox = new JComboBox();
	JLabel  ESQLabel     = new JLabel();
	JTextArea     ESQTextArea  = new JTextArea();
	
	JPanel detailsPanel = new JPanel();
	JLabel actionLabel = new JLabel();
	JLabel notesLabel = new JLabel();
	JTextField actionTxt = new JTextField();
	JTextArea notes = new JTextArea();
        JScrollPane sqlQueryPane = new JScrollPane(ESQTextArea);
        JScrollPane notesSp = new JScrollPane();

	JPanel    DMPanel      = new JPanel();
	JLabel    DMLabel      = new JLabel();
	JScrollPane  DMIPScrollPane = new JScrollPane();
	/**
	 * Replaced, not refilled, by buildTable and populateTableFromActions; each new instance must
	 * be re-added to the scroll pane's viewport, which buildUI() and actionPerformed() do.
	 */
	JTable   DMIPTable      = new JTable();
	JLabel    DMLabel2      = new JLabel();
	JScrollPane  DMOPScrollPane = new JScrollPane();
	/**
	 * Restored from type 2 mappings in edit mode; setDataMappings reads only its row count.
	 */
	JTable   DMOPTable      = new JTable();
	JButton        okButton    = new JButton(msgCat.getMsg("OK"));
	JButton        helpButton  = new JButton(msgCat.getMsg("Help"));
	JButton        cancelButton  = new JButton(msgCat.getMsg("Cancel"));
 	JComboBox 	   dmipcomboBox = new JComboBox();
 	JComboBox 	   dmopcomboBox = new JComboBox();
 	/**
 	 * Read by populateUDA with flag 1 (opdatas with flag 2); those branches act only when the
 	 * array is non-null and must then have at least as many rows as the table.
 	 */
 	Object ipdatas[][];
 	Object opdatas[][];
	/**
	 * Holds the trimmed, lower-cased statement last parsed by actionPerformed(); updateAction uses
	 * its own local copy of the raw text instead.
	 */
	String sqlQuery = new String();
	/**
	 * Written unchanged as the fourth and fifth packed arguments by updateAction.
	 */
	String statementType = "delete";
	String serverContext = "sec";
	
	/** Default constructor */
	public DeleteSQLEditor()
	{
	}
	
	public void buildUI()
	{
		// Defaults go in only for a new action; in edit mode populateValues(), called first by
		// show(), has already set the statement and name.
		if(!editMode)
		{		
			ESQTextArea.setText("delete from table_name where column3=? and column4=?");
			actionTxt.setText("Delete SQL Action");
		}
		ESQTextArea.setLineWrap(true);
		ESQTextArea.setWrapStyleWord(true);				
	
		notes.setLineWrap(true);				
		notes.setWrapStyleWord(true);				
		
		se.setTitle(msgCat.getMsg("Delete using SQL from UDA"));
		se.setModal(true);
	
		se.getContentPane().setLayout(new BorderLayout());
		se.setSize(475,440);
	
		se.setVisible(false);
	
		// With null layouts every component below is placed by setBounds, so resizing the dialog
		// does not move or resize them.
		mainPanel.setLayout(null);
		mainPanel.setBounds(24,36,475,385);
	
		buttonPanel.setLayout(null);
		buttonPanel.setBounds(48,384,396,24);
	
		se.getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.add(ESTabbedPane);
		mainPanel.add(buttonPanel);
		okButton.addActionListener(this);
		helpButton.addActionListener(this);
		cancelButton.addActionListener(this);
	 	okButton.setBounds(84,0,65,24);
		cancelButton.setBounds(175,0,80,24);
		helpButton.setBounds(266,0,95,24);
     	buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
	
		ESTabbedPane.setBounds(0,0,468,372);
	
		ESQPanel.setLayout(null);
		// Tabs are added in the order statement, mappings, details, and the setTitleAt calls
		// further down address them by index 0 to 2.
		ESTabbedPane.add(ESQPanel);
		ESQPanel.setBounds(2,24,319,225);
	
		//CONNECTED DATA SOURCE
		CDSLabel.setText(msgCat.getMsg("Choose Data Source:"));
		ESQPanel.add(CDSLabel);
		CDSLabel.setBounds(10,12,132,24);
		
	
		// In edit mode populateValues() has already filled the combo box, so filling it again here
		// would list each data source twice.
		if(!editMode && dsConfigPrsr!=null)
		{
			List ds = dsConfigPrsr.getDataSources();
			for(int i=0;i<ds.size();i++){
			CDSComboBox.addItem(ds.get(i));
		}
	}
			ESQPanel.add(CDSComboBox);
			CDSComboBox.setBounds(142,12,130,24);
	
		//STATEMENT
		ESQLabel.setText(msgCat.getMsg("Enter Delete Statement:"));
	
		ESQPanel.add(ESQLabel);
		ESQLabel.setBounds(10,60,208,40);
		ESQPanel.add(sqlQueryPane);
		sqlQueryPane.setBounds(10,85,445,240);
	    
		//Data Mapping
	
		DMPanel.setLayout(null);
		ESTabbedPane.add(DMPanel);
		DMPanel.setBounds(2,24,319,225);
	
		DMLabel.setText(msgCat.getMsg("Map input from UDA:"));
		// For a new action this parses the default statement into the mapping table; in edit mode
		// the table restored from stored mappings is kept so the chosen UDAs survive.
		if(!editMode)
			actionPerformed();
	
		DMPanel.add(DMLabel);
		DMLabel.setBounds(10,12,132,24);
	
	
		DMPanel.add(DMIPScrollPane);
		DMIPScrollPane.setBounds(10,40,445,300);
		DMIPScrollPane.getViewport().add(DMIPTable);
	
		//Details panel corresponding to details tab
	
		DMIPTable.setBounds(0, 0,440,0);	
		detailsPanel.setLayout(null);
		ESTabbedPane.add(detailsPanel);
		detailsPanel.setBounds(2,24,463,345);
		detailsPanel.setVisible(false);
		//Action label
		actionLabel.setText(msgCat.getMsg("Action name"));
		detailsPanel.add(actionLabel);
		actionLabel.setBounds(10,24,84,28);
		detailsPanel.add(actionTxt);
		actionTxt.setBounds(106,24,348,24);
	
		//Notes Label
		notesLabel.setText(msgCat.getMsg("Notes"));
		detailsPanel.add(notesLabel);
		notesLabel.setBounds(46,72,48,24);
	
		notesSp.getViewport().setView(notes);
		notesSp.setBounds(90,65,365,250);
		
		detailsPanel.add(notesSp);
		
		// setTitleAt throws IndexOutOfBoundsException unless all three panels were added to the
		// tabbed pane above.
		ESTabbedPane.setTitleAt(2, msgCat.getMsg("Details"));			
		ESTabbedPane.setTitleAt(0, msgCat.getMsg("Enter Delete Statement:"));
		ESTabbedPane.setTitleAt(1, msgCat.getMsg("Data Mappings"));			
	 
		// The document listener only reads the text; rebuilding the mapping table happens in
		// SQLFocusListener when the area loses focus.
		Document document = ESQTextArea.getDocument();
		SQLDocumentListener sqlDL = new SQLDocumentListener();
		document.addDocumentListener(sqlDL);
		
		ESQTextArea.addFocusListener(new SQLFocusListener());
		WindowUtil.center(se);
		
	}

	public DeleteSQLEditor(String sTitle)
	{
		this();
	}
	
	/**
	 * OK checks statement, action name and data source in that order, shows an error for the first
	 * empty one and leaves the dialog open; only when all pass is the action updated and the
	 * dialog disposed. Cancel disposes without touching the action.
	 */
	public void actionPerformed(ActionEvent ae)
	{
	
		Object source;
		source = ae.getSource();
	
		if(source == okButton)
		{
			ModelException me = null;
			if ((ESQTextArea.getText().equals("")) || (ESQTextArea.getText() == null))
			{
				me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
		   		WindowUtil.errDlg(me.getErrorCode(), msgCat.getMsg("Delete Statement")); 
		   		ESQTextArea.requestFocus();
		   		return;
		   	}
		   	else if ((actionTxt.getText() == null) || (actionTxt.getText().equals("")))
		   	{
				me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
				WindowUtil.errDlg(me.getErrorCode(), msgCat.getMsg("Name")); 
				actionTxt.requestFocus();
			   	return;
		   	}
			else if (CDSComboBox.getSelectedItem() == null || CDSComboBox.getSelectedItem().equals(""))
		    {
			    me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
			    WindowUtil.errDlg(me.getErrorCode(), msgCat.getMsg("Data Source")); 
			    actionTxt.requestFocus();
			    return;
			}
			else
			{
				updateAction();
				se.dispose();		
			}
		}
		
		if(source == cancelButton)
		{
			se.dispose();		
		}
	
		if(source == helpButton)
		{
			// Help is shown only when an applet is registered as GPUI; otherwise the button does
			// nothing.
			GVApplet ag = (GVApplet)(AppletList.getApplet("GPUI"));
			if (ag != null)
			{

				ag.showHelpSection("SQLActionEditor.html");
			}
	
		}	
	}
	/**
	 * building table corresponding to UDA
	 */
	public void actionPerformed()	
	{
		try {
			// Lower-casing lets getParameter find "where" in any case, but the parameter names it
			// yields are lower-case too. Any exception is swallowed before the table is replaced,
			// leaving the previous table in place.
			sqlQuery = ESQTextArea.getText().trim().toLowerCase();
			if(sqlQuery.equals("") || sqlQuery.equals(null)) return;
			// For the default statement this gives column3= and column4=, the text before each ?
			// including the equals sign.
			Vector params = this.getParameter(sqlQuery);
	
			// The new table starts with empty UDA cells, so every UDA choice made in the old one
			// is lost.
			DMIPTable = buildTable(DMIPTable,params);
	
			DMIPScrollPane.getViewport().add(DMIPTable);
	
		} catch (Exception e) {
	
		}
	}

	/**
	 * The udaColumn argument is overwritten at once with column 1. Every plan data-item name is
	 * appended to whatever cb already holds, and cb becomes the column's editor even when the plan
	 * has no items.
	 */
	private void populateUDA(JTable table, TableColumn udaColumn,JComboBox cb)
	{
		udaColumn = table.getColumnModel().getColumn(1);
		String udaList[] = new String[0];
		try
		{
		if(plan != null) {
			DataItemRef []drefs = plan.getDataItemRefs();
			if (drefs != null)
			{
				udaList = new String[drefs.length];
				for (int i = 0; i<drefs.length; i++)
				{
					udaList[i] = drefs[i].getName();
					cb.addItem(udaList[i]);
				}
			}
		}
	}
	catch (Exception e)
	{
		Log.println(0, "No UDAs will be populated.");
	}
	udaColumn.setCellEditor(new DefaultCellEditor(cb));
	}

	/**
	 * flag 0 only installs a combo box of UDA names as column 1's editor; flags 1 and 2 also
	 * preselect values from ipdatas or opdatas. A table with no rows gets nothing beyond a log
	 * line.
	 */
	private void populateUDA(JTable table,int flag)
	{
		Log.println(2,"Populating UDA :"+table.getRowCount());
		if(table!=null && table.getRowCount() > 0)
		{
			TableColumn udaColumn = table.getColumnModel().getColumn(1);
			JComboBox comboBox = new JComboBox();
			String udaList[] = new String[0];
			try
			{
			if(plan != null) {
				DataItemRef []drefs = plan.getDataItemRefs();
				if (drefs != null)
				{
					udaList = new String[drefs.length];
					for (int i = 0; i<drefs.length; i++)
					{
						udaList[i] = drefs[i].getName();
						Log.println(1,"Populating UDANames:"+udaList[i]);
						comboBox.addItem(udaList[i]);
					}
				// The editor is installed only when the plan returns data items; otherwise column
				// 1 keeps the table's default text editor.
				udaColumn.setCellEditor(new DefaultCellEditor(comboBox));

	          }
			}
		}
		catch (Exception e)
		{
			Log.println(0, "No UDAs will be populated.");
		}


		if(flag==1)
		{
			int rowCount = 0;
			if(table != null){
				rowCount = table.getRowCount();
			}
			if(ipdatas!=null && rowCount > 0)
			{
				Log.println(2,"RowCount:"+rowCount +"datas:"+ipdatas+"  "+ipdatas.length);
				// All rows share one combo box and one editor, so each pass overwrites the
				// selection and the box ends up showing the last row's value; the table's cell
				// values are not changed here.
				for(int i=0;i< rowCount;i++)
				{
					String name = (String)table.getValueAt(i,0);
					String value = (String)ipdatas[i][1];
					Log.println(2,"Popukate UDA with RowCount:"+value + "  name: "+name);
					comboBox.setSelectedItem(value);
					udaColumn.setCellEditor(new DefaultCellEditor(comboBox));
				}
			}
		}
		if(flag == 2)
		{
			int rowCount = 0;
			if(table != null){
				rowCount = table.getRowCount();
			}
			if(opdatas!=null && rowCount > 0)
			{
				Log.println(2,"RowCount:"+rowCount +"datas:"+opdatas+"  "+opdatas.length);
				for(int i=0;i< rowCount;i++)
				{
					String name = (String)table.getValueAt(i,0);
					String value = (String)opdatas[i][1];
					Log.println(2,"Populating UDA with RowCount:"+value+"  name: "+name);
					comboBox.setSelectedItem(value);
					udaColumn.setCellEditor(new DefaultCellEditor(comboBox));
				}
			}
		}
	}
	}

	/**
	 * Scans every plan data item and returns the type of the last one named udaName, or an empty
	 * string when none matches, the plan is null or reading it fails.
	 */
	private String getUDAType(String udaName)
	{
		String udaType = new String();
		String udaList[] = new String[0];
		try
		{
		if(plan != null) {
			DataItemRef []drefs = plan.getDataItemRefs();
			if (drefs != null)
			{
				udaList = new String[drefs.length];
				for (int i = 0; i<drefs.length; i++)
				{
					udaList[i] = drefs[i].getName();
					if(udaList[i].equals(udaName))
					{
						udaType = drefs[i].getType();
					}
				}
			}
		}
	}
	catch (Exception e)
	{
		Log.println(0, "No UDAs will be populated.");
	}
	return udaType;
	}


	/**
	 *
	 * Builds the table mapping the query parameters to UDAs.
	 */

	private JTable buildTable(JTable table,Vector data)
	{
		String columnNames[] = { msgCat.getMsg("Query Parameters"), msgCat.getMsg("UDA Name")};
		// Column 1 starts null in every row, so a parameter left unmapped reaches setDataMappings
		// with a null UDA name.
		Object datas[][] = new Object[data.size()][2];

		for (int i=0;i<data.size(); i++)
		{
			datas[i][0]  = (String)data.elementAt(i);
		}

		// The table passed in is discarded; callers must use the returned instance.
		table = new JTable(datas,columnNames)
		{
			public boolean isCellEditable(int rownum, int colnum)
			{
					return true;
			}
		};

		populateUDA(table,0);

  		return table;
	}

	/**
	 * Expects "into" before "values": for insert into t (a, b) values (?, ?) the text between them
	 * splits on commas into "t (a" and "b)", and cutting at the parentheses gives a and b. Without
	 * "values" the end index is -1 and substring throws.
	 */
	public Vector getColumns(String queryString)
	{
		Vector columns = new Vector();
		int selectIndex = queryString.indexOf("into");

		String select = new String("into");
		int i = select.length();
		int fromIndex = queryString.indexOf("values");
		String allColumns = queryString.substring(selectIndex + i,fromIndex);
		Log.println(2,"In GetColumns - Columns are: " + allColumns);
		StringTokenizer tokens = new StringTokenizer(allColumns, ",");
		while(tokens.hasMoreElements())
		{
			String column = tokens.nextToken().trim();
			if(column.indexOf("(") != -1)
				column = column.substring(column.indexOf("(")+1);
			if(column.indexOf(")") != -1)
				column = column.substring(0,column.indexOf(")"));
			Log.println(2,"ColumnNames:" + column);
			columns.add(column);
		}
		return columns;
	}
	/**
	 * Splits the text after the first "where" on spaces and keeps, for each token holding ?, the
	 * part before it. A parameter must touch its operator: "column3 = ?" gives a lone ? token and
	 * therefore an empty name.
	 */
	public Vector getParameter(String sqlQuery)
	{
		Vector params = new Vector();
		int selectIndex = sqlQuery.indexOf("where");

		String select = new String("where");
		int i = select.length();
		String allColumns = sqlQuery.substring(selectIndex + i);
		Log.println(2,"In GetParameters - Parameters are: " + allColumns);
		StringTokenizer tokens = new StringTokenizer(allColumns, " ");
		while(tokens.hasMoreElements())
		{
			String column = tokens.nextToken().trim();
			if(column.indexOf("?") != -1)
			{
				String parameters = column.substring(0,column.indexOf("?"));
				Log.println(2,"ColumnNames:" + column);
				params.add(parameters);
			}
		}
		return params;
	}
	public void setEnables()
 	{
		ESTabbedPane.setEnabled(true);
		ESQPanel.setEnabled(true);
		DMPanel.setEnabled(true);
		CDSComboBox.setEnabled(true);
		ESQTextArea.setEnabled(true);

	}

	/**
	 * Builds the data mappings XML from the input table.
	 * @param ipTable
	 * @param opTable
	 */
	public String setDataMappings(JTable ipTable, JTable opTable){

	    //set UDA data mappings
		StringBuffer mapping = new StringBuffer();
	    // Produces a DataMappings root holding an InputQueryParam of type="1" with one Position
	    // per input row (id counting from 1, name, UDA type, value), which getMappings reads back
	    // as the INPUT entry.
	    mapping.append("<DataMappings>");
	    String ipName;
	    String ipUDAName;
	    int rowSize = ipTable.getRowCount();

	    //input mapping
	    mapping.append("<InputQueryParam type=\"1\">");
	    for(int rowCount = 0; rowCount<rowSize;rowCount++)
	    {
	        Log.println(2,"In Set Data Mappings: RowCount,rowSize is "+rowCount+" , "+rowSize);
	        int position = rowCount+1;
	        mapping.append("<Position id=\""+position+"\"");
	        mapping.append(" name=");
	        ipName=(String)ipTable.getValueAt(rowCount,0);
	        ipUDAName=(String)ipTable.getValueAt(rowCount, 1);
	    	// The type attribute is looked up in the plan by the chosen UDA name and is empty when
	    	// no data item has that name.
	    	mapping.append("\""+DOMUtils.xmlEscape(ipName)+"\" "+"type=\""+getUDAType(ipUDAName)+"\" " + "value=\""+DOMUtils.xmlEscape(ipUDAName)+"\"/>");

	    }
	    mapping.append("</InputQueryParam>");

	    rowSize = opTable.getRowCount();

	    mapping.append("</DataMappings>");
	    Log.println(1,"XML Mapping to Business Class is:"+mapping.toString());
	    return mapping.toString();
	}

	/**
	 * The argument order is shared with populateValues(), which reads index 0 as the statement, 1
	 * as the mappings and 2 as the data source. The statement is stored as typed, not lower-cased.
	 */
	private void updateAction()
	{
		StringBuffer inputList = new StringBuffer();
		String actionName = actionTxt.getText();
		String actionDesc = notes.getText();

		String sqlQuery = Utils.makeETags(ESQTextArea.getText(),true);
		inputList.append(sqlQuery);

		String dataMappings = Utils.makeETags(setDataMappings(DMIPTable,DMOPTable),true);
		inputList.append(dataMappings);

		// The OK handler has already rejected a null or empty selection before this runs.
		String dataSource = Utils.makeETags((String)CDSComboBox.getSelectedItem(),true);
		inputList.append(dataSource);

		String insert = Utils.makeETags(statementType,true);
		inputList.append(insert);

		String sec = Utils.makeETags(serverContext,false);
		inputList.append(sec);

		// The inherited action's name, description and packed argument string are all overwritten
		// together.
		action.setActionName(actionName);
		action.setActionDescription(actionDesc);
		Log.println(0, "Parameters: " + inputList.toString().trim());
		action.setArgumentsUDANames(inputList.toString().trim());

	}

	/**
	 * The parser must exist before populateValues() and buildUI() fill the data-source list, and
	 * populateValues() must set editMode before buildUI() decides on defaults. Exceptions other
	 * than ModelException are reported as a data-source configuration error even when
	 * populateValues() threw them, and the dialog is still built and shown.
	 */
	public void show()
	{
		try
		{
			dsConfigPrsr = DataSourceConfParser.getInstance(wfs);
			populateValues();
		}
		catch(ModelException mex)
		{
			Log.println(0, "DeleteSQLEditor.<constructor>: " + mex);
			WindowUtil.errDlg(mex.getErrorCode(), mex);
		}
		catch(Exception ex)
		{
			Log.println(0, "DeleteSQLEditor.<constructor>: " + ex);
			WindowUtil.errDlg(ErrorMessage.ERROR_PARSING_DATASOURCE_XML_CONF, ex);
		}
		buildUI();
		setEnables();
		// Blocks until the modal dialog is disposed by OK or Cancel.
		se.show();


	}
	/**
	 * Registered on the statement document by buildUI(); it reads the document on each insert or
	 * removal and logs any exception, changing no state.
	 */
	class SQLDocumentListener implements DocumentListener {
        final String newline = "\n";
		public void insertUpdate(DocumentEvent e) {
	        Document doc = e.getDocument();
			try{
				String text = ESQTextArea.getText();
				int length = doc.getLength();
				String updatedSql = doc.getText(length, 0);
			}catch(Exception ex){
				Log.println(0,ex);
			}
		}
		public void removeUpdate(DocumentEvent e) {
	        Document doc = e.getDocument();
			try{
				String text = ESQTextArea.getText();
				int length = doc.getLength();
				String updatedSql = doc.getText(length, 0);
			}catch(Exception ex){
				Log.println(0,ex);
			}
		}
		public void changedUpdate(DocumentEvent e) {
			//Plain text components don't fire these events.
		}
	}
	/**
	 * Statement text captured when the area gains focus; focusLost compares against it only for an
	 * action with no stored arguments.
	 */
	private String sqlText = new String();
	class SQLFocusListener implements FocusListener {
		public void focusGained(FocusEvent fe){
			sqlText = ESQTextArea.getText();
		}
		/**
		 * Rebuilds the parameter table when the statement differs from the stored first argument,
		 * read back as populateValues() reads it. If there are no stored arguments, it compares
		 * against the text held when focus was gained. A rebuild discards the UDA choices already
		 * made.
		 */
		public void focusLost(FocusEvent fe){
		    String inputValues = action.getArgumentsUDANames();
			String[] stored = Utils.getParametersList(inputValues);
			if(stored.length > 0)
			{
				String value = JSConversions.unquote4JS(stored[0]);
				if (!value.equals(ESQTextArea.getText()))
			    {
					actionPerformed();
				}
			}
			else   
			{
				if (!sqlText.equals(ESQTextArea.getText()))
				{
					actionPerformed();
			    }
	        }
	    }
		
	}
	
	/**
	 * Edit mode starts only when the action already has a non-empty argument string, which must
	 * hold at least three entries in updateAction's order; fewer makes the array access throw, and
	 * show() reports the exception.
	 */
	private void populateValues() throws Exception
	{
		Log.println(2, "UpdateSQLEditor: populateValues()");
		String inputValues = action.getArgumentsUDANames();
		if ((inputValues != null) && (inputValues.length() > 0))
		{
			editMode = true;
			String []parameterList = Utils.getParametersList(inputValues);
			String sqlText = JSConversions.unquote4JS(parameterList[0]);
			String mappings = JSConversions.unquote4JS(parameterList[1]);
			String dataSource = JSConversions.unquote4JS(parameterList[2]);
			ESQTextArea.setText(sqlText);
			// Both returned tables replace the field instances; because they share one column
			// model, the UDA editor installed by either populateUDA call applies to both.
			JTable tables[] = populateTableFromActions(mappings);
			if(tables != null ){
				DMOPTable = tables[1];
				if(DMOPTable!=null){
					populateUDA(DMOPTable,2);
				}
				
				DMIPTable = tables[0];
				if(DMIPTable!=null){
					populateUDA(DMIPTable,1);
				}
			}
			if(dsConfigPrsr!=null)
			{
				List ds = dsConfigPrsr.getDataSources();//get the datasources from the dataconf file
				for(int i=0;i<ds.size();i++){
					CDSComboBox.addItem(ds.get(i));
			}
		}

		// Selects the entry equal to the stored data source after trimming; with duplicates the
		// last match wins, and with no match the first added item stays selected.
		int cdsCount = CDSComboBox.getItemCount();
		for(int j =0; j < cdsCount; j++)
		{
			String cdsValue = ((String)CDSComboBox.getItemAt(j)).trim();
			if(cdsValue.equals(dataSource))
			{
				CDSComboBox.setSelectedIndex(j);
			}
		}
		// Name and notes are restored only in edit mode; a new action keeps the defaults buildUI()
		// sets.
		actionTxt.setText(action.getActionName());	
		notes.setText(action.getActionDescription());	
	}
	}
	
	/**
	 * Retrieve the data mappings from XML.
	 * @param dataMappings
	 * @return the input and output mappings, keyed by INPUT/OUTPUT
	 */
	  private Hashtable getMappings(String dataMappings)
	  {
	 	 	Hashtable ht = new Hashtable();
	 		 try
	 		 {
	 		 	 StringBuffer mappings = new StringBuffer(dataMappings);
	 			 
	 			 org.w3c.dom.Document doc = null;
	 			 DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	 			 // With DOCTYPE declarations disallowed, a mapping string containing one fails to
	 			 // parse and the method returns an empty table.
	 			 docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	 			 DocumentBuilder builder = docFactory.newDocumentBuilder();
	 			 doc = builder.parse(new InputSource(new StringReader(dataMappings)));				 
	 			 Element element = doc.getDocumentElement();
	 		 	 Log.println(2, element.toString());
	 		 	 // Collects the root and any nested element with the root's tag name; for each of
	 		 	 // them only direct element children with type 1 or 2 are read.
	 		 	 NodeList nl = doc.getElementsByTagName(element.getTagName());
	 		 	 int length = nl.getLength();
	 		 	 for(int i=0;i<length;i++)
	 		 	 {
	 		 	 	 Node node = nl.item(i);
	 		 	 	 Element elem = (Element)node;
	 		 	 	 NodeList childnl = node.getChildNodes();
	 		 	 	 int len = childnl.getLength();

	 		 	 	 int j=0,k=0;
	 				 for(j=0;j<len;j++)
	 				 {
	 					 Node childNode = childnl.item(j);
	 					 if(childNode.getNodeType() == Node.ELEMENT_NODE)
	 					 {
	 						 Element elem2 = (Element)childNode;
	 						 String type = elem2.getAttribute("type");
	 						  if(type.equals("1"))   //INPUT TYPE
				 			  {
			 					 NodeList childn2 = childNode.getChildNodes();
								 int len1 = childn2.getLength();

								 // count is reset for every section, so each input section is
								 // stored under INPUT1 and a later one replaces an earlier one;
								 // OUTPUT1 behaves the same way.
								 int count=0;
								 ArrayList inputs = new ArrayList();
								 for(k=0;k<len1;k++)
								 {
									 String name="",value="";
									 Node childNodes = childn2.item(k);
									 if(childNodes.getNodeType() == Node.ELEMENT_NODE)
								     {
										 Element elem1 = (Element)childNodes;
										 name=elem1.getAttribute("name");
										 value=elem1.getAttribute("value");
										 // Each entry is a two-element name/value array, the row
										 // shape that populateTableFromActions adds to its tables.
										 inputs.add(new String[]{name,value});
								     }

								 }
								 count++;
								 Log.println(2,"In GetMappings Added: INPUT"+count+"  "+ inputs);
								 ht.put("INPUT"+count,inputs);
							  }
							  if(type.equals("2"))   //OUTPUT TYPE
							  {
								 NodeList childn2 = childNode.getChildNodes();
								 int len1 = childn2.getLength();

								 int count=0;
								 ArrayList outputs = new ArrayList();
								 for(k=0;k<len1;k++)
								 {
									 String name="",value="";
									 Node childNodes = childn2.item(k);
									 if(childNodes.getNodeType() == Node.ELEMENT_NODE)
								     {
										 Element elem1 = (Element)childNodes;
										 name=elem1.getAttribute("name");
										 value=elem1.getAttribute("value");
										 outputs.add(new String[]{name,value});
								     }

									 }
								 count++;
								 Log.println(2,"In GetMappings Added: OUTPUT"+count+"  "+ outputs);
								 ht.put("OUTPUT"+count,outputs);
								}
			 			}

	 				  }
	 		 	 }
	 		 }
	 		 catch(Exception e)
	 		 {
	 		 	 // On a parse or DOM error, the entries added before the failure are returned.
	 		 	 Log.println(0,e.toString());
	 		 }
	 		 return ht;
	 	}
	 /**
	  * Populate the tables with the input and output mappings to UDAs.
	  * @param dataMappings
	  */
	 private JTable[] populateTableFromActions(String dataMappings)
	 {
	 	 // create & buildTable
	 	 JTable tables[] = new JTable[2];
	 	 JComboBox ipcombo = new JComboBox();
	 	 JComboBox opcombo = new JComboBox();
	 	
	 	 // JTable(rows, columns) backs the table with a DefaultTableModel, which the addRow casts
	 	 // below rely on.
	 	 tables[0] = new JTable(0,2){
	 public boolean isCellEditable(int rownum, int colnum)
			{
				return true;
				}}; 
	 	 tables[0].getColumnModel().getColumn(0).setHeaderValue(msgCat.getMsg("Query Parameters")); 
	 	 tables[0].getColumnModel().getColumn(1).setHeaderValue(msgCat.getMsg("UDA Name"));
	 	 
	 	 //Output table
	 	 tables[1] = new JTable(0,2);
	 	 // The output table shares the input table's column model, so both show the same headers
	 	 // and use the same column 1 editor.
	 	 tables[1].setColumnModel(tables[0].getColumnModel());

	 	 Hashtable queryParam = getMappings(dataMappings);
	 	 // Hashtable order does not matter here, because each key's rows go to their own table in
	 	 // list order.
	 	 Iterator itr = queryParam.keySet().iterator();
		 while(itr.hasNext())
		 {
			String key = (String)itr.next();
			ArrayList ip = (ArrayList)queryParam.get(key);
			if(key.startsWith("INPUT"))
			{
				for(int i=0;i<ip.size();i++)
				{
					String []nameValuePair = (String[])ip.get(i);
					((DefaultTableModel)tables[0].getModel()).addRow(nameValuePair);
				}
			}
			else if(key.startsWith("OUTPUT"))
			{
				for(int i=0;i<ip.size();i++)
				{
					String []nameValuePair = (String[])ip.get(i);
					((DefaultTableModel)tables[1].getModel()).addRow(nameValuePair);
				}
			}
			
		}
		 
	 	// Rows hold the stored UDA names as plain cell values; populateValues() then installs the
	 	// combo-box editors.
	 	return tables;
	 }
	
}
