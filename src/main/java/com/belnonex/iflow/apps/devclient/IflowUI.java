/*
 * Applet that shows an editing toolbar (Save, Properties, Print, zoom, Activate, Deactivate,
 * Cancel Edit) and forwards its buttons to an IflowUIHelper. init reads applet parameters,
 * registers the applet in AppletList as "Toolbar" and builds the toolbar. start triggers a
 * background initializer that waits for the "GPUI" graphical view, starts the command thread and
 * creates the helper. The command thread waits for the helper, logs in and runs the AppletCommand
 * parameter, which sets the process/template and editing flags that steer later button actions.
 * Saving or cancelling ends in appletClosed, which stops the applet and drops the helper.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.GraphicalView;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.utilities.TextEncrypter;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

public class IflowUI extends JApplet implements ActionListener, Runnable {
	// User menu constants
	static final int FLOWLOGIN		= 110;
	static final int FLOWLOGOUT		= 120;
	static final int FLOWPRINT		= 130;
	static final int FLOWUSERPROF		= 140;
	static final int FLOWZOOMIN		= 150;
	static final int FLOWZOOMOUT		= 160;
	static final int FLOWIDENTITY		= 170;
	static final int FLOWZOOMBOX		= 180;

	// Edit menu constants
	static final int EDITUNDO		= 210;
	static final int EDITREDO		= 220;
	static final int EDITCUT		= 230;
	static final int EDITCOPY		= 240;
	static final int EDITPASTE		= 250;

	// View menu constants
	static final int VIEWDETAIL		= 610;
	static final int VIEWGRAPHICAL		= 620;
	static final int VIEWWIDEN		= 630;
	static final int VIEWHEIGHTEN		= 640;

	// Process menu constants
	static final int PROCESSNEW		= 310;
	static final int PROCESSEDIT		= 320;
	static final int PROCESSSAVE		= 330;
	static final int PROCESSSAVEAS		= 340;
	static final int PROCESSPROPERTIES	= 350;
	static final int PROCESSHISTORY		= 360;
	static final int PROCESSCANCELEDIT	= 370;

	//Activity menu constants
	static final int ACTIVITYPROPERTIES     = 410;
	static final int ACTIVITYACTIVATE       = 420;
	static final int ACTIVITYDEACTIVATE 	  = 430;
	static final int ACTIVITYACCEPT         = 440;
	static final int ACTIVITYDECLINE        = 450;
	static final int ACTIVITYREASSIGN       = 460;
	static final int ACTIVITYSUBPROC	  = 470;

	// Template menu constants
	static final int TEMPLATENEW		= 510;
	static final int TEMPLATENEWFROM	= 520;
	static final int TEMPLATEEDIT		= 530;
	static final int TEMPLATECANCELEDIT	= 540;
	static final int TEMPLATESAVE		= 550;
	static final int TEMPLATECOPY		= 560;
	static final int TEMPLATEDELETE		= 570;
	static final int TEMPLATEPROPERTIES	= 580;
	static final int TEMPLATE_FROM_XPDL	= 590;
	static final int TEMPLATE_TO_XPDL	= 600;

	static final int TEMPLATE_FROM_BPEL	= 910;
	static final int TEMPLATE_TO_BPEL	= 920;

	// Document menu constants
	static final int DOCCHECKIN		= 810;
	static final int DOCASSOC		= 820;
	static final int DOCSCAN		= 830;

	// Help menu constants
	static final int HELP			= 700;
	static final int HELPCONTENTS		= 710;
	static final int HELPABOUT		= 720;

	// Associates action with memoryBoard
	static final int FLAGMB			= 1000;
	static final int GOTOPROCESS		= 1010;

	//Transfer templates
	static final int TEMPLATE_DNLD_REMOTE	= 1020;
	static final int TEMPLATE_UPLD_REMOTE	= 1030;

	/**
	 * Client property key under which addButton stores each button's tooltip text, alongside the
	 * regular tooltip.
	 */
	static final String TIPTEXT 		  = "tiptext";
	
	/**
	 * Set to this instance in init and returned by getStaticApplet; with several instances the
	 * last one initialized wins.
	 */
	private static JApplet staticApplet;	
	// Variables of iflowui

	private static String m_strArchive = new String();
	/**
	 * Becomes true only at the end of pInitialize, after the helper is wired; from then on
	 * initialize returns at once.
	 */
	private boolean _initialized = false;
	private boolean _debug;
	private int _debugInitialLevel = 0;
	private String _localeStr;
	private JFrame _frame;
	private JApplet _applet;
	private Object _commandObject;
	private Object _commandLock = new Object();
	/**
	 * Written and read only through the synchronized accessors, since start, stop and
	 * ShutDownThread run on different threads; ShutDownThread checks it after its 15-second wait.
	 */
	private boolean bAppletRunning = false;
	/**
	 * Non-null once initialize has spawned the initializer, which stops start and further
	 * initialize calls from spawning another.
	 */
	private LocalInitializerThread initializerThread = null;
	
	protected Resources _resources;
	protected MessageCatalog msgCat;

	/**
	 * Null until pInitialize creates it and again after appletClosed; actionPerformed ignores
	 * clicks while it is null, and run polls it.
	 */
	public IflowUIHelper _app;

	public String HelpCtxUrl = "";

	private boolean isAutoLoginDialog = true;
	/**
	 * Chooses process operations over template operations for save, properties and cancel; set
	 * from the AppletCommand parameter in executeInitialCommand.
	 */
	private boolean isProcess = false;
	private boolean isEditing = false;
	/**
	 * Checked right after each save; when false the editor stays open with Save and Cancel Edit
	 * still enabled.
	 */
	public boolean isSaveValid = true;

	protected JToolBar toolbar;
	protected JButton _btnSave;
	protected JButton _btnCancelEdit;
	protected JButton _btnUserProf;
	protected JButton _btnProperties;
	protected JButton _btnViewGraph;
	protected JButton _btnViewDet;
	protected JButton _btnProcNew;
	protected JButton _btnLogo;
	protected JButton _btnPrint;
	protected JButton _btnZoomIn;
	protected JButton _btnZoomOut;
	protected JButton _btnIdentity;
	protected JButton _btnActivate;
	protected JButton _btnDeActivate;

	public IflowUI() {
		super();
		setName("IflowUI");
	}
 

	/**
	 * Order matters here: _applet must be set before getParameters reads the ARCHIVE parameter
	 * through it, and msgCat must exist before initToolbar looks up tooltip texts.
	 */
	public void init() {
		Log.println(2, "IflowUI.init");
        	_frame = WindowUtil.getFrame(this);
		_applet = this;
        	
		staticApplet = _applet;
		_resources = new Resources(this);
		if(_applet != null)
		{
			AppletList.addApplet("Toolbar", _applet);
		}
		// Get our parameters from the applet parameter info
		getParameters();

		// Resource string catalog.
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

		// setLookAndFeel runs after this so the already-built toolbar is restyled by
		// updateComponentTreeUI.
		initToolbar();

		setBackground(Color.white);
		setLookAndFeel();
	}

	protected synchronized void setAppletRunning(boolean b) {
		Log.println(2, "IflowUI.setAppletRunning: " + b);
		bAppletRunning = b;
	}

	protected synchronized boolean isAppletRunning() {
		Log.println(2, "IflowUI.isAppletRunning");
		return bAppletRunning;
	}
	 
	public boolean isEditing() {
		return isEditing;
	}
	
   /**
    * Synchronized so concurrent callers create at most one initializer; the slow part runs in
    * pInitialize on its own thread, so this returns without waiting.
    */
   public synchronized void initialize() {
       Log.println(2, "IflowUI.initialize");
       if (_initialized) return;
       if (initializerThread == null) {
           initializerThread = new LocalInitializerThread();
           new Thread(initializerThread).start();
       }
   }

	// the additional half of initialize
	protected void pInitialize() {
		Log.println(2, "IflowUI.pInitialize");
		GraphicalView gviewer = (GraphicalView) AppletList.getApplet("GPUI");
		
		// Polls for the "GPUI" view every 2 seconds: sleeps happen while waitCount is 0 to 60, so
		// after 61 tries (about 122 seconds) an error dialog is shown and the loop ends with
		// gviewer still null, and setup continues below with it.
		int waitCount = 0;
		while(gviewer == null){
			if (waitCount > 60) {
				WindowUtil.errDlg(ErrorMessage.INITIALIZATION_ERROR, "Please try again");
				break;
			} else {
			   try{
				waitCount++;
				// waitCount is incremented before the sleep, so an interrupted sleep still counts
				// as a try.
				Thread.sleep(2000);
			   }catch(Exception e){
			  	Log.println(0, "IflowUI.pInitialize: " + e);
			  	WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e);
			   }
			}
			if(gviewer == null) {
				gviewer = (GraphicalView) AppletList.getApplet("GPUI");
			}
		}
		
		// The command thread is started before _app exists; its run method polls until the
		// assignment below, for up to about two minutes.
		startCommandThread();
		_app = new IflowUIHelper(this);
		_app.setGraphicalViewer(gviewer);
		_app.setParentApplet(_applet);
		_app.setParentFrame(_frame);

		_initialized = true;
	}


	/**
	 * ARCHIVE is read only under Netscape, otherwise m_strArchive stays an empty string.
	 * DebugLevel must be an integer: "3" sets the Log output level to 3, while "abc" shows an
	 * error dialog and leaves the level at 0. AutoLoginDialog clears the auto-login flag only when
	 * it equals "false" in any letter case; any other value, or none, leaves it true.
	 */
	private void getParameters() {
		Log.println(2, "IflowUI.getParameters");
		String strDebugInitialLevel;

		try {
			if (WindowUtil.isUsingNetscape()) {
				m_strArchive = _applet.getParameter("ARCHIVE");
			}
		} catch (Exception e ) {
			Log.println(0, "IflowUI.getParameters: " + e);
			WindowUtil.errDlg(ErrorMessage.INITIALIZATION_ERROR, e);
		}

		strDebugInitialLevel = getParameter("DebugLevel");
		if (strDebugInitialLevel != null) {
			try {
				_debugInitialLevel = Integer.parseInt(strDebugInitialLevel);
				Log.setOutputLevel(_debugInitialLevel);
			} catch (NumberFormatException nfe) {
				Log.println(0, "IflowUI.getParameters: " + nfe);
				WindowUtil.errDlg(ErrorMessage.INITIALIZATION_ERROR, nfe);
			}
		}

		String LogFile = getParameter("DebugFile");
		if (LogFile != null) {
			Log.setOutputFile(LogFile);
		}
		String strAutoLoginDialog = getParameter("AutoLoginDialog");
		if (strAutoLoginDialog != null) {
			if (strAutoLoginDialog.equalsIgnoreCase("false")) {
				isAutoLoginDialog = false;
			}
		}
	}
	
	public static String getArchive() {
		Log.println(2, "IflowUI.getArchive");
		return (m_strArchive);
	}

	/**
	 * The label gets a trailing space; registering this applet as listener lets actionPerformed
	 * tell buttons apart by the source object, so each returned button must be kept in its field.
	 */
	protected JButton addButton(JToolBar toolbar, String label, String image, String tip) {
		Log.println(2, "IflowUI.addButton");
		JButton button = new JButton(label + " ", new ImageIcon(_resources.getImage(image)));
		button.setMargin(new Insets(0, 0, 1, 0));
		button.putClientProperty(TIPTEXT, tip);
		button.setToolTipText(tip);
		button.setBorderPainted(true);
		button.setFocusPainted(false);
		button.setRolloverEnabled(true);
		button.addActionListener(this);
		toolbar.add(button);
		return button;
	}

	/**
	 * Activate and Deactivate are created hidden and shown later through setCommandEnabled; the
	 * toolbar is placed at the top of a BorderLayout content pane.
	 */
	protected synchronized void initToolbar() {
		Log.println(2, "IflowUI.initToolbar");
		toolbar = new JToolBar();
		toolbar.setBorderPainted(true);
		toolbar.setMargin(new Insets(4,4,4,4));
		toolbar.setFloatable(false);
		toolbar.setBackground(Color.white);

		String button;

		button = "Save";
		_btnSave = addButton(toolbar, button, "icon_save.gif", msgCat.getMsg(button));

	     	button = "Properties";
		_btnProperties = addButton(toolbar, button, "icon_properties.gif", msgCat.getMsg(button));
                  
		button = "Print";
		_btnPrint = addButton(toolbar, button, "icon_print.gif", msgCat.getMsg(button));

		button = "Zoom In";
		_btnZoomIn = addButton(toolbar, button, "icon_zoom_in.gif", msgCat.getMsg(button));

		button = "Zoom Out";
		_btnZoomOut = addButton(toolbar, button, "icon_zoom_out.gif", msgCat.getMsg(button));

		button = "Original Size";
		_btnIdentity = addButton(toolbar, button, "icon_actual_size.gif", msgCat.getMsg(button));

		button = "Activate";
		_btnActivate = addButton(toolbar, button, "icon_activate.gif", msgCat.getMsg(button));
		_btnActivate.setVisible(false);

		button = "Deactivate";
		_btnDeActivate = addButton(toolbar, button, "icon_deactivate.gif", msgCat.getMsg(button));
		_btnDeActivate.setVisible(false);

		button = "Cancel Edit";
		_btnCancelEdit = addButton(toolbar, button, "icon_cancel.gif", msgCat.getMsg(button));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("North", toolbar);
	}

    /**
     * Print and zoom codes toggle a button's enabled state, while the activate and deactivate
     * codes toggle visibility instead; codes without a case are ignored, and the null checks make
     * calls before initToolbar have no effect.
     */
    void setCommandEnabled(int command, boolean b) {
	switch (command) {
	case FLOWPRINT:
	    if ( _btnPrint != null ) 
		_btnPrint.setEnabled(b);
	    break;
	case FLOWZOOMIN:
	    if ( _btnZoomIn != null )
		_btnZoomIn.setEnabled(b);
	    break;
	case FLOWZOOMOUT:
	    if ( _btnZoomOut != null) 
		_btnZoomOut.setEnabled(b);
	    break;
	case FLOWIDENTITY:
	    if ( _btnIdentity != null )
		_btnIdentity.setEnabled(b);
	    break;
	case ACTIVITYACTIVATE:
	    if ( _btnActivate != null )
		_btnActivate.setVisible(b);
	    break;
	case ACTIVITYDEACTIVATE:
	    if ( _btnDeActivate != null )
		_btnDeActivate.setVisible(b);
	    break;
	}
    }

	String getLocaleName() {
		return _localeStr;
	}


	public static JApplet getStaticApplet() {
		Log.println(2, "IflowUI.getStaticApplet");
		return staticApplet;
	}

    /**
     * Dispatches by comparing the event source with the stored buttons. Clicks are ignored while
     * _app is null, that is before initialization finishes or after appletClosed. Save and Cancel
     * Edit return early and skip the repaint because they may close the applet.
     */
    public void actionPerformed(ActionEvent e) {
		Log.println(2, "IflowUI.actionPerformed" + e.getSource());
		
		Object oo = e.getSource();
		if (_app == null) return;
		if (oo == _btnSave) {
			if (isProcess)
				_app.saveProcess();
			else
				_app.saveTemplate();

			// Only when isSaveValid holds after the save are the buttons disabled and the applet
			// closed; otherwise editing continues.
			if (isSaveValid) {
				_btnSave.setEnabled(false);
				_btnCancelEdit.setEnabled(false);

				isEditing = false;
				appletClosed(); 
		  	}
			return;

		} else if (oo == _btnProperties) {
		 	if (isProcess)
		  	_app.displayProcessProp();
		 	else
		  	_app.displayTemplateProp();

		} else if (oo == _btnCancelEdit) {
		 	// In the Display modes isEditing is false, so the button, relabelled Back, just closes
		 	// without asking the helper to cancel.
		 	if(isEditing){
		  		if (isProcess) {
		   		_app.cancelProcessEdit();
		  		} else {
		   		_app.cancelTemplateEdit();
		  		}
		 	} 
		 	_btnCancelEdit.setEnabled(false);
		 	
		 	isEditing = false;
		  	appletClosed(); 
		  	return;

		} else if (oo == _btnPrint) {
		 	_app.printing();
		} else if (oo == _btnZoomIn) {
		 	_app.ZoomIn();
		} else if (oo == _btnZoomOut) {
		 	_app.ZoomOut();
		} else if (oo == _btnIdentity) {
		 	_app.Identity();
		} else if (oo == _btnActivate) {
		 	_app.activateActivity();
		 	_btnActivate.setVisible(false);
		} else if (oo == _btnDeActivate) {
		 	_app.deactivateActivity();
		 	_btnDeActivate.setVisible(false);
		} else {
		  	Log.println(0, "IflowUI.performCommand: unknown action");
		  	WindowUtil.errDlg(ErrorMessage.NO_SUPPORTED_COMMAND_SPECIFIED, oo.toString());
		}

		super.repaint();  
	}
	 
 
	public void fromOtherApplet(MouseEvent me) {
		Log.println(2,"IflowUI.fromOtherApplet" + me);
	}

	/**
	 * Public counterparts of the Properties, Save and Cancel Edit buttons for outside callers;
	 * unlike actionPerformed they do not check _app, so they require initialization to have
	 * finished and appletClosed not to have run.
	 */
	public void handleProperties() {
 		if (isProcess)
  			_app.displayProcessProp();
 		else
  			_app.displayTemplateProp();
	
	}

	public void handleSave() {
		if (isProcess)
			_app.saveProcess();
		else
			_app.saveTemplate();

		if (isSaveValid) {
			_btnSave.setEnabled(false);
			_btnCancelEdit.setEnabled(false);

			isEditing = false;
			appletClosed(); 
			return;
	  	}
  
	}
	
	public void handleCancel() {
		if (isEditing) {  		
  			if (isProcess)
   				_app.cancelProcessEdit();
   			else
  				_app.cancelTemplateEdit();
		}
 		_btnCancelEdit.setEnabled(false);

		isEditing = false;	
		appletClosed(); 
	}
	

	/**
	 * Outside Netscape the helper is shut down at once; under Netscape a ShutDownThread waits so
	 * that a quick start can keep the session.
	 */
	public void stop() {
		Log.println(2, "IflowUI.stop");
		setAppletRunning(false);
		// Shutdown in 15 seconds unless a restart happens in that time.
		if (WindowUtil.isUsingNetscape()) {
			new ShutDownThread(this).start();
		} else {
			doRealShutdown();
		}
	}


	/**
	 * Waits one second, stops the applet and then drops the helper, so later toolbar clicks are
	 * ignored; an interrupted sleep skips both stop and the reset of _app.
	 */
	public void appletClosed(){
		Log.println(2, "IflowUI.appletClosed");
		try{
			Thread.sleep(1000);
			stop();
			_app = null;
			
			Log.println(2, "IflowUI.appletClosed: Calling JavaScript");
		}catch(Exception e){
		  	Log.println(0, "IflowUI.appletClosed: " + e);
		}

	}
	 
	/**
	 * Marking the applet running first lets a pending ShutDownThread see the restart and skip
	 * shutdown; initialize runs only on the first start, and a restart with a live helper
	 * refreshes its commands via setCommands.
	 */
	public void start() {
		Log.println(2, "IflowUI.start");
		setAppletRunning(true);
		super.start();
		if (initializerThread == null) initialize();
		if (_app != null) _app.setCommands();
	   	
	}
	 	
	/**
	 * Shutdown errors are reported in a dialog and not rethrown, so stop always completes.
	 */
	private void doRealShutdown() {
		Log.println(2, "IflowUI.doRealShutdown");
		try
		{
			if (_app != null) _app.shutDown();
		}
		catch (Exception e)
		{
		  	Log.println(0, "IflowUI.doRealShutdown: "+ e);
		  	WindowUtil.errDlg(ErrorMessage.ERROR_DURING_SESSION_SHUTDOWN, e);		   	
		}
	}

	/**
	 * Runs this applet's run method on a new thread.
	 */
	protected synchronized void startCommandThread() {
		Log.println(2, "IflowUI.startCommandThread");
		Thread commandThread = new Thread(this);
		commandThread.start();
	}


	/**
	 * Waits for pInitialize to create _app, checking every 500 ms; waitCount passes 240 after
	 * about 120 seconds and the loop gives up. A failed sleep does not advance the count.
	 */
	public void run() {
		Log.println(2, "IflowUI.run");
		int waitCount = 0;
		while(_app == null){
			try{
				Thread.sleep(500);
				waitCount++;
			}catch(Exception e){
				Log.println(2, "IflowUI.run Error Initilizing applet.");
			}
			if(waitCount > 240) break;
		}
			
		if (_app != null) {
			executeInitialCommand();
		} else {
			WindowUtil.errDlg(ErrorMessage.INITIALIZATION_ERROR,"Could not initialize applet, Please try again");
		}
	}

	/**
	 * Logs in with the HostName, UserID and Token parameters, the token first being decrypted by
	 * TextEncrypter, then carries out AppletCommand. Any failure, including at login, shows an
	 * error dialog and closes the applet; an unrecognised command does nothing after login.
	 */
	private void executeInitialCommand() {
		Log.println(2, "IflowUI.executeInitialCommand");
		String hostName = getParameter("HostName");
		String strUserID = getParameter("UserID");
		String strPassword = getParameter("Token");

		try {
			if (strPassword != null) {
				TextEncrypter textEncrypter = new TextEncrypter("DES");
				strPassword = textEncrypter.decrypt(strPassword);
			}
			_app.logIn(strUserID, strPassword, hostName);
			
			String appCmd = getParameter("AppletCommand");
			if (appCmd != null) {
				// Matched case-sensitively, while the other commands ignore case; it is the only
				// command that needs no ItemID.
				if (appCmd.equals("NewTemplate")) {
					isProcess = false;
					isEditing = true;
					Log.println(2, "IflowUI.run Editing new template");	
					_app.editNewTemplate();
				} else {
					String sValue = getParameter("ItemID");
					// A missing or non-numeric ItemID throws NumberFormatException here, handled
					// by the catch below.
					int iValue = Integer.parseInt(sValue);
					if (appCmd.equalsIgnoreCase("EditTemplate")) {
						isProcess = false;
						isEditing = true;
						_app.setCurrentPlan(iValue);
						_app.editTemplate();
					}else if (appCmd.equalsIgnoreCase("DisplayTemplate")) {
						isProcess = false;
						isEditing = false;
						// Display modes make the view read-only: Save is disabled and Cancel Edit
						// becomes a Back button, which with isEditing false closes without
						// cancelling anything.
						_btnSave.setEnabled(false);
						_btnCancelEdit.setText("Back ");
						_btnCancelEdit.setIcon(
					       		new ImageIcon(
					        		_resources.getImage("icon_back.gif")
							     )
							 );
						_app.setCurrentPlan(iValue);
					} else if (appCmd.equalsIgnoreCase("EditProcess")) {
						isProcess = true;
						isEditing = true;
						_app.setCurrentProcess(iValue);
						_app.editProcess();
					} else if (appCmd.equalsIgnoreCase("DisplayProcess")) {
						isProcess = true;
						isEditing = false;
						_btnCancelEdit.setText("Back ");
						_btnCancelEdit.setIcon(
					       		new ImageIcon(
					        		_resources.getImage("icon_back.gif")
							     )
							 );
							_btnSave.setEnabled(false);		
						_app.setCurrentProcess(iValue);
					}
				}
			}

		}catch (Exception ex) {
		  	Log.println(0, "IflowUI.executeInitialCommand: " + ex);
		  	WindowUtil.errDlg(ErrorMessage.COULD_NOT_PROCESS_THE_COMMAND, ex);
		  	appletClosed();
		}

	}

	public IflowUIHelper getApp() {
		Log.println(2, "IflowUI.getApp");
		return _app;
	}


	public void setApp(IflowUIHelper appParam) {
		Log.println(2, "IflowUI.setApp");
		_app = appParam;
	}

	public void setInitialized(boolean _initializedParam) {
		Log.println(2, "IflowUI.setInitialized");
		_initialized = _initializedParam;
	}

	public JApplet getApplet() {
		Log.println(2, "IflowUI.getApplet");
		return _applet;
	}
        
	public JFrame getFrame() {
		Log.println(2, "IflowUI.getFrame");
		return _frame;
	}

    /**
     * Switches to the platform's system look and feel and restyles existing components; a failure
     * leaves the current look and only shows an error dialog.
     */
    public void setLookAndFeel() {
		Log.println(2, "IflowUI.setLookAndFeel");
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(this);
		}
		catch (Exception e) {
			Log.println(0, "IflowUI.setLookAndFeel: " + e);
			WindowUtil.errDlg(ErrorMessage.SET_LOOK_AND_FEEL_FAILED, e);
		}
    }

	/**
	 * Resolves the section against the code base and opens it in a new browser window; for example
	 * "index.html" becomes the code base URL plus help/devmgr/index.html. The relative path is
	 * also kept in the public HelpCtxUrl field.
	 */
	public void showHelpSection(String HelpCtx) {
		Log.println(2, "IflowUI.showHelpSection");
		try {
			HelpCtxUrl = "help/devmgr/" + HelpCtx;
			URL url=getCodeBase();
			URL urlHelp = new URL(url, HelpCtxUrl);
			getAppletContext().showDocument(urlHelp,"_blank");
		} catch (Exception e) {
			Log.println(0, "IflowUI.showHelpSection: " + e);
			WindowUtil.errDlg(ErrorMessage.UNKNOWN_URL_PROTOCOL, e);
    		}
	}
    
    /**
     * Runs pInitialize on a separate thread so initialize and start do not block during its wait
     * for the graphical view.
     */
    private class LocalInitializerThread implements Runnable {
        public void run() {
            Log.println(2, "IflowUI.LocalInitializerThread.run");
            pInitialize();
        }
    }
    
	/**
	 * Sleeps 15 seconds after a Netscape stop and shuts down only if start has not marked the
	 * applet running again meanwhile; an interrupted sleep shows an error and checks at once.
	 */
	private static  class ShutDownThread extends Thread {
		private final IflowUI iflowUI;
		
		private ShutDownThread(IflowUI iflowUI) {
			this.iflowUI = iflowUI;
		}
		
		public void run(){
			Log.println(2, "IflowUI.ShutDownThread.run");
			try{
				Thread.sleep(15000);
			}catch(Exception e){
				Log.println(0, "IflowUI.ShutDownThread: " + e);
				WindowUtil.errDlg(ErrorMessage.ERROR_DURING_SESSION_SHUTDOWN, e);
			}
			if(!iflowUI.isAppletRunning())
			{
				iflowUI.doRealShutdown();
			}
		}
	}
}
