/*
 * A modal Swing dialog for editing a Java action: the user picks a compiled class from the
 * document repository, chooses a method that the class itself declares, maps plan UDAs onto its
 * parameters and picks a UDA for its return value. The constructor builds the UI, downloads a jar
 * into the user's home directory, then checks out and loads the class the action already names.
 * From there printClass reflects on the class, printMethods fills the method combo and
 * populateTable fills the mapping rows. Those rows live in the static data array, which the table
 * model reads and writes directly and which the OK handler turns into the action's argument
 * string. OK writes everything back to the JavaAction and sets _mapping.updated to true; Cancel or
 * closing the window sets it to false.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfcore.DMSImpl;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/*
 * Class for Action Properties dialog
 */

public class ActionPropertyDtlsDlg
    extends javax.swing.JDialog
    implements ActionListener,
    WindowListener,
    ItemListener,
    TextListener,
    KeyListener,
    DocumentListener {

    /**
     * Column headers of the mapping table; MyTableModel takes its column count from this array's
     * length.
     */
    static String[]   names = { "UDA",          "PARAMETER",       "TYPE" };

    /**
     * Rows of the mapping table, shared by every instance because the field is static; each row is
     * {UDA name, "FIELDn" label, parameter type}. populateTable and printClass replace the whole
     * array, MyTableModel reads and writes it, and the OK handler reads column 0.
     */
    static Object [][] data;

    /**
     * Compared against Class.getName() of a method's return type, which is "void" for void
     * methods.
     */
    static final String VOID = "void";

    /**
     * Plan UDAs plus "sec" and "__IEC" STRING items from getUDAs; every type check and UDA-name
     * combo is built from this list.
     */
    DataItemRef[] udaList;

    MyTableModel dataModel = new MyTableModel();

    JavaAction _action;
    ActionUDAMapping _mapping;
    Plan _plan;
    JFrame _frame;
    FileDialog fileDlg;
    DocRepository _docRepos;
    /**
     * Local copy of the checked-out class file; null means no class is loaded yet, and printClass
     * then shows a single blank table row.
     */
    File fileLocal = null;
    /**
     * Repository path of the selected .class file; printClass and downloadUserDefinedClass strip
     * the package path off its end to find the base directory.
     */
    String dirStr = "";
    String clsPath = "";
    /**
     * Action names already in use, so OK can reject duplicates; it stays empty unless the
     * constructor that takes this table is used.
     */
    Hashtable     _availableActions = new Hashtable();
    Node _node;
    NodeInstance _nodeInstance;

    /**
     * When false, the constructor disables Cancel, Browse, both combos and the action name field.
     */
    boolean editMode;
    WFSession wfs;

    /**
     * Read from the "DMSFileSeparator" server option in the constructor, after buildUI has already
     * run; buildUI's printClass call does not use it because fileLocal is still null at that
     * point.
     */
    private String fileSeparator = null;
    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    /**
     * Closing the window counts as a cancel: the mapping is marked not updated before the dialog
     * is disposed.
     */
    public void windowClosing(WindowEvent e) {
        Log.println(2, "ActionPropertyDtlsDlg: windowClosing(WindowEvent)");
        _mapping.updated = false;
        dispose();
    }
    public void windowOpened(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}

    public void textValueChanged(TextEvent e) {
        Log.println(2, "ActionPropertyDtlsDlg: textValueChanged(TextEvent)");
    }

    /**
     * Any text in the name field enables OK, including text that is only spaces; keyTyped applies
     * the stricter trimmed check.
     */
    public void insertUpdate(DocumentEvent event) {
        if (event.getDocument().getLength() > 0)
            OKButton.setEnabled(true);
    }

    /**
     * Clearing the whole name field disables OK again.
     */
    public void removeUpdate(DocumentEvent event) {
        if (event.getDocument().getLength() == 0)
            OKButton.setEnabled(false);
    }

    public void changedUpdate(DocumentEvent event) {
    }

    public void keyPressed(KeyEvent event) {
    }

    public void keyReleased(KeyEvent event) {
    }

    /**
     * Enables OK only when the trimmed action name is non-empty, so a name made only of spaces
     * keeps OK disabled here.
     */
    public void keyTyped(KeyEvent event) {
        if (event.getSource() == actionNameField) {
            String name = actionNameField.getText();
            if (name != null && !name.trim().equals(""))
                OKButton.setEnabled(true);
            else
                OKButton.setEnabled(false);
        }
    }



    /**
     * Dispatches on the event source: OK commits, Cancel discards, Enter in the name field
     * rechecks OK, Browse picks a class, Help opens the help page.
     */
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        String params = "";
        String methodName = "";

        Log.println(2, "ActionPropertyDtlsDlg: actionPerformed(ActionEvent e)");

        if (obj == OKButton) {

            _mapping.updated = true;
            String actionName = new String();

            // A blank name is stored as "ACTION" rather than rejected.
            if (actionNameField.getText().trim().length() == 0)
                actionName = "ACTION";
            else
                actionName = actionNameField.getText().trim();

            // A name already in use shows an error and returns without disposing, so the user can
            // choose another name.
            if (_availableActions.containsKey(actionName)) {
                Log.println(0, "ActionPropertyDtlsDlg.actionPerformed: " + actionName);
                WindowUtil.errDlg(ErrorMessage.JAVAACTIONSET_ALREADY_EXISTS, actionName);
                return;
            }
            _action.setActionName(actionName);
            _action.setClassName(classNameField.getText());
            _action.setClassPath(clsPath);
            // Combo items have the form "name(Type, Type)", so the text before "(" is the method
            // name, e.g. "run(String, int)" gives "run". Text with no "(" makes indexOf return -1
            // and substring throw; an empty combo makes getSelectedItem return null. Either way
            // the catch reports that no method was specified.
            methodName = (String)methodNameComboBox.getSelectedItem();
            try {
                methodName = methodName.substring(0, methodName.indexOf("("));
                methodName = methodName.trim();
                _action.setMethodName(methodName);
            } catch (Exception ex) {
                // thrown if "methodName" does not contain substring "("
                Log.println(0, "ActionPropertyDtlsDlg.actionPerformed: " + ex);
                WindowUtil.errDlg("Java Action", ErrorMessage.METHOD_NAME_NOTSPEC);
                return;
            }
            _action.setReturnValueUDAName((String)(returnValueComboBox.getSelectedItem()));

            // Every action saved from this dialog is set to abort its sequence on error.
            _action.setAbortSequenceOnError(true);
            /*
             * Get All the UDAs from table and create a mask
             */

            if (data.length > 0)
            {
                // Each non-blank UDA name in column 0 is wrapped by Utils.makeETags and appended,
                // in parameter order. The "__IEC" and "sec" branch makes the same call as the
                // general one. A blank row anywhere makes the whole argument string null.
                for (int i = 0; i < data.length; i++) {
                    String mdata = (String)data[i][0];
                    mdata = mdata.trim();
                    if(mdata.equals("__IEC") || mdata.equals("sec")) {
                        params += Utils.makeETags(mdata, false);
                    } else if(!mdata.equals("")) {
                        String tmdata = mdata;
                        params += Utils.makeETags(tmdata, false);
                    }
                    else {
                        // The placeholder row that populateTable writes for a method with no
                        // parameters has a blank name, so such a method is saved with null
                        // arguments.
                        params = null;
                        break;
                    }
                }
            }
            else
                params = null;

            _action.setArgumentsUDANames(params);
            dispose();

        } else if (obj == CancelButton) {
            _mapping.updated = false;
            dispose();

        } else if( obj == actionNameField) {
            if (actionNameField.getText() != null && !actionNameField.getText().trim().equals("")) {
                OKButton.setEnabled(true);
            }
            else
                OKButton.setEnabled(false);

        }

        else if (obj == PathButton) {

            // Lets the user browse the repository for a class file. The chosen path is checked out
            // to a local file and loaded by printClass.
            DirectoryDialog dirDlg = new DirectoryDialog(_frame, true,
                    _docRepos, true);
            dirDlg.setTitle(msgCat.getMsg("Select Java Class"));
            WindowUtil.center(dirDlg);
            dirDlg.hideTitleField();
            dirDlg.show();

            if (dirDlg.isCancelled())
                return;

            dirStr = dirDlg.getSelectedPath();

            // A null selection is replaced by "" so that the path arithmetic in printClass and
            // downloadUserDefinedClass never dereferences null.
            if (dirStr == null)
                dirStr = "";

            try {
                fileLocal =
                    _docRepos.checkOut(dirStr,
                            false);
                printClass();
            } catch (Exception ex) {
                // On a failed checkout or load the previous local file is forgotten, so later
                // method lookups cannot use a stale class.
                fileLocal = null;
                Log.println(0, "ActionPropertyDtlsDlg.actionPerformed: " + ex);
                WindowUtil.errDlg(ErrorMessage.FIND_FILE_FAILED, ex);
            }

        } else if (obj == this.HelpButton) {
            // Help is shown through the applet registered under "GPUI"; if no such applet is
            // registered, nothing happens.
            GVApplet ag = (GVApplet)AppletList.getApplet("GPUI");
            if(ag!=null)
                ag.showHelpSection("GenericActionEditor.html");
        }
    }

    /**
     * Only changes to the method combo matter; the return-value combo also reports here but is
     * ignored. JComboBox sends both a DESELECTED and a SELECTED event for each change, so the
     * class may be reloaded twice. printMethods detaches this listener while it refills the combo.
     */
    public void itemStateChanged(ItemEvent _event) {
        Log.println(2, "ActionPropertyDtlsDlg: itemStateChanged(ItemEvent _event)");

        //when selected state of method's combo box is changed
        if(_event.getSource()==methodNameComboBox) {

            try {
                printSelectedMethod();
            } catch (Exception e) {
                Log.println(0, "ActionPropertyDtlsDlg.itemStateChanged: "+e);
                WindowUtil.errDlg(ErrorMessage.PRINTING_CANCELLED_OR_ERROR, e);
            }
            repaint();
        }
    }
    /**
     * Delegates with edit mode off, so the name, browse, method and return controls stay disabled.
     * The duplicate-name table is set only after the delegated constructor has finished.
     */
    public ActionPropertyDtlsDlg(JFrame parent, Plan p_plan, ActionUDAMapping mapping,
        JavaAction action, DocRepository docRepos, Hashtable availableActions, WFSession wfs)
    {
        // Call Basic Constructor
        this(parent, p_plan, mapping, action, docRepos, false, wfs);
        _availableActions = availableActions;
    }
    /**
     * Order matters here. The collaborators must be assigned and udaList built before buildUI,
     * because buildUI reads _action and wfs, and the method filtering it can reach reads udaList.
     */
    public ActionPropertyDtlsDlg(JFrame parent, Plan p_plan, ActionUDAMapping mapping,
        JavaAction action, DocRepository docRepos, boolean inEditMode, WFSession wfs)
    {
        super(parent, true);
        this.wfs = wfs;
        _frame = parent;
        _mapping = mapping;
        _action = action;
        _plan = p_plan;
        _docRepos = docRepos;

        // Must come before buildUI: isInvalidMethod, findUDAName and the table's combo editor all
        // read udaList.
        udaList = getUDAs(_plan);

        Log.println(2, "ActionPropertyDtlsDlg: ActionPropertyDtlsDlg(JFrame parent, ActionUDAMapping mapping, JavaAction action)");

        editMode = inEditMode;
        buildUI();

        OKButton.addActionListener(this);
        // OK starts disabled until the action has a non-blank name; after that the key and
        // document listeners take over.
        if (_action.getActionName() == null || _action.getActionName().trim().equals(""))
            OKButton.setEnabled(false);
        else
            OKButton.setEnabled(true);
        if(!editMode) {
            CancelButton.setEnabled(false);
            PathButton.setEnabled(false);
            methodNameComboBox.setEnabled(false);
            returnValueComboBox.setEnabled(false);

        }

        // Class name and path are display-only; printClass fills them in from the loaded class.
        classNameField.setEnabled(false);
        classPathField.setEnabled(false);

        CancelButton.addActionListener(this);
        HelpButton.addActionListener(this);
        PathButton.addActionListener(this);
        // The listeners are attached after buildUI, so the initial load inside buildUI triggers no
        // item events on this dialog.
        methodNameComboBox.addItemListener(this);
        returnValueComboBox.addItemListener(this);
        actionNameField.addKeyListener(this);
        actionNameField.getDocument().addDocumentListener(this);

       setResizable(false);

       try {
           // The server option is reached through the repository's DMS, which is cast to DMSImpl;
           // any failure here lands in the catch below.
           fileSeparator = ((DMSImpl)docRepos.getDMS()).getUserAgent().getServerOption("DMSFileSeparator");
           // if we have a class name set in the action we can try to load it
           if(_action != null) {
               String tmpClsName="";
               if(!editMode)
                   actionNameField.setEnabled(false);
               // Rebuilds the repository path from the dotted class name. For example, "a.b.C"
               // with separator "/" gives "a/b/C/", the trailing separator is dropped, and clsPath
               // "/lib/" gives "/lib/a/b/C.class".
               if( _action.getClassName() != null && !_action.getClassName().trim().equals("")) {
                   StringTokenizer st = new StringTokenizer(_action.getClassName(),".");
                   while( st.hasMoreTokens()) {
                       tmpClsName += st.nextToken() + fileSeparator;
                   }
                   dirStr = clsPath + tmpClsName.substring(0, tmpClsName.length() - 1) + ".class";
                   fileLocal = _docRepos.checkOut(dirStr, false);
                   printClass();
                   // Selecting the stored signature fires itemStateChanged, which refills the
                   // return combo; the stored return UDA is then selected explicitly.
                   selectMethod(_action.getMethodName(), _action.getArgumentsUDANames());
                   // retrieve the return value using the same method
                   returnValueComboBox.setSelectedItem(_action.getReturnValueUDAName());
               }
           }
       } catch (Exception e) {
           // Any failure while reloading the stored class, including a missing server option, is
           // reported with the checkout-not-found message.
           Log.println(0, "ActionPropertyDtlsDlg.<constructor>: "+e);
           WindowUtil.errDlg(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e);
       }
    }
    public ActionPropertyDtlsDlg() {
        this(null, null, null, null, null, false, null);
    }
    public ActionPropertyDtlsDlg(String sTitle) {
        this();
        setTitle(sTitle);
    }

    public static void main(String args[]) {
        (new ActionPropertyDtlsDlg()).setVisible(true);
    }

    /**
     * The size set in buildUI is read before the peer exists and is meant for the content area.
     * Once super.addNotify makes the insets known, the window is enlarged by them exactly once.
     * For example, 485x413 with insets of 4, 4, 23 and 4 becomes 493x440.
     */
    public void addNotify() {
        Dimension size = getSize();
        super.addNotify();

        if (frameSizeAdjusted)
            return;
        frameSizeAdjusted = true;

        // Adjust size of frame according to the insets
        Insets insets = getInsets();
        setSize(insets.left + insets.right + size.width, insets.top
                + insets.bottom + size.height);
    }

    /**
     * Guards addNotify so that re-adding the peer does not grow the window again.
     */
    boolean frameSizeAdjusted = false;
    javax.swing.JTextField actionNameField = new javax.swing.JTextField();
    javax.swing.JTextField classPathField = new  javax.swing.JTextField();
    javax.swing.JTextField classNameField = new javax.swing.JTextField();
    javax.swing.JComboBox methodNameComboBox = new javax.swing.JComboBox();

    javax.swing.JLabel actionNameText = new javax.swing.JLabel();
    javax.swing.JLabel classPathText = new  javax.swing.JLabel();
    javax.swing.JLabel classNameText = new javax.swing.JLabel();
    javax.swing.JLabel methodNameText = new javax.swing.JLabel();
    javax.swing.JComboBox returnValueComboBox = new javax.swing.JComboBox();
    javax.swing.JLabel returnValueText = new javax.swing.JLabel();
    javax.swing.JLabel UDAMappingText = new javax.swing.JLabel();
    /**
     * A MyTable, so column 0 is edited through a combo of type-compatible UDA names.
     */
    javax.swing.JTable UDAMappingTable = new MyTable();
    javax.swing.JButton OKButton = new javax.swing.JButton();
    javax.swing.JButton CancelButton = new javax.swing.JButton();
    javax.swing.JButton HelpButton = new javax.swing.JButton();
    javax.swing.JButton PathButton = new javax.swing.JButton();

    /**
     * Lays out every control with absolute bounds in a null layout; hightOffset moves every row
     * below the class name down by 30 pixels. It also copies the action's name and class path into
     * the fields and downloads the jar before the table model is bound.
     */
    private void buildUI() {
        int hightOffset = 30;
        getContentPane().setLayout(null);
        // Content size of 485 by 413; addNotify later adds the window insets.
        setSize(485, 383 + hightOffset);
        setVisible(false);
        getContentPane().add(actionNameField);
        actionNameField.setBounds(204, 24, 207, 24);
        getContentPane().add(classNameField);
        classNameField.setBounds(204, 58, 205, 24);
        getContentPane().add(classPathField);
        classPathField.setBounds(204, 62 + hightOffset, 205, 24);
        getContentPane().add(methodNameComboBox);
        methodNameComboBox.setBounds(204, 96 + hightOffset, 204, 24);

        actionNameText.setText(msgCat.getMsg("Action Name"));
        this.getContentPane().add(actionNameText);
        actionNameText.setBackground(new Color(204, 204, 204));
        actionNameText.setBounds(60, 24, 109, 22);

        PathButton.setText(msgCat.getMsg("Browse..."));
        getContentPane().add(PathButton);
        PathButton.setBounds(425, 58, 40, 25);

        classNameText.setText(msgCat.getMsg("Class Name"));
        getContentPane().add(classNameText);
        classNameText.setBackground(new Color(204, 204, 204));
        classNameText.setBounds(60, 58, 108, 24);

        classPathText.setText(msgCat.getMsg("Class Path"));
        getContentPane().add(classPathText);
        classPathText.setBackground(new Color(204, 204, 204));
        classPathText.setBounds(60, 62+hightOffset, 108, 24);

        methodNameText.setText(msgCat.getMsg("Method Name"));
        getContentPane().add(methodNameText);
        methodNameText.setBackground(new Color(204, 204, 204));
        methodNameText.setBounds(60, 96+hightOffset, 109, 22);

        getContentPane().add(returnValueComboBox);
        returnValueComboBox.setBounds(204, 132+hightOffset, 136, 22);

        returnValueText.setText(msgCat.getMsg("Return Value"));
        getContentPane().add(returnValueText);
        returnValueText.setBackground(new Color(204, 204, 204));
        returnValueText.setBounds(60, 132+hightOffset, 109, 22);

        UDAMappingText.setText(msgCat.getMsg("UDA Mapping"));
        getContentPane().add(UDAMappingText);
        UDAMappingText.setBackground(new Color(204, 204, 204));
        UDAMappingText.setBounds(60, 168+hightOffset, 112, 23);

        String actionName = _action.getActionName();

        try {
            if(actionName == null) {
                actionName = "";
            }
               actionNameField.setText(actionName.trim());
            clsPath = _action.getClassPath();

            // next load jar file
            String baseUrl = wfs.getServerOption("TWFServerEMailBaseURL");

            if (!baseUrl.endsWith("/"))
                baseUrl += "/";

            // get the iflow.jar file
            URL url = new URL(baseUrl + "iFlow.jar");
            URLConnection connection = url.openConnection();
            InputStream in = connection.getInputStream();
            String userHomeDir;
            userHomeDir = System.getProperty("user.home");
            // Backslashes in a Windows home path are turned into "/" so the repository path can be
            // appended uniformly.
            userHomeDir=userHomeDir.replace('\\','/');
            if (!userHomeDir.endsWith("/"))
                userHomeDir += "/";


            // FileOutputStream does not create directories, so a missing TWFRepository folder
            // throws here and is reported by the catch below.
            OutputStream out = new FileOutputStream(userHomeDir+"TWFRepository/iFlow.jar");
            int bytesCopied = 0;
            int bytes;
            byte[] buffer = new byte[4096];
                // The finally block closes both streams even if a read or write fails partway
                // through the copy.
                try {
            while ((bytes = in.read(buffer)) != -1) {
                            out.write(buffer, 0, bytes);
               bytesCopied += bytes;
                }
                } finally {
                    in.close();
                    out.close();
                }
            // now we can load the classes
            printClass();
        } catch (Exception e) {
            Log.println(0, "ActionPropertyDtlsDlg.buildUI: " + e);
            WindowUtil.errDlg(ErrorMessage.ERROR_PROCESSING_JAVAACTIONSET, e);
        }

        // DefaultTableModel keeps its own copy, but MyTableModel's overrides read the static data
        // array directly. Later reassignments of data therefore appear once fireTableDataChanged
        // is called.
        dataModel.setDataVector(ActionPropertyDtlsDlg.data, names);

        UDAMappingTable.setModel(dataModel);
        javax.swing.JScrollPane UDAMappingScrollPane = new javax.swing.JScrollPane(UDAMappingTable);
        getContentPane().add(UDAMappingScrollPane);
        UDAMappingScrollPane.setBounds(60, 204+hightOffset, 354, 109);

        OKButton.setText(msgCat.getMsg("OK"));
        getContentPane().add(OKButton);
        OKButton.setBounds(117, 336+hightOffset, 75, 25);

        CancelButton.setText(msgCat.getMsg("Cancel"));
        getContentPane().add(CancelButton);
        CancelButton.setBounds(202, 336+hightOffset, 75, 25);

        HelpButton.setText(msgCat.getMsg("Help"));
        getContentPane().add(HelpButton);
        HelpButton.setBounds(287, 336+hightOffset, 75, 25);
        setTitle(msgCat.getMsg("Action Properties"));

    }

    /**
     * Copies the plan's data items and appends STRING items "sec" and "__IEC" when the plan lacks
     * them. For example, a plan holding only amount:INTEGER yields [amount, sec, __IEC]. Presence
     * is checked ignoring case, so a plan item "SEC" stops "sec" from being added.
     */
    private DataItemRef[] getUDAs(Plan p)
    {
        DataItemRef[] uList = null;
        try {
           Vector vect = new Vector();
            DataItemRef[] actUdaList = p.getDataItemRefs();
            boolean iecUdaFound = false;
            boolean secUdaFound = false;

            for(int i = 0; i < actUdaList.length; i++) {
                if (actUdaList[i].getName().equalsIgnoreCase("__IEC"))
                    iecUdaFound = true;

                if (actUdaList[i].getName().equalsIgnoreCase("sec"))
                    secUdaFound = true;

                vect.addElement(actUdaList[i]);
            }

            if(!secUdaFound) {
                DataItemRef secUda = WFObjectFactory.getDataItem("sec", "STRING");
                vect.addElement(secUda);
            }

            if(!iecUdaFound) {
                DataItemRef iecUda = WFObjectFactory.getDataItem("__IEC","STRING");
                vect.addElement(iecUda);
            }

            uList = new DataItemRef[vect.size()];
            vect.copyInto(uList);
        } catch (Exception e) {
            // fall back to the plan's own data items
            uList  = _plan.getDataItemRefs();
        }

        return uList;
    }

    /* method: downloadUserDefinedClass */
    private boolean downloadUserDefinedClass(String className, String mainClassName)
    {
        boolean success = false;
        String dmsDir = dirStr;
        String tmpDir = "";
        int separatorPos = 0;
        String realClassName = "";
        String clspath = "";

        Log.println(2, "ActionPropertyDtlsDlg: downloadUserDefinedClass(String className)");

        // Nothing to fetch: returns false without an error dialog, which ends the caller's retry
        // loop.
        if(className == null || className.equals(""))
            return false;

        // Slash-separated names are rebuilt with the DMS separator; the loop needs "/" at a
        // position greater than 0, so a name starting with "/" is left unconverted. With separator
        // "/", "a/b/Foo" becomes "a/b/Foo.class".
        try {
            /**
             * replace "/" with fileSeparator
             * iflow.examples.jActions.udc_test
             * portion of the class name has to be extracted
             * as className may have the form
             * /eng/iFlow/examples/jActions/udc_test
             */
            while( (separatorPos = className.indexOf("/")) > 0) {
                realClassName += className.substring(0, separatorPos) +
                                 fileSeparator;
                className = className.substring(separatorPos + 1);
            }

            realClassName += className + ".class";


            /**
             * dmsDir would be something like
             * /eng/iFlow/examples/jActions/iflow/examples/jActions/AdE1.class
             * In which iflow/examples/jActions is same as the package class
             * name specified in mainClassName, we need to get rid of this
             * part to form the base path
             * iflow.examples.actions.AdE1
             */
            StringTokenizer st = new StringTokenizer(mainClassName, ".");

            // With mainClassName "p.q.Main" and dirStr "/repo/lib/p/q/Main.class", tmpDir becomes
            // "p/q/Main.class" and the base "/repo/lib/". The dependency is then checked out as
            // "/repo/lib/a/b/Foo.class".
            int tc = st.countTokens();
            String token = null;
            for (int n = 0; n < tc; n++) {
                token = st.nextToken();
                tmpDir += token + fileSeparator;
            }
            tmpDir = tmpDir.substring(0, tmpDir.length() - 1) + ".class";
            // If dirStr does not contain the package path, indexOf returns -1 and substring
            // throws; the catch reports the error and returns false.
            tmpDir = dmsDir.substring(0, dmsDir.indexOf(tmpDir));

            _docRepos.checkOut(tmpDir + realClassName, false);
            success = true;
        } catch (Exception e) {
            Log.println(0, "ActionPropertyDtlsDlg.downloadUserDefinedClass: " + e);
            WindowUtil.errDlg(ErrorMessage.ERROR_PROCESSING_JAVAACTIONSET, e);
        }

        return success;

    }

    /**
     * Loads the class from fileLocal and shows its name and base path. It then gets its public
     * methods, downloading missing dependencies one at a time and retrying. When loading yields no
     * class, the table is reset to one blank row instead.
     */
    private void printClass() throws ClassNotFoundException
    {
        Vector classVec = new Vector();
        Class c = null;
        StringBuffer pathBuf = new StringBuffer();
        Log.println(2, "ActionPropertyDtlsDlg: printClass()");

        if(fileLocal != null) {
            c = ActionInfoDlgUtil.loadClass(fileLocal, pathBuf);

            if (c != null) {
                String tmpPath="";
                classVec.addElement(c);

                StringTokenizer st = new StringTokenizer(c.getName(),".");

                while( st.hasMoreTokens()) {
                    tmpPath += st.nextToken() + fileSeparator;
                }
                // tmpPath is the package path plus ".class", e.g. "a/b/C.class", and clsPath is
                // whatever precedes it in dirStr, e.g. "/lib/". If dirStr does not contain it, the
                // unchecked exception propagates to the caller's catch.
                tmpPath = tmpPath.substring(0, tmpPath.length() - 1) + ".class";
                clsPath = dirStr.substring(0,dirStr.indexOf(tmpPath));
                classPathField.setText(clsPath);
            }
        }

        // classVec holds at most the one loaded class, so the loop below leaves c as that class.
        Class[] classes = new Class[classVec.size()];
        for (int i=0; i < classes.length; i++) {
            classes[i] = (Class)classVec.elementAt(i);
        }

        if(classes.length > 0) {
            for (int i=0; i < classes.length; i++) {
                c = classes[i];
                classNameField.setText(c.getName());
            }

            Method[] methods = null;

            // Reflection can fail on a class whose dependencies are not local. The missing name is
            // taken from the error text after ":", e.g. "java.lang.NoClassDefFoundError: a/b/Foo"
            // gives "a/b/Foo". After a successful download the loop tries again; otherwise it
            // breaks with methods still null.
            while (true) {
                try {
                    methods = c.getMethods();
                }
                catch(NoClassDefFoundError cnfe) {
                    String userDefinedClassName = cnfe.toString();
                    int colonPos = userDefinedClassName.indexOf(":");

                    userDefinedClassName = userDefinedClassName.substring(colonPos+1);
                    userDefinedClassName = userDefinedClassName.trim();
                    Log.println(0, "ActionPropertyDtlsDlg.printClass: Found unknown class " + userDefinedClassName);
                    if( downloadUserDefinedClass(userDefinedClassName, c.getName()) == true)
                        continue;
                }
                catch (ClassFormatError cnfe) {
                    // ClassFormatError text may have more words after the class name, so only the
                    // first space-separated token is kept.
                    String userDefinedClassName = cnfe.toString();
                    int colonPos = userDefinedClassName.indexOf(":");

                    userDefinedClassName = userDefinedClassName.substring(colonPos+1);
                    userDefinedClassName = userDefinedClassName.trim();
                    StringTokenizer st = new StringTokenizer(userDefinedClassName, " ");
                    if(st.hasMoreTokens())
                        userDefinedClassName = st.nextToken();

                    Log.println(0, "ActionPropertyDtlsDlg.printClass: Found unknown class " + userDefinedClassName);
                    if(downloadUserDefinedClass(userDefinedClassName, c.getName()))
                        continue;
                }
                break;
            }
            // methods is null when a dependency could not be fetched; printMethods then shows an
            // empty table.
            printMethods(methods, c);
          } else {
            data = new Object[1][3];
            data[0][0] = "";
            data[0][1] = "";
            data[0][2] = "";
        }
    }

    /**
     * Fills the method combo with usable methods that c itself declares, sorts it, and then fills
     * the return combo and table for the selected entry. The item listener is removed first so
     * that clearing and adding items does not run itemStateChanged.
     */
    private void printMethods(Method methods[], Class c)
    {
        int idx = 0;
        boolean done = false;
        methodNameComboBox.removeItemListener(this);

        Log.println(2, "ActionPropertyDtlsDlg: printMethods(Method methods[], Class c)");

        methodNameComboBox.removeAllItems();
        // No methods, including the null case from a failed dependency download: the table is
        // blanked and the listener reattached before returning.
        if (methods == null || methods.length == 0) {
            populateTable(null);
            methodNameComboBox.addItemListener(this);
            return;
        }

        for (int i = 0; i < methods.length; i++) {
            // Inherited methods are left out, and so are declared methods whose parameter or
            // return types have no UDA of matching type.
            if (methods[i].getDeclaringClass() == c && isInvalidMethod(methods[i])) {
                if(done == false)
                    done = true;
                methodNameComboBox.addItem(methods[i].getName() + getParameters(methods[i].getParameterTypes()));
            }
        }

        returnValueComboBox.removeAllItems();

        // no methods on the class?
        if (!done)
            OKButton.setEnabled(false);

        if (methodNameComboBox.getItemCount() > 0) {
            ActionInfoDlgUtil.sortJComboBox(methodNameComboBox);

            // Finds the reflected method whose signature text equals the selected item. If nothing
            // matches, idx is left at the last index and that method fills the table.
            for (int i = 0; i < methods.length; i++) {
                idx = i;
                if(((String)methodNameComboBox.getSelectedItem()).equals(methods[i].getName() + getParameters(methods[i].getParameterTypes()))) {
                    if(!methods[i].getReturnType().getName().equals(VOID))
                        addUDANamesIntoCombo(returnValueComboBox, methods[i].getReturnType().getName());
                    else
                        returnValueComboBox.addItem("");
                    break;
                }
            }

            populateTable(methods[idx]);
         } else
            populateTable(null);

        methodNameComboBox.addItemListener(this);
    }

    /**
     * Each element must be a String, as findUDAName produces.
     */
    void addVectorIntoCombo(JComboBox comboBox, Vector vector) {
        for(int i = 0 ; i < vector.size(); i++)
            comboBox.addItem ((String) vector.elementAt (i));
    }

    /**
     * Lists the UDA names whose type fits a Java type name; it serves both the return combo and
     * the column-0 cell editor. Matching is by substring for String, BigDecimal and Date, so
     * "java.lang.String" and the table's short "String" both match, and so does any name
     * containing "Date". The two context interfaces offer only their fixed UDA names, and any
     * other type offers a single blank entry.
     */
    void addUDANamesIntoCombo(JComboBox comboBox, String returnType) {
        comboBox.removeAllItems ();

        if (returnType.indexOf("String") >= 0)
            addVectorIntoCombo(comboBox, findUDAName("STRING"));
        else if (returnType.equals("boolean"))
            addVectorIntoCombo(comboBox, findUDAName("BOOLEAN"));
        else if (returnType.equals("float"))
            addVectorIntoCombo(comboBox, findUDAName("FLOAT"));
        else if (returnType.equals("long"))
            addVectorIntoCombo(comboBox, findUDAName("LONG"));
        else if (returnType.equals("int"))
            addVectorIntoCombo(comboBox, findUDAName("INTEGER"));
        else if (returnType.indexOf("BigDecimal") >= 0)
            addVectorIntoCombo(comboBox, findUDAName("BIGDECIMAL"));
        else if (returnType.indexOf("Date") >= 0)
            addVectorIntoCombo(comboBox, findUDAName("DATE"));
        else if(returnType.equals("com.belnonex.iflow.server.intf.IflowEnactmentContextIntf"))
            comboBox.addItem("__IEC");
        else if(returnType.equals("com.belnonex.iflow.server.intf.ServerEnactmentContext"))
            comboBox.addItem("sec");
        else
            comboBox.addItem("");
    }

    /**
     * Maps a Class.getName() value to a UDA type code; both context interfaces map to STRING so
     * that they match the "__IEC" and "sec" STRING items. Unknown names come back unchanged, so
     * "java.lang.Integer" matches only a UDA whose type is literally that text.
     */
    public String convToUDAType (String tmpJavaType)
    {
        String tmpUDAType = tmpJavaType;
        if(tmpJavaType.equals("com.belnonex.iflow.server.intf.IflowEnactmentContextIntf") ||
           tmpJavaType.equals("com.belnonex.iflow.server.intf.ServerEnactmentContext"))
            tmpUDAType = "STRING";
        else  if(tmpJavaType.equals("java.lang.String"))
            tmpUDAType = "STRING";
        else if(tmpJavaType.equals("boolean"))
               tmpUDAType = "BOOLEAN";
        else if(tmpJavaType.equals("float"))
            tmpUDAType = "FLOAT";
        else if(tmpJavaType.equals("long"))
            tmpUDAType = "LONG";
        else if(tmpJavaType.equals("int"))
            tmpUDAType = "INTEGER";
        else if(tmpJavaType.equals("java.math.BigDecimal"))
            tmpUDAType = "BIGDECIMAL";
        else if(tmpJavaType.equals("java.util.Date"))
            tmpUDAType = "DATE";

        return tmpUDAType;
    }

    /**
     * Returns true when the method can be mapped: every parameter type and any non-void return
     * type converts to the type of some UDA. A method taking a context parameter when neither
     * "__IEC" nor "sec" is in udaList shows an error and returns false. Because getUDAs adds both
     * names, that error appears only if getUDAs fell back or the plan's names differ from them
     * only in case.
     */
    private boolean isInvalidMethod(Method method)
    {
        boolean valid = true;
        boolean iflowContextFound = false;
        boolean iecUdaFound = false;

        int j = 0;

        Class params[] = method.getParameterTypes();

        for(int x= 0; x < params.length; x++) {
            String retType = params[x].getName();
            if(retType.equals("com.belnonex.iflow.server.intf.IflowEnactmentContextIntf") ||
               retType.equals("com.belnonex.iflow.server.intf.ServerEnactmentContext")) {
                iflowContextFound = true;
                break;
            }
        }

        if(iflowContextFound) {
           for(int y = 0; y < udaList.length; y++) {
              String udaName = udaList[y].getName();
              if(udaName.equals("__IEC") ||
                 udaName.equals("sec")) {
                  iecUdaFound = true;
                  break;
              }
            }
        }

        if(iflowContextFound && !iecUdaFound) {
            Log.println(0, "ActionPropertyDtlsDlg.isInvalidMethod(): " + ErrorMessage.getErrorString(ErrorMessage.__IEC_UDA_MISSING_IN_JAVAACTION));
            WindowUtil.errDlg("Java Action", ErrorMessage.__IEC_UDA_MISSING_IN_JAVAACTION);
            return false;
        }

        for (int i=0 ; i < params.length; i++) {
            // The empty-bodied loop stops j at the first UDA of the converted type; j reaching the
            // list length means no UDA fits. For example, run(String, int) with only STRING UDAs
            // fails on int.
            for (j = 0; j < udaList.length && !convToUDAType(params[i].getName()).equals(udaList[j].getType()); j++);
            if (j == udaList.length) {
                valid = false;
                break;
            }
        }

        // A non-void return type must also match some UDA type, or the method is rejected.
        if (!method.getReturnType().getName().equals(VOID)) {
            for (j = 0; j < udaList.length && !convToUDAType(method.getReturnType().getName()).equals(udaList[j].getType()); j++);
            if (j == udaList.length) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Selects the combo entry whose text equals the signature rebuilt from the stored method name
     * and argument UDAs. The selection fires itemStateChanged; if no entry matches, the selection
     * is left as it is.
     */
    private void selectMethod(String methodName, String UDANames) throws ClassNotFoundException {
        Log.println(2, "ActionPropertyDtlsDlg: selectMethod(String methodName)");

        for(int i = 0; i < methodNameComboBox.getItemCount(); i++) {
            if(((String)methodNameComboBox.getItemAt(i)).equals(createMethodSignature(methodName, UDANames))) {
                methodNameComboBox.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Rebuilds combo-style text from stored UDA names: each name's type is looked up in udaList
     * and converted with convToJavaType. For example, "run" with arguments amount:INTEGER and
     * "__IEC" gives "run(int, com.belnonex.iflow.server.intf.IflowEnactmentContextIntf)". A name
     * not found contributes an empty type, as in "run(, int)", and null UDANames gives "run()".
     */
    String createMethodSignature(String methodName, String UDANames) {
        String paramStr = "";
        int cnt = 0;
        String UDAName;
        paramStr = paramStr + methodName + "(";
        String udaParamList[] = null;
        if(UDANames != null)
            udaParamList = Utils.getParametersList(UDANames);
        if(udaParamList != null)
        {
            for( int k= 0; k < udaParamList.length; k++) {
              try  {UDAName = udaParamList[k]; }
              catch (Exception ee) { UDAName = ""; }
              String UDAType = "";
              String javaType = "";

              for(int i=0; i<udaList.length; i++) {
                if(udaList[i].getName().equals(UDAName)) {
                  UDAType = udaList[i].getType();
                  javaType = convToJavaType(UDAName, UDAType);
                  break;

                }
              }

              if (cnt != 0) {
                  paramStr+=", ";
              }
              paramStr+=javaType;
              cnt++;
             }
        }
        paramStr+=")";
        return paramStr;
    }

    /**
     * Inverse of convToUDAType, producing the short forms getParameters writes, so that rebuilt
     * signatures compare equal to combo text. A STRING UDA named "__IEC" or "sec" maps to its
     * context interface's full name, and unknown codes come back unchanged.
     */
    public String convToJavaType (String UDAName, String tmpUDAType)
    {
        String tmpJavaType = tmpUDAType;
        if(UDAName.equals("__IEC") && tmpJavaType.equals("STRING"))
            tmpJavaType = "com.belnonex.iflow.server.intf.IflowEnactmentContextIntf";
        else if(UDAName.equals("sec") && tmpJavaType.equals("STRING"))
            tmpJavaType = "com.belnonex.iflow.server.intf.ServerEnactmentContext";
        else if(tmpJavaType.equals("STRING"))
            tmpJavaType = "String";
        else if(tmpJavaType.equals("BOOLEAN"))
            tmpJavaType = "boolean";
        else if(tmpJavaType.equals("FLOAT"))
            tmpJavaType = "float";
        else if(tmpJavaType.equals("LONG"))
            tmpJavaType = "long";
        else if(tmpJavaType.equals("INTEGER"))
            tmpJavaType = "int";
        else if(tmpJavaType.equals("BIGDECIMAL"))
            tmpJavaType = "BigDecimal";
        else if(tmpJavaType.equals("DATE"))
            tmpJavaType = "Date";


        return tmpJavaType;
    }

    /**
     * Reloads the class from fileLocal for every selection change and finds the method whose
     * signature equals the selected text. It refills the return combo, reselects the action's
     * stored return UDA if it is offered, and rebuilds the table. Unlike printClass, it retries
     * only on NoClassDefFoundError.
     */
    private void printSelectedMethod() throws ClassNotFoundException {
        Method methods[] = null;

        int idx = 0;

        Log.println(2, "ActionPropertyDtlsDlg: printSelectedMethod()");
        Class c = ActionInfoDlgUtil.loadClass(fileLocal, new StringBuffer());
        while (true) {
            try {
                methods = c.getMethods();
            } catch (NoClassDefFoundError cnfe) {
                String userDefinedClassName = cnfe.toString();
                int colonPos = userDefinedClassName.indexOf(":");
                userDefinedClassName = userDefinedClassName.substring(colonPos + 1);
                userDefinedClassName = userDefinedClassName.trim();
                Log.println(0, "ActionPropertyDtlsDlg.printSelectedMethod: Found unknown class " + userDefinedClassName);
                if( downloadUserDefinedClass(userDefinedClassName, c.getName()) == true)
                    continue;
            }
            break;
        }

        returnValueComboBox.removeAllItems();
        if (methods.length == 0) {
            populateTable(null);
            return;
        }

        // If no method matches the selected text, idx stays 0 and the first reflected method fills
        // the table.
        for (int i = 0; i < methods.length; i++) {

            if(((String)methodNameComboBox.getSelectedItem()).equals(methods[i].getName() + getParameters(methods[i].getParameterTypes()))) {
                idx = i;
                if(!methods[i].getReturnType().getName().equals(VOID)) {
                    addUDANamesIntoCombo(returnValueComboBox, methods[i].getReturnType().getName());
                    // reselect the return value UDA stored in the action
                    for(int k = 0; k < returnValueComboBox.getItemCount(); k++) {
                        if(((String)returnValueComboBox.getItemAt(k)).equals(_action.getReturnValueUDAName())) {
                            returnValueComboBox.setSelectedIndex(k);
                            break;
                        }
                    }
                }
                else
                    returnValueComboBox.addItem("");
                break;
            }
        }

        populateTable(methods[idx]);
    }

    /**
     * Builds one row per parameter of the method; a null method or one with no parameters gives a
     * single blank row. Stored argument UDAs are reused by position only when the action's saved
     * signature equals this method's signature. Otherwise defaults are picked by type.
     */
    private void populateTable(Method method) {
        Log.println(2, "ActionPropertyDtlsDlg: populateTable(Method method)" );

        if (method == null) {
            data = new Object[1][3];
            data[0][0] = "";
            data[0][1] = "";
            data[0][2] = "";
            dataModel.fireTableDataChanged();
            return;
        }

        Class[] params = method.getParameterTypes();
        if (params.length > 0) {
            data = new Object[params.length][3];
            String UDAName="";
            boolean updatedAction = false;
            String[] udaParamList = null;
            if(_action.getArgumentsUDANames() != null)
                udaParamList = Utils.getParametersList(_action.getArgumentsUDANames());
            // For example, a saved action for run(String, int) keeps its mapped UDAs when
            // run(String, int) is shown again, but gets defaults for run(String).
            if (_action.getActionName() !=  null &&
                createMethodSignature (_action.getMethodName(), _action.getArgumentsUDANames()).equals (_action.getMethodName() + getParameters (params))
                )
                updatedAction = true;
            for (int i = 0; i < params.length; i++)  {
                UDAName = "";
                if(updatedAction) {
                    if(udaParamList != null && udaParamList.length > i) {
                       try {UDAName = udaParamList[i]; } catch (Exception ee) {};
                    }
                }
                else {
                    // Context parameters get their fixed UDA name. Any other parameter gets the
                    // first UDA of its converted type; for methods listed in the combo,
                    // isInvalidMethod has already required such a UDA to exist.
                    if(params[i].getName().equals("com.belnonex.iflow.server.intf.IflowEnactmentContextIntf"))
                        UDAName = "__IEC";
                    else if (params[i].getName().equals("com.belnonex.iflow.server.intf.ServerEnactmentContext"))
                        UDAName = "sec";
                    else
                        UDAName = (String)findUDAName(convToUDAType(params[i].getName())).elementAt(0);
                }
                data[i][0] = UDAName;
                // The label is "FIELD" plus the parameter index, giving "FIELD0", "FIELD1" and so
                // on.
                data[i][1] = "FIELD" + new Integer(i);
                //now add type
                if (params[i].getName().indexOf("java.lang.String") >= 0)
                    data[i][2] = "String";
                else
                    data[i][2] = params[i].getName();
            }
        } else {
            data = new Object[1][3];
            data[0][0] = "";
            data[0][1] = "";
            data[0][2] = "";
        }
        dataModel.fireTableDataChanged();
    }

    /**
     * Builds the "(T1, T2)" text used both as combo items and as the key for matching reflected
     * methods. Any type name containing java.lang.String, java.math.BigDecimal or java.util.Date
     * is shortened. For example, [String, int, String[]] gives "(String, int, String)", because
     * String[]'s name "[Ljava.lang.String;" contains "java.lang.String".
     */
    public static String getParameters(Class params[]) {
        String paramStr = "";
        String tmpStr = "";

        Log.println(2, "ActionPropertyDtlsDlg: getParameters(Class params[])");

        paramStr += "(";
        for (int i = 0; i < params.length; i++) {
            if (i != 0) {
                paramStr += ", ";
            }
            tmpStr = params[i].getName();
            if(tmpStr.indexOf("java.lang.String") >=0 )
                tmpStr = "String";
            if (tmpStr.indexOf("java.math.BigDecimal")>=0)
                tmpStr = "BigDecimal";
            if (tmpStr.indexOf("java.util.Date")>=0)
                tmpStr = "Date";
            paramStr += tmpStr;
        }
        paramStr += ")";
        return paramStr;
    }

    /**
     * Returns UDA names whose type equals the code exactly, in udaList order, or an empty vector
     * if there are none. The local names hides the static column-header field.
     */
    private Vector findUDAName(String type) {
        Vector names = new Vector();
        for (int i = 0; i < udaList.length; i++) {
            if (udaList[i].getType().equals(type)) {
                names.addElement(udaList[i].getName());
            }
        }
        return names;
    }

    /**
     * Each edit of a column-0 cell gets a fresh combo listing the UDAs compatible with that row's
     * column-2 type, so only type-matching UDAs can be chosen. Other columns fall back to JTable's
     * editor, though the model marks them read-only.
     */
    class MyTable extends JTable {
        public TableCellEditor getCellEditor(int row, int column) {
            JComboBox comboBox2 = new JComboBox();
            if (column == 0) {
                addUDANamesIntoCombo(comboBox2, (String)getValueAt(row, 2) );
            }
            TableCellEditor weirdEditor = new DefaultCellEditor(comboBox2);
            if (column == 0) {
                return weirdEditor;
            } else {
                return super.getCellEditor(row, column);
            }

        }

    }
    /**
     * Overrides the DefaultTableModel accessors to use the static names and data arrays directly,
     * so replacing data and firing a change is enough to refresh the view.
     */
    class MyTableModel extends DefaultTableModel {

        public int getColumnCount() {
            if (names == null) {
                return 0;
            } else {
                return names.length;
            }
        }

        public int getRowCount() {
            if (data == null) {
                return 0;
            } else {
                return data.length;
            }

        }

        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        public String getColumnName(int column) {
            return names[column].toString();
        }

        /**
         * Uses row 0 to decide a column's class; every assignment of data in this class creates at
         * least one row, so row 0 exists once data is set.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        /**
         * Only the UDA column can be edited; the field label and type are derived from the method.
         */
        public boolean isCellEditable(int row, int col) {
            if (col == 1 || col == 2)
                return false;
            else
                return true;
        }

        /**
         * Edits go straight into the static array, which is where the OK handler reads the chosen
         * UDA names.
         */
        public void setValueAt(Object new_value, int row, int column) {

            data[row][column] = new_value;

        }

        public void fireTableRowsInserted(int firstRow, int lastRow) {
            super.fireTableRowsInserted(firstRow, lastRow);
        }

        public void fireTableRowsDeleted(int firstRow, int lastRow) {
            super.fireTableRowsDeleted(firstRow, lastRow);
        }
    }

	/**
	 * Replaces the action that OK writes to; the controls still show what was loaded from the
	 * constructor's action.
	 */
	public void setJavaAction(JavaAction action) {
	     _action = action;
	}
	/**
	 * Changes only the field; the enabled state the constructor gave the controls is not
	 * recomputed.
	 */
	public void setEditMode(boolean value) {
		 this.editMode=value;
	}
	public void setSession(WFSession wfs) {
		this.wfs = wfs;
	}
	public void setDocRepository(DocRepository docRespos) {
        _docRepos = docRespos;
    }
	public void setPlan(Plan plan) {
		_plan=plan;
	}
	public void setNode(Node node) {
		_node=node;
	}
	public void setNodeInstance(NodeInstance nInstance) {
		_nodeInstance=nInstance;
	}

}
