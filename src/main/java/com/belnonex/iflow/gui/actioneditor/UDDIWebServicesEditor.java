/*
 * Builds and runs a modal dialog that configures a workflow action calling a SOAP web service
 * described by a WSDL document. show builds six tabs, loads the action's stored argument list into
 * them, and on OK updateAction writes the fields back as a tagged list, in the same positions
 * populateValues reads. Choosing a WSDL location fills the service, port and operation combo boxes
 * from the parsed service list. Picking an operation loads its template request message, SOAP
 * action and endpoint. The request can be edited as XML text or as an XPath-to-value table, built
 * by the nested SAX handler and merged back by XPath; the Output tab maps UDAs to response XPaths,
 * and the Test tab sends the message and shows the reply.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.OperationInfo;
import com.belnonex.iflow.gui.util.PortInfo;
import com.belnonex.iflow.gui.util.ServiceInfo;
import com.belnonex.iflow.gui.util.WSDLParser;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.utilities.XPATHUtils;
import com.belnonex.iflow.common.ErrorMessage;
import com.softwareag.fresno.base.gui.tc.editor.TCOkCancelHelpListener;
import com.softwareag.fresno.base.gui.tc.event.TCActionEventDispatcher;
import com.softwareag.xbridge.gui.exc.custom.EXModifiable;
import com.softwareag.xbridge.gui.exc.editor.EXUDDIBrowserPanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Acts as its own listener for buttons, tab changes and combo selections. It is also the
 * OK/Cancel/Help listener and the modifiable target for the nested UDDI browser dialog. Most state
 * lives in the Swing fields below, which buildUI creates and later methods read.
 */
public class UDDIWebServicesEditor extends ActionEditorImpl implements ActionListener, ChangeListener,ItemListener,TCOkCancelHelpListener,EXModifiable{

    /**
     * Row and column counts for the mapping tables. The output table starts with 16 blank rows of
     * 2 columns; the input table starts empty because its rows come from parsing the request
     * message.
     */
    private static final int MIN_NO_OF_COLS = 2;
    private static final int MAX_NO_OF_COLS = 2;
    private static final int MIN_NO_OF_ROWS = 0;
    private static final int MAX_NO_OF_ROWS = 16;

    /**
     * Button bar and panel of the UDDI browser dialog. Both are created anew in invokeUDDIBrowser
     * and read by the actionOn* callbacks, so those callbacks only work once the browser has been
     * opened.
     */
    private TCOkCancelHelpPanel ochPanel;
    private EXUDDIBrowserPanel browsePanel;
    private JDialog brwDlg;
    
    /**
     * Context menu on the request text area; its items insert {{...}} tags at the caret through
     * actionPerformed.
     */
    protected JPopupMenu popup;
    protected JMenu menuField;
    protected JMenuItem menuJs;
    
    protected JMenu  menuXml;
    protected JMenuItem menuJsXml;
    
    private JPanel mainPanel;
    private JButton btnOk,btnCancel,btnHelp;
    private JTabbedPane tabbedPaneWs;
    private JPanel generalTab;
    private JLabel lblName,lblDesc,lblWsdlLoc;
    private JTextField txtName,txtWsdlLoc;
    private JButton btnBrw;
    private JTextArea txtDesc;
    private JPanel operationsTab;
    private JLabel lblService,lblPort,lblOperation;
    private JComboBox cbxService,cbxPort,cbxOperation;
    private JPanel inputTab;
    private JCheckBox chkInputUda;
    private JLabel lblPickInputUda,lblInputSoapMsg;
    private JButton btnXml;
    private JComboBox cbxInputUda;
    
    protected JTextArea txtInputSoapMsg;
    protected JTable tblInputMapping;
    
    private JPanel outputTab;
    private JLabel lblUdaMapping;
    /**
     * Package-visible output mapping table. createOutputTable replaces the whole table object
     * whenever rows are loaded, added or removed, so code must not keep a long-lived reference to
     * it.
     */
    JTable tblUdaMapping;
    private JButton btnAdd,btnRemove;
    private JButton btnShowRespMsg;
    private JScrollPane descSpane = new JScrollPane();
    /**
     * Scroll pane whose view switches between the request text area and the input mapping table,
     * driven by the XML/Table button.
     */
    JScrollPane inputSpane  = new JScrollPane();
    private JScrollPane outputSpane = new JScrollPane();
    private JScrollPane xpathSpane = new JScrollPane();
    private JScrollPane testOutputSpane = new JScrollPane();
    private JPanel securityTab;
    private JLabel lblUserName, lblPwd;
    private JTextField txtUserName;
    private JPasswordField txtPwd;
    private JPanel testTab;
    private JLabel lblOutputSoapMsg;
    private JTextArea txtOutputSoapMsg;
    private JButton btnTest;

    private JDialog dlg;

    /**
     * Flags passed to reconstructJTable that choose between appending a blank row and deleting the
     * selected rows.
     */
    private static int REMOVE_ROW = 1;
    private static int ADD_ROW = 0;

    /**
     * Last request message before the request-from-UDA checkbox cleared it; it is restored when
     * the box is unticked. It is also refreshed whenever an operation template is loaded.
     */
    private String previousInputMsg = "";
    /**
     * WSDL URL last parsed successfully. parseWsdlAndPopulate reparses only when the location
     * field differs from it, ignoring case. A parse failure resets it to empty so the next visit
     * retries.
     */
    private String previousWsdlUrl = ""; 
    private String previousServiceName  ="";
    private String previousPortName = "";
    private String previousOperationName = "";
    /**
     * Tab that was selected before the current change, used by stateChanged to notice the user
     * leaving the Input tab.
     */
    private int perviousTabIndex = 0;

    /**
     * Localized column headings built in the constructor; createInputTable also looks up its
     * columns by these headings.
     */
    private String[] columnNamesForUdaMapping;
    private String[] columnNamesForInputMapping;

    /**
     * SOAP action and endpoint of the chosen operation, set by setInputSoapMessageText or read
     * from the stored additional parameters. The Test button calls the service only when the
     * endpoint is non-null, and updateAction stores empty strings in place of null.
     */
    private String soapAction = null;
    private String serviceEndPointUrl  = null;
    /**
     * Proxy host and port read from server options in show and passed on every test invocation.
     */
    private String httpProxyHost = null;
    private String httpProxyPort = null;

    
    /**
     * Services parsed from the WSDL; each holds ports, which hold operations. It stays null until
     * parseWsdlAndPopulate first succeeds and becomes an empty list after a failed parse.
     */
    private List serviceList; 
	/**
	 * Constructor
	 */
	public UDDIWebServicesEditor() {
		super();
		this.columnNamesForUdaMapping = new String[]{msgCat.getMsg("UDA Name"),msgCat.getMsg("XPath Expression")};
		this.columnNamesForInputMapping = new String[]{msgCat.getMsg("XPath"),msgCat.getMsg("Value")};
	}
	/**
	 * {@inheritDoc}
	 */
    public void show(){
        Log.println(3,"UDDIWebServicesEditor: show");
        // The UI must exist before populateValues, which writes into its fields, and before
        // enableControls.
        buildUI();
        try{
            this.httpProxyHost = wfs.getServerOption(BaseSystemEnvironment.kWSHttpProxyHost);
            this.httpProxyPort = wfs.getServerOption(BaseSystemEnvironment.kWSHttpProxyPort);
            // Proxy settings are applied only when both host and port are non-empty.
            // System.setProperty changes them for the whole JVM, not just for this dialog.
            if(httpProxyHost != null && httpProxyHost.length() >0 && httpProxyPort != null && httpProxyPort.length() > 0){
                System.setProperty("http.proxyHost", this.httpProxyHost);
                System.setProperty("http.proxyPort", this.httpProxyPort);
            }
            populateValues();
        }catch (Exception ex) {
            Log.printStack(0, ex);
            WindowUtil.errDlg(ErrorMessage.INVALID_INPUT_PARAMETER, ex.getMessage());
        }
        // Runs even after a load error so that the controls still reflect the edit mode. The
        // dialog is modal, so show returns only after OK or Cancel disposes it.
        enableControls();
        dlg.show();
    }

    /**
     * Fills the tabs from the stored action. For an existing action the argument list is read by
     * position: 0 WSDL URL, 1 service, 2 port, 3 operation, 4 request UDA, 5 request message, 6
     * output mapping XML, 7 attachments, 8 user name, 9 password, 11 additional parameters. This
     * matches the order updateAction writes.
     */
    private void populateValues() throws Exception{
        Log.println(3,"UDDIWebServicesEditor: populateValues");
        this.txtName.setText(action.getActionName());
        this.txtDesc.setText(action.getActionDescription());
        // A brand new action has no argument list, so only the name and description are filled.
        if(!this.brandNewAction){
            String[] list = Utils.getParametersList(action.getArgumentsUDANames());
            // Webservice URL
            String url = JSConversions.unquote4JS(list[0]);
            this.txtWsdlLoc.setText(url);
            Log.println(3,"Wsdl Location : "+url);
            // Service
            this.removeListener();
            String service = JSConversions.unquote4JS(list[1]);
            this.cbxService.addItem(service);
            this.cbxService.setSelectedItem(service);
            Log.println(3,"Service : "+service);
            // Port
            String port = JSConversions.unquote4JS(list[2]);
            this.cbxPort.addItem(port);
            this.cbxPort.setSelectedItem(port);
            Log.println(3,"Port : "+port);
            //Operation
            String opn = JSConversions.unquote4JS(list[3]);
            this.cbxOperation.addItem(opn);
            this.cbxOperation.setSelectedItem(opn);  
            Log.println(3,"Operation : "+opn);
            this.addListener();
            // Request UDA 
            String reqUda = JSConversions.unquote4JS(list[4]);
            // An empty stored UDA means the message was typed in, so the selection is cleared.
            // enableControls later reads that -1 index to untick the checkbox.
            if(reqUda !=null && reqUda.length() >0 ){
                this.cbxInputUda.setSelectedItem(reqUda);
            }else {
                this.cbxInputUda.setSelectedIndex(-1);
            }
            Log.println(3,"Request Uda : "+reqUda);
            String reqMsg = JSConversions.unquote4JS(list[5]);
            this.txtInputSoapMsg.setText(reqMsg);
            Log.println(3,"Request Msg : "+reqMsg);
            
            // With onLoad true, the parse fills the combo boxes and selects the stored names but
            // keeps the stored message instead of replacing it with the operation's template.
            if(this.inEditMode){
                this.parseWsdlAndPopulate(service, port, opn,true);
            }
            // The input table is rebuilt from the stored message whether or not the dialog is in
            // edit mode, so a view-only dialog still shows the mapping.
            this.populateInputMappingTable(this.txtInputSoapMsg);
            // Output Parameters {UDA name, Xpath}
            String xpathXmlText = JSConversions.unquote4JS(list[6]);
            Log.println(3,"Output UDA Mapping : "+xpathXmlText);
            // The table always gets at least 16 rows. For example, 3 stored mappings give 16 rows
            // with the first 3 filled, while 20 mappings give exactly 20 rows.
            if(xpathXmlText != null && xpathXmlText.length()>0){
                try{
                    // If the stored mapping fails to parse, the error is logged and the output
                    // table keeps the 16 blank rows created by buildUI.
                    Document doc = DOMUtils.convertStringToDocument(xpathXmlText);
                    Map params = constructParams(doc,"//UDAName");
                    Object[][] rows = null;
                    if( (params.size()) >UDDIWebServicesEditor.MAX_NO_OF_ROWS){
                        rows = this.getBlankTableData(params.size(), UDDIWebServicesEditor.MIN_NO_OF_COLS);
                    }else{
                        rows = this.getBlankTableData(UDDIWebServicesEditor.MAX_NO_OF_ROWS,UDDIWebServicesEditor.MIN_NO_OF_COLS);
                    }
                    this.createOutputTable(columnNamesForUdaMapping,rows);
                    // Rows are filled in the map's key order, which a Hashtable does not fix, so
                    // the displayed order of mappings can differ from the saved order. A UDA
                    // mapped twice keeps only one XPath.
                    Set keys = params.keySet();
                    Iterator iter = keys.iterator();
                    int row = 0;
                    while (iter.hasNext()){
                        String udaName = (String)iter.next();
                        String xPath = (String)params.get(udaName);
                        this.tblUdaMapping.setValueAt(udaName,row,0);
                        this.tblUdaMapping.setValueAt(xPath,row,1);
                        row++;
                    }
                }catch(Exception e){
                    Log.printStack(0, e);
                    Log.println(0,"UDDIWebServicesEditor: populateValues(): "+e.getMessage());
                }
            }
            // Security parameters
            String attachments = JSConversions.unquote4JS(list[7]);
            this.txtUserName.setText(JSConversions.unquote4JS(list[8]));
            this.txtPwd.setText(JSConversions.unquote4JS(list[9]));
            // The additional-parameters block at index 11 is read only when the list is long
            // enough to contain it; index 10 is not read.
            if(list.length > 11){
                String additionalParams = JSConversions.unquote4JS(list[11]);
                this.setAdditionalParams(additionalParams);
            }
        }
    }

    /**
     * Serializes the dialog into the action's argument list, one tagged entry per field, in the
     * positions populateValues reads back. Any exception shows an error dialog, and the action's
     * arguments are left unchanged because they are set only at the end.
     */
    private void updateAction() {
        Log.println(3,"UDDIWebServicesEditor: updateAction");
        try {
            // Empty {{Field  }} tags are stripped first so that they are not saved into the
            // request message.
            this.removeAllEmptyFieldTags();
            this.action.setActionName(txtName.getText());
            this.action.setActionDescription(txtDesc.getText());
            StringBuffer inputList = new StringBuffer();
            // WSDL URL
            inputList.append(Utils.makeETags(this.txtWsdlLoc.getText(),true));
            // Service
            inputList.append(Utils.makeETags((String)this.cbxService.getSelectedItem(),true));
            // Port
            inputList.append(Utils.makeETags((String)this.cbxPort.getSelectedItem(),true));
            // Operation
            inputList.append(Utils.makeETags((String)this.cbxOperation.getSelectedItem(),true));
            // Input Uda
            inputList.append(Utils.makeETags((String)this.cbxInputUda.getSelectedItem(),true));
            // Request Soap Msg
            inputList.append(Utils.makeETags(this.txtInputSoapMsg.getText(),true));
            // Output Parameters {UDA name, Xpath}
            String xpathXmlText = constructDataMappingXML(this.plan,this.tblUdaMapping);
            inputList.append(Utils.makeETags(xpathXmlText,true));
            // Attachments
            inputList.append(Utils.makeETags("attachments",true));
            // Security Parameters
            inputList.append(Utils.makeETags(this.txtUserName.getText(),true));
            inputList.append(Utils.makeETags(this.txtPwd.getText(),true));
            inputList.append(Utils.makeETags("sec",false));
            // Additional Parameters
            Properties props = new Properties();
            // Null values are replaced with empty strings because Properties, being a Hashtable,
            // rejects null values.
            if(this.soapAction == null){
                this.soapAction = "";
            }
            if(this.serviceEndPointUrl == null) {
                this.serviceEndPointUrl = "";
            }
            props.setProperty("SoapAction",this.soapAction);
            props.setProperty("ServiceEndPointURL",this.serviceEndPointUrl);
            inputList.append(Utils.makeETags(this.getAdditionalParams(props),true));
            this.action.setArgumentsUDANames(inputList.toString());
            Log.println(3,"UDDIWebServicesEditor: updateAction "+this.action.toString());
        }catch (Exception e) {
            Log.printStack(0,e);
            ModelException me = new ModelException(ErrorMessage.FAILED_TO_CREATE_UPDATE_JAVAACTION, e);
            me.setParam(0, this.action.getActionName());
            WindowUtil.errDlg("Invalid Data", me);
        }
    }

    /**
     * {@inheritDoc}
     */
	public void actionPerformed(ActionEvent event) {
		Log.println(3, "UDDIWebServicesEditor: actionPerformed");
		
		// if the user has been editing the table save the changes.
		saveJTablePartialEdits(this.tblInputMapping);
		saveJTablePartialEdits(this.tblUdaMapping);
		
		// Dispatches on the event source. OK, Test and the table-to-text switch all depend on the
		// table edits committed just above.
		Object obj = event.getSource();
		if (obj ==  this.btnOk) {
            // A validation failure leaves the dialog open; validateEntries has already switched to
            // the tab with the problem.
            if(!this.validateEntries()){
                return;
            }
            // When the table view is shown, its values are merged into the message before
            // updateAction serialises it.
            if(!this.btnXml.getActionCommand().equalsIgnoreCase("TABLE")){
                this.updateInputMsgUsingXpath(this.txtInputSoapMsg.getText()); 
            }
            this.updateAction();
            dlg.dispose();
        }else if (obj ==  this.btnCancel) {
            dlg.dispose();
        }else if (obj == this.btnHelp) {
            GVApplet ag = (GVApplet)AppletList.getApplet("GPUI");
            if (ag != null){
                ag.showHelpSection("UDDIWebServicesActionEditor.html");
            }
          
        }else if(obj ==  this.btnTest){
            Log.println(0,"Soap Action : " + this.soapAction);
            Log.println(0,"Service End point : " + this.serviceEndPointUrl);
            Log.println(0,"SOAP Req Msg : "+this.txtInputSoapMsg.getText());
            // An empty message only triggers an error and a switch to the text view; the checks
            // below still run.
            if(this.txtInputSoapMsg.getText().trim().length() == 0 ){
                WindowUtil.errDlg(ErrorMessage.INVALID_INPUT_PARAMETER, msgCat.getMsg("SOAP Request Message is empty."));
                this.tabbedPaneWs.setSelectedIndex(2);
                this.inputSpane.getViewport().setView(txtInputSoapMsg);
                this.btnXml.setText(msgCat.getMsg("Table"));
                this.btnXml.setActionCommand("TABLE");
            }
            
            this.removeAllEmptyFieldTags();
            String reqStr = this.txtInputSoapMsg.getText();
            // A message that still contains {{ holds variables that only the workflow can resolve.
            // The test is therefore refused, and the tags are highlighted in the text view.
            if(reqStr.trim().length() != 0 && reqStr.indexOf("{{") != -1){
                WindowUtil.errDlg(ErrorMessage.INVALID_INPUT_PARAMETER, msgCat.getMsg("Testing can only be done with actual values and not with variables."+
                        "\n Replace variables/expressions with actual values in the SOAP request message."));
                this.tabbedPaneWs.setSelectedIndex(2);
                this.inputSpane.getViewport().setView(txtInputSoapMsg);
                this.btnXml.setText(msgCat.getMsg("Table"));
                this.btnXml.setActionCommand("TABLE");
                this.setToHiglight();
                return;
            }
            
            // The endpoint is known only after an operation has been chosen or the stored
            // parameters have been loaded. On failure the error dialog appears and the response
            // area keeps its previous text.
            if(this.serviceEndPointUrl != null){
                try{
                    WSDLParser wp = new WSDLParser();
                    // The request is sent with the entered credentials and the proxy values read
                    // in show.
                    String response = wp.invokeService(this.soapAction,this.serviceEndPointUrl,this.txtInputSoapMsg.getText(),this.txtUserName.getText(),this.txtPwd.getText(),"localhost",this.httpProxyHost,this.httpProxyPort);
                    this.txtOutputSoapMsg.setText(response);
                }catch(Exception e){
                    WindowUtil.errDlg(msgCat.getMsg("Error occured while invoking the service"),e);
                    Log.printStack(0,e);
                    return;
                }
            }
        }else if(obj ==  this.btnAdd){
            // Add appends a blank row and Remove deletes the selected rows; both rebuild the
            // output table.
            this.reconstructJTable(this.ADD_ROW, this.tblUdaMapping);
        }else if(obj ==  this.btnRemove){
            this.reconstructJTable(this.REMOVE_ROW, this.tblUdaMapping);
        }else if(obj ==  this.btnXml){
            // Command XML means the table is currently showing. Its values are merged into the
            // text by XPath, the text view is shown with its {{...}} tags highlighted, and the
            // button then offers Table.
            if(btnXml.getActionCommand().equals("XML")){
                this.updateInputMsgUsingXpath(this.txtInputSoapMsg.getText()); 
                this.inputSpane.getViewport().setView(txtInputSoapMsg);
                this.btnXml.setText(msgCat.getMsg("Table"));
                this.btnXml.setActionCommand("TABLE");
                this.setToHiglight();
            }else{
                // Switching to the table requires well-formed XML, because the table is rebuilt by
                // parsing the text.
                if(!this.isValidateSoapRequestMessage(this.txtInputSoapMsg.getText())){
                    return;
                }
                this.populateInputMappingTable(this.txtInputSoapMsg);
                this.inputSpane.getViewport().setView(tblInputMapping);
                this.btnXml.setText(msgCat.getMsg("XML"));
                this.btnXml.setActionCommand("XML");
            }
        }else if (obj ==  this.chkInputUda){
            JCheckBox cb = (JCheckBox)obj;
            // Ticking the box takes the request from a string UDA: the typed message is kept in
            // previousInputMsg and the text area is cleared, and unticking restores it. For
            // example, typed text <a>1</a> disappears when the box is ticked and returns when it
            // is unticked, but any test response is cleared.
            if(cb.isSelected()){
                this.cbxInputUda.setEnabled(true);
                // The first string UDA is preselected only when the plan has any.
                if(this.getUDAList("STRING").length>0){
                    this.cbxInputUda.setSelectedIndex(0);    
                }
                this.txtInputSoapMsg.setEditable(false);
                this.previousInputMsg = this.txtInputSoapMsg.getText();
                this.txtInputSoapMsg.setText("");
                this.txtOutputSoapMsg.setText("");
                this.btnXml.setEnabled(false);
                this.tblInputMapping.setEnabled(false);
            }else{
                this.cbxInputUda.setSelectedIndex(-1);
                this.cbxInputUda.setEnabled(false);
                this.txtInputSoapMsg.setEditable(true);
                this.txtInputSoapMsg.setEnabled(true);
                this.txtInputSoapMsg.setText(this.previousInputMsg);
                this.btnXml.setEnabled(true);
                this.tblInputMapping.setEnabled(true);
            }
        }else if (obj ==  this.btnBrw){
            this.invokeUDDIBrowser();
        }else if(obj instanceof JMenuItem){
            JMenuItem mi = (JMenuItem)obj;
            String strToReplace = mi.getName();
            this.insertSpecialTag(this.txtInputSoapMsg,strToReplace);
        } 
	}
    /**
     * {@inheritDoc}
     */
	public void itemStateChanged(ItemEvent event) {
        Log.println(3,"UDDIWebServicesEditor: itemStateChanged "+event.getStateChange());
        // A change of combo box selection fires a DESELECTED event and then a SELECTED event. Only
        // the SELECTED one is handled, so each change rebuilds the lists once.
        if (event.getStateChange() != ItemEvent.SELECTED) { 
           return;
        }
        Object obj = event.getSource();
        if(  obj == this.cbxOperation || obj == this.cbxPort  || obj == this.cbxService){
            JComboBox cb = (JComboBox)obj;
            if(obj == this.cbxService){
                String newServiceName = (String)cb.getSelectedItem();
                if(newServiceName !=null && !previousServiceName.equalsIgnoreCase(newServiceName)){
                    this.previousServiceName = newServiceName;
                }
            }
            if(obj == this.cbxPort){
                String newPortName = (String)cb.getSelectedItem();
                if(newPortName !=null && !previousPortName.equalsIgnoreCase(newPortName)){
                    this.previousPortName = newPortName;
                }   
            }
            if(obj == this.cbxOperation){
                String newOperationName = (String)cb.getSelectedItem();
                if(newOperationName !=null && !previousOperationName.equalsIgnoreCase(newOperationName)){
                    this.previousOperationName = newOperationName;
                }
            }
            // updateControls cascades the change down the service, port and operation chain and
            // then reloads the request template.
            this.updateControls(cb);
        } 
	}
	/**
	 * {@inheritDoc}
	 */
    public void stateChanged(ChangeEvent evt) {
        Log.println(3,"UDDIWebServicesEditor: stateChanged");
        JTabbedPane pane = (JTabbedPane)evt.getSource();
        int tabIndex = pane.getSelectedIndex();

        // Tab 1 is Operations: opening it reparses the WSDL only if the location changed, and then
        // replaces the request message with the selected operation's template. Tab 2 is Input,
        // whose {{...}} tags are re-highlighted.
        if (tabIndex == 1){
            this.parseWsdlAndPopulate("","","",false);
        }else if (tabIndex == 2){
            this.setToHiglight();
        }
        // Leaving the Input tab while the table view is showing merges the table into the message
        // text, so the other tabs and the test see the current values.
        if(this.inEditMode){
            if(tabIndex != 2){
                if(this.perviousTabIndex == 2){
                    if(!this.btnXml.getActionCommand().equalsIgnoreCase("TABLE")){
                        this.updateInputMsgUsingXpath(this.txtInputSoapMsg.getText()); 
                    }
                }
            }  
        }
        // Recorded after the change is handled, so the next change knows which tab was left.
        this.perviousTabIndex = tabIndex;
    }

    /**
     * Inserts the tag text at the caret. A null or empty tag is ignored, and a
     * BadLocationException from an out-of-range caret is swallowed.
     */
    private void insertSpecialTag(JTextArea ta,String strToReplace){
        Log.println(3,"UDDIWebServicesEditor: replaceFlowerBrackets : "+strToReplace);
        try{
            if( strToReplace != null && strToReplace.length()!= 0){
                int caretPos = ta.getCaretPosition();
                javax.swing.text.Document doc = ta.getDocument();
                ta.getText();
                doc.insertString(caretPos,strToReplace,null);
            	
            }
        }catch(BadLocationException e){
        	
        }
    }

    /**
     * Reports whether the caret sits inside a {{...}} tag by pairing the nearest {{ before the
     * caret with the first }} at or after it. For "a {{Field x}} b" with the caret at 5, }} is
     * found at 11 and {{ at 2, giving {{Field x}} and true. With no }} ahead of the caret or no {{
     * behind it, the result is false.
     */
    protected boolean isCaretBetweenFlowerBrkts(JTextArea ta){
        Log.println(3,"UDDIWebServicesEditor: isCaretBetweenFLowerBrkts :");
        try{
            int caretPos = ta.getCaretPosition();
            String content = ta.getText();
            int endPos = content.indexOf("}}",caretPos);
            if(endPos == -1){
                return false;
            }
            String subStr = content.substring(0,caretPos);
            int stPos = subStr.lastIndexOf("{{");
            if( stPos == -1){
                return false;
            }
            String actualTag = content.substring(stPos,endPos+2);
            return (actualTag.startsWith("{{") && actualTag.endsWith("}}"));
        }catch(Exception e){
        return false;
        }
    }

    /**
     * Parses the WSDL named in the location field and rebuilds the three combo boxes. It does this
     * only in edit mode and only when the URL is non-empty and differs, ignoring case, from the
     * last one parsed; otherwise it does nothing, so revisiting the Operations tab keeps the
     * user's choices. The name arguments select a stored service, port and operation, and empty
     * names select the first of each.
     */
    private void parseWsdlAndPopulate(String serviceName,String portName,String operationName,boolean onLoad){
        Log.println(3,"UDDIWebServicesEditor: parseWsdlAndPopulate : "+this.inEditMode);
        String wsdlUrl = this.txtWsdlLoc.getText().trim();
        if(this.inEditMode){
            if(wsdlUrl.length() > 0 && (!wsdlUrl.equalsIgnoreCase(this.previousWsdlUrl))){
                if(!this.previousWsdlUrl.equalsIgnoreCase(wsdlUrl)){
                    try{
                        WSDLParser builder = new WSDLParser();
                        this.serviceList = builder.parseWSDL(wsdlUrl);
                        this.previousWsdlUrl = wsdlUrl;
                    }catch(Exception e){
                        Log.printStack(0,e);
                        this.serviceList = Collections.synchronizedList(new ArrayList());
                        this.previousWsdlUrl = "";
                        WindowUtil.errDlg(ErrorMessage.INVALID_INPUT_PARAMETER,e.getMessage());
                        this.tabbedPaneWs.setSelectedIndex(0);
                        return;
                    }
                    // Listeners stay off while the combo boxes are refilled, so the adds and
                    // selections here do not re-enter updateControls.
                    this.removeListener();
                    this.cbxService.removeAllItems();
                    this.cbxPort.removeAllItems();
                    this.cbxOperation.removeAllItems();
                    Iterator iter1 = serviceList.iterator();
                    int i=0;
                    while (iter1.hasNext()) {
                        ServiceInfo service = (ServiceInfo) iter1.next();
                        Iterator iter2 =service.getPorts();
                        this.cbxService.addItem(service.getName());
                        // For an existing action with a stored service name, every service is
                        // listed but only the matching one is descended into. Otherwise only the
                        // first service is descended into, so the port list holds just that
                        // service's ports.
                        if ((!this.brandNewAction) && (serviceName != null && serviceName.length() != 0)) {
                            if ((serviceName != null) && (serviceName.length() > 0) && (service.getName().equalsIgnoreCase(serviceName))) {
                                this.cbxService.setSelectedItem(serviceName);
                            } else {
                                i++;
                                continue;
                            }
                        }else {
                            if (i == 0) {
                                this.cbxService.setSelectedIndex(0);
                            } else {
                                continue;
                            }
                        }
                        // Ports follow the same rule. All ports of the chosen service are listed,
                        // but only the matching port, or the first port when no name is stored,
                        // has its operations added.
                        int j=0;
                        while(iter2.hasNext()){
                            PortInfo port = (PortInfo) iter2.next();
                            this.cbxPort.addItem(port.getName());
                            if((!this.brandNewAction) && (portName != null && portName.length() != 0)){
                                if((portName !=null) && (portName.length()>0) && (port.getName().equalsIgnoreCase(portName) )){
                                    this.cbxPort.setSelectedItem(portName);
                                } else {
                                    j++;
                                    continue;
                                }
                            }else {
                            	if (j == 0) {
                            	   this.cbxPort.setSelectedIndex(0);
                            	} else {
                            	   continue;
                            	}
                            }
                            Iterator iter3 = port.getOperations();
                            int k=0;
                            // Every operation of the chosen port is listed. With a stored name the
                            // matching operation is selected; otherwise the combo box keeps its
                            // automatic first selection.
                            while(iter3.hasNext()){
                                OperationInfo operInfo = (OperationInfo) iter3.next();
                                this.cbxOperation.addItem(operInfo.getName());
                                if((!this.brandNewAction) && (operationName != null && operationName.length() != 0)){
                                    if((operationName !=null) && (operationName.length()>0) && (operInfo.getName().equalsIgnoreCase(operationName) )){
                                        this.cbxOperation.setSelectedItem(operationName);
                                    }
                                }else {
                                	if (j == 0){
                                	    this.cbxPort.setSelectedIndex(0);
                                	} 
                                }
                                k++;
                            }
                            j++;
                        }
                        i++;
                    }
                } 
                this.addListener();
                // A parse triggered by the user loads the selected operation's template; a parse
                // at load time keeps the stored message.
                if(!onLoad){
                    this.setInputSoapMessageText();
                }
            }
        }
    }

    /**
     * Rebuilds the lists below the combo box that changed, using serviceList, and then reloads the
     * request template. A new service lists all its ports and the first port's operations and
     * selects the first of each. A new port lists its operations and selects the first. A new
     * operation only reloads the template.
     */
    private void updateControls(JComboBox objGotChanged){
        Log.println(3,"UDDIWebServicesEditor: updateControls");
        if(objGotChanged == null ){
            return;
        }
        Vector vPorts = new Vector();
        Vector vOperations = new Vector();
        String toBeSelectedPort = "";
        String toBeSelectedOperation = "";
        String srvName = (String)this.cbxService.getSelectedItem();
        String ptName = (String)this.cbxPort.getSelectedItem();
        if(objGotChanged == this.cbxService){
            Iterator iter1 = this.serviceList.iterator();
            int i=0;
            while (iter1.hasNext()) {
                ServiceInfo service = (ServiceInfo) iter1.next();
                Iterator iter2 =service.getPorts();
                if(srvName.equalsIgnoreCase(service.getName())){
                    // Item listeners on the dependent combo boxes are detached during the rebuild
                    // so that it does not recurse into itemStateChanged.
                    this.cbxPort.removeItemListener(this);
                    this.cbxOperation.removeItemListener(this);
                    this.cbxPort.removeAllItems();
                    this.cbxOperation.removeAllItems();
                    int j=0;
                    while(iter2.hasNext()){
                        PortInfo port = (PortInfo) iter2.next();
                        this.cbxPort.addItem(port.getName());
                        if(j==0){
                            toBeSelectedPort = port.getName();
                        }
                        Iterator iter3 = port.getOperations();
                        int k=0;
                        // Only the first port (j equal to 0) contributes operations, since that is
                        // the port selected below.
                        while(j==0 && iter3.hasNext()){
                            OperationInfo operInfo = (OperationInfo) iter3.next();
                            this.cbxOperation.addItem(operInfo.getName());
                            if(k==0){
                                toBeSelectedOperation = operInfo.getName();
                            }
                            k++;
                        }
                        j++;
                    }
                    this.cbxPort.setSelectedItem(toBeSelectedPort);
                    this.cbxOperation.setSelectedItem(toBeSelectedOperation);
                    this.cbxPort.addItemListener(this);
                    this.cbxOperation.addItemListener(this);
                }
                i++;
            }
        }
        if(objGotChanged == this.cbxPort){
            Iterator iter1 = this.serviceList.iterator();
            int i=0;
            while (iter1.hasNext()) {
                ServiceInfo service = (ServiceInfo) iter1.next();
                Iterator iter2 =service.getPorts();
                if(srvName.equalsIgnoreCase(service.getName())){
                    int j=0;
                    while(iter2.hasNext()){
                        PortInfo port = (PortInfo) iter2.next();
                        if(ptName.equalsIgnoreCase(port.getName())){
                            this.cbxOperation.removeItemListener(this);
                            this.cbxOperation.removeAllItems();
                            Iterator iter3 = port.getOperations();
                            int k=0;
                            while(iter3.hasNext()){
                                OperationInfo operInfo = (OperationInfo) iter3.next();
                                this.cbxOperation.addItem(operInfo.getName());
                                if(k==0){
                                    toBeSelectedOperation = operInfo.getName();
                                }
                                k++;
                            }
                            this.cbxOperation.setSelectedItem(toBeSelectedOperation);
                            this.cbxOperation.addItemListener(this);
                        }
                        j++;
                    }
                }
                i++;
            }
        }
        this.setInputSoapMessageText();
    }

    /**
     * Finds the operation named by the three combo boxes, comparing names without regard to case.
     * It loads that operation's template request message, SOAP action and endpoint, then rebuilds
     * the input mapping table from the new message. If no operation matches, the message and both
     * values stay as they were.
     */
    private void setInputSoapMessageText(){
        Log.println(3,"UDDIWebServicesEditor: setInputSoapMessageText");
        String opName = (String)this.cbxOperation.getSelectedItem();
        String ptName = (String)this.cbxPort.getSelectedItem();
        String srvName = (String)this.cbxService.getSelectedItem();
        Log.println(3,"setInputSoapMessageText >>> Current values  : "+opName+" >>> "+ptName+" >>> "+srvName);
        Iterator iter1 = this.serviceList.iterator();
        while (iter1.hasNext()) {
            ServiceInfo service = (ServiceInfo) iter1.next();
            if(!service.getName().equalsIgnoreCase(srvName)){
                continue;
            }
            Iterator iter2 = service.getPorts();
            while(iter2.hasNext()){
                PortInfo port = (PortInfo) iter2.next();
                if(!port.getName().equalsIgnoreCase(ptName)){
                    continue;
                }
                Iterator iter3 = port.getOperations();
                while(iter3.hasNext()){
                    OperationInfo operInfo = (OperationInfo) iter3.next();
                    if(!operInfo.getName().equalsIgnoreCase(opName)){
                        continue;
                    }
                    this.txtInputSoapMsg.setText(operInfo.getRequestSoapMessage());
                    this.soapAction = operInfo.getSoapActionURI();
                    this.serviceEndPointUrl = operInfo.getTargetURL();
                    // The template becomes the text that is restored when the request-from-UDA box
                    // is unticked.
                    this.previousInputMsg = this.txtInputSoapMsg.getText();
                    populateInputMappingTable(this.txtInputSoapMsg);
                    return;
                }
            }
        }
    }

    /**
     * Applies the edit mode to the input controls; outside edit mode the dialog is view-only and
     * OK is disabled. For an existing action in edit mode, the request-from-UDA checkbox is ticked
     * exactly when populateValues selected a stored UDA.
     */
    private void enableControls(){
        Log.println(3,"UDDIWebServicesEditor: enableControls");
        this.txtName.setEnabled(this.inEditMode);
        this.txtDesc.setEnabled(this.inEditMode);
        this.txtWsdlLoc.setEnabled(this.inEditMode);
        this.btnBrw.setEnabled(this.inEditMode);
        this.cbxService.setEnabled(this.inEditMode);
        this.cbxPort.setEnabled(this.inEditMode);
        this.cbxOperation.setEnabled(this.inEditMode);
        this.cbxInputUda.setEnabled(this.inEditMode);
        if(this.brandNewAction){
            this.chkInputUda.setSelected(false);
            this.cbxInputUda.setSelectedIndex(-1);
            this.cbxInputUda.setEnabled(false);
            this.txtInputSoapMsg.setEnabled(true);
        }else{
            if(this.inEditMode){
                if(this.cbxInputUda.getSelectedIndex() == -1){
                    this.chkInputUda.setSelected(false);
                    this.cbxInputUda.setEnabled(false);
                    this.txtInputSoapMsg.setEnabled(true);
                }else{
                    this.chkInputUda.setSelected(true);
                    this.cbxInputUda.setEnabled(true);
                    this.txtInputSoapMsg.setEnabled(false);
                }
            }else{
                this.chkInputUda.setEnabled(this.inEditMode);
                this.cbxInputUda.setEnabled(this.inEditMode);
                this.txtInputSoapMsg.setEnabled(this.inEditMode);
            }
        }
        this.tblInputMapping.setEnabled(this.inEditMode);
        this.tblUdaMapping.setEnabled(this.inEditMode);
        this.btnAdd.setEnabled(this.inEditMode);
        this.btnRemove.setEnabled(this.inEditMode);
        this.btnShowRespMsg.setEnabled(this.inEditMode);
        this.txtUserName.setEnabled(this.inEditMode);
        this.txtPwd.setEnabled(this.inEditMode);
        // -----------------------------------------------------------------
        //  Setting all the textareas, and textboxes disabled color to black.
        // -----------------------------------------------------------------
        this.txtName.setDisabledTextColor(Color.black);
        this.txtDesc.setDisabledTextColor(Color.black);
        this.txtWsdlLoc.setDisabledTextColor(Color.black);
        this.txtInputSoapMsg.setDisabledTextColor(Color.black);
        this.txtUserName.setDisabledTextColor(Color.black);
        this.txtPwd.setDisabledTextColor(Color.black);
        // -----------------------------------------------------------------
        this.btnOk.setEnabled(this.inEditMode);
    }

    /**
     * This is a helper method used by the action editor. This returns the names of the UDA's of the
     * specified type.
     *
     * @param  type the UDA type to match, or "*" for all UDAs
     * @return an array of strings representing the UDA names.
     */
    private String[] getUDAList(String type){
        Log.println(3,"UDDIWebServicesEditor: getUDAList");
        String[] udaList = new String[0];
        Vector udasOfIntrest = new Vector();
        try {
            if( this.plan != null) {
                DataItemRef[] drefs = this.plan.getDataItemRefs();
                if (drefs != null) {
                    for (int i = 0; i < drefs.length; i++) {
                        if (type.equalsIgnoreCase(drefs[i].getType()) || type.equals("*")) {
                            udasOfIntrest.add(drefs[i].getName());
                        }
                    }
                }
            }
            udaList = new String[udasOfIntrest.size()];
            udasOfIntrest.toArray(udaList);
        }catch (Exception e) {
            Log.printStack(0,e);
            Log.println(0,"No UDAs will be populated.");
        }
        return udaList;
    }

	/**
	 * Creates the modal dialog with absolute positioning and adds the six tabs. Their order
	 * matters, because tab titles are set by index below and stateChanged treats index 1 as
	 * Operations and 2 as Input. Listeners are registered only after all tabs exist, since buttons
	 * such as Add and Remove are created inside the tab builders. The popup menu comes last
	 * because it needs the request text area.
	 */
	private void buildUI() {
        Log.println(3,"UDDIWebServicesEditor: buildUI");
        
        this.dlg = new JDialog();
        this.dlg.setTitle(msgCat.getMsg("Action editor")+ " - " + msgCat.getMsg("WebServices"));
        this.mainPanel = new JPanel();
        this.btnOk = new JButton();
        this.btnCancel = new JButton();
        this.btnHelp = new JButton();

        // Null layout: every component is placed with setBounds inside the fixed 700 by 435
        // window, which is made non-resizable below.
        dlg.setSize(700, 435);
        this.mainPanel.setLayout(null);
        this.dlg.getContentPane().add(this.mainPanel);
        this.mainPanel.setBounds(0,0,700,435);

        this.tabbedPaneWs = new JTabbedPane();
        this.generalTab = this.makeGeneralTab();
        this.tabbedPaneWs.add(this.generalTab);
        this.operationsTab = this.makeOperationsTab();
        this.tabbedPaneWs.add(this.operationsTab);
        this.inputTab = this.makeInputTab();
        this.tabbedPaneWs.add(this.inputTab);
        this.outputTab = this.makeOutputTab();
        this.tabbedPaneWs.add(this.outputTab);
        this.securityTab = this.makeSecurityTab();
        this.tabbedPaneWs.add(this.securityTab);
        this.testTab = makeTestTab();
        this.tabbedPaneWs.add(this.testTab);

        this.btnOk.setText(msgCat.getMsg("Ok"));
        this.mainPanel.add(this.btnOk);
        this.btnOk.setBounds(237,380,74,25);
        this.btnCancel.setText(msgCat.getMsg("Cancel"));
        this.mainPanel.add(this.btnCancel);
        this.btnCancel.setBounds(322,380,74,25);
        this.btnHelp.setText(msgCat.getMsg("Help"));
        this.mainPanel.add(this.btnHelp);
        this.btnHelp.setBounds(407,380,74,25);
        this.mainPanel.add(this.tabbedPaneWs);
        this.tabbedPaneWs.setBounds( 0,0,696,372);
        this.tabbedPaneWs.setSelectedIndex(0);
        this.tabbedPaneWs.setSelectedComponent(this.generalTab);
        this.tabbedPaneWs.setTitleAt(0,msgCat.getMsg("General"));
        this.tabbedPaneWs.setTitleAt(1,msgCat.getMsg("Operations"));
        this.tabbedPaneWs.setTitleAt(2,msgCat.getMsg("Input"));
        this.tabbedPaneWs.setTitleAt(3,msgCat.getMsg("Output"));
        this.tabbedPaneWs.setTitleAt(4,msgCat.getMsg("Security"));
        this.tabbedPaneWs.setTitleAt(5,msgCat.getMsg("Test"));

        this.btnOk.addActionListener(this);
        this.btnCancel.addActionListener(this);
        this.btnHelp.addActionListener(this);
        this.btnAdd.addActionListener(this);
        this.btnRemove.addActionListener(this);
        this.btnShowRespMsg.addActionListener(this);
        this.btnBrw.addActionListener(this);
        this.chkInputUda.addActionListener(this);
        this.tabbedPaneWs.addChangeListener(this);
        
        this.cbxService.addItemListener(this);
        this.cbxPort.addItemListener(this);
        this.cbxOperation.addItemListener(this);
        this.createPopupMenu();
		
        this.dlg.setVisible(false);
        this.dlg.setResizable(false);
        this.dlg.setModal(true);
        WindowUtil.center(this.dlg);
	}

	/**
	 * Builds the General tab: the action name, a wrapped notes area, and the WSDL location field
	 * with a Browse button that opens the UDDI browser.
	 */
	private JPanel makeGeneralTab(){
        Log.println(3,"UDDIWebServicesEditor: makeGeneralTab");
        final int STD_TAB_WIDTH = 691; //pixels
        final int STD_TAB_HEIGHT = 345; //pixels

        this.generalTab = new JPanel();
        this.lblName = new JLabel();
        this.txtName = new JTextField();
        this.lblDesc = new JLabel();
        this.txtDesc = new JTextArea();
        this.lblWsdlLoc = new JLabel();
        this.txtWsdlLoc = new JTextField();
        this.btnBrw = new JButton();
        this.descSpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        this.txtDesc.setLineWrap(true);
        this.txtDesc.setWrapStyleWord(true);
        this.generalTab.setLayout(null);
        this.generalTab.setBounds(2,24,STD_TAB_WIDTH,STD_TAB_HEIGHT);
        this.generalTab.setVisible(false);

        this.lblName.setText(msgCat.getMsg("Action name"));
        this.generalTab.add(this.lblName);
        this.lblName.setBounds(20,12,100,25);
        this.generalTab.add(this.txtName);
        this.txtName.setBounds(128,12,465,25);
        this.lblDesc.setText(msgCat.getMsg("Notes"));
        this.generalTab.add(this.lblDesc);
        this.lblDesc.setBounds(20,48,100,25);
        this.descSpane.getViewport().setView(this.txtDesc);
        this.descSpane.setBounds(128,48,465,120);
        this.generalTab.add(this.descSpane);
        this.lblWsdlLoc.setText(msgCat.getMsg("WSDL Location"));
        this.generalTab.add(this.lblWsdlLoc);
        this.lblWsdlLoc.setBounds(20,180,100,21);
        this.generalTab.add(this.txtWsdlLoc);
        this.txtWsdlLoc.setBounds(128,180,465,25);
        this.btnBrw.setText(msgCat.getMsg("Browse"));
        this.btnBrw.setBounds(596, 180, 80, 25);
        this.generalTab.add(this.btnBrw);
        return this.generalTab;
    }

    private JPanel makeOperationsTab(){
        Log.println(3,"UDDIWebServicesEditor: makeOperationsTab");
        
        final int STD_TAB_WIDTH = 691; //pixels
        final int STD_TAB_HEIGHT = 345; //pixels

        this.operationsTab = new JPanel();
        this.lblService = new JLabel();
        this.cbxService = new JComboBox();
        this.lblPort = new JLabel();
        this.cbxPort = new JComboBox();
        this.lblOperation = new JLabel();
        this.cbxOperation = new JComboBox();
        this.operationsTab.setLayout(null);
        this.operationsTab.setBounds(2,24,STD_TAB_WIDTH,STD_TAB_HEIGHT);

        this.lblService.setText(msgCat.getMsg("Service"));
        this.operationsTab.add(this.lblService);
        this.lblService.setBounds(20,12,100,20);
        this.operationsTab.add(this.cbxService);
        this.cbxService.setBounds(128,12,465,27);
        this.lblPort.setText(msgCat.getMsg("Port"));
        this.operationsTab.add(this.lblPort);
        this.lblPort.setBounds(20,60,100,20);
        this.operationsTab.add(this.cbxPort);
        this.cbxPort.setBounds(128,60,465,27);
        this.lblOperation.setText(msgCat.getMsg("Operation"));
        this.operationsTab.add(this.lblOperation);
        this.lblOperation.setBounds(20,108,100,20);
        this.operationsTab.add(this.cbxOperation);
        this.cbxOperation.setBounds(128,108,465,27);
        return this.operationsTab;
    }

	/**
	 * Builds the Input tab. It holds an initially empty mapping table, the request text area with
	 * undo support and highlight clearing on focus, and a combo box of string UDAs for taking the
	 * request from a UDA.
	 */
	private JPanel makeInputTab(){
        Log.println(3,"UDDIWebServicesEditor: makeInputTab");

        final int STD_TAB_WIDTH = 691; //pixels
        final int STD_TAB_HEIGHT = 345; //pixels

        // The table starts with zero rows; populateInputMappingTable replaces it once a message
        // exists.
        Object[][] rows = this.getBlankTableData(UDDIWebServicesEditor.MIN_NO_OF_ROWS, UDDIWebServicesEditor.MIN_NO_OF_COLS);
        this.createInputTable(this.columnNamesForInputMapping, rows);
        
        this.inputTab = new JPanel();
        this.chkInputUda = new JCheckBox();
        this.lblPickInputUda = new JLabel();
        this.lblInputSoapMsg = new JLabel();
        this.btnXml = new JButton();
        this.cbxInputUda = new JComboBox();
        this.txtInputSoapMsg= new JTextArea();
        // Focusing the text removes the {{...}} highlights; setToHiglight reapplies them when the
        // Input tab or the text view is shown again.
        txtInputSoapMsg.addFocusListener(new FocusAdapter(){
            public void focusGained(FocusEvent e){
                UDDIWebServicesEditor.this.removeHighlights(UDDIWebServicesEditor.this.txtInputSoapMsg);
            }
        });
        this.inputSpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        this.txtInputSoapMsg.setLineWrap(true);
        this.txtInputSoapMsg.setWrapStyleWord(true);
        this.txtInputSoapMsg.setTabSize(0);
        this.enableUndoInTextArea(txtInputSoapMsg);
 		
        this.inputTab.setLayout(null);
        this.inputTab.setBounds(2,24,STD_TAB_WIDTH,STD_TAB_HEIGHT);
        this.inputTab.add(this.chkInputUda);
        this.chkInputUda.setBounds(20,12,17,14);
        this.lblPickInputUda.setText(msgCat.getMsg("Pick SOAP Request from UDA"));
        this.btnXml.setText(msgCat.getMsg("XML"));
        this.btnXml.setActionCommand("XML");
        this.btnXml.setBounds(597,48,74,24);
        this.inputTab.add(this.btnXml);
        this.inputTab.add(this.lblPickInputUda);
        this.lblPickInputUda.setBounds(44,10,180,20);
        this.lblInputSoapMsg.setText(msgCat.getMsg("SOAP Request Message"));
        this.inputTab.add(this.lblInputSoapMsg);
        this.lblInputSoapMsg.setBounds(20,48,160,20);
        this.inputTab.add(this.cbxInputUda);
        this.cbxInputUda.setBounds(236,12,436,27);
        
        // The table, not the text, is the initial view, which matches the button starting with the
        // XML command.
        this.inputSpane.getViewport().setView(this.tblInputMapping);
        this.inputSpane.setBounds(20,84,650,240);
        this.inputTab.add(this.inputSpane);

        // Only string UDAs are offered as the source of the request message.
        String[] udaList = this.getUDAList("STRING");
        for(int i=0;i<udaList.length;i++){
            this.cbxInputUda.addItem(udaList[i]);
        }
        this.btnXml.addActionListener(this);
        return this.inputTab;
    }

	/**
	 * Builds the Output tab: 16 blank mapping rows, Add and Remove buttons, and a sample response
	 * button.
	 */
	private JPanel makeOutputTab(){
        Log.println(3,"UDDIWebServicesEditor: makeOutputTab");

        final int STD_TAB_WIDTH = 691; //pixels
        final int STD_TAB_HEIGHT = 345; //pixels

        this.outputTab = new JPanel();
        this.lblUdaMapping = new JLabel();
        Object[][] rows = this.getBlankTableData(UDDIWebServicesEditor.MAX_NO_OF_ROWS, UDDIWebServicesEditor.MIN_NO_OF_COLS);
        this.createOutputTable(this.columnNamesForUdaMapping, rows);
        this.btnAdd = new JButton();
        this.btnRemove = new JButton();
        this.btnShowRespMsg = new JButton();

        this.xpathSpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        this.outputTab.setLayout(null);
        this.outputTab.setBounds(2,24,STD_TAB_WIDTH,STD_TAB_HEIGHT);
        this.lblUdaMapping.setText(msgCat.getMsg("UDA Mapping"));
        this.outputTab.add(this.lblUdaMapping);
        this.lblUdaMapping.setBounds(20,12,108,25);
        this.btnAdd.setText(msgCat.getMsg("Add"));
        this.outputTab.add(this.btnAdd);
        this.btnAdd.setBounds(502,12,80,25);
        this.btnRemove.setText(msgCat.getMsg("Remove"));
        this.outputTab.add(this.btnRemove);
        this.btnRemove.setBounds(584,12,80,25);
        this.xpathSpane.getViewport().setView(this.tblUdaMapping);
        this.xpathSpane.setBounds(20,48,650,280);
        this.outputTab.add(this.xpathSpane);
        this.btnShowRespMsg.setText(msgCat.getMsg("Sample Response Message"));
        this.outputTab.add(this.btnShowRespMsg);
        this.btnShowRespMsg.setBounds(464,300,200,25);
        return this.outputTab;
    }

	/**
	 * Builds the Security tab with user name and password fields. Their values are sent with test
	 * calls and stored in the action's argument list.
	 */
	private JPanel makeSecurityTab(){
        Log.println(3,"UDDIWebServicesEditor: makeSecurityTab");

        final int STD_TAB_WIDTH = 691; //pixels
        final int STD_TAB_HEIGHT = 345; //pixels

        this.securityTab = new JPanel();
        this.lblUserName = new JLabel();
        this.txtUserName = new JTextField();
        this.lblPwd = new JLabel();
        this.txtPwd = new JPasswordField();

        this.securityTab.setLayout(null);
        this.tabbedPaneWs.add(this.securityTab);
        this.securityTab.setBounds(2,24,STD_TAB_WIDTH,STD_TAB_HEIGHT);
        this.securityTab.setVisible(false);

        this.lblUserName.setText(msgCat.getMsg("User Name"));
        this.securityTab.add(this.lblUserName);
        this.lblUserName.setBounds(20,12,100,25);
        this.securityTab.add(this.txtUserName);
        this.txtUserName.setBounds(128,12,465,25);
        this.lblPwd.setText(msgCat.getMsg("Password"));
        this.securityTab.add(this.lblPwd);
        this.lblPwd.setBounds(20,48,100,25);
        this.securityTab.add(this.txtPwd);
        this.txtPwd.setBounds(128,48,465,27);
        return this.securityTab;
    }

    /**
     * Builds the Test tab, whose button sends the current request and shows the response in a
     * wrapped text area.
     */
    private JPanel makeTestTab(){
        Log.println(3,"UDDIWebServicesEditor: makeTestTab");

        final int STD_TAB_WIDTH = 691; //pixels
        final int STD_TAB_HEIGHT = 345; //pixels

        this.testTab = new JPanel();
        this.btnTest = new JButton();
        this.txtOutputSoapMsg= new JTextArea();
        this.testOutputSpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        this.lblOutputSoapMsg = new JLabel();
        this.txtOutputSoapMsg.setLineWrap(true);
        this.txtOutputSoapMsg.setWrapStyleWord(true);
        this.txtOutputSoapMsg.setTabSize(0);

        this.testTab.setLayout(null);
        this.testTab.setBounds(2,24,STD_TAB_WIDTH,STD_TAB_HEIGHT);
        this.btnTest.setText(msgCat.getMsg("Test"));
        this.btnTest.setActionCommand("TEST");
        this.btnTest.setBounds(20,12,74,24);
        this.testTab.add(this.btnTest);
        this.lblOutputSoapMsg.setText(msgCat.getMsg("SOAP Response Message"));
        this.lblOutputSoapMsg.setBounds(20,48,160,20);
        this.testTab.add(this.lblOutputSoapMsg);
        this.testOutputSpane.getViewport().setView(this.txtOutputSoapMsg);
        this.testOutputSpane.setBounds(20,84,650,240);
        this.testTab.add(this.testOutputSpane);
        this.btnTest.addActionListener(this);
        return this.testTab;
    }

	/**
	 * Creates a new output mapping table from the given rows and installs it in its scroll pane,
	 * replacing any previous table. Column 0 is edited with a fixed list of every UDA, and column
	 * 1 with free text for the XPath.
	 */
	private void createOutputTable(String[] colHeadings,Object[][] rows) {
        Log.println(3,"UDDIWebServicesEditor: createOutputTable");
        // The UDA list is read from the plan at each rebuild, so UDAs added to the plan in the
        // meantime appear after the next Add or Remove.
        JComboBox cbxUdaNames = new JComboBox();
        String[] udaList = this.getUDAList("*");
        for(int i=0;i<udaList.length;i++){
            cbxUdaNames.addItem(udaList[i]);
        }
            this.tblUdaMapping = new JTable(rows,colHeadings){
                public boolean isCellEditable(int row, int col){
                    return true;
                }
            };
        TableColumn udaColumn = this.tblUdaMapping.getColumnModel().getColumn(0);
        udaColumn.setCellEditor(new DefaultCellEditor(cbxUdaNames));
        udaColumn.setPreferredWidth(125);
        JTextField xpTxt = new JTextField();
        TableColumn xpathColumn = this.tblUdaMapping.getColumnModel().getColumn(1);
        xpathColumn.setCellEditor(new DefaultCellEditor(xpTxt));
        xpathColumn.setPreferredWidth(300);
        this.xpathSpane.getViewport().add(this.tblUdaMapping);
        this.tblUdaMapping.setRowSelectionAllowed(true);
        // Committing pending edits whenever the table gains focus keeps the model current before
        // the next Add, Remove or save.
        this.tblUdaMapping.addFocusListener(new FocusAdapter(){
            public void focusGained(FocusEvent e){
               UDDIWebServicesEditor.this.saveJTablePartialEdits(UDDIWebServicesEditor.this.tblUdaMapping);
        }
      });
    }

	/**
	 * Creates a new input mapping table, with the XPath in column 0 and the value in column 1,
	 * replacing the previous table in the input scroll pane. The value editor is an editable combo
	 * box, so a cell can hold a UDA name or any literal. Values written as {{Field name}} are
	 * shown as the bare name, which updateInputMsgUsingXpath turns back into the tag.
	 */
	private void createInputTable(String[] colHeadings,Object[][] rows){
        Log.println(3,"UDDIWebServicesEditor: createInputTable");
        JComboBox cbxUdaList = new JComboBox();
        cbxUdaList.setEditable(true);
        String[] udaList = this.getUDAList("*");
        for(int i=0;i<udaList.length;i++){
            cbxUdaList.addItem(udaList[i]);
        }
        Object[][] modifiedRows =  new Object[rows.length][2];
        for(int i=0;i<rows.length;i++){
            Object[] aRow = rows[i];
            String valueToUpdate = ((String)aRow[1]).trim();
            if(valueToUpdate.startsWith("{{Field") && valueToUpdate.endsWith("}}")){
                // "{{Field" is 7 characters long, so {{Field orderId}} yields " orderId" up to the
                // first brace, which trims to orderId.
                valueToUpdate = valueToUpdate.substring(7,valueToUpdate.indexOf("}")).trim();
                aRow[1] = valueToUpdate;
            }
            modifiedRows[i] = aRow;
        }
        this.tblInputMapping = new JTable(modifiedRows,colHeadings){
                  public boolean isCellEditable(int row, int col){
                      return true;
                  }
        };
        
        TableColumn symbolColumn = this.tblInputMapping.getColumn(colHeadings[0]);
        symbolColumn.setPreferredWidth(225);
        TableColumn udaColumn = this.tblInputMapping.getColumn(colHeadings[1]);
        udaColumn.setCellEditor(new DefaultCellEditor(cbxUdaList));
        udaColumn.setPreferredWidth(200);
        this.inputSpane.getViewport().add(this.tblInputMapping);
        this.tblInputMapping.setRowSelectionAllowed(false);
        this.tblInputMapping.addFocusListener(new FocusAdapter(){
            public void focusGained(FocusEvent e){
            }
        });
    }

    /**
     * Parses the message with the SAX handler into XPath/value rows, drops the envelope, header
     * and body rows, and rebuilds the input table from the rest. Empty text returns without
     * touching the table, and a parse error shows a dialog and also keeps the old table.
     */
    final void populateInputMappingTable(JTextArea ta){
        Log.println(3,"UDDIWebServicesEditor: populateInputMappingTable : "+ta.getText());
        Vector orgVect = null;
        Vector vect = null;
        if(ta.getText() == null ||  ta.getText().trim().length() == 0){
            return;
        }
        orgVect = new Vector();
        try{
            InputStream strBufInStrm = new ByteArrayInputStream(ta.getText().getBytes("UTF-8"));
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // do not resolve external entities from the message text
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = spf.newSAXParser();
            XMLReader myReader = saxParser.getXMLReader();
            DefaultHandler handler = new UDDIWebServicesEditor.SAXHandler(orgVect);
            myReader.setContentHandler(handler);
            InputSource is = new InputSource(strBufInStrm);

            myReader.parse(is);
        }catch(Exception e){
            Log.printStack(0, e);
            WindowUtil.errDlg(ErrorMessage.INVALID_INPUT_PARAMETER,e.getMessage());
            return;
        }
        vect = new Vector();
        Enumeration en = orgVect.elements();
        while(en.hasMoreElements()){
            Object[] row = (Object[])en.nextElement();
            String xpath = (String)row[0];
            if(!this.ignoreXPath(xpath)){
                vect.add(row);
            }
        }
        // Rows are recorded as elements close, children before parents, so copying them in reverse
        // puts each parent above its children. Sibling elements a then b end up listed as b then
        // a.
        Object[][] rows = new Object[vect.size()][2];
        int j=0;
        for(int i=vect.size()-1;i>=0;i--){
            rows[j] = (Object[]) vect.elementAt(i);
            j++;
        }
        this.createInputTable(this.columnNamesForInputMapping,rows);
    }

    /**
     * Writes each table row's value into the message at that row's XPath and replaces the text
     * area with the result. A value equal to a UDA name, ignoring case, becomes {{Field name}},
     * and an empty value becomes a single space. Rows with a blank XPath are skipped, and on any
     * error the text is left unchanged.
     */
    private void updateInputMsgUsingXpath(String inputRequestMsgXml){
        Log.println(3,"UDDIWebServicesEditor: updateInputMsgUsingXpath : "+inputRequestMsgXml);
        if( inputRequestMsgXml == null || inputRequestMsgXml.length() == 0 ){
            return;
        }
        try {
            // Turns empty elements such as <a></a> into <a> </a>, matching the single-space value
            // the SAX handler records for blank elements.
            inputRequestMsgXml = inputRequestMsgXml.replaceAll("></","> </");
            Document doc = DOMUtils.convertStringToDocument(inputRequestMsgXml,true,true);
            for(int i=0; i < this.tblInputMapping.getRowCount();i++){
                String xpathExpr = (String)this.tblInputMapping.getValueAt(i,0);
                if(xpathExpr != null && xpathExpr.trim().length() != 0){
                    String valueToUpdate =  ((String)this.tblInputMapping.getValueAt(i,1)).trim();
                    String[] udaList = this.getUDAList("*");
                    for(int j = 0 ; j < udaList.length ; j++){
                        if(valueToUpdate.equalsIgnoreCase(udaList[j])){
                            valueToUpdate = "{{Field "+valueToUpdate+"}}";
                            break;
                        }
                    }
                    if(valueToUpdate == null || valueToUpdate.length() == 0){
                        valueToUpdate = " ";
                    }
                    Log.println(0,"UDDIWebServicesEditor: updateInputMsgUsingXpath - Xml: " + inputRequestMsgXml);
                    Log.println(0,"UDDIWebServicesEditor: updateInputMsgUsingXpath: Updating xml with Xpath: "+xpathExpr+" with value : "+valueToUpdate);
                    XPATHUtils.updateDomUsingXPath(doc,xpathExpr,valueToUpdate);
                }
            }
            this.txtInputSoapMsg.setText(DOMUtils.convertDomToString(doc));
        }catch(Exception e){
            Log.println(0,"Unable to update the Input Soap Message using the XPATH : "+e.getMessage());
            Log.printStack(0,e);
        }
    }

    /**
     * True only for text and CDATA nodes; null gives false.
     */
    private boolean isTextNode(Node n) {
        if (n == null)
            return false;
        short nodeType = n.getNodeType();
        return  nodeType == Node.CDATA_SECTION_NODE ||  nodeType == Node.TEXT_NODE;
    }

    /**
     * Copies the output table's model into rows, appends a blank row or deletes the selected ones,
     * and rebuilds the table from the result. It always rebuilds through createOutputTable, so it
     * serves only the output table. With nothing selected, Remove returns without any change.
     */
    private void reconstructJTable(int flag,JTable table){
        Log.println(3,"UDDIWebServicesEditor: reconstructJTable");
        TableModel model = table.getModel();
        int rCount = model.getRowCount();
        int cCount = model.getColumnCount();
        Vector vect = new Vector();
        for(int i=0;i<rCount;i++){
            Object[] rowData = new Object[cCount];
            for(int j=0;j<cCount;j++){
                rowData[j] = model.getValueAt(i,j);
            }
            vect.add(rowData);
        }
        if(flag == this.ADD_ROW){
            vect.add(new Object[]{"",""});
        }else if(flag == this.REMOVE_ROW){
            if(table.getSelectedRowCount() <= 0){
                return;
            }
            int[] rowsToDelete = table.getSelectedRows();
            Integer[] rtd = new Integer[rowsToDelete.length];
            for(int i=0;i<rowsToDelete.length;i++){
                rtd[i] = new Integer(rowsToDelete[i]);
            }
            // Deleting from the highest index down keeps lower indices valid. Selected rows 1 and
            // 3 are removed as 3 then 1, whereas removing 1 first would shift the old row 3 to
            // index 2.
            Arrays.sort(rtd,Collections.reverseOrder());
            for(int i=0;i<rtd.length;i++){
                vect.removeElementAt(rtd[i].intValue());
            }
        }
        Object[][] modifiedData = new Object[vect.size()][cCount];
        Enumeration en = vect.elements();
        int i=0;
        while(en.hasMoreElements()){
            modifiedData[i] = (Object[])en.nextElement();
            i++;
        }
        this.createOutputTable(this.columnNamesForUdaMapping,modifiedData);
    }

    /**
     * Serializes the output mapping table to a UDANames document with one UDAName element per row
     * whose UDA name and XPath are both non-blank. Each element carries the name, the UDA's type
     * from the plan, and the XPath as its value attribute. If no row qualifies, the result is the
     * empty string rather than an empty document.
     */
    public static String constructDataMappingXML(Plan plan,JTable tblUdaMapping) throws Exception {
        Log.println(3,"UDDIWebServicesEditor: constructDataMappingXML");
        int rowCount = tblUdaMapping.getRowCount();
        int columnCount = tblUdaMapping.getColumnCount();
        Object[][] data = new Object[rowCount][columnCount];
        boolean hasOutputMapping = false;

        Document doc = DOMUtils.createDocument();
        Element root = doc.createElement("UDANames");

        for (int i = 0; i < rowCount; i++) {
            String udaName = null;
            String xPath = null;
            for (int j = 0; j < columnCount; j++) {
                if (j == 0) {
                    udaName = (String) tblUdaMapping.getValueAt(i,j);
                }
                if (j == 1) {
                    xPath = (String) tblUdaMapping.getValueAt(i,j);
                }
            }
            if(udaName == null || xPath == null){
                continue;
            }
            if(udaName.trim().length() == 0 || xPath.trim().length() == 0){
                continue;
            }
            DataItemRef dRef = plan.getDataItemRef(udaName);
            Element ele = DOMUtils.createChildElement(doc,root,"UDAName");
            ele.setAttribute("name",udaName);
            ele.setAttribute("type",dRef.getType());
            ele.setAttribute("value",xPath);
            hasOutputMapping = true;
        }
        String outputMap = "";
        if(hasOutputMapping){
            doc.appendChild(root);
            outputMap = DOMUtils.convertDomToString(doc);
        }
        Log.println(3,"UDDIWebServicesEditor: constructDataMappingXML Output XPath : "+outputMap);
        return outputMap;
    }

    /**
     * Reads the elements matched by the XPath back into a map from UDA name to XPath value, the
     * inverse of constructDataMappingXML. A failure is logged and the entries read so far are
     * returned. A duplicate name keeps the last value read.
     */
    public static Map constructParams(Document doc,String xPath){
        Log.println(3,"UDDIWebServicesEditor: constructParams");
        Map params = new Hashtable();
        Node curNode = null;
        try {
            NodeIterator nl = XPathAPI.selectNodeIterator(doc,xPath);
            while ((curNode = nl.nextNode()) != null) {
                NamedNodeMap attributes = curNode.getAttributes();
                String paramName = new String(xPath.substring(2));
                String paramValue = new String();
                // first attribute holds the UDA name, third the XPath value
                Node attributeNode = attributes.item(0);
                paramName = attributeNode.getNodeValue();
                paramValue = attributes.item(2).getNodeValue();
                params.put(paramName,paramValue);
            }
        } catch (Exception e) {
            Log.println(0,"UDDIWebServicesEditor.constructParams: "+e.getMessage());
            Log.printStack(0,e);
        }
        return params;
    }

    /**
     * Commits the value of a cell that is still being edited into the table model; without this, a
     * value typed but not yet confirmed would be missed by code that reads getValueAt. A null
     * table, or one that is not being edited, is left alone.
     */
    public static void saveJTablePartialEdits(JTable jta){
        if(jta!=null){
            int col = jta.getEditingColumn();
            int row = jta.getEditingRow();
            if(col >= 0 && row >= 0){
                TableCellEditor tce = jta.getCellEditor(row,col);
                if(tce != null){
                    tce.stopCellEditing();
                   }
               }
          }
    }

    /**
     * Checks the fields in tab order and stops at the first problem, showing an error, switching
     * to its tab and focusing the control. A blank name is not an error: it is replaced with
     * WebServiceCall_ followed by the current time in milliseconds.
     */
    private boolean validateEntries(){
        Log.println(3,"UDDIWebServicesEditor.validateEntries");

        ModelException me = null;
        if(this.txtName.getText().trim().length()== 0){
            String assignedName = "WebServiceCall_" + System.currentTimeMillis();
            this.txtName.setText(assignedName);
        }
        if(this.txtWsdlLoc.getText().trim().length()== 0){
            me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
            me.setParam(0,"WSDL Location");
            WindowUtil.errDlg("Invalid Data",me);
            this.tabbedPaneWs.setSelectedIndex(0);
            this.txtWsdlLoc.requestFocus();
            return false;
        }
        if(this.cbxService.getSelectedIndex() == -1){
            me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
            me.setParam(0,"Service Name");
            WindowUtil.errDlg("Invalid Data",me);
            this.tabbedPaneWs.setSelectedIndex(1);
            this.cbxService.requestFocus();
            return false;
        }
        if(this.cbxPort.getSelectedIndex() == -1){
            me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
            me.setParam(0,"Port Name");
            WindowUtil.errDlg("Invalid Data",me);
            this.tabbedPaneWs.setSelectedIndex(1);
            this.cbxPort.requestFocus();
            return false;
        }
        if(this.cbxOperation.getSelectedIndex() == -1){
            me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
            me.setParam(0,"Operation Name");
            WindowUtil.errDlg("Invalid Data",me);
            this.tabbedPaneWs.setSelectedIndex(1);
            this.cbxOperation.requestFocus();
            return false;
        }
        if(this.chkInputUda.isSelected() && this.cbxInputUda.getSelectedIndex() == -1){
            me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
            me.setParam(0,"Input Uda");
            WindowUtil.errDlg("Invalid Data",me);
            this.tabbedPaneWs.setSelectedIndex(2);
            this.cbxInputUda.requestFocus();
            return false;
        }

        // The typed message must be well-formed XML unless the request is taken from a UDA.
        if(!this.chkInputUda.isSelected()){
            if(!isValidateSoapRequestMessage(this.txtInputSoapMsg.getText())){
                return false;
            }
        }
        
        // Errors in output rows switch back to tab 3, the Output tab.
        if(!this.validateTableEntries(this.tblUdaMapping,3)){
            return false;
        }
        // A user name requires a password; a password on its own is accepted.
        if(this.txtUserName.getText().trim().length() > 0){
            if(this.txtPwd.getText().trim().length()==0){
                me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                me.setParam(0,"Password");
                WindowUtil.errDlg("Invalid Data",me);
                this.tabbedPaneWs.setSelectedIndex(4);
                this.txtPwd.requestFocus();
                return false;
            }
        }
        return true;
    }
    /**
     * Rejects any row whose first column is filled but whose second column is blank or whitespace.
     * A row with an empty first column passes whatever its second column holds.
     */
    private boolean validateTableEntries(JTable jta, int switchBackTabIndex) {
    	Log.println(3,"UDDIWebServicesEditor.validateTableEntries :" + switchBackTabIndex);
    	int rowCount = jta.getRowCount();
    	int columnCount = jta.getColumnCount();
    	Object[][] data = new Object[rowCount][columnCount];
        
    	for (int i = 0; i < rowCount; i++) {
    		String colValue1 = null;
    		String colValue2 = null;
    		int j = 0;
    		for ( ; j < columnCount; j++) {
    			if (j == 0) {
    			   colValue1 = (String) jta.getValueAt(i,j);
    			}
    			if (j == 1) {
    			   colValue2 = (String) jta.getValueAt(i,j);
    			}
    		}
    		if( colValue1 != null && colValue1.length() > 0 ){
    			if( colValue2 == null || colValue2.trim().length() == 0 ) {
    				ModelException me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
    				me.setParam(0,"XPATH Expression or Value");
    				WindowUtil.errDlg("Invalid Data",me);
    		        this.tabbedPaneWs.setSelectedIndex(switchBackTabIndex);
    		        jta.requestFocus();
    		        jta.editCellAt(i, j);
       		        return false;
    			}
    		}    			
    	}
    	return true;
    }
    
    /**
     * Reports whether the request text area's content parses as XML. On failure it shows an error,
     * switches to the Input tab and focuses the text.
     */
    final boolean isValidateSoapRequestMessage(String xmlString){
        Log.println(3,"UDDIWebServicesEditor.isValidateSoapRequestMessage");
        try{
            DOMUtils.convertStringToDocument(this.txtInputSoapMsg.getText());
        }catch(Exception e){
            Log.println(0,"UDDIWebServicesEditor.validateEntries : Invalid SOAP Message : "+e.getMessage());
            ModelException me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
            me.setParam(0,"Input SOAP Message");
            WindowUtil.errDlg("Invalid Data",me);
            this.tabbedPaneWs.setSelectedIndex(2);
            this.txtInputSoapMsg.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Matches the envelope, header, body and direct body-child paths under the soapenv or SOAP-ENV
     * prefix, or with no prefix. The SAX handler yields these paths for the message structure
     * rather than its data, so such rows are left out of the input table. Only exact matches
     * count, so other prefixes pass through.
     */
    private boolean ignoreXPath(String xPath){
        if(xPath.equals("/soapenv:Envelope") || xPath.equals("/soapenv:Envelope/soapenv:Header")
           || xPath.equals("/soapenv:Envelope/soapenv:Header/node()") || xPath.equals("/soapenv:Envelope/soapenv:Body") 
           || xPath.equals("/soapenv:Envelope/soapenv:Body/node()")
           || xPath.equals("/SOAP-ENV:Envelope") || xPath.equals("/SOAP-ENV:Envelope/SOAP-ENV:Header")
           || xPath.equals("/SOAP-ENV:Envelope/SOAP-ENV:Header/node()") || xPath.equals("/SOAP-ENV:Envelope/SOAP-ENV:Body") 
           || xPath.equals("/SOAP-ENV:Envelope/SOAP-ENV:Body/node()")
           || xPath.equals("/Envelope") || xPath.equals("/Envelope/Header")
           || xPath.equals("/Envelope/Header/node()") || xPath.equals("/Envelope/Body") 
           || xPath.equals("/Envelope/Body/node()") ){
               return true;
        }
        return false;
    }

    /**
     * Replaces every {{Field  }} (with two spaces, the form createUDAMenuItems produces for an
     * empty UDA name) with a single space in the request text.
     */
    private void removeAllEmptyFieldTags(){
        try{
        String txt = this.txtInputSoapMsg.getText();
        this.txtInputSoapMsg.setText(this.replace(txt,"{{Field  }}"," "));
        }catch(Exception e){
            Log.println(0,"UDDIWebServicesEditor:removeAllEmptyFieldTags() : "+e.getMessage());
        }
    }

    /**
     * Performs a literal, non-regex replacement of every occurrence, scanning left to right
     * without overlaps; for example, replacing {{Field  }} in a{{Field  }}b with a space gives a
     * b. An empty pattern would never advance the scan, so the pattern must be non-empty.
     */
    private String replace(String str, String pattern, String replace) {
        int s = 0;
        int e = 0;
        StringBuffer result = new StringBuffer();
        while ((e = str.indexOf(pattern,s)) >= 0) {
            result.append(str.substring(s, e));
            result.append(replace);
            s = e + pattern.length();
        }
        result.append(str.substring(s));
        return result.toString();
    }

    /**
     * Fills every cell with an empty string rather than null, so code that casts and trims cell
     * values, such as createInputTable, can read blank rows.
     */
    private Object[][] getBlankTableData(int rowCount,int colCount){
        Log.println(3,"UDDIWebServicesEditor.getBlankTableData");
        Object[][] rows =  new Object[rowCount][colCount];
        for(int i=0;i<rowCount;i++){
            for(int j=0;j<colCount;j++){
                rows[i][j] = "";
            }
        }
        return rows;
    }

    /**
     * Detaches this editor as the item listener on all three combo boxes. Calls must be paired
     * with addListener, because addItemListener allows duplicate registrations and a second one
     * would deliver each event twice.
     */
    private void removeListener(){
        this.cbxService.removeItemListener(this);
        this.cbxPort.removeItemListener(this);
        this.cbxOperation.removeItemListener(this);
    }

    private void addListener(){
        this.cbxService.addItemListener(this);
        this.cbxPort.addItemListener(this);
        this.cbxOperation.addItemListener(this);
    }

    /**
     * Clears old highlights and marks every {{...}} tag in the request text. Each {{ is paired
     * with the next }}, scanning resumes after that }}, and an unclosed {{ ends the scan. In x
     * {{Js a}} y, the tag {{Js a}} is highlighted.
     */
    private void setToHiglight(){
        Log.println(3,"UDDIWebServicesEditor.setToHiglight");
        this.removeHighlights(this.txtInputSoapMsg);
        String msg = this.txtInputSoapMsg.getText();
        if(msg == null || msg.trim().length() == 0){
            return;
        }
        int sIdx,eIdx,searchPos = 0;
        while ((sIdx = msg.indexOf("{{",searchPos)) != -1) {
            if((eIdx = msg.indexOf("}}",sIdx+2)) == -1){
                break;
            }else{
                searchPos = eIdx +2;
                String strToHightLt = msg.substring(sIdx,eIdx+2);
                this.highlight(this.txtInputSoapMsg,strToHightLt);
            }
        }
        this.txtInputSoapMsg.setSelectedTextColor(Color.BLUE);
    }

    /**
     * Adds a light gray highlight over each non-overlapping occurrence of the pattern in the
     * component's text. It uses MyHighlightPainter so that removeHighlights can find these
     * highlights.
     */
    private void highlight(JTextComponent textComp, String pattern) {
        Log.println(3,"UDDIWebServicesEditor.highlight");
        try {
            // First look for pattern in the entire text.
            // Then, highlight all the occurrences of pattern.
            Highlighter.HighlightPainter myHighlightPainter = new MyHighlightPainter(Color.LIGHT_GRAY);
            Highlighter hilite = textComp.getHighlighter();
            javax.swing.text.Document doc = textComp.getDocument();
            String text = doc.getText(0, doc.getLength());
            int pos = 0;

            // Search for pattern
            while ((pos = text.indexOf(pattern, pos)) >= 0) {
                // Create highlighter using private painter and apply around pattern
                hilite.addHighlight(pos, pos+pattern.length(), myHighlightPainter);
                pos += pattern.length();
            }
        } catch (BadLocationException e) {
        }
    }

    /**
     * Removes only highlights drawn by MyHighlightPainter, leaving the text selection and any
     * other highlights in place.
     */
    private void removeHighlights(JTextComponent textComp) {
        Log.println(3,"UDDIWebServicesEditor.removeHighlights");
        Highlighter hilite = textComp.getHighlighter();
        Highlighter.Highlight[] hilites = hilite.getHighlights();
        for (int i=0; i<hilites.length; i++) {
            if (hilites[i].getPainter() instanceof MyHighlightPainter) {
                hilite.removeHighlight(hilites[i]);
            }
        }
    }

    /**
     * Builds the context menu of insertable tags: Field and Xml submenus with one item per UDA,
     * plus free Js and JsXml expression items. Each item's name is the text that actionPerformed
     * inserts.
     */
    private void createPopupMenu(){
        Log.println(3,"UDDIWebServicesEditor.createPopupMenu");
        this.popup = new JPopupMenu();
        
        this.menuField = new JMenu("{{Field udaName}}");
        this.menuField.addActionListener(this);
        this.createUDAMenuItems(this.menuField,"Field");
        this.popup.add(this.menuField);
        
        menuJs = new JMenuItem("{{Js expression}}");
        menuJs.setName("{{Js expression}}");
        menuJs.addActionListener(this);
        this.popup.add(menuJs);
        
        menuXml = new JMenu("{{Xml udaName}}");
        menuXml.addActionListener(this);
        this.createUDAMenuItems(menuXml,"Xml");
        this.popup.add(menuXml);
        
        menuJsXml = new JMenuItem("{{JsXml expression}}");
        menuJsXml.setName("{{JsXml expression}}");
        menuJsXml.addActionListener(this);
        this.popup.add(menuJsXml);
        
        // The listener copies the edit mode at this point, so later changes to inEditMode do not
        // affect whether the menu opens.
        txtInputSoapMsg.addMouseListener(new UDDIWebServicesEditor.PopupListener(this.inEditMode));
    }
    /**
     * Adds one item per UDA in sorted name order, labelled and named {{type name }}. For type
     * Field and a UDA called orderId, this gives {{Field orderId }}, with a space before the
     * closing braces. With no UDAs the submenu stays empty.
     */
    private void createUDAMenuItems(JMenu root,String type){
        Log.println(3,"UDDIWebServicesEditor.createUDAMenuItems");
        String[] udaNames = this.getUDAList("*");
        Arrays.sort(udaNames);
        if(root == null || udaNames == null || udaNames.length == 0){
            return;
        }
        for (int i = 0; i < udaNames.length; i++) {
            JMenuItem menuItem = new JMenuItem("{{"+type+" " + udaNames[i]+" }}");
            menuItem.setName("{{"+type+" " + udaNames[i]+" }}");
            menuItem.addActionListener(this);
            root.add(menuItem);
        }
    }

    /**
     * Records every edit of the text area's document in an UndoManager and binds Ctrl+Z to undo
     * and Ctrl+Y to redo. setText calls made by the editor are document edits too, so they can be
     * undone just like typing.
     */
    private void enableUndoInTextArea(JTextArea ta){
        final UndoManager undo = new UndoManager();
        javax.swing.text.Document doc = ta.getDocument();
        doc.addUndoableEditListener(new UndoableEditListener() {
            public void undoableEditHappened(UndoableEditEvent evt) {
                undo.addEdit(evt.getEdit());
            }
        });
        // Create an undo action and add it to the text component
        ta.getActionMap().put("Undo",new AbstractAction("Undo"){
            public void actionPerformed(ActionEvent evt) {
                try {
                    if (undo.canUndo()) {
                        undo.undo();
                    }
                } catch (CannotUndoException e) {
                }
            }
        });
        ta.getInputMap().put(KeyStroke.getKeyStroke("control Z"),"Undo");

        // Create a redo action and add it to the text component
        ta.getActionMap().put("Redo",new AbstractAction("Redo"){
            public void actionPerformed(ActionEvent evt) {
                try {
                    if (undo.canRedo()) {
                        undo.redo();
                    }
                } catch (CannotRedoException e) {
                }
            }
        });
        ta.getInputMap().put(KeyStroke.getKeyStroke("control Y"),"Redo");
    }

    /**
     * Turns a parsed XML message into XPath/value rows appended to the shared vector, one row per
     * element, in the order elements close. The path is the stack of open element names, with the
     * third level written as node(). The value is the element's text, or a single space when that
     * text is blank.
     */
    static class SAXHandler extends DefaultHandler{
        private String tagValue;
        private String charEntity;
        /**
         * Names of the currently open elements, outermost first. endElement must read the path
         * before it pops the closing element.
         */
        private Stack tagStack;
        private String currentPath;
        private Vector vect;
        private String[] row;

        public SAXHandler(Vector vect){
            super();
            this.tagValue = "";
            this.charEntity = "";
            this.tagStack = new Stack();
            this.vect = vect;
        }
        /**
         * Starting a child element discards the text gathered so far, so text that appears before
         * a child is not kept as the parent's value.
         */
        public void startElement(String namespaceURI,String localName,String qName,Attributes attr) throws SAXException{
            this.tagValue = "";
            this.tagStack.push(qName);
            this.charEntity = "";
        }
        public void endElement(String namespaceURI,String localName,String qName) throws SAXException{
            this.currentPath = this.getTagPath();
            this.tagStack.pop();

            // Blank text becomes a single space, so every row has a non-empty value, matching the
            // space written for empty values when the table is merged back.
            if(this.tagValue == null || this.tagValue.trim().length() == 0){
                this.tagValue = " ";
            }
            this.row = new String[2];
            this.row[0] = this.currentPath;
            this.row[1] = this.tagValue;
            this.charEntity = "";
            this.vect.add(this.row);
        }

        /**
         * A SAX parser may deliver one text run in several chunks, so the chunks are appended
         * together until the next element starts or ends.
         */
        public void characters(char[] ch,int start,int length)throws SAXException{
            this.charEntity = this.charEntity + (new String(ch,start,length));
            this.tagValue = this.charEntity;
        }

        /**
         * Builds a slash-separated path from the open element names, writing node() at the third
         * level so that the operation element matches whatever its name. With Envelope, Body,
         * getQuote and symbol open, it gives /Envelope/Body/node()/symbol.
         */
        private String getTagPath(){
            String buffer = "";
            int size =0;
            int i=0;
            size = this.tagStack.size();
            for(i=0;i<size;i++){
                String stackEleValue = (String)this.tagStack.elementAt(i);
                if(i == 2){
                    buffer = buffer+"/"+"node()";
                }else{
                    buffer = buffer+"/"+stackEleValue;
                }
            }
            return buffer;
        }
    }

    /**
     * Opens a modal UDDI browser dialog owned by the editor dialog. Its OK copies the chosen WSDL
     * URL into the location field, which the next visit to the Operations tab parses. Any failure
     * is only logged.
     */
    private void invokeUDDIBrowser(){
        Log.println(3,"UDDIWebServicesEditor.invokeUDDIBrowser");
        try{
            com.jidesoft.utils.Lm.verifyLicense("Example Software", "Example Product", "YOUR_JIDE_LICENSE_KEY");
            // Switches Swing to the platform look and feel, which applies to every component
            // created after this point, not only to the browser.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            com.jidesoft.plaf.LookAndFeelFactory.installJideExtension();
            this.brwDlg = new JDialog(this.dlg,true);
            this.brwDlg.setTitle(msgCat.getMsg("UDDI Browser"));
            this.browsePanel = new EXUDDIBrowserPanel(this.brwDlg);
            this.brwDlg.getContentPane().add(this.browsePanel,"Center");
            this.brwDlg.setSize(900,600);
            this.brwDlg.setResizable(false);
            // The server option holds a comma-separated list of inquiry URLs, each of which is
            // trimmed, so "a , b" becomes a and b. When the option is empty or missing, the list
            // is not set on the panel.
            String uddiQueryServerList = wfs.getServerOption("UDDIInquiryURL");
            if(uddiQueryServerList != null && uddiQueryServerList.length() > 0){
                ArrayList queryServerList = new ArrayList();
                StringTokenizer st = new StringTokenizer(uddiQueryServerList,",");
                while(st.hasMoreTokens()){
                    String url = st.nextToken();
                    queryServerList.add(url.trim());
                }
                this.browsePanel.setUDDIQueryServerList(queryServerList);
            }
            // The second argument reaches the panel's hideCancel parameter, so false keeps Cancel,
            // while showApply false removes Apply from the button grid.
            this.createOKCancelApplyHelpPanel(new String("Browse"),false,false);
            this.brwDlg.getContentPane().add(this.ochPanel,"South");
            WindowUtil.center(this.brwDlg);
            this.brwDlg.show();
        }catch(Exception e){
            Log.println(0,"Unable to invoke the UDDI Browser Dialog "+e.getMessage());
            Log.printStack(0,e);
        }
    }

    /**
     * Serializes the properties as WebSerice/Parameters, with one escaped child element per key;
     * for example, SoapAction=x gives <SoapAction>x</SoapAction>. Element order follows the
     * property enumeration, and setAdditionalParams reads the values back by tag name.
     */
    private String getAdditionalParams(Properties props){
        StringBuffer xmlStr = new StringBuffer();
        xmlStr.append("<WebSerice>");
        xmlStr.append("<Parameters>");
        Enumeration en = props.keys();
        while(en.hasMoreElements()){
            String param = (String)en.nextElement();
            String paramValue = props.getProperty(param, "");
            xmlStr.append("<" + param+ ">");
            xmlStr.append(DOMUtils.xmlEscape(paramValue));
            xmlStr.append("</" + param + ">");
        }
        xmlStr.append("</Parameters>");
        xmlStr.append("</WebSerice>");
        Log.println(0,"Webservice Action : " + xmlStr);
        return xmlStr.toString();
    }

    /**
     * Reads SoapAction and ServiceEndPointURL back from the grandchildren of the stored XML root;
     * other tags are ignored. Blank input does nothing, and a parse error shows a dialog and
     * leaves both values unchanged.
     */
    private void setAdditionalParams(String xmlStr){
        if (xmlStr == null || xmlStr.trim().length() == 0) {
            return;
        }
        try{
            Element root = DOMUtils.convertStringToDom(xmlStr);
            Enumeration children = null;
            Element ele = null, tmpEle = null;
            children = DOMUtils.getChildElements(root);
            while (children.hasMoreElements()) {
                ele = (Element) children.nextElement();
                if (ele.getTagName() == null) {
                    continue;
                }
                Enumeration tmpChildren = DOMUtils.getChildElements(ele);
                while(tmpChildren.hasMoreElements()){
                    tmpEle = (Element) tmpChildren.nextElement();
                    if (tmpEle.getTagName() == null) {
                        continue;
                    }
                    String tagName = tmpEle.getTagName();
                    String tagValue = DOMUtils.textValueOf(tmpEle,true);
                    if(tagName.equals("SoapAction")){
                        this.soapAction = tagValue;
                    }else if(tagName.equals("ServiceEndPointURL")){
                        this.serviceEndPointUrl = tagValue;
                    }
                }
            }
        }catch(Exception e){
            WindowUtil.errDlg("Error occured while setting the service parameters",e);
            return;
        }
    }
    //-------------------------------------------------------------------
    //TCOkCancelHelpPanel
    //-------------------------------------------------------------------
    public void createOKCancelApplyHelpPanel(String buttonLabel, boolean showCancel, boolean showApply){
        // This editor becomes the listener, so the browser's buttons call the actionOn* methods
        // below.
        this.ochPanel = new TCOkCancelHelpPanel(this,showCancel,showApply);
        this.ochPanel.setApplyLabel(buttonLabel);
        this.ochPanel.setMaximumSize(new Dimension(2000, 40));
        this.ochPanel.setSize(new Dimension(100, 40));
        this.ochPanel.setPreferredSize(new Dimension(100, 40));
        this.ochPanel.setApplyEnabled(true);
    }
    
    public TCOkCancelHelpPanel getOKCancelApplyHelpPanel(){
        return this.ochPanel;
    }
    //-------------------------------------------------------------------
    //EXModifiable
    //-------------------------------------------------------------------
    public void setModified(boolean isModified) {
        // Enables or disables the Apply button; it requires the panel created by
        // invokeUDDIBrowser.
        this.ochPanel.setApplyEnabled(isModified);
    }
    //-------------------------------------------------------------------
    //TCOkCancelHelpListener
    //-------------------------------------------------------------------
    public void actionOnOk(AWTEvent e) {
        Log.println(3,"TCOkCancelHelpPanel : actionOnOk "+this.browsePanel.getWSDLURL());
        // The URL lands in the location field, and the WSDL is parsed later when the Operations
        // tab is opened and the URL differs from the last one parsed.
        this.txtWsdlLoc.setText(this.browsePanel.getWSDLURL());
        this.brwDlg.dispose();
    }

    public void actionOnApply(AWTEvent e) {
        Log.println(3,"TCOkCancelHelpPanel : actionOnApply ");
    }

    public void actionOnHelp(AWTEvent e) {
        Log.println(3,"TCOkCancelHelpPanel : actionOnHelp ");
        // Help only closes the browser dialog, just as Cancel does.
        this.brwDlg.dispose();
    }

    public void actionOnCancel(AWTEvent e) {
        Log.println(3,"TCOkCancelHelpPanel : actionOnCancel ");
        this.brwDlg.dispose();
    }

    //----------------------------------------------------------
    //Inner class
    //----------------------------------------------------------
    static class TCOkCancelHelpPanel extends JPanel{

        private JButton _btHelp;
        private JButton _btOk;
        private JButton _btCancel;
        private JButton _btApply;
        private JPanel _plButtons;

        /**
         * Lays out OK, Cancel, Apply and Help in a one-row grid, so all buttons share one width
         * with 10-pixel gaps, below a separator and aligned by the given FlowLayout constant.
         * Listeners are attached by the public constructors.
         */
        private TCOkCancelHelpPanel(int layoutPosition){

            _plButtons = new JPanel();
            createButtons();

            this.setLayout(new BorderLayout());
            add(new JSeparator(), BorderLayout.NORTH);
            JPanel pl = new JPanel(new FlowLayout(layoutPosition));

            GridLayout gridLayout = new GridLayout();
            gridLayout.setHgap(10);
            _plButtons.setLayout(gridLayout);

            _plButtons.add(_btOk);
            _plButtons.add(_btCancel);
            _plButtons.add(_btApply);
            _plButtons.add(_btHelp);

            pl.add(_plButtons);
            add(pl);
        }
        /**
         * The public constructors all funnel into the four-argument one, with defaults of Cancel
         * shown, Apply hidden and right alignment.
         */
        public TCOkCancelHelpPanel(TCOkCancelHelpListener okCancelHelpListener){
            this(okCancelHelpListener, false);
        }
        /**
         * Default layout for buttons is FlowLayout.RIGHT.
         *
         * @see FlowLayout#LEFT
         * @see FlowLayout#CENTER
         */
        public TCOkCancelHelpPanel(TCOkCancelHelpListener okCancelHelpListener, boolean hideCancel){
            this(okCancelHelpListener, hideCancel, false, FlowLayout.RIGHT);
        }
        /**
         * Default layout for buttons is FlowLayout.RIGHT.
         *
         * @see FlowLayout#LEFT
         * @see FlowLayout#CENTER
         */
        public TCOkCancelHelpPanel(TCOkCancelHelpListener okCancelHelpListener, boolean hideCancel, boolean showApply){
            this(okCancelHelpListener, hideCancel, showApply, FlowLayout.RIGHT);
        }
        /**
         * @see FlowLayout#LEFT
         * @see FlowLayout#CENTER
         */
        public TCOkCancelHelpPanel(TCOkCancelHelpListener okCancelHelpListener, int layoutPosition){
            this(okCancelHelpListener, false, layoutPosition);
        }
        /**
         * @see FlowLayout#LEFT
         * @see FlowLayout#CENTER
         */
        public TCOkCancelHelpPanel(TCOkCancelHelpListener okCancelHelpListener, boolean hideCancel, int layoutPosition){
        this(okCancelHelpListener, hideCancel, false, layoutPosition);
        }
        /**
         * @see FlowLayout#LEFT
         * @see FlowLayout#CENTER
         */
        public TCOkCancelHelpPanel(TCOkCancelHelpListener okCancelHelpListener, boolean hideCancel, boolean showApply, int layoutPosition){

            this(layoutPosition);

            // A null listener leaves all four buttons on the panel with no handlers attached.
            if(okCancelHelpListener == null){
                return;
            }

            try{

                // Each button is wired to a listener method by name through the dispatcher. A
                // NoSuchMethodException from the dispatcher stops the wiring at that button and is
                // ignored.
                _btHelp.addActionListener(new TCActionEventDispatcher(okCancelHelpListener, "actionOnHelp", true));
                _btOk.addActionListener(new TCActionEventDispatcher(okCancelHelpListener, "actionOnOk", true));

                // A hidden Cancel button or an unshown Apply button is removed from the grid, so
                // the grid shrinks to the remaining buttons.
                if(hideCancel){
                    _plButtons.remove(_btCancel);
                }else{
                    _btCancel.addActionListener(new TCActionEventDispatcher(okCancelHelpListener, "actionOnCancel", true));
                }

                if(showApply){
                    _btApply.addActionListener(new TCActionEventDispatcher(okCancelHelpListener, "actionOnApply", true));
                }else{
                    _plButtons.remove(_btApply);
                }

            }catch(NoSuchMethodException nsme){
                //At least one of the method could not be found
            }

        }

        /**
         * Sets the "OK" button default button for the specified root pane.
         *
         * @param rootPane the root pane for which the "OK" button is set as the default button. If this
         * parameter is null, the method returns doing nothing.
         */
        public void setOkDefaultButton(JRootPane rootPane){
            if(rootPane != null){
                rootPane.setDefaultButton(_btOk);
            }
        }

        public void setOkEnabled(boolean isEnabled){
            _btOk.setEnabled(isEnabled);
        }

        public void setOkVisible(boolean isVisible){
            _btOk.setVisible(isVisible);
        }

        public void doOkClick(){
            _btOk.doClick();
        }

        public void setOkLabel(String label){
            _btOk.setText(label);
        }
        public void setApplyLabel(String label){
            _btApply.setText(label);
        }

        public boolean isApplyEnabled(){
            return _btApply.isEnabled();
        }
        public void setApplyEnabled(boolean enabled){
            _btApply.setEnabled(enabled);
        }

        public void setApplyMnemonic(char applyMnemonic){
            _btApply.setMnemonic(applyMnemonic);
        }

        public void getOkButtonFocus(){
            _btOk.requestFocus();
        }

        public JButton getOkButton(){
            return _btOk;
        }

        public JButton getCancelButton(){
            return _btCancel;
        }

        public JButton getApplyButton(){
            return _btApply;
        }
        private void createButtons(){
            this._btHelp = new JButton("Help");
            this._btOk = new JButton("OK");
            this._btCancel = new JButton("Cancel");
            this._btApply = new JButton("Apply");
            // Apply starts disabled; setApplyEnabled turns it on.
            this._btApply.setEnabled(false);
        }
    }
    /**
     * Distinct painter type whose only role is to mark this editor's highlights so that
     * removeHighlights can tell them apart from others.
     */
    static class MyHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {
        public MyHighlightPainter(Color color){
            super(color);
        }
    }
    /**
     * Shows the tag menu on the popup trigger. Some platforms report the trigger on mouse press
     * and others on release, so both events are checked. Outside edit mode nothing happens.
     */
    class PopupListener extends MouseAdapter {
        boolean inEditMode = false;
        public PopupListener(boolean inEditMode){
            this.inEditMode = inEditMode;
        }
        public void mousePressed(MouseEvent e) {
            this.maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            this.maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if(!this.inEditMode){
                return;
            }
            boolean flag = true;
            if (e.isPopupTrigger()) {
                menuJsXml.setEnabled(flag);
                menuField.setEnabled(flag);
                menuJs.setEnabled(flag);
                popup.show(e.getComponent(),e.getX(),e.getY());
            }
        }
    }
}
