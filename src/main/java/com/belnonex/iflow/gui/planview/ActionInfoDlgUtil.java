/*
 * Finds and loads a user-written action class from a compiled .class file, sorts the item lists of
 * combo boxes, and opens a read-only dialog over the actions of an action set. loadClass relies on
 * className, which reads the class-file header and constant pool to find the fully qualified name.
 * That name tells loadClass how far up the directory tree the package root lies. loadClass then
 * gives that root to a new class loader. None of the static helpers shares state with the others.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JFrame;

/**
 * Helpers of the Java action dialogs.
 */
public class ActionInfoDlgUtil {

	/**
	 * Loads the class of a .class file: its name is read from the file, and the directory the
	 * package starts in is appended to classPath.
	 */
	public static Class loadClass(File classFile, StringBuffer classPath) {
		try {
			// The name comes from the file's contents, not its file name, so a class file that has
			// been renamed still loads under its real name.
			String name = className(classFile);
			File root = classFile.getParentFile();
			// Climbs one directory per dot in the name; for example "a.b.C" in /x/a/b/C.class
			// starts at /x/a/b and ends at /x after two dots.
			for (int i = name.indexOf('.'); i != -1; i = name.indexOf('.', i + 1))
				root = root.getParentFile();
			// The root is appended before the load is tried, so the caller's buffer holds it even
			// when loading then fails.
			classPath.append(root.getAbsolutePath());
			// A fresh loader per call, delegating to this class's loader, so classes already on
			// the application class path resolve there first.
			URLClassLoader loader = new URLClassLoader(new URL[] {root.toURI().toURL()}, ActionInfoDlgUtil.class.getClassLoader());
			return loader.loadClass(name);
		} catch (Exception e) {
			// Any failure (unreadable file, bad format, class not found) logs, shows the error
			// dialog naming the file, and yields null.
			Log.println(0, "ActionInfoDlgUtil.loadClass: " + e);
			WindowUtil.errDlg(ErrorMessage.USER_DEFINED_CLASS_ERROR, classFile.getName());
			return null;
		}
	}

	/**
	 * The class name recorded in a class file (its this_class entry).
	 */
	static String className(File classFile) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(classFile));
		try {
			// 0xCAFEBABE is the magic number every JVM class file starts with.
			if (in.readInt() != 0xCAFEBABE)
				throw new IOException("not a class file: " + classFile);
			// Minor and major version, not needed here.
			in.readUnsignedShort();
			in.readUnsignedShort();
			// The constant pool count is one more than the number of slots, and slot 0 is unused,
			// hence the loop from 1.
			int count = in.readUnsignedShort();
			String[] utf8 = new String[count];
			int[] classNameIndex = new int[count];
			for (int i = 1; i < count; i++) {
				int tag = in.readUnsignedByte();
				switch (tag) {
					// Tag 1 (Utf8) holds text, and tag 7 (Class) points to the Utf8 slot with the
					// class name; every other tag is read only to skip its bytes.
					case 1: utf8[i] = in.readUTF(); break;
					case 7: classNameIndex[i] = in.readUnsignedShort(); break;
					case 8: case 16: case 19: case 20: in.readUnsignedShort(); break;
					case 15: in.readUnsignedByte(); in.readUnsignedShort(); break;
					case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: in.readInt(); break;
					// Long and Double entries take two pool slots, so the extra i++ keeps later
					// indexes aligned.
					case 5: case 6: in.readLong(); i++; break;
					default: throw new IOException("bad constant pool tag " + tag);
				}
			}
			// Skips the access flags; the next short is this_class, an index of a Class entry.
			in.readUnsignedShort();
			int thisClass = in.readUnsignedShort();
			// Internal names use '/', so "a/b/C" becomes "a.b.C".
			return utf8[classNameIndex[thisClass]].replace('/', '.');
		} finally {
			in.close();
		}
	}

	public static void sortJComboBox(JComboBox box) {
		// The selected item must be a String, or this cast throws.
		sortJComboBox(box, (String)box.getSelectedItem());
	}

	/**
	 * Sorts the items and selects the given one.
	 */
	public static void sortJComboBox(JComboBox box, String selected) {
		ArrayList items = new ArrayList();
		for (int i = 0; i < box.getItemCount(); i++)
			items.add(box.getItemAt(i));
		// Case-insensitive order, e.g. "b", "A", "c" becomes "A", "b", "c"; every item must be a
		// String for this comparator.
		Collections.sort(items, String.CASE_INSENSITIVE_ORDER);
		box.removeAllItems();
		for (int i = 0; i < items.size(); i++)
			box.addItem(items.get(i));
		// removeAllItems drops the selection, so it is restored by value after refilling.
		if (selected != null)
			box.setSelectedItem(selected);
	}

	/**
	 * Shows the actions of the set read-only, starting with the first; the dialog switches
	 * between them by name.
	 */
	public static void openActionPropertyInfoDlg(JFrame frame, Plan plan, JavaActionSet set, DocRepository docRepos) {
		// A null or empty set opens no dialog.
		if (set == null || set.getJavaActions() == null || set.getJavaActions().length == 0)
			return;
		JavaAction[] actions = set.getJavaActions();
		Hashtable byName = new Hashtable();
		// Actions sharing a name leave only the last one reachable by name, and Hashtable refuses
		// a null name, so each action needs a non-null name.
		for (int i = 0; i < actions.length; i++)
			byName.put(actions[i].getActionName(), actions[i]);
		ActionPropertyInfoDlg dlg = new ActionPropertyInfoDlg(frame, plan, new ActionUDAMapping(), actions[0], byName, docRepos);
		WindowUtil.center(dlg);
		dlg.setVisible(true);
		// Releases the dialog's window resources once setVisible returns.
		dlg.dispose();
	}
}
