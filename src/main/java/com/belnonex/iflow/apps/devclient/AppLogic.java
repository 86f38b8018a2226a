/*
 * Coordinates the panels of a workflow client. It logs in to a workflow session and keeps the
 * current process definition, process instance, work item and selected node. Selections from the
 * organizer list, the graphical viewer and the thumbnail are routed into display, edit, save and
 * import/export actions. Switching views loads an HTML page into the "view" frame through setView;
 * the new viewer reports later through objectAvailable and setGraphicalViewer, so the step still
 * to run is stored in _pending and run there, while a false result from setView means the step
 * runs at once. Editing is tracked in _editState and queried through isEditState, promptToEndEdit
 * must approve actions that would drop an open edit, and setCommands recomputes which toolbar
 * commands are enabled after most state changes. Definitions are also written to and read from
 * XPDL or BPEL files, and sent to or fetched from remote services as SOAP requests built on the
 * DOM.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.GraphicalView;
import com.belnonex.iflow.gui.api.Organizer;
import com.belnonex.iflow.gui.api.SelectionEvent;
import com.belnonex.iflow.gui.api.SelectionListener;
import com.belnonex.iflow.gui.api.SelectionSource;
import com.belnonex.iflow.gui.api.ThumbnailView;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.api.WFManagerUser;
import com.belnonex.iflow.gui.dmsview.AssociationDlg;
import com.belnonex.iflow.gui.dmsview.CheckInDlg;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.organizer.OrganizerApplet;
import com.belnonex.iflow.gui.planview.ActivityInstancePropertiesDlg;
import com.belnonex.iflow.gui.planview.ActivityPropertiesDlg;
import com.belnonex.iflow.gui.planview.AndNodeDlg;
import com.belnonex.iflow.gui.planview.CondNodeDlg;
import com.belnonex.iflow.gui.planview.DelayNodePropertiesDlg;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.planview.OrNodeDlg;
import com.belnonex.iflow.gui.planview.ProcessHistoryDlg;
import com.belnonex.iflow.gui.planview.ProcessPropertiesDlg;
import com.belnonex.iflow.gui.planview.StartNodeDlg;
import com.belnonex.iflow.gui.planview.SubProcessPanel;
import com.belnonex.iflow.gui.planview.SubProcessPropertiesDlg;
import com.belnonex.iflow.gui.planview.TNApplet;
import com.belnonex.iflow.gui.planview.TemplatePropertiesDlg;
import com.belnonex.iflow.gui.planview.UserSelectionPanelReassign;
import com.belnonex.iflow.gui.planview.VotingActivityInstancePropertiesDlg;
import com.belnonex.iflow.gui.planview.VotingActivityPropertiesDlg;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.AvailabilityListener;
import com.belnonex.iflow.gui.util.ComponentManager;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.gui.util.ProgressDlg;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.workitemview.WorkItemApplet;
import com.belnonex.iflow.gui.workitemview.WorkItemChoiceBar;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.ChainedProcessNode;
import com.belnonex.iflow.model.workflow.ChainedProcessNodeInstance;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.SubProcessNode;
import com.belnonex.iflow.model.workflow.SubProcessNodeInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.utilities.Util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.PropertyPermission;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Dialogs and viewers receive this object as the WFApp through which they reach the session, frame
 * and repositories. It also listens to selections in the organizer, viewer and thumbnail, and it
 * is told through the availability callbacks when the viewer, the work-item bean or the choice bar
 * has finished loading.
 */
public class AppLogic implements WFApp, SelectionListener, AvailabilityListener
{

    /**
     * Targets for setView: WORKITEM_VIEW loads the docview page and GRAPHICAL_VIEW loads the
     * planview page. _targetView holds the target last requested, or the one derived in
     * setGraphicalViewer.
     */
    public static final int GRAPHICAL_VIEW = 1;
    public static final int WORKITEM_VIEW = 2;
    /**
     * Edit states. Calls in this class store only EDITING_NOTHING, EDITING_OLDTEMPLATE,
     * EDITING_NEWTEMPLATE and EDITING_PROCESS. EDITING_TEMPLATE and EDITING work as query groups
     * in isEditState: the first matches either template edit and the second matches any edit.
     */
    private static final int EDITING_NOTHING = 0;
    private static final int EDITING_TEMPLATE = 1;
    private static final int EDITING_NEWTEMPLATE = 2;
    private static final int EDITING_OLDTEMPLATE = 3;
    private static final int EDITING_PROCESS = 4;
    private static final int EDITING = 5;
    /**
     * Which list the organizer shows, kept in _organizerView. selectionChanged sets them from
     * event categories 1, 2 and 3, and the code passes them straight to Organizer.displayList, so
     * they must match the organizer's own list numbers.
     */
    private static final int TEMPLATE_LIST = 1;
    private static final int PROCESS_LIST = 2;
    private static final int WORKITEM_LIST = 3;
    /**
     * Deferred steps that setGraphicalViewer runs once a newly loaded viewer arrives: draw
     * _process, draw _plan, or start editing a new definition.
     */
    private static final int PENDING_PROCESSDISPLAY = 1;
    private static final int PENDING_TEMPLATEDISPLAY = 2;
    private static final int PENDING_TEMPLATEEDIT = 3;
    /**
     * Set just before setView and read in setGraphicalViewer. Nothing here resets it, so each
     * later viewer arrival repeats the last recorded step.
     */
    private int _pending;
    /**
     * Set from the login dialog's result and cleared by logOut and shutDown. setCommands gates the
     * login and logout commands and most others on it.
     */
    private boolean _loggedIn = false;
    private int _editState;
    private int _targetView;
    private int _organizerView;
    /**
     * True while this class changes the organizer selection itself, or while a new definition is
     * being drawn, so that selectionChanged does not reopen the organizer's item over it.
     * selectNewTemplate, cancelTemplateEdit, cancelProcessEdit and saveProcess lower it again.
     */
    private boolean _ignoreOrgSelection;
    /**
     * Whether the organizer and the graphical viewer currently hold a selection; both feed
     * setCommands. updateGraphicalViews clears the viewer flag whenever it loads a plan.
     */
    private boolean _orgHasSelection;
    private boolean _gpuiHasSelection;
    private JApplet _applet;
    private JFrame _parentFrame;
    private DMS _dms;
    private Plan _plan;
    /**
     * The node picked in the viewer or thumbnail, or the work item's node instance. When a process
     * instance is shown it is a NodeInstance, which decides between instance and definition
     * dialogs in displayActivityProp and drives the node-state checks in setCommands.
     */
    private Node _selectedNode;
    /**
     * The work item last opened from the organizer. setDocView, setDocViewResp and the accept,
     * decline, reassign and subprocess actions all work on it.
     */
    private WorkItem _workitem;
    private AppGui _ui;
    private DocRepository _docRepos;
    /**
     * The process instance on display. displayProcessInstance(ProcessInstance) or displayWorkItem
     * sets it, and it is set back to null when opening it fails.
     */
    private ProcessInstance _process;
    /**
     * The choice bar of the work-item page; it stays null until the bar reports through
     * objectAvailable.
     */
    private WorkItemChoiceBar _docViewResp;
    private TWFRoleManager _twfRoleManager;
    private GraphicalView _gpui;
    private WFSession _session;
    private Organizer _organizer;
    private ThumbnailView _thumbnail;
    private DirectoryServices _directoryServices;
    private String _user;
    private ComponentManager _compMgr = new ComponentManager();
    /**
     * True only while clearView runs its setView call; other components read it through
     * getNoProgDlg.
     */
    private boolean _bNoProgDlg = false;
    /**
     * setCommands computes these from the work item's state and keeps them when no work item is
     * set. They are passed to the choice bar and gate the accept and decline commands.
     */
    boolean isAcceptRequired = false;
    boolean isDeclineRequired = false;
    /**
     * Read from server options after login. When true, setDocViewResp enables the choice bar's
     * choices only for accepted work items, and createSubprocess disables them afterwards.
     */
    public boolean _bTWFServerAcceptRequired = false;
    /**
     * Set when the analytics server option is non-empty. logOut and selectionChanging then call
     * promptToSaveTime on the choice bar.
     */
    public boolean _isUsingCapeVision = false;
    /**
     * Any value other than "none", in any case, lets setCommands enable reassigning. The non-null
     * default matters because setCommands calls equalsIgnoreCase on it before any login.
     */
    public String _strTWFServerReassignMode = "regular";
    //  whether a process has just been started or opened
    private boolean processStarted = false;
    //  whether the hide-detail command is offered instead of the show-detail command
    private boolean showDetailView_button = false;
    /**
     * Static, so all instances share it. It holds the last folder a definition was exported to or
     * imported from, and the next chooser opens there. A null or empty value falls back to the
     * user's home directory.
     */
    private static String last_browsed_directory = "";
    /**
     * Kept as fields because FcPropertyChangeListner resets the chooser in fc to fileName.
     */
    private JFileChooser fc;
    private String fileName = "";

    /**
     * Namespace URIs, prefixes and declaration attribute names used to build the SOAP envelopes in
     * sendWfxmlGetDefinition and sendWfxmlNewDefinition.
     */
    String soapUri = "http://schemas.xmlsoap.org/soap/envelope/";
    String soapPrefix = "env:";
    String soapNSattr = "xmlns:env";
    String asapUri = "http://www.oasis-open.org/asap/0.9/asap.xsd";
    String asapPrefix = "as:";
    String asapNSattr = "xmlns:as";
    String schemaDefUri = "http://www.w3.org/2001/XMLSchema";
    String schemaDefPrefix = "xsd:";
    String schemaDefNSattr = "xmlns:xsd";
    String iflowNSPrefix =  "pd:"; // Process Definition
    String iflowNSattr = "xmlns:pd";
    String wfxmlUri = "http://www.oasis-open.org/asap/0.9/asap.xsd";
    String wfxmlPrefix = "wfx:";
    String wfxmlNSattr= "xmlns:wfx";

    /**
     * setCommands runs here before any login, so only the commands the logged-out state allows
     * start enabled. The registrations with GVApplet, WorkItemApplet and WorkItemChoiceBar are
     * what later deliver those components to objectAvailable; shutDown removes the same three.
     */
    public AppLogic(AppGui ui)
    {
        
        Log.println(2, "AppLogic.<constructor>");
        _ui = ui;
        setCommands();
        // The window utilities share this component manager, and displayModal shows dialogs
        // through it.
        WindowUtil.setComponentManager(_compMgr);
        _compMgr.setComponent("Toolbar", _ui);
        GVApplet.addListener(this);
        WorkItemApplet.addListener(this);
        WorkItemChoiceBar.addListener(this);
        
    }

    public WFSession getWFSession()
    {
        Log.println(2, "AppLogic.getWFSession");
        return _session;
    }

    public TWFRoleManager getRoleManager()
    {
        Log.println(2, "AppLogic.getRoleManager");
        return _twfRoleManager;
    }

    public DocRepository getDocRepository()
    {
        Log.println(2, "AppLogic.getDocRepository");
        return _docRepos;
    }

    public DirectoryServices getDirectoryServices()
    {
        Log.println(2, "AppLogic.getDirectoryServices");
        return _directoryServices;
    }

    public JApplet getApplet()
    {
        Log.println(2, "AppLogic.getApplet");
        return _applet;
    }

    /**
     * Shows the dialog through the component manager, which also holds the toolbar, organizer,
     * viewer, thumbnail and choice bar under the names registered in this class.
     */
    public void displayModal(JDialog dialog)
    {
        Log.println(2, "AppLogic.displayModal");
        _compMgr.displayModal(dialog);
    }

    /**
     * The steps run in this order: session, naming context, login dialog, server options,
     * organizer, viewer, document store, repository, directory services, role manager. A failure
     * before the dialog returns with _loggedIn still false. A failure after it is logged and
     * shown, and login goes on with the affected field unchanged. setParentApplet must have run
     * first, because applet parameters are read here.
     */
    public synchronized void logIn()
    {
        Log.println(2, "AppLogic.logIn");

		PropertyPermission propPermission = null;
		boolean bTWFUserNameCaseSen = true;

        // The progress dialog stays up across session creation and the naming-context lookup. Both
        // failure paths close it before the error dialog and return, so no step that needs the
        // session runs.
        displayProgressDlg("Loading classes...");

        //logon to service
		String strAdminLogin = _applet.getParameter("AdminLogin");
        try
        {
			if (strAdminLogin != null && strAdminLogin.equals("true"))
				_session = WFObjectFactory.getWFAdminSession(_applet);
			else _session = WFObjectFactory.getWFSession(_applet);
        }
        catch(Exception e)
        {
            closeProgressDlg();
            Log.println(0, "AppLogic.logIn: " + e);
            WindowUtil.errDlg(ErrorMessage.LOGIN_FAILED, e);
            return;
        }
        displayProgressDlg("Searching for an i-Flow server...");
        String namingContext = _applet.getParameter("NamingContext");
        try
        {
			_session.setNamingContext(namingContext);
        }
        catch(Exception e)
        {
            closeProgressDlg();
            Log.println(0, "AppLogic.logIn: " + e);
            WindowUtil.errDlg(ErrorMessage.LOGIN_FAILED, e);
            return;
        }        
        closeProgressDlg();
		LogInDlg logonDlg = new LogInDlg(_parentFrame, true, _session);
		logonDlg.setMessageCatalog(_ui.msgCat);
		WindowUtil.center(logonDlg);
		if(!logonDlg.isSuccess())
		{
			return;
		}
		displayModal(logonDlg);
		logonDlg.dispose();
		// The dialog's own result decides the login. On failure nothing after this point runs, and
		// the commands keep their logged-out state.
		_loggedIn = logonDlg.isSuccess();
		if(!_loggedIn)
		{
			return;
		}
              
        
        try
        {
            // Options are read in order. If one throws (a null first option also throws from
            // equalsIgnoreCase), the options after it keep their defaults and login goes on.
            _bTWFServerAcceptRequired = _session.getServerOption("TWFServerAcceptRequired").equalsIgnoreCase("true");
            _strTWFServerReassignMode = _session.getServerOption("TWFServerReassignMode");
            String cvSrvName = _session.getServerOption("AnalyticsServerName");
            if((cvSrvName!= null) && (cvSrvName.length()>0))
                _isUsingCapeVision = true;
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.logIn: " + e);
            WindowUtil.errDlg(ErrorMessage.SERVER_PROPERTY_NOT_AVAILABLE, e);
        }
        
        
        _user = logonDlg.getUser();
        
		// Only an organizer that implements WFManagerUser receives the session. open() is tried in
		// any case, and its failure does not stop the login.
		if(_organizer instanceof WFManagerUser)
		{
			((WFManagerUser) _organizer).setWFManager(_session);
		}
		try
		{
			_organizer.open();
		}
		catch(Exception e)
		{
			Log.println(0, "AppLogic.logIn: " + e);
			WindowUtil.errDlg(ErrorMessage.ORGANIZER_PANEL_ERROR, e);
		}
		// The viewer may not have reported through objectAvailable yet, so it is looked up by its
		// registered name.
		if(_gpui == null)
		{
			GraphicalView gviewer = (GraphicalView) AppletList.getApplet("GPUI");
			if(gviewer != null)
            {
				setGraphicalViewer(gviewer);
            }
		}
		try
		{
			// The dialog's password opens both the document store and directory services. A
			// failure leaves _dms unchanged, which is null on a first login.
			_dms = WFObjectFactory.getDMS(_session, _user, logonDlg.getPassword());
		}
		catch(Exception e)
		{
			Log.println(0, "AppLogic.logIn: " + e);
			WindowUtil.errDlg(ErrorMessage.GET_DMS_FAILED, e);
		}
		try
		{
            // The local document repository is rooted at the user's home directory. While
            // _docRepos is null, setCommands keeps the commands that need a repository disabled.
            Properties sysProp = System.getProperties();
			String home = sysProp.getProperty("user.home");
			_docRepos = WFObjectFactory.getDocRepository(_dms, home);
		}
		catch(Exception e)
		{
			Log.println(0, "AppLogic.logIn: " + e);
			WindowUtil.errDlg(ErrorMessage.GET_DMS_FAILED, e);
		}
        
		_gpui.open(this);
		try
		{
			_directoryServices = WFObjectFactory.getDirectoryServices(_session, _user, logonDlg.getPassword());
		}
		catch(Exception e)
		{
			Log.println(0, "AppLogic.logIn: " + e);
			WindowUtil.errDlg(ErrorMessage.GET_DIRECTORY_FAILED, e);
		}
		// Built from whatever _directoryServices now holds, which is null on a first login whose
		// lookup failed.
		_twfRoleManager = new TWFRoleManager(_directoryServices);      
        // Refreshes the commands for the logged-in state.
        setCommands();
        
        
    }

   
    /**
     * An open edit is cancelled first. Only when logged in are the organizer closed and the
     * session logged out. Each step only logs its failure so the later ones still run, and the
     * constructor's three static listener registrations are removed at the end.
     */
    public void shutDown()
    {
        Log.println(2, "AppLogic.shutDown");
        if(isEditState(EDITING))
        {
            try
            {            
                _gpui.cancelEdit();
            }
            catch(Exception e)
            {
                Log.println(0, "AppLogic.shutDown: " + e);
            }
        }
        if(_loggedIn)
        {
            // Cleared before the calls below, so a failure in them still leaves the client marked
            // as logged out.
            _loggedIn = false;
            if(_organizer != null)
            {
                try
                {
                    _organizer.close();
                }
                catch(Exception e)
                {
                    Log.println(0, "AppLogic.shutDown: " + e);
                }
            }
            try
            {
                _session.logOut();
            }
            catch(Exception e)
            {
                Log.println(0, "AppLogic.shutDown: " + e);
            }
        }
		GVApplet.removeListener(this);
		WorkItemApplet.removeListener(this);
		WorkItemChoiceBar.removeListener(this);    
    }

    /**
     * Gives up without any change when an open edit cannot be ended. The view is cleared before
     * the session logs out. The repository and selected node are dropped even when logging out
     * fails, and setCommands then shows the logged-out state.
     */
    public synchronized void logOut()
    {
        Log.println(2, "AppLogic.logOut");
        if(!_loggedIn)
        {
            return;
        }
        try
        {
            if(!promptToEndEdit())
            {        
            return;
			}
            if(_organizer != null)
			{
				_organizer.close();
			}
            _orgHasSelection = false;
            if(_isUsingCapeVision && (_docViewResp!=null))
            {
                _docViewResp.promptToSaveTime();
            }
            // Closes the current process in the thumbnail and viewer and shows a blank definition
            // before the session goes away.
            clearView();
            _loggedIn = false;
            _session.logOut();
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.logOut: " + e);
            WindowUtil.errDlg(ErrorMessage.LOGOUT_FAILED, e);
        }
        _docRepos = null;
        _selectedNode = null;
        setCommands();
    }

    protected void closeProgressDlg()
    {
        Log.println(2, "AppLogic.closeProgressDlg");
        ProgressDlg.closeProgressDlg();
    }

    protected synchronized void displayProgressDlg(String msg)
    {
        Log.println(2, "AppLogic.displayProgressDlg");
        ProgressDlg.displayProgressDlg(_parentFrame, msg, _applet);
    }

    /**
     * Pushes _plan into the viewer and the thumbnail, looking each one up by name when it has not
     * been set yet. A new plan drops the viewer's node selection, so _gpuiHasSelection is cleared.
     * Any failure, including a viewer or thumbnail that is still missing, is shown as a
     * view-management error.
     */
    private synchronized void updateGraphicalViews()
    {
        Log.println(2, "AppLogic.updateGraphicalViews");
        if(_gpui == null)
        {
            GraphicalView gviewer = (GraphicalView) AppletList.getApplet("GPUI");
            if(gviewer != null)
            {
				setGraphicalViewer(gviewer);
            }
        }
        if(_thumbnail == null)
        {
            ThumbnailView tviewer = (ThumbnailView) AppletList.getApplet("Thumbnail");
            if(tviewer != null)
            {
				setThumbnail(tviewer);
            }
        }
		try
		{
			_gpui.setPlan(_plan);
			((GVApplet) _gpui).updateView();
			_thumbnail.setPlan(_plan);
			_gpuiHasSelection = false;
		}
		catch(Exception e)
		{
			Log.println(0, "AppLogic.updateGraphicalViews: " + e);
			WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e);
		}
    }

    private synchronized void setPlan(Plan plan)
    {
        Log.println(2, "AppLogic.setPlan");
        _plan = plan;
        updateGraphicalViews();
    }

    /**
     * Returns a blank definition from the factory. A null result is reported but still returned,
     * so callers get null.
     */
    private Plan newPlan()
    {
        Log.println(2, "AppLogic.newPlan");
        Plan plan = WFObjectFactory.getPlan();
        if(plan == null)
        {
            Log.println(0, "AppLogic.newPlan: Plan not found");
            WindowUtil.errDlg(ErrorMessage.REQUIRED_PLAN_INFORMATION_MISSING, "Process Definition not found");
        }
        return plan;
    }

    /**
     * Returns false only when the graphical page is requested while it is already the target; the
     * caller then draws at once. Otherwise it loads the page and returns true, and the caller's
     * step runs later from setGraphicalViewer through _pending. Example: displayTemplate(plan)
     * while the planview page shows gets false and draws at once; from the work-item page it gets
     * true and waits for the new viewer. A work-item request reloads the docview page on every
     * call.
     */
    protected synchronized boolean setView(int view)
    {
        Log.println(2, "AppLogic.setView");
        if(view == GRAPHICAL_VIEW && _targetView == GRAPHICAL_VIEW)
        {
            return false;
        }
		// The wait cursor set here is reset in objectAvailable when a loaded component reports.
		setWaitCursor();
		String doc;
		if(view == WORKITEM_VIEW)
        {
            doc = "docview.html";
            
            // Entering the work-item page resets the detail flag, so setCommands enables command
            // 620 rather than 610.
            showDetailView_button = false;
            
        }      
        else
        {
            doc = "planview.html";
        }
        URL url = null;
        try
        {
            // The page name is resolved against the applet's code base.
            url = new URL(_applet.getCodeBase(), doc);
        }
        catch(MalformedURLException e)
        {
            Log.println(0, "AppLogic.setView: " + e);
            WindowUtil.errDlg(ErrorMessage.UNKNOWN_URL_PROTOCOL, e);
        }
        _applet.getAppletContext().showDocument(url, "view");
        _targetView = view;
        return true;
    }

    /**
     * The check-in dialog works on _docRepos, which is null before login and after logout.
     */
    public void checkInDoc()
    {
        Log.println(2, "AppLogic.checkInDoc");
        CheckInDlg dlg = new CheckInDlg(_parentFrame, _docRepos);
        WindowUtil.center(dlg);
        displayModal(dlg);
        dlg.dispose();
    }

    /**
     * Checks a document of the store out for editing: it is locked, copied into the local
     * repository (where Check In finds it) and opened with the program associated with its
     * extension (Document > Associate).
     */
    public void checkOutDoc()
    {
        Log.println(2, "AppLogic.checkOutDoc");
        DirectoryDialog dlg = new DirectoryDialog(_parentFrame, true, _docRepos, true);
        dlg.setTitle(new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings").getMsg("Check Out"));
        dlg.hideTitleField();
        WindowUtil.center(dlg);
        displayModal(dlg);
        dlg.dispose();
        // A cancelled dialog ends the check-out after the dialog has been disposed.
        if(dlg.isCancelled())
            return;
        try
        {
            // The path chosen in the dialog is checked out with the flag true. The local file
            // returned is what gets opened.
            File file = _docRepos.checkOut(dlg.getSelectedPath(), true);
            String program = AssociationDlg.getProgram(file.getPath());
            if(program != null)
                Runtime.getRuntime().exec(new String[] {program, file.getPath()});
            else
                WindowUtil.infoDlg(ErrorMessage.EXTENSION_HANDLER_NOT_FOUND, file.getPath());
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.checkOutDoc: " + e);
            WindowUtil.errDlg(ErrorMessage.CHECK_OUT_FILE_FAILED, e);
        }
    }

    /**
     * Recomputes the enabled state of each command listed here from the shared fields: login, edit
     * state, target view, organizer list and selection, viewer selection, selected node, work item
     * and plan state. A later call for the same command overrides an earlier one, which the
     * plan-state block at the end relies on. It also pushes the accept and decline flags to the
     * choice bar, so it must run after any change to the work item or its state.
     */
    void setCommands()
    {
        Log.println(2, "AppLogic.setCommands");
        _ui.setCommandEnabled(110, !_loggedIn);
        _ui.setCommandEnabled(120, _loggedIn);
        
        _ui.setCommandEnabled(140, _loggedIn);
        _ui.setCommandEnabled(130, _organizerView != WORKITEM_LIST && (_orgHasSelection == true) && (_targetView == GRAPHICAL_VIEW));
        // The three commands that share bZoomEnable need a login, no open edit, the graphical page
        // as target and an organizer selection.
        boolean bZoomEnable = _loggedIn && !isEditState(EDITING) && _targetView == GRAPHICAL_VIEW && (_orgHasSelection == true);
        _ui.setCommandEnabled(150, bZoomEnable);
        _ui.setCommandEnabled(160, bZoomEnable);
        _ui.setCommandEnabled(170, bZoomEnable);
        // 620 and 610 exclude each other. With a work item selected, showDetailView_button decides
        // which one is enabled.
        _ui.setCommandEnabled(620, _organizerView == WORKITEM_LIST && _orgHasSelection == true && !showDetailView_button);
        _ui.setCommandEnabled(610, _organizerView == WORKITEM_LIST && _orgHasSelection == true && showDetailView_button);
        _ui.setCommandEnabled(310, _organizerView == TEMPLATE_LIST && (_orgHasSelection == true));
        _ui.setCommandEnabled(320, _organizerView == PROCESS_LIST && (_orgHasSelection == true) && !isEditState(EDITING));
        _ui.setCommandEnabled(370, isEditState(EDITING_PROCESS));
        _ui.setCommandEnabled(330, isEditState(EDITING_PROCESS));
        _ui.setCommandEnabled(350, _organizerView != TEMPLATE_LIST && (_orgHasSelection == true));
        _ui.setCommandEnabled(360, _organizerView != TEMPLATE_LIST && (_orgHasSelection == true));
        _ui.setCommandEnabled(1010, _loggedIn && !isEditState(EDITING));
        // -1 stands for no node, or a definition node that has no state, so every type and state
        // test below fails for it. Example: a selected definition node keeps nNodeState at -1, so
        // 420 depends only on its other conditions and 430 stays disabled.
        int nodeType = -1;
        int nNodeState = -1;

        if(_selectedNode != null)
        {
            nodeType = _selectedNode.getType();
        }

        if(_selectedNode instanceof NodeInstance)
        {
            nNodeState = ((NodeInstance) _selectedNode).getState();
        }

        _ui.setCommandEnabled(410, (_organizerView == WORKITEM_LIST && (_orgHasSelection == true)) || (_gpuiHasSelection == true && nodeType != Node.TYPE_EXIT));
        _ui.setCommandEnabled(420, isEditState(EDITING_PROCESS) && (_gpuiHasSelection == true && nodeType != Node.TYPE_AND && nNodeState != NodeInstance.STATE_RUNNING && nNodeState != NodeInstance.STATE_WAITING_ON_SUB_PROCESS));

        // True for a running delay, AND, activity, voting-activity or subprocess node, or for a
        // subprocess node that is waiting on its subprocess.
        boolean bDeactivateEnable = ((nodeType == Node.TYPE_DELAY || nodeType == Node.TYPE_AND || nodeType == Node.TYPE_ACTIVITY || nodeType == Node.TYPE_VOTING_ACTIVITY || nodeType == Node.TYPE_SUB_PROCESS) && nNodeState == NodeInstance.STATE_RUNNING) || (nodeType == Node.TYPE_SUB_PROCESS && nNodeState == NodeInstance.STATE_WAITING_ON_SUB_PROCESS);
        _ui.setCommandEnabled(430, isEditState(EDITING_PROCESS) && _gpuiHasSelection == true && bDeactivateEnable);

        boolean isAssignee = false;
        boolean isReassignMode = !_strTWFServerReassignMode.equalsIgnoreCase("none");
        

        // accept/decline availability depends on the workitem state
        try
        {

            // An accepted item can only be declined, a declined item can only be accepted, and any
            // other state allows both. Without a work item the flags keep their last values.
            if(_workitem != null)
            {
                if(_workitem.getState() == WorkItem.STATE_ACCEPTED)
                {
                    isAcceptRequired = false;
                    isDeclineRequired = true;
                }
                else if(_workitem.getState() == WorkItem.STATE_DECLINED)
                {
                    isAcceptRequired = true;
                    isDeclineRequired = false;
                }
                else 
                {
                    isAcceptRequired = true;
                    isDeclineRequired = true;
                }               
            }
        }

        catch(Exception e)
        {
            Log.println(0, "AppLogic.checkOutDoc: " + e);
            WindowUtil.errDlg(ErrorMessage.COULD_NOT_GET_WORKITEM_STATE, e);
        }

        
        // The assignee match ignores case. Only the assignee gets commands 440 to 470 below.
        if(_workitem != null)
            isAssignee = _workitem.getAssignee().equalsIgnoreCase(_user);

        // The choice bar receives the same flags through a static call, together with the server
        // options and the assignee result.
        WorkItemChoiceBar.setAcceptDecline(isAcceptRequired, isDeclineRequired, _strTWFServerReassignMode, _bTWFServerAcceptRequired, _isUsingCapeVision, isAssignee);

        _ui.setCommandEnabled(440, _organizerView == WORKITEM_LIST && (_orgHasSelection == true) && isAssignee && isAcceptRequired);
        _ui.setCommandEnabled(450, _organizerView == WORKITEM_LIST && (_orgHasSelection == true) && isAssignee && isDeclineRequired);
        _ui.setCommandEnabled(460, _organizerView == WORKITEM_LIST && (_orgHasSelection == true) && isAssignee && isReassignMode);
        _ui.setCommandEnabled(470, _organizerView == WORKITEM_LIST && (_orgHasSelection == true) && isAssignee);
        _ui.setCommandEnabled(510, _loggedIn == true);
        _ui.setCommandEnabled(520, false);
        _ui.setCommandEnabled(530, _organizerView == TEMPLATE_LIST && (_orgHasSelection == true) && !isEditState(EDITING));
        _ui.setCommandEnabled(540, isEditState(EDITING_TEMPLATE));
        _ui.setCommandEnabled(550, _loggedIn && isEditState(EDITING_TEMPLATE));
        _ui.setCommandEnabled(560, _organizerView == TEMPLATE_LIST && (_orgHasSelection == true) && !isEditState(EDITING));
        _ui.setCommandEnabled(570, _organizerView == TEMPLATE_LIST && (_orgHasSelection == true) && !isEditState(EDITING));
        // Command 580 is also enabled while a new definition is being drawn once the role manager
        // exists, even with no organizer selection.
        _ui.setCommandEnabled(580, (_organizerView != WORKITEM_LIST && (_orgHasSelection == true)) || (isEditState(EDITING_NEWTEMPLATE) && (_twfRoleManager != null)));
        _ui.setCommandEnabled(700, _organizerView == TEMPLATE_LIST && (_orgHasSelection == true) && !isEditState(EDITING));
        _ui.setCommandEnabled(590, _loggedIn == true);
        _ui.setCommandEnabled(920, _organizerView == TEMPLATE_LIST && (_orgHasSelection == true) && !isEditState(EDITING));
        _ui.setCommandEnabled(910, _loggedIn == true);
        _ui.setCommandEnabled(1020, _loggedIn == true);
        _ui.setCommandEnabled(1030, _organizerView == TEMPLATE_LIST && (_orgHasSelection == true) && !isEditState(EDITING));
        // Plan-state overrides run after the general rules. Any state other than 0 disables 530,
        // and any state other than 0 or 2 disables 570. Example: state 2 disables 530 but leaves
        // 570 as computed above; state 1 disables both.
        if(_plan != null)
        {
            if(_plan.getState() != 0)
            {
                _ui.setCommandEnabled(530, false);
                if(_plan.getState() != 2)
                {
                    _ui.setCommandEnabled(570, false);
                }
            }
            if(_plan.getState() == 1)
            {
                _ui.setCommandEnabled(570, false);
            }
        }
        // Commands that need the document repository stay disabled until login has created it.
        _ui.setCommandEnabled(810, _loggedIn == true && _docRepos != null);
        _ui.setCommandEnabled(AppGui.DOCCHECKOUT, _loggedIn == true && _docRepos != null);
        _ui.setCommandEnabled(820, (_docRepos != null));
        _ui.setCommandEnabled(830, true);
        _ui.setCommandEnabled(710, true);
        _ui.setCommandEnabled(720, true);
    }

    public void displayForm()
    {
        Log.println(2, "AppLogic.displayForm");
    }

    /**
     * Abandons the viewer's edit and returns to the no-edit state even when cancelling fails. A
     * never-saved definition is replaced by a fresh blank plan so the discarded drawing is not
     * shown; for an existing definition _plan is kept. promptToEndEdit also uses this method to
     * discard a process edit.
     */
    public synchronized void cancelTemplateEdit()
    {
        Log.println(2, "AppLogic.cancelTemplateEdit");
        if(_gpui == null)
        {
            GraphicalView gviewer = (GraphicalView) AppletList.getApplet("GPUI");
            if(gviewer != null)
            {
				setGraphicalViewer(gviewer);
            }
        }
        try
        {
            // The viewer gets the current session before each edit operation; editTemplate and
            // saveTemplate do the same.
            _gpui.setWFSession(getWFSession());
            _gpui.cancelEdit();
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.cancelTemplateEdit: " + e);
            WindowUtil.errDlg(ErrorMessage.CANCEL_EDIT_FAILED, e);
        }
        if(isEditState(EDITING_NEWTEMPLATE))
        {
            setPlan(newPlan());
        }
        _selectedNode = null;
        _ignoreOrgSelection = false;
        setEditState(EDITING_NOTHING);
        setCommands();
    }

    /**
     * Starts editing the definition shown in the viewer. A failure reports the plan's name and
     * leaves the edit state unchanged. On success EDITING_OLDTEMPLATE marks an existing
     * definition, which makes saveTemplate commit instead of asking for a name.
     */
    public synchronized void editTemplate()
    {
        Log.println(2, "AppLogic.editTemplate");
        Identity();
        if(_gpui == null)
        {
            GraphicalView gviewer = (GraphicalView) AppletList.getApplet("GPUI");
            if(gviewer != null)
            {
				setGraphicalViewer(gviewer);
            }
        }
        try
        {
            _gpui.setWFSession(getWFSession());
            _gpui.startEdit();
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.editTemplate: " + e);
            WindowUtil.errDlg(ErrorMessage.PLAN_START_EDIT_FAILED, _plan.getName(), e);
            return;
        }

        setEditState(EDITING_OLDTEMPLATE);
        setCommands();
    }

    /**
     * For an existing definition it validates, asks whether to save despite problems, then
     * commits, or cancels the edit when nothing changed; selectNewTemplate then ends the edit
     * state and reselects the plan. A new definition goes to saveNewTemplate. Each early return
     * leaves the edit state set, which promptToEndEdit reads as a save that did not finish.
     */
    public synchronized void saveTemplate()
    {
        Log.println(2, "AppLogic.saveTemplate");
        if(!isEditState(EDITING_NEWTEMPLATE))
        {
            setWaitCursor();
            try
            {
                //pre-commit check
                String errMsg = _plan.validateProcessDef();
                // A non-empty validation message leads to a confirmation dialog, where a reply of
                // 3 stops the save with the normal cursor restored.
                if (errMsg.length()>0)
                {
                    int resp = WindowUtil.showMsgDlg(_parentFrame, errMsg+"\n"+ErrorMessage.getErrorString(ErrorMessage.REQUEST_TO_SAVE_WITH_NO_CHANGE), ErrorMessage.getErrorString(ErrorMessage.SAVE_CONFIRMATION), 2, 4);
                    if (resp == 3)
                    {                                    
                        setNormalCursor();
                        return;
                    }
                }
       
                _gpui.setWFSession(getWFSession());
                // When nothing changed there is nothing to commit: the edit is cancelled instead,
                // and the steps after this still end the edit state.
                if (!_plan.isPlanChanged())
                    _gpui.cancelEdit(); //exit if no changes are made.
                else 
                    _gpui.commitEdit();
            }
            catch(Exception e)
            {
                Log.println(0, "AppLogic.saveTemplate: " + e);
                WindowUtil.errDlg(ErrorMessage.COMMIT_EDIT_FAILED, e);
                setNormalCursor();
                return;
            }
            setNormalCursor();
            selectNewTemplate();
            setCommands();
            return;
        }
        saveNewTemplate();
    }


    /**
     * Exports the current definition to a file the user picks. The default name is the plan name,
     * then "V", then the version with its last two characters cut: plan "Order" with version "2.0"
     * gives "OrderV2.xpdl", and a null version or one of at most two characters gives "V0"; the
     * name then passes through Util.validateFileName. A chosen directory, a name not ending in
     * .xpdl or .xml, or a refused overwrite aborts the export. Success remembers the folder.
     */
    public void saveTemplateToXPDL() {
        Log.println(2, "AppLogic.saveTemplateAsXPDL");
        try {
            //get template version
            String version = "0";
            String planName = "";
            version = _plan.getVersion();
            planName = _plan.getName();
            if (version != null && version.length() > 2) {
                version = version.substring(0, version.length() - 2);
            } else {
                version = "0";
            }

            //get parent directory
            String home = "";
            if (last_browsed_directory == null || last_browsed_directory.length() == 0)
            {
                Properties sysProp = System.getProperties();
                home = sysProp.getProperty("user.home");
            }
            else
            {
                home = last_browsed_directory;
            }

            //set default file name
            fileName = planName + "V" + version + ".xpdl";
            fileName = Util.validateFileName(fileName);

            //set to base dir
            fc = new JFileChooser(new File(home));
            // Both files and directories can be chosen here; a chosen directory is rejected after
            // the dialog closes.
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            MyFilter filter = new MyFilter(this, ".xpdl", "XPDL Files");
            fc.setFileFilter(filter);
            fc.addPropertyChangeListener(new FcPropertyChangeListner());
            File toBeSelectedFile = new File(fileName);

            fc.setSelectedFile(toBeSelectedFile);
            int response = fc.showSaveDialog(_parentFrame);
            if (response == JFileChooser.APPROVE_OPTION) {
                File selFile = fc.getSelectedFile();
                if (selFile.isDirectory()) {
                    Log.println(0, "selected item is not a file - " + selFile.getAbsolutePath());
                    ModelException me = new ModelException(ErrorMessage.SELECTED_OBJECT_IS_NOT_A_FILE);
                    me.setParam(0, selFile.getAbsolutePath());
                    WindowUtil.errDlg(ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED,  me );
                    return;
                }

                //check file extension
                String fn = selFile.getAbsolutePath().toLowerCase();
                // The check runs on the lower-cased path, so .XPDL and .XML pass as well. .xml is
                // allowed alongside the filter's own extension.
                if( ! (fn.endsWith(".xpdl") || fn.endsWith(".xml"))) {
                    Log.println(0, "selected file should have a extn .xpdl or .xml.");
                    ModelException me = new ModelException(ErrorMessage.INVALID_FILE_EXTN);
                    me.setParam(0, fn);
                    me.setParam(1, ".xpdl or .xml ");
                    WindowUtil.errDlg(ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED,  me );
                    return;
                }

                //check if file exists, and warn user
                if (selFile.exists()) {
                    // A reply of 3 keeps the existing file and ends the export.
                    int reply = WindowUtil.showMsgDlg(_parentFrame, ErrorMessage.getErrorString(ErrorMessage.REQUEST_TO_OVERWRITE_FILE), ErrorMessage.getErrorString(ErrorMessage.DUPLICATE_FILE), 4, 4);
                    if (reply == 3) {
                        Log.println(0, "selected file already exists.");
                        return;
                    }
                }

                //get XPDL xml document
                FileOutputStream fout = new FileOutputStream(selFile);
                // The plan writes the XPDL document directly into the stream.
                _plan.convertToXPDL(fout);
                fout.close();

                WindowUtil.infoDlg("Convert Process Definition To XPDL", ErrorMessage.PLAN_SAVED_TO_XPDL, selFile.getAbsolutePath());
                
                //remember the last browsed directory
                last_browsed_directory = selFile.getParent();
            }
        } catch (Exception e) {
            Log.println(0, "AppLogic.saveTemplateToXPDL: " + e);
            WindowUtil.errDlg(ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED, e);
        }
    }

    /**
     * Follows the same steps as saveTemplateToXPDL, with .bpel as the default extension, filter
     * and check, and with the BPEL converter and messages.
     */
    public void saveTemplateToBPEL() {
        Log.println(2, "AppLogic.saveTemplateAsBPEL");
        try {
             //get template version
            String version = "0";
            String planName = "";
            version = _plan.getVersion();
            planName = _plan.getName();
            if (version != null && version.length() > 2) {
                version = version.substring(0, version.length() - 2);
            } else {
                version = "0";
            }

            //get parent directory
            String home = "";
            if (last_browsed_directory == null || last_browsed_directory.length() == 0)
            {
                Properties sysProp = System.getProperties();
                home = sysProp.getProperty("user.home");
            }
            else
            {
                home = last_browsed_directory;
            }

            //set default file name
            fileName = planName + "V" + version + ".bpel";
            fileName = Util.validateFileName(fileName);

            //set to base dir
            fc = new JFileChooser(new File(home));
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            MyFilter filter = new MyFilter(this, ".bpel", "BPEL Files");
            fc.setFileFilter(filter);
            fc.addPropertyChangeListener(new FcPropertyChangeListner());
            File toBeSelectedFile = new File(fileName);
            fc.setSelectedFile(toBeSelectedFile);
            int response = fc.showSaveDialog(_parentFrame);
            if (response == JFileChooser.APPROVE_OPTION) {
                File selFile = fc.getSelectedFile();
                if (selFile.isDirectory()) {
                     Log.println(0, "selected item is not a file - " + selFile.getAbsolutePath());
                    ModelException me = new ModelException(ErrorMessage.SELECTED_OBJECT_IS_NOT_A_FILE);
                    me.setParam(0, selFile.getAbsolutePath());
                    WindowUtil.errDlg(ErrorMessage.CONVERT_TEMPLATE_TO_BPEL_FAILED,  me );
                    return;
                 }

                //check file extension
                String fn = selFile.getAbsolutePath().toLowerCase();
                if( !(fn.endsWith(".bpel") || fn.endsWith(".xml"))) {
                    Log.println(0, "selected file should have a extn .bpel or .xml.");
                    ModelException me = new ModelException(ErrorMessage.INVALID_FILE_EXTN);
                    me.setParam(0, fn);
                    me.setParam(1, ".bpel or .xml ");
                    WindowUtil.errDlg(ErrorMessage.CONVERT_TEMPLATE_TO_BPEL_FAILED,  me );
                    return;
                }

                //check if file exists, and warn user
                if (selFile.exists()) {
                    int reply = WindowUtil.showMsgDlg(_parentFrame, ErrorMessage.getErrorString(ErrorMessage.REQUEST_TO_OVERWRITE_FILE), ErrorMessage.getErrorString(ErrorMessage.DUPLICATE_FILE), 4, 4);
                    if (reply == 3) {
                        Log.println(0, "selected file already exists.");
                        return;
                    }
                }

                //get BPEL xml document
                FileOutputStream fout = new FileOutputStream(selFile);
                _plan.convertToBPEL(fout);
                fout.close();

                WindowUtil.infoDlg("Convert Process Definition To BPEL", ErrorMessage.PLAN_SAVED_TO_BPEL, selFile.getAbsolutePath());
                
                //remember the last browsed directory
                last_browsed_directory = selFile.getParent();
            }
        } catch (Exception e) {
            Log.println(0, "AppLogic.saveTemplateToBPEL: " + e);
            WindowUtil.errDlg(ErrorMessage.CONVERT_TEMPLATE_TO_BPEL_FAILED, e);
        }
    }

       /**
        * Imports a BPEL or XML file as a new stored definition. The plan is given the session and
        * opened with startEdit before the conversion. createProcessDef returns the stored
        * definition, which replaces _plan, and selectNewTemplate shows it and selects it in the
        * template list. An edit that cannot be ended, a cancelled chooser, a missing file or
        * another extension stops the import.
        */
       public void createTemplateFromBPEL()
	   {
        Log.println(2, "AppLogic.createTemplateFromBPEL");
        //check if template editing in progress
        if (! promptToEndEdit()) {
            return;
        }
        try {
            //get parent directory
            Properties sysProp = System.getProperties();
            String home = "";
            if (last_browsed_directory == null || last_browsed_directory.length() == 0)
            {
                home = sysProp.getProperty("user.home");
            }
            else
            {
                home = last_browsed_directory;
            }

            fc = new JFileChooser(new File(home));
            // Unlike the export choosers, the import chooser accepts only files.
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            MyFilter filter = new MyFilter(this, ".bpel", "BPEL Files");
            fc.setFileFilter(filter);
            fc.addPropertyChangeListener(new FcPropertyChangeListner());
            int response = fc.showOpenDialog(_parentFrame);
            File selFile = null;
            if (response == JFileChooser.APPROVE_OPTION) {
                selFile = fc.getSelectedFile();
            } else {
                return;
            }

            //check file exists and file extension
            if(!selFile.exists()) {
                ModelException me = new ModelException(ErrorMessage.FIND_FILE_FAILED);
                me.setParam(0, selFile.getAbsolutePath());
                Log.println(0, me);
                WindowUtil.errDlg(ErrorMessage.CONVERT_TEMPLATE_TO_BPEL_FAILED,  me );
                return;
            }
            String fn = selFile.getAbsolutePath().toLowerCase();
            if( fn.endsWith(".bpel") || fn.endsWith(".xml")) {
                _plan = WFObjectFactory.getPlan();
                _plan.setWFSession(_session);
                _plan.startEdit();

                FileInputStream fis = new FileInputStream(selFile);
                _plan.convertFromBPEL(fis);
                // The stored definition returned here replaces the working plan, so later actions
                // use the saved one.
                _plan = _plan.createProcessDef();
                fis.close();

                WindowUtil.infoDlg("Create Process Definition From BPEL", ErrorMessage.PLAN_CREATED_FROM_BPEL, _plan.getName() + " V" + _plan.getVersion());
                
                 //remember the last browsed directory
                 last_browsed_directory = selFile.getParent();

                selectNewTemplate();
                setCommands();
            } else {
                ModelException me = new ModelException(ErrorMessage.INVALID_FILE_EXTN);
                me.setParam(0, fn);
                Log.println(0, me);
                WindowUtil.errDlg(ErrorMessage.CONVERT_TEMPLATE_TO_BPEL_FAILED,  me );
            }
        } catch (Exception e) {
            Log.println(0, "AppLogic.createTemplateFromBPEL: " + e);
            WindowUtil.errDlg(ErrorMessage.CREATE_TEMPLATE_FROM_BPEL_FAILED, e);
        }
    }

	/**
	 * Runs the same import sequence as createTemplateFromBPEL, for XPDL or XML files and with the
	 * XPDL converter.
	 */
	public void createTemplateFromXPDL() {
        Log.println(2, "AppLogic.createTemplateFromXPDL");
        //check if template editing in progress
        if (! promptToEndEdit()) {
            return;
        }
        try {
            //get parent directory
            Properties sysProp = System.getProperties();
            String home = "";
            if (last_browsed_directory == null || last_browsed_directory.length() == 0)
            {
                home = sysProp.getProperty("user.home");
            }
            else
            {
                home = last_browsed_directory;
            }

            fc = new JFileChooser(new File(home));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            MyFilter filter = new MyFilter(this, ".xpdl", "XPDL Files");
            fc.setFileFilter(filter);
            fc.addPropertyChangeListener(new FcPropertyChangeListner());
            int response = fc.showOpenDialog(_parentFrame);
            File selFile = null;
            if (response == JFileChooser.APPROVE_OPTION) {
                selFile = fc.getSelectedFile();
            } else {
                return;
            }
            
            //check file exists and file extension
            if(!selFile.exists()) {
                ModelException me = new ModelException(ErrorMessage.FIND_FILE_FAILED);
                me.setParam(0, selFile.getAbsolutePath());
                Log.println(0, me);
                WindowUtil.errDlg(ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED,  me );
                return;
            }
            String fn = selFile.getAbsolutePath().toLowerCase();
            if( fn.endsWith(".xpdl") || fn.endsWith(".xml")) {
                _plan = WFObjectFactory.getPlan();
                _plan.setWFSession(_session);
                _plan.startEdit();

                FileInputStream fis = new FileInputStream(selFile);
                _plan.convertFromXPDL(fis);
                _plan = _plan.createProcessDef();
                fis.close();

                WindowUtil.infoDlg("Create Process Definition From XPDL", ErrorMessage.PLAN_CREATED_FROM_XPDL, _plan.getName() + " V" + _plan.getVersion());
                
                 //remember the last browsed directory
                 last_browsed_directory = selFile.getParent();

                selectNewTemplate();
                setCommands();
            } else {
                ModelException me = new ModelException(ErrorMessage.INVALID_FILE_EXTN);
                me.setParam(0, fn);
                Log.println(0, me);
                WindowUtil.errDlg(ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED,  me );
            }
        } catch (Exception e) {
            Log.println(0, "AppLogic.createTemplateFromXPDL: " + e);
            WindowUtil.errDlg(ErrorMessage.CREATE_TEMPLATE_FROM_XPDL_FAILED, e);
       }

	}

    /**
     * Asks a remote service for a definition in XPDL. It returns the definition as its own
     * document, or null after an error dialog on any failure. The request carries an ASAP header
     * with an empty sender key, the target URI as receiver key and a required response, and a
     * GetDefinitionRq body naming XPDL. From the reply, the first element child of
     * Body/GetDefinitionRs becomes the root of the returned document.
     */
    private Document sendWfxmlGetDefinition(String remoteTemplateUri) {
        Log.println(2, "AppLogic.sendWfxmlGetDefinition");
        Document templateDoc = null;

        try {
            // Create connection

            URL url = new URL(remoteTemplateUri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // specify the content (as text/xml) and action
            
            conn.setRequestProperty("Accept", "text/xml");
            // The headers and setDoOutput must be set before getOutputStream below, which opens
            // the connection; after that they can no longer change.
            conn.setRequestProperty("SOAPAction", "\"\"");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
        
            // Creating an instance of DocumentBuilderFactory
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            docFactory.setNamespaceAware(true);
            DocumentBuilder builder = docFactory.newDocumentBuilder();
            // Creating an instance of DOM
            Document doc = builder.newDocument();
            // Creating the XML tree
            Element envelopeTag = doc.createElementNS(soapUri, soapPrefix+"Envelope");
            // The child elements are created with literal prefixed names rather than as namespace
            // nodes. These declaration attributes on the envelope are what bind those prefixes
            // when the message is read.
            envelopeTag.setAttribute(asapNSattr, asapUri);
            envelopeTag.setAttribute(soapNSattr, soapUri);
            envelopeTag.setAttribute(wfxmlNSattr, wfxmlUri);
            doc.appendChild(envelopeTag);
            Element headerTag = doc.createElement(soapPrefix+"Header");
            envelopeTag.appendChild(headerTag);
            Element requestTag = doc.createElementNS(asapUri, asapPrefix+"Request");
            headerTag.appendChild(requestTag);
            Element senderKeyTag = doc.createElement(asapPrefix+"SenderKey");
            requestTag.appendChild(senderKeyTag);
            Element receiverKeyTag = doc.createElement(asapPrefix+"ReceiverKey");
            receiverKeyTag.appendChild(doc.createTextNode(remoteTemplateUri));
            requestTag.appendChild(receiverKeyTag);
            Element responseRequiredTag = doc.createElement(asapPrefix+"ResponseRequired");
            responseRequiredTag.appendChild(doc.createTextNode("Yes"));
            requestTag.appendChild(responseRequiredTag);
            Element bodyTag = doc.createElement(soapPrefix+"Body");
            envelopeTag.appendChild(bodyTag);
            Element getDefinitionRqTag = doc.createElement(wfxmlPrefix+"GetDefinitionRq");
            bodyTag.appendChild(getDefinitionRqTag);
            Element processLanguageTag = doc.createElement(wfxmlPrefix+"ProcessLanguage");
            processLanguageTag.appendChild(doc.createTextNode("XPDL"));
            getDefinitionRqTag.appendChild(processLanguageTag);

            // Need output stream for "POST"
            DOMSource docSource= new DOMSource(doc);
            // The transformer serialises the DOM straight into the request body.
            OutputStream out = conn.getOutputStream();
            StreamResult outResult =new StreamResult(out);
            
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer=tf.newTransformer();
            transformer.transform(docSource, outResult);

            // Parse the response and generate Document Object

            DocumentBuilderFactory docFactory2 = DocumentBuilderFactory.newInstance();
            docFactory2.setNamespaceAware(true);
            // SOAP messages carry no DTD; refuse one so no external entities get resolved
            docFactory2.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder2 = docFactory2.newDocumentBuilder();
            // Reading the input stream completes the request. An HTTP error status shows up here
            // as an IOException and ends in the catch below.
            InputStream is = conn.getInputStream();
            Document response = builder2.parse(is);

            Element responseRoot = response.getDocumentElement();
            
            // Find GetDefinitionRs
            Element bodyElement = AsapUtils.getNamedChildElement(responseRoot, "Body");
            Element methodElement = AsapUtils.getNamedChildElement(bodyElement, "GetDefinitionRs");
            // Find WorkflowProcessDefinition 
            Element templateElement = AsapUtils.getFirstChildElement(methodElement);
            
            // Create a new Document to hold the template
            templateDoc = builder.newDocument();
            // Import the template and append to the document.
            org.w3c.dom.Node importedNode = templateDoc.importNode(templateElement, true);
            templateDoc.appendChild(importedNode);
        } catch (Exception e) {
            Log.println(0, "AppLogic.sendWfxmlGetDefinition: " + e);
            WindowUtil.errDlg(ErrorMessage.CREATE_TEMPLATE_FROM_XPDL_FAILED, e);
        }
        return templateDoc;            
    }
    
	/**
	 * Stores a remote definition as a new local one. The fetched XPDL document is converted into a
	 * fresh plan opened for editing, saved through createProcessDef, reported with its name and
	 * version, and selected in the template list.
	 */
	public void dnldRemoteTemplate(String remoteTemplateUri) {
		Log.println(2, "AppLogic.dnldRemoteTemplate");
        //check if template editing in progress
        if (! promptToEndEdit()) {
            return;
        }
        try {
            Document templateDoc = sendWfxmlGetDefinition(remoteTemplateUri);
            _plan = WFObjectFactory.getPlan();
            _plan.setWFSession(_session);
            _plan.startEdit();
            _plan.convertFromXPDLDom(templateDoc);
            _plan = _plan.createProcessDef();

            WindowUtil.infoDlg("Downloaded remote Process Definition", ErrorMessage.PLAN_CREATED_FROM_XPDL, _plan.getName() + " V" + _plan.getVersion());
            selectNewTemplate();
            setCommands();
        } catch (Exception e) {
            Log.println(0, "AppLogic.createTemplateFromXPDL: " + e);
            WindowUtil.errDlg(ErrorMessage.CREATE_TEMPLATE_FROM_XPDL_FAILED, e);
       }
	}
				
	/**
	 * Posts the given XPDL document to a remote registry as a NewDefinitionRq, using the same
	 * envelope and header as sendWfxmlGetDefinition, with the definition imported under
	 * wfx:Definition. The reply is only parsed and searched for Body/NewDefinitionRs; its content
	 * is not read. Failures are shown here and are not passed to the caller.
	 */
	private void sendWfxmlNewDefinition(Document templateDoc, String remoteRegistryUri) {
		Log.println(2, "AppLogic.sendWfxmlNetDefinition");
        try {
        // Create connection

            URL url = new URL(remoteRegistryUri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        
            // Specify the content (as text/xml) and action
            conn.setRequestProperty("Accept", "text/xml");
            conn.setRequestProperty("SOAPAction", "\"\"");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
        
            // Creating an instance of DocumentBuilderFactory
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            docFactory.setNamespaceAware(true);
            DocumentBuilder builder = docFactory.newDocumentBuilder();
            // Creating an instance of DOM
            Document doc = builder.newDocument();
            // Creating the XML tree
            Element envelopeTag = doc.createElementNS(soapUri, soapPrefix+"Envelope");
            envelopeTag.setAttribute(asapNSattr, asapUri);
            envelopeTag.setAttribute(soapNSattr, soapUri);
            envelopeTag.setAttribute(wfxmlNSattr, wfxmlUri);
            doc.appendChild(envelopeTag);
            Element headerTag = doc.createElement(soapPrefix+"Header");
            envelopeTag.appendChild(headerTag);
            Element requestTag = doc.createElementNS(asapUri, asapPrefix+"Request");
            headerTag.appendChild(requestTag);
            Element senderKeyTag = doc.createElement(asapPrefix+"SenderKey");
            requestTag.appendChild(senderKeyTag);
            Element receiverKeyTag = doc.createElement(asapPrefix+"ReceiverKey");
            receiverKeyTag.appendChild(doc.createTextNode(remoteRegistryUri));
            requestTag.appendChild(receiverKeyTag);
            Element responseRequiredTag = doc.createElement(asapPrefix+"ResponseRequired");
            responseRequiredTag.appendChild(doc.createTextNode("Yes"));
            requestTag.appendChild(responseRequiredTag);
            Element bodyTag = doc.createElement(soapPrefix+"Body");
            envelopeTag.appendChild(bodyTag);
            Element newDefinitionRqTag = doc.createElement(wfxmlPrefix+"NewDefinitionRq");
            bodyTag.appendChild(newDefinitionRqTag);
            Element processLanguageTag = doc.createElement(wfxmlPrefix+"ProcessLanguage");
            processLanguageTag.appendChild(doc.createTextNode("XPDL"));
            newDefinitionRqTag.appendChild(processLanguageTag);
            Element definitionTag = doc.createElement(wfxmlPrefix+"Definition");
            newDefinitionRqTag.appendChild(definitionTag);

            // Import the template and append to the  wfxml document.
            Element templateElement = templateDoc.getDocumentElement();
            org.w3c.dom.Node importedNode = doc.importNode(templateElement, true);
            definitionTag.appendChild(importedNode);

            // Need output stream for "POST"
            DOMSource docSource= new DOMSource(doc);
            OutputStream out = conn.getOutputStream();
            StreamResult outResult =new StreamResult(out);
            
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer=tf.newTransformer();
            transformer.transform(docSource, outResult);

            // Parse the response and generate Document Object;
            // Currently, this just checks successful HTTP status and 
            // would be better to get information from the body
            DocumentBuilderFactory docFactory2 = DocumentBuilderFactory.newInstance();
            docFactory2.setNamespaceAware(true);
            // SOAP messages carry no DTD; refuse one so no external entities get resolved
            docFactory2.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder2 = docFactory2.newDocumentBuilder();
            InputStream is = conn.getInputStream();
            Document response = builder2.parse(is);

            Element responseRoot = response.getDocumentElement();
            
            // Find NewDefinitionRs
            Element bodyElement = AsapUtils.getNamedChildElement(responseRoot, "Body");
            AsapUtils.getNamedChildElement(bodyElement, "NewDefinitionRs");
        } catch (Exception e) {
            Log.println(0, "AppLogic.sendWfxmlNewDefinition: " + e);
            WindowUtil.errDlg(ErrorMessage.CREATE_TEMPLATE_FROM_XPDL_FAILED, e);
        }
    }
	/**
	 * Converts the current _plan to an XPDL DOM and sends it to the registry. The result dialog
	 * follows once sendWfxmlNewDefinition returns.
	 */
	public void upldRemoteTemplate(String remoteRegistryUri) {
		Log.println(2, "AppLogic.upldRemoteTemplate");
        // check if template editing in progress
        if (! promptToEndEdit()) {
            return;
        }
        try {
            Document templateDoc = _plan.convertToXPDLDom();
            sendWfxmlNewDefinition(templateDoc, remoteRegistryUri);
            WindowUtil.infoDlg("Uploaded Process Definition to remote service registry", ErrorMessage.PLAN_CREATED_FROM_XPDL, _plan.getName() + " V" + _plan.getVersion());
        } catch (Exception e) {
            Log.println(0, "AppLogic.upldRemoteTemplate: " + e);
            WindowUtil.errDlg(ErrorMessage.CREATE_TEMPLATE_FROM_XPDL_FAILED, e);
       }

	}
    /**
     * Copies the current definition under a name taken from the dialog. saveAs yields the new
     * definition, which becomes _plan, and its description is then stored in a separate startEdit
     * and commitEdit round. On success the copy is selected in the template list. A cancel or
     * failure leaves _plan holding whatever it held at that point.
     */
    public synchronized void copyTemplate()
    {
        Log.println(2, "AppLogic.copyTemplate");
        Identity();
        try
        {
            SaveAsDlg dlg = new SaveAsDlg(_parentFrame, true, _plan);
            WindowUtil.center(dlg);
            displayModal(dlg);
            dlg.dispose();
            if(dlg.operationCanceled())
            {
                return;
            }
            _plan = _plan.saveAs(dlg.getPlanName());
            _plan.startEdit();
            _plan.setDesc(dlg.getPlanDesc());
            _plan.commitEdit();
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.copyTemplate: " + e);
            WindowUtil.errDlg(ErrorMessage.CREATE_TEMPLATE_FAILED, e);
            return;
        }
        selectNewTemplate();
        setCommands();
    }

    /**
     * Deletes the stored definition by the id of _plan and clears the node selection. A failure is
     * reported with the normal cursor restored.
     */
    public synchronized void deleteTemplate()
    {
        Log.println(2, "AppLogic.deleteTemplate");
        try
        {
            long pId = _plan.getId();
            setWaitCursor();
            _session.deletePlan(pId); 

            _selectedNode = null;
            setCommands();
        }
        catch(Exception e)
        {
            setNormalCursor();
            Log.println(0, "AppLogic.deleteTemplate: " + e);
            WindowUtil.errDlg(ErrorMessage.DELETE_PLAN_FAILED, e);
        }
        setNormalCursor();
    }

    /**
     * The work-item target switches pages. Any other value redraws the current process with the
     * current node selected, through the private displayProcessInstance overload.
     */
    public synchronized void setTargetArea(int view)
    {
        Log.println(2, "AppLogic.setTargetArea");
        if(view == WORKITEM_VIEW)
        {
            setView(WORKITEM_VIEW); 
            setCommands();
        }
        else
        {
            displayProcessInstance(_process, _selectedNode);
        }
    }

    /**
     * Starts a process from the single definition selected in the template list and shows it; any
     * other selection count or list does nothing. The organizer then switches to the process list.
     * processStarted stays true during that switch, so selectionChanged treats the new process as
     * just started, and it is cleared at the end.
     */
    public void createProcess()
    {
        Log.println(2, "AppLogic.createProcess");
        if(!promptToEndEdit())
        {
            return;
        }
        Object[] selection = _organizer.getSelection();
        if(selection.length != 1 || _organizerView != TEMPLATE_LIST)
        {
            return;
        }
        ProcessInstance pi = null;
        try
        {
            pi = ((Plan)selection[0]).createProcessInstance();
            pi.start();
            processStarted = true;

            displayProcessInstance(pi); 
            displayProcessInstance(pi); 
            _organizer.displayList(PROCESS_LIST);

            // select the new process only for the other organizer filters
            OrganizerApplet oa = (OrganizerApplet) AppletList.getApplet("Organizer");
            int selFilterIndex = oa.getSelectedFilter();
            if(selFilterIndex != 5 && selFilterIndex != 2 && selFilterIndex != 21) 
            {
                 _organizer.setSelection(new Object[] {_process});
            }
            
            // Set directly, because for the excluded filters the organizer selection was not set
            // above.
            _orgHasSelection = true;
            _organizerView = PROCESS_LIST;
            setCommands();

            processStarted = false;
	}
        catch(Exception e)
        {
            Log.println(0, "AppLogic.createProcess: " + e);
            WindowUtil.errDlg(ErrorMessage.ERROR_WHILE_PROCESS_CREATION, e);
        }
    }

    /**
     * Loads a process instance by id, shows it and selects it in the process list, then puts its
     * id in the organizer's status line. The selection uses _process, which displayProcessInstance
     * has just set to the loaded instance.
     */
    public void goToProcess(long procId)
    {
        Log.println(2, "AppLogic.goToProcess");
        ProcessInstance pi = null;
        try
        {
            pi = WFObjectFactory.getProcessInstance(procId, _session);
            processStarted = true;
            displayProcessInstance(pi);
            _organizer.displayList(PROCESS_LIST);
            _organizer.setSelection(new Object[] {_process});

            _orgHasSelection = true;
            _organizerView = PROCESS_LIST;
            setCommands();
            processStarted = false;
            
            ((OrganizerApplet)_organizer).setStatus(this._ui.msgCat.getMsg("Go To Process")+" : "+pi.getId());
            
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.goToProcess: " + e);
            WindowUtil.errDlg(ErrorMessage.PROCESS_LOCATION_FAILED, e);
        }
        return;

    }

    /**
     * Stores a never-saved definition. The name dialog supplies name and description, validation
     * may ask for confirmation, and createProcessDef returns the stored definition, which replaces
     * _plan. A cancelled dialog, a refused confirmation or a failure returns with
     * EDITING_NEWTEMPLATE still set. On success the edit state ends, the new definition is
     * selected, and the viewer toolbar and organizer tabs are refreshed.
     */
    private synchronized void saveNewTemplate()
    {
        Log.println(2, "AppLogic.saveNewTemplate");
        _plan.setWFSession(_session);
        SaveAsDlg dlg = new SaveAsDlg(_parentFrame, true, _plan);
        WindowUtil.center(dlg);
        displayModal(dlg);
        dlg.dispose();
        if(dlg.operationCanceled())
        {
            return;
        }
        try
        {
            setWaitCursor();
            _plan.setName(dlg.getPlanName());
            _plan.setDesc(dlg.getPlanDesc());
            
            //pre-commit check
            String errMsg = _plan.validateProcessDef();
            if (errMsg.length()>0)
            {
                int resp = WindowUtil.showMsgDlg(_parentFrame, errMsg+"\n"+ErrorMessage.getErrorString(ErrorMessage.REQUEST_TO_SAVE_WITH_NO_CHANGE), ErrorMessage.getErrorString(ErrorMessage.SAVE_CONFIRMATION), 2, 4);
                if (resp == 3)
                {                                    
                    setNormalCursor();
                    return;
                }
            }
            
            
            _plan = _plan.createProcessDef();
            _selectedNode = null;
            setEditState(EDITING_NOTHING);
        }
        catch(Exception e)
        {
            setNormalCursor();
            Log.println(0, "AppLogic.saveNewTemplate: " + e);
            WindowUtil.errDlg(ErrorMessage.CREATE_TEMPLATE_FAILED, e);
            return;
        }
        setNormalCursor();
        selectNewTemplate();
        ((GVApplet) _gpui).checkToolbar();
        setCommands();
        OrganizerApplet organizerApplet = (OrganizerApplet) AppletList.getApplet("Organizer");
        organizerApplet.updateTabPainting();
    }

    /**
     * Shows _plan and selects it in the template list. _ignoreOrgSelection is raised around
     * setSelection so the resulting selectionChanged does not redraw the plan that
     * updateGraphicalViews has just drawn. Afterwards the organizer counts as having a selection
     * in the template list.
     */
    private synchronized void selectNewTemplate()
    {
        Log.println(2, "AppLogic.selectNewTemplate");
        
        
        setEditState(EDITING_NOTHING);
        _ignoreOrgSelection = true;
        updateGraphicalViews();
        if(_organizer.getSelection().length > 0)
        {
            _orgHasSelection = true;
        }
        _organizer.setSelection(new Object[] {_plan});
        _orgHasSelection = true;
        _organizerView = TEMPLATE_LIST;
        setCommands();
        _ignoreOrgSelection = false;
        
        
           
    }

    /**
     * First phase of creating a definition. It clears the organizer selection in the work-item
     * list, replaces _plan with a blank plan and records PENDING_TEMPLATEEDIT. If the graphical
     * page is already the target, the second phase runs now; otherwise setGraphicalViewer runs it
     * when the loaded viewer reports. _ignoreOrgSelection stays raised during the edit and is
     * lowered when the edit is saved or cancelled.
     */
    public synchronized void editNewTemplate()
    {
        Log.println(2, "AppLogic.editNewTemplate");
        if(!promptToEndEdit())
        {
            return;
        }
        _ignoreOrgSelection = true;
        if(_organizer == null)
        {
            // With no organizer yet, the named applet is looked up and its look and feel refreshed
            // before it is registered. setOrganizer also resets _organizerView to the work-item
            // list.
            Component organizer = (Component) AppletList.getApplet("Organizer");
            if(organizer != null)
            {
                SwingUtilities.updateComponentTreeUI(organizer);
            }
            setOrganizer((Organizer) organizer);
        }
        _organizer.displayList(WORKITEM_LIST);
        _organizer.setSelection(new Object[0]);
        _orgHasSelection = false;
        _plan = newPlan();
        _pending = PENDING_TEMPLATEEDIT;
        _gpui.setWFSession(getWFSession());
        boolean viewChanged = setView(GRAPHICAL_VIEW);
        if(!viewChanged)
        {
            editNewTemplatePhase2();
            setCommands();
        }

    }

    /**
     * Second phase: draws the blank plan and starts the viewer's edit. Only on success does the
     * state become EDITING_NEWTEMPLATE; a failure leaves the edit state unchanged.
     */
    private synchronized void editNewTemplatePhase2()
    {
        Log.println(2, "AppLogic.editNewTemplatePhase2");
        if(_gpui == null)
        {
            GraphicalView gviewer = (GraphicalView) AppletList.getApplet("GPUI");
            if(gviewer != null)
            {
				setGraphicalViewer(gviewer);
            }
        }
        updateGraphicalViews();
        try
        {
            _gpui.startEdit();
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.editNewTemplatePhase2: " + e);
            WindowUtil.errDlg(ErrorMessage.PLAN_START_EDIT_FAILED, "[new Process Definition]", e);
            return;
        }
        
        setEditState(EDITING_NEWTEMPLATE);
    }

    /**
     * Opens a work item from the organizer. Its process instance goes into the thumbnail with the
     * item's node instance selected, _plan becomes that process's definition, and the work-item
     * page is loaded, where setDocView and setDocViewResp pick up _workitem. When the graphical
     * page is the target, the previously shown process is first closed in the viewer. If the
     * process cannot be reached, the organizer selection is cleared; a later failure clears all
     * three selections and reloads the organizer list.
     */
    public synchronized void displayWorkItem(WorkItem workitem)
    {
        Log.println(2, "AppLogic.displayWorkItem");
        _workitem = workitem;
        if(_targetView == GRAPHICAL_VIEW)
        {
            if(_process != null)
		{
			try
			{
				_gpui.closeProcessInstance(_process);
			}
			catch(Exception e)
			{
				Log.println(0, "AppLogic.displayWorkItem: " + e);
				WindowUtil.errDlg(ErrorMessage.CLOSE_PROCESS_INSTANCE_FAILED, e);
			}
		}
        }
        try
        {
            _process = _workitem.getProcessInstance();
        }
        catch(Exception e)
        {
            _organizer.setSelection(new Object[0]);
            Log.println(0, "AppLogic.displayWorkItem: " + e);
            WindowUtil.errDlg(ErrorMessage.GET_PROCESS_INSTANCE_FAILED, e);
            return;
        }
      
        try
        {
            _thumbnail.openProcessInstance(_process);
            _plan = getPlan(_process);
            _selectedNode = _workitem.getNodeInstance();
            Object[] selection = { _selectedNode };
            _thumbnail.setSelection(selection);
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.displayWorkItem: " + e);
            WindowUtil.errDlg(ErrorMessage.ACCESS_WORKITEM_FAILED, e);
            _organizer.setSelection(new Object[0]);
            _gpui.setSelection(new Object[0]);
            _thumbnail.setSelection(new Object[0]);
            try
            {
                _organizer.updateList();
            }
            catch(ModelException me)
            {
                Log.println(0, "AppLogic.displayWorkItem: " + me);
                WindowUtil.errDlg(ErrorMessage.ORGANIZER_PANEL_ERROR, e);
            }
            setEditState(EDITING_NOTHING);
            setCommands();
            return;
        }
      
        // Each successful call loads the page, because setView reloads the work-item page on every
        // request.
        setView(WORKITEM_VIEW);
        setEditState(EDITING_NOTHING);
        setCommands();
    }

    /**
     * Public entry for showing a definition. The plan is recorded as pending and drawn now when
     * the graphical page is already the target, or later when the loaded viewer reports.
     */
    protected synchronized void displayTemplate(Plan plan)
    {
        Log.println(2, "AppLogic.displayTemplate");
        _plan = plan;
        _pending = PENDING_TEMPLATEDISPLAY;
        boolean viewChanged = setView(GRAPHICAL_VIEW);
        if(!viewChanged)
        {
            setWaitCursor();
            displayTemplate();
            setNormalCursor();
            setCommands();
        }
    }

    /**
     * Deferred drawing of _plan. In the work-item list with a work item still selected, nothing is
     * drawn and the edit state is left as it is. A null or empty selection falls through and
     * draws.
     */
    private synchronized void displayTemplate()
    {
        Log.println(2, "AppLogic.displayTemplate");
        if(_organizerView == WORKITEM_LIST)
        {
            Object obj[] = _organizer.getSelection();

            if(obj == null || obj.length == 0)
            {
            }
            else
            {
                return;
            }

        }
        updateGraphicalViews();
        setEditState(EDITING_NOTHING);
        setCommands();
    }

    public void displayDocAssocDlg()
    {
        Log.println(2, "AppLogic.displayDocAssocDlg");
        MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
        AssociationDlg dlg = new AssociationDlg(_parentFrame, msgCat.getMsg("Document Association"), true, _docRepos);
        WindowUtil.center(dlg);
        displayModal(dlg);
        dlg.dispose();
    }

    public void displayUserProfile()
    {
        Log.println(2, "AppLogic.displayUserProfile");
        UserProfileDlg dlg = new UserProfileDlg(_parentFrame, _directoryServices, _docRepos, _user);
        WindowUtil.center(dlg);
        displayModal(dlg);
        dlg.dispose();
    }

    /**
     * These four viewer commands cast the viewer to GVApplet and forward the call. editTemplate,
     * copyTemplate, editProcess and organizer selections call Identity first.
     */
    public void ZoomIn()
    {
        Log.println(2, "AppLogic.ZoomIn");
        ((GVApplet) _gpui).ZoomIn();
    }

    public void ZoomOut()
    {
        Log.println(2, "AppLogic.ZoomOut");
        ((GVApplet) _gpui).ZoomOut();
    }

    public void Identity()
    {
        Log.println(2, "AppLogic.Identity");
        ((GVApplet) _gpui).Identity();
    }

    public void printing()
    {
        Log.println(2, "AppLogic.printing");
        ((GVApplet) _gpui).pagesToPrint();
    }

    /**
     * The dialog works on the current process and on this object. Exceptions raised while building
     * it become an error dialog.
     */
    public void displayProcessProp()
    {
        Log.println(2, "AppLogic.displayProcessProp");
        try
        {
            ProcessPropertiesDlg dlg = new ProcessPropertiesDlg(_parentFrame, _process, this);
            WindowUtil.center(dlg);
            displayModal(dlg);
            dlg.dispose();
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.displayProcessProp: " + e);
            WindowUtil.errDlg(ErrorMessage.REQUIRED_PROCESS_INFORMATION_MISSING, e);
        }
    }

    public void displayProcessHistory()
    {
        Log.println(2, "AppLogic.displayProcessHistory");
        try
        {
            // The definition is fetched again from the process's template id. If that fails,
            // getPlan has already shown an error and null goes to the dialog.
            ProcessHistoryDlg dlg = new ProcessHistoryDlg(_parentFrame, getPlan(_process), _process);
            WindowUtil.center(dlg);
            displayModal(dlg);
            dlg.dispose();
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.displayProcessHistory: " + e);
            WindowUtil.errDlg(ErrorMessage.REQUIRED_PROCESS_INFORMATION_MISSING, e);
        }
    }

    public void displayTemplateProp()
    {
        Log.println(2, "AppLogic.displayTemplateProp");
        try
        {
            TemplatePropertiesDlg dlg = new TemplatePropertiesDlg(_parentFrame, _plan, this);
            WindowUtil.center(dlg);
            displayModal(dlg);
            dlg.dispose();
        }
        catch(Exception e)
        {
            MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
            Log.println(0, "AppLogic.displayTemplateProp: " + e);
            WindowUtil.errDlg(msgCat.getMsg("Process Definition Properties"), e);
        }
    }

    /**
     * Picks the properties dialog from the selected node's type. The instance variant is used when
     * the node is a NodeInstance, which is the case while a process instance is shown, and the
     * definition variant otherwise. Subprocess, remote subprocess and chained nodes share one
     * dialog class, and condition, AND, OR and start nodes have one dialog each. Other types, such
     * as the exit node, show an error and no dialog; a null selection throws and ends in the error
     * dialog below.
     */
    public void displayActivityProp()
    {
        Log.println(2, "AppLogic.displayActivityProp");
        try
        {
            JDialog dlg = null;
            int type = _selectedNode.getType();
            if(type == Node.TYPE_ACTIVITY)
            {
                if(_selectedNode instanceof NodeInstance)
                {
                    dlg = new ActivityInstancePropertiesDlg(_parentFrame, (NodeInstance) _selectedNode, this);
                }
                else
                {
                    dlg = new ActivityPropertiesDlg(_parentFrame, _selectedNode, this);
                }
            }
            else if(type == Node.TYPE_VOTING_ACTIVITY)
            {
                if(_selectedNode instanceof NodeInstance)
                {
                    dlg = new VotingActivityInstancePropertiesDlg(_parentFrame, (NodeInstance) _selectedNode, this);
                }
                else
                {
                    dlg = new VotingActivityPropertiesDlg(_parentFrame, _selectedNode, this);
                }
            }
            else if(type == Node.TYPE_CONDITION)
            {
                dlg = new CondNodeDlg(_parentFrame, _selectedNode, this);
            }
            else if(type == Node.TYPE_AND)
            {
                dlg = new AndNodeDlg(_parentFrame, _selectedNode, this);
            }
            else if(type == Node.TYPE_OR)
            {
                dlg = new OrNodeDlg(_parentFrame, _selectedNode, this);
            }
            else if(type == Node.TYPE_START)
            {
                dlg = new StartNodeDlg(_parentFrame, _selectedNode, this);
            }
            else if(type == Node.TYPE_SUB_PROCESS || type == Node.TYPE_REMOTE_SUB_PROCESS || type == Node.TYPE_CHAINED_PROCESS)
            {
                if(_selectedNode instanceof NodeInstance)
                {
                    dlg = new SubProcessPropertiesDlg(_parentFrame, (NodeInstance) _selectedNode, this);
                }
                else
                {
                    dlg = new SubProcessPropertiesDlg(_parentFrame, _selectedNode, this);
                }
            }
            else if(type == Node.TYPE_DELAY)
            {
                if(_selectedNode instanceof NodeInstance)
                {
                    dlg = new DelayNodePropertiesDlg(_parentFrame, (NodeInstance) _selectedNode, this);
                }
                else
                {
                    dlg = new DelayNodePropertiesDlg(_parentFrame, _selectedNode, this);
                }
            }
            else
            {
                Log.println(0, "AppLogic.displayActivityProp: unknown type");
                WindowUtil.errDlg(ErrorMessage.REQUIRED_PLAN_INFORMATION_MISSING, "unknown type");
            }

            if(dlg != null)
            {
                WindowUtil.center(dlg);
                displayModal(dlg);
                dlg.dispose();
            }
        }
        catch(Exception e)
        {
            MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
            Log.println(0, "AppLogic.displayTemplateProp: " + e);
            WindowUtil.errDlg(msgCat.getMsg("Activity Properties"), e);
        }
    }

    /**
     * Deferred step that draws _process: it opens the instance in the viewer and the thumbnail and
     * sets _plan to its definition. Without a login it only reports, and with _process null it
     * draws nothing. A failure clears the organizer selection and sets _process to null. The edit
     * state ends in every case.
     */
    private synchronized void displayProcessInstance()
    {
        Log.println(2, "AppLogic.displayProcessInstance");
        try
        {
            if(!_loggedIn)
            {
                Log.println(0, "AppLogic.displayProcessInstance: not logged in");
                WindowUtil.errDlg(ErrorMessage.OPEN_PROCESS_INSTANCE_FAILED, "not logged in");
                return;
            }
		if (_process != null)
        {
			if(!(_process instanceof ProcessInstance))
			{
				return;
			}
            
		_gpui.openProcessInstance(_process);
	
		_thumbnail.openProcessInstance(_process);                    
	
		_plan = getPlan(_process);
	
		}
		}
        catch(Exception e)
        {
            _organizer.setSelection(new Object[0]);
            Log.println(0, "AppLogic.displayProcessInstance: " + e);
            WindowUtil.errDlg(ErrorMessage.OPEN_PROCESS_INSTANCE_FAILED, e);
            _process = null;
        }
        setEditState(EDITING_NOTHING);
    }

    /**
     * Looks up the definition by the process's template id. A failure and a null result are both
     * reported, and null is returned.
     */
    private Plan getPlan(ProcessInstance process)
    {
        Log.println(2, "AppLogic.getPlan");
        Plan plan = null;
        try
        {
            long planid = process.getTemplateId();
            plan = WFObjectFactory.getPlan(planid, _session);
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.getPlan: " + e);
            WindowUtil.errDlg(ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_DEFINITION, e);
            return plan;
        }
        if(plan == null)
        {
            Log.println(0, "AppLogic.getPlan: not found");
            WindowUtil.errDlg(ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_DEFINITION, "not found");
        }
        return plan;
    }

    /**
     * Public entry: records the process and PENDING_PROCESSDISPLAY, then draws now if the
     * graphical page is already the target, or waits for setGraphicalViewer.
     */
    public synchronized void displayProcessInstance(ProcessInstance process)
    {
        Log.println(2, "AppLogic.displayProcessInstance");
            try {
                _process = process;
                _pending = PENDING_PROCESSDISPLAY;
                boolean viewChanged = setView(GRAPHICAL_VIEW);
                if (!viewChanged) {
                    displayProcessInstance();
                    setCommands();
                }
            } catch (Exception e) {
                _organizer.setSelection(new Object[0]);
                Log.println(0, "AppLogic.displayProcessInstance: " + e);
                WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e);
                _process = null;
            }
    }


   

	/**
	 * Shows a process, then marks the given node in the viewer and the thumbnail. When the page
	 * must load first, the selection goes to the viewer object currently held.
	 */
	private synchronized void displayProcessInstance(ProcessInstance process, Node selectedNode)
    {
        Log.println(2, "AppLogic.displayProcessInstance");
        displayProcessInstance(process);
        Object[] selection = { selectedNode };
        _gpui.setSelection(selection);
        _gpuiHasSelection = true;
        _thumbnail.setSelection(selection);
    }

    /**
     * Opens the shown process instance for editing, and _plan becomes the process's own plan.
     * EDITING_PROCESS is set only when both calls succeed.
     */
    public void editProcess()
    {
        Log.println(2, "AppLogic.editProcess");
        Identity();
        try
        {
            _gpui.startEdit();
            _plan = _process.getPlan();
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.editProcess: " + e);
            WindowUtil.errDlg(ErrorMessage.PROCESS_INSTANCE_EDIT_FAILED, e);
            return;
        }

        setEditState(EDITING_PROCESS);
        setCommands();
    }

    /**
     * A failed cancel returns with EDITING_PROCESS still set, so promptToEndEdit keeps asking.
     */
    public synchronized void cancelProcessEdit()
    {
        Log.println(2, "AppLogic.cancelProcessEdit");
        try
        {
            _gpui.cancelEdit();
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.cancelProcessEdit: " + e);
            WindowUtil.errDlg(ErrorMessage.CANCEL_EDIT_FAILED, e);
            return;
        }
        _ignoreOrgSelection = false;
        _selectedNode = null;
        setEditState(EDITING_NOTHING);
        setCommands();
    }

    /**
     * Validates the process's plan, asks for confirmation when there are problems, then commits
     * the viewer's edit. A refused confirmation or a failed commit returns with EDITING_PROCESS
     * still set, which promptToEndEdit treats as an edit that has not ended.
     */
    public synchronized void saveProcess()
    {
        Log.println(2, "AppLogic.saveProcess");
        try
        {
            setWaitCursor();
             
             //pre-commit check
            String errMsg = _process.getPlan().validateProcessDef();
            if (errMsg.length()>0)
            {
                int resp = WindowUtil.showMsgDlg(_parentFrame, errMsg+"\n"+ErrorMessage.getErrorString(ErrorMessage.REQUEST_TO_SAVE_WITH_NO_CHANGE), ErrorMessage.getErrorString(ErrorMessage.SAVE_CONFIRMATION), 2, 4);
                if (resp == 3)
                {                                    
                    setNormalCursor();
                    return;
                }
            }
            
            _gpui.commitEdit();
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.saveProcess: " + e);
            WindowUtil.errDlg(ErrorMessage.COMMIT_EDIT_FAILED, e);
            setNormalCursor();
            return;
        }
        _ignoreOrgSelection = false;
        setEditState(EDITING_NOTHING);
        setCommands();
        setNormalCursor();
    }

    public void activateActivity()
    {
        Log.println(2, "AppLogic.activateActivity");
        setSelectedNodeState(1);
    }

    public void deactivateActivity()
    {
        Log.println(2, "AppLogic.deactivateActivity");
        setSelectedNodeState(2);
    }

    /**
     * After a successful accept, the controls follow the rule setCommands applies to an accepted
     * item: only declining is offered, in the choice bar and as command 450, and the choice bar's
     * choices become usable. A failure leaves the controls unchanged.
     */
    public void acceptActivity()
    {
        Log.println(2, "AppLogic.acceptActivity");
        if(_workitem != null)
        {
            try
		{
			_workitem.accept();
            _docViewResp.setAcceptDeclineButtons(false, true);      
            _ui.setCommandEnabled(440, false);
            _ui.setCommandEnabled(450, true);
            _docViewResp.setChoicesEnabled(true);
		}
		catch(ModelException e)
		{
			Log.println(0, "AppLogic.acceptActivity: " + e);
			WindowUtil.errDlg(ErrorMessage.UNHANDLED_ACCEPT_EVENT, e);
			return;
		}
        }
    }

    /**
     * Mirrors acceptActivity for the declined state: only accepting stays offered and the choices
     * are disabled.
     */
    public void declineActivity()
    {
        Log.println(2, "AppLogic.declineActivity");
        if(_workitem != null)
        {
            try
		{
			_workitem.decline();
            _docViewResp.setAcceptDeclineButtons(true, false);
            _ui.setCommandEnabled(440, true);
            _ui.setCommandEnabled(450, false);
            _docViewResp.setChoicesEnabled(false);
		}
		catch(ModelException e)
		{
			Log.println(0, "AppLogic.declineActivity: " + e);
			WindowUtil.errDlg(ErrorMessage.UNHANDLED_DECLINE_EVENT, e);
			return;
		}
        }
    }

    /**
     * Lets other components set the two commands directly, outside setCommands; the next
     * setCommands call recomputes them.
     */
    public void setMenuButtons(boolean accept, boolean decline)
    {
        Log.println(2, "AppLogic.setMenuButtons");
        _ui.setCommandEnabled(440, accept);
        _ui.setCommandEnabled(450, decline);
    }

    /**
     * Shows a user picker in an OK/Cancel dialog and reassigns the work item to the chosen users.
     * Cancelling changes nothing, and without a work item nothing happens.
     */
    public void reassignActivity()
    {
        Log.println(2, "AppLogic.reassignActivity");
        if(_workitem != null)
        {
            
            OKCancelApplyDlg userSelectionDlg = new OKCancelApplyDlg(_parentFrame, _ui.msgCat.getMsg("USER_SELECTION_TITLE_KEY"));
            UserSelectionPanelReassign _userPanel = new UserSelectionPanelReassign(_parentFrame, this, true);
            _userPanel.setSize(500, 350);
            userSelectionDlg.addTab(_ui.msgCat.getMsg("USER_SELECTION_TAB_KEY"), null, _userPanel, _ui.msgCat.getMsg("USER_SELECTION_TAB_KEY"));
            WindowUtil.center(userSelectionDlg);
            displayModal(userSelectionDlg);
            userSelectionDlg.dispose();
            
            if(!userSelectionDlg.isUserCancel())
            {
                String[] user_list = _userPanel.getUsers();
                try
		{
			_workitem.reassignTo(user_list);
		}
		catch(ModelException e)
		{
			Log.println(0, "AppLogic.reassignActivity: " + e);
			WindowUtil.errDlg(ErrorMessage.UNHANDLED_REASSIGN_EVENT, e);
			return;
		}
                
            }
            
        }
    }

    /**
     * The panel's values are applied before startSubProcess. When the server requires acceptance,
     * the choice bar's choices are disabled afterwards, even when the dialog was cancelled.
     */
    public void createSubprocess()
    {
        Log.println(2, "AppLogic.createSubprocess");
        SubProcessPanel panel = new SubProcessPanel(_parentFrame, _workitem, this);
        
        panel.setSize(500, 350);
        OKCancelApplyDlg dlg = new OKCancelApplyDlg(_parentFrame, _ui.msgCat.getMsg("Create Subprocess"), panel);
        WindowUtil.center(dlg);

        displayModal(dlg);
        dlg.dispose();
        if(!dlg.isUserCancel())
        {
            panel.applyChanges();
            try
		{
			_workitem.startSubProcess();
		}
		catch(ModelException e)
		{
			Log.println(0, "AppLogic.createSubprocess: " + e);
			WindowUtil.errDlg(ErrorMessage.COULD_NOT_COMPLETE_SUBPROCESS_ACTIVITY, e);
			return;
		}
            
        }
        if(_bTWFServerAcceptRequired)
            _docViewResp.setChoicesEnabled(false);
        
    }

    /**
     * Forwards an integer state for the selected node to the viewer, 1 from activateActivity and 2
     * from deactivateActivity. Failures are shown as a node-modification error.
     */
    private void setSelectedNodeState(int state)
    {
        Log.println(2, "AppLogic.setSelectedNodeState");
        try
        {
            _gpui.setSelectedNodeState(state);
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.setSelectedNodeState: " + e);
            WindowUtil.errDlg(ErrorMessage.MODIFY_NODE_FAILED, e);
        }
    }

    /**
     * Owner of every dialog opened here, so it must be set before the first one, including the
     * dialog in logIn.
     */
    public synchronized void setParentFrame(JFrame frame)
    {
        Log.println(2, "AppLogic.setParentFrame");
        _parentFrame = frame;
    }

    /**
     * The viewer, the work-item bean and the choice bar arrive here once their page has loaded; the
     * wait cursor set by setView is reset here.
     */
    public synchronized void objectAvailable(Object object)
    {
        Log.println(2, "AppLogic.objectAvailable");
        // Objects of any other type only get the cursor reset below.
        if(object instanceof GVApplet)
		{
            setGraphicalViewer((GraphicalView) object);
        }
        else if(object instanceof WorkItemChoiceBar)
        {
            setDocViewResp((WorkItemChoiceBar) object);
        }
        else if(object instanceof WorkItemApplet)
        {
            setDocView((WorkItemApplet) object);
        }
        setNormalCursor();
    }

    /**
     * Must run before logIn, which reads applet parameters, and before setView, which resolves
     * pages against the applet's code base and shows them through its context.
     */
    public synchronized void setParentApplet(JApplet applet)
    {
        Log.println(2, "AppLogic.setParentApplet");
        _applet = applet;
		String _reposClassName = _applet.getParameter("DocRepositoryClassName");
		if(_reposClassName == null || _reposClassName.equals(""))
		{
			_reposClassName = "DocRepository";
		}
    }

    public void objectNotAvailable(Object object)
    {
        Log.println(2, "AppLogic.objectNotAvailable");
    }

    /**
     * Hands the work item to the work-item bean only when exactly one organizer item is selected;
     * otherwise the bean is left as it is.
     */
    protected synchronized void setDocView(WorkItemApplet wia)
    {
        Log.println(2, "AppLogic.setDocView");
        Object[] selection = _organizer.getSelection();
        if(selection != null && selection.length == 1)
        {
            wia.setWorkItem(_workitem);
        }
    }

    /**
     * Takes the choice bar once it reports, opens it on this object, gives it the work item and
     * whether the user is the assignee, and then decides whether its choices are enabled. With
     * acceptance required, only an accepted item qualifies, or an item waiting on a subprocess
     * whose fresh copy is accepted. Otherwise the assignee gets choices in the accepted, active,
     * voted or 0 states, and a waiting item again follows its fresh copy. Example: no acceptance
     * required, assignee, active: enabled; the same item assigned to someone else: disabled.
     */
    protected synchronized void setDocViewResp(WorkItemChoiceBar wicb)
    {
        Log.println(2, "AppLogic.setDocViewResp");
        _docViewResp = wicb;
        _docViewResp.open(this);
        Object[] selection = _organizer.getSelection();
        if(selection != null && selection.length == 1)
        {
            _docViewResp.setWorkItem(_workitem, ((_workitem.getAssignee()).equalsIgnoreCase(_user)));
        }
        _compMgr.setComponent("WorkItemChoiceBar", _docViewResp);
        try
        {
            if(_bTWFServerAcceptRequired)
            {
                if(_workitem.getState() == WorkItem.STATE_ACCEPTED)
                {
                    _docViewResp.setChoicesEnabled(true);
                }
                else
                    if(_workitem.getState() == WorkItem.STATE_WAITING_FOR_SUB_PROCESS)
                    {
                        // For an item waiting on a subprocess, the state comes from a copy fetched
                        // anew by id, not from _workitem.
                        WorkItem newWorkItem = WFObjectFactory.getWorkItem( _workitem.getId(), _session);
                        if(newWorkItem.getState() == WorkItem.STATE_ACCEPTED)
                            _docViewResp.setChoicesEnabled(true);
                        else _docViewResp.setChoicesEnabled(false);
                    }
                    else
                        _docViewResp.setChoicesEnabled(false);
            }
            else
            {
                if(_workitem.getAssignee().equalsIgnoreCase(getUser()) && (_workitem.getState() == WorkItem.STATE_ACCEPTED || _workitem.getState() == WorkItem.STATE_ACTIVE || _workitem.getState() == WorkItem.STATE_VOTED || _workitem.getState() == WorkItem.STATE_ACCEPTED || _workitem.getState() == 0))
                    _docViewResp.setChoicesEnabled(true);
                else if(_workitem.getState() == WorkItem.STATE_WAITING_FOR_SUB_PROCESS)
                {
                    WorkItem newWorkItem = WFObjectFactory.getWorkItem( _workitem.getId(), _session);
                    if(newWorkItem.getState() == WorkItem.STATE_ACCEPTED)
                        _docViewResp.setChoicesEnabled(true);
                    else _docViewResp.setChoicesEnabled(false);
                }
                else
                    _docViewResp.setChoicesEnabled(false);
            }
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.setDocViewResp: " + e);
            WindowUtil.errDlg(ErrorMessage.COULD_NOT_GET_WORKITEM_STATE, e);
        }
    }

    /**
     * Registers for the organizer's selection events and starts in the work-item list view. A null
     * organizer is stored without any registration.
     */
    public synchronized void setOrganizer(Organizer organizer)
    {
        Log.println(2, "AppLogic.setOrganizer");
        _organizer = organizer;
        if(_organizer != null)
        {
            _organizer.addSelectionListener(this);
            _compMgr.setComponent("Organizer", (Component)_organizer);
        }
        _organizerView = WORKITEM_LIST;
    }

    /**
     * Returns true when no edit is open or the edit has been ended. Otherwise it asks the user:
     * reply 1 saves, reply 3 discards the edit through cancelTemplateEdit, which also ends process
     * edits, and reply 6 beeps and returns false. Any other reply returns false and leaves the
     * edit open. Callers abort their action on false.
     */
    private boolean promptToEndEdit()
    {
        Log.println(2, "AppLogic.promptToEndEdit");
        String errorString;
        if(isEditState(EDITING_TEMPLATE))
        {
            errorString = ErrorMessage.getErrorString(ErrorMessage.REQUEST_TO_SAVE_THE_TEMPLATE);
        }
        else
        {
            if(isEditState(EDITING_PROCESS))
            {
                errorString = ErrorMessage.getErrorString(ErrorMessage.REQUEST_TO_SAVE_THE_PROCESS);
            }
            else
            {
                return true;
            }
        }
        int reply = WindowUtil.showMsgDlg(_parentFrame,errorString,"Edit Save",4,5);

		// Reply 1 saves. A save can stop short: validation refused, name dialog cancelled
		// or commit failed. That leaves an edit state set, which the check below detects
		// and turns into false.
		if(reply == 1)
		{
			if(isEditState(EDITING_TEMPLATE))
            {
                saveTemplate();
            }
            else
            {
                saveProcess();
            }
			if(isEditState(EDITING))
			{
            return false;
			}
            return true;
		}
        else
        {
        if(reply == 3)
        {
            cancelTemplateEdit();
            return true;
        }
        else
        {
            if(reply == 6)
            {
                Toolkit.getDefaultToolkit().beep();
                return false;
            }
        }
        }

		return false;
    }

    /**
     * Veto hook that runs before a selection changes; returning false keeps the old selection.
     * Only organizer and viewer events during an open edit call promptToEndEdit, and event types 1
     * and 5 never do. Thumbnail changes pass without a prompt.
     */
    public synchronized boolean selectionChanging(SelectionEvent event)
    {
        Log.println(2, "AppLogic.selectionChanging");
        SelectionSource source = (SelectionSource) event.getSource();
        boolean response = true;
        if(source.equals(_organizer) || source.equals(_gpui))
        {
            if(isEditState(EDITING) && (event.getType() != 1) && (event.getType() != 5))
            {
                response = promptToEndEdit();
            }
            
        }
        if(_isUsingCapeVision && (_docViewResp!=null))
        {
            _docViewResp.promptToSaveTime();
        }
        return response;
    }

    /**
     * Dispatches by source. Thumbnail and viewer mirror each other's selection, and a Node as the
     * first selected object becomes _selectedNode; viewer events also go to the double-click
     * handler. Organizer events of type 4 switch the list for categories 1, 2 or 3. Type 5 events
     * and events belonging to a list other than the current one are dropped. The rest open the
     * first selected item, or clear the view when nothing is selected.
     */
    public synchronized void selectionChanged(SelectionEvent event)
    {
        Log.println(2, "AppLogic.selectionChanged");
        SelectionSource source = (SelectionSource) event.getSource();
        Object[] selection = source.getSelection();
        int count = selection.length;
        int selType = event.getType();
        if(source.equals(_thumbnail))
        {
            // Without a node, the previous _selectedNode is kept; only the flag records that
            // nothing is selected.
            _gpuiHasSelection = count > 0 && selection[0] instanceof Node;
            _gpui.setSelection(selection);
            if(_gpuiHasSelection)
            {
                _selectedNode = (Node) selection[0];
            }
            setCommands();
        }
        else
        {
            if(source.equals(_gpui))
            {
                _gpuiHasSelection = count > 0 && selection[0] instanceof Node;
                _thumbnail.setSelection(selection);
                if(_gpuiHasSelection)
                {
                    _selectedNode = (Node) selection[0];
                }
                setCommands();
                handleGraphicalViewDoubleClickEvents(event);
            }
            else
            {
                if(source.equals(_organizer))
                {
                    Identity();
                    _orgHasSelection = count > 0;
                    if(selType == 4)
                    {
						int category = event.getCategory();
						if(category == 1)
						{
							_organizerView = WORKITEM_LIST;
						}
						else
						{
							if(category == 2)
							{
								_organizerView = TEMPLATE_LIST;
							}
							else
							{
								if(category == 3)
								{
									_organizerView = PROCESS_LIST;
								}
								else
								{
									Log.println(0, "AppLogic.selectionChanged: unknown category");
									WindowUtil.errDlg(ErrorMessage.ORGANIZER_PANEL_ERROR, "unknown category");
								}
							}
						}
                    }
                    else
                    {
                        // Type 1 events count only in the work-item list, type 3 only in the
                        // process list and type 2 only in the template list; type 5 is dropped in
                        // every list.
                        if((selType == 5) || (selType == 1 && _organizerView != WORKITEM_LIST) || (selType == 3
                                && _organizerView != PROCESS_LIST) || (selType == 2
                                && _organizerView != TEMPLATE_LIST))
                        {
                            return;
                        }
                    }
                    if(_orgHasSelection)
                    {
                        // Skipped while this class itself changes the organizer selection, or
                        // while a new definition is being drawn.
                        if(!_ignoreOrgSelection)
                        {
							// Only the first selected object opens, and only when its class
							// matches the current list.
							if(_organizerView == WORKITEM_LIST && selection[0] instanceof WorkItem)

							{
								displayWorkItem((WorkItem) selection[0]);
							}
							else
							{
								if(_organizerView == TEMPLATE_LIST && selection[0] instanceof Plan)
								{
									Plan plan = (Plan) selection[0];
									// Change Cursor to Wait Cursor
                                    ((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        			displayTemplate(plan);
									// Change Cursor to Default Cursor
                                    ((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
								}
								else
								{
									if(_organizerView == PROCESS_LIST && selection[0] instanceof ProcessInstance)
									{
                                                // a just started process is shown only in state 10
                                                if(processStarted)
                                                {
                                                    if(_process.getState() != 10)
                                                        return;
                                                    else
                                                    {
                                                        // The list entry is replaced by the instance this
                                                        // class holds, the one that was just started.
                                                        selection[0] = _process;
                                                    }
                                                }
                                                
                                                // Change Cursor to WAIT_CURSOR
                                                ((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                                displayProcessInstance((ProcessInstance) selection[0]);
                                                // Change Cursor back to default
                                                ((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
										    
									}
								}
							}
                            }
                            }
                            else
                            {
                                // Empty selection. In the process list the view is kept when the
                                // current filter is not 5, 2 or 21, unless the organizer reports
                                // an empty selection while no process has just been started; in
                                // every other case the view is cleared. Example: filter 7 with
                                // processStarted true keeps the view, and filter 5 clears it.
                                if(_organizerView == PROCESS_LIST)
                                {
                                    boolean specIndexFound = false;

                                    OrganizerApplet oa = (OrganizerApplet) AppletList.getApplet("Organizer");
                                    int selFilterIndex = oa.getSelectedFilter();

                                    if(selFilterIndex != 5
                                       &&  selFilterIndex != 2
                                       &&  selFilterIndex != 21
                                       )
                                    {
                                          specIndexFound = true;
                                    }
                                    
                                    Object obj[] = _organizer.getSelection();
                                    if(obj != null && obj.length <= 0 && !processStarted)
                                    {
                                        clearView();
                                        ((GVApplet) _gpui).checkToolbar();
                                    }
                                    else if(!specIndexFound)
                                    {
                                        clearView();
                                        ((GVApplet) _gpui).checkToolbar();
                                    }
								}
								else
								{
									clearView();
                                    ((GVApplet) _gpui).checkToolbar();
								}
							}
                }
                else
                {
                    Log.println(0, "AppLogic.selectionChanged: Source is unknown");
				    WindowUtil.errDlg(ErrorMessage.ORGANIZER_PANEL_ERROR, "unrecognized selection");
                }
            }
        }
    }

    /**
     * Moves this listener from the old thumbnail to the new one, registers the new one with the
     * component manager and shows the current plan in it when there is one. A null thumbnail only
     * detaches the old one.
     */
    public synchronized void setThumbnail(ThumbnailView thumbnail)
    {
        Log.println(2, "AppLogic.setThumbnail");
        if(_thumbnail != null)
		{
	        _thumbnail.removeSelectionListener(this);
		}
        _thumbnail = thumbnail;
        if(_thumbnail != null)
        {
            _thumbnail.addSelectionListener(this);
            _compMgr.setComponent("ProcessViewer", (Component)_thumbnail);
            if(_plan != null)
            {
				try
				{
					_thumbnail.setPlan(_plan);
				}
				catch(Exception e)
				{
					Log.println(0, "AppLogic.setThumbnail: " + e);
					WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e);
				}
            }
        }
    }

    /**
     * Runs when a viewer reports or is looked up by name. The old viewer is detached and closed,
     * the new one is opened and registered, and then the step recorded in _pending runs. Finally
     * _targetView is derived from the organizer: in the work-item list it becomes WORKITEM_VIEW,
     * with showDetailView_button set when the previous target was graphical so that command 610 is
     * offered; in the other lists it becomes GRAPHICAL_VIEW.
     */
    public synchronized void setGraphicalViewer(GraphicalView viewer)
    {
        Log.println(2, "AppLogic.setGraphicalViewer");
        if(_gpui != null)
		{
			_gpui.removeSelectionListener(this);
			_gpui.close();
		}
        _gpui = viewer;
        if(_gpui != null)
        {
			_gpui.addSelectionListener(this);
			_gpui.open(this);
			_compMgr.setComponent("ProcessEditor", (Component)_gpui);
        }
        if(_pending == PENDING_PROCESSDISPLAY)
        {
            displayProcessInstance();
        }
        else
        {
            if(_pending == PENDING_TEMPLATEDISPLAY)
            {
                displayTemplate();
            }
            else
            {
                if(_pending == PENDING_TEMPLATEEDIT)
                {
                    editNewTemplatePhase2();
                }
            }

        }

        if(_organizerView == WORKITEM_LIST)
        {
            if(_targetView == GRAPHICAL_VIEW)
            {
                showDetailView_button = true;
            }
            if(_targetView == WORKITEM_VIEW)
            {
                showDetailView_button = false;
            }
            _targetView = WORKITEM_VIEW;
        }
        else
        {
            _targetView = GRAPHICAL_VIEW;
        }
        setCommands();
	}


    /**
     * Closes the shown process in the thumbnail, and in the viewer when the graphical page is the
     * target, then shows a blank definition. If the page must load first, the blank plan is drawn
     * later as a pending template display; otherwise it is drawn now. _bNoProgDlg is raised only
     * around setView.
     */
    protected synchronized void clearView()
    {
        Log.println(2, "AppLogic.clearView");
        try
        {
            if(_process != null)
            {
                _thumbnail.closeProcessInstance(_process);
                if(_targetView == GRAPHICAL_VIEW)
                {
                    _gpui.closeProcessInstance(_process);
                }
            }
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.clearView: " + e);
            WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e);
        }
        _plan = newPlan();
        _bNoProgDlg = true;
        boolean viewChanged = setView(GRAPHICAL_VIEW);
        _bNoProgDlg = false;
        if(viewChanged)
        {
            _pending = PENDING_TEMPLATEDISPLAY;
        }
        else
        {
            updateGraphicalViews();
            setEditState(EDITING_NOTHING);
            setCommands();
        }
        ((GVApplet) _gpui).updateView();
    }

    protected synchronized void setEditState(int state)
    {
        Log.println(2, "AppLogic.setEditState");
        _editState = state;
    }

    /**
     * Example: with _editState at EDITING_NEWTEMPLATE, asking for EDITING_NEWTEMPLATE,
     * EDITING_TEMPLATE or EDITING answers true, and asking for EDITING_OLDTEMPLATE or
     * EDITING_PROCESS answers false. With EDITING_NOTHING stored, only EDITING_NOTHING answers
     * true.
     */
    protected boolean isEditState(int state)
    {
        Log.println(2, "AppLogic.isEditState");
        if(_editState == state)
        {
            return true;
        }
        if((state == EDITING_TEMPLATE) && (_editState == EDITING_NEWTEMPLATE || _editState == EDITING_OLDTEMPLATE))
        {
            return true;
        }
        if((state == EDITING) && (_editState == EDITING_TEMPLATE || _editState == EDITING_NEWTEMPLATE || _editState == EDITING_OLDTEMPLATE || _editState == EDITING_PROCESS))
        {
            return true;
        }
        return false;
    }

    public JFrame getParentFrame() 
    {
        Log.println(2, "AppLogic.getParentFrame"); 
    
        return _parentFrame; 
    
    } 
    public int getTargetView() 
    {
        Log.println(2, "AppLogic.getTargetView"); 
    
        return _targetView; 
    
    } 
    /**
     * The setters below only store the value and do not call setCommands, so enabled commands
     * reflect the change only at the next setCommands call.
     */
    public void setTargetView(int view) 
    {
        Log.println(2, "AppLogic.setTargetView"); 
    
        _targetView = view; 
    
    } 
    public boolean getNoProgDlg() 
    {
        Log.println(2, "AppLogic.getNoProgDlg"); 
    
        return _bNoProgDlg; 
    
    } 
    public AppGui getAppGui() 
    {
        Log.println(2, "AppLogic.getAppGui"); 
    
        return _ui; 
    
    } 
    public WorkItem getWorkItem() 
    {
        Log.println(2, "AppLogic.getWorkItem"); 
    
        return _workitem; 
    
    } 
    public ComponentManager getComponentManager() 
    {
        Log.println(2, "AppLogic.getComponentManager"); 
    
        return _compMgr; 
    
    } 
    public WorkItemChoiceBar getWorkItemChoiceBar() 
    {
        Log.println(2, "AppLogic.getWorkItemChoiceBar"); 
    
        return _docViewResp; 
    
    } 
    public WFSession getSession() 
    {
        Log.println(2, "AppLogic.getSession"); 
    
        return _session; 
    
    } 
    public void setSession(WFSession sessionParam) 
    {
        Log.println(2, "AppLogic.setSession"); 
    
        _session = sessionParam; 
    
    } 
    public AppGui getUi() 
    {
        Log.println(2, "AppLogic.getUi"); 
    
        return _ui; 
    
    } 
    public void setLoggedIn(boolean loggedInParam) 
    {
        Log.println(2, "AppLogic.setLoggedIn"); 
    
        _loggedIn = loggedInParam; 
    
    } 
    public boolean getLoggedIn() 
    {
        Log.println(2, "AppLogic.getLoggedIn"); 
    
        return _loggedIn; 
    
    } 
    public boolean isLoggedIn() 
    {
        Log.println(2, "AppLogic.isLoggedIn"); 
    
        return _loggedIn; 
    
    } 
    public void setUser(String userParam) 
    {
        Log.println(2, "AppLogic.setUser"); 
    
        _user = userParam; 
    
    } 
    public String getUser() 
    {
        Log.println(2, "AppLogic.getUser"); 
    
        return _user; 
    
    } 
    
    public Organizer getOrganizer() 
    {
        Log.println(2, "AppLogic.getOrganizer"); 
    
        return _organizer; 
    
    } 
    public GraphicalView getGpui() 
    {
        Log.println(2, "AppLogic.getGpui"); 
    
        return _gpui; 
    
    } 
    public void setDms(DMS dmsParam) 
    {
        Log.println(2, "AppLogic.setDms"); 
    
        _dms = dmsParam; 
    
    } 
    public DMS getDms() 
    {
        Log.println(2, "AppLogic.getDms"); 
    
        return _dms; 
    
    } 
    public void setDocRepository(DocRepository docReposParam) 
    {
        Log.println(2, "AppLogic.setDocRepository"); 
    
        _docRepos = docReposParam; 
    
    } 
    public void setDirectoryServices(DirectoryServices directoryServicesParam) 
    {
        Log.println(2, "AppLogic.setDirectoryServices"); 
    
        _directoryServices = directoryServicesParam; 
    
    } 
    public void setRoleManager(TWFRoleManager twfRoleManagerParam) 
    {
        Log.println(2, "AppLogic.setRoleManager"); 
    
        _twfRoleManager = twfRoleManagerParam; 
    
    } 
    public void setGpuiHasSelection(boolean gpuiHasSelectionParam) 
    {
        Log.println(2, "AppLogic.setGpuiHasSelection"); 
    
        _gpuiHasSelection = gpuiHasSelectionParam; 
    
    } 
    public boolean getGpuiHasSelection() 
    {
        Log.println(2, "AppLogic.getGpuiHasSelection"); 
    
        return _gpuiHasSelection; 
    
    } 
    public void setSelectedNode(Node selectedNodeParam) 
    {
        Log.println(2, "AppLogic.setSelectedNode"); 
    
        _selectedNode = selectedNodeParam; 
    
    } 
    public ThumbnailView getThumbnail() 
    {
        Log.println(2, "AppLogic.getThumbnail"); 
    
        return _thumbnail; 
    
    } 
    public void setOrgHasSelection(boolean orgHasSelectionParam) 
    {
        Log.println(2, "AppLogic.setOrgHasSelection"); 
    
        _orgHasSelection = orgHasSelectionParam; 
    
    } 
    public boolean getOrgHasSelection() 
    {
        Log.println(2, "AppLogic.getOrgHasSelection"); 
    
        return _orgHasSelection; 
    
    } 
    /**
     * These expose the private list and edit constants so other classes can compare them with
     * getOrganizerView and similar values.
     */
    public int getWORKITEM_LIST() 
    {
        Log.println(2, "AppLogic.getWORKITEM_LIST"); 
    
        return WORKITEM_LIST; 
    
    } 
    public int getTEMPLATE_LIST() 
    {
        Log.println(2, "AppLogic.getTEMPLATE_LIST"); 
    
        return TEMPLATE_LIST; 
    
    } 
    public int getPROCESS_LIST() 
    {
        Log.println(2, "AppLogic.getPROCESS_LIST"); 
    
        return PROCESS_LIST; 
    
    } 
    public int getEDITING() 
    {
        Log.println(2, "AppLogic.getEDITING"); 
    
        return EDITING; 
    
    } 
    public int getOrganizerView() 
    {
        Log.println(2, "AppLogic.getOrganizerView"); 
    
        return _organizerView; 
    
    } 
    public void setOrganizerView(int organizerViewParam) 
    {
        Log.println(2, "AppLogic.setOrganizerView"); 
    
        _organizerView = organizerViewParam; 
    
    } 
    public Plan getPlan() 
    {
        Log.println(2, "AppLogic.getPlan"); 
    
        return _plan; 
    
    } 
    public boolean getIgnoreOrgSelection() 
    {
        Log.println(2, "AppLogic.getIgnoreOrgSelection"); 
    
        return _ignoreOrgSelection; 
    
    } 
    public DocRepository getDocRepos() 
    {
        Log.println(2, "AppLogic.getDocRepos"); 
    
        return _docRepos; 
    
    } 
    public Node getSelectedNode() 
    {
        Log.println(2, "AppLogic.getSelectedNode"); 
    
        return _selectedNode; 
    
    } 
    
    
    /**
     * Bound to the chooser in fc. fileName holds the default name set by the last export, so the
     * import choosers restore that name as well.
     */
    class FcPropertyChangeListner implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent pce) {
            String propName = pce.getPropertyName();
            // keep the default file name when a directory gets selected
            if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(propName)) {
                File file = (File) pce.getNewValue();
                if (file != null && file.isDirectory()) {
                    fc.setSelectedFile(new File(fileName));
                }
            }
        }
    }

    /**
     * Lists files with the given extension or .xml, compared without regard to case, plus
     * directories so the user can move between folders; the description is the label shown in the
     * chooser. Example: with ".bpel", "flow.BPEL", "flow.xml" and any folder are listed, but
     * "flow.xpdl" is not.
     */
    static class MyFilter extends FileFilter {
        String _fExtens=null;
        String _fType=null;
        private final AppLogic _appLogic;

        public MyFilter(AppLogic appLogic, String fExtens, String fType) {
            _appLogic = appLogic;
            _fExtens = fExtens;
            _fType = fType;
        }

        public boolean accept(File file) {
            if( file.getName().toLowerCase().endsWith(_fExtens)) {
                return true;
            } else if (file.getName().toLowerCase().endsWith(".xml")) {
                return true;
            } else if(file.isDirectory()) {
                return true;
            }
            return false;
        }

        public String getDescription() { return _fType; }
    }

    /**
     * Sets the wait cursor on each applet found under its registered name; an applet that has not
     * loaded yet is skipped.
     */
    private void setWaitCursor()
    {
        Log.println(2, "AppLogic.setWaitCursor");
        OrganizerApplet oa = (OrganizerApplet) AppletList.getApplet("Organizer");
        if (oa != null) {
            oa.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        GVApplet gv = (GVApplet) AppletList.getApplet("GPUI");
        if (gv != null) {
            gv.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        TNApplet tn = (TNApplet) AppletList.getApplet("Thumbnail");
        if (tn != null) {
            tn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        WorkItemChoiceBar dvr = (WorkItemChoiceBar) AppletList.getApplet("DocviewResp");
        if (dvr != null) {
            dvr.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        AppGui ag = (AppGui) AppletList.getApplet("Toolbar");
        if (ag != null) {
            ag.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    /**
     * Restores the default cursor on the same applets that setWaitCursor covers.
     */
    private void setNormalCursor()
    {
        Log.println(2, "AppLogic.setNormalCursor");
        OrganizerApplet oa = (OrganizerApplet) AppletList.getApplet("Organizer");
        if (oa != null) {
            oa.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        GVApplet gv = (GVApplet) AppletList.getApplet("GPUI");
        if (gv != null) {
            gv.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        TNApplet tn = (TNApplet) AppletList.getApplet("Thumbnail");
        if (tn != null) {
            tn.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        WorkItemChoiceBar dvr = (WorkItemChoiceBar) AppletList.getApplet("DocviewResp");
        if (dvr != null) {
            dvr.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        AppGui ag = (AppGui) AppletList.getApplet("Toolbar");
        if (ag != null) {
            ag.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Double-click navigation in the viewer. Event type 2 on a subprocess or chained node of a
     * definition looks up the named definition and shows it, preferring the first result in state
     * 1 and otherwise taking the last result: states 0, 1, 1 pick the second result, and states 0,
     * 2 pick the last. Type 3 on a subprocess or chained node instance shows the instance it
     * started; if that fails, a warning is shown.
     */
    private void handleGraphicalViewDoubleClickEvents(SelectionEvent evt)
    {
        if(evt.getSource().equals(_gpui))
        {
            if(evt.getType() == 2)
            {
                // sub or chained node
                if(_selectedNode instanceof SubProcessNode || _selectedNode instanceof ChainedProcessNode)
                {
                    WFObjectList lister = null;

                    try
                    {
                        // Change Cursor to Wait Cursor
                        ((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        String lookingForPlanName;
                        if (_selectedNode instanceof SubProcessNode) {
                            lookingForPlanName = ((SubProcessNode)_selectedNode).getSubPlanName();
                        } else {
                            lookingForPlanName = ((ChainedProcessNode)_selectedNode).getChainedPlanName();
                        }
                        lister = WFObjectFactory.getWFObjectList(OrganizerApplet.m_wfs);
                        // The name is compared as a quoted literal, so it is wrapped in single
                        // quotes.
                        lister.addFilter(2, "=", "'" + lookingForPlanName + "'" );
                        lister.openBatchedList(8);
                        // Only one batch is read, so definitions beyond it are not considered.
                        Object[] rslt = lister.getNextBatch(999);
                        if (rslt != null && rslt.length>0) {
                            Plan preferred = (Plan)rslt[rslt.length - 1];
                            for (int i=0;i<rslt.length;i++){
                                if (((Plan)rslt[i]).getState()==1) {
                                    preferred = (Plan)rslt[i];
                                    break;
                                }
                            }
                            _organizer.setSelection(new Object[] {preferred});
                            displayTemplate(preferred);
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.println(0, "AppLogic.handleGraphicalViewDoubleClickEvents: " + ex);
                        WindowUtil.errDlg(ErrorMessage.COULD_NOT_FIND_THE_SUBPROCESS, ex);
                    } finally  {
                        // The list is closed even after a failure; an error while closing is only
                        // logged.
                        if (lister != null) try {
                            lister.closeList();
                        } catch(ModelException swallowEx) {
                            Log.println(0, "AppLogic.handleGraphicalViewDoubleClickEvents: " + swallowEx);
                        }
                    }
                    // Change Cursor back to default
                    ((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
            else if (evt.getType() == 3)
            {
                if (_selectedNode instanceof SubProcessNodeInstance || _selectedNode instanceof ChainedProcessNodeInstance)
                {
                    try
                    {
                        // Change Cursor to Wait Cursor
                        ((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        ProcessInstance showProcess;
                        if (_selectedNode instanceof SubProcessNodeInstance) {
                            showProcess = ((SubProcessNodeInstance)_selectedNode).getSubProcessInstance();
                        } else {
                            showProcess = ((ChainedProcessNodeInstance)_selectedNode).getChainedProcessInstance();
                        }
                        _organizer.setSelection(new Object[] {showProcess});
                        displayProcessInstance(showProcess);
                        // Change Cursor back to default
                        ((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                    catch (Exception ex)
                    {
                        // Change Cursor back to default
                        ((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        Log.println(0, "AppLogic.handleGraphicalViewDoubleClickEvents: " + ex);
                        WindowUtil.errDlg(_ui.msgCat.getMsg("Warning"), ErrorMessage.SUBPROCESS_INSTANCE_DOES_NOT_EXIST);
                    }
                }
            }
        }
    }


	/**
	 * Forwards toolbar visibility to the viewer when one is set; before that, the call does
	 * nothing.
	 */
	public void setGvToolbar(int type, boolean visible)
	{
		if (_gpui != null)
			((GVApplet)_gpui).setToolbar(type, visible);
	}



}
