/*
 * Builds and runs a modal dialog that edits a rules action made of a server config file, a service
 * name and an entry point. The file path is typed in or picked from a repository browse dialog;
 * the file is then checked out and parsed, and its root element is kept in the root field.
 * addServices fills the service combo from that root. Choosing a service fires itemStateChanged,
 * which refills the entry point combo through addEntryPoints, so addServices must run before any
 * entry point lookup. On OK the three values are written back as an ordered argument list that
 * populateValues reads by position.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* class to create UI for "Blaze-Rule" action
*/
public class BlazeRulesActionEditor extends ActionEditorImpl implements ActionListener, ItemListener
{

    // components
    private JPanel      rulesPanel;

    private JLabel      lblName;
    private JTextField  txtName;
    private JLabel      lblDesc;
    private JTextArea   txtDesc;

    private JLabel      lblFileName;
    private JLabel 		lblServiceName;
    private JLabel 		lblInvokFunction;
    private JTextField  txtFileName;

    private JComboBox combBoxServiceName;
    private JComboBox combBoxInvokFunction;

    private JButton     btnBrw;
    private JButton     btnOk;
    private JButton     btnCancel;
    private JButton     btnHelp;

    private JScrollPane descSpane;

    private JDialog dlg;
    /**
     * Root element of the most recently loaded config file, or null if the last load failed. It is
     * set only by addServices and read by addEntryPoints.
     */
    private Element 		root;

     // default constructor
    public BlazeRulesActionEditor()
    {
    }

    // popup
    public void show()
    {
        buildUI();
        // Load errors are dropped silently here, and the dialog opens with whatever was filled in
        // before the failure.
        try
        {
            populateValues();
        }
        catch (Exception e)
        {
        }

        enableControls();
        dlg.show();
    }

    // populate values from action object
    private void populateValues() throws Exception
    {
        this.txtName.setText(action.getActionName());
        this.txtDesc.setText(action.getActionDescription());

        if (!brandNewAction) {
            // get param list
            String[] list = Utils.getParametersList(action.getArgumentsUDANames());
            // Entry 0 is the config file path. It is loaded at once so the service combo is filled
            // before the saved service is selected.
            String token = JSConversions.unquote4JS(list[0].trim());
            this.txtFileName.setText(token);
            // Adding the first service to the emptied combo selects it and fires itemStateChanged,
            // so the first service's entry points are already listed at this point.
            addServices(token);

            token = JSConversions.unquote4JS(list[1].trim());
            // Entry 1 is the saved service. Its entry points are loaded explicitly because
            // setSelectedItem fires no event when that service is already the selected first
            // entry.
            addEntryPoints(token);
            // If the saved service is not in the file, the first service stays selected while the
            // entry combo is left empty by the lookup above.
            combBoxServiceName.setSelectedItem(token.trim());

            token = JSConversions.unquote4JS(list[2].trim());
            // Entry 2 is the saved entry point. If it is absent from the list, the combo keeps its
            // current selection.
            combBoxInvokFunction.setSelectedItem(token.trim());
        }
    }

    // synch ui values with action object
    private void updateAction()
    {
        //	set action name and description
        this.action.setActionName(this.txtName.getText());
        this.action.setActionDescription(this.txtDesc.getText());

        StringBuffer inputList = new StringBuffer();
        // Backslashes become forward slashes, so C:\cfg\rules.xml is stored as C:/cfg/rules.xml.
        // getDocRoot converts it back when the path contains a colon.
        inputList.append(Utils.makeETags(this.txtFileName.getText().trim().replace('\\','/'), true));
        // getSelectedItem is non-null here because actionPerformed rejects a missing service or
        // entry point before calling this method.
        inputList.append(Utils.makeETags(this.combBoxServiceName.getSelectedItem().toString(), true));
        inputList.append(Utils.makeETags(this.combBoxInvokFunction.getSelectedItem().toString(), true));
        inputList.append(Utils.makeETags("sec", false));
        action.setArgumentsUDANames(inputList.toString());
    }

    // event handler
    public void actionPerformed(ActionEvent event)
    {
        Object obj = event.getSource();

        if(obj == btnOk)
        {
            ModelException me = null;
            if (this.txtName.getText().trim().length()==0) {
                // A blank name is replaced by a prefix plus the current time in milliseconds.
                String assignedName = "blaze_rule_act_" + System.currentTimeMillis();
                this.txtName.setText(assignedName);
            }

            // The file name is checked before saving, and both combo boxes must have a selection.
            if (this.txtFileName.getText().trim().length()==0)
            {
                me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                me.setParam(0,new String("Rules file name"));
                WindowUtil.errDlg("Invalid Data", me);
                this.txtFileName.requestFocus();

                return;
            }

            // A config file that failed to load, or a service without entry points, leaves a combo
            // box empty and therefore unselected.
            if (this.combBoxServiceName.getSelectedItem() == null || this.combBoxInvokFunction.getSelectedItem() == null)
            {
                me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                me.setParam(0,new String("Service name and entry point"));
                WindowUtil.errDlg("Invalid Data", me);

                return;
            }

            updateAction();

            dlg.dispose();
        }
        else if(obj == btnCancel)
        {
            // Cancel disposes the dialog without calling updateAction, leaving the action
            // unchanged.
            dlg.dispose();
        }
        else if(obj == btnHelp)
        {
            GVApplet ag = (GVApplet)AppletList.getApplet("GPUI");
            if (ag!=null)
                ag.showHelpSection("RulesActionEditor.html");
        }
        else if(obj == this.btnBrw)
        {
            // Browses the document repository. A cancelled dialog returns before the file field or
            // the service list is touched.
            DirectoryDialog dirDlg = new DirectoryDialog(null, true, docRepos, true);
            dirDlg.setTitle(msgCat.getMsg("Select Rule file"));
            WindowUtil.center(dirDlg);
            dirDlg.hideTitleField();
            dirDlg.show();
            if (dirDlg.isCancelled()) return;

            this.txtFileName.setText(dirDlg.getSelectedPath());
            // Reloads the root and the service list from the newly chosen file. A failed load
            // shows an error and empties the service combo.
            addServices(dirDlg.getSelectedPath());
        }
    }

    private void enableControls()
    {
        this.txtName.setEnabled(inEditMode);
        this.txtDesc.setEnabled(inEditMode);
        this.txtFileName.setEnabled(inEditMode);
        combBoxServiceName.setEnabled(inEditMode);

        // Cancel and Help stay enabled in read-only mode. Black disabled text keeps the values
        // readable.
        this.txtName.setDisabledTextColor(Color.black);
        this.txtDesc.setDisabledTextColor(Color.black);
        this.txtFileName.setDisabledTextColor(Color.black);

        this.btnOk.setEnabled(inEditMode);
        this.btnBrw.setEnabled(inEditMode);
    }

    private void buildUI()
    {
        dlg = new JDialog();
        dlg.setTitle(msgCat.getMsg("Action editor")+" - "+msgCat.getMsg("Set Rules"));

        rulesPanel = new JPanel();

        lblName = new JLabel();
        txtName = new JTextField();

        lblDesc = new JLabel();
        txtDesc = new JTextArea();

        lblFileName = new JLabel();
        lblServiceName = new JLabel();
        lblInvokFunction = new JLabel();

        txtFileName = new JTextField();

        combBoxServiceName = new JComboBox();
        // Both combos report item events to this editor, but itemStateChanged acts only on the
        // service combo.
        combBoxServiceName.addItemListener(this);

        combBoxInvokFunction = new JComboBox();
        combBoxInvokFunction.addItemListener(this);

        btnBrw = new JButton();
        btnOk = new JButton();
        btnCancel = new JButton();
        btnHelp = new JButton();
        descSpane = new JScrollPane();

        txtDesc.setLineWrap(true);
        txtDesc.setWrapStyleWord(true);

        // With null layouts every component is placed by absolute pixel bounds, so resizing is
        // turned off below.
        dlg.getContentPane().setLayout(null);
        dlg.getContentPane().setLayout(null);
        dlg.setSize(507, 350);
        dlg.getContentPane().add(rulesPanel);

        rulesPanel.setLayout(null);

        rulesPanel.setBounds(12, 12, 492, 330);

        lblName.setText(msgCat.getMsg("Action name"));
        rulesPanel.add(lblName);
        lblName.setBounds(10, 4, 100, 25);
        rulesPanel.add(txtName);
        txtName.setBounds(118, 9, 280, 25);

        lblDesc.setText(msgCat.getMsg("Notes"));
        rulesPanel.add(lblDesc);
        lblDesc.setBounds(10, 39, 100, 25);
        rulesPanel.add(descSpane);
        descSpane.getViewport().setView(txtDesc);
        descSpane.setBounds(118, 44, 280, 75);

        lblFileName.setText(msgCat.getMsg("Server Config file"));
        rulesPanel.add(lblFileName);
        lblFileName.setBounds(10, 127, 100, 22);
        rulesPanel.add(txtFileName);
        txtFileName.setBounds(118, 129, 280, 25);
        btnBrw.setText(msgCat.getMsg("..."));
        rulesPanel.add(btnBrw);
        btnBrw.setBounds(408, 129, 48, 27);

        rulesPanel.add(combBoxServiceName);
        combBoxServiceName.setBounds(118, 165, 280, 25);

        lblServiceName.setText(msgCat.getMsg("Service Name"));
        rulesPanel.add(lblServiceName);
        lblServiceName.setBounds(10, 163, 100, 22);

        rulesPanel.add(combBoxInvokFunction);
        combBoxInvokFunction.setBounds(118, 200, 280, 25);

        lblInvokFunction.setText(msgCat.getMsg("Entry Point"));
        rulesPanel.add(lblInvokFunction);
        lblInvokFunction.setBounds(10, 198, 100, 22);

        btnOk.setText(msgCat.getMsg("OK"));
        rulesPanel.add(btnOk);
        btnOk.setBounds(133, 234, 74, 25);
        btnCancel.setText(msgCat.getMsg("Cancel"));
        rulesPanel.add(btnCancel);
        btnCancel.setBounds(218, 234, 74, 25);
        btnHelp.setText(msgCat.getMsg("Help"));
        rulesPanel.add(btnHelp);
        btnHelp.setBounds(303, 234, 74, 25);

        btnBrw.addActionListener(this);
        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);
        btnHelp.addActionListener(this);

        dlg.setVisible(false);
        dlg.setResizable(false);
        // Modal, so dlg.show() in show() blocks until OK or Cancel disposes the dialog.
        dlg.setModal(true);

        WindowUtil.center(dlg);

    }

    /**
     * Returns the root element of the checked-out file, or null after showing an error. Repository
     * and internal model errors are wrapped as they are, and any other failure, such as malformed
     * XML, is reported as a parse error naming the path.
     */
    private Element getDocRoot(String filePath){
        Element element = null;

        try{

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // never resolve external entities from the rules file
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = docFactory.newDocumentBuilder();
            String newFileName = filePath;
            // A path containing a colon gets its forward slashes turned back into backslashes
            // before check-out, so C:/cfg/rules.xml becomes C:\cfg\rules.xml. Other paths pass
            // through unchanged.
            if (filePath.indexOf(":") != -1)
                newFileName = filePath.replace('/','\\');
            // Check-out goes through the repository held by the base editor, and the parse reads
            // the local file it returns.
            File chkOutFile = docRepos.checkOut(newFileName, false);
            Document doc = builder.parse(chkOutFile);
            element = doc.getDocumentElement();
        }
        catch (Exception ex){
            ModelException me = null;
            if (ex instanceof DMSException || ex instanceof ModelInternalException)
                me = new ModelException(ex);
            else
            {
                me = new ModelException(ErrorMessage.PARS_EXCEPTION);
                me.setParam(0, filePath);
            }
            WindowUtil.errDlg(filePath,me);
        }
        return element;

    }

    /**
     * Returns one name per DeployRulesServiceConfig element anywhere below the root, in document
     * order. A service with no Name element gives an empty string.
     */
    private String[] getServiceNames (Element root){
        String[] serviceNames = null;
        NodeList serviceList = root.getElementsByTagName("DeployRulesServiceConfig");
        serviceNames = new String[serviceList.getLength()];

        for(int j = 0; j < serviceList.getLength(); j++){
            Element element = (Element)serviceList.item(j);
            serviceNames[j] = getChildNodeValue("Name", element);

        }
        return serviceNames;

    }

    /**
     * Finds the first service whose Name matches and returns its EntryPointId values in document
     * order. It returns null when no service matches, which addEntryPoints treats as an empty
     * list.
     */
    private String[] getEntryPointIds (Element root, String serviceName){
        String[] entryPointIds = null;
        NodeList serviceList = root.getElementsByTagName("DeployRulesServiceConfig");

        for(int i = 0; i < serviceList.getLength(); i++){
            Element element = (Element)serviceList.item(i);

            if (serviceName.equals(getChildNodeValue("Name", element))){
                Element serviceElement = (Element)serviceList.item(i);
                // Searches all descendants of the service, so entry points nested at any depth are
                // included.
                NodeList entryPointlist = serviceElement.getElementsByTagName("DeployRulesServiceEntryPointConfig");
                entryPointIds = new String[entryPointlist.getLength()];

                for (int m = 0; m < entryPointlist.getLength(); m++){
                    Element entryPointElement = (Element)entryPointlist.item(m);
                    entryPointIds[m] = getChildNodeValue("EntryPointId", entryPointElement);

                }
                break;

            }

        }
        return entryPointIds;

    }

    /**
     * Returns the trimmed text of the last text node among all tagName elements at any depth below
     * actionElement. For example, a Name holding " svc1 " gives "svc1"; when two elements match,
     * the later one wins, and no match gives the empty string.
     */
    private  String getChildNodeValue(String tagName, Element actionElement){
        String strValue="";
        NodeList descrNode = actionElement.getElementsByTagName(tagName);

        for(int k = 0; k < descrNode.getLength(); k++){
            Node cElement = descrNode.item(k);
            NodeList elementsList = cElement.getChildNodes();

            for(int m = 0; m < elementsList.getLength(); m++){
                Node attribute = elementsList.item(m);

                if (Node.TEXT_NODE == attribute.getNodeType()){
                    // Each text node overwrites strValue, so text split by a comment, such as
                    // ab<!--x-->cd, yields only cd.
                    if(attribute.getNodeValue() != null)
                        strValue = attribute.getNodeValue().trim();

                }

            }

        }
        return strValue;

    }

    public void itemStateChanged(ItemEvent event){

        // Only selections count. The deselect events fired when a combo is cleared or changed are
        // ignored.
        if (event.getStateChange() == ItemEvent.SELECTED){
            if(event.getSource().equals(combBoxServiceName)){
                Object sName = event.getItem();
                addEntryPoints(sName.toString());

            }

        }

    }
    /**
     * Reassigns root even when loading fails, so a bad file clears the cached root. The first
     * addItem into the emptied combo selects that item and so loads its entry points.
     */
    private void addServices(String filepath){
        root = 		getDocRoot(filepath);
        String[] sNames = root == null ? new String[0] : getServiceNames(root);
        combBoxServiceName.removeAllItems();

        for (int i = 0; i < sNames.length; i++){
            combBoxServiceName.addItem(sNames[i]);

        }

    }

    /**
     * Clears the entry combo before filling it, so a null root or an unknown service leaves it
     * empty.
     */
    private void addEntryPoints(String sName){
        String[] ids = root == null ? null : getEntryPointIds(root, sName);
        combBoxInvokFunction.removeAllItems();
        if (ids == null) return;

        for (int i = 0; i < ids.length; i++){
            combBoxInvokFunction.addItem(ids[i]);

        }

    }

}
