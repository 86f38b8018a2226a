/*
 * Builds the toolbar's menus in init and registers each item under its command id, so
 * setCommandEnabled can reach it later. The first start hands pInitialize to a background thread.
 * That thread polls AppletList for the applets it needs, wires them into a new AppLogic and only
 * then publishes it in _app. A click is ignored while _app is null. Otherwise the item's id
 * travels through the action command to performCommand, which runs on a thread of its own,
 * switches to one AppLogic call and turns any exception into an error dialog.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.GraphicalView;
import com.belnonex.iflow.gui.api.Organizer;
import com.belnonex.iflow.gui.api.ThumbnailView;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The development manager ("Toolbar"): a menu bar whose items carry the command ids of IflowUI
 * and run the matching AppLogic operation. AppLogic enables and disables the items through
 * setCommandEnabled. The organizer, thumbnail and graphical viewer are separate applets found in
 * AppletList.
 */
public class AppGui extends JApplet implements ActionListener {

	// AppLogic enables 700 under the same conditions as the BPEL export (920): the XPDL export item.
	static final int TEMPLATE_EXPORT_XPDL = 700;
	// Document > Check Out, enabled with Check In (810)
	static final int DOCCHECKOUT = 840;

	/**
	 * Set in init before initMenus, because menu and item look every label up through it.
	 */
	protected MessageCatalog msgCat;

	/**
	 * Null until pInitialize finishes; until then actionPerformed drops clicks and destroy skips
	 * shutDown.
	 */
	private AppLogic _app;
	private JFrame _frame;
	private boolean _autoLoginDialog = true;
	/**
	 * Makes the first start launch pInitialize and every later start only refresh the item states
	 * through setCommands.
	 */
	private boolean _initialized = false;
	// command id -> menu item
	private Hashtable _items = new Hashtable();
	private JLabel _status = new JLabel(" ");

	public AppGui() {
		super();
		setName("AppGui");
	}

	public void init() {
		Log.println(2, "AppGui.init");
		_frame = WindowUtil.getFrame(this);
		// Registered under "Toolbar" in the same AppletList that pInitialize polls for the other
		// applets.
		AppletList.addApplet("Toolbar", this);
		getParameters();
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		initMenus();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_status, BorderLayout.SOUTH);
		setBackground(Color.white);
	}

	private void getParameters() {
		String level = getParameter("DebugLevel");
		if (level != null) {
			try {
				Log.setOutputLevel(Integer.parseInt(level));
			} catch (NumberFormatException nfe) {
				Log.println(0, "AppGui.getParameters: " + nfe);
				WindowUtil.errDlg(ErrorMessage.INITIALIZATION_ERROR, nfe);
			}
		}
		String logFile = getParameter("DebugFile");
		if (logFile != null) {
			Log.setOutputFile(logFile);
		}
		String auto = getParameter("AutoLoginDialog");
		// Any value other than false, compared ignoring case, keeps the login dialog automatic.
		if (auto != null && auto.equalsIgnoreCase("false")) {
			_autoLoginDialog = false;
		}
	}

	private JMenu menu(JMenuBar bar, String label) {
		JMenu m = new JMenu(msgCat.getMsg(label));
		bar.add(m);
		return m;
	}

	private void item(JMenu menu, String label, int command) {
		JMenuItem mi = new JMenuItem(msgCat.getMsg(label));
		// The id is stored as decimal text and parsed back in actionPerformed.
		mi.setActionCommand(String.valueOf(command));
		mi.addActionListener(this);
		menu.add(mi);
		// Keyed by Integer for setCommandEnabled; if two items used the same id, only the later
		// one would be reachable there.
		_items.put(new Integer(command), mi);
	}

	private void initMenus() {
		JMenuBar bar = new JMenuBar();
		JMenu m = menu(bar, "File");
		item(m, "Log In...", IflowUI.FLOWLOGIN);
		item(m, "Log Out", IflowUI.FLOWLOGOUT);
		item(m, "User Profile...", IflowUI.FLOWUSERPROF);
		m.addSeparator();
		item(m, "Print...", IflowUI.FLOWPRINT);
		item(m, "Zoom In", IflowUI.FLOWZOOMIN);
		item(m, "Zoom Out", IflowUI.FLOWZOOMOUT);
		item(m, "Original Size", IflowUI.FLOWIDENTITY);

		m = menu(bar, "Template");
		item(m, "New", IflowUI.TEMPLATENEW);
		item(m, "Edit", IflowUI.TEMPLATEEDIT);
		item(m, "Save", IflowUI.TEMPLATESAVE);
		item(m, "Cancel Edit", IflowUI.TEMPLATECANCELEDIT);
		item(m, "Save As...", IflowUI.TEMPLATECOPY);
		item(m, "Delete", IflowUI.TEMPLATEDELETE);
		item(m, "Properties...", IflowUI.TEMPLATEPROPERTIES);
		m.addSeparator();
		item(m, "Import XPDL...", IflowUI.TEMPLATE_FROM_XPDL);
		item(m, "Export XPDL...", TEMPLATE_EXPORT_XPDL);
		item(m, "Import BPEL...", IflowUI.TEMPLATE_FROM_BPEL);
		item(m, "Export BPEL...", IflowUI.TEMPLATE_TO_BPEL);
		item(m, "Download Remote Template...", IflowUI.TEMPLATE_DNLD_REMOTE);
		item(m, "Upload to Remote Registry...", IflowUI.TEMPLATE_UPLD_REMOTE);

		m = menu(bar, "Process");
		item(m, "Start", IflowUI.PROCESSNEW);
		item(m, "Edit", IflowUI.PROCESSEDIT);
		item(m, "Save", IflowUI.PROCESSSAVE);
		item(m, "Cancel Edit", IflowUI.PROCESSCANCELEDIT);
		item(m, "Properties...", IflowUI.PROCESSPROPERTIES);
		item(m, "History...", IflowUI.PROCESSHISTORY);
		item(m, "Go To Process...", IflowUI.GOTOPROCESS);

		m = menu(bar, "Activity");
		item(m, "Properties...", IflowUI.ACTIVITYPROPERTIES);
		item(m, "Activate", IflowUI.ACTIVITYACTIVATE);
		item(m, "Deactivate", IflowUI.ACTIVITYDEACTIVATE);
		item(m, "Accept", IflowUI.ACTIVITYACCEPT);
		item(m, "Decline", IflowUI.ACTIVITYDECLINE);
		item(m, "Reassign...", IflowUI.ACTIVITYREASSIGN);
		item(m, "Create Subprocess...", IflowUI.ACTIVITYSUBPROC);

		m = menu(bar, "View");
		item(m, "Work Item Detail", IflowUI.VIEWDETAIL);
		item(m, "Graphical View", IflowUI.VIEWGRAPHICAL);

		m = menu(bar, "Document");
		item(m, "Check Out...", DOCCHECKOUT);
		item(m, "Check In...", IflowUI.DOCCHECKIN);
		item(m, "Associate...", IflowUI.DOCASSOC);

		m = menu(bar, "Help");
		item(m, "Contents", IflowUI.HELPCONTENTS);
		item(m, "About...", IflowUI.HELPABOUT);

		setJMenuBar(bar);
	}

	// Items AppLogic never names stay enabled; ids without an item are ignored.
	void setCommandEnabled(int command, boolean b) {
		JMenuItem mi = (JMenuItem) _items.get(new Integer(command));
		if (mi != null) {
			mi.setEnabled(b);
		}
	}

	public void start() {
		Log.println(2, "AppGui.start");
		super.start();
		if (!_initialized) {
			_initialized = true;
			// Runs off the applet's start thread, since waitFor can sleep up to two minutes per
			// applet.
			new Thread(new Runnable() {
				public void run() { pInitialize(); }
			}).start();
		} else if (_app != null) {
			// On a restart only the item states are refreshed; if pInitialize has not finished,
			// _app is still null and nothing happens.
			_app.setCommands();
		}
	}

	// Waits for the organizer, the thumbnail and the graphical viewer, then hands them to AppLogic
	// and, unless AutoLoginDialog is false, opens the login dialog.
	private void pInitialize() {
		Log.println(2, "AppGui.pInitialize");
		// The waits run one after another, so three missing applets delay AppLogic by up to six
		// minutes.
		JApplet organizer = waitFor("Organizer");
		JApplet thumbnail = waitFor("Thumbnail");
		final AppLogic app = new AppLogic(this);
		app.setParentApplet(this);
		app.setParentFrame(_frame);
		// A missing applet yields null and its setter is skipped, so AppLogic then runs without
		// that view.
		if (organizer != null) app.setOrganizer((Organizer) organizer);
		if (thumbnail != null) app.setThumbnail((ThumbnailView) thumbnail);
		JApplet gpui = waitFor("GPUI");
		if (gpui != null) app.setGraphicalViewer((GraphicalView) gpui);
		// Published only after every setter, so a command never reaches an AppLogic whose views
		// are still unset.
		_app = app;
		if (_autoLoginDialog) {
			// Posted to the event thread, since this method runs on the initializer thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { app.logIn(); }
			});
		}
	}

	// The named applet, polled every half second for up to two minutes.
	private JApplet waitFor(String name) {
		// 240 polls × 500 ms = 120 s; an interrupt ends the wait early, and the applet is then
		// reported as missing.
		for (int i = 0; i < 240; i++) {
			JApplet a = AppletList.getApplet(name);
			if (a != null) return a;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				break;
			}
		}
		Log.println(0, "AppGui.waitFor: no applet " + name);
		WindowUtil.errDlg(ErrorMessage.INITIALIZATION_ERROR, name);
		return null;
	}

	/**
	 * Stopping only logs; AppLogic keeps running until destroy.
	 */
	public void stop() {
		Log.println(2, "AppGui.stop");
	}

	/**
	 * Shuts AppLogic down only when pInitialize has created it.
	 */
	public void destroy() {
		Log.println(2, "AppGui.destroy");
		if (_app != null) {
			_app.shutDown();
		}
	}

	/**
	 * Only logs the event; nothing else here reacts to it.
	 */
	public void fromOtherApplet(MouseEvent me) {
		Log.println(2, "AppGui.fromOtherApplet" + me);
	}

	public AppLogic getApp() {
		return _app;
	}

	public void actionPerformed(ActionEvent e) {
		if (_app == null) {
			return;
		}
		final int command = Integer.parseInt(e.getActionCommand());
		// The status line shows the label of the item clicked last.
		_status.setText(((JMenuItem) e.getSource()).getText());
		// Commands may open modal dialogs and call the server: run them off the event thread.
		new Thread(new Runnable() {
			public void run() { performCommand(command); }
		}).start();
	}

	private void performCommand(int command) {
		Log.println(2, "AppGui.performCommand: " + command);
		try {
			switch (command) {
			case IflowUI.FLOWLOGIN: _app.logIn(); break;
			case IflowUI.FLOWLOGOUT: _app.logOut(); break;
			case IflowUI.FLOWUSERPROF: _app.displayUserProfile(); break;
			case IflowUI.FLOWPRINT: _app.printing(); break;
			case IflowUI.FLOWZOOMIN: _app.ZoomIn(); break;
			case IflowUI.FLOWZOOMOUT: _app.ZoomOut(); break;
			case IflowUI.FLOWIDENTITY: _app.Identity(); break;
			case IflowUI.TEMPLATENEW: _app.editNewTemplate(); break;
			case IflowUI.TEMPLATEEDIT: _app.editTemplate(); break;
			case IflowUI.TEMPLATESAVE: _app.saveTemplate(); break;
			case IflowUI.TEMPLATECANCELEDIT: _app.cancelTemplateEdit(); break;
			case IflowUI.TEMPLATECOPY: _app.copyTemplate(); break;
			case IflowUI.TEMPLATEDELETE: _app.deleteTemplate(); break;
			case IflowUI.TEMPLATEPROPERTIES: _app.displayTemplateProp(); break;
			case IflowUI.TEMPLATE_FROM_XPDL: _app.createTemplateFromXPDL(); break;
			case TEMPLATE_EXPORT_XPDL: _app.saveTemplateToXPDL(); break;
			case IflowUI.TEMPLATE_FROM_BPEL: _app.createTemplateFromBPEL(); break;
			case IflowUI.TEMPLATE_TO_BPEL: _app.saveTemplateToBPEL(); break;
			// A cancelled or empty input does nothing; the same holds for the upload and
			// go-to-process cases.
			case IflowUI.TEMPLATE_DNLD_REMOTE: {
				String uri = WindowUtil.showInputDialog(msgCat.getMsg("Download Remote Template"), ErrorMessage.INITIALIZATION_ERROR, "");
				if (uri != null && uri.length() > 0) _app.dnldRemoteTemplate(uri);
				break;
			}
			case IflowUI.TEMPLATE_UPLD_REMOTE: {
				String uri = WindowUtil.showInputDialog(msgCat.getMsg("Upload to Remote Registry"), ErrorMessage.INITIALIZATION_ERROR, "");
				if (uri != null && uri.length() > 0) _app.upldRemoteTemplate(uri);
				break;
			}
			case IflowUI.PROCESSNEW: _app.createProcess(); break;
			case IflowUI.PROCESSEDIT: _app.editProcess(); break;
			case IflowUI.PROCESSSAVE: _app.saveProcess(); break;
			case IflowUI.PROCESSCANCELEDIT: _app.cancelProcessEdit(); break;
			case IflowUI.PROCESSPROPERTIES: _app.displayProcessProp(); break;
			case IflowUI.PROCESSHISTORY: _app.displayProcessHistory(); break;
			case IflowUI.GOTOPROCESS: {
				String id = WindowUtil.showInputDialog(msgCat.getMsg("Go To Process"), ErrorMessage.INITIALIZATION_ERROR, "");
				// Text that is not a whole number throws NumberFormatException, which the catch
				// below turns into an error dialog.
				if (id != null && id.trim().length() > 0) _app.goToProcess(Long.parseLong(id.trim()));
				break;
			}
			case IflowUI.ACTIVITYPROPERTIES: _app.displayActivityProp(); break;
			case IflowUI.ACTIVITYACTIVATE: _app.activateActivity(); break;
			case IflowUI.ACTIVITYDEACTIVATE: _app.deactivateActivity(); break;
			case IflowUI.ACTIVITYACCEPT: _app.acceptActivity(); break;
			case IflowUI.ACTIVITYDECLINE: _app.declineActivity(); break;
			case IflowUI.ACTIVITYREASSIGN: _app.reassignActivity(); break;
			case IflowUI.ACTIVITYSUBPROC: _app.createSubprocess(); break;
			case IflowUI.VIEWDETAIL: _app.setTargetArea(AppLogic.WORKITEM_VIEW); break;
			case IflowUI.VIEWGRAPHICAL: _app.setTargetArea(AppLogic.GRAPHICAL_VIEW); break;
			case DOCCHECKOUT: _app.checkOutDoc(); break;
			case IflowUI.DOCCHECKIN: _app.checkInDoc(); break;
			case IflowUI.DOCASSOC: _app.displayDocAssocDlg(); break;
			case IflowUI.HELPCONTENTS: showHelp("index.html"); break;
			case IflowUI.HELPABOUT: {
				AboutDlg dlg = new AboutDlg(_frame, this);
				WindowUtil.center(dlg);
				_app.displayModal(dlg);
				break;
			}
			// Any id without a case above is logged and reported as unsupported rather than
			// silently ignored.
			default:
				Log.println(0, "AppGui.performCommand: unknown command " + command);
				WindowUtil.errDlg(ErrorMessage.NO_SUPPORTED_COMMAND_SPECIFIED, String.valueOf(command));
			}
		} catch (Exception e) {
			Log.println(0, "AppGui.performCommand: " + e);
			WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e);
		}
	}

	// Opens help/devmgr/<page> under the code base in a new browser window.
	private void showHelp(String page) {
		try {
			// Resolved relative to the code base, so the help pages must sit in help/devmgr below
			// the directory the applet's code comes from.
			URL url = new URL(getCodeBase(), "help/devmgr/" + page);
			getAppletContext().showDocument(url, "_blank");
		} catch (Exception e) {
			Log.println(0, "AppGui.showHelp: " + e);
			WindowUtil.errDlg(ErrorMessage.UNKNOWN_URL_PROTOCOL, e);
		}
	}
}
