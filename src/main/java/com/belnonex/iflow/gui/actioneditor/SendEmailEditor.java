/*
 * Edits a Send Email action in a modal Swing dialog with three tabs: recipients in To, Cc and Bcc
 * lists, subject, body and mime type, and the action's name and notes. show() rebuilds the
 * components, clears the recipient state, loads the action's argument string into the fields and
 * then blocks on the dialog. Each recipient list model is paired with a Vector at the same
 * indices: the model holds the text shown, and the Vector holds the stored value, either a literal
 * address prefixed with "C" or an expression. OK joins the Vectors with ";" and writes all
 * arguments back through updateAction in the positional order that populateValues reads.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * ActionEditor for Send Email actions
 */

public class SendEmailEditor extends ActionEditorImpl implements ActionListener
{

	// email content type
	private static final String TEXT_PLAIN_MIME_TYPE = "text/plain"; //$NON-NLS-1$
	/**
	 * Only "text/plain" is matched, ignoring case, when loading; any other stored type, or none,
	 * selects HTML.
	 */
	private static final String TEXT_HTML_MIME_TYPE = "text/html"; //$NON-NLS-1$

	private javax.swing.JPanel JPanel1;
	private javax.swing.JTabbedPane tabPanel; 
	private javax.swing.JPanel addrPanel; 
	private com.belnonex.iflow.gui.actioneditor.ActionEditorField emailTxt; 
	private javax.swing.JButton exprBtn; 
	private javax.swing.JButton toBtn; 
	private javax.swing.JButton ccBtn; 
	private javax.swing.JButton bccBtn; 
	private javax.swing.JButton deleteBtn; 
	private javax.swing.JPanel contentPanel ; 
	private ActionEditorField subTxt;
	private ActionEditorTA body;
	private javax.swing.JLabel subLabel; 
	private javax.swing.JButton bodyExprBtn; 
	private javax.swing.JLabel bodyLabel; 
	private javax.swing.JRadioButton plainTextRadio;
	private javax.swing.JRadioButton htmlRadio; 
	private javax.swing.JPanel detailsPanel ; 
	private javax.swing.JLabel actionLabel; 
	private javax.swing.JTextField actionTxt; 
	private javax.swing.JLabel notesLabel;
	private javax.swing.JTextArea notes; 
	private javax.swing.JPanel buttonPanel; 
	private javax.swing.JButton ok; 
	private javax.swing.JButton cancel; 
	private javax.swing.JButton help;

	/**
	 * These scroll panes are created once per editor, while the lists and text areas they wrap are
	 * created again on every buildUI call.
	 */
	private JScrollPane toListSp = new JScrollPane();
	private JScrollPane ccListSp = new JScrollPane();
	private JScrollPane bccListSp = new JScrollPane();
	private JScrollPane bodySp = new JScrollPane();
	private JScrollPane notesSp = new JScrollPane();

	/**
	 * Display models; entry i of each model corresponds to entry i of the matching Vector below,
	 * which add and delete keep in step.
	 */
	private DefaultListModel toListModel = new DefaultListModel();
	private DefaultListModel ccListModel = new DefaultListModel();
	private DefaultListModel bccListModel = new DefaultListModel();

	private JList toList;
	private JList ccList;
	private JList bccList;

	private Vector toVec = new Vector();
	private Vector ccVec = new Vector();
	private Vector bccVec = new Vector();

	private JDialog dlg;

	/**
	 * Prepended to the action name by updateAction.
	 */
	private static final String JA_Prefix = "Send Email:"; //$NON-NLS-1$

	/**
	 * Both the emailTxt mode that marks a literal address and the prefix stored on such entries;
	 * updateList strips it for display.
	 */
	private static final String CONSTANT = "C"; //$NON-NLS-1$
	/**
	 * Wraps a loaded value before updateList, which drops the first and last characters.
	 */
	private String quotes= "\"";//$NON-NLS-1$

	/**
	 * Creates every component anew and places it by absolute bounds in null-layout panels. It must
	 * run before populateValues and setEnables, which write into these fields.
	 */
	public void buildUI()
	{
		Log.println(2,"SendEmailEditor: buildUI()"); //$NON-NLS-1$
		dlg = new JDialog() ;
		JPanel1 = new javax.swing.JPanel();
		tabPanel = new javax.swing.JTabbedPane();
		addrPanel = new javax.swing.JPanel(); 
		emailTxt = new com.belnonex.iflow.gui.actioneditor.ActionEditorField(wfs,plan,docRepos); 
		toBtn = new javax.swing.JButton();
		ccBtn = new javax.swing.JButton(); 
		bccBtn = new javax.swing.JButton(); 
		deleteBtn = new javax.swing.JButton(); 

		toList = new JList(toListModel);
		ccList = new JList(ccListModel);
		bccList = new JList(bccListModel);
		
		contentPanel = new javax.swing.JPanel(); 
	
		subTxt = new com.belnonex.iflow.gui.actioneditor.ActionEditorField(wfs,plan,docRepos);
		body = new com.belnonex.iflow.gui.actioneditor.ActionEditorTA(wfs,plan,docRepos);
		subLabel = new javax.swing.JLabel();
		bodyExprBtn = new javax.swing.JButton(); 
		bodyLabel = new javax.swing.JLabel(); 
    
        plainTextRadio = new javax.swing.JRadioButton(msgCat.getMsg("Plain Text"));  //$NON-NLS-1$
        htmlRadio = new javax.swing.JRadioButton(msgCat.getMsg("HTML")); //$NON-NLS-1$
        ButtonGroup mimeTypeGrp = new ButtonGroup(); 
        mimeTypeGrp.add(plainTextRadio);  
        mimeTypeGrp.add(htmlRadio);
        // HTML is preselected so it stays the choice when the stored arguments carry no mime type.
        htmlRadio.setSelected(true);

		detailsPanel = new javax.swing.JPanel();
		actionLabel = new javax.swing.JLabel();
		actionTxt = new javax.swing.JTextField();
		notesLabel = new javax.swing.JLabel();
		notes = new javax.swing.JTextArea();
		buttonPanel= new javax.swing.JPanel();
		ok = new javax.swing.JButton();
		cancel = new javax.swing.JButton();
		help = new javax.swing.JButton();
		
		//Init Dialog 
		dlg.getContentPane().setLayout(new BorderLayout());
		dlg.setSize(475, 440);
		dlg.setTitle(msgCat.getMsg("Action editor") + " - " + msgCat.getMsg("Send Email")); //$NON-NLS-1$ //$NON-NLS-2$
		// Panel1 - the main panel on the dlg
		JPanel1.setLayout(null);
		dlg.getContentPane().add(JPanel1, BorderLayout.CENTER);
		JPanel1.setBounds(24, 36, 475, 385);
		// tab panel
		JPanel1.add(tabPanel);
		tabPanel.setBounds(0, 0, 468, 372);
		// address panel 
		addrPanel.setLayout(null); 
		tabPanel.add(addrPanel);
		addrPanel.setBounds(2, 24, 463, 345);
		addrPanel.setVisible(false);
		addrPanel.add(emailTxt);
		emailTxt.setBounds(58, 12, 276, 24);
		// toBtn
		toBtn.setText(msgCat.getMsg("To"));  //$NON-NLS-1$
		toBtn.setActionCommand(msgCat.getMsg("To"));  //$NON-NLS-1$
		addrPanel.add(toBtn);
		toBtn.setBounds(25, 84, 75, 25);
		// ccBtn
		ccBtn.setText(msgCat.getMsg("Cc")); //$NON-NLS-1$
		ccBtn.setActionCommand(msgCat.getMsg("Cc")); //$NON-NLS-1$
		addrPanel.add(ccBtn);
		ccBtn.setBounds(25, 168, 75, 25);
		// bccBtn
		bccBtn.setText(msgCat.getMsg("Bcc")); //$NON-NLS-1$
		bccBtn.setActionCommand(msgCat.getMsg("Bcc")); //$NON-NLS-1$
		addrPanel.add(bccBtn);
		bccBtn.setBounds(25, 252, 75, 25);
		// toList
		toListSp.getViewport().setView(toList);
		toListSp.setBounds(106, 60, 325, 72);
		addrPanel.add(toListSp);
		// ccList
		ccListSp.getViewport().setView(ccList);
		ccListSp.setBounds(106, 144, 325, 72);
		addrPanel.add(ccListSp);
		// bccList
		bccListSp.getViewport().setView(bccList);
		bccListSp.setBounds(106, 228, 325, 72);
		addrPanel.add(bccListSp);
		// deleteBtn
		deleteBtn.setText(msgCat.getMsg("Delete Selected")); //$NON-NLS-1$
		deleteBtn.setActionCommand(msgCat.getMsg("Delete Selected")); //$NON-NLS-1$
		addrPanel.add(deleteBtn);
		deleteBtn.setBounds(178, 312, 132, 25);
		// Content Panel
		contentPanel.setLayout(null); 
		tabPanel.add(contentPanel);
		contentPanel.setBounds(2, 24, 463, 345);
		contentPanel.setVisible(false);
		// subTxt
		contentPanel.add(subTxt);
		subTxt.setBounds(58, 24, 280, 25);
		// subLabel
		subLabel.setText(msgCat.getMsg("Subject")); //$NON-NLS-1$
		contentPanel.add(subLabel);
		subLabel.setBounds(10, 24, 60, 28);
		// bodyLabel
		bodyLabel.setText(msgCat.getMsg("Body")); //$NON-NLS-1$
		contentPanel.add(bodyLabel);
		bodyLabel.setBounds(22, 84, 36, 24);
		// body
		body.setLocation(58, 92);
		contentPanel.add(body);  
        JPanel mimeTpPnl = new JPanel();
        mimeTpPnl.setLayout(new BoxLayout(mimeTpPnl, BoxLayout.X_AXIS));
        mimeTpPnl.add(plainTextRadio);
        mimeTpPnl.add(Box.createHorizontalBox());
        mimeTpPnl.add(htmlRadio);
        mimeTpPnl.setBounds(87,58,300,30);
        contentPanel.add(mimeTpPnl);
        // details panel
		detailsPanel.setLayout(null); 
		tabPanel.add(detailsPanel);
		detailsPanel.setBounds(2, 24, 463, 345);
		detailsPanel.setVisible(false);
		// actionLabel
		actionLabel.setText(msgCat.getMsg("Action name")); //$NON-NLS-1$
		detailsPanel.add(actionLabel);
		actionLabel.setBounds(10, 24, 84, 28);
		// actionTxt
		detailsPanel.add(actionTxt);
		actionTxt.setBounds(106, 24, 348, 24);
		// notesLabel
		notesLabel.setText(msgCat.getMsg("Notes")); //$NON-NLS-1$
		detailsPanel.add(notesLabel);
		notesLabel.setBounds(46, 72, 48, 24);
		// notes
		notes.setLineWrap(true);
		notes.setWrapStyleWord(true);
		notesSp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		notesSp.getViewport().setView(notes);
		notesSp.setBounds(106, 72, 348, 156);		
		detailsPanel.add(notesSp);
		// Tabbed panes
		tabPanel.setSelectedIndex(0);
		tabPanel.setSelectedComponent(addrPanel);
		tabPanel.setTitleAt(0, msgCat.getMsg("Addresses")); //$NON-NLS-1$
		tabPanel.setTitleAt(1, msgCat.getMsg("Content"));  //$NON-NLS-1$
		tabPanel.setTitleAt(2, msgCat.getMsg("Details")); //$NON-NLS-1$
		// buttons
		buttonPanel.setLayout(null);
		JPanel1.add(buttonPanel);
		buttonPanel.setBounds(48, 384, 396, 24);
		ok.setText(msgCat.getMsg("OK"));  //$NON-NLS-1$
		buttonPanel.add(ok);
		ok.setBounds(84, 0, 65, 24);
		cancel.setText(msgCat.getMsg("Cancel")); //$NON-NLS-1$
		buttonPanel.add(cancel);
		cancel.setBounds(175, 0, 80, 24);
		help.setText(msgCat.getMsg("Help")); //$NON-NLS-1$
		help.setActionCommand("Help"); //$NON-NLS-1$
		buttonPanel.add(help);
		help.setBounds(274, 0, 68, 24);
		// Single selection lets removeItem act on the one index that getSelectedIndex returns.
		toList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ccList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		bccList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		ok.addActionListener(this); 
		cancel.addActionListener(this);
		toBtn.addActionListener(this);
		ccBtn.addActionListener(this);
		bccBtn.addActionListener(this);
		deleteBtn.addActionListener(this);
		help.addActionListener(this);
		
		// Each list gets its own listener, which clears the other two lists so that the delete
		// button finds at most one selection.
		toList.addMouseListener(new MyMouseListener(this));
		ccList.addMouseListener(new MyMouseListener(this));
		bccList.addMouseListener(new MyMouseListener(this));

		dlg.setResizable(false); 
		// Being modal, dlg.show() in show() does not return until OK or Cancel disposes the
		// dialog.
		dlg.setModal(true);
		WindowUtil.center(dlg);
	} //Make UI done
	
	/**
	 * The models and Vectors are fields that outlive one dialog, so they are emptied before
	 * loading; otherwise recipients from an earlier session would be added again.
	 */
	public void show() {
		buildUI(); 
		toListModel.removeAllElements();
		ccListModel.removeAllElements();
		bccListModel.removeAllElements();
		toVec.removeAllElements();
		ccVec.removeAllElements();
		bccVec.removeAllElements();
		populateValues();
		setEnables();
		dlg.show();
	}
	
	/**
	 * Reads positional arguments: 0 To, 1 From, 2 Cc, 3 Bcc, 4 subject, 5 body, 6 mime type, the
	 * same order updateAction writes. Any exception, including reading an index the array lacks,
	 * is logged and skips the remaining steps, including the name and notes.
	 */
	private void populateValues() {
		Log.println(2,"SendEmailEditor: populateValues()"); //$NON-NLS-1$
		String inputValues = action.getArgumentsUDANames(); 
		String[] values = Utils.getParametersList(inputValues);
		try{
			if (values.length > 0) {
				if(values[0] !=null && values[0].length()>0)//handle default values. 
					updateList(quotes + JSConversions.unquote4JS(values[0]) + quotes, toListModel, toVec);
	
				if(values[2] !=null && values[2].length()>0)
					updateList(quotes + JSConversions.unquote4JS(values[2]) + quotes, ccListModel, ccVec);
				if(values[3]!= null &&values[3].length()>0)
					updateList(quotes + JSConversions.unquote4JS(values[3]) + quotes, bccListModel, bccVec);

				//values[1] is the 'from' email address that is read-only 
				subTxt.setText(values[4]);
				body.setText(values[5]);
				
				// see if our email has a specific mime type and select
				// it's radiobutton if necessary. If there isn't one then
				// default to html.
				if (values.length>6) {
					// Index 6 is present when the arguments were written by updateAction, which
					// always appends a mime type.
					String msgMimeType = JSConversions.unquote4JS(values[6]);
					if (TEXT_PLAIN_MIME_TYPE.equalsIgnoreCase(msgMimeType)) {
						plainTextRadio.setSelected(true);
					} else {
						htmlRadio.setSelected(true);
					}
				} else {
					htmlRadio.setSelected(true);
				}
			}
			// The name and notes load even when the argument list is empty.
			actionTxt.setText(action.getActionName());
			notes.setText(action.getActionDescription());
		} catch (Exception e){
			Log.printStack(0, e);
		}
	}
	
	/**
	 * Follows the inherited inEditMode flag; Cancel and Help are never disabled, so a read-only
	 * dialog can still be closed. Disabled text is set to black so that read-only values stay easy
	 * to read.
	 */
	private void setEnables() {
		toBtn.setEnabled(inEditMode);
		ccBtn.setEnabled(inEditMode);
		bccBtn.setEnabled(inEditMode);
		deleteBtn.setEnabled(inEditMode);
		emailTxt.setEnabled(inEditMode);
		emailTxt.setDisabledTextColor(Color.black);
		subTxt.setEnabled(inEditMode);
		subTxt.setDisabledTextColor(Color.black);
		body.setEnabled(inEditMode);
		body.setDisabledTextColor(Color.black);
		plainTextRadio.setEnabled(inEditMode);
		htmlRadio.setEnabled(inEditMode);
		actionTxt.setEnabled(inEditMode);
		actionTxt.setDisabledTextColor(Color.black);
		notes.setEnabled(inEditMode);
		notes.setDisabledTextColor(Color.black);
		ok.setEnabled(inEditMode);
	}
	
	//Parses argument like str and creates a list item and adds it to listModel 
	//and also adds the 'str' to vec.
	private void updateList(String values, DefaultListModel listModel, Vector vec) 
	{ 
		Log.println(2,"SendEmailEditor: updateList()"); //$NON-NLS-1$
		//Strip the outer quotes
		values = values.substring(1,values.length()-1);
		//Break into individual tokens and put them in the vector & list
		StringTokenizer st = new StringTokenizer(values, ";"); 
		while(st.hasMoreTokens()) 
		{ 
			String token = st.nextToken().trim(); 
			if ((token != null) && token.length() > 0) 
			{ 
				vec.addElement(token);
				//Add 'token' string to the list display. Remove the Constant 'C' prefix
				if(token.length() >0 && token.charAt(0) == CONSTANT.charAt(0))
					token = token.substring(1);
				listModel.addElement(token); 
			}
		} 
	}
	
	/**
	 * Each button has its own if block; exactly one matches a given event source.
	 */
	public void actionPerformed (ActionEvent event) 
	{ 
		Object source = event.getSource(); 
		ModelException me;
		
		String inputTxt="";
		if (source == toBtn) 
		{ 
			// The list shows the raw text, while the Vector stores "C" plus the text for a literal
			// address or the field's expression otherwise. An invalid literal returns before
			// either is appended, so the indices stay aligned. The input field is not cleared
			// after an add.
			inputTxt =emailTxt.getText().trim(); 
			if (inputTxt.length() >0 ) 
			{
				//Constant addresses are validated and stored with the 'C' prefix
				if(emailTxt.getMode().equals(CONSTANT)) {
					String value = emailTxt.getText().trim();
					if(!validateEmailAddr(value))
                        return;
					value= CONSTANT+value;
					toVec.addElement(value);
                } else
					toVec.addElement(emailTxt.getExpression().trim());
                
				toListModel.addElement(inputTxt);
			}
		} 
		// Same steps as the To branch, targeting the Cc pair.
		if (source == ccBtn) 
		{ 
			inputTxt = emailTxt.getText().trim(); 
			if (inputTxt.length() > 0) 
			{ 
				//Constant addresses are validated and stored with the 'C' prefix
				if(emailTxt.getMode().equals(CONSTANT)) {
                    String value = emailTxt.getText().trim();
                    if(!validateEmailAddr(value))
                        return;
					value = CONSTANT+value;
					ccVec.addElement(value);
                } else
					ccVec.addElement(emailTxt.getExpression().trim());
				ccListModel.addElement(inputTxt);
			}
		}
		// Same steps as the To branch, targeting the Bcc pair.
		if (source == bccBtn) 
		{ 
			inputTxt = emailTxt.getText().trim(); 
			if (inputTxt.length() >0 ) 
			{ 
				//Constant addresses are validated and stored with the 'C' prefix
				if(emailTxt.getMode().equals(CONSTANT)) {
                    String value = emailTxt.getText().trim();
                    if(!validateEmailAddr(value))
                        return;
					value = CONSTANT+value;
					bccVec.addElement(value);
                } else
					bccVec.addElement(emailTxt.getExpression().trim());
				bccListModel.addElement(inputTxt);
			}
		}

		// Removes the selection from the first list found selected, checked in the order To, Cc,
		// Bcc; the mouse listeners normally leave only one list selected.
		if (source == deleteBtn)
		{
			if(!toList.isSelectionEmpty())
				removeItem(toList, toListModel, toVec); 
			else if(!ccList.isSelectionEmpty())
				removeItem(ccList, ccListModel, ccVec); 
			else if(!bccList.isSelectionEmpty())
				removeItem(bccList, bccListModel, bccVec); 
		}
		if (source == ok) 
		{
			// At least one To entry is required, while Cc and Bcc may be empty. Returning here
			// keeps the modal dialog open for correction.
			if(toListModel.size() == 0)
			{
				me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
				me.setParam(0,new String("To")); //$NON-NLS-1$
				WindowUtil.errDlg("Invalid Data",me);
				toList.requestFocus();
				return;
			}
			else
			{
				// updateAction catches its own exceptions, so the dialog is disposed even when
				// saving reports an error.
				updateAction(); 
				dlg.dispose();
			}
		}
		if (source == cancel)
		{
			dlg.dispose();
		}
		if (source == help)
		{
			// The help page opens only if an applet is registered under "GPUI"; otherwise the
			// click does nothing.
			GVApplet ag=(GVApplet)AppletList.getApplet("GPUI"); //$NON-NLS-1$
            if(ag != null)
				ag.showHelpSection("SendEmailActionEditor.html"); //$NON-NLS-1$
		}
	}
	
	private boolean validateEmailAddr(String emailAddr) {
        int len = emailAddr.length();
        int pos_at_sign = emailAddr.indexOf("@");
        int pos_dot  = emailAddr.lastIndexOf(".");
		boolean valid = true;
		if (pos_at_sign == -1 || pos_at_sign == 0) {
			valid = false;
        }
		if (pos_dot == -1 || pos_dot == len-1) {
			valid = false;
        }
		if (pos_dot - pos_at_sign < 2) {
			valid = false;
        }
        if(!valid)
            WindowUtil.errDlg("Error",ErrorMessage.INVALID_EMAIL_RECIPIENT);
        return valid;
	}

	//Starting from a collection of String elements, creates a String separated by ; 
	private String getArgumentList(Vector list) 
	{
		Log.println(2,"SendEmailEditor: getArgumentList() : " + list); //$NON-NLS-1$
		String str="";
		if(list != null && list.size() >0)
		{
			StringBuffer sb = new StringBuffer(); 
			for(int i=0;i<list.size();i++) 
			{ 
				sb.append((String)list.elementAt(i) + ";"); //$NON-NLS-1$ 
			} 
			str = sb.toString(); 
			str = str.substring(0,(sb.length())-1);
		}
		if(str==null)
		  str="";
		return str.trim(); 
	}
	
	/**
	 * Writes eight tagged entries in order: To, From, Cc, Bcc, subject, body, mime type and "sec";
	 * positions 0 to 6 are what populateValues reads back. From is taken from the server option,
	 * not from the dialog.
	 */
	private void updateAction() 
	{ 
		Log.println(2,"SendEmailEditor: updateAction()"); //$NON-NLS-1$
		try
		{
			String to =getArgumentList(toVec); 
			String cc =getArgumentList(ccVec); 
			String bcc = getArgumentList(bccVec); 
			String from =(wfs.getServerOption("TWFServerEmailAddress")); 
			String mimeType = TEXT_HTML_MIME_TYPE;
			if (plainTextRadio.isSelected()) {
				mimeType = TEXT_PLAIN_MIME_TYPE;
			}
			StringBuffer inputList =new StringBuffer();
			inputList.append(Utils.makeETags(to,true));
			inputList.append(Utils.makeETags(from,true));
			inputList.append(Utils.makeETags(cc,true));
			inputList.append(Utils.makeETags(bcc,true));
			inputList.append(Utils.makeETags(subTxt.getExpression(),false));
			inputList.append(Utils.makeETags(body.getExpression(),false));
			inputList.append(Utils.makeETags(mimeType,true));
			inputList.append(Utils.makeETags("sec", false));
			action.setArgumentsUDANames(inputList.toString());

			// An empty name field takes the subject text before the name is built.
			if(actionTxt.getText() != null && actionTxt.getText().length() == 0){
				actionTxt.setText(subTxt.getText());
			}
			String actionName = action.getActionName();
			// When the stored name already has the prefix, the text after the first ':' in the
			// name field is kept; with no colon, indexOf gives -1 and substring(0) keeps the whole
			// text. Example: "Send Email:Weekly" has ':' at 10 and gives "Weekly", so the name
			// becomes "Send Email:Weekly". An empty remainder falls back to the subject.
			if (actionName.startsWith(JA_Prefix)){
				int index = actionTxt.getText().indexOf(":");  //$NON-NLS-1$
				String str = actionTxt.getText().substring(index + 1);
				
				if(str != null && str.length() >0 )
					actionName = JA_Prefix + str;
                else
					actionName = JA_Prefix + subTxt.getText();
                action.setActionName(actionName);
            }
            else {
				// A stored name without the prefix gets the prefix added to the whole field text.
				actionName = JA_Prefix + actionTxt.getText();
                action.setActionName(actionName);
            }
			
			action.setActionDescription(notes.getText());
			
			// Runs after the arguments, name and description are set on the action.
			updateActionFromConfigFile();
        } catch (Exception e) {
            Log.printStack(0,e);
			ModelException me = new ModelException(ErrorMessage.SETJAVAACTIONFAILED, e);
            WindowUtil.errDlg("Error",me);
        }
    }
    
	/**
	 * Removes the same index from the model and the Vector, so the two must be aligned. With no
	 * selection (-1), nothing changes.
	 */
	public void removeItem(JList list, DefaultListModel listModel, Vector vec) 
	{
		Log.println(2,"SendEmailEditor: removeItem(): " + vec); //$NON-NLS-1$
		int selectedIndex = list.getSelectedIndex();
		if(selectedIndex == -1)
			return;
		listModel.removeElementAt(selectedIndex); 
		vec.removeElementAt(selectedIndex);	
	}

	/**
	 * Class that reacts to clicking on the To, CC or BCC lists
	 */
	static class MyMouseListener extends MouseAdapter
	{
		/**
		 * Used to compare the event source with the editor's current list fields, which buildUI
		 * replaces on every show.
		 */
		private final SendEmailEditor editor;
		
		/**
		 * Constructor saves the editor.
		 */
		MyMouseListener(SendEmailEditor editor)
		{
			this.editor = editor;
		}
		
		/**
		 * Handle mouse clicked. User may click on either to, cc or bcc list
		 * but not more than one at a time. We need to remove the selection from
		 * the remaining two lists.
		 * @param evt the event.
		 */
		public void mouseClicked(MouseEvent evt) 
		{
			// Clicking one list clears the other two, so only the clicked list can remain selected
			// for deletion.
			if (evt.getSource() == editor.toList)
			{
				editor.ccList.clearSelection();
				editor.bccList.clearSelection();
			}
			else if (evt.getSource() == editor.ccList)
			{
				editor.toList.clearSelection();
				editor.bccList.clearSelection();
			}
			else if (evt.getSource() == editor.bccList)
			{
				editor.toList.clearSelection();
				editor.ccList.clearSelection();
			}
		}
		
		/**
		 * Not used.
		 * @param evt
		 */
		public void mousePressed(MouseEvent evt)
		{
		}
		
		/**
		 * Not used.
		 * @param evt
		 */
		public void mouseReleased(MouseEvent evt)
		{		
		}
	}
}
