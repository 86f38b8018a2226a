/*
 * Edits a script action through a modal Swing dialog with a Script tab and a Details tab. show()
 * loads the action's name, description and first stored argument into the fields, then lays out
 * the dialog, applies enablement from inEditMode and displays it. OK checks the script, assigns a
 * generated name if none was given, and writes name, description and a tagged argument list back
 * to the action. Browse picks a repository path, checks that file out and appends its text to the
 * script area.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * This class presents an interface to specify
 * an eval script action. 
 */

public class ScriptActionEditor
extends ActionEditorImpl
implements ActionListener
{
	/**
	 * Holds the text read by the latest retrieveScript call; actionPerformed appends it to the
	 * script area only when that call returned true.
	 */
	private StringBuffer _buf;
	
	/**
	 * Set true by populateValues when the action already carries at least one stored argument.
	 */
	boolean editMode = false;

	JDialog se = new JDialog();
	boolean frameSizeAdjusted = false;

	JTabbedPane scriptTabbedPane = new JTabbedPane();
	JPanel scriptPanel = new JPanel();
	JLabel scriptLabel = new JLabel();
	JPanel mainPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
	JTextArea scriptTextArea = new JTextArea();
	JPanel detailsPanel = new JPanel();
	JLabel actionLabel = new JLabel();
	JLabel notesLabel = new JLabel();
	JTextField actionTxt = new JTextField();
	JTextArea notes = new JTextArea();
	JScrollPane scriptPane = new JScrollPane(scriptTextArea);
	JScrollPane notesSp = new JScrollPane();
	JButton browseButton = new JButton (msgCat.getMsg("Browse..."));
	JButton okButton = new JButton (msgCat.getMsg("OK"));
	JButton helpButton = new JButton (msgCat.getMsg("Help"));
	JButton cancelButton = new JButton (msgCat.getMsg("Cancel"));

	String scriptTextAreaStr = new String();

	public ScriptActionEditor(){}

	/**
	 * Uses absolute positioning throughout, so each component needs explicit bounds. The order of
	 * the two scriptTabbedPane.add calls fixes which tab index each panel gets.
	 */
	private void buildUI() {

		se.setTitle (msgCat.getMsg( "Evaluate Script"));

		se.setModal (true);
		se.getContentPane().setLayout (new BorderLayout());
		se.setSize (475,440);
		se.setVisible (false);


		mainPanel.setLayout (null);
		mainPanel.setBounds (24,36,475,385);

		buttonPanel.setLayout (null);
		buttonPanel.setBounds (48,384,396,24);

		se.getContentPane().add (mainPanel, BorderLayout.CENTER);
		mainPanel.add (scriptTabbedPane);
		mainPanel.add (buttonPanel);

		okButton.addActionListener (this);
		browseButton.addActionListener (this);
		helpButton.addActionListener (this);
		cancelButton.addActionListener (this);

		browseButton.setBounds (300,12,100,24);
		okButton.setBounds (84,0,65,24);
		cancelButton.setBounds (175,0,80,24);
		helpButton.setBounds (266,0,95,24);

		buttonPanel.add (okButton);
		buttonPanel.add (cancelButton);
		buttonPanel.add (helpButton);

		scriptTabbedPane.setBounds (0,0,468,372);
		scriptPanel.setLayout (null);

		scriptTabbedPane.add (scriptPanel);
		scriptPanel.setBounds (2,24,319,225);

		scriptPanel.add (browseButton);
		scriptLabel.setText (msgCat.getMsg("Script:"));
		scriptPanel.add (scriptLabel);
		scriptLabel.setBounds (10,12,125,24);

		scriptPanel.add (scriptPane);
		scriptPane.setBounds (10,48,445,275);

		detailsPanel.setLayout (null);
		
		scriptTabbedPane.add (detailsPanel);
		detailsPanel.setBounds (2,24,463,345);
		detailsPanel.setVisible (false);

		actionLabel.setText (msgCat.getMsg("Action name"));
		detailsPanel.add (actionLabel);
		actionLabel.setBounds (10,20,75,24);

		detailsPanel.add (actionTxt);
		actionTxt.setBounds (90,24,365,24);

		notesLabel.setText (msgCat.getMsg("Notes"));
		detailsPanel.add (notesLabel);
		notesLabel.setBounds (46,60,48,24);

		notesSp.getViewport().setView(notes);
		notesSp.setBounds (90,65,365,250);
		detailsPanel.add (notesSp);

		// Index 0 is scriptPanel and index 1 is detailsPanel, because that is the order they were
		// added.
		scriptTabbedPane.setTitleAt (0, msgCat.getMsg("Script:"));
		scriptTabbedPane.setTitleAt (1, msgCat.getMsg("Details"));
		// Runs after setSize, so centering uses the final 475x440 size.
		WindowUtil.center (se);
		

	}

	public ScriptActionEditor(String sTitle) { this(); }
	/**
	 * populateValues must run before the dialog is built and shown. Any exception in the sequence
	 * ends in an error dialog and the editor is not shown. Because the dialog is modal, se.show()
	 * blocks until OK or Cancel disposes it.
	 */
	public void show(){

		try {
			populateValues();
			buildUI();
			setEnables();
			se.show();
		}
		catch (Exception ex) {
			WindowUtil.errDlg (msgCat.getMsg("Script:"),ex);
		}
	}

	private void populateValues() throws Exception
	{
		Log.println(2,"ScriptActionEditor: populateValues()");
		String actionName = action.getActionName();
		// A null or empty stored name falls back to a default so the name field is never blank on
		// open.
		if (actionName == null || actionName.length()==0)
			actionName = "JavaScript Action";
		actionTxt.setText (actionName);
		notes.setText(action.getActionDescription());

		// Only the first parsed parameter is treated as the script. It passes through
		// JSConversions.unquote4JS before display, matching the tagged list written by
		// updateAction.
		String[] inputValues = Utils.getParametersList(action.getArgumentsUDANames());

		if (inputValues != null && inputValues.length > 0) {
			//editMode
			editMode =  true;
			scriptTextArea.setText(JSConversions.unquote4JS(inputValues[0]));
		}

		return;
	}
	/**
	 * Every editing control and the OK and Browse buttons follow inEditMode, while Cancel and Help
	 * stay enabled so a read-only view can still be closed. The black disabled-text color keeps
	 * read-only text readable.
	 */
	public void setEnables(){

		scriptTabbedPane.setEnabled(inEditMode);

		actionTxt.setEnabled (inEditMode);
		notes.setEnabled (inEditMode);
		scriptPanel.setEnabled (inEditMode);
		scriptTextArea.setEnabled (inEditMode);

		actionTxt.setDisabledTextColor (Color.black);
		notes.setDisabledTextColor (Color.black);
		scriptTextArea.setDisabledTextColor (Color.black);
		
		okButton.setEnabled (inEditMode);
		browseButton.setEnabled (inEditMode);

	}

	@Override
	public void actionPerformed(ActionEvent ae){

		Object source = ae.getSource();

		// An empty script shows an error, returns focus to the script area and leaves the dialog
		// open. An empty name becomes "script_act_" followed by System.currentTimeMillis(), for
		// example script_act_12345 when the clock returns 12345.
		if (source == okButton){

			ModelException me=null;

			if (scriptTextArea.getText() == null || scriptTextArea.getText().length() == 0) {
				me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
				WindowUtil.errDlg (me.getErrorCode(), msgCat.getMsg("Script:"));
				scriptTextArea.requestFocus();
				return;
			}

			if (actionTxt.getText() == null || actionTxt.getText().length() == 0)
			{
				String assignedName = new StringBuffer().append("script_act_").append(System.currentTimeMillis()).toString();
				actionTxt.setText(assignedName);
			}

			// If updateAction throws, the error is shown and the dialog stays open for correction.
			try {
				updateAction();
			}
			catch (Exception e) {
				WindowUtil.errDlg (0, e.toString());
				return;
			}
			se.dispose();

		}

		// Each branch compares the event source with one button, so only one of them matches per
		// event. Browse appends the file text after any existing script rather than replacing it.
		if (source == cancelButton){
			se.dispose();
		}

		else if (source == browseButton)
			if (retrieveScript())
				scriptTextArea.append(_buf.toString());

		// Help does nothing when no applet is registered under "GPUI".
		if (source == helpButton){
			GVApplet ag = (GVApplet)AppletList.getApplet("GPUI");
			if (ag != null)
				ag.showHelpSection("ScriptActionEditor.html");
		}

	}

	/**
	 * Builds three tagged entries in a fixed order: script, action name, then "sec".
	 * populateValues reads entry 0 back as the script, so the script must stay first.
	 */
	private void updateAction() throws Exception {

		String actionName = actionTxt.getText();
		String actionDesc = notes.getText();
		String scriptTextAreaStr = scriptTextArea.getText();

		StringBuffer argumentList = new StringBuffer();
		argumentList.append(Utils.makeETags(scriptTextAreaStr, true));
		argumentList.append(Utils.makeETags(actionName, true));
		argumentList.append(Utils.makeETags("sec", false));

		action.setActionName(actionName);
		action.setActionDescription(actionDesc);
		action.setArgumentsUDANames(argumentList.toString());
	}

	/**
	 * Returns false on cancel, on a failed checkout, or when the checked-out file cannot be
	 * opened; the last two cases also log the error and show an error dialog. A true result means
	 * _buf holds the file text.
	 */
	private boolean retrieveScript() {

		Log.println(2,"ScriptActionEditor: retrieveScript ()");
		DirectoryDialog directoryDialog = new DirectoryDialog(null, true, docRepos);
		directoryDialog.setTitle(msgCat.getMsg("Select Script..."));
		WindowUtil.center (directoryDialog);
		directoryDialog.hideTitleField();
		directoryDialog.show();
		if (directoryDialog.isCancelled()) return false;

		String path = directoryDialog.getSelectedPath();
		File localFile = null;
		try {
			localFile = docRepos.checkOut(path, false);
		}
		catch (Exception me) {
			Log.println(0, "ScriptActionEditor.retrieveScript: " + me);
			WindowUtil.errDlg (ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, me);
			return false;
		}
		//
		// Now copy the contents of the localFile to
		// our StringBuffer buffer...
		//
		_buf = new StringBuffer();
		FileInputStream in = null;
		try {
			in = new FileInputStream(localFile.getPath());
		}
		catch (FileNotFoundException fnf) {
			Log.println(0, "ScriptActionEditor.retrieveScript: " + fnf);
			WindowUtil.errDlg (ErrorMessage.FIND_FILE_FAILED, fnf);
			return false;
		}
		try {
			int c;
			// Reads one byte per call and casts it straight to char, so every byte becomes one
			// character with a value from 0 to 255.
			while ((c = in.read()) != -1) {
				_buf.append((char)c);
			}
			in.close();
		}
		catch (IOException ioe) {
			Log.println(0, "ScriptActionEditor.retrieveScript: " + ioe);
			WindowUtil.errDlg (ErrorMessage.READ_WRITE_FILE_FAILED, ioe);
		}
		return true;
	}
}
