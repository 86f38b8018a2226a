/*
 * Modal Swing dialog that builds a script expression from an operator grid, functions, literals
 * and variables, then turns it into a stored form with a scanner. The constructor builds the fixed
 * layout, copies the caller's buffer into the text area, loads function definitions and data items
 * from the data store, and creates the scanner last from those lists. Editing goes through
 * actionPerformed and mousePressed, and each inserts text at the caret or appends it. OK and
 * window closing call saveExpression, and Cancel rebuilds from the original text; both write into
 * scriptBuf, which is the caller's own buffer, and then dispose the dialog.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.common.xml.js.JSFunction;
import com.belnonex.iflow.common.xml.js.JSFunctions;
import com.belnonex.iflow.common.xml.js.JSFunctionsImpl;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;
import com.belnonex.iflow.gui.util.ExprBuilderDataStoreImpl;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.mozilla.javascript.JScriptScanner;
import org.w3c.dom.Document;

/**
 * 
 * A dialog that is shown when an expression is defined.
 * 
 *
 */
public class ExpressionBuilderDlg extends JDialog 
  implements ActionListener, MouseListener, WindowListener{
    /**
     * Operator grid of three rows by six columns; blank cells pad the first and last rows to six.
     * MyTableModel reads this static array directly, so changing it changes the table everywhere.
     */
    private static Object data[][] = {
            { "*", "/", "%",  "+", "-",  " " },
            { "<", "<=", "==", ">=",  ">",  "!=" },
            { "&&","||", "!",  "(",  ")",  " " }
    };
	/**
	 * Six empty headers give the operator table six columns with no visible titles.
	 */
	private static String columnNames[] = {"","","","","",""};
	/**
	 * Filled from data and columnNames in initializeUI and then set as the operator table's model.
	 */
	private MyTableModel dataModel = new MyTableModel(this);
	/**
	 * Stays null unless the data store has a document repository, and then the function combo
	 * stays empty.
	 */
	private JSFunctions myFunctions = null;
	/**
	 * initialize replaces this with the caller's buffer, so whatever saveExpression or Cancel
	 * writes here is what the caller reads once the modal dialog returns.
	 */
	private StringBuffer scriptBuf = new StringBuffer();
	/**
	 * Built at the end of the constructor from the function and variable lists. parse can throw on
	 * text it rejects, which Verify, saveExpression and Cancel each rely on.
	 */
	private JScriptScanner scanner;
	private ExprBuilderDataStore dataStore = null;
	private Plan myPlan = null;
	private DataItemRef[] dataItems = null;
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	/**
	 * Text the dialog opened with; Cancel parses it again to restore the buffer.
	 */
	private String origExpression = "";
	/**
	 * Handle the window's closing event.
	 */
	public void windowClosing(WindowEvent e) {
		// The close operation is DO_NOTHING_ON_CLOSE, so this handler is the only way the window
		// frame's close button takes effect, and it does so through saveExpression's dispose.
		Log.println(2, "ExpressionBuilderDlg: windowClosing(WindowEvent e)");
		try{
			// Passes the buffer's current content, not the text area. If parse throws, dispose is
			// never reached, the error is only logged, and the dialog stays open.
			this.saveExpression(this.scriptBuf.toString());
		} catch(Exception ee){
			Log.println(0, ee);
		}
	}
	public void windowOpened(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    /**
     * Inserts the operator in the selected cell. If getCaretPos is negative, a space and then the
     * operator are appended; otherwise the operator is inserted at the caret with a space on each
     * side.
     */
    public void mousePressed(MouseEvent e) {
  		if (this.JTextAreaExpression.getCaretPos() < 0){
			this.JTextAreaExpression.append(" ");
			this.JTextAreaExpression.append((String)this.JTableOperators.getValueAt(this.JTableOperators.getSelectedRow(),
					this.JTableOperators.getSelectedColumn()));
		}else{
			this.JTextAreaExpression.insert(" "+(String)this.JTableOperators.getValueAt(this.JTableOperators.getSelectedRow(),
					this.JTableOperators.getSelectedColumn())+" "
					, this.JTextAreaExpression.getCaretPos());
		}
    }
    public void mouseReleased(MouseEvent e) {}

	/**
	 * Handle all actions.
	 */
	public void actionPerformed(ActionEvent e) {
		Log.println(2, "ExpressionBuilderDlg: actionPerformed(ActionEvent e)");
		try{
			// Blank text skips parsing but still reports success. A parse exception skips the
			// success dialog and goes to the catch, which shows an error.
			if (e.getActionCommand().equals("Verify")){
				// Verify the expression.
				String expr = this.JTextAreaExpression.getText();
				if (expr != null && !expr.trim().equals(""))
					scanner.parse(expr,"i-Flow Script",0);	
				
				WindowUtil.showMsgDlg(new JFrame(),
						this.msgCat.getMsg("The expression was verified successfully"),
						this.msgCat.getMsg("Expression Verification"), JOptionPane.INFORMATION_MESSAGE);				
				
			}else if (e.getActionCommand().equals("AddFunc")){
				// Add the selected function.
				addFunction((String)this.JComboBoxFunctions.getSelectedItem());
			}else if (e.getActionCommand().equals("AddLiterals")){
				// Add the entered literals
				addLiteral(this.JTextFieldLiterals.getText());
			}else if (e.getActionCommand().equals("AddVar")){
				// Add the selected variable...
				String variable = (String)this.JComboBoxVar.getSelectedItem();
				// Inserts UDA_PREFIX plus the sanitized name, not the raw name shown in the combo;
				// nothing happens when no item is selected.
				if (variable != null){
			  		if (this.JTextAreaExpression.getCaretPos() < 0){
						this.JTextAreaExpression.append(" ");
						this.JTextAreaExpression.append(ExprBuilderConstants.UDA_PREFIX + UdaNameSanitizer.getSanitizedString(variable));
					}else{
						this.JTextAreaExpression.insert(" " + ExprBuilderConstants.UDA_PREFIX + UdaNameSanitizer.getSanitizedString(variable) + " "
								, this.JTextAreaExpression.getCaretPos());
					}
				}
			}else if (e.getActionCommand().equals("Cancel")){
				String convertedScript = "/*"+this.origExpression+"*/\n";
				try{
					if (this.origExpression != null && !this.origExpression.trim().equals(""))
						convertedScript += this.scanner.parse(this.origExpression,"i-Flow Script",0);
				}catch(Exception me){
					if (this.origExpression != null && !this.origExpression.trim().equals(""))
						convertedScript += this.origExpression;
				}
				// The buffer is the caller's and still holds the opening script, so it must be
				// cleared before appending.
				this.scriptBuf.setLength(0);
				this.scriptBuf.append(convertedScript);
				this.setVisible(false);
				this.dispose();
			}else if (e.getActionCommand().equals("OK")){
				// Save the expression.
				this.saveExpression(this.JTextAreaExpression.getText());
			}
		}catch(Exception ee){
			// Any handler failure is logged and shown, and the dialog stays open because dispose
			// was not reached.
			Log.println(0, ee);
			WindowUtil.errDlg(ErrorMessage.EXPR_BUILDER_EVENT_HANDLER_FAILED, ee);
			ee.printStackTrace();
		}
	}
	/**
	 * Save the expression.
	 * @param userScript the expression
	 * @throws Exception the exception
	 */
	private void saveExpression(String userScript) throws Exception{
		String origStr = userScript;
		String tmpStr = origStr;
		String newStr = "";
		int index = 0;
		
		Log.println(2, "ExpressionBuilderDlg: saveExpression()");
		Log.println(2, "ExpressionBuilderDlg: saveExpression - script = "+ userScript);
		
		tmpStr = origStr;
		newStr = "";
		
		newStr = tmpStr;
		String convertedScript = "/*"+newStr+"*/\n";
		// Parsing runs before the buffer is cleared. If it throws, the caller's buffer keeps its
		// old content and the dialog stays visible.
		if (userScript != null && !userScript.trim().equals(""))
			convertedScript += this.scanner.parse(userScript,"i-Flow Script",0);
		this.scriptBuf.setLength(0);
		this.scriptBuf.append(convertedScript);
		Log.println(2, "ExpressionBuilderDlg: saveExpression - return script = "+ this.scriptBuf.toString());
		// getRepresentation of the stored form is only logged here.
		Log.println(2, "ExpressionBuilderDlg: saveExpression - representation = "+ JScriptScanner.getRepresentation(this.scriptBuf.toString(),""));
		this.setVisible(false);
		this.dispose();
	}
	/**
	 * Add the entered literals to the expression. 
	 * @param literals the literals
	 * @throws Exception the exception
	 */
	private void addLiteral(String literals) throws Exception{
		String origStr = null;
		String tmpStr = null;
		String newStr = null;
		int index = 0;
		boolean conversion = false;

		Log.println(2, "ExpressionBuilderDlg: addLiteral()");
		if (literals != null && !literals.trim().equals("")){
			Log.println(2, "ExpressionBuilderDlg: addLiteral - "+literals);
  			// On the append path the leading space is appended once here, so the later appends add
  			// the literal alone. The insert path pads each side inside the inserted text.
  			if (this.JTextAreaExpression.getCaretPos() < 0){
				this.JTextAreaExpression.append(" ");
			}
			try{
				// "3.5" fails here and is taken as a double below. "12 " also fails here, but the
				// Double parse trims whitespace and accepts it, as it also accepts forms such as
				// "1e3", "NaN" and "Infinity", which are inserted unquoted.
				int intLiteral = Integer.parseInt(literals);
				// If the conversion was successful is was an integer.
	  			if (this.JTextAreaExpression.getCaretPos() < 0){
					this.JTextAreaExpression.append(literals);
				}else{
					this.JTextAreaExpression.insert(" "+literals+" " , this.JTextAreaExpression.getCaretPos());
				}
				conversion = true;
			}catch(Exception e){}
			if (!conversion){
				//Try to convert to a double.
				try{
					double doubleLiteral = new Double(literals).doubleValue();
					// If the conversion was successful is was a double.
		  			if (this.JTextAreaExpression.getCaretPos() < 0){
						this.JTextAreaExpression.append(literals);
					}else{
						this.JTextAreaExpression.insert(" "+literals+" " , this.JTextAreaExpression.getCaretPos());
					}
					conversion = true;
				}catch(Exception e){}
			}
			if (!conversion){
				//Check for boolean literals.
				if (literals.equals("true") || literals.equals("false")){
					if (this.JTextAreaExpression.getCaretPos() < 0){
						this.JTextAreaExpression.append(literals);
					}else{
						this.JTextAreaExpression.insert(" "+literals+" " , this.JTextAreaExpression.getCaretPos());
					}
				}else{
					// Process the string literals.
					origStr = literals;
					tmpStr = origStr;
					newStr ="";
					// Each pass copies the text before the next quote, adds backslash-quote, and
					// drops everything up to and including that quote. For example, say "hi"
					// becomes say \"hi\".
					while ((index = tmpStr.indexOf("\"")) >= 0 ) {
						newStr = newStr + ((index>0) ? tmpStr.substring(0, index) : "") + "\\"+"\"";
						if (index+1 < tmpStr.length()) tmpStr = tmpStr.substring(index+1);
						else tmpStr = "";							
					}	
					newStr = newStr + tmpStr;
					if (this.JTextAreaExpression.getCaretPos() < 0){
						this.JTextAreaExpression.append("\""+newStr+"\"");
					}else{
						this.JTextAreaExpression.insert(" \""+newStr+"\" " , this.JTextAreaExpression.getCaretPos());
					}
				}
			}
		}
	}
	/**
	 * Display the specified function.
	 * @param funcName the function name
	 * @throws Exception the exception
	 */
	private void addFunction(String funcName) throws Exception{
		String leftbrace = "(";
		String rightbrace = ")";
		String braces = "()";
		String editorName = null;
		JSFunction function = null;
		Vector functions = null;
		Log.println(2, "ExpressionBuilderDlg: addFunction()");
		if (funcName == null) return;
		if (this.myFunctions != null){
			functions = this.myFunctions.getFunctions();
			if (functions != null){
				for (int i=0; i < functions.size(); i++){
					function = (JSFunction)functions.elementAt(i);
					if (function.getName().equals(funcName)){
						editorName = function.getEditor();
						break;
					}
				}
			}
		}
		if (editorName == null){
			editorName = "com.belnonex.iflow.gui.planview.JSFunctionEditor";
		}
		editorName = editorName.trim();
		Log.println(2, "ExpressionBuilderDlg: addFunction - funcName = "+funcName);
		Log.println(2, "ExpressionBuilderDlg: addFunction - editorName = "+editorName);
		
		// Get the specified function...
		JSFunction func = null;
		// The function combo only gets items while myFunctions is set, so a non-null name from the
		// combo means this lookup has a list to search.
		Vector funcs = this.myFunctions.getFunctions();
		for (int i=0; i < funcs.size(); i++){
			func = (JSFunction) funcs.elementAt(i);
			if (func.getName().equals(funcName)){
				Log.println(2, "ExpressionBuilderDlg: addFunction - found function "+funcName);
				// Check to see if any parameters are required.
				if (func.getParameters().size() == 0){
					if (this.JTextAreaExpression.getCaretPos() < 0){
						this.JTextAreaExpression.append(" "+func.getName() + braces);
					}else{
						this.JTextAreaExpression.insert(" "+func.getName() + braces + " " , this.JTextAreaExpression.getCaretPos());
					}
				}else{
					String params = "";
					Class editorClass = null;
					JSFuncEditorIntf editor = null;
					// First, get the specified function editor class and create an instance.
					try{
	                    Thread thread = Thread.currentThread();
	                	ClassLoader cl = thread.getContextClassLoader();
						// Uses the thread's context class loader. The class needs a public
						// no-argument constructor and must implement JSFuncEditorIntf; if not, an
						// error dialog is shown and nothing is inserted.
						editorClass = cl.loadClass(editorName);
						editor = (JSFuncEditorIntf)editorClass.newInstance();
					} catch (Exception e) {
						Log.println(0, e);
						WindowUtil.errDlg(ErrorMessage.CAN_NOT_CREATE_FUNC_PARAMS_EDITOR, e);
						e.printStackTrace();
					}
					if(editor!=null){
						//set the location of the editor
						Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
						// Centers the editor using its size from before initialize is called.
						editor.setLocation(screenSize.width/2 - editor.getSize().width/2, 
								screenSize.height/2 - editor.getSize().height/2);
						// Set the data store in the editor and then initialize it.
						editor.setDataStore(this.dataStore);
						editor.setFunction(func);
						editor.initialize();
						// Now display the editor.
						editor.show();
						editor.dispose();
						// Get the editor's parameters.
						Vector myParams = editor.getParameters();
						// Each parameter gets a trailing comma, and the last comma is cut off
						// afterwards. For example, ["a","b"] builds "a,b," and then "a,b"; an
						// empty list stays "" and nothing is inserted.
						for (int k=0; k < myParams.size(); k++ ){
							params += (String)myParams.elementAt(k) + ",";
						}
						if (params.length() >= 2) 
							params = params.substring(0,params.length()-1);
						if (!params.trim().equals("")){
							if (this.JTextAreaExpression.getCaretPos() < 0){
								this.JTextAreaExpression.append(" "+func.getName() + leftbrace + params + rightbrace);
							}else{
								this.JTextAreaExpression.insert(" "+func.getName() + leftbrace + params + rightbrace + " " , this.JTextAreaExpression.getCaretPos());
							}
						}
					}
				}
				// Stops at the first name match, so later definitions with the same name are never
				// used.
				return;
			}
		}
		// If the function was not found tell the user.
		Log.println(0, "ExpressionBuilderDlg: addFunction - could not find specified function "+funcName);
	}
	
	/**
	 * Absolute layout with null layout managers and fixed pixel bounds, so every component's
	 * position is set here by hand. The 541 by 450 size is enlarged once by addNotify to fit the
	 * insets.
	 */
	private void buildUI(){
		setTitle(this.msgCat.getMsg("i-Flow Expression Builder"));
		this.setModal(true);
		
		// CHECKSTYLE:OFF
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout(0, 0));
        setSize(541, 450);
        setVisible(false);
        JPanelEditor.setAutoscrolls(true);
        JPanelEditor.setLayout(null);
        getContentPane().add(BorderLayout.CENTER, JPanelEditor);
        // No horizontal scroll bar, plus word wrapping, so long expressions wrap onto new lines
        // instead of scrolling sideways.
        JScrollPaneTextArea.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        JScrollPaneTextArea.setOpaque(true);
        JPanelEditor.add(JScrollPaneTextArea);
        JScrollPaneTextArea.setBounds(8, 24, 396, 192);
        JTextAreaExpression.setLineWrap(true);
        JTextAreaExpression.setWrapStyleWord(true);
        JScrollPaneTextArea.getViewport().add(JTextAreaExpression);
        JTextAreaExpression.setBounds(0, 0, 393, 189);
        JFunctions.setText(this.msgCat.getMsg("Functions"));
        JPanelEditor.add(JFunctions);
        JFunctions.setForeground(Color.black);
        JFunctions.setFont(new Font("Dialog", Font.PLAIN, 12));
        JFunctions.setBounds(12, 248, 58, 24);
        JComboBoxFunctions.setAutoscrolls(true);
        JPanelEditor.add(JComboBoxFunctions);
        JComboBoxFunctions.setBackground(Color.white);
        JComboBoxFunctions.setForeground(Color.black);
        JComboBoxFunctions.setFont(new Font("Dialog", Font.PLAIN, 12));
        JComboBoxFunctions.setBounds(84, 248, 110, 22);
        JButtonFunctions.setText(this.msgCat.getMsg("Add"));
        JButtonFunctions.setActionCommand("AddFunc");
        JPanelEditor.add(JButtonFunctions);
        JButtonFunctions.setFont(new Font("Dialog", Font.PLAIN, 12));
        JButtonFunctions.setBounds(204, 248, 58, 22);
        JButtonOK.setText(this.msgCat.getMsg("OK"));
        JButtonOK.setActionCommand("OK");
        JPanelEditor.add(JButtonOK);
        JButtonOK.setFont(new Font("Dialog", Font.PLAIN, 12));
        JButtonOK.setBounds(192, 384, 80, 31);
        JButtonCancel.setText(this.msgCat.getMsg("Cancel"));
        JButtonCancel.setActionCommand("Cancel");
        JPanelEditor.add(JButtonCancel);
        JButtonCancel.setFont(new Font("Dialog", Font.PLAIN, 12));
        JButtonCancel.setBounds(276, 384, 80, 31);
        JLabelLiterals.setText(this.msgCat.getMsg("Literals"));
        JPanelEditor.add(JLabelLiterals);
        JLabelLiterals.setForeground(Color.black);
        JLabelLiterals.setFont(new Font("Dialog", Font.PLAIN, 12));
        JLabelLiterals.setBounds(12, 284, 58, 18);
        JButtonLiterals.setText(this.msgCat.getMsg("Add"));
        JButtonLiterals.setActionCommand("AddLiterals");
        JPanelEditor.add(JButtonLiterals);
        JButtonLiterals.setFont(new Font("Dialog", Font.PLAIN, 12));
        JButtonLiterals.setBounds(204, 284, 58, 22);
        JLabelVar.setText(this.msgCat.getMsg("Variables"));
        JPanelEditor.add(JLabelVar);
        JLabelVar.setForeground(Color.black);
        JLabelVar.setFont(new Font("Dialog", Font.PLAIN, 12));
        JLabelVar.setBounds(12, 320, 58, 18);
        JComboBoxVar.setAutoscrolls(true);
        JPanelEditor.add(JComboBoxVar);
        JComboBoxVar.setBackground(Color.white);
        JComboBoxVar.setFont(new Font("Dialog", Font.PLAIN, 12));
        JComboBoxVar.setBounds(84, 320, 110, 22);
        JButtonVar.setText(this.msgCat.getMsg("Add"));
        JButtonVar.setActionCommand("AddVar");
        JPanelEditor.add(JButtonVar);
        JButtonVar.setFont(new Font("Dialog", Font.PLAIN, 12));
        JButtonVar.setBounds(204, 320, 58, 22);
        JPanelEditor.add(JTextFieldLiterals);
        JTextFieldLiterals.setBounds(84, 284, 110, 22);
        JButtonVerify.setText(this.msgCat.getMsg("Verify"));
        JButtonVerify.setActionCommand("Verify");
        JPanelEditor.add(JButtonVerify);
        JButtonVerify.setFont(new Font("Dialog", Font.PLAIN, 12));
        JButtonVerify.setBounds(432, 96, 80, 31);
        JPanelOperands.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        JPanelEditor.add(JPanelOperands);
        JPanelOperands.setBounds(8, 228, 262, 130);
        JPanelOperators.setLayout(null);
        JPanelEditor.add(JPanelOperators);
        JPanelOperators.setBounds(276, 228, 257, 90);
        
        JTableOperators.setRowHeight(18);
        JPanelOperators.add(JTableOperators);
        JTableOperators.setBounds(12, 20, 235, 53);
		// CHECKSTYLE:ON
	}
	/**
	 * The constructor
	 * @param sTitle the dialog title
	 * @param dataStore the data store
	 * @param script the script
	 */
	public ExpressionBuilderDlg( String sTitle, ExprBuilderDataStore dataStore , StringBuffer script){
		
		try{
			Vector funcs = null;
			JSFunction func = null;
			Vector variables = null;
			String decimalOp = "";
			
			this.dataStore = dataStore;
			Log.println(2, "ExpressionBuilderDlg: ExpressionBuilderDlg(String sTitle, ExprBuilderDataStore dataStore, StringBuffer script)");
			// Initialize the editor.
			this.initialize(sTitle,script);
			// Load the function definitions, variables, and literals.
			if (this.dataStore != null){
				try{
					int mask = dataStore.getDisableMask();
					// Uses an exact equality test, so only a mask equal to UDA hides the variable
					// controls; a mask that also holds other bits does not.
					if (mask == ExprBuilderConstants.UDA){
						JComboBoxVar.setVisible(false);
						JButtonVar.setVisible(false);
						JLabelVar.setVisible(false);
					}
					Document myDocument = null;
					// The function file is read only when a document repository exists, although
					// it is fetched through the session.
					if (this.dataStore.getDocRepos() != null){
						// Get the specified definition file...
						myDocument = DataSourceConfParser.getXmlConfigFileDocument(this.dataStore.getSession(), ExprBuilderConstants.JSCRIPT_FUNC_DEF_FILE);
						//Get the javascript functions in this definition file...
						myFunctions = new JSFunctionsImpl(myDocument);
					}
					if (myFunctions != null){
						funcs = myFunctions.getFunctions();
						// Update the function combo box...
						for (int i=0; i < funcs.size(); i++){
							func = (JSFunction) funcs.elementAt(i);
							this.JComboBoxFunctions.addItem(func.getName());
						}
					}
					//Get the variables and put them in the variable combo box... 
					this.myPlan=this.dataStore.getPlan();
					// The plan's data item refs take priority; the process instance's items are
					// used only when there is no plan.
					if (this.myPlan != null){
						this.dataItems=this.myPlan.getDataItemRefs();
					} else if(this.dataStore.getProcessInstance() != null) {
						this.dataItems=this.dataStore.getProcessInstance().getDataItems();
					}
					if (this.dataItems != null){
						// The same DataItemRef objects go to the scanner. With no data items,
						// variables stays null and the scanner gets null.
						variables = new Vector();
						for (int i=0; i < this.dataItems.length; i++){
							this.JComboBoxVar.addItem(this.dataItems[i].getName());
							variables.addElement(this.dataItems[i]);
						}
					}
					//Check for server options of running decimal mode
					if(dataStore.getSession()!=null){
						decimalOp=dataStore.getSession().getServerOption(
								ExprBuilderConstants.CLIENT_JSEXPRESSION_MODE_PARAM);
				
					}
				}catch(Exception e){
					Log.println(0, e);
					WindowUtil.errDlg(ErrorMessage.CAN_NOT_INITIALIZE_EXPR_BUILDER, e);
					e.printStackTrace();
				}
			}
			// funcs is still null here if no function definitions were loaded.
			scanner = new JScriptScanner(funcs,variables);
			
			// Set the scanner's decimal mode from the server option.
			if(decimalOp!=null && decimalOp.equalsIgnoreCase("true"))
				scanner.setDeciamlOpt(true);
			else scanner.setDeciamlOpt(false);
			
		}catch(Exception e){
			Log.println(0, e);
			WindowUtil.errDlg(ErrorMessage.CAN_NOT_INITIALIZE_EXPR_BUILDER, e);
			e.printStackTrace();
		}
	}
	/**
	 * Initializes the dialog with the given title and script.
	 * @param sTitle the dialog title
	 * @param script the script
	 * @throws Exception the exception
	 */
	private void initialize(String sTitle, StringBuffer script) throws Exception{
		String representation = null;
		
		Log.println(2, "ExpressionBuilderDlg: initialize(String sTitle, StringBuffer script)");
		this.initializeUI(sTitle);
		if (script.toString() != null && !script.toString().trim().equals("")){
			this.scriptBuf = script;
			representation = script.toString();
			this.origExpression = script.toString();
		}else{
			this.scriptBuf = script;
			this.origExpression = "";
		}
		if (representation != null && !representation.trim().equals("")){
			this.JTextAreaExpression.append(representation);
		}
	}
	/**
	 * Initializes the User Interface.
	 * @param sTitle the dialog title
	 * @throws Exception the exception
	 */
	private void initializeUI(String sTitle) throws Exception {
		
		Log.println(2, "ExpressionBuilderDlg: initializeUI(String sTitle)");
		//Build the components and set the title of the dialog.
		this.buildUI();
		setTitle(sTitle);
		Border etched = BorderFactory.createEtchedBorder();
		TitledBorder title = BorderFactory.createTitledBorder(etched,this.msgCat.getMsg("Operands"));
		title.setTitleColor(Color.black);
		JPanelOperands.setBorder(title);

		etched = BorderFactory.createEtchedBorder();
		title = BorderFactory.createTitledBorder(etched,this.msgCat.getMsg("Operators"));
		title.setTitleColor(Color.black);
		JPanelOperators.setBorder(title);
		
		this.JButtonFunctions.addActionListener(this);
		this.JButtonLiterals.addActionListener(this);
		this.JButtonVar.addActionListener(this);
		this.JButtonVerify.addActionListener(this);
		this.JButtonOK.addActionListener(this);
		this.JButtonCancel.addActionListener(this);
		this.addWindowListener(this);
		
		// The model's own vector is filled here, but its overridden getters read the static arrays
		// directly.
		this.dataModel.setDataVector(data, columnNames);
		this.JTableOperators.setModel(dataModel);
		this.JTableOperators.setCellSelectionEnabled(true);
		this.JTableOperators.addMouseListener(this);
		
		
	}
	/**
	 * Read-only table model over the static data and columnNames. isCellEditable always returns
	 * false and setValueAt does nothing, so the operator cells never change. getColumnClass takes
	 * each column's type from row 0, which holds Strings.
	 */
	static class MyTableModel extends DefaultTableModel {
		private final ExpressionBuilderDlg owner;

		MyTableModel(ExpressionBuilderDlg owner) {
		  this.owner = owner;
		}

		public int getColumnCount() {
			if (columnNames == null) return 0;
			return columnNames.length;
		}
		
		public int getRowCount() {
			if (data == null) return 0;
			return data.length;
		}
		
		public Object getValueAt(int row, int col) {
			return data[row][col];
		}
		
		public String getColumnName(int column) {
			return columnNames[column].toString();
		}
		
		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}
		
		public boolean isCellEditable(int row, int col) {
			return false;
		}
		
		public void setValueAt(Object new_value, int row, int column) {
		  return;
		}
		
		public void fireTableRowsInserted(int firstRow, int lastRow) {
		  super.fireTableRowsInserted(firstRow, lastRow);
		  return;
		}
		
		public void fireTableRowsDeleted(int firstRow, int lastRow) {
		  super.fireTableRowsDeleted(firstRow, lastRow);
		  return;
		}
	}
	/**
	 * Launches the dialog on its own with a default data store and an empty buffer; any startup
	 * Throwable ends the process with status 1.
	 */
	public static void main(String[] args){
		try {
			ExprBuilderDataStore dataStore = new ExprBuilderDataStoreImpl();
			ExpressionBuilderDlg wf = new ExpressionBuilderDlg( "i-Flow Expression Builder", dataStore , new StringBuffer());
			wf.setVisible( true );
		}catch( Throwable t ) {
			t.printStackTrace();
			System.exit(1);
		}
	}
	/**
	 * The size is read before super.addNotify, and the frame is then enlarged by its insets and
	 * any menu bar height. For example, insets of 4, 4, 30 and 4 with no menu bar turn 541 by 450
	 * into 549 by 484.
	 */
	public void addNotify() {
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();
		super.addNotify();
		
		// The flag makes the enlargement happen only once, so a later addNotify on the same dialog
		// does not grow it again.
		if (this.frameSizeAdjusted){
   	  		return;
		}
		this.frameSizeAdjusted = true;
		
		// Adjust size of frame according to the insets
		JMenuBar menuBar = getRootPane().getJMenuBar();
		int menuBarHeight = 0;

		if (menuBar != null) {
			menuBarHeight = menuBar.getPreferredSize().height;
		}
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top
				+ insets.bottom + size.height + menuBarHeight);

	}
	/**
	 * Set by the first addNotify and never cleared.
	 */
	boolean frameSizeAdjusted = false;
	JPanel JPanelEditor = new JPanel();
	JScrollPane JScrollPaneTextArea = new JScrollPane();
	PopupTextArea JTextAreaExpression = new PopupTextArea();
	JLabel JFunctions = new JLabel();
	JComboBox JComboBoxFunctions = new JComboBox();
	JButton JButtonFunctions = new JButton();
	JButton JButtonOK = new JButton();
	JButton JButtonCancel = new JButton();
	JLabel JLabelLiterals = new JLabel();
	JButton JButtonLiterals = new JButton();
	JLabel JLabelVar = new JLabel();
	JComboBox JComboBoxVar = new JComboBox();
	JButton JButtonVar = new JButton();
	PopupTextField JTextFieldLiterals = new PopupTextField();
	JButton JButtonVerify = new JButton();
	JPanel JPanelOperands = new JPanel();
	JPanel JPanelOperators = new JPanel();
	
	/**
	 * Shows the operator grid; its model is set in initializeUI.
	 */
	JTable JTableOperators = new JTable();
	
}
