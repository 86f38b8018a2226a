package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Static helpers for the designer's windows: error, warning, info and question dialogs built from
 * the ErrorMessage texts, centring and sizing of dialogs, and the frame dialogs hang on.
 * Without a display (headless) the messages are logged and the questions get their default reply.
 *
 * showMsgDlg takes the message type (0 error, 1 information, 2 warning, 3 and 4 question), then
 * the buttons (4 Yes/No, 5 Save/Discard/Cancel, any other OK), and replies 1 for OK, Yes or Save,
 * 3 for No, Discard or a closed Yes/No question, and 6 for Cancel or a closed window.
 */
public class WindowUtil {
	public static final int REPLY_YES = 1;
	public static final int REPLY_NO = 3;
	public static final int REPLY_CANCEL = 6;

	private static JFrame _frame;
	private static ComponentManager _compMgr;

	public static void setComponentManager(ComponentManager mgr) {
		_compMgr = mgr;
	}

	/**
	 * Returns the frame around the component, or a shared hidden frame when it has none.
	 */
	public static JFrame getFrame(Component comp) {
		if (comp != null) {
			Window w = comp instanceof Window ? (Window)comp : SwingUtilities.getWindowAncestor(comp);
			if (w instanceof JFrame)
				return (JFrame)w;
		}
		return getFrame();
	}

	public static JFrame getFrame() {
		if (GraphicsEnvironment.isHeadless())
			return null;
		if (_frame == null)
			_frame = new JFrame();
		return _frame;
	}

	public static boolean isUsingNetscape() {
		String vendor = System.getProperty("java.vendor");
		return vendor != null && vendor.indexOf("Netscape") != -1;
	}

	public static boolean isUsingSolaris() {
		String os = System.getProperty("os.name");
		return os != null && (os.startsWith("Solaris") || os.startsWith("SunOS"));
	}

	public static void center(Window w) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = w.getSize();
		w.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
	}

	public static void sizeDialog(Window w, int width, int height) {
		sizeDialog(w, width, height, true);
	}

	/**
	 * Sizes the window to width x height (never below its preferred size when grow is set) and
	 * centres it.
	 */
	public static void sizeDialog(Window w, int width, int height, boolean grow) {
		if (grow) {
			Dimension pref = w.getPreferredSize();
			width = Math.max(width, pref.width);
			height = Math.max(height, pref.height);
		}
		w.setSize(width, height);
		center(w);
	}

	public static void setComponentsFont(JComponent comp, Font font) {
		setFont(comp, font);
	}

	private static void setFont(Component comp, Font font) {
		comp.setFont(font);
		if (comp instanceof Container) {
			Component[] children = ((Container)comp).getComponents();
			for (int i = 0; i < children.length; i++)
				setFont(children[i], font);
		}
	}

	// ----- error dialogs -----

	public static void errDlg(int code, Throwable e) {
		show(ErrorMessage.getErrorString(code), detail(e), JOptionPane.ERROR_MESSAGE, "Error");
	}

	public static void errDlg(int code, String detail) {
		show(ErrorMessage.getErrorString(code), detail, JOptionPane.ERROR_MESSAGE, "Error");
	}

	public static void errDlg(int code, Object detail) {
		errDlg(code, detail instanceof Throwable ? detail((Throwable)detail) : String.valueOf(detail));
	}

	public static void errDlg(int code, String detail, Throwable e) {
		show(ErrorMessage.getErrorString(code), detail + "\n" + detail(e), JOptionPane.ERROR_MESSAGE, "Error");
	}

	public static void errDlg(int code, Throwable e, String detail) {
		show(ErrorMessage.getErrorString(code), detail(e) + "\n" + detail, JOptionPane.ERROR_MESSAGE, "Error");
	}

	public static void errDlg(String title, Throwable e) {
		String text = e instanceof ModelException ? ErrorMessage.getErrorString(((ModelException)e).getErrorCode()) : null;
		show(text, detail(e), JOptionPane.ERROR_MESSAGE, title);
	}

	public static void errDlg(String title, int code) {
		show(ErrorMessage.getErrorString(code), null, JOptionPane.ERROR_MESSAGE, title);
	}

	public static void errDlg(String title, int code, String detail) {
		show(ErrorMessage.getErrorString(code), detail, JOptionPane.ERROR_MESSAGE, title);
	}

	/**
	 * The code's text with its markers <$0>, <$1> and <$2> filled by the three arguments, as
	 * ModelException fills them.
	 */
	public static void errDlg(String title, int code, String arg0, String arg1, String arg2) {
		ModelException text = new ModelException(code);
		text.setParam(0, arg0);
		text.setParam(1, arg1);
		text.setParam(2, arg2);
		show(text.getMessage(), null, JOptionPane.ERROR_MESSAGE, title);
	}

	public static void warnDlg(Component parent, int code, String detail) {
		show(ErrorMessage.getErrorString(code), detail, JOptionPane.WARNING_MESSAGE, "Warning");
	}

	public static void infoDlg(int code, String detail) {
		show(ErrorMessage.getErrorString(code), detail, JOptionPane.INFORMATION_MESSAGE, "Information");
	}

	public static void infoDlg(String title, int code, String detail) {
		show(ErrorMessage.getErrorString(code), detail, JOptionPane.INFORMATION_MESSAGE, title);
	}

	/**
	 * Asks for a line of text; the prompt is the code's text. Returns null when cancelled.
	 */
	public static String showInputDialog(String title, int code, String initial) {
		String prompt = ErrorMessage.getErrorString(code);
		if (GraphicsEnvironment.isHeadless()) {
			Log.println(1, title + ": " + prompt);
			return null;
		}
		return (String)JOptionPane.showInputDialog(getFrame(), prompt, title, JOptionPane.QUESTION_MESSAGE, null, null, initial);
	}

	/**
	 * A message of the given type with an OK button.
	 */
	public static int showMsgDlg(JFrame parent, String msg, String title, int msgType) {
		return showMsgDlg(parent, msg, title, msgType, 0);
	}

	public static int showMsgDlg(Component parent, String msg, String title, int msgType, int buttons) {
		if (GraphicsEnvironment.isHeadless()) {
			Log.println(1, title + ": " + msg);
			return buttons == 4 || buttons == 5 ? REPLY_CANCEL : REPLY_YES;
		}
		int type;
		switch (msgType) {
			case 0: type = JOptionPane.ERROR_MESSAGE; break;
			case 1: type = JOptionPane.INFORMATION_MESSAGE; break;
			case 2: type = JOptionPane.WARNING_MESSAGE; break;
			case 3: case 4: type = JOptionPane.QUESTION_MESSAGE; break;
			default: type = JOptionPane.PLAIN_MESSAGE;
		}
		if (parent == null)
			parent = getFrame();
		if (buttons == 5) {
			Object[] options = {"Save", "Discard", "Cancel"};
			int r = JOptionPane.showOptionDialog(parent, msg, title, JOptionPane.YES_NO_CANCEL_OPTION, type, null, options, options[0]);
			return reply(r);
		}
		if (buttons == 4) {
			int r = JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.YES_NO_OPTION, type);
			return r == JOptionPane.CLOSED_OPTION ? REPLY_NO : reply(r);
		}
		JOptionPane.showMessageDialog(parent, msg, title, type);
		return REPLY_YES;
	}

	private static int reply(int r) {
		if (r == JOptionPane.YES_OPTION)
			return REPLY_YES;
		if (r == JOptionPane.NO_OPTION)
			return REPLY_NO;
		return REPLY_CANCEL;
	}

	private static String detail(Throwable e) {
		if (e == null)
			return null;
		String m = e.getMessage();
		return m == null ? e.toString() : m;
	}

	private static void show(String text, String detail, int type, String title) {
		String msg = text == null ? "" : text;
		if (detail != null && detail.length() > 0)
			msg = msg.length() > 0 ? msg + "\n" + detail : detail;
		Log.println(type == JOptionPane.ERROR_MESSAGE ? 0 : 1, title + ": " + msg);
		if (GraphicsEnvironment.isHeadless())
			return;
		JOptionPane.showMessageDialog(getFrame(), msg, title, type);
	}
}
