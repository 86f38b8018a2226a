/*
 * Lets the user pick a document path in the document store from a lazily loaded tree. The tree
 * starts with the DMS root folder names, and each folder has a placeholder child until
 * treeWillExpand replaces it with the folder's contents. Selecting a node writes its path into the
 * path field, keeping a typed file name when a folder is chosen. actionPerformed hides the dialog
 * and sets cancelled; the caller then reads isCancelled, getSelectedPath and getSelectedTitle.
 */
package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.DMSEntityValue;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Picks a document of the document store: a tree of its root folders, whose folders are read
 * when opened, a path field and a title field (hideTitleField removes it). OK with a path
 * closes the dialog; isCancelled tells whether the user gave up.
 */
public class DirectoryDialog extends JDialog implements ActionListener, TreeSelectionListener, TreeWillExpandListener {
	/**
	 * The entry type that getFolderContents reports for a folder; every other type becomes a
	 * document leaf.
	 */
	private static final int DIR = 1;

	private DocRepository docRepos;
	private boolean existingOnly;
	private String rootFilter;
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	private DefaultTreeModel treeModel;
	private JTree tree;
	private JTextField pathField = new JTextField(30);
	private JTextField titleField = new JTextField(30);
	private JPanel titlePanel;
	private JButton btnOk, btnCancel;
	/**
	 * Starts true, so hiding the dialog any way other than a valid OK counts as cancelled.
	 */
	private boolean cancelled = true;
	/**
	 * The folder path last put into the field without a file name, or null; valueChanged uses it
	 * to tell a bare folder path from a name the user typed.
	 */
	private String shownFolder;

	public DirectoryDialog(JFrame parent, boolean modal, DocRepository docRepos) {
		this(parent, modal, docRepos, false);
	}

	/**
	 * @param existingOnly true when only an existing document may be chosen
	 */
	public DirectoryDialog(JFrame parent, boolean modal, DocRepository docRepos, boolean existingOnly) {
		this(parent, modal, docRepos, existingOnly, null);
	}

	/**
	 * Opens on the root folders whose name contains rootFolder (for example "FormsRepository").
	 */
	public DirectoryDialog(JFrame parent, boolean modal, DocRepository docRepos, Object unused, String rootFolder) {
		this(parent, modal, docRepos, false, rootFolder);
	}

	private DirectoryDialog(JFrame parent, boolean modal, DocRepository docRepos, boolean existingOnly, String rootFolder) {
		super(parent, modal);
		this.docRepos = docRepos;
		this.existingOnly = existingOnly;
		this.rootFilter = rootFolder;
		buildUI();
	}

	private void buildUI() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(msgCat.getMsg("Documents"));
		treeModel = new DefaultTreeModel(root);
		try {
			String[] roots = docRepos.getDMS().getRootFolderNames();
			for (int i = 0; roots != null && i < roots.length; i++)
				if (rootFilter == null || roots[i].indexOf(rootFilter) != -1)
					root.add(folder(roots[i], roots[i]));
		} catch (Exception e) {
			Log.println(0, "DirectoryDialog: " + e);
			// After an error the dialog still opens, holding the roots added so far.
			WindowUtil.errDlg(ErrorMessage.GET_ROOT_FOLDER_FAILED, e);
		}
		tree = new JTree(treeModel);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.addTreeSelectionListener(this);
		tree.addTreeWillExpandListener(this);

		JPanel fields = new JPanel(new BorderLayout());
		JPanel pathPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pathPanel.add(new JLabel(msgCat.getMsg("Path")));
		pathPanel.add(pathField);
		titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		titlePanel.add(new JLabel(msgCat.getMsg("Title")));
		titlePanel.add(titleField);
		fields.add(pathPanel, BorderLayout.NORTH);
		fields.add(titlePanel, BorderLayout.SOUTH);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		btnOk = new JButton(msgCat.getMsg("OK"));
		btnCancel = new JButton(msgCat.getMsg("Cancel"));
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		buttons.add(btnOk);
		buttons.add(btnCancel);

		JPanel south = new JPanel(new BorderLayout());
		south.add(fields, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setSize(500, 450);
	}

	/**
	 * A folder node; its children are read when it is first opened.
	 */
	private static DefaultMutableTreeNode folder(String label, String path) {
		DefaultMutableTreeNode n = new DefaultMutableTreeNode(new Entry(label, path, true));
		// The placeholder child makes the tree draw an expand handle; treeWillExpand replaces it
		// the first time the folder opens.
		n.add(new DefaultMutableTreeNode(""));
		return n;
	}

	public void treeWillExpand(TreeExpansionEvent e) {
		DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
		// Skips the root and folders already read, so each folder's contents are fetched at most
		// once.
		if (!(n.getUserObject() instanceof Entry) || ((Entry)n.getUserObject()).loaded)
			return;
		Entry entry = (Entry)n.getUserObject();
		// The folder is marked loaded before the read, so after a failure it stays empty, without
		// its placeholder, and is not read again.
		entry.loaded = true;
		n.removeAllChildren();
		try {
			DMSEntityValue v = docRepos.getDMS().getFolderContents(entry.path);
			String[] names = v.getNames();
			int[] types = v.getTypes();
			// Each child's path is the parent's path, one separator and the child's name; folder()
			// keeps it for the next read.
			for (int i = 0; i < names.length; i++) {
				// a root may end with the separator ("/tmp/ibpm/dms/")
				String path = (entry.path.endsWith(DMS._ftpSeparator) ? entry.path : entry.path + DMS._ftpSeparator) + names[i];
				if (types[i] == DIR)
					n.add(folder(names[i], path));
				else
					n.add(new DefaultMutableTreeNode(new Entry(names[i], path, false)));
			}
		} catch (Exception ex) {
			Log.println(0, "DirectoryDialog.treeWillExpand: " + ex);
			WindowUtil.errDlg(ErrorMessage.GET_ROOT_FOLDER_FAILED, ex);
		}
		// Tells the tree that this node's children were replaced, so it redraws them.
		treeModel.nodeStructureChanged(n);
	}

	public void treeWillCollapse(TreeExpansionEvent e) {
	}

	public void valueChanged(TreeSelectionEvent e) {
		TreePath p = e.getNewLeadSelectionPath();
		// There is no new lead path when the selection is cleared, and the field is left as it is.
		if (p == null)
			return;
		Object o = ((DefaultMutableTreeNode)p.getLastPathComponent()).getUserObject();
		if (o instanceof Entry) {
			Entry entry = (Entry)o;
			// a folder gives the folder to save into; the file name typed stays
			String name = pathField.getText().equals(shownFolder) ? "" : targetName();
			pathField.setText(entry.folder && name.length() > 0 ? (entry.path.endsWith(DMS._ftpSeparator) ? entry.path : entry.path + DMS._ftpSeparator) + name : entry.path);
			shownFolder = entry.folder && name.length() == 0 ? entry.path : null;
		}
	}

	private String targetName() {
		String s = pathField.getText();
		// The name is whatever follows the last slash or backslash: "A/b\c.doc" gives "c.doc", and
		// text with neither is returned whole.
		int i = Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
		return i < 0 ? s : s.substring(i + 1);
	}

	/**
	 * Suggests the document (a file name; null keeps the field) and title.
	 */
	public void setTargetFileName(String fileName, String title) {
		if (fileName != null)
			pathField.setText(fileName);
		if (title != null)
			titleField.setText(title);
	}

	public void hideTitleField() {
		// Only the row is hidden; getSelectedTitle still returns the field's text.
		titlePanel.setVisible(false);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public String getSelectedPath() {
		return pathField.getText().trim();
	}

	public String getSelectedTitle() {
		return titleField.getText().trim();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOk) {
			// OK with an empty path does nothing, and the dialog stays open.
			if (getSelectedPath().length() == 0)
				return;
			// With existingOnly, the tree selection must be a document whose path equals the
			// trimmed field text, so a typed or edited path is refused with an error and the
			// dialog stays open.
			if (existingOnly && !isSelectedFile()) {
				WindowUtil.errDlg(ErrorMessage.SERVER_FILE_ACCESS_NOT_IN_DMSROOT, getSelectedPath());
				return;
			}
			cancelled = false;
		} else {
			cancelled = true;
		}
		setVisible(false);
	}

	private boolean isSelectedFile() {
		TreePath p = tree.getSelectionPath();
		if (p == null)
			return false;
		Object o = ((DefaultMutableTreeNode)p.getLastPathComponent()).getUserObject();
		return o instanceof Entry && !((Entry)o).folder && ((Entry)o).path.equals(getSelectedPath());
	}

	/**
	 * The user object of every folder and document node: toString gives the label the tree shows,
	 * and loaded matters only for folders.
	 */
	private static class Entry {
		String label;
		String path;
		boolean folder;
		boolean loaded;

		Entry(String label, String path, boolean folder) {
			this.label = label;
			this.path = path;
			this.folder = folder;
		}

		public String toString() {
			return label;
		}
	}
}
