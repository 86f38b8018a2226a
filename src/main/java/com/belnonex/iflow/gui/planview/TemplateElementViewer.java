/*
 * Shows the data items of a plan at design time, or of a running process instance, in an editable
 * Swing table and writes edits back to the model. Each constructor fills the shared `data` array
 * from the model, picks the matching column layout in `names`, and builds the UI around a
 * `MyTableModel` that reads and writes that same array. Every cell edit goes through
 * `MyTableModel.setValueAt`, which validates the value and sets change flags before storing it.
 * The Add and Delete buttons replace `data` with a resized copy. `applyChanges` commits any
 * pending edit through `getData` and then pushes the whole table to the plan or process, choosing
 * the target by the current edit mode.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.DataItemImpl;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The panel is its own listener for the Add and Delete buttons, for key events on the table and
 * the cube and aggregate editors, and for mouse clicks on the table.
 */
public class TemplateElementViewer extends BasePropertyTabPane implements ActionListener, KeyListener, MouseListener
{
    /**
     * Every label below is looked up once, when the class loads, so the column headers and the
     * attribute values stored in cells are localized strings.
     */
    static final MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
  
  //localized column and attribute labels
  private static final String DATA_NAME = msgCat.getMsg("Name");
  private static final String DATA_TYPE = msgCat.getMsg("Type");  
  private static final String INITIAL_VALUE = msgCat.getMsg("Initial Value");
  private static final String CURRENT_VALUE = msgCat.getMsg("Current Value");
  private static final String CUBES = msgCat.getMsg("Cubes");
  private static final String AGGREGATES = msgCat.getMsg("Aggregates");
  private static final String ATTRIBUTES = msgCat.getMsg("Attributes");
  /**
   * These three values are written into the attributes column (index 3) and compared by equality
   * in `setValueAt`, `isCellEditable` and `setPlanDataDefinitions`, so the cell holds the
   * localized text rather than a fixed code.
   */
  private static final String DIMENSION = msgCat.getMsg("DIMENSION");
  private static final String MEASURE = msgCat.getMsg("MEASURE");
  private static final String NONE = msgCat.getMsg("NONE");
  private static final String WORKLIST_UDA = msgCat.getMsg("WorkList");
  private static final String TRACKABLE_UDA = msgCat.getMsg("Trackable");
  /**
   * Suffix for the next default name made by `addRow`; it starts one past the number of loaded
   * items, so with three items the first added row is named "Variable4".
   */
  private int count;
  /**
   * Filled only by the plan constructor.
   */
  private DataItemRef[] dataItemRefs;
  /**
   * Filled only by the process constructor; replaced with an empty array when the process returns
   * null.
   */
  private DataItem[] dataItems;
  private JTable dataItemTable;
  private JScrollPane tableScrollPane;
  private MyTableModel dataModel;
  private boolean modifyData = true;
  
  Plan plan;
  ProcessInstance process;
  WFSession wfs;
  
  /**
   * Column headers in use, either `planColumns` or `processColumns`; its length sets the width of
   * every row in `data`.
   */
  String [] names = null;
  
  /**
   * Plan layout by index: 0 name, 1 type, 2 initial value, 3 attribute, 4 cubes, 5 aggregates, 6
   * worklist flag, 7 tracking flag.
   */
  String [] planColumns = {DATA_NAME,DATA_TYPE,INITIAL_VALUE, ATTRIBUTES, CUBES, AGGREGATES,WORKLIST_UDA, TRACKABLE_UDA};
  /**
   * Process layout by index: 0 name, 1 type, 2 current value, 3 tracking flag, so column 3 means
   * something different here than in plan mode.
   */
  String [] processColumns = {DATA_NAME,DATA_TYPE,CURRENT_VALUE, TRACKABLE_UDA};
  
  /**
   * One row per data item, each `names.length` wide; `MyTableModel` reads and writes this array
   * directly, and add/delete swap in a new array.
   */
  Object [][] data;


  /**
   * Set by `MyTableModel.setValueAt`: `nameChanged` holds the result of the last name uniqueness
   * check, the others become true once an edit of that kind is accepted.
   */
  boolean nameChanged = false;
  boolean typeChanged = false; 
  boolean valueChanged = false;
  boolean rowChanged = false;
  /**
   * Cached edit mode of the plan or process; it gates the buttons, which cells are editable, and
   * whether `applyChanges` writes.
   */
  boolean isInEditMode = false;
  /**
   * Set by any key event or double-click; lets `applyChanges` write even when `isInEditMode` is
   * false.
   */
  boolean keyTyped = false;
  JPanel thisPanel;
  private JButton addButton;
  private JButton deleteButton;
  /**
   * Upper-cased cube names from the server option, stored as key and value, so a cube entry can be
   * checked case-insensitively with one `get`.
   */
  private Hashtable cubeNames;
  /**
   * Raw comma-separated server option, shown back to the user when an entered cube name is
   * rejected.
   */
  private String cubeList;
   
  
  //Constructor for Plan Editor in design time
  public TemplateElementViewer(Plan _plan, WFSession _wfs ) throws ModelException
  {
    // The columns have to be chosen first, because `setPlanData` sizes each row from
    // `names.length`.
    names = planColumns;
    thisPanel= this;
    plan = _plan;
    wfs = _wfs;
    dataItemRefs =  plan.getDataItemRefs();
    // One past the item count, so the default names from `addRow` start after the loaded items.
    count = dataItemRefs.length+1;

    // The data must exist before `buildUI`, because the table model reads `data` as soon as the
    // JTable is created.
    setPlanData();
    buildUI();
    
    // The buttons exist only after `buildUI`, so these calls cannot move above it. Outside edit
    // mode the whole plan table is disabled.
    isInEditMode = plan.isInEditMode();
	addButton.setEnabled(isInEditMode);
	dataItemTable.setEnabled(isInEditMode);
	deleteButton.setEnabled(isInEditMode);
	dataItemTable.addKeyListener(this);
	dataItemTable.addMouseListener(this);
  }
  
  //Constructor for Plan Viewer in runtime
  public TemplateElementViewer(ProcessInstance _process)
  {
    // Process mode uses the four-column layout; `plan` stays null, and `setTable`, `addRow` and
    // `applyChanges` check that to pick the process path.
    names = processColumns;
    process = _process;
    dataItems =  _process.getDataItems();
    if (dataItems == null)
    	dataItems = new DataItemImpl[0];
    
    // As in the plan constructor, default names for added rows continue after the existing items.
    count = dataItems.length+1;

    setProcessData();
    buildUI();
    
    // Only structural edit mode enables Add and Delete. The table stays enabled, and
    // `isCellEditable` still allows the value column (index 2) to be edited outside that mode.
    isInEditMode = process.isInStructuralEditMode();
    addButton.setEnabled(isInEditMode);
	deleteButton.setEnabled(isInEditMode);
	dataItemTable.addKeyListener(this);
	dataItemTable.addMouseListener(this);
  }

  /**
   * Sends each row's name and value (columns 0 and 2) to the process inside a start/commit edit
   * bracket. Because the names become `Properties` keys, two rows with the same name leave only
   * the later value.
   */
  private void setProcessDataValues() throws ModelException
  {
    Object[][] objData = getData();
    Properties _nvlist = new Properties();
    for(int i=0;i<objData.length;i++)
    	_nvlist.put((String)objData[i][0],(String)objData[i][2]);
    // The values are set between `startEdit` and `commitEdit`, so they reach the process as one
    // edit.
    process.startEdit();
    process.setDataItemValues(_nvlist);
    process.commitEdit();
    modifyData = true;
  }
  /**
   * Sends the same name/value map as `setProcessDataValues` but without its own start/commit
   * bracket, for a caller that already holds the process in structural edit.
   */
  private void setProcessDataValuesInStructuralEdit() throws ModelException
  {
    Object[][] objData = getData();
    Properties _nvlist = new Properties();
    for(int i=0;i<objData.length;i++)
    	_nvlist.put((String)objData[i][0],(String)objData[i][2]);
    process.setDataItemValues(_nvlist);
  }

  
  /**
   * Rebuilds the process's full data item list from the table in row order. A row reuses the
   * existing item when the process has one with the same name and type, and gets only a new value.
   * Any other row gets a new item from `WFObjectFactory`.
   */
  private void setProcessDataDefinitions() throws ModelException 
  {
	  Log.println(2, "TemplateElementViewer.setProcessDataDefinitions()");
    Object[][] objData = getData();
    int _size=objData.length;
    DataItem[] data_items = new DataItem[_size];
    for(int i=0;i<objData.length;i++)
    {
    	// A row that was renamed or had its type changed fails this match and is created fresh, so
    	// the process item under its old name is not carried over.
    	DataItem di = process.getDataItem((String)objData[i][0]);
    	if ((di != null) &&(di.getType().equals((String)objData[i][1])))
    	{
    	    di.setValue((String)objData[i][2]);
    	    data_items[i] = di;
    	}
    	else
    	    data_items[i] =  WFObjectFactory.getDataItem((String)objData[i][0],(String)objData[i][1],(String)objData[i][2]);
    	
    	boolean udatrack = false;    	
    	Object udatrackobj = objData[i][3];
    	
    	// Column 3 stays null when `setProcessData` could not read the tracking flag, and in that
    	// case the item's tracking setting is left untouched.
    	if(udatrackobj != null)
    	{
    	    udatrack =  new Boolean(udatrackobj.toString()).booleanValue();
    	    data_items[i].markUdaTracking(udatrack);    	    
    	}
    }
    
    // The array replaces the process's items as a whole, so rows deleted from the table disappear
    // from the process.
    process.setDataItems(data_items);
  }
    
  /**
   * Updates only the initial values of refs already in the plan, matched by name. It assumes every
   * row name exists in the plan.
   */
  private void setPlanDataValues() throws ModelException
  {
    Object[][] objData = getData();
    DataItemRef dir = null;
    for(int i=0;i<objData.length;i++)
    {
    	dir = plan.getDataItemRef((String)objData[i][0]);
      dir.setValue((String)objData[i][2]);
    }
  }
  
  /**
   * Replaces every data item ref of the plan with the table contents. All refs are removed first
   * and each row is added again with its type, initial value, attribute, cubes, aggregates and the
   * two flags.
   */
  private void setPlanDataDefinitions() throws ModelException
  {
	  try {
    Object[][] objData = getData();
    // Everything is removed before the loop, so the table has to hold every item: a row that fails
    // to add in the loop ends the rebuild with the refs added so far.
    plan.removeAllDataItemRefs();
    
    for(int i=0;i<objData.length;i++)
    {
      boolean dim = false;
      boolean mea = false;
      boolean worklist = false;
      boolean udatrack = false;
      
      // The attribute cell holds the localized label, so it is compared with the localized
      // `DIMENSION` and `MEASURE` constants; `NONE` leaves both flags false.
      String attr = (String)objData[i][3];
      if(attr.equals(DIMENSION))
    	  	dim = true;
      
      if(attr.equals(MEASURE))
    	  	mea = true;
      
      // The flag cells hold "true"/"false" strings from `setPlanData` or `addRow`, or whatever the
      // checkbox editor stored; `toString` handles either.
      Object obj = objData[i][6];
	  if(obj != null)
		  worklist = (new Boolean(obj.toString())).booleanValue();
	  
	  obj = objData[i][7];
	  if(obj != null)
		  udatrack = new Boolean(obj.toString()).booleanValue();	  
	  
	  //Trim the data item name, as it may have been entered manually.
	  
	  String mudaName = (String)objData[i][0];
	  
	  if ( mudaName != null)
		  mudaName = mudaName.trim();
	  
      // Cubes and aggregates (columns 4 and 5) are passed through as the comma-separated text held
      // in the cells.
      DataItemRef dtaItem = plan.addDataItemRef(mudaName,(String)objData[i][1],(String)objData[i][2], dim, mea, (String)objData[i][4], (String)objData[i][5]);
      dtaItem.markAsWorkListUDA(worklist);
      dtaItem.markUdaTracking(udatrack);
    }      
	  } catch (Exception e) {
		e.printStackTrace();
		// A `ModelException` is rethrown unchanged. Any other exception is wrapped, so the caller
		// only has to handle `ModelException`.
		if (e instanceof ModelException)
			throw (ModelException)e;
		throw new ModelException(e);
	}
  }
  
 
  
  /**
   * Writes the table back to the model. The target is chosen in this order: process values outside
   * structural edit, full process definitions inside it, then full plan definitions when the plan
   * is in edit mode. Failures are logged and shown in a dialog rather than thrown.
   */
  public void applyChanges()
  { 
	Log.println(2, "TemplateElementViewer.applyChanges(): nameChanged = " + nameChanged);
	    
	// If no key or double-click was seen and the view is not in edit mode, nothing is written.
	if(keyTyped || isInEditMode)
	{
        try
        {
            // A plan that is not in edit mode matches no branch, so a keystroke alone does not
            // change a plan.
            if(process != null && !process.isInStructuralEditMode())
                setProcessDataValues();
            else if(process != null && process.isInStructuralEditMode())
                setProcessDataDefinitions();
          else if(plan != null && plan.isInEditMode())
            setPlanDataDefinitions();
        }
        catch (ModelException e)
        {
        	// The error stops here and does not reach the caller, so the tab can still be left
        	// after a failed write.
        	Log.println(0, "TemplateElementViewer.applyChanges: " + e);
        	WindowUtil.errDlg(ErrorMessage.SET_DATA_ITEMS_FAILED, e);
        }  
        
      }
    }

	
  /**
   * Lays out a header label at the top, the Add and Delete buttons at the bottom, and the table in
   * a scroll pane in the centre, with blank labels as side margins. The constructors call
   * `setEnabled` on the buttons, so the buttons have to be created here.
   */
  private void buildUI()
  {
	setToolTipText(msgCat.getMsg("Displays user-defined attributes"));
	setHelpFileName("DefineUDAs.html");
    thisPanel= this;
    setBounds(0,0,600,350);  
    
    // The 15-pixel vertical gap separates the header and button rows from the table.
    setLayout(new BorderLayout(0,15));
    JPanel top_panel = new JPanel();
    top_panel.setLayout( new GridLayout(2,1));
    top_panel.add(new JLabel(" "));
    top_panel.add( new JLabel( msgCat.getMsg("Data Items"), SwingConstants.CENTER ) );
    add("North", top_panel);
    
    JPanel button_panel = new JPanel();
    button_panel.setLayout( new FlowLayout(FlowLayout.CENTER, 5, 0) );

    addButton = new JButton( msgCat.getMsg("Add") );
    addButton.addActionListener(this);
    addButton.setActionCommand("Add");
    button_panel.add(addButton);

    deleteButton = new JButton( msgCat.getMsg("Delete Selected") );
    deleteButton.addActionListener(this);
    deleteButton.setActionCommand("Delete Selected");
    button_panel.add(deleteButton);

    add("South", button_panel);

    // The model has to exist before `setTable`, which hands it to the new JTable.
    dataModel = new MyTableModel(this);
    setTable(); 

    // With a preferred viewport of 300x200, the scroll pane starts at that size and scrolls when
    // there are more rows.
    dataItemTable.setPreferredScrollableViewportSize(new Dimension(300, 200));
    tableScrollPane = new JScrollPane(dataItemTable); 
    tableScrollPane.setBackground(new Color(204,204,204));
    tableScrollPane.setSize(300,200);
    
    add("West", new JLabel(" "));
    add("East", new JLabel(" "));
    add("Center",tableScrollPane);
    
    // The layout is redone after all children are added, so the panel shows correctly if it is
    // already on screen.
    this.invalidate();
    this.doLayout();
    this.repaint();
  }

  private void setPlanData() throws ModelException
  {
    // Fills `data` from the plan's data item refs, then reads the cube names the server allows
    // into `cubeNames`.
    data = new Object[dataItemRefs.length][names.length];
    DataItemRef _di = null;
    
    
    for(int i=0;i<dataItemRefs.length;i++)
    {
    	_di = dataItemRefs[i];
      data[i][0] = _di.getName();
      // The type is stored as its localized message, which is the same kind of text the type
      // combobox offers.
      data[i][1] = msgCat.getMsg((_di.getType()));
      
      //Initial Value Field
      if(_di.getType().equals("DATE"))
      {
        // DATE values are stored as millisecond strings, so they are shown as a medium date and
        // time; text that is not a number is kept as it is.
        data[i][2] = getStringForDateType(_di.getValue());
      }
      else
        data[i][2] = _di.getValue();
      
      
      //Attributes field
      if(_di.getDimension())
        data[i][3] = DIMENSION;
      else if (_di.getMeasure())
        data[i][3] = MEASURE;
      else 
        data[i][3] = NONE;
      
      //cubes
      data[i][4] = _di.getCubeNames();
      
      //Aggregates field	
      data[i][5] = _di.getAggregates();
      
      // The flags become the strings "true"/"false", which is the form `setPlanDataDefinitions`
      // parses back.
      if(_di.isWorkListUDA())
      	  data[i][6]="true";
      else
    	  data[i][6]="false";
      
      if(_di.isUdaTracking())
      	  data[i][7]="true";
      else
    	  data[i][7]="false";
      
    }
    // `wfs` is set only by the plan constructor, so this method is valid only in plan mode.
    cubeList = wfs.getServerOption("AnalyticsCubeNames");
    cubeNames = new Hashtable();
    if (cubeList != null && cubeList.length() > 0)
    {
        StringTokenizer st = new StringTokenizer(cubeList, ",");
        String key = null;
        while (st.hasMoreTokens())
        {
            // Each token is upper-cased and trimmed, so the option " sales,Finance " gives the
            // keys "SALES" and "FINANCE".
            key = st.nextToken().toUpperCase().trim();
            cubeNames.put(key, key);
        }

    }
  }
  
  private void setProcessData()
  {
    // Process counterpart of `setPlanData`, filling the four-column layout: name, localized type,
    // current value with DATE milliseconds formatted, and the tracking flag as "true"/"false".
    data = new Object[dataItems.length][names.length];
    DataItem _di = null;
    
    for(int i=0;i<dataItems.length;i++)
    {
    	_di = dataItems[i];
      data[i][0] = _di.getName();

      data[i][1] = msgCat.getMsg((_di.getType()));
      
      if(_di.getType().equals("DATE"))
      {
        data[i][2] = getStringForDateType(_di.getValue());
      }
      else
        data[i][2] = _di.getValue();
      
      // A failure here leaves column 3 as null; `setProcessDataDefinitions` then skips the
      // tracking flag for that row instead of failing.
      try
      {
          if(_di.isUdaTracking())
              data[i][3]= "true";
          else
        	  data[i][3]= "false";
      }
      catch(Exception ex)
      {
    	  Log.println(0, "TemplateElementViewer.setProcessData: " + ex);
      }
    }
  }
  
  
  
  
  // set up table
  private void setTable()
  {
    // The anonymous subclass returns a new plain-text renderer for every cell on every call, so
    // all columns are drawn the same way.
    dataItemTable = new JTable( dataModel )
    {
      public TableCellRenderer getCellRenderer ( int row, int col )
      {
        return new HtmlTableCellRenderer( TemplateElementViewer.this );
      }
      
      
    };

    JComboBox combobox = null;
    // One checkbox instance backs the editors of both flag columns in plan mode; only one cell is
    // edited at a time.
    final JCheckBox checkbox = new JCheckBox();
     
    TableColumn type_column = null;
    
    //Type Column
    combobox = new JComboBox();
    // The combobox offers the localized type names, so a chosen type is stored in column 1 in the
    // same form `setPlanData` uses.
    combobox.addItem( msgCat.getMsg("BIGDECIMAL"));
    combobox.addItem( msgCat.getMsg("BOOLEAN"));
    combobox.addItem( msgCat.getMsg("DATE"));
    combobox.addItem( msgCat.getMsg("FLOAT"));
    combobox.addItem( msgCat.getMsg("INTEGER"));
    combobox.addItem( msgCat.getMsg("LONG"));
    combobox.addItem( msgCat.getMsg("STRING"));
    // Columns are looked up by header text, so the header labels must differ from each other.
    type_column = dataItemTable.getColumn(DATA_TYPE); 
    type_column.setCellEditor(new DefaultCellEditor(combobox));
    
    // The plan layout needs editors for the attribute, cubes, aggregates and both flag columns.
    // The process layout only needs one for the tracking column.
    if(plan != null)
    {
      TableColumn initialValueColumn = dataItemTable.getColumn(INITIAL_VALUE);
      initialValueColumn.setCellRenderer( new HtmlTableCellRenderer( this ) );
    
    
      //Attribute column
      combobox = new JComboBox();
      combobox.addItem(NONE);
      combobox.addItem(DIMENSION);
      combobox.addItem(MEASURE);


      type_column = dataItemTable.getColumn(ATTRIBUTES);
      type_column.setCellEditor(new DefaultCellEditor(combobox));

      //Text Editor for Aggregates & Cubes Column
          
      final JTextField cubeTxtField = new JTextField();
      // A listener on the text field itself lets `keyTyped` check cube entry length while the text
      // is still being typed.
      cubeTxtField.addKeyListener(this);


      type_column = dataItemTable.getColumn(CUBES);
      type_column.setCellEditor(new DefaultCellEditor(cubeTxtField));
      
      final JTextField aggTxtField = new JTextField();
      aggTxtField.addKeyListener(this);


      type_column = dataItemTable.getColumn(AGGREGATES);
      type_column.setCellEditor(new DefaultCellEditor(aggTxtField));
      
      
      
      // Checkbox editors for the flag columns return Boolean values, which
      // `setPlanDataDefinitions` and `setProcessDataDefinitions` read through `toString`.
      type_column = dataItemTable.getColumn(WORKLIST_UDA);
      type_column.setCellEditor(new DefaultCellEditor(checkbox));
      
      type_column = dataItemTable.getColumn(TRACKABLE_UDA);
      type_column.setCellEditor(new DefaultCellEditor(checkbox));
    }
    else
    {
      TableColumn initialValueColumn = dataItemTable.getColumn(CURRENT_VALUE);
      initialValueColumn.setCellRenderer( new HtmlTableCellRenderer( this ) );
    
      type_column = dataItemTable.getColumn(TRACKABLE_UDA);
      type_column.setCellEditor(new DefaultCellEditor(checkbox));
    }
  }  

  /**
   * Appends a row with default values: a numbered name, type STRING, an empty value, and in plan
   * mode attribute NONE, empty cubes and aggregates and the worklist flag false.
   */
  private void addRow()
  {
    // The return value is ignored; the call only commits a cell being edited, so that edit is kept
    // in the rows copied below.
    getData();
    int new_size = data.length + 1;
    Object[][] new_data = new Object[new_size][names.length];
    for(int i=0;i<data.length;i++)
      for(int j=0;j<names.length;j++)
        new_data[i][j] = data[i][j];

    // The new name is not checked for uniqueness; `count` only grows, so names from repeated Add
    // clicks differ from each other.
    new_data[new_size-1][0] = msgCat.getMsg("Variable")+count++;
    new_data[new_size-1][1] = msgCat.getMsg("STRING");
    new_data[new_size-1][2] = "";
    if(plan!=null)
    {
      new_data[new_size-1][3] = NONE;
      new_data[new_size-1][4] = "";
      new_data[new_size-1][5] = "";
      new_data[new_size-1][6] = "false";
    } 
    // trackable is the last column of both layouts
    new_data[new_size-1][names.length-1] = "false";
    
    data = new Object[new_size][names.length];
    data = new_data;
    rowChanged = true;
    // Only the table is notified; the model is not touched until `applyChanges`.
    dataModel.fireTableRowsInserted(new_size-1,new_size-1);
  }
  

  
  /**
   * Removes the selected rows by copying every other row into a smaller array. `selectedIndices`
   * must be in ascending order, as `JTable.getSelectedRows` returns it, because it is walked with
   * a single forward index.
   */
  private void deleteRows( int[] selectedIndices )
  {
    // if editing, clear last value entered
    if ( dataItemTable.isEditing() )
      dataItemTable.removeEditor();

    // With five rows and rows 1 and 3 selected, the new array has three rows, filled from rows 0,
    // 2 and 4.
    int new_size = data.length - selectedIndices.length;
    Object[][] new_data = new Object[new_size][names.length];
    int j=0;
    int k=0;
    for(int i=0;i<data.length;i++)
    {
      // `j` moves to the next selected index after each match and stays on the last one, so rows
      // after the final selection are all copied.
      if(i!=selectedIndices[j])
      {
        for(int m=0;m<names.length;m++)
          new_data[k][m] = data[i][m];
        k++;
      }
      else 
      {
        // The table is notified of each row before `data` is replaced by the shorter array below.
        dataModel.fireTableRowsDeleted(i,i);
        if(j<(selectedIndices.length-1))
          j++;
      }
    }
    data = new_data; 
    rowChanged = true; 
    // Clearing `keyTyped` means a delete alone only reaches the model through `applyChanges` when
    // the view is in edit mode.
    keyTyped = false;
  }
  


  /**
   * Returns the live `data` array after forcing any cell edit to finish. `JTable.editCellAt` first
   * stops the current editor, and that stores its value through `setValueAt`.
   */
  public Object[][] getData()
  {
    int row_count = data.length;
    if(row_count > 0)
    {
      // Two calls are made, so the edit is stopped even when cell (0,0) was the one being edited.
      // An empty table has nothing to commit.
      dataItemTable.editCellAt(0,0);
      dataItemTable.editCellAt(0,2);
    }
    return data;
  }
  
  
  
  public void actionPerformed( ActionEvent e )
  {
    if( e.getSource() == addButton )
    {
      addRow();
      modifyData = true;
    }

    else if( e.getSource() == deleteButton )
    {
      // get row indices
      int[] selectedIndices = dataItemTable.getSelectedRows();
      // Indices are read before the selection is cleared; clearing first would leave nothing to
      // delete.
      dataItemTable.clearSelection();
      
      // With nothing selected the button does nothing.
      if( selectedIndices.length == 0 )
      {
        return;
      }
      deleteRows( selectedIndices );
      modifyData = true;
    }
  }
  
    /**
     * Checks that a text value parses as the given type. Types not listed here, such as STRING,
     * are always accepted. Failures are logged and return false.
     */
    boolean isValidValue(String _value,String _type)
    {
    	// The type is compared with the raw names; `setPlanData` and `setProcessData` store the
    	// localized message, so this relies on the two being equal.
    	if(_type.equals("BOOLEAN"))
      	{
      		if(_value == null)
	  		{
      			return false;
	  		}	    		
      		// BOOLEAN accepts only "true" or "false" in any case, so "TRUE" passes and "yes"
      		// fails.
      		if( !( _value.toLowerCase().equals("true") || _value.toLowerCase().equals("false") ) ) 
      		{	
	    		Log.println(0, "TemplateElementViewer.isValidValue: invalid boolean entry");	    		
	    		return false;
      		}
    	}
    	else if(_type.equals("INTEGER"))
    	{
    		try
    		{
    			// Only the parse matters; the parsed number is not used.
    			int int_val=(new Integer(_value)).intValue();
   		
    		}
    		catch ( NumberFormatException e )
    		{
    			Log.println(0, "TemplateElementViewer.isValidValue: invalid int entry");
    			return false;
    		}
      	}
    	else if(_type.equals("FLOAT"))
    	{
    		try
    		{
    			float float_val=(new Float(_value)).floatValue();
   		
    		}
    		catch ( NumberFormatException e )
    		{
    			Log.println(0, "TemplateElementViewer.isValidValue: invalid float entry");
    			return false;
    		}
    	}
    	else if(_type.equals("LONG"))
    	{
    		try
    		{
    			long long_val=(new Long(_value)).longValue();
   		
    		}
    		catch ( NumberFormatException e )
    		{
    			Log.println(0, "TemplateElementViewer.isValidValue: invalid long entry");
    			return false;
    		}
    	}
    	else if(_type.equals("BIGDECIMAL"))
    	{
    		try
    		{
    			BigDecimal _dec=new BigDecimal(_value);
   		
    		}
    		catch ( NumberFormatException e )
    		{
    			Log.println(0, "TemplateElementViewer.isValidValue: invalid BigDecimal entry");
    			return false;
    		}
    	}
    	else if(_type.equals("DATE"))
    	{
    		try
    		{
    			// This is the same medium date-time format the table shows, so a displayed date
    			// passes unchanged.
    			DateFormat df = DateFormat.getDateTimeInstance (DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
    			Date _date=df.parse(_value);    			
    		}
    		catch ( ParseException e )
    		{
    			try
    			{
    				// As a fallback, a plain millisecond count such as "1234567890" is also
    				// accepted as a DATE.
    				long l =Long.parseLong(_value);
    				Date _date = new Date(l);
    			}
    			catch ( NumberFormatException ne )
        		{
	    			Log.println(0, "TemplateElementViewer.isValidValue: invalid Date entry");
	    			return false;
    			}
    		}
    	}

    	return true;
    	
    }

	/**
	 * Checks the cube and aggregates editors (columns 4 and 5) against their length limits while
	 * typing. A too-long entry gets an error dialog and is cut back to its first 255 characters.
	 * Any key event also marks the view as changed.
	 */
	public void keyTyped(KeyEvent event) {
		int row = dataItemTable.getSelectedRow();
		int col = dataItemTable.getSelectedColumn();
		String value = null;
		
		// Column numbers follow the plan layout; the process layout has only four columns, so this
		// never fires there.
		if(col == 4 || col == 5)
		{
			if(event.getSource() instanceof JTextField)
				value = ((JTextField)event.getSource()).getText();
			
			if (value != null && value.trim().length() > 0)
			{
				if (col == 4)
				{
					// For example, with a limit of 255, typing a 256th character shows the dialog
					// and the field is cut back to 255.
					if (value.length() > DataItemRef.MAX_CUBE_NAME_LENGTH)
					{
						Log.println(0, "TemplateElementViewer.keyTyped: " + value);
					    WindowUtil.errDlg(ErrorMessage.getErrorString(ErrorMessage.FIELD_VALIDATION_ERROR), ErrorMessage.MAX_NAME_LENGTH_EXCEEDED, "Cube name", value, Integer.toString(DataItemRef.MAX_CUBE_NAME_LENGTH));
					    
					    ((JTextField)event.getSource()).setText(value.substring(0, 255));
					}
					
				}
				else
				{
					if (value.length() > DataItemRef.MAX_AGGREGATES_NAME_LENGTH)
					{
						Log.println(0, "TemplateElementViewer.keyTyped: " + value);
					    WindowUtil.errDlg(ErrorMessage.getErrorString(ErrorMessage.FIELD_VALIDATION_ERROR), ErrorMessage.MAX_NAME_LENGTH_EXCEEDED, "Aggregates name", value, Integer.toString(DataItemRef.MAX_AGGREGATES_NAME_LENGTH));
					    
					    ((JTextField)event.getSource()).setText(value.substring(0, 255));
					}
				}				
			}
		}
		// This is set for every key, so `applyChanges` also writes after keystrokes outside edit
		// mode.
		keyTyped = true;
	}

	/**
	 * Key release and key press mark the view as changed too, so a key counts even when no
	 * key-typed event reaches this listener.
	 */
	public void keyReleased(KeyEvent e) {
		keyTyped = true;
		
	}

	public void keyPressed(KeyEvent e) {
		keyTyped = true;
		
	}
	
	/**
	 * Table model backed directly by the viewer's `data` and `names`, so row and column counts
	 * always follow whatever array the viewer holds. Edits are validated in `setValueAt` before
	 * they are stored.
	 */
	static class MyTableModel extends AbstractTableModel 
	{
		private final TemplateElementViewer viewer;

		MyTableModel(TemplateElementViewer viewer)
		{
			this.viewer = viewer;
		}

		/**
		 * The column count follows `names`, so the same model class serves both layouts.
		 */
		public int getColumnCount() { return viewer.names.length; }
	    
	    public int getRowCount() { return viewer.data.length; }	
	    
	    public Object getValueAt(int row, int col) 
	    { 
	      return viewer.data[row][col]; 
	    }
	    
	    public String getColumnName(int column) { return viewer.names[column].toString(); }
	    
	    /**
	     * The class of each column is taken from its value in row 0. A null there falls back to
	     * String, and that class is cached in the static `stringClass`.
	     */
	    public Class getColumnClass(int c) 
	    {
	    	if (getValueAt(0, c) != null) {
	     		return getValueAt(0, c).getClass(); 
	    	}
	    	else {
	     		return stringClass == null ?
	     				stringClass = classForName("java.lang.String") : 
	     				stringClass;
	    	}	
	    }

	    /**
	     * Editability also has side effects. Under attribute NONE, asking about cubes or
	     * aggregates clears both cells and refuses the edit. Under MEASURE, it clears aggregates
	     * and refuses. Outside edit mode, only the value column (index 2) can be edited.
	     */
	    public boolean isCellEditable(int row, int col) 
	    { 
	      // Columns 4 and 5 appear only in the plan layout, where column 3 is the attribute label.
	      if ( (col == 4) || (col == 5) )
	      {
	        String value = (String)getValueAt(row,3);
	        if(value.equals(NONE))
	        {
	          if( (col == 5) || (col == 4) )
	          {
	            // These writes go through `setValueAt`, so the empty strings pass the cube and
	            // aggregates checks before they are stored.
	            setValueAt("",row, 4);
	            setValueAt("",row, 5);
	            fireTableCellUpdated(row,row);
	            return false;
	          }
	        }
	        
	        // A MEASURE item may list cubes but not aggregates.
	        if ((value.equals(MEASURE)) && (col == 5))
		  {
		  setValueAt("",row, 5);
		  fireTableCellUpdated(row,row);
		  return false;
		  }
	      }

	      if(!viewer.isInEditMode && col!=2)
	        return false; 
	      else
	        return true; 
	    }
	    
	  /**
	   * Validates an edit by column before storing it. If a check fails, one error dialog is shown
	   * for the first failure, checked in the order name, uniqueness, value, aggregates, and the
	   * cell keeps its old content. Columns 4 and 5 are an exception, because they may be changed
	   * here before the final store.
	   */
	  public void setValueAt( Object new_value, int row, int column) 
	    { 
		Log.println(2, "TemplateElementViewer.setValueAt()");
        
	      boolean is_unique_name = true;
	      boolean is_valid_value = true;
	      boolean is_valid_name = true;
	      boolean is_valid_Aggregates=true;
	      String cName = null;
	      
	      // Names are trimmed and compared with every other row's trimmed name, so " Var1" and
	      // "Var1" count as duplicates.
	      if(column == 0)
	      {
	    	//Trim the name, as it may have been entered manually.
    		
    		if ( new_value != null)
    		  new_value = ((String)new_value).trim();
	      
        	// The row being edited is skipped, so saving a name unchanged is not a duplicate.
        	for( int i=0; i<viewer.data.length; i++ )
        	      {
        	        if(i!= row)
        	        {
        	        	String mnName = (String)viewer.data[i][column];
        	        	if ( mnName != null)
        	        		  mnName = mnName.trim();
        	        	
        	        	if(mnName.equals((String)new_value))
        	        	  is_unique_name = false;
        	        }
        	      }


				// A null or blank name is reported below. A name longer than 64 characters gets
				// its own dialog and returns at once.
				if ( new_value == null )
				{
				  is_valid_name = false;
				}
				else
				{
					cName = (String)new_value;
					
					if ( (cName.trim()).length() == 0)
					{
					    is_valid_name = false;
	
					} // Size needs to be checked 
					else if ( cName.trim().length() > 64 )
					{
					    ModelException sof = new ModelException( ErrorMessage.MAX_NAME_LENGTH_EXCEEDED );
					    sof.setParam (0, "DataItem name");
					    sof.setParam (1, cName);
					    sof.setParam (2, Integer.toString(64));
					    
					    Log.println(0, "TemplateElementViewer.setValueAt: " + sof);
					    WindowUtil.errDlg("Invalid Data",sof);
					    return;
					}
				}
				
        	      // This holds the result of the uniqueness check even if the name is rejected for
        	      // another reason.
        	      viewer.nameChanged = is_unique_name;
	      }
	      else if(column == 1)
	      {
	    	  // A changed type resets the value to that type's default, so the old value never has
	    	  // to parse as the new type.
	    	  viewer.typeChanged = true;
	    	 
	         if( !new_value.equals(viewer.data[row][column]) ) 
	           setDefaultValue(row, new_value);
	        
	         // In plan mode every type edit resets the attribute to NONE and clears cubes and
	         // aggregates. The dialogs only explain why when the new type cannot carry the old
	         // attribute.
	         if(viewer.plan != null) {
	        	  if(((new_value.equals("STRING")) || (new_value.equals("BOOLEAN"))) && ((String)viewer.data[row][3]).equals(MEASURE))
	        	  {
	        		  WindowUtil.errDlg("Invalid Data", ErrorMessage.DATATYPE_AND_ATTRIBUTES_MISMATCH, (String) viewer.data[row][0]);
	                
	        	  }
	                
	        	  else if((new_value.equals("BOOLEAN")) && ((String)viewer.data[row][3]).equals(DIMENSION))
		               WindowUtil.errDlg("Invalid Data", ErrorMessage.BOOLEAN_CANNOT_BE_DIMENSION, (String) viewer.data[row][0]);
	            //reset the analytics attributes
	            viewer.data[row][4] = "";
	            viewer.data[row][5] = "";
	            viewer.data[row][3] = NONE;
	            // The whole row is redrawn because the attribute, cubes, aggregates and value
	            // cells may all have changed.
	            fireTableRowsUpdated(row,row);
	        }
	      }
	      else if(column == 2)
	      {
	        // The value is checked against the row's current type in column 1.
	        if( !viewer.isValidValue((String)new_value,(String)viewer.data[row][1]) )
	        {           
	          is_valid_value = false;
	        }
	        else
	          viewer.valueChanged = true;
	       
	      }
	      
	      else if(column == 3) 
	       {
	        
	          // NONE clears cubes and aggregates. MEASURE on a STRING or BOOLEAN item, or
	          // DIMENSION on a BOOLEAN item, is refused with a dialog and stored as NONE.
	          boolean resetAnalyticsData = false;
	          if(new_value.equals(NONE))
	            resetAnalyticsData = true;
	          else if(new_value.equals(MEASURE)) {
	             if(((String)viewer.data[row][1]).equals("STRING") || 
	                (((String)viewer.data[row][1]).equals("BOOLEAN")))
	                {
	             	resetAnalyticsData = true;
	             	WindowUtil.errDlg("Invalid Data", ErrorMessage.DATATYPE_AND_ATTRIBUTES_MISMATCH, (String) viewer.data[row][0]);
	                }
	          }	
	          else if(new_value.equals(DIMENSION) && 
	                  ((String)viewer.data[row][1]).equals("BOOLEAN")) {
	              resetAnalyticsData = true;
	              WindowUtil.errDlg("Invalid Data", ErrorMessage.BOOLEAN_CANNOT_BE_DIMENSION, (String) viewer.data[row][0]);
	          }

	          
	          if(resetAnalyticsData) {
	            viewer.data[row][4] = "";
	            viewer.data[row][5] = "";
	            viewer.data[row][3] = NONE;
	            // The incoming value is replaced, so the final store below writes NONE instead of
	            // the refused attribute.
	            new_value = NONE;
	            fireTableRowsUpdated(row,row);
	          }
	      }
	     //Checking for invalid Cubes entered in the 
	     //Analytics->Cubes column and giving an error message pop up.
	      else if (column == 4 && (String)new_value != null)
	      {
	    	 // Each comma-separated name is trimmed and looked up upper-cased in `cubeNames`. For
	    	 // example, with the allowed cube SALES, the entry "sales, foo" keeps "sales" and
	    	 // reports "foo".
	    	 String enteredCubes = (String)new_value;
	    	 String key = null;
	    	 StringTokenizer st = new StringTokenizer(enteredCubes, ",");
	    	 int enteredCount = st.countTokens();
	    	 String invalidCubes = "";
	    	 String validCubes = "";
	    	 int inValidCount = 0;
	    	 int validCount = 0;
	    	 
	    	 for (int i = 0; i < enteredCount; i++)
	    	 {
	    		key = st.nextToken().trim();
	    		String tempKey = key.toUpperCase();
	    		// With no server cube list, `cubeNames` is empty, so every entered name is
	    		// reported as invalid.
	    		if (viewer.cubeNames.get(tempKey) == null)
	    		{
					if (inValidCount > 0)
		    			 invalidCubes += ",";
		    		 invalidCubes += key;
		    		 inValidCount++;
	    		}
	    		else
	    		{
		    		if (validCount > 0)
		    			validCubes += ",";
		    		 validCubes += key;
		    		 validCount++;
	    		}
	    	 } 
	    	 
	         if (invalidCubes.length() > 0)
	         {
	        	 ModelException me = new ModelException(ErrorMessage.INVALID_CUBE_NAME);
	    		 me.setParam(0,invalidCubes);
	    		 me.setParam(1,viewer.cubeList);
	    		 WindowUtil.errDlg("Invalid Data", me);
	    		 // Only the valid names are kept, in the user's own case and order; `new_value` is
	    		 // replaced too, so the final store writes the same text.
	    		 viewer.data[row][4] = validCubes;
	    		 new_value = validCubes;
	    		 fireTableRowsUpdated(row,row);
	    	 }			
	      }
	      
	      else if (column == 5)
	      {
	    	  // Aggregates are checked only for DIMENSION rows: each comma-separated entry must
	    	  // parse as the item's type, so for an INTEGER item "1,2,x" fails at "x".
	    	  if(((String)viewer.data[row][3]).equals(DIMENSION))
			  {
			  Vector vector = viewer.parseAggregates((String)new_value);
			  for(int i =0;i<vector.size();i++)
			  {
			  if (!viewer.isValidValue((String)vector.elementAt(i),(String)viewer.data[row][1]))
			  {
		        is_valid_Aggregates = false;
		        is_valid_value = true;
		        break;
		      }
			 else
				 viewer.valueChanged = true;			  
			  }
			  
			  }
	    	 // The cell is cleared before the final check, so a rejected aggregates entry leaves
	    	 // it empty instead of keeping the old text.
	    	 viewer.data[row][5] = "";
	      }
     
	      
	      // This branch runs only for null or blank names, because an overlong name has already
	      // returned.
	      if( !is_valid_name )
	     {
	    	 if ( (cName.trim()).length() == 0)
	    	 {
	    		 ModelException sof = new ModelException( ErrorMessage.INVALID_UDA_NAME_BLANK );
	    		 Log.println(0, "TemplateElementViewer.setValueAt: " + sof);
	    		 WindowUtil.errDlg("Invalid Data", sof);
	    	 }
	    	 else
	    	 {
	    		 // Any other invalid name gets a fixed error code with the name as its parameter.
	    		 ModelException sof = new ModelException( 21039L, cName );
	    		 Log.println(0, "TemplateElementViewer.setValueAt: " + sof);
	    		 WindowUtil.errDlg("Invalid Data", sof);
	    	 }
	     }
	      else if( !is_unique_name )
	      {
	        Log.println(0, "TemplateElementViewer.setValueAt: " + new_value);
	        WindowUtil.errDlg(ErrorMessage.DUPLICATE_DATA_ITEM, (String)new_value);
	      }
	      else if ( !is_valid_value)
	      {
	         Log.println(0, "TemplateElementViewer.setValueAt: " + new_value);
	         WindowUtil.errDlg("Invalid data", ErrorMessage.INVALID_DATA_ITEM_VALUE, (String)new_value);
	      }
	      
	      else if ( !is_valid_Aggregates)
	      {
	         Log.println(0, "TemplateElementViewer.setValueAt: " + new_value);	         
	         WindowUtil.errDlg("Invalid data", ErrorMessage.INVALID_AGGREGATES_VALUE, (String)new_value);
	         }
	       else{
	    	  // The cell is stored only when every check passed; for columns 3 and 4 `new_value`
	    	  // may already have been replaced above.
	    	  viewer.data[row][column] = new_value;
	      }
	    }

	 /**
	  * Sets the value cell to the default for the type, such as "false" for BOOLEAN, "0" for
	  * INTEGER and LONG, "0.0" for FLOAT, and "" for STRING. An unknown type gets an error dialog
	  * and keeps its old value.
	  */
	 protected void setDefaultValue(int row, Object type)
	 {
	   if(type.equals("BOOLEAN"))
	     viewer.data[row][2] = "false";
	     
	   else if(type.equals("INTEGER"))
	     viewer.data[row][2] = "0";
	   
	   else if(type.equals("FLOAT"))
	     viewer.data[row][2] = "0.0";
	   
	   else if(type.equals("STRING"))
	     viewer.data[row][2] = "";

	   else if(type.equals("LONG"))
	     viewer.data[row][2] = "0";

	   else if(type.equals("BIGDECIMAL"))
	   {
	     // A BigDecimal built from "0.00" keeps two decimal places, so the default is the text
	     // "0.00".
	     BigDecimal b = new BigDecimal("0.00");
	     viewer.data[row][2] = b.toString();
	   }
	   else if(type.equals("DATE"))
	   {
	     // The current time is formatted in the same medium date-time form that `isValidValue`
	     // parses.
	     DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
	     viewer.data[row][2] = df.format(new Date());
	   }
	   else
	   {
	     Log.println(0, "TemplateElementViewer.setDefaultValue: ");
	     WindowUtil.errDlg(ErrorMessage.UNKNOWN_DATA_REF_TYPE, type.toString());
	   }
	   // This runs even for an unknown type, so the row is marked changed and redrawn in every
	   // case.
	   viewer.valueChanged = true;
	   fireTableRowsUpdated(row,row);
	 }
	}
	  
	 /**
	  * A press with a click count of two or more redraws the selected cell and marks the view as
	  * changed, just like a key event.
	  */
	 public void mousePressed( MouseEvent event )
	 {
	    int row = dataItemTable.getSelectedRow();
	    int colomn = dataItemTable.getSelectedColumn();
	   
	    // On a double-click both this method and `mouseClicked` run, so the cell is redrawn twice;
	    // the flag result is the same.
	    if ( event.getClickCount() >= 2 )
	    {
	    	dataModel.fireTableCellUpdated(row, colomn);
	    	keyTyped = true;
	    }
	  
	 }
	 
	 public void mouseReleased( MouseEvent event )
	 {

	 }
	 
	 public void mouseEntered( MouseEvent event )
	 {

	 }
	 
	 public void mouseExited( MouseEvent event )
	 {
	  
	 }
	 
	 /**
	  * Double-clicks are also handled here, on the click event that follows the press.
	  */
	 public void mouseClicked( MouseEvent event )
	 {
	    int row = dataItemTable.getSelectedRow();
	    int colomn = dataItemTable.getSelectedColumn();
	   
	    if ( event.getClickCount() >= 2 )
	   {
	    	dataModel.fireTableCellUpdated(row, colomn);
	    	keyTyped = true;
	    }
	    
	 }
	 
	/**
	 * Splits on commas and trims each part; empty parts between commas are skipped, so "sum,, avg"
	 * gives "sum" and "avg", and "" gives an empty vector.
	 */
	private Vector parseAggregates(String str){
	 	Vector vector = new Vector();
	 	StringTokenizer st = new StringTokenizer(str, ",");
	 	while(st.hasMoreTokens())
	 		vector.addElement(st.nextToken().trim());
	 	return vector;
	}


	/**
	 * Draws each cell as a borderless text field showing the value's text, or nothing for null.
	 */
	private static class HtmlTableCellRenderer extends JTextField implements TableCellRenderer 
	   {
			private final TemplateElementViewer viewer;

			private HtmlTableCellRenderer(TemplateElementViewer viewer)
			   {
				 this.viewer = viewer;
			   }
			
			   public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex )
			   {
			// The same component is reused for each cell, so the text and border are set again on
			// every call.
			setText(value == null ? "" : value.toString());
			setBorder(null);
			   return this;
			   }
	   }
	/**
	 * Cache for `getColumnClass`, filled on the first lookup of a column whose row-0 value is
	 * null.
	 */
	static Class stringClass;

	/**
     * Formats a millisecond timestamp as a date/time string, returning the
     * value unchanged if it is not a number.
     */
    private String getStringForDateType(String value)
    {
      // A null or non-numeric value makes `parseLong` throw; the catch then returns the input, so
      // null stays null and text that is already a formatted date is shown unchanged.
      try {
          Date d = new Date(Long.parseLong(value));

          DateFormat df = DateFormat.getDateTimeInstance (DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
          return df.format(d);
      }

      catch(Exception e)
      {
          return value;
      }
    }
    /**
     * Loads the named class, rethrowing a missing class as an error.
     *
     * @param className  The class name to resolve.
     * @return Resolved, loaded class object.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // The checked exception becomes an error, so `getColumnClass` can call this without a
            // throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Localized title for the tab that shows this panel.
     */
    public String getTabTitle() {
    	return msgCat.getMsg("User-defined Attributes");
    }
}
