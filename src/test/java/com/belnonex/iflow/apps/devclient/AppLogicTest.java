package com.belnonex.iflow.apps.devclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.belnonex.iflow.gui.api.Organizer;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
import com.belnonex.iflow.gui.workitemview.WorkItemApplet;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.DMSEntityValue;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The development manager's logic with its applets and the document store, as the designer's
 * pages and menus drive it. The applets need a display (for example xvfb-run). The commands run
 * on the event thread, as a menu runs them, and their dialogs are answered there: a dialog closed
 * from another thread before its modal loop has begun leaves the command waiting for good.
 */
public class AppLogicTest {
	final List calls = new Vector();

	/** an object of the interface answering the named methods with the given values */
	Object stub(Class type, final Object[] answers) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {type}, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				calls.add(m.getName() + (a == null ? "" : Arrays.asList(a).toString()));
				for (int i = 0; i < answers.length; i += 2)
					if (answers[i].equals(m.getName()))
						return answers[i + 1];
				return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	/** the first component of exactly the class, depth first */
	static Component find(Container c, Class type) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			Component f = k.getClass() == type ? k : k instanceof Container ? find((Container)k, type) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	static void set(Object o, String field, Object value) throws Exception {
		Field f = AppLogic.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	// The docview page starts its work-item bean: the logic hands it the work item picked in the
	// organizer.
	@Test
	public void theDocviewBeanGetsTheSelectedWorkItem() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		AppLogic app = new AppLogic(new AppGui());
		try {
			set(app, "_organizer", stub(Organizer.class, new Object[] {"getSelection", new Object[] {"item"}}));
			set(app, "_workitem", stub(WorkItem.class, new Object[] {"getName", "Review"}));
			WorkItemApplet bean = new WorkItemApplet();
			bean.start();
			assertEquals("Review", bean.getName());
		} finally {
			WorkItemApplet.removeListener(app);
		}
	}

	// Document > Check Out: the document picked in the store's tree (under a root that ends with
	// "/") is checked out locked, and its local copy is opened with the program associated with
	// its extension.
	@Test(timeout = 60000)
	public void aDocumentIsCheckedOutAndOpenedWithItsProgram() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		final File copy = File.createTempFile("notes", ".t23");
		File editor = File.createTempFile("editor", ".sh");
		Files.write(editor.toPath(), "#!/bin/sh\necho edited >> \"$1\"\n".getBytes("UTF-8"));
		editor.setExecutable(true);
		Preferences assoc = Preferences.userRoot().node("com/belnonex/iflow/gui/dmsview/associations");
		assoc.put(".t23", editor.getPath());
		final AppLogic app = new AppLogic(new AppGui());
		try {
			DMSEntityValue folder = (DMSEntityValue)stub(DMSEntityValue.class, new Object[] {"getNames", new String[] {"notes.txt"}, "getTypes", new int[] {0}});
			DMS dms = (DMS)stub(DMS.class, new Object[] {"getRootFolderNames", new String[] {"/store/"}, "getFolderContents", folder});
			app.setDocRepository((DocRepository)stub(DocRepository.class, new Object[] {"getDMS", dms, "checkOut", copy}));
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					app.checkOutDoc();
				}
			});
			DirectoryDialog dlg = null;
			for (int i = 0; i < 100 && dlg == null; i++) {
				Thread.sleep(100);
				Window[] w = Window.getWindows();
				for (int j = 0; j < w.length; j++)
					if (w[j] instanceof DirectoryDialog && w[j].isShowing())
						dlg = (DirectoryDialog)w[j];
			}
			final JTree tree = (JTree)find(dlg.getContentPane(), JTree.class);
			final JButton ok = (JButton)find(dlg.getContentPane(), JButton.class);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					tree.expandRow(0);
					tree.setSelectionRow(1);
					ok.doClick();
				}
			});
			SwingUtilities.invokeAndWait(ENDED);
			assertTrue(calls.toString(), calls.contains("checkOut[/store/notes.txt, true]"));
			for (int i = 0; i < 50 && copy.length() == 0; i++)
				Thread.sleep(100);
			assertEquals("edited\n", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
		} finally {
			assoc.remove(".t23");
			copy.delete();
			editor.delete();
		}
	}

	/**
	 * Run on the event thread after a command started there with invokeLater: it runs once the
	 * command has returned, as the command's dialogs were closed there.
	 */
	static final Runnable ENDED = new Runnable() {
		public void run() {
		}
	};

	/** clicks the button of that text in the dialog that shows it; returns the dialog's button texts */
	static List click(String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			Window[] w = Window.getWindows();
			for (int j = 0; j < w.length; j++) {
				Component first = w[j] instanceof JDialog && w[j].isShowing() ? find((Container)w[j], JButton.class) : null;
				if (first == null)
					continue;
				List texts = new ArrayList();
				JButton hit = null;
				for (Component b : first.getParent().getComponents()) {
					texts.add(((JButton)b).getText());
					if (text.equals(((JButton)b).getText()))
						hit = (JButton)b;
				}
				if (hit != null) {
					final JButton button = hit;
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							button.doClick();
						}
					});
					return texts;
				}
			}
		}
		throw new AssertionError("no dialog with " + text);
	}

	// Export to XPDL over a file that exists asks a yes/no question: No keeps the file, Yes
	// overwrites it.
	@Test(timeout = 60000)
	public void anExportOverAnExistingFileAsksYesOrNo() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		File dir = Files.createTempDirectory("xpdl").toFile();
		final File file = new File(dir, "ExportV1.xpdl");
		Files.write(file.toPath(), "old".getBytes("UTF-8"));
		final AppLogic app = new AppLogic(new AppGui());
		set(app, "_plan", stub(Plan.class, new Object[] {"getVersion", "1.0", "getName", "Export"}));
		set(app, "last_browsed_directory", dir.getPath());
		Field chooser = AppLogic.class.getDeclaredField("fc");
		chooser.setAccessible(true);
		for (int i = 0; i < 2; i++) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					app.saveTemplateToXPDL();
				}
			});
			for (int k = 0; k < 100 && (chooser.get(app) == null || !((JFileChooser)chooser.get(app)).isShowing()); k++)
				Thread.sleep(100);
			final JFileChooser fc = (JFileChooser)chooser.get(app);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					fc.setSelectedFile(file);
					fc.approveSelection();
				}
			});
			assertEquals(Arrays.asList("Yes", "No"), click(i == 0 ? "No" : "Yes"));
			if (i == 1)
				click("OK");
			SwingUtilities.invokeAndWait(ENDED);
			// the plan stub writes no XPDL: an overwritten file is empty
			assertEquals(i == 0 ? "old" : "", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		}
	}
}
