package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.common.XMLValidator;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A panel for creating JDBC event. Extend this class to create your own JDBC event panel.
 *
 */
public abstract class JdbcEventPanel extends EventTypePanel implements EventBrowser, ItemListener
{

  private int operations;
  private MessageCatalog msgCat;
  private JdbcBrowser myBrowser;
  private TriggerDef viewingTrg;
  private JComboBox schemaCombo = new JComboBox();
  private JComboBox tblCombo = new JComboBox();
  private JCheckBox insertChkBx = new JCheckBox();
  private JCheckBox updateChkBx = new JCheckBox();
  private JCheckBox deleteChkBx = new JCheckBox();

  /**
   * Create a JDBC event panel.
   *
   * @param parentPanel the parent trigger tab panel
   * @param confNode     the <pre>&lt;EventType></pre> element in the configuration file
   * @param name         the <pre>name</pre> attribute of the element
   *
   * @exception Exception if an error occurs
   */
  public JdbcEventPanel (TriggerTabPanel parentPanel, Node confNode, String name) throws Exception
  {
    // The name given here identifies the panel to the parent; the display name read from the Name
    // element is what setTrigger and applyChanges use as the event name.
    super(parentPanel, name);
    String displayName = DOMUtils.textValueOf(confNode, "Name",true);
    super.setDisplayName(displayName);
    msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    // The browser must exist before buildUI, which fills the schema list from it. A configuration
    // error thrown here stops the panel from being built.
    myBrowser = createBrowser(parentPanel, confNode, name);
    buildUI();
  }

  private void buildUI() throws Exception
  {
    //create Operations panel
    JPanel operationsPanel = new JPanel();
    operationsPanel.setLayout(new BoxLayout(operationsPanel, BoxLayout.Y_AXIS));
    operationsPanel.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Operation")));
    insertChkBx.setName("insertChkBx");
    insertChkBx.setText(msgCat.getMsg("Insert"));
    insertChkBx.addItemListener(this);
    operationsPanel.add(insertChkBx);
    updateChkBx.setName("updateChkBx");
    updateChkBx.setText(msgCat.getMsg("Update"));
    updateChkBx.addItemListener(this);
    operationsPanel.add(updateChkBx);
    deleteChkBx.setName("deleteChkBx");
    deleteChkBx.setText(msgCat.getMsg("Delete"));
    deleteChkBx.addItemListener(this);
    operationsPanel.add(deleteChkBx);

    //shrink schema and table combo boxes
    schemaCombo.setName("schemaCombo");                                    
    // Listeners are attached only after this model is set, so the initial fill does not reach
    // itemStateChanged.
    schemaCombo.setModel(new DefaultComboBoxModel(myBrowser.getSchemas()));           
    // The width is fixed so that long schema or table names do not stretch the layout. The ipadx
    // of 60 used below is added to it, so each combo is laid out about 110 pixels wide.
    Dimension schemasize = new Dimension(50, schemaCombo.getPreferredSize().height);
    schemaCombo.setPreferredSize(schemasize);
    schemaCombo.setMinimumSize(schemasize);
    tblCombo.setMinimumSize(schemasize);
    tblCombo.setPreferredSize(schemasize);
    tblCombo.setName("tblCombo");

    //add components
    setLayout(new GridBagLayout());
    // The grid has labels in columns 0-1, combos in column 2, and operations in column 5 spanning
    // both rows. Columns 3 and 4 hold nothing, so GridBagLayout gives them no width.
    add(operationsPanel,
        new GridBagConstraints(5,0,1,2,0.0,0.0,
                               GridBagConstraints.NORTHWEST, 
                               GridBagConstraints.NONE,
                               new Insets(0,10,0,10),
                               0,0));
    add(tblCombo,
        new GridBagConstraints(2,1,1,1,0.0,0.0,
                               GridBagConstraints.NORTHWEST, 
                               GridBagConstraints.HORIZONTAL,
                               new Insets(10,5,0,0),
                               60,0));    
    add(new JLabel(msgCat.getMsg("Table:")),
        new GridBagConstraints(1,1,1,1,0.0,0.0,
                               GridBagConstraints.NORTHWEST, 
                               GridBagConstraints.NONE,
                               new Insets(10,5,0,0),
                               0,0));
    add(schemaCombo,
        new GridBagConstraints(2,0,1,1,0.0,0.0,
                               GridBagConstraints.NORTHWEST, 
                               GridBagConstraints.HORIZONTAL,
                               new Insets(5,5,0,0),
                               60,0));
    add(new JLabel(msgCat.getMsg("Application:")),
        new GridBagConstraints(0,0,2,1,0.0,0.0,
                               GridBagConstraints.NORTHWEST, 
                               GridBagConstraints.NONE,
                               new Insets(5,0,0,0),
                               0,4));

    //add event listener
    schemaCombo.addItemListener(this);
    tblCombo.addItemListener(this);

    // With no schemas the table list stays empty, and validateChanges then rejects the panel.
    if (schemaCombo.getItemCount() > 0)
      tblCombo.setModel(new DefaultComboBoxModel(
                                      myBrowser.getTableNames((String)schemaCombo.getSelectedItem())));
  }

  /**
   * Invoked when an item has been selected or deselected by the user. Fire event change event.
   */
  public void itemStateChanged(ItemEvent evt)
  {

    // Events are not filtered by state. A combo reports both the deselected and the selected item,
    // so one schema change reloads the table list on each of those events.
    if (evt.getSource() == schemaCombo)
    {
      try
      {
        tblCombo.setModel(new DefaultComboBoxModel(myBrowser.getTableNames((String)schemaCombo.getSelectedItem())));
        fireEventChange("schemaCombo");
      }
      catch(SQLException sqle)
      {
        Log.println(0, "JdbcEventPanel.Schema.itemStateChanged(): "
                            + sqle);
        WindowUtil.errDlg(ErrorMessage.TRIGGER_JDBC_BROWSING_ERROR, sqle);
        // The old schema's tables are dropped so that none of them can stay selected. The empty
        // list then fails validateChanges.
        tblCombo.removeAllItems();
      }
    }
    else if (evt.getSource() == tblCombo)
    {
      fireEventChange("tblCombo");
    }
    else if (evt.getSource() instanceof JCheckBox)
    {
      JCheckBox bx = (JCheckBox)evt.getSource();

      // All three check boxes report the same "operations" key.
      fireEventChange("operations");
    }
  }

  /**
   * Gets the event browser associated with this event type panel.
   *
   * @return the <code>EventBrowser</code>
   */
  public EventBrowser getBrowser()
  {
    // The panel is its own EventBrowser. myBrowser is only the JDBC helper it delegates to.
    return this;
  }

  /**
   * Sets the trigger associated with this trigger definition
   *
   * @param viewTrg the trigger definition to be associated with
   */
  public void setTrigger(TriggerDef viewTrg)
  {
    setTrigger(viewTrg, null);
  }
  
  /**
   * Sets the trigger associated with this trigger definition, from the specified hint.xml if it is not null.
   *
   * @param viewTrg the trigger definition to be associated with
   * @param hintXmlDom the hint.xml DOM Document, or null
   */
  public void setTrigger(TriggerDef viewTrg, Document hintXmlDom)
  {
    viewingTrg = viewTrg;
    try
    {
      // A hint document takes precedence. The control conditions are not read, even when
      // loadFromHintXml returns false.
      if (hintXmlDom != null)
      {
        loadFromHintXml(hintXmlDom);
        return;
      }
          
      // conds[0] must be the event name, matching the order applyChanges writes. With fewer than
      // four conditions the array access throws, and the catch below reports it as 21056.
      String[] conds = viewingTrg.getControlConditions();
      if (conds.length <= 0)
        return;
      
      String s = getEventNameFromXPath(conds[0]);
      // The event name is compared case-insensitively with the display name. Conditions for
      // another event leave the panel as it is.
      if (s.equalsIgnoreCase(getDisplayName()))
      {
        // The schema is set before the table because selecting it reloads the table list.
        schemaCombo.setSelectedItem(getSchemaFromXPath(conds[1]));
        tblCombo.setSelectedItem(getTableFromXPath(conds[2]));
        boolean[] ops = getOperationsFromXPath(conds[3]);
        insertChkBx.setSelected(ops[0]);
        updateChkBx.setSelected(ops[1]);
        deleteChkBx.setSelected(ops[2]);
      }        
    }
    catch(Throwable t)
    {
      // Any failure, including a ParseException, is logged and shown. Fields set before the
      // failure stay as they are.
      Log.println(0, "JdbcEventPanel.setTrigger(): "+t);
      t.printStackTrace();
      WindowUtil.errDlg(ErrorMessage.TRIGGER_ERROR_PARSING_CONDITIONS, t);
    }
  }

  /**
   * Clear the panel.
   */
  public void clear()
  {
    insertChkBx.setSelected(false);
    updateChkBx.setSelected(false);
    deleteChkBx.setSelected(false);
    // Changing the schema fires itemStateChanged, which reloads the table list before the table is
    // reset.
    schemaCombo.setSelectedIndex(0);
    // The table list may be empty after a failed lookup or for a schema with no tables.
    if (tblCombo.getItemCount() > 0)
    {
      tblCombo.setSelectedIndex(0);
    }
    // A single "All" change is sent after the individual events the resets above may have fired.
    fireEventChange(new EventTypeChangeEvent(this, getDisplayName(), "All"));
  }

  /**
   * Close this panel.
   */
  public void close()
  {
    try
    {
      // Errors are only printed, so close never throws to the caller.
      myBrowser.close();
    }
    catch(Throwable t)
    {
      t.printStackTrace();
    }
  }

  /**
   * Sets if this panel can be changed.
   *
   * @param canEdit true if this panel can be changed
   */
  public void setEditable(boolean canEdit)
  {
    schemaCombo.setEnabled(canEdit);
    tblCombo.setEnabled(canEdit);
    insertChkBx.setEnabled(canEdit);
    updateChkBx.setEnabled(canEdit);
    deleteChkBx.setEnabled(canEdit);
  }

  /**
   * Applies the changes back the trigger definition.
   */
  public void applyChanges()
  {
    String s;
    try
    {
      // The event name is always written first, because setTrigger reads it from conds[0]. A null
      // from any getXPathFor method means the subclass adds no condition for that part.
      viewingTrg.addControlCondition(getXPathForEventName(getDisplayName()));
      //schema
      s = getXPathForSchema((String)schemaCombo.getSelectedItem());
      if (s != null) 
        viewingTrg.addControlCondition(s);
      //table
      s =  getXPathForTable((String)tblCombo.getSelectedItem());
      if (s != null) 
        viewingTrg.addControlCondition(s);
      //operations
      s =  getXPathForOperations(insertChkBx.isSelected(),
                                        updateChkBx.isSelected(),deleteChkBx.isSelected());
      if (s != null) 
        viewingTrg.addControlCondition(s);
    }
    catch(ModelException mex)
    {
      // Only ModelException is handled. Conditions added before the failure remain on the trigger.
      Log.println(0, "JdbcEventPanel.applyChanges(): "+mex);      
      WindowUtil.errDlg(mex.getErrorCode(), mex);
    }

  }

  private JdbcBrowser createBrowser(TriggerTabPanel parentPanel, Node confNode, String name) throws Exception
  {
    String datasourceName = DOMUtils.textValueOf(confNode, "DataSourceName", true);

    // Each required property that is missing is both shown in a dialog and thrown, so the
    // constructor fails.
    if (datasourceName == null || datasourceName.length() == 0)
    {
      ModelException mex =  
      new ModelException(21050L, "DataSourceName");
      WindowUtil.errDlg(mex.getErrorCode(), mex);
      throw mex;
    }

    DataSourceConfParser prsr = DataSourceConfParser.getInstance(parentPanel.getWFApp().getWFSession());
    Hashtable dsProps = prsr.getDsProperties(datasourceName);

    String dbDriver = (String)dsProps.get("DriverClassName");
    if (dbDriver == null || dbDriver.length() == 0)
    {
      ModelException mex =  
      new ModelException(21050L, "DriverClassName : " + datasourceName);
      WindowUtil.errDlg(mex.getErrorCode(), mex);
      throw mex;
    }

    String dburl = (String)dsProps.get("URL");
    if (dburl == null || dburl.length() == 0)
    {
      ModelException mex =  
      new ModelException(21050L, "URL : " + datasourceName);
      WindowUtil.errDlg(mex.getErrorCode(), mex);
      throw mex;
    }

    // UserName and Password are optional and are passed on as null when absent.
    String dbuser = null;
    String dbpwd = null;
    dbuser = (String)dsProps.get("UserName");
    dbpwd = (String)dsProps.get("Password");

    return createJdbcBrowser(dbDriver, dburl, dbuser, dbpwd);
  }

  /**
   * Create a JDBC browser.
   *
   * @param dbDriver database driver class name
   * @param dburl connection url
   * @param dbuser user name for db connection
   * @param dbpwd  password for db connection
   *
   * @return the JDBC browser
   *
   * @throws Exception if an error occurs
   */
  protected JdbcBrowser createJdbcBrowser(String dbDriver, String dburl, String dbuser, String dbpwd)
    throws Exception
  {
    // Subclasses may override this to supply their own browser.
    return new JdbcBrowser(dbDriver, dburl, dbuser, dbpwd);
  }

  /**
   * Get the element names relating to this event.
   *
   * @return the element names relating to this event.
   */
  public String[] getElementNames()
  {
    try
    {
      return myBrowser.geColumnNames((String)schemaCombo.getSelectedItem(),
				     (String)tblCombo.getSelectedItem());
    }
    catch(SQLException sqle)
    {
      Log.println(0, "JdbcEventPanel.getElementNames(): "
                          + sqle);
      WindowUtil.errDlg(ErrorMessage.TRIGGER_JDBC_BROWSING_ERROR, sqle);
      // An empty array, not null, is returned on failure.
      return new String[0];
    }
  }

  /**
   * Return true if the triggering act involves before-after 
   * (for example, attribute changes)
   */
  public boolean requiresBeforeAfter()
  {
    // True when Update is selected, or when Insert and Delete are both selected.
    return updateChkBx.isSelected() || 
          (insertChkBx.isSelected() && deleteChkBx.isSelected());          
  }
  
  /**
   * Get the default Before/After setting.
   */
  public String getDefaultBeforeAfterValue()
  {
    String rslt = msgCat.getMsg("After");
    // "Before" is used only for Delete alone. Every other combination, including none, gives
    // "After". Both values are localized strings.
    if (deleteChkBx.isSelected() && !insertChkBx.isSelected() && !updateChkBx.isSelected())
      rslt = msgCat.getMsg("Before");
    return rslt;
  }

  /**
   * Find out the data items that correspond to an element and report their names and data types.
   *
   * @param name the name of element
   * @return names and data types of corresponding data items
   */
  public String[] getDataItemRefTypeForElement(String name)
  {
    try
    {
      return myBrowser.getDataItemRefTypeForColumn((String)schemaCombo.getSelectedItem(),
					  (String)tblCombo.getSelectedItem(),
					  name);
    }
    catch(Throwable ex)
    {
      Log.println(0, "JdbcEventPanel.getDataItemRefTypeForElement(): "
                          + ex);
      WindowUtil.errDlg(ErrorMessage.TRIGGER_JDBC_BROWSING_ERROR, ex);
      // null is returned on any failure.
      return null;
    }
  }

  /**
   * Create a new data item in the given plan that corresponds to an element.
   *
   * @param elementName name of element
   * @param udaName name of the data item
   * @param onPlan the plan on which to create the data item
   * @return the data item just created
   */
  public DataItemRef createNewDataItemRefForElement(String elementName, String udaName,
					     Plan onPlan) throws ModelException
  {
    try
    {
      return myBrowser.createNewDataItemRefForElement((String)schemaCombo.getSelectedItem(),
					     (String)tblCombo.getSelectedItem(),
					     elementName, udaName, onPlan);
    }
    catch(SQLException ex)
    {
      Log.println(0, "JdbcEventPanel.createNewDataItemRefForElement(): "
                          + ex);
      WindowUtil.errDlg(ErrorMessage.TRIGGER_JDBC_BROWSING_ERROR, ex);
      // null is returned on an SQL failure. A ModelException is passed to the caller.
      return null;
    }
  }

  /**
   * Get data type scale for the given element
   *
   * @param name the name of element
   * @return the data type scale of the element
   */
  public int getDataTypeScale(String name)
  {
    try
    {
      return myBrowser.getDataTypeScaleForColumn((String)schemaCombo.getSelectedItem(),
                                                 (String)tblCombo.getSelectedItem(),name);
    }
    catch(Throwable t)
    {
      Log.println(0, "JdbcEventPanel.getDataTypeScale(): "
                           + t);
      WindowUtil.errDlg(ErrorMessage.TRIGGER_JDBC_BROWSING_ERROR, t);
      // 0 is returned on failure, which cannot be told apart from a real scale of 0.
      return 0;
    }
  }

  /**
   * Validate the settings currently entered in the panel.
   *
   * @return true if the settings are valid
   */
  public boolean validateChanges()
  {
    // Empty lists (21054) are reported before missing operations (21055).
    if (schemaCombo.getItemCount() == 0 || tblCombo.getItemCount() == 0)
    {
      WindowUtil.errDlg(ErrorMessage.TRIGGER_JDBC_SCHEMA_TBL_NOT_SELECTED, "");
      return false;
    }
    else if (!insertChkBx.isSelected() && !updateChkBx.isSelected() && !deleteChkBx.isSelected())
    {
      WindowUtil.errDlg(ErrorMessage.TRIGGER_JDBC_OPERATION_NOT_SELECTED, "");
      return false;
    }
    return true;
  }

  String createHintXml()
  {
    // This produces a fragment with no single root, for example
    // <EventType>JDBC</EventType><Schema>S</Schema><Table>T</Table><Operations><Insert>true</Insert><Update>false</Update><Delete>false</Delete></Operations>.
    // It must be placed inside an enclosing element, because loadFromHintXml reads these as
    // children of the document element.
    StringBuffer sb = new StringBuffer("<EventType>JDBC</EventType>");
    sb.append("<Schema>").append(XMLValidator.checkString(
                               (String)schemaCombo.getSelectedItem()));
    sb.append("</Schema><Table>").append(XMLValidator.checkString(
                               (String)tblCombo.getSelectedItem()));
    // The booleans are written as "true" or "false", which Boolean.valueOf reads back in
    // getOperationsFromHintXml.
    sb.append("</Table><Operations><Insert>").append(insertChkBx.isSelected());
    sb.append("</Insert><Update>").append(updateChkBx.isSelected());
    sb.append("</Update><Delete>").append(deleteChkBx.isSelected());
    sb.append("</Delete></Operations>");

    return sb.toString();
  }

  private boolean loadFromHintXml(Document doc)
    throws Exception
  {
    String s = DOMUtils.textValueOf(doc.getDocumentElement(), "EventType",true);
    // The comparison is case-insensitive, so the "JDBC" written by createHintXml matches.
    if (s != null && s.equalsIgnoreCase("jdbc"))
    {                  
      //schema
      s = getSchemaNameFromHintXml(doc);
      if (s == null)
        return false;
      // The schema is set before the table because selecting it reloads the table list. A name not
      // in the list leaves the non-editable combo's selection unchanged.
      schemaCombo.setSelectedItem(s);        
      //table
      s = getTableNameFromHintXml(doc);
      // An early false return keeps any field already set.
      if (s == null)
        return false;
      tblCombo.setSelectedItem(s);
      //operations
      boolean[] ops = getOperationsFromHintXml(doc);
      insertChkBx.setSelected(ops[0]);
      updateChkBx.setSelected(ops[1]);
      deleteChkBx.setSelected(ops[2]);
      return true;
    }
    return false;
  }
  
  /**
   * Return the schema name set in the EventFilter xml of hint-xml or null if not found.
   * 
   * @param hintXmlDoc     the root Document of the hint.xml,
   * @return the schema name set in hint-xml or null if not found
   */
  protected String getSchemaNameFromHintXml(Document hintXmlDoc)
    throws Exception
  {
    return DOMUtils.textValueOf(hintXmlDoc.getDocumentElement(), "Schema", true);
  }
  
  /**
   * Return the event condition table name set in the EventFilter xml of hint-xml or null if not found.
   * 
   * @param hintXmlDoc     the root Document of the hint.xml,
   * @return the event condition table name set in hint-xml or null if not found
   */
  protected String getTableNameFromHintXml(Document hintXmlDoc)
    throws Exception
  {
    return DOMUtils.textValueOf(hintXmlDoc.getDocumentElement(), "Table", true);
  }
  
  /**
   * Return the event conditions set in EventFilter xml of hint-xml; all false if not found.
   * 
   * @param hintXmlDoc     the root Document of the hint.xml,
   * @return the selcected conditions set in the hint-xml, index 0: for Insert, 1: for Update and 2: for Delete
   */
  protected boolean[] getOperationsFromHintXml(Document hintXmlDoc)
    throws Exception
  {
    boolean[] rslt = new boolean[3];
    for (int i=0; i<rslt.length; i++) rslt[i] = false;
    
    // Without an Operations element, all three stay false.
    Node opsNode = DOMUtils.getFirstNodeByTagName(hintXmlDoc.getDocumentElement(), "Operations");
    if (opsNode == null)
      return rslt;
    
    String s = DOMUtils.textValueOf(opsNode, "Insert", true);    
    // A missing element gives null, and Boolean.valueOf(null) is false. Any text other than "true"
    // (in any case) is also false.
    rslt[0] = Boolean.valueOf(s).booleanValue();
    s = DOMUtils.textValueOf(opsNode, "Update", true);
    rslt[1] = Boolean.valueOf(s).booleanValue();
    s = DOMUtils.textValueOf(opsNode, "Delete", true);
    rslt[2] = Boolean.valueOf(s).booleanValue();
    
    return rslt;
  }

  /**
   * Returns the XPath expression that represents a selected event name. 
   * @param eventName  the event name
   */
  public abstract String getXPathForEventName(String eventName);

  /**
   * Returns the XPath expression that represents the selected schema. 
   * @param schemaName  the schema name
   */
  public abstract String getXPathForSchema(String schemaName);

  /**
   * Returns the XPath expression that represents the selected table. 
   * @param tableName  the table name
   */
  public abstract String getXPathForTable(String tableName);

  /**
   * Returns the XPath expression that represents the selected operations. 
   * @param Insert  if "Insert" operations are selected
   * @param Update  if "Update" operations are selected
   * @param Delete  if "Delete" operations are selected
   */
  public abstract String getXPathForOperations(boolean Insert, boolean Update, boolean Delete);
  
  /**
   * Return the event name set in the XPath.
   *
   * @param xpath0 the xpath string
   * @return the event name
   * @exception ParseException if fails to parse the xpath string
   */
  public abstract String getEventNameFromXPath(String xpath0) throws ParseException;
  
  /**
   * Return the schema name set in the XPath.
   *
   * @param xpath1 the xpath string
   * @return the schema name
   * @exception ParseException if fails to parse the xpath string
   */
  public abstract String getSchemaFromXPath(String xpath1) throws ParseException;
  
  /**
   * Return the table name set in the XPath.
   *
   * @param xpath2 the xpath string
   * @return the table name
   * @exception ParseException if fails to parse the xpath string
   */
  public abstract String getTableFromXPath(String xpath2) throws ParseException;
  
  /**
   * Return the conditions set in the XPath.
   *
   * @param xpath3 the xpath string
   * @return the selcected conditions set in the xpath, index 0: for "Insert", 1: for "Update" and 2: for "Delete"
   * @exception ParseException if fails to parse the xpath string
   */
  public abstract boolean[] getOperationsFromXPath(String xpath3) throws ParseException;
}
