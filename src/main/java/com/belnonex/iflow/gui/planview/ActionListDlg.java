/*
 * Shows a dialog listing the Java action types from the session's action XML as a tree, and opens
 * an editor for the chosen type. The constructor stores the workflow context and calls init, which
 * builds the model with createTreeModel. That model comes from a recursive addToTree walk that
 * filters entries by the node's custom type and kind, and stores one JavaAction template per
 * localized name in javaActions. Tree selection sets localizedActionName, and the Create button or
 * a double-click calls displayActionDlg. It either shows ActionPropertyDtlsDlg for the generic
 * entry or copies the template into the caller's action and drives its editor class by reflection.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.actioneditor.JAXmlParser;
import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.ComponentManager;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfcore.JavaActionImpl;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Displays all the actiontype available.
 */
public class ActionListDlg extends JDialog implements ActionListener,TreeSelectionListener,TreeExpansionListener {

    /**
     * Passed through msgCat; the localized result is both the label of the last root entry and the
     * value displayActionDlg compares against to route to ActionPropertyDtlsDlg.
     */
    private static final String GENERIC_JA = "Generic JavaAction";

    /**
     * These strings serve as action commands and component names; actionPerformed compares
     * commands against them, so only the button labels are localized.
     */
    private final static String CREATE_ACTION_CMD = "Create...";
    private final static String CLOSE_ACTION_CMD = "Close";
    private final static String HELP_ACTION_CMD = "Help";
    private Plan _plan;
    private Node _node;
    private NodeInstance _nodeInstance;
    private DocRepository _docRep;
    private WFSession _wfSession;
    /**
     * Caller-supplied action that invokeActionEditor overwrites from the chosen template before
     * handing it to an editor.
     */
    private JavaAction action;
    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    private JTree tree;
    /**
     * Maps a leaf's localized text to its template JavaActionImpl; a later action with the same
     * localized name replaces the earlier entry.
     */
    Hashtable javaActions = new Hashtable();
    /**
     * Key of the current choice: preset in createTreeModel from a custom node's type, then
     * replaced by each selection, and null when a non-leaf node is selected.
     */
    private String localizedActionName = null;
    /**
     * Null after a failed parse or after init's single-entry shortcut, which isTreeCreated reports
     * to callers.
     */
    private Element xmlRoot;
    JFrame _frame;
    /**
     * Static, so the folder row recorded by one dialog's selection is expanded in the next dialog
     * that builds a tree.
     */
    private static int row = -1;

    /**
     * Constructor
     *
     * @param frame JFrame
     * @param modal boolean
     * @param node Node
     * @param nodeInstance NodeInstance
     * @param plan Plan
     * @param docRep DocRepository
     */
    public ActionListDlg(JFrame frame,
                         boolean modal,
                         Node node,
                         NodeInstance nodeInstance,
                         Plan plan,
                         DocRepository docRep,
                         JavaAction action,
                         WFSession wfs) {
        super(frame, modal);
        Log.println(2,"ActionListDlg(frame,modal,node,nodeInstance,plan,docRep)");
        _plan = plan;
        _node = node;
        _nodeInstance = nodeInstance;
        this.action = action;
        _docRep = docRep;
        _nodeInstance = nodeInstance;
        _wfSession = wfs;
        _frame = frame;
        // Any failure in init is logged and reported as an XML parsing failure, leaving the dialog
        // without content.
        try{
            init();
        }catch(Exception e){
            Log.println(0,"ActionListDlg: "+e);
            WindowUtil.errDlg("Add Action",ErrorMessage.JAVAACTION_XML_PARSING_FAILED);
        }
    }

    /**
     * Initialises this dialog
     *
     * @exception Exception
     */
    private void init() throws Exception{
        // A null model means createTreeModel already logged the problem, so init just stops.
        DefaultTreeModel treeMdl = createTreeModel();
        if(treeMdl == null){
            return;
        }
        // With exactly one top-level entry no tree is shown; displayActionDlg acts on
        // localizedActionName, which at this point is non-null only when preset from a custom node
        // type. Clearing xmlRoot makes isTreeCreated return false.
        if(treeMdl.getChildCount(treeMdl.getRoot())== 1){
            displayActionDlg();
            xmlRoot = null;
            return;
        }

        try{
            // UIManager settings are application-wide; a failure is reported but the tree is still
            // built with the current look and feel.
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());
        }catch(Exception e){
            Log.println(0,"ActionListDlg.init: "+e);
            WindowUtil.errDlg(ErrorMessage.SET_LOOK_AND_FEEL_FAILED,e);
        }
        if(treeMdl != null){
            tree  = new JTree(treeMdl);
            tree.setRootVisible(false);
            // Single selection keeps localizedActionName naming exactly one node.
            tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
            Resources resources = new Resources(this);
            // Resources is given this dialog to locate the leaf icon image.
            Image image = resources.loadImage("leaf.gif");
            renderer.setLeafIcon(new ImageIcon(image));
            tree.setCellRenderer(renderer);
            tree.addTreeSelectionListener(this);
            tree.addTreeExpansionListener(this);
            // The listener calls displayActionDlg on a double-click, the same path as the Create
            // button.
            tree.addMouseListener(new MyMouseListener(this));
            buildUI();
            // The row index comes from an earlier dialog's tree, so it expands the intended folder
            // only when the tree has the same layout.
            if(row != -1){
                tree.expandRow(row);
            }
        }
    }

    /**
     * Builds the user interface
     */
    private void buildUI(){
        Log.println( 2, "buildUI()" );

        JScrollPane scrollPane = new JScrollPane();

        getContentPane().setLayout(new BorderLayout());
        scrollPane.setBounds(20,20,310,200);
        scrollPane.getViewport().add(tree,null);

        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel lbl = new JLabel(msgCat.getMsg("Select the type of action you would like to create."));
        lbl.setBounds(24,24,132,24);
        labelPanel.add(lbl);

        JPanel buttonPanel = new JPanel();

        // Localized label but fixed command, so actionPerformed matches in any locale.
        JButton ok = new JButton(msgCat.getMsg(CREATE_ACTION_CMD));
        ok.setBounds(72,264,84,28);
        buttonPanel.add(ok);
        ok.setActionCommand(CREATE_ACTION_CMD);
        ok.setName(CREATE_ACTION_CMD);
        ok.addActionListener(this);

        JButton close = new JButton(msgCat.getMsg("Cancel"));

        close.setBounds(198,264,84,28);
        buttonPanel.add(close);
        close.setActionCommand(CLOSE_ACTION_CMD);
        close.setName(CLOSE_ACTION_CMD);
        close.addActionListener(this);

        JButton help = new JButton(msgCat.getMsg(HELP_ACTION_CMD));

        help.setBounds(324,264,84,28);
        buttonPanel.add(help);
        help.setActionCommand(HELP_ACTION_CMD);
        help.setName(HELP_ACTION_CMD);
        help.addActionListener(this);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(labelPanel,BorderLayout.NORTH);
        panel.add(scrollPane,BorderLayout.CENTER);
        panel.add(buttonPanel,BorderLayout.SOUTH);
        getContentPane().setSize(100,100);
        getContentPane().add(panel,BorderLayout.CENTER);

        setTitle(msgCat.getMsg("Action Type List"));

        // WindowUtil.sizeDialog sets the final 380 by 280 size.
        WindowUtil.sizeDialog(this,380,280,true);
        setResizable(false);
    }

    /**
    * Creates the tree model
    *
     * @return DefaultTreeModel Tree model with the available actiontype list
    */
    private DefaultTreeModel createTreeModel(){
        String customType = "" ;
        try{
            // The root is hidden by init, so its children appear as the top-level entries.
            DefaultMutableTreeNode treeroot = new DefaultMutableTreeNode();
            DefaultTreeModel treemdl = new DefaultTreeModel(treeroot);
            xmlRoot = JAXmlParser.getJavaActionDOM(_wfSession);
            // For a custom node, its type's text after the last dot is localized and later used by
            // addToTree as a filter; "a.b.Foo" yields msgCat.getMsg("Foo"), and a type without a
            // dot is used whole since lastIndexOf returns -1.
            if (_node != null && _node.isCustomNodeType()) {
                try {
                    customType = _node.getCustomNodeType();
                    localizedActionName = msgCat.getMsg(customType.substring(customType.lastIndexOf(".")+ 1));
                }
                catch (Exception e) {
                	Log.println( 0, "ActionListDlg.createTreeModel: "+e );
                	e.printStackTrace();
                    // Returns null without an error dialog, unlike the outer catch.
                    return null;
                }

            }

            addToTree(xmlRoot,treeroot);
            // The generic entry is appended after all XML entries unless the node is a custom OR
            // node.
            if(_node == null || !_node.isCustomNodeType() || _node.getType() != Node.TYPE_OR) {
                DefaultMutableTreeNode genericJA = new DefaultMutableTreeNode(msgCat.getMsg(GENERIC_JA));
                treeroot.add(genericJA);
            }
            return treemdl;
       }catch(Exception e){
             Log.println(0,"ActionListDlg.createTreeModel: " +e);
             WindowUtil.errDlg("Add Action",ErrorMessage.JAVAACTION_XML_PARSING_FAILED);
             e.printStackTrace();
             return null;
       }
    }

    /**
     * Adds the actiontype element to the tree node
     *
     * @param xmlElmt Element
     * @param baseTreeNode DefaultMutableTreeNode
     */
    private void addToTree(Element xmlElmt,DefaultMutableTreeNode baseTreeNode){
        // Children of this element are attached to fldr, which becomes a new folder only for an
        // ActionGroup that is shown.
        DefaultMutableTreeNode fldr = baseTreeNode;
        String elementName = xmlElmt.getTagName();
        String name;
        boolean fetchAction;
        // Tag names match case-insensitively; other tags add nothing but their children are still
        // walked.
        if(elementName.equalsIgnoreCase("ActionGroup")){
            name = xmlElmt.getAttribute("name");
            // Groups become folders only for non-custom or condition nodes; otherwise their
            // actions are flattened into the enclosing folder.
            if(_node == null || !_node.isCustomNodeType() || _node.getType() == Node.TYPE_CONDITION) {
                fldr = new DefaultMutableTreeNode(msgCat.getMsg(name));
                baseTreeNode.add(fldr);
            }
        }else if(elementName.equalsIgnoreCase("Action")){
            name = xmlElmt.getAttribute("name");
            String localizedName = msgCat.getMsg(name);
            fetchAction = false;
            // For other custom node kinds only the action whose localized name equals the custom
            // type's localized name is listed; custom type "x.Foo" lists only the action whose
            // name localizes to the same text as "Foo".
            if (_node == null || !_node.isCustomNodeType() ||  _node.getType() == Node.TYPE_CONDITION ||  _node.getType() == Node.TYPE_ACTIVITY || localizedActionName.equals(localizedName)) {
                fetchAction = true;
            }
            else if (localizedActionName.equals("DB Service Call")) {
                if (localizedName.equals("Delete SQL Java Action") || localizedName.equals("Insert SQL Java Action") ||
                    localizedName.equals("Select SQL Java Action") || localizedName.equals("Update SQL Java Action"))
                    fetchAction = true;
            }
            if (fetchAction) {
                fldr.add(new DefaultMutableTreeNode(localizedName));
                // The leaf text and the javaActions key are the same localized name, which lets
                // valueChanged and displayActionDlg find the template.
                createJavaAction(name,localizedName,xmlElmt);
            }
        }
        // Only element children recurse; an Action's own Description or ClassName children are
        // visited too but add nothing since they match neither tag.
        NodeList nds = xmlElmt.getChildNodes();
        for(int i=0;i<nds.getLength();i++){
            org.w3c.dom.Node n = nds.item(i);
            if (n != null && n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE){
                Element elmt = (Element)n;
                addToTree(elmt,fldr);
            }
        }
    }

    /**
     * Returns <i>true</i> when the tree is created else <i>false</i>
    *
     * @return boolean <i>true</i> when the tree is created else <i>false</i>
     */
    public boolean isTreeCreated(){
        // False both after a failed parse and after init opened the single entry directly.
        if(xmlRoot == null){
            return false;
        }else{
            return true;
        }
    }

    /**
    * Creates javaAction objects
    *
    * @param actionName String
    * @param actionElement Element
    */
    private void createJavaAction(String actionName,String localizedJavaActionName,Element actionElement){
        try{
            // Each property comes from the matching child tag's text, and is an empty string when
            // the tag is absent.
            JavaAction action = new JavaActionImpl();
            action.setActionName(actionName);
            String tagValue = getChildTagValue("Description",actionElement);
            action.setActionDescription(tagValue);
            tagValue = getChildTagValue("ClassName",actionElement);
            action.setClassName(tagValue);
            tagValue = getChildTagValue("ClassPath",actionElement);
            action.setClassPath(tagValue);
            tagValue = getChildTagValue("MethodName",actionElement);
            action.setMethodName(tagValue);
            tagValue = getChildTagValue("EditorClassName",actionElement);
            action.setEditorClassName(tagValue);
            // Stored under the localized name, the key that displayActionDlg later looks up.
            javaActions.put(localizedJavaActionName,action);
        }catch(Exception e){
            Log.printStack(0,e);
            Log.println(0,"ActionListDlg.createJavaAction: "+e.getMessage());
            WindowUtil.errDlg("Add Action",ErrorMessage.SETJAVAACTIONFAILED);
        }
    }

    /**
     *
     * Starts the editor class for the specified action.
     *
     * @param ja JavaAction whose editor is to be started
     */
    private void invokeActionEditor(JavaAction ja) {
        String className = ja.getEditorClassName();
        try {
            // The caller's action takes the template's values, with its action name reset to an
            // empty string.
            action.setEditorClassName(className);
            action.setClassName(ja.getClassName());
            action.setMethodName(ja.getMethodName());
            action.setActionDescription(ja.getActionDescription());
            action.setActionName("");
            action.setClassPath(ja.getClassPath());
            // An empty editor class name, including the case of no EditorClassName tag, opens the
            // generic property dialog instead of a custom editor.
            if(className != null && className.equals("")){
                JDialog dlg = null;
                ActionUDAMapping mapping = new ActionUDAMapping();
                dlg = new ActionPropertyDtlsDlg(_frame,_plan, mapping,action,
                                                _docRep,true,_wfSession);
                if(dlg != null){
                    WindowUtil.center(dlg);
                    ComponentManager _compMgr = new ComponentManager();
                    _compMgr.displayModal(dlg) ;
                    dlg.dispose();
                }
            }else{
                Log.println(2," Loading class "+className);
                // The editor class must have a public no-argument constructor and public methods
                // with exactly these parameter types. The setters run in a fixed order:
                // setEditMode(true), setJavaAction, setDocRepository, setNode, setPlan,
                // setSession, then show(). A missing class or method falls to the generic catch
                // and is reported as a user-defined class error.
                Class exeClass = Class.forName(className);
                Object[] inputValue = null;
                Class[] parameterType = null;
                Object serviceObj = exeClass.newInstance();

                inputValue = new Object[1];
                inputValue[0] = new Boolean("true");
                parameterType = new Class[1];
                parameterType[0] = Boolean.TYPE;
                Method exeMethod = exeClass.getMethod("setEditMode", parameterType);
                exeMethod.invoke(serviceObj,inputValue);

                inputValue = new Object[1];
                inputValue[0] = action;
                parameterType = new Class[1];
                parameterType[0] = JavaAction.class;
                exeMethod = exeClass.getMethod("setJavaAction", parameterType);
                exeMethod.invoke(serviceObj,inputValue);

                inputValue = new Object[1];
                inputValue[0] = _docRep;
                parameterType = new Class[1];
                parameterType[0] = DocRepository.class;
                exeMethod = exeClass.getMethod("setDocRepository", parameterType);
                exeMethod.invoke(serviceObj,inputValue);

                inputValue = new Object[1];
                inputValue[0] = _node;
                parameterType = new Class[1];
                parameterType[0] = Node.class;
                exeMethod = exeClass.getMethod("setNode", parameterType);
                exeMethod.invoke(serviceObj,inputValue);

                inputValue = new Object[1];
                inputValue[0] = _plan;
                parameterType = new Class[1];
                parameterType[0] = Plan.class;
                exeMethod = exeClass.getMethod("setPlan", parameterType);
                exeMethod.invoke(serviceObj,inputValue);

                inputValue = new Object[1];
                inputValue[0] = _wfSession;
                parameterType = new Class[1];
                parameterType[0] = WFSession.class;
                exeMethod = exeClass.getMethod("setSession", parameterType);
                exeMethod.invoke(serviceObj,inputValue);

                exeMethod = exeClass.getMethod("show", null);
                exeMethod.invoke (serviceObj,null);
            }
        } catch (InvocationTargetException ite) {
            Log.println(0,"ActionListDlg.invokeActionEditor: "+
                        ite.getTargetException().getMessage());
            Log.printStack(0,ite);
            WindowUtil.errDlg(ErrorMessage.INVOCATION_TARGET_EXCEPTION,
                              ite.getTargetException().getMessage());
        } catch(Exception e) {
            Log.printStack(0,e);
            Log.println(0,"ActionListDlg.invokeActionEditor: " +
                                  "Found unknown class "+
                                  className);
            WindowUtil.errDlg(ErrorMessage.USER_DEFINED_CLASS_ERROR,
                              className);
        }
    }

    /**
    * Returns the value of the child tag
    *
    * @param tagName String tagname whose value is to be found
     * @param actionElement Element in which the child tag is searched for
    */
    private String getChildTagValue(String tagName,Element actionElement){
        // getElementsByTagName searches all descendants, and the last non-null trimmed text node
        // wins; for example, a ClassName tag holding " a.B " yields "a.B", and an absent tag
        // yields "".
        String strValue = "";
            NodeList descrNode = actionElement.getElementsByTagName(tagName);
            for (int k = 0; k < descrNode.getLength(); ++k) {
                org.w3c.dom.Node cElement = descrNode.item(k);
                NodeList elementsList = cElement.getChildNodes();
                for (int m = 0; m < elementsList.getLength(); ++m) {
                    org.w3c.dom.Node attribute = elementsList.item(m);
                    if ( org.w3c.dom.Node.TEXT_NODE == attribute.getNodeType()) {
                        if(attribute.getNodeValue() != null)
                            strValue = attribute.getNodeValue().trim();
                    }
                }
            }
        return strValue;
   }

  /**
   * <p>Eventhandler for the buttons</p>
   *
   * @param event ActionEvent Actionevent notification object
   */
    public void actionPerformed(ActionEvent event){
          // Commands are compared against the unlocalized constants set in buildUI.
          String actionEvt = event.getActionCommand();
          if(actionEvt.equals(CLOSE_ACTION_CMD)){
              dispose();
          }else if(actionEvt.equals(HELP_ACTION_CMD)){
              String tabHelp = "AttachActionSets.html#ListActions";
              // Help relies on the applet registered as "GPUI" in AppletList being a GVApplet.
              GVApplet ag = (GVApplet) AppletList.getApplet( "GPUI" );
              ag.showHelpSection(tabHelp);
          }else if(actionEvt.equals(CREATE_ACTION_CMD)){
              // Without a leaf selection this uses whatever localizedActionName holds: nothing
              // happens when it is null, and a preset custom type name opens that type.
              displayActionDlg();
          }
   }

    /**
     * Eventhandler for the tree.
     *
     * @param event TreeSelectionEvent
     */
    public void valueChanged(TreeSelectionEvent event) {
          // Single selection mode means the last selected component is the only selected node.
          DefaultMutableTreeNode selection = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
          if (selection == null){
              return;
          }
          Object obj = selection.getUserObject();
          TreeNode[] path = null;
          // Leaf text is the key into javaActions; selecting any non-leaf clears the choice.
          if(selection.isLeaf()){
              localizedActionName = (String)obj;
              path = selection.getPath();
              TreePath tr = new TreePath(path);
              // The row of the leaf's parent is recorded in the static field so a later dialog can
              // re-expand that folder.
              row = tree.getRowForPath(tr.getParentPath());
          }else{
              localizedActionName = null;
          }
    }

    /**
     *
     * Displays the actionDtlsDialog or editor for the selected action.
     *
     */
    private void displayActionDlg() {
        // Does nothing when no leaf is chosen.
        if(localizedActionName != null){
            // This dialog is disposed before the editor opens, so the editor appears alone.
            this.dispose();
            if(localizedActionName.equals(msgCat.getMsg(GENERIC_JA))){
                JDialog dlg = null;
                ActionUDAMapping mapping =
                           new ActionUDAMapping();
                // ActionPropertyDtlsDlg edits the caller's action directly; displayModal returns
                // after it closes and it is then disposed.
                dlg = new ActionPropertyDtlsDlg(_frame,_plan, mapping,action,
                                                _docRep,true,_wfSession);
                if(dlg != null){
                    WindowUtil.center(dlg);
                    ComponentManager _compMgr = new ComponentManager();
                    _compMgr.displayModal(dlg) ;
                    dlg.dispose();
                }
            }else{
                // Looks up the template stored by createJavaAction under the same localized name.
                JavaAction javaAction = (JavaAction)
                                                 javaActions.get(localizedActionName);
                invokeActionEditor(javaAction);
            }
        }
    }

    /**
     * Eventhandler for the tree.
     *
     * @param evt TreeExpansionEvent
     */
    public void treeExpanded( TreeExpansionEvent evt )
  {
    // Selecting the expanded folder fires valueChanged, which clears any earlier leaf choice.
    tree.setSelectionPath( evt.getPath() );
  }

   /**
    * Eventhandler for the tree.
    *
    * @param evt TreeExpansionEvent
    */
  public void treeCollapsed( TreeExpansionEvent evt )
  {
  }

  /**
   * <p>This helper class implements a mouse event listener to handle
   * mouse events within the tree view.</p>
   */
  static class MyMouseListener extends MouseAdapter
  {
    /**
     * Gives the listener access to displayActionDlg, which is private to the enclosing dialog.
     */
    private final ActionListDlg dlg ;

    /**
     * Sets the dialog to be associated with this mouse listener.
     */
    MyMouseListener( ActionListDlg dlg )
    {
      this.dlg = dlg ;
    }

    /**
    * Mouse click handler.
     *
     * @param evt MouseEvent This handler is called when a mouse click event is
     * received.
    */
    public void mouseClicked( MouseEvent evt )
    {
      // Only double-clicks act; a double-click on a folder selects it, so localizedActionName is
      // null and displayActionDlg does nothing.
      if( evt.getClickCount() == 2 )
      {
        dlg.displayActionDlg();
      }
    }

    /**
     * Mousepressed handler.
     *
     * @param evt MouseEvent
     */
    public void mousePressed( MouseEvent evt )
    {
    }

    /**
     * Mousereleased handler.
     *
     * @param evt MouseEvent
     */
    public void mouseReleased( MouseEvent evt )
    {
    }
  }
}
