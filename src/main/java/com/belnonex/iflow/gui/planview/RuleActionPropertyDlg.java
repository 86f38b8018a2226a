/*
 * Modal dialog for editing a JavaAction that calls fireIFlowRules on RulesEngineImpl. The
 * constructor lays out fixed-position fields and reads the plan's data item refs. If the action
 * already has a name, it parses the stored argument string back into the rule-file and packets
 * fields. OK validates the name and the rule file, then writes the class, method, name and a
 * three-part argument string into _action. Browse picks a path through a DirectoryDialog over the
 * DocRepository and checks it out. Cancel and closing the window set _mapping.updated to false.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Modal dialog that fills in a JavaAction which calls fireIFlowRules on
 * com.belnonex.iflow.rules.RulesEngineImpl. _mapping.updated tells the caller whether the edit was
 * accepted.
 */
public class RuleActionPropertyDlg 
	extends JDialog 
	implements ActionListener, WindowListener,TextListener,KeyListener,DocumentListener{
			   /**
			    * Edited in place; its setters are called only after every check in the OK branch
			    * has passed.
			    */
			   JavaAction _action;
			   Plan _plan;
			   JFrame _frame;
			   FileDialog fileDlg;
			   ActionUDAMapping _mapping;
	           DocRepository _docRepos;
	   		   /**
	   		    * Set from DocRepository.checkOut when Browse succeeds, and reset to null whenever
	   		    * the browse or the OK processing throws.
	   		    */
	   		   File fileLocal = null;	   	
	   		   String dirStr = "";
	  	      String clsPath = "";
	   	      /**
	   	       * Names already taken by other actions, matched against the trimmed name on OK. With
	   	       * the five-argument constructor this stays empty, so no duplicate is ever reported.
	   	       */
	   	      Hashtable _availableActions = new Hashtable();	   	      
	   	      /**
	   	       * Filled from _plan in the constructor and scanned on OK for an item named "__IEC".
	   	       */
	   	      DataItemRef[] supportedDataTypes;
	   	      
			/**
			 * Closing the window counts as a cancel, so the caller sees no update.
			 */
			public void windowClosing(WindowEvent e) {
					Log.println(2,"RulesActionPropertyDtlsDlg: windowClosing(WindowEvent)");
					_mapping.updated = false;
					dispose();
			}
			
			public void windowOpened(WindowEvent e) {
			}
			
			public void windowClosed(WindowEvent e) {
			}
			
			public void windowIconified(WindowEvent e) {
			}
			
			public void windowDeiconified(WindowEvent e) {
			}
			
			public void windowActivated(WindowEvent e) {
			}
			
			public void windowDeactivated(WindowEvent e) {
			}
			
			public void textValueChanged(TextEvent e) {
					Log.println(2,"RulesActionPropertyDtlsDlg: textValueChanged(TextEvent)");
			}
			
			public void insertUpdate(DocumentEvent event) {
					// Any non-empty content enables OK, even whitespace only. keyTyped is the
					// listener that trims before deciding.
					if(event.getDocument().getLength() > 0){
							OKButton.setEnabled(true);
					}
			}
			
			public void removeUpdate(DocumentEvent event) {
					// OK is disabled only when the field becomes completely empty, not when text
					// is partly removed.
					if(event.getDocument().getLength() == 0){
							OKButton.setEnabled(false);
					}
			}
			
			public void changedUpdate(DocumentEvent event) {
			}
			
			public void keyPressed(KeyEvent event){
			}
			
			public void keyReleased(KeyEvent event){
			}
			
			public void keyTyped(KeyEvent event){
					if(event.getSource() != actionNameField){
							return;
					}
					// A name made only of spaces disables OK here. The OK branch still re-checks
					// the trimmed length.
					String name = actionNameField.getText();
					if(name == null || name.trim().equals("")){
							OKButton.setEnabled(false);
					}
					else{
							OKButton.setEnabled(true);
					}

			}
	   		 public void actionPerformed(ActionEvent e) {
	   	   	 // updated is set to true before validation. Each failed check below shows an error
	   	   	 // and returns with the dialog still open.
	   	   	 if(e.getActionCommand().equals("OK")){
	   	   	 	 _mapping.updated = true;
	   	   	 	 try {
		   	   	 	 String className = "com.belnonex.iflow.rules.RulesEngineImpl"; 
		   	   	 	 String methodName = "fireIFlowRules"; 
		             String action_name;
	   					if(actionNameField.getText().trim().length() == 0){
							Log.println(0,"RuleActionPropertyDlg.actionPerformed: ");
							WindowUtil.errDlg(ErrorMessage.JAVAACTIONSET_NAME_MISSING,"no name");
							return;
						}
						action_name = actionNameField.getText().trim();
						if(_availableActions.containsKey(action_name)){
							Log.println(0,"RuleActionPropertyDlg.actionPerformed: "+ action_name);
							WindowUtil.errDlg(ErrorMessage.JAVAACTIONSET_ALREADY_EXISTS,action_name);
							return;							
						}
						if(ruleFileField.getText().trim().length() == 0){
							Log.println(0,"RuleActionPropertyDlg.actionPerformed: ");
							WindowUtil.errDlg(ErrorMessage.RULES_FILE_NAME_MISSING,"no name");
							return;
						}
						// Backslashes become forward slashes, so "rules\a.drl" is stored as
						// "rules/a.drl".
						String ruleFile = ruleFileField.getText().trim().replace('\\','/');
						String packets;
	   					// An empty packets field becomes a single space, and the trim in the
	   					// argument string turns it back into "".
	   					if(paketsFiled.getText().trim().length() == 0){
	   						packets = " ";					
						}
						else {
							packets = paketsFiled.getText().trim();						
						}
						// Stays " " unless the plan has a data item named exactly "__IEC". After
						// trim, the third argument is then either "__IEC" (unquoted) or empty.
						String iec = " ";
						for(int i=0;i<supportedDataTypes.length;i++){
						 	if(supportedDataTypes[i].getName().equals("__IEC")){
								iec=supportedDataTypes[i].getName();
								break;
							}
						}
						_action.setActionName(action_name);	
						_action.setMethodName(methodName);	
		   	   	 		_action.setClassName(className);
		   	   	 		// Layout is "ruleFile","packets",iec. For example, rule file a.drl and
		   	   	 		// packets p1 give "a.drl","p1",__IEC, which the constructor parses back.
		   	   	 		_action.setArgumentsUDANames("\""+ruleFile + "\"," + "\"" + packets.trim() + "\"," + iec.trim()); 
		   	   	 	 dispose();
	   	   	 	 }
	   	   	 	 catch ( Exception exe ) {
	   	   	 	 	fileLocal = null;
	   	   	 	 	Log.println(0,"RuleActionPropertyDlg.actionPerformed: "+exe);
						WindowUtil.errDlg(ErrorMessage.ERROR_PROCESSING_JAVAACTIONSET,exe);
					return;
	   	   	 	}
	   	   }
	   	   else if(e.getActionCommand().equals("Cancel")){
	   	   	 		_mapping.updated = false;
						dispose();
	   	   }
	          else if(e.getSource() == pathButton){
                 	 DirectoryDialog dirDlg = new DirectoryDialog(_frame,true,_docRepos,true);
                 	 dirDlg.setTitle(msgCat.getMsg("Select Rule file"));
					 WindowUtil.center(dirDlg);
          			 dirDlg.hideTitleField();
                 	 dirDlg.show();
          			 // A cancelled browse leaves ruleFileField and fileLocal unchanged.
          			 if (dirDlg.isCancelled()) {
                 	   	 return ;
                 	 }

                 	 dirStr = dirDlg.getSelectedPath();
                 	 // A null selection is replaced by "" before it is passed to checkOut.
                 	 if(dirStr ==null){
                 	   	 dirStr = "";
                 	 }
                 	 try{
	              	     // The field is filled only after checkOut returns, so a failed checkout
	              	     // leaves the old text in place.
	              	     fileLocal = _docRepos.checkOut(dirStr,false);
	                 	 ruleFileField.setText(dirDlg.getSelectedPath());
	              	 }catch ( Exception exe ) {
	              	 	 	fileLocal = null;
	              	 	 	Log.println(0,"RuleActionPropertyDlg.actionPerformed: "+exe);
	              	 	 			WindowUtil.errDlg(ErrorMessage.ERROR_PROCESSING_JAVAACTIONSET,exe);
					 			return;
	              	 }
                 }
	   		 }
	   		 
	/**
	 * Calls the five-argument constructor first, so all listeners and any prefill are set up
	 * before the taken-names table replaces the empty default.
	 */
	public RuleActionPropertyDlg(JFrame parent, Plan p_plan, ActionUDAMapping mapping,JavaAction action,DocRepository 			 docRepos,Hashtable availableActions)
	  {
			this(parent,p_plan, mapping ,action,docRepos);
			_availableActions=availableActions;
	  }

   /**
    * RuleActionPropertyDlg Constructor
    */
   public RuleActionPropertyDlg(JFrame parent, Plan p_plan, ActionUDAMapping mapping,JavaAction action,DocRepository docRepos)
   {
      // Modal dialog
      
	  super(parent, true);
	  _frame = parent;
	  _mapping = mapping;
	  _action = action;
	  _plan = p_plan;
	  _docRepos = docRepos;
      buildUI();
      
      // Button listner
      OKButton.addActionListener(this);
      pathButton.addActionListener(this);
      
      // Requires a non-null plan.
      supportedDataTypes = _plan.getDataItemRefs();
      
      // If action not created disable OK button. Otherwise leave it enabled.
      if((_action.getActionName() != null) && (!(_action.getActionName().trim()).equals(""))){
			actionNameField.setText(_action.getActionName());
			String argumentsUDANames = _action.getArgumentsUDANames();			
			// The parse assumes the layout written on OK. For "a.drl","p1",__IEC, the first quote
			// is at 0 and the next at 6, giving "a.drl". Packets start at 6+3=9, skipping the ","
			// between the values; the next quote is at 11, giving "p1". For "a.drl","",__IEC, both
			// indexes are 9, giving "".
			int dirvePos = argumentsUDANames.indexOf('\"');
			int quotePos = argumentsUDANames.indexOf('\"',dirvePos+1);
			String subString = argumentsUDANames.substring(dirvePos+1,quotePos);			
			ruleFileField.setText(subString);
			int quotePos1 = argumentsUDANames.indexOf('\"',quotePos+3);
			subString = argumentsUDANames.substring(quotePos+3,quotePos1);			
			paketsFiled.setText(subString.trim());
			// Moves the caret to the start so long packet text shows from its beginning.
			paketsFiled.setCaretPosition(0);
			OKButton.setEnabled(true);
		}
		else{
			OKButton.setEnabled(false);
		}
	  CancelButton.addActionListener(this);
	  addWindowListener(this);
	  actionNameField.addKeyListener(this);
	  // Registered after the prefill, so the setText above does not trigger insertUpdate; OK is
	  // set explicitly instead.
	  actionNameField.getDocument().addDocumentListener(this);
	  setResizable(false);
   }
  
   /**
    * RuleActionPropertyDlg Constructor
    */
   public RuleActionPropertyDlg()
   {
      // Instantiation only.
      this((JFrame)null, null, null ,null,null);
   }
   
   /**
    * RuleActionPropertyDlg Constructor with title
    */
   public RuleActionPropertyDlg(String sTitle)
   {
      this();
      setTitle(sTitle);
   }
   
   /**
    * Starts the application.
    * @param args An array of command-line arguments.
    */
   public static void main(String args[])
   {
      (new RuleActionPropertyDlg()).setVisible(true);
   }
   
   /**
    * Adjusts the dialog size by its insets the first time it is made displayable.
    */
   public void addNotify()
   {
      // Record the size of the window prior to calling parents addNotify.
      Dimension size = getSize();
      
      // The size is read before super.addNotify so the insets can be added on top of the content
      // size.
      super.addNotify();
      
      if (frameSizeAdjusted)
         return;
      // The flag stops the insets being added again on a later addNotify. With insets of 30 top
      // and 4 on the other sides, 485x210 becomes 493x244 once.
      frameSizeAdjusted = true;
      
      // Adjust size of frame according to the insets
      Insets insets = getInsets();
      setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
   }
   
   // Used for addNotify check.
   boolean frameSizeAdjusted = false;
   
   JTextField actionNameField= new JTextField();
   JTextField ruleFileField= new JTextField();
   JTextField paketsFiled= new JTextField();
   JLabel actionNameText = new JLabel();
   JLabel filePathText = new JLabel();
   JLabel ruleFileText = new JLabel();
   JLabel packageText = new JLabel();
   JButton OKButton = new JButton();
   JButton CancelButton = new JButton();
   JButton pathButton = new JButton();
   
   /**
    * Supplies localized text for every label, button and title, keyed by the English strings.
    */
   private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
   	private void buildUI(){
   	    // Shifts the packets row and the buttons down 30 pixels, giving the packets row y=92, the
   	    // buttons y=150 and a dialog height of 210.
   	    int hightOffset = 30;
   		// With a null layout, each component is placed only by its setBounds call.
   		getContentPane().setLayout(null);
   		setSize(485,180+hightOffset);
   		setVisible(false);
   		getContentPane().add(actionNameField);
   		actionNameField.setBounds(204,24,205,24);
   		getContentPane().add(ruleFileField);
   		ruleFileField.setBounds(204,58,205,24);
   		getContentPane().add(paketsFiled);
   		paketsFiled.setBounds(204,62+hightOffset,205,24);
   		
   		actionNameText.setText(msgCat.getMsg("Action Name"));
   		getContentPane().add(actionNameText);
   		actionNameText.setBackground(new Color(204,204,204));
   		actionNameText.setBounds(60,24,109,22);	
   		
  		pathButton.setText(msgCat.getMsg("Browse..."));
  		pathButton.setActionCommand("Path");
		getContentPane().add(pathButton);
		pathButton.setBounds(425,58,51,30);
		
   		ruleFileText.setText(msgCat.getMsg("Rule File"));
   		getContentPane().add(ruleFileText);
   		ruleFileText.setBackground(new Color(204,205,204));
   		ruleFileText.setBounds(60,58,109,24);
   		
   		packageText.setText(msgCat.getMsg("Packets"));
   		getContentPane().add(packageText);
   		packageText.setBackground(new Color(204,205,204));
   		packageText.setBounds(60,62+hightOffset,109,24);
   		
  		OKButton.setText(msgCat.getMsg("OK"));
  		OKButton.setActionCommand("OK");
		getContentPane().add(OKButton);
		OKButton.setBounds(160,120+hightOffset,71,32);
		
  		CancelButton.setText(msgCat.getMsg("Cancel"));
  		CancelButton.setActionCommand("Cancel");
		getContentPane().add(CancelButton);
		CancelButton.setBounds(240,120+hightOffset,84,32);

		setTitle(msgCat.getMsg("RuleAction Properties"));		
   }
  
}
