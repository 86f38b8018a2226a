/*
 * Holds the script text in an editable area. Browse opens a DirectoryDialog on the document
 * repository, and unless the dialog was cancelled, its selected path replaces the text. Browse is
 * enabled only when the panel is editable and a repository is given.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.wfadapter.DocRepository;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The script a timer runs; Browse puts the path of a script document of the store in.
 */
public class ScriptPanel extends JPanel implements ActionListener {
	private DocRepository docRepos;
	private JTextArea scriptArea = new JTextArea(6, 30);
	private JButton btnBrowse;

	public ScriptPanel(DocRepository docRepos, boolean editable) {
		super(new BorderLayout(5, 5));
		this.docRepos = docRepos;
		MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		btnBrowse = new JButton(msgCat.getMsg("Browse..."));
		btnBrowse.addActionListener(this);
		// Without a repository, Browse stays disabled, so actionPerformed is never reached with a
		// null repository.
		btnBrowse.setEnabled(editable && docRepos != null);
		scriptArea.setEditable(editable);
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		south.add(btnBrowse);
		add(new JScrollPane(scriptArea), BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
		setSize(510, 316);
	}

	public void actionPerformed(ActionEvent e) {
		// Browse is the only component this listener is registered on, so the event source is not
		// checked.
		DirectoryDialog dlg = new DirectoryDialog(WindowUtil.getFrame(this), true, docRepos, true);
		dlg.hideTitleField();
		WindowUtil.center(dlg);
		dlg.setVisible(true);
		// A cancelled dialog leaves the text as it was; otherwise the whole text is replaced by
		// the path, not added to it.
		if (!dlg.isCancelled())
			scriptArea.setText(dlg.getSelectedPath());
		// The dialog is disposed whether or not it was cancelled.
		dlg.dispose();
	}

	public String getScript() { return scriptArea.getText(); }
	public void setScript(String script) { scriptArea.setText(script); }
}
