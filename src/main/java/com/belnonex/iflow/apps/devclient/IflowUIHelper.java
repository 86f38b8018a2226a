/*
 * Connects a workflow client's toolbar to a graphical plan viewer, a work-item view and a workflow
 * server session. Login creates the session, document store, directory services and role manager
 * in a fixed order, then opens the graphical viewer. Most later actions read or replace the shared
 * _plan, _process, _workitem and _selectedNode fields and then call setCommands, which works out
 * from scratch which numbered toolbar commands are enabled. Switching views loads an HTML page
 * into a named frame, so displaying a plan or process is often deferred: the action is recorded in
 * _pending and replayed by setGraphicalViewer once the viewer applet announces itself through
 * objectAvailable. An edit-state field controls template and process editing, and import,
 * download, upload, new-template and logout actions first call promptToEndEdit so an open edit is
 * saved or dropped.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.GraphicalView;
import com.belnonex.iflow.gui.api.SelectionEvent;
import com.belnonex.iflow.gui.api.SelectionListener;
import com.belnonex.iflow.gui.api.SelectionSource;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.AssociationDlg;
import com.belnonex.iflow.gui.dmsview.CheckInDlg;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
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
 * IflowUIHelper.java
 * Provides methods needed to support the GUI
 */

public class IflowUIHelper
  implements WFApp,
             SelectionListener,
             AvailabilityListener
{
  // view flags
  public static final int GRAPHICAL_VIEW = 1;
  /**
   * These two values are what _targetView holds and what setView and setTargetArea accept; setView
   * loads planview.html for any value other than WORKITEM_VIEW, so an unknown value behaves like
   * the graphical view.
   */
  public static final int WORKITEM_VIEW = 2;

  // editstate flags
  private static final int EDITING_NOTHING = 0;
  /**
   * No code in this class passes EDITING_TEMPLATE to setEditState; isEditState treats it as a
   * grouped query that matches either the new-template or the old-template state.
   */
  private static final int EDITING_TEMPLATE = 1;
  private static final int EDITING_NEWTEMPLATE = 2;
  private static final int EDITING_OLDTEMPLATE = 3;
  private static final int EDITING_PROCESS = 4;
  /**
   * EDITING is likewise only a query value: isEditState(EDITING) is true for any template or
   * process edit, and setEditState is never given it in this class.
   */
  private static final int EDITING = 5;

  // organizer view flags
  private static final int TEMPLATE_LIST = 1;
  private static final int PROCESS_LIST = 2;
  /**
   * _organizerView takes one of these three values through setOrganizerView or goToProcess, and
   * setCommands tests it to decide which list-based commands apply.
   */
  private static final int WORKITEM_LIST = 3;

  // pending actions
  private static final int PENDING_PROCESSDISPLAY = 1;
  private static final int PENDING_TEMPLATEDISPLAY = 2;
  private static final int PENDING_TEMPLATEEDIT = 3;
  /**
   * Records which display action setGraphicalViewer must replay when a viewer registers: process
   * display, template display or new-template edit. It is set just before setView is called, and
   * nothing in this class sets it back to zero, so a later viewer registration replays the same
   * action again.
   */
  private int _pending;

  // private member variables
  private boolean _loggedIn = false;
  private int _editState;
  private int _targetView;
  private int _organizerView;
  /**
   * Raised by selectNewTemplate for the length of a view refresh, and by editNewTemplate until a
   * cancel or save clears it; other code reads it through getIgnoreOrgSelection.
   */
  private boolean _ignoreOrgSelection;
  /**
   * Set from outside through setOrgHasSelection and by goToProcess; almost every list-based
   * command in setCommands needs it to be true.
   */
  private boolean _orgHasSelection;
  /**
   * True when the viewer's first selected object is a Node; updateGraphicalViews clears it because
   * the old selection belongs to the previous drawing.
   */
  private boolean _gpuiHasSelection;
  private JApplet _applet;
  private JFrame _parentFrame;
  private DMS _dms;
  private Plan _plan;
  /**
   * Holds either a template Node or a running NodeInstance; setCommands and displayActivityProp
   * branch on which of the two it is.
   */
  private Node _selectedNode;
  private WorkItem _workitem;

  private IflowUI _ui;
  private DocRepository _docRepos;
  private ProcessInstance _process;
  /**
   * Stays null until a WorkItemChoiceBar announces itself through objectAvailable; the accept,
   * decline and subprocess actions call it directly.
   */
  private WorkItemChoiceBar _docViewResp;
  private TWFRoleManager _twfRoleManager;
  private GraphicalView _gpui;
  private WFSession _session;
  private DirectoryServices _directoryServices;
  private String _user;
  private ComponentManager _compMgr = new ComponentManager();

  // Is the IflowUIHelper displaying a landing page or not, true no progress dlg when 
  // showing a landing page
  private boolean _bNoProgDlg;

  /**
   * Recomputed in setCommands from the current work item's state; with no work item they keep
   * whatever values the previous call left.
   */
  boolean isAcceptRequired = false;
  boolean isDeclineRequired = false;
  /**
   * Read from the TWFServerAcceptRequired server option at login; createSubprocess disables the
   * choice bar's choices when it is true.
   */
  public boolean _bTWFServerAcceptRequired = false;

  public boolean _isUsingCapeVision = false;

  /**
   * Replaced at login by the TWFServerReassignMode server option; setCommands enables reassignment
   * unless the value equals "none", ignoring case.
   */
  public String _strTWFServerReassignMode = "regular";

  // current process has started or not
  private boolean processStarted = false;
  // condition to indicate which button to show in detail view
  private boolean showDetailView_button = false;


    //XPDL
  private static String last_browsed_directory = "";
  /**
   * A new chooser is created for each import or export; the inner FcPropertyChangeListner reaches
   * it through this field, so it must be assigned before the listener is added.
   */
  private JFileChooser fc;
  /**
   * Holds the file name proposed by the XPDL export; FcPropertyChangeListner puts it back as the
   * selection when the user clicks a directory.
   */
  private String xpdlFileName = "";
  private String bpelFileName = "";

  // member variables for WFXML
  String soapUri = "http://schemas.xmlsoap.org/soap/envelope/";
  /**
   * Each prefix string ends with a colon so it can be joined directly to a local element name, and
   * each NSattr string is the xmlns attribute that binds that prefix on the SOAP envelope.
   */
  String soapPrefix = "env:";
  String soapNSattr = "xmlns:env";
  String asapUri = "http://www.oasis-open.org/asap/0.9/asap.xsd";
  String asapPrefix = "as:";
  String asapNSattr = "xmlns:as";
  String schemaDefUri = "http://www.w3.org/2001/XMLSchema";
  String schemaDefPrefix = "xsd:";
  String schemaDefNSattr = "xmlns:xsd";
  String iflowNSPrefix = "pd:";
  String iflowNSattr = "xmlns:pd";
  String wfxmlUri = "http://www.oasis-open.org/asap/0.9/asap.xsd";
  String wfxmlPrefix = "wfx:";
  String wfxmlNSattr = "xmlns:wfx";

  // constructors
  public IflowUIHelper( IflowUI ui )
  {
    // The constructor only wires listeners; no session exists until logIn runs, and _applet and
    // _parentFrame must be supplied later through setParentApplet and setParentFrame.
    Log.println( 2, "IflowUIHelper.<constructor>" );

    // save references
    _ui = ui;
    // With _loggedIn false, no work item and no plan, this first setCommands call enables only the
    // commands whose conditions hold while logged out, plus the ones that are always on.
    setCommands();

    //
    // setup for the AvailabilityListener
    //
    WindowUtil.setComponentManager( _compMgr );
    // The toolbar is stored under the "Toolbar" key; setWaitCursor and setNormalCursor find it by
    // the same name through AppletList instead.
    _compMgr.setComponent( "Toolbar", _ui );
    // Registering with these three classes makes objectAvailable run when the viewer or choice bar
    // appears, which is what replays a pending display action.
    GVApplet.addListener( this );
    WorkItemApplet.addListener( this );
    WorkItemChoiceBar.addListener( this );
  }

  //
  // get/set methods for the inner classes
  //
  public WFSession getWFSession()
  {
    Log.println( 2, "IflowUIHelper.getWFSession" );
    return _session;
  }

  public TWFRoleManager getRoleManager()
  {
    Log.println( 2, "IflowUIHelper.getRoleManager" );
    return _twfRoleManager;
  }

  public DocRepository getDocRepository()
  {
    Log.println( 2, "IflowUIHelper.getDocRepository" );
    return _docRepos;
  }

  public DirectoryServices getDirectoryServices()
  {
    Log.println( 2, "IflowUIHelper.getDirectoryServices" );
    return _directoryServices;
  }

  public JApplet getApplet()
  {
    Log.println( 2, "IflowUIHelper.getApplet" );
    return _applet;
  }

  //
  // Component Manager helper
  //
  public void displayModal( JDialog dialog )
  {
    Log.println( 2, "IflowUIHelper.displayModal" );
    _compMgr.displayModal( dialog );
  }

  //
  // interface methods
  //

  // this method logs in a user
  public synchronized void logIn()
  {
    // Interactive login. The session is created first, then the naming context is set under a
    // progress dialog, then the login dialog runs. After a successful login, server options, the
    // viewer, DMS, document repository, directory services and role manager are set up in that
    // order. A failure in any step after the dialog is reported but does not undo the login, so
    // some of those fields can stay null.
    Log.println( 2, "IflowUIHelper.logIn" );
    PropertyPermission propPermission = null;
    boolean bTWFUserNameCaseSen = true;

    // Only the exact, case-sensitive value "true" selects an admin session; a missing parameter or
    // any other value gives a regular session.
    String strAdminLogin = _applet.getParameter("AdminLogin");
    try
    {
      if ( strAdminLogin != null && strAdminLogin.equals("true"))
      {
        _session = WFObjectFactory.getWFAdminSession( _applet );  // Login as WFAdminSession
      }
      else
      {
        _session = WFObjectFactory.getWFSession( _applet );
      }

    }
    catch ( Exception e )
    {
      closeProgressDlg();
      Log.println( 0, "IflowUIHelper.logIn: " + e );
      WindowUtil.errDlg( ErrorMessage.LOGIN_FAILED, e );
      return;
    }

    // The progress dialog covers only setNamingContext; it is closed before the login dialog opens
    // so the two do not overlap.
    displayProgressDlg( "Working..." );
    String namingContext = _applet.getParameter( "NamingContext" );
    try
    {
      _session.setNamingContext( namingContext );
    }
    catch ( Exception e )
    {
      closeProgressDlg();
      Log.println( 0, "IflowUIHelper.logIn: " + e );
      WindowUtil.errDlg( ErrorMessage.LOGIN_FAILED, e );
      return;
    }

    closeProgressDlg();

    // The dialog works against the session; the user name and password it collects are read back
    // from it below for the DMS and directory services.
    LogInDlg logonDlg = new LogInDlg( _parentFrame, true, _session );
    logonDlg.setMessageCatalog( _ui.msgCat );
    WindowUtil.center( logonDlg );
    // isSuccess is checked before the dialog is shown; only when it already reports true is the
    // modal dialog displayed and its result re-read into _loggedIn.
    if ( logonDlg.isSuccess() == false )
    {
	  return;
    }
    else
    {
      displayModal( logonDlg );
      logonDlg.dispose();
      _loggedIn = logonDlg.isSuccess();
    }
    if ( !_loggedIn )
    {
      return;
    }

    // TWF
    try
    {
      // check the TWFServerAcceptRequired
      _bTWFServerAcceptRequired = ( ( _session.getServerOption( "TWFServerAcceptRequired" ).equalsIgnoreCase( "true" ) ) ? true : false );
      //check the TWFServerReassignMode
      _strTWFServerReassignMode = _session.getServerOption( "TWFServerReassignMode" );
	  //check whether connected to CapeVision
      String cvSrvName = _session.getServerOption( "AnalyticsServerName" );
	  // A non-empty AnalyticsServerName turns on the analytics flag, after which logOut and
	  // selectionChanging ask the choice bar to save time; nothing in this class turns the flag
	  // off again.
	  if ( cvSrvName != null && cvSrvName.length()>0 )
			_isUsingCapeVision = true;
    }
    catch ( Exception e )
    {
      // If an option cannot be read, the flags keep their earlier values and login carries on.
      Log.println( 0, "IflowUIHelper.logIn: " + e );
      WindowUtil.errDlg( ErrorMessage.SERVER_PROPERTY_NOT_AVAILABLE, e );
    }

    _user = logonDlg.getUser();
    // The viewer may already have arrived through objectAvailable; otherwise it is fetched by its
    // registered "GPUI" name.
    if ( _gpui == null )
    {
      GraphicalView gviewer = (GraphicalView) AppletList.getApplet( "GPUI" );
      if ( gviewer != null )
      {
        setGraphicalViewer( gviewer );
      }
    }

    //
    // get a DMS
    //
    try
    {
      // On failure _dms keeps its previous value, and the document repository below is still built
      // from it.
      _dms = WFObjectFactory.getDMS( _session, _user, logonDlg.getPassword() );
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.logIn: " + e );
      WindowUtil.errDlg( ErrorMessage.GET_DMS_FAILED, e );
    }

    //
    // get a DocRepository
    //
    try
    {
      // The document repository is rooted at the directory named by the user.home system property.
      Properties sysProp = System.getProperties();
      String home = sysProp.getProperty( "user.home" );
      _docRepos = WFObjectFactory.getDocRepository( _dms, home );
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.logIn: " + e );
      WindowUtil.errDlg( ErrorMessage.GET_DMS_FAILED, e );
    }

    // open the graphical viewer
    _gpui.open( this );

    // The role manager below is built from whatever this leaves in _directoryServices, including
    // the old value if this step fails.
    try
    {
      // create a DirectoryServices
      _directoryServices = WFObjectFactory.getDirectoryServices( _session, _user, logonDlg.getPassword() );
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.logIn: " + e );
      WindowUtil.errDlg( ErrorMessage.GET_DIRECTORY_FAILED, e );
    }

    // TWF
    _twfRoleManager = new TWFRoleManager( _directoryServices );
    setCommands();
  }

  // this method logs in a user with uid/password/hostname
  public synchronized void logIn( String userid, String password, String hostname )
  {
    // Non-interactive login with known credentials. It follows the same order as the dialog
    // version, but WFSession.logIn is called inside the progress dialog instead of showing
    // LogInDlg.
    Log.println( 2, "IflowUIHelper.logIn" );
    PropertyPermission propPermission = null;
    boolean bTWFUserNameCaseSen = true;

    String strAdminLogin = _applet.getParameter("AdminLogin");
    try
    {
      if ( strAdminLogin != null && strAdminLogin.equals("true"))
      {
        _session = WFObjectFactory.getWFAdminSession( _applet );  // Login as WFAdminSession
      }
      else
      {
        _session = WFObjectFactory.getWFSession( _applet );
      }

    }
    catch ( Exception e )
    {
      closeProgressDlg();
      Log.println( 0, "IflowUIHelper.logIn: " + e );
      WindowUtil.errDlg( ErrorMessage.LOGIN_FAILED, e );
      return;
    }

    displayProgressDlg( "Working..." );
    String namingContext = _applet.getParameter( "NamingContext" );
    try
    {
      _session.setNamingContext( namingContext );
      // _loggedIn becomes true only when logIn returns without throwing; a failure closes the
      // progress dialog, reports the error and returns before any other setup.
      _session.logIn( hostname, userid, password );
      _loggedIn = true;
    }
    catch ( Exception e )
    {
      closeProgressDlg();
      Log.println( 0, "IflowUIHelper.logIn: " + e );
      WindowUtil.errDlg( ErrorMessage.LOGIN_FAILED, e );
      return;
    }

    closeProgressDlg();

    if ( !_loggedIn )
    {
      return;
    }

    // TWF
    try
    {
      // check the TWFServerAcceptRequired
      _bTWFServerAcceptRequired = ( ( _session.getServerOption( "TWFServerAcceptRequired" ).equalsIgnoreCase( "true" ) ) ? true : false );
      //check the TWFServerReassignMode
      _strTWFServerReassignMode = _session.getServerOption( "TWFServerReassignMode" );
	  //check whether connected to CapeVision
      String cvSrvName = _session.getServerOption( "AnalyticsServerName" );
	  if ( cvSrvName != null && cvSrvName.length()>0 )
			_isUsingCapeVision = true;
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.logIn: " + e );
      WindowUtil.errDlg( ErrorMessage.SERVER_PROPERTY_NOT_AVAILABLE, e );
    }

    // The given user id becomes _user, which setCommands compares with the work item's assignee,
    // ignoring case.
    _user = userid;
    if ( _gpui == null )
    {
      GraphicalView gviewer = (GraphicalView) AppletList.getApplet( "GPUI" );
      if ( gviewer != null )
      {
        setGraphicalViewer( gviewer );
      }
    }

    //
    // get a DMS
    //
    try
    {
      _dms = WFObjectFactory.getDMS( _session, _user, password );
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.logIn: " + e );
      WindowUtil.errDlg( ErrorMessage.GET_DMS_FAILED, e );
    }

    //
    // get a DocRepository
    //
    try
    {
      Properties sysProp = System.getProperties();
      String home = sysProp.getProperty( "user.home" );
      _docRepos = WFObjectFactory.getDocRepository( _dms, home );
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.logIn: " + e );
      WindowUtil.errDlg( ErrorMessage.GET_DMS_FAILED, e );
    }

    // open the graphical viewer
    _gpui.open( this );

    try
    {
      // create a DirectoryServices
      _directoryServices = WFObjectFactory.getDirectoryServices( _session, _user, password );
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.logIn: " + e );
      WindowUtil.errDlg( ErrorMessage.GET_DIRECTORY_FAILED, e );
    }

    // TWF
    _twfRoleManager = new TWFRoleManager( _directoryServices );
    setCommands();
  }

  // this method is invoked when the GUI is terminating somehow
  public void shutDown()
  {
    // Shuts down without prompting: an open edit is cancelled, the session is logged out and the
    // viewer listener is removed. Errors are only logged, so each later step still runs.
    Log.println( 2, "IflowUIHelper.shutDown" );

    //
    // cancel any unfinished edit without prompting
    //
    if ( isEditState( EDITING ) )
    {
      try
      {
        _gpui.cancelEdit();
      }
      catch ( Exception e )
      {
        Log.println( 0, "IflowUIHelper.shutDown: " + e );
      }
    }

    //
    // end the login session
    //
    if ( _loggedIn )
    {
      // _loggedIn is cleared before logOut so the helper counts as logged out even if the server
      // call throws.
      _loggedIn = false;
      try
      {
        _session.logOut();
      }
      catch ( Exception e )
      {
        Log.println( 0, "IflowUIHelper.shutDown: " + e );
      }
    }
    // Only the GVApplet registration made in the constructor is removed here; the session
    // reference is then dropped.
    GVApplet.removeListener( this );

    _session = null;
  }

  // this method logs out of server
  public synchronized void logOut()
  {
    // Returns at once when not logged in, or when promptToEndEdit reports that the user chose to
    // keep editing.
    Log.println( 2, "IflowUIHelper.logOut" );
    if ( !_loggedIn )
    {
      return;
    }
    try
    {
      if ( !promptToEndEdit() )
      {
        return;
      }

      // TWF
      if ( _isUsingCapeVision && _docViewResp != null )
      {
        _docViewResp.promptToSaveTime();
      }

      // clearView runs while the session is still open, because it closes the current process in
      // the viewer and loads a blank plan.
      clearView();
      _loggedIn = false;
      _session.logOut();
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.logOut: " + e );
      WindowUtil.errDlg( ErrorMessage.LOGOUT_FAILED, e );
    }

    //
    // release remaining pointers
    //
    _docRepos = null;
    _selectedNode = null;
    setCommands(); // for the ui
  }

  //
  // internal methods
  //

  // closes the 'Working' dialog box
  protected void closeProgressDlg()
  {
    Log.println( 2, "IflowUIHelper.closeProgressDlg" );
    ProgressDlg.closeProgressDlg();
  }

  // displays the 'Working' dialog box
  protected synchronized void displayProgressDlg( String msg )
  {
    Log.println( 2, "IflowUIHelper.displayProgressDlg" );
    // The progress dialog is owned by _parentFrame and tied to _applet, so both must be set before
    // logIn shows it.
    ProgressDlg.displayProgressDlg( _parentFrame, msg, _applet );
  }

  // updates the graphical viewers
  private synchronized void updateGraphicalViews()
  {
    // Pushes _plan into the viewer and redraws it. If no viewer is known, the "GPUI" applet is
    // tried first; if the viewer is still null, the call below throws inside the try and is shown
    // as a view-management error.
    Log.println( 2, "IflowUIHelper.updateGraphicalViews" );

    if ( _gpui == null )
    {
      GraphicalView gviewer = (GraphicalView) AppletList.getApplet( "GPUI" );
      if ( gviewer != null )
      {
        setGraphicalViewer( gviewer );
      }
    }

    // The viewer receives _plan even when it is null, for example after a failed newPlan.
    try
    {
      _gpui.setPlan( _plan );
      (( GVApplet ) _gpui).updateView();

      // Selection is not valid anymore
      _gpuiHasSelection = false;
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.updateGraphicalViews: " + e );
      WindowUtil.errDlg( ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e );
    }
  }

  // sets the current process instance
  protected synchronized void setCurrentProcess( long processId )
  {
    // _process is stored before displayProcessInstance runs, so a display deferred to
    // setGraphicalViewer still finds it; a failed lookup keeps the previous _process.
    Log.println( 2, "IflowUIHelper.setCurrentProcess" );
    try
    {
      //set current process instance
      _process = WFObjectFactory.getProcessInstance( processId, _session );

      //display this process instance
      displayProcessInstance( _process );
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.setCurrentProcess: " + e );
      WindowUtil.errDlg( ErrorMessage.INVALID_ID, e );
    }
  }

  // sets the current process template
  protected synchronized void setCurrentPlan( long planId )
  {
    // When the lookup throws, _plan keeps its previous value and the viewer is still refreshed
    // with it.
    Log.println( 2, "IflowUIHelper.setCurrentPlan" );
    try
    {
      //
      // set current plan
      //
      _plan = WFObjectFactory.getPlan( planId, _session );
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.setCurrentPlan: " + e );
      WindowUtil.errDlg( ErrorMessage.INVALID_ID, e );
    }

    //
    // update the viewer
    //
    updateGraphicalViews();
  }

  // sets _plan to the new plan
  private synchronized void setPlan( Plan plan )
  {
    // Replaces the cached plan and redraws it at once; cancelTemplateEdit uses this to show a
    // fresh blank plan.
    Log.println( 2, "IflowUIHelper.setPlan" );
    _plan = plan;

    //
    // update the viewer
    //
    updateGraphicalViews();
  }

  // Returns a new plan
  private Plan newPlan()
  {
    // A null plan is reported but still returned, so clearView, cancelTemplateEdit and
    // editNewTemplate can end up storing null in _plan.
    Log.println( 2, "IflowUIHelper.newPlan" );
    Plan plan = WFObjectFactory.getPlan();
    if ( plan == null )
    {
      Log.println( 0, "IflowUIHelper.newPlan: Plan not found" );
      WindowUtil.errDlg( ErrorMessage.REQUIRED_PLAN_INFORMATION_MISSING,
        "Process Definition not found" );
    }
    return plan;
  }

  // sets the top view (e.g., plan, process, workitem)
  protected synchronized boolean setView( int view )
  {
    // Returns false only when the graphical view is requested and is already the target; callers
    // then do the display work at once rather than waiting for setGraphicalViewer. Otherwise it
    // loads docview.html or planview.html from the applet's code base into the frame named "view"
    // and returns true. _targetView changes immediately, before the new page has loaded.
    Log.println( 2, "IflowUIHelper.setView" );
    if ( view == GRAPHICAL_VIEW && _targetView == GRAPHICAL_VIEW )
    {
      // graphical viewer already exists
      return false;
    }

    // load the applet for the specified pane
    String doc;

    // objectAvailable resets the cursor when the newly loaded applet announces itself.
    setWaitCursor();

    if ( view == WORKITEM_VIEW )
    {
      doc = "docview.html";
      // Entering the work-item view clears the detail-view flag, so setCommands enables 620 rather
      // than 610 for a selected work item.
      showDetailView_button = false;
    }
    else
    {
      doc = "planview.html";
    }
    URL url = null;

    try
    {
      url = new URL( _applet.getCodeBase(), doc );
    }
    catch ( MalformedURLException e )
    {
      Log.println( 0, "IflowUIHelper.setView: " + e );
      WindowUtil.errDlg( ErrorMessage.UNKNOWN_URL_PROTOCOL, e );
    }
    // The page replaces the frame's contents, so the applet there is reloaded and announces itself
    // again through objectAvailable.
    _applet.getAppletContext().showDocument( url, "view" );
    _targetView = view;

    return true;
  }

  // checks in a document
  public void checkInDoc()
  {
    // The check-in dialog receives the repository created at login; before login, or after logOut,
    // _docRepos is null.
    Log.println( 2, "IflowUIHelper.checkInDoc" );
    CheckInDlg dlg = new CheckInDlg( _parentFrame, _docRepos );
    WindowUtil.center( dlg );
    displayModal( dlg );
    dlg.dispose();
  }

  // does nothing
  public void checkOutDoc()
  {
    Log.println( 2, "IflowUIHelper.checkOutDoc" );
  }

  // set the menu items appropriately for current state
  void setCommands()
  {
    // Works out the enabled state of every toolbar command from scratch, from login, organizer
    // view, selection, edit state, selected node, current work item and plan state. Later calls
    // for the same number override earlier ones, which the plan-state checks near the end rely on.
    // Other methods change the fields read here and then call this to bring the toolbar in line.
    Log.println( 2, "IflowUIHelper.setCommands" );

    _ui.setCommandEnabled( 110, !_loggedIn );
    _ui.setCommandEnabled( 120, _loggedIn );
    _ui.setCommandEnabled( 140, _loggedIn );

    // For a selected work item, 620 and 610 are mutually exclusive; showDetailView_button decides
    // which one is on.
    _ui.setCommandEnabled( 620,
        ( _organizerView == WORKITEM_LIST ) && _orgHasSelection && !( showDetailView_button ) );

    _ui.setCommandEnabled( 610,
        ( _organizerView == WORKITEM_LIST ) && _orgHasSelection && ( showDetailView_button ) );

    _ui.setCommandEnabled( 310,
      ( _organizerView == TEMPLATE_LIST ) && _orgHasSelection );
    _ui.setCommandEnabled( 320,
      ( _organizerView == PROCESS_LIST ) && _orgHasSelection && !isEditState( EDITING ) );
    _ui.setCommandEnabled( 370, isEditState( EDITING_PROCESS ) );
    _ui.setCommandEnabled( 330, isEditState( EDITING_PROCESS ) );
    // 350 and 360 need a selection in the process list or the work-item list, never in the
    // template list.
    _ui.setCommandEnabled( 350,
      ( _organizerView != TEMPLATE_LIST ) && _orgHasSelection );
    _ui.setCommandEnabled( 360,
      ( _organizerView != TEMPLATE_LIST ) && _orgHasSelection );

    // 1010 needs a login and no open edit of any kind, since EDITING matches every edit state.
    _ui.setCommandEnabled( 1010, _loggedIn && !isEditState( EDITING ) );

    // selection instance function
    int nodeType = -1;
    // -1 means no selection so that none of the node-type tests below match; nNodeState stays -1
    // for template nodes, which are not NodeInstance objects.
    int nNodeState = -1;
    if ( _selectedNode != null )
    {
      nodeType = _selectedNode.getType();
    }

    if ( _selectedNode instanceof NodeInstance )
    {
      nNodeState = ( ( NodeInstance ) _selectedNode ).getState();
    }

    // 410 is on for a selected work item, or for any selected graph node except an exit node.
    _ui.setCommandEnabled( 410,
      ( ( _organizerView == WORKITEM_LIST ) && _orgHasSelection )
      ||
      ( _gpuiHasSelection && nodeType != Node.TYPE_EXIT ) );
    // 420 needs a process edit and a selected node that is not an AND node and is neither running
    // nor waiting on a sub-process; template nodes carry state -1 and so pass both state tests.
    _ui.setCommandEnabled( 420,
      isEditState( EDITING_PROCESS ) &&
      _gpuiHasSelection && nodeType != Node.TYPE_AND &&
      nNodeState != NodeInstance.STATE_RUNNING &&
      nNodeState != NodeInstance.STATE_WAITING_ON_SUB_PROCESS );
    // Example: a running activity (TYPE_ACTIVITY with STATE_RUNNING) enables deactivation, a
    // waiting activity does not, and a sub-process node qualifies both when running and when
    // waiting on its sub-process.
    boolean bDeactivateEnable =
      ( ( ( nodeType == Node.TYPE_DELAY ) ||
      ( nodeType == Node.TYPE_AND ) ||
      ( nodeType == Node.TYPE_ACTIVITY ) ||
      ( nodeType == Node.TYPE_VOTING_ACTIVITY ) ||
      ( nodeType == Node.TYPE_SUB_PROCESS ) )
      && ( nNodeState == NodeInstance.STATE_RUNNING ) ) ||
      ( ( nodeType == Node.TYPE_SUB_PROCESS )
      && ( nNodeState == NodeInstance.STATE_WAITING_ON_SUB_PROCESS ) );
    // Deactivation also needs a process edit and a node selected in the graph view.
    _ui.setCommandEnabled( 430,
      isEditState( EDITING_PROCESS ) && _gpuiHasSelection && bDeactivateEnable );

    //
    // TWF - Activity Management component
    //
    // is current user an assignee
    boolean isAssignee = false;
    // is there a reassigning available?
    boolean isReassignMode = !( _strTWFServerReassignMode.equalsIgnoreCase( "none" ) );

    // An accepted item can only be declined, a declined item can only be accepted, and any other
    // state allows both; an exception while reading the state keeps the previous flags.
    try
    {
      if ( _workitem != null )
      {
        if ( _workitem.getState() == WorkItem.STATE_ACCEPTED )
        {
          isAcceptRequired = false;
          isDeclineRequired = true;
        }
        else if ( _workitem.getState() == WorkItem.STATE_DECLINED )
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
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.checkOutDoc: " + e );
      WindowUtil.errDlg( ErrorMessage.COULD_NOT_GET_WORKITEM_STATE, e );
    }

    if ( _workitem != null )
    {
      // The assignee must equal the logged-in user, ignoring case; without a work item isAssignee
      // stays false, which turns off 440 to 470.
      isAssignee = _workitem.getAssignee().equalsIgnoreCase( _user );
    }


    //set the buttons enabled or disabled in the work item choices bar
    WorkItemChoiceBar.setAcceptDecline( isAcceptRequired, isDeclineRequired,
      _strTWFServerReassignMode, _bTWFServerAcceptRequired, _isUsingCapeVision,
      isAssignee );

    // 440 to 470 all need a selected work item in the work-item list and the current user as
    // assignee; 440 and 450 also follow the accept and decline flags, and 460 also needs a
    // reassign mode other than "none".
    _ui.setCommandEnabled( 440,
      ( _organizerView == WORKITEM_LIST ) && _orgHasSelection && isAssignee &&
      isAcceptRequired );
    _ui.setCommandEnabled( 450,
      ( _organizerView == WORKITEM_LIST ) && _orgHasSelection && isAssignee &&
      isDeclineRequired );
    _ui.setCommandEnabled( 460,
      ( _organizerView == WORKITEM_LIST ) && _orgHasSelection && isAssignee &&
      isReassignMode );
    _ui.setCommandEnabled( 470,
      ( _organizerView == WORKITEM_LIST ) && _orgHasSelection && isAssignee );

    _ui.setCommandEnabled( 510,
      _loggedIn );
    _ui.setCommandEnabled( 520,
      false );
    // 530, 560, 570, 600, 920 and 1030 share one condition: a selected template in the template
    // list and no open edit.
    _ui.setCommandEnabled( 530,
      ( _organizerView == TEMPLATE_LIST ) && _orgHasSelection && !isEditState( EDITING ) );
    _ui.setCommandEnabled( 540,
      isEditState( EDITING_TEMPLATE ) );
    _ui.setCommandEnabled( 550,
      _loggedIn && isEditState( EDITING_TEMPLATE ) );
    _ui.setCommandEnabled( 560,
      ( _organizerView == TEMPLATE_LIST ) && _orgHasSelection && !isEditState( EDITING ) );
    _ui.setCommandEnabled( 570,
      ( _organizerView == TEMPLATE_LIST ) && _orgHasSelection && !isEditState( EDITING ) );
    // 580 is on for a selection in the process or template list, or while a new template is edited
    // after the role manager has been created at login.
    _ui.setCommandEnabled( 580,
      ( ( _organizerView != WORKITEM_LIST ) && _orgHasSelection ) ||
      ( isEditState( EDITING_NEWTEMPLATE ) && _twfRoleManager != null ) );
    _ui.setCommandEnabled( 600,
      ( _organizerView == TEMPLATE_LIST ) && _orgHasSelection && !isEditState( EDITING ) );
    _ui.setCommandEnabled( 590,
      _loggedIn );
    _ui.setCommandEnabled( 920,
      ( _organizerView == TEMPLATE_LIST ) && _orgHasSelection && !isEditState( EDITING ) );
    _ui.setCommandEnabled( 910,
      _loggedIn );
    _ui.setCommandEnabled( 1020,
      _loggedIn );
    _ui.setCommandEnabled( 1030,
      ( _organizerView == TEMPLATE_LIST ) && _orgHasSelection && !isEditState( EDITING ) );

    // Plan-state overrides that can only turn commands off: any state other than 0 disables 530,
    // and states 1 and anything other than 0 or 2 disable 570. Example: state 2 turns 530 off and
    // leaves 570 as computed above, while state 1 turns both off.
    if ( _plan != null )
    {
      if ( _plan.getState() != 0 )
      {
        _ui.setCommandEnabled( 530, false );
        if ( _plan.getState() != 2 )
        {
          _ui.setCommandEnabled( 570, false );
        }
      }

      if ( _plan.getState() == 1 )
      {
        _ui.setCommandEnabled( 570, false );
      }
    }

    // 810 needs login and a repository, 820 only a repository; 830, 710 and 720 are always on.
    _ui.setCommandEnabled( 810, _loggedIn && _docRepos != null );
    _ui.setCommandEnabled( 820, _docRepos != null );
    _ui.setCommandEnabled( 830, true );

    _ui.setCommandEnabled( 710, true );
    _ui.setCommandEnabled( 720, true );

  }

  // displays information about an open form
  // currently unsupported
  public void displayForm()
  {
    Log.println( 2, "IflowUIHelper.displayForm" );
  }

  // cancels the current template edit
  public synchronized void cancelTemplateEdit()
  {
    // Cancels the viewer's edit, then for a new template replaces _plan with a fresh blank plan,
    // since the unsaved one was never stored. The edit state is tested before it is reset, so the
    // new-template case is still visible at that point.
    Log.println( 2, "IflowUIHelper.cancelTemplateEdit" );
    if ( _gpui == null )
    {
      GraphicalView gviewer = (GraphicalView) AppletList.getApplet( "GPUI" );
      if ( gviewer != null )
      {
        setGraphicalViewer( gviewer );
      }
    }
    try
    {
      // The viewer is given the current session before each edit call on it.
      _gpui.setWFSession( getWFSession() );
      _gpui.cancelEdit();
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.cancelTemplateEdit: " + e );
      WindowUtil.errDlg( ErrorMessage.CANCEL_EDIT_FAILED, e );
    }

    if ( isEditState( EDITING_NEWTEMPLATE ) )
    {
      setPlan( newPlan() );
    }

    _selectedNode = null;
    _ignoreOrgSelection = false;
    setEditState( EDITING_NOTHING );
    setCommands();
  }

  // puts the current plan into 'edit mode'
  public synchronized void editTemplate()
  {
    // Resets the zoom, then opens the current plan for editing in the viewer. Identity runs before
    // the viewer lookup below, so it uses whichever viewer is already set.
    Log.println( 2, "IflowUIHelper.editTemplate" );
    Identity(); // set View to Identity before edit starts
    if ( _gpui == null )
    {
      GraphicalView gviewer = (GraphicalView) AppletList.getApplet( "GPUI" );
      if ( gviewer != null )
      {
        setGraphicalViewer( gviewer );
      }
    }
    try
    {
      _gpui.setWFSession( getWFSession() );
      _gpui.startEdit();
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.editTemplate: " + e );
      // On failure the UI is told the applet closed and the edit state stays as it was.
      WindowUtil.errDlg( ErrorMessage.PLAN_START_EDIT_FAILED, _plan.getName(), e );
      _ui.appletClosed();
      return;
    }

    // Marking an existing template lets saveTemplate choose commit or cancel instead of the naming
    // path of saveNewTemplate.
    setEditState( EDITING_OLDTEMPLATE );
    setCommands();
  }

  // save the current plan
  public synchronized void saveTemplate()
  {
    // For an existing template it validates, asks for confirmation if there are problems, then
    // commits when the plan changed or cancels the edit when it did not. A new template goes to
    // saveNewTemplate, which asks for a name first.
    Log.println( 2, "IflowUIHelper.saveTemplate" );
    if ( !isEditState( EDITING_NEWTEMPLATE ) )
    {
      setWaitCursor();
      try
      {
        // An empty message means validation found nothing; a non-empty one is shown with a confirm
        // prompt, and reply 3 abandons the save with _ui.isSaveValid false and the edit still
        // open.
        String errMsg = _plan.validateProcessDef();
        if ( errMsg.length() > 0 )
        {
          int resp = WindowUtil.showMsgDlg(
            _parentFrame, errMsg + "\n" +
            ErrorMessage.getErrorString( ErrorMessage.REQUEST_TO_SAVE_WITH_NO_CHANGE ),
            ErrorMessage.getErrorString( ErrorMessage.SAVE_CONFIRMATION ),
            2, 4 );
          if ( resp == 3 )
          {
            setNormalCursor();
            _ui.isSaveValid = false;
            return;
          }
          else
          {
            _ui.isSaveValid = true;
          }
        }
        _gpui.setWFSession( getWFSession() );
        // An unchanged plan is closed with cancelEdit, so the server receives no write.
        if ( !_plan.isPlanChanged() )
        {
          _gpui.cancelEdit();
        }
        else
        {
          _gpui.commitEdit();
        }
      }
      catch ( Exception e )
      {
        Log.println( 0, "IflowUIHelper.saveTemplate: " + e );
        WindowUtil.errDlg( ErrorMessage.COMMIT_EDIT_FAILED, e );
        setNormalCursor();
        return;
      }
      setNormalCursor();
      // selectNewTemplate resets the edit state and redraws the saved plan while organizer
      // selection is marked as ignored.
      selectNewTemplate();
      setCommands();
      return;
    }

    saveNewTemplate();
  }

  // save the current plan as a BPEL
  public void saveTemplateToBPEL()
  {
    // Proposes a file name from the plan's name and version, lets the user choose a target,
    // rejects directories and names not ending in .bpel or .xml, asks before overwriting, then
    // streams the BPEL conversion into the file.
    Log.println( 2, "IflowUIHelper.saveTemplateAsBPEL" );

    try
    {
      String version = "0";
      String planName = "";

      // Get Version and Name of Plan
      version = _plan.getVersion();
      planName = _plan.getName();

      // Versions longer than two characters lose their last two characters, for example "3.0.1"
      // becomes "3.0" and a plan named Order is proposed as OrderV3.0.bpel; a null or shorter
      // version gives V0.
      if ( version != null && version.length() > 2 )
      {
          // drop the last two characters of the version string
          version = version.substring( 0, version.length() - 2 );
      }
      else
      {
          version = "0";
      }

      String home = "";

      // Starts in the directory of the last successful import or export, otherwise in the user's
      // home directory.
      if ( last_browsed_directory != null && last_browsed_directory.length() != 0 )
      {
          home = last_browsed_directory;
      }
      else
      {
          Properties sysProp = System.getProperties();
          home = sysProp.getProperty( "user.home" );
      }

      bpelFileName = planName + "V" + version + ".bpel";
      bpelFileName = Util.validateFileName( bpelFileName );

      // set up the file JFileChooser dialog for BPEL
      fc = new JFileChooser( new File( home ) );
      // Directories stay selectable so the user can navigate, but a directory returned as the
      // target is rejected after the dialog closes.
      fc.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
      MyFilter filter = new MyFilter( this );
      fc.setFileFilter( filter );
      fc.addPropertyChangeListener( new FcPropertyChangeListner() );
      File toBeSelectedFile = new File( bpelFileName );
      fc.setSelectedFile( toBeSelectedFile );

      // launch the file JFileChooser dialog
      int response = fc.showSaveDialog( _parentFrame );

      // Any other response, such as cancel, leaves without writing anything.
      if ( response == JFileChooser.APPROVE_OPTION )
      {
        File selFile = fc.getSelectedFile();
        if ( selFile.isDirectory() )
        {
          Log.println( 0, "selected item is not a file - "
            + selFile.getAbsolutePath() );
          ModelException me = new ModelException( ErrorMessage.SELECTED_OBJECT_IS_NOT_A_FILE );
          me.setParam( 0, selFile.getAbsolutePath() );
          WindowUtil.errDlg( ErrorMessage.CONVERT_TEMPLATE_TO_BPEL_FAILED, me );
          return;
        }
        String fn = selFile.getAbsolutePath().toLowerCase();
        // The path was lower-cased, so the test ignores case; Plan.BPEL passes, Plan.txt is
        // rejected with the allowed extensions named in the message.
        if ( !fn.endsWith( ".bpel" ) && !fn.endsWith( ".xml" ))
        {
          Log.println( 0, "selected file should have a extn .bpel or .xml." );
          ModelException me = new ModelException( ErrorMessage.INVALID_FILE_EXTN );
          me.setParam( 0, fn );
          me.setParam( 1, ".bpel or .xml " );
          WindowUtil.errDlg( ErrorMessage.CONVERT_TEMPLATE_TO_BPEL_FAILED, me );
          return;

        }
        //check whether file exists and prompt user
        if ( selFile.exists() )
        {
          // Reply 3 to the overwrite prompt leaves the existing file untouched.
          int reply = WindowUtil.showMsgDlg( _parentFrame,
            ErrorMessage.getErrorString( ErrorMessage.REQUEST_TO_OVERWRITE_FILE ), // message
            ErrorMessage.getErrorString( ErrorMessage.DUPLICATE_FILE ), // title
            4, // msgType
            4 ); // options
          if ( reply == 3 )
          {
            Log.println( 0, "selected file already exists." );
            return;
          }
        }
        FileOutputStream fout = new FileOutputStream( selFile );
        _plan.convertToBPEL( fout );
        fout.close();
        WindowUtil.infoDlg( "Convert Process Definition To BPEL",
          ErrorMessage.PLAN_SAVED_TO_BPEL,
          selFile.getAbsolutePath() );
        // The directory is remembered only after the file has been written and the user informed.
        last_browsed_directory = selFile.getParent();
      }
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.saveTemplateToBPEL: " + e );
      WindowUtil.errDlg( ErrorMessage.CONVERT_TEMPLATE_TO_BPEL_FAILED, e );
    }
  }

  // creates a new template from a selected BPEL file
  public void createTemplateFromBPEL()
  {
    // Imports a BPEL file as a new stored definition. A blank plan is given the session and opened
    // for editing, filled from the file, and stored with createProcessDef, whose returned object
    // replaces _plan before the view is refreshed.
    Log.println( 2, "IflowUIHelper.createTemplateFromBPEL" );

    if ( !promptToEndEdit() )
    {
      return;
    }

    try
    {
      Properties sysProp = System.getProperties();
      String home = "";

      if ( last_browsed_directory != null && last_browsed_directory.length() != 0 )
      {
        home = last_browsed_directory;
      }
      else
      {
        home = sysProp.getProperty( "user.home" );
      }

      // set up the file JFileChooser dialog for BPEL
      fc = new JFileChooser( new File( home ) );
      fc.setFileSelectionMode( JFileChooser.FILES_ONLY );
      MyFilter filter = new MyFilter( this );
      fc.setFileFilter( filter );
      fc.addPropertyChangeListener( new FcPropertyChangeListner() );


      // launch the file JFileChooser dialog
      int response = fc.showOpenDialog( _parentFrame );
      File selFile = null;

      if ( response == JFileChooser.APPROVE_OPTION )
      {
        selFile = fc.getSelectedFile();
        // A typed-in name that does not exist is rejected before any plan is created.
        if ( !selFile.exists() )
        {
          ModelException me = new ModelException( ErrorMessage.FIND_FILE_FAILED );
          me.setParam( 0, selFile.getAbsolutePath() );
          Log.println( 0, me );
          WindowUtil.errDlg( ErrorMessage.CONVERT_TEMPLATE_TO_BPEL_FAILED, me );
          return;
        }

        String fn = selFile.getAbsolutePath().toLowerCase();
        if ( !fn.endsWith( ".bpel" ) && !fn.endsWith( ".xml" ) )
        {
          ModelException me = new ModelException( ErrorMessage.INVALID_FILE_EXTN );
          me.setParam( 0, fn );
          Log.println( 0, me );
          WindowUtil.errDlg( ErrorMessage.CONVERT_TEMPLATE_TO_BPEL_FAILED, me );
          return;
        }

        // _plan is replaced by the blank plan before conversion, so if conversion fails it remains
        // the current plan.
        _plan = WFObjectFactory.getPlan();
        _plan.setWFSession( _session );
        _plan.startEdit();

        FileInputStream fis = new FileInputStream( selFile );
        _plan.convertFromBPEL( fis );
        _plan = _plan.createProcessDef();
        fis.close();

        WindowUtil.infoDlg( "Create Process Definition From BPEL",
        ErrorMessage.PLAN_CREATED_FROM_BPEL,
          _plan.getName() + " V" + _plan.getVersion() );
        // The directory is saved only after the definition has been created.
        last_browsed_directory = selFile.getParent();

        selectNewTemplate();
        setCommands();
      }
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.createTemplateFromBPEL: " + e );
      WindowUtil.errDlg( ErrorMessage.CREATE_TEMPLATE_FROM_BPEL_FAILED, e );
    }
  }

  // save the current plan as a XPDL
  public void saveTemplateToXPDL()
  {
    // Same flow as the BPEL export, but with .xpdl or .xml targets and convertToXPDL; the proposed
    // name is kept in the xpdlFileName field for the chooser listener.
    Log.println( 2, "IflowUIHelper.saveTemplateAsXPDL" );

    try
    {
      String version = "0";
      String planName = "";

      // Get Version and Name of Plan
      version = _plan.getVersion();
      planName = _plan.getName();

      if ( version != null && version.length() > 2 )
      {
          // drop the last two characters of the version string
          version = version.substring( 0, version.length() - 2 );
      }
      else
      {
          version = "0";
      }

      String home = "";

      if ( last_browsed_directory != null && last_browsed_directory.length() != 0 )
      {
          home = last_browsed_directory;
      }
      else
      {
          Properties sysProp = System.getProperties();
          home = sysProp.getProperty( "user.home" );
      }

      xpdlFileName = planName + "V" + version + ".xpdl";
      xpdlFileName = Util.validateFileName( xpdlFileName );

      // set up the file JFileChooser dialog for XPDL
      fc = new JFileChooser( new File( home ) );
      fc.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
      MyFilter filter = new MyFilter( this );
      fc.setFileFilter( filter );
      // When the user clicks a directory, this listener sets xpdlFileName back as the selected
      // file, so browsing keeps the proposed name in place.
      fc.addPropertyChangeListener( new FcPropertyChangeListner() );
      File toBeSelectedFile = new File( xpdlFileName );
      fc.setSelectedFile( toBeSelectedFile );

      // launch the file JFileChooser dialog
      int response = fc.showSaveDialog( _parentFrame );

      if ( response == JFileChooser.APPROVE_OPTION )
      {
        File selFile = fc.getSelectedFile();
        if ( selFile.isDirectory() )
        {
          Log.println( 0, "selected item is not a file - "
            + selFile.getAbsolutePath() );
          ModelException me = new ModelException( ErrorMessage.SELECTED_OBJECT_IS_NOT_A_FILE );
          me.setParam( 0, selFile.getAbsolutePath() );
          WindowUtil.errDlg( ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED, me );
          return;
        }
        String fn = selFile.getAbsolutePath().toLowerCase();
        if ( !fn.endsWith( ".xpdl" ) && !fn.endsWith( ".xml" ))
        {
          Log.println( 0, "selected file should have a extn .xpdl or .xml." );
          ModelException me = new ModelException( ErrorMessage.INVALID_FILE_EXTN );
          me.setParam( 0, fn );
          me.setParam( 1, ".xpdl or .xml " );
          WindowUtil.errDlg( ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED, me );
          return;

        }
        //check whether file exists and prompt user
        if ( selFile.exists() )
        {
          int reply = WindowUtil.showMsgDlg( _parentFrame,
            ErrorMessage.getErrorString( ErrorMessage.REQUEST_TO_OVERWRITE_FILE ), // message
            ErrorMessage.getErrorString( ErrorMessage.DUPLICATE_FILE ), // title
            4, // msgType
            4 ); // options
          if ( reply == 3 )
          {
            Log.println( 0, "selected file already exists." );
            return;
          }
        }
        FileOutputStream fout = new FileOutputStream( selFile );
        _plan.convertToXPDL( fout );
        fout.close();
        WindowUtil.infoDlg( "Convert Process Definition To XPDL",
          ErrorMessage.PLAN_SAVED_TO_XPDL,
          selFile.getAbsolutePath() );
        last_browsed_directory = selFile.getParent();
      }
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.saveTemplateToXPDL: " + e );
      WindowUtil.errDlg( ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED, e );
    }
  }

  // creates a new template from a selected XPDL file
  public void createTemplateFromXPDL()
  {
    // Same import steps as the BPEL version, reading XPDL through convertFromXPDL; the filter and
    // extension check accept .xpdl or .xml.
    Log.println( 2, "IflowUIHelper.createTemplateFromXPDL" );

    if ( !promptToEndEdit() )
    {
      return;
    }

    try
    {
      Properties sysProp = System.getProperties();
      String home = "";

      if ( last_browsed_directory != null && last_browsed_directory.length() != 0 )
      {
        home = last_browsed_directory;
      }
      else
      {
        home = sysProp.getProperty( "user.home" );
      }

      // set up the file JFileChooser dialog for XPDL
      fc = new JFileChooser( new File( home ) );
      fc.setFileSelectionMode( JFileChooser.FILES_ONLY );
      MyFilter filter = new MyFilter( this );
      fc.setFileFilter( filter );
      fc.addPropertyChangeListener( new FcPropertyChangeListner() );


      // launch the file JFileChooser dialog
      int response = fc.showOpenDialog( _parentFrame );
      File selFile = null;

      if ( response == JFileChooser.APPROVE_OPTION )
      {
        selFile = fc.getSelectedFile();
        if ( !selFile.exists() )
        {
          ModelException me = new ModelException( ErrorMessage.FIND_FILE_FAILED );
          me.setParam( 0, selFile.getAbsolutePath() );
          Log.println( 0, me );
          WindowUtil.errDlg( ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED, me );
          return;
        }

        String fn = selFile.getAbsolutePath().toLowerCase();
        if ( !fn.endsWith( ".xpdl" ) && !fn.endsWith( ".xml" ) )
        {
          ModelException me = new ModelException( ErrorMessage.INVALID_FILE_EXTN );
          me.setParam( 0, fn );
          Log.println( 0, me );
          WindowUtil.errDlg( ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED, me );
          return;
        }

        _plan = WFObjectFactory.getPlan();
        _plan.setWFSession( _session );
        _plan.startEdit();

        FileInputStream fis = new FileInputStream( selFile );
        _plan.convertFromXPDL( fis );
        _plan = _plan.createProcessDef();
        fis.close();

        WindowUtil.infoDlg( "Create Process Definition From XPDL",
        ErrorMessage.PLAN_CREATED_FROM_XPDL,
          _plan.getName() + " V" + _plan.getVersion() );
        last_browsed_directory = selFile.getParent();

        selectNewTemplate();
        setCommands();
      }
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.createTemplateFromXPDL: " + e );
      WindowUtil.errDlg( ErrorMessage.CREATE_TEMPLATE_FROM_XPDL_FAILED, e );
    }
  }

  /**
  *  Constructs a getDefinition SOAP message with the XPDL as the specified language.
  *  Sends this SOAP message to the backend server
  *  Returns a DOM Document holding the XPDL downloaded from the server
  */
  private Document sendWfxmlGetDefinition( String remoteTemplateUri )
  {
    // Returns null after showing an error when any step fails. The request body asks for the
    // definition in the XPDL language; the first child element of the response's GetDefinitionRs
    // is copied into a new document and returned.
    Log.println( 2, "IflowUIHelper.sendWfxmlGetDefinition" );

    Document templateDoc = null;
    try
    {
      // Open the connection to the server
      URL url = new URL( remoteTemplateUri );
      HttpURLConnection conn = ( HttpURLConnection ) url.openConnection();

      // Set the request properties
      conn.setRequestProperty( "Accept", "text/xml" );
      // The quoted empty SOAPAction header and the text/xml content type follow the SOAP 1.1 HTTP
      // binding; setDoOutput must be set before getOutputStream can carry the POST body.
      conn.setRequestProperty( "SOAPAction", "\"\"" );
      conn.setRequestProperty( "Content-Type", "text/xml; charset=utf-8" );
      conn.setRequestMethod( "POST" );
      conn.setDoOutput( true );

      // Create the SOAP message document
      DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
      // Namespace awareness lets createElementNS record real namespace URIs on the Envelope and
      // Request elements.
      docFactory.setNamespaceAware( true );
      DocumentBuilder builder = docFactory.newDocumentBuilder();
      Document doc = builder.newDocument();
      // Only Envelope and Request are created with namespace URIs; the other elements are created
      // by prefixed name and rely on the xmlns attributes set on the envelope to bind their
      // prefixes when serialized.
      Element envelopeTag = doc.createElementNS( soapUri, soapPrefix + "Envelope" );
      envelopeTag.setAttribute( asapNSattr, asapUri );
      envelopeTag.setAttribute( soapNSattr, soapUri );
      envelopeTag.setAttribute( wfxmlNSattr, wfxmlUri );
      doc.appendChild( envelopeTag );
      Element headerTag = doc.createElement( soapPrefix + "Header" );
      envelopeTag.appendChild( headerTag );
      Element requestTag = doc.createElementNS( asapUri, asapPrefix + "Request" );
      headerTag.appendChild( requestTag );
      Element senderKeyTag = doc.createElement( asapPrefix + "SenderKey" );
      // senderKey optional
      requestTag.appendChild( senderKeyTag );
      Element receiverKeyTag = doc.createElement( asapPrefix + "ReceiverKey" );
      // ReceiverKey carries the same URI the request is posted to.
      receiverKeyTag.appendChild( doc.createTextNode( remoteTemplateUri ) );
      requestTag.appendChild( receiverKeyTag );
      Element responseRequiredTag = doc.createElement( asapPrefix + "ResponseRequired" );
      // ResponseRequired "Yes" asks the server to answer in the same HTTP exchange, which is read
      // back below.
      responseRequiredTag.appendChild( doc.createTextNode( "Yes" ) );
      requestTag.appendChild( responseRequiredTag );
      Element bodyTag = doc.createElement( soapPrefix + "Body" );
      envelopeTag.appendChild( bodyTag );
      Element getDefinitionRqTag = doc.createElement( wfxmlPrefix + "GetDefinitionRq" );
      bodyTag.appendChild( getDefinitionRqTag );
      Element processLanguageTag = doc.createElement( wfxmlPrefix + "ProcessLanguage" );
      processLanguageTag.appendChild( doc.createTextNode( "XPDL" ) );
      getDefinitionRqTag.appendChild( processLanguageTag );

      // Send the DOM to the connection stream
      DOMSource docSource = new DOMSource( doc );
      OutputStream out = conn.getOutputStream();
      StreamResult outResult = new StreamResult( out );
      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer transformer = tf.newTransformer();
      // An identity Transformer writes the DOM straight into the request body; reading the input
      // stream below then sends the request and waits for the reply.
      transformer.transform( docSource, outResult );
 
      // Parse out the XPDL definition element; the response must not carry a DTD
      DocumentBuilderFactory docFactory2 = DocumentBuilderFactory.newInstance();
      docFactory2.setNamespaceAware( true );
      // A DOCTYPE in the response makes parse throw, and entity references are kept as nodes
      // instead of being expanded.
      docFactory2.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
      docFactory2.setExpandEntityReferences( false );
      DocumentBuilder builder2 = docFactory2.newDocumentBuilder();
      InputStream is = conn.getInputStream();
      Document response = builder2.parse( is );
      Element responseRoot = response.getDocumentElement();
      Element bodyElement =  AsapUtils.getNamedChildElement( responseRoot, "Body" );
      Element methodElement =  AsapUtils.getNamedChildElement( bodyElement, "GetDefinitionRs" );
      Element templateElement =  AsapUtils.getFirstChildElement( methodElement );

      // Save the definition element in a DOM document and return it
      templateDoc = builder.newDocument();
      // The definition element belongs to the response document, so it is copied with importNode
      // into a new document made by the first builder before being appended.
      org.w3c.dom.Node importedNode = templateDoc.importNode( templateElement, true );
      templateDoc.appendChild( importedNode );
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.sendWfxmlGetDefinition: " + e );
      WindowUtil.errDlg( ErrorMessage.CREATE_TEMPLATE_FROM_XPDL_FAILED, e );
    }
    // Callers receive null when any step above failed.
    return templateDoc;
  }

  /**
  *  Downloads a template from a remote registry
  */
  public void dnldRemoteTemplate( String remoteTemplateUri )
  {
    // Works like the XPDL file import, but the XPDL arrives as a DOM from the remote registry and
    // is read through convertFromXPDLDom.
    Log.println( 2, "IflowUIHelper.dnldRemoteTemplate" );

    if ( !promptToEndEdit() )
    {
      return;
    }

    try
    {
      // Download the XPDL from the remote server
      Document templateDoc = sendWfxmlGetDefinition( remoteTemplateUri );

      // Parse the XPDL into the local plan variable
      _plan = WFObjectFactory.getPlan();
      _plan.setWFSession( _session );
      _plan.startEdit();
      // The downloaded document goes to the plan just as downloaded, including null when
      // sendWfxmlGetDefinition failed.
      _plan.convertFromXPDLDom( templateDoc );
      _plan = _plan.createProcessDef();

      WindowUtil.infoDlg( "Downloaded remote Process Definition",
        ErrorMessage.PLAN_CREATED_FROM_XPDL,
        _plan.getName() + " V" + _plan.getVersion() );
      selectNewTemplate();
      setCommands();
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.createTemplateFromXPDL: " + e );
      WindowUtil.errDlg( ErrorMessage.CREATE_TEMPLATE_FROM_XPDL_FAILED, e );
    }
  }

  /**
  *  Constructs a newDefinition SOAP message with the XPDL as the specified language.
  *  Sends this SOAP message to the backend server
  */
  private void sendWfxmlNewDefinition( Document templateDoc, String remoteRegistryUri )
  {
    // Builds the same envelope and header as sendWfxmlGetDefinition, but the body is a
    // NewDefinitionRq whose Definition element holds the XPDL. The response is parsed with the
    // same DOCTYPE restriction and its NewDefinitionRs element is looked up; nothing is returned,
    // and failures are reported through an error dialog.
    Log.println( 2, "IflowUIHelper.sendWfxmlNetDefinition" );

    try
    {
      // Open the connection to the server
      URL url = new URL( remoteRegistryUri );
      HttpURLConnection conn = ( HttpURLConnection ) url.openConnection();

      // Set the request properties
      conn.setRequestProperty( "Accept", "text/xml" );
      conn.setRequestProperty( "SOAPAction", "\"\"" );
      conn.setRequestProperty( "Content-Type", "text/xml; charset=utf-8" );
      conn.setRequestMethod( "POST" );
      conn.setDoOutput( true );

      // Create the SOAP message document
      DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
      docFactory.setNamespaceAware( true );
      DocumentBuilder builder = docFactory.newDocumentBuilder();
      Document doc = builder.newDocument();
      Element envelopeTag = doc.createElementNS( soapUri, soapPrefix + "Envelope" );
      envelopeTag.setAttribute( asapNSattr, asapUri );
      envelopeTag.setAttribute( soapNSattr, soapUri );
      envelopeTag.setAttribute( wfxmlNSattr, wfxmlUri );
      doc.appendChild( envelopeTag );
      Element headerTag = doc.createElement( soapPrefix + "Header" );
      envelopeTag.appendChild( headerTag );
      Element requestTag = doc.createElementNS( asapUri, asapPrefix + "Request" );
      headerTag.appendChild( requestTag );
      Element senderKeyTag = doc.createElement( asapPrefix + "SenderKey" );
      // senderKey optional
      requestTag.appendChild( senderKeyTag );
      Element receiverKeyTag = doc.createElement( asapPrefix + "ReceiverKey" );
      receiverKeyTag.appendChild( doc.createTextNode( remoteRegistryUri ) );
      requestTag.appendChild( receiverKeyTag );
      Element responseRequiredTag = doc.createElement( asapPrefix + "ResponseRequired" );
      responseRequiredTag.appendChild( doc.createTextNode( "Yes" ) );
      requestTag.appendChild( responseRequiredTag );
      Element bodyTag = doc.createElement( soapPrefix + "Body" );
      envelopeTag.appendChild( bodyTag );
      // NewDefinitionRq names XPDL as the process language, then wraps the definition in a
      // Definition child.
      Element newDefinitionRqTag = doc.createElement( wfxmlPrefix + "NewDefinitionRq" );
      bodyTag.appendChild( newDefinitionRqTag );
      Element processLanguageTag = doc.createElement( wfxmlPrefix + "ProcessLanguage" );
      processLanguageTag.appendChild( doc.createTextNode( "XPDL" ) );
      newDefinitionRqTag.appendChild( processLanguageTag );
      Element definitionTag = doc.createElement( wfxmlPrefix + "Definition" );
      newDefinitionRqTag.appendChild( definitionTag );
      Element templateElement = templateDoc.getDocumentElement();
      // A node from another document cannot be appended directly, so the XPDL root is deep-copied
      // into the envelope document with importNode.
      org.w3c.dom.Node importedNode = doc.importNode( templateElement, true );
      definitionTag.appendChild( importedNode );

      // Send the DOM to the connection stream
      DOMSource docSource = new DOMSource( doc );
      OutputStream out = conn.getOutputStream();
      StreamResult outResult = new StreamResult( out );
      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer transformer = tf.newTransformer();
      transformer.transform( docSource, outResult );
 
      // Parse the response; it must not carry a DTD
      DocumentBuilderFactory docFactory2 = DocumentBuilderFactory.newInstance();
      docFactory2.setNamespaceAware( true );
      docFactory2.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
      docFactory2.setExpandEntityReferences( false );
      DocumentBuilder builder2 = docFactory2.newDocumentBuilder();
      InputStream is = conn.getInputStream();
      Document response = builder2.parse( is );
      Element responseRoot = response.getDocumentElement();
      Element bodyElement =  AsapUtils.getNamedChildElement( responseRoot, "Body" );
      AsapUtils.getNamedChildElement( bodyElement, "NewDefinitionRs" );
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.sendWfxmlNewDefinition: " + e );
      WindowUtil.errDlg( ErrorMessage.CREATE_TEMPLATE_FROM_XPDL_FAILED, e );
    }
  }

  /**
  *  uploads a template to a remote template registry
  */
  public void upldRemoteTemplate( String remoteRegistryUri )
  {
    // Exports the current _plan as an XPDL DOM and posts it to the registry URI, after giving the
    // user the chance to end an open edit.
    Log.println( 2, "IflowUIHelper.upldRemoteTemplate" );

    if ( !promptToEndEdit() )
    {
      return;
    }

    try
    {
      // Send the XPDL to the remote registry
      Document templateDoc = _plan.convertToXPDLDom();
      // sendWfxmlNewDefinition reports its own errors and returns normally, so the info dialog
      // below follows it in either case.
      sendWfxmlNewDefinition( templateDoc, remoteRegistryUri );
      WindowUtil.infoDlg( "Uploaded Process Definition to remote service registry",
        ErrorMessage.PLAN_CREATED_FROM_XPDL,
        _plan.getName() + " V" + _plan.getVersion() );
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.upldRemoteTemplate: " + e );
      WindowUtil.errDlg( ErrorMessage.CREATE_TEMPLATE_FROM_XPDL_FAILED, e );
    }
  }

  // copies the current plan under a new name
  public synchronized void copyTemplate()
  {
    // Resets the zoom and copies the current plan under a new name: saveAs creates the copy, which
    // then goes through a short edit session to set its description and becomes _plan.
    Log.println( 2, "IflowUIHelper.copyTemplate" );
    Identity();

    try
    {
      SaveAsDlg dlg = new SaveAsDlg( _parentFrame, true, _plan );
      WindowUtil.center( dlg );
      displayModal( dlg );
      dlg.dispose();

      // Cancelling leaves _plan unchanged and skips the refresh.
      if ( dlg.operationCanceled() )
      {
        return;
      }

      // From here on _plan is the copy returned by saveAs; the original is no longer referenced by
      // this helper.
      _plan = _plan.saveAs( dlg.getPlanName() );
      _plan.startEdit();

      _plan.setDesc( dlg.getPlanDesc() );
      _plan.commitEdit();
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.copyTemplate: " + e );
      WindowUtil.errDlg( ErrorMessage.CREATE_TEMPLATE_FAILED, e );
      return;
    }

    selectNewTemplate();
    setCommands();
  }

  // deletes the current plan
  public synchronized void deleteTemplate()
  {
    // Deletes the stored definition by the id of the current _plan; _plan itself is not replaced
    // here, and only _selectedNode is cleared.
    Log.println( 2, "IflowUIHelper.deleteTemplate" );
    try
    {
      long pId = _plan.getId();

      setWaitCursor();

      _session.deletePlan( pId );
      // _selectedNode is now invalid, and is no longer needed.
      _selectedNode = null;
      setCommands();
    }
    catch ( Exception e )
    {
      setNormalCursor();
      Log.println( 0, "IflowUIHelper.deleteTemplate: " + e );
      WindowUtil.errDlg( ErrorMessage.DELETE_PLAN_FAILED, e );
    }

    setNormalCursor();
  }

  // sets the current target area
  public synchronized void setTargetArea( int view )
  {
    // The work-item view is loaded directly; any other value shows the current process again in
    // the graph view and selects _selectedNode there.
    Log.println( 2, "IflowUIHelper.setTargetArea" );

    if ( view == WORKITEM_VIEW )
    {
      setView( view );
      setCommands();
    }
    else
    {
      displayProcessInstance( _process, _selectedNode );
    }
  }

  // displays the specified process
  public void goToProcess( long procId )
  {
    // Loads the instance by id and shows it, then sets the organizer fields as if an entry were
    // selected in the process list, so setCommands enables the process-list commands.
    Log.println( 2, "IflowUIHelper.goToProcess" );
    ProcessInstance pi = null;
    try
    {
      pi = WFObjectFactory.getProcessInstance( procId, _session );
      processStarted = true;
      displayProcessInstance( pi );
      // These are set after the display call, so the toolbar update inside a non-deferred display
      // still sees the old organizer state until setCommands below.
      _orgHasSelection = true;
      _organizerView = PROCESS_LIST;

      setCommands();

      processStarted = false;
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.goToProcess: " + e );
      WindowUtil.errDlg( ErrorMessage.PROCESS_LOCATION_FAILED, e );
    }
  }

  // saves a new plan
  //

  private synchronized void saveNewTemplate()
  {
    // Asks for a name and description, then validates, then stores the plan through
    // createProcessDef. Cancelling the name dialog or answering 3 at the validation prompt sets
    // _ui.isSaveValid false and keeps the new-template edit open; success sets it true.
    Log.println( 2, "IflowUIHelper.saveNewTemplate" );

    _plan.setWFSession( _session );

    SaveAsDlg dlg = new SaveAsDlg( _parentFrame, true, _plan );

    WindowUtil.center( dlg );
    displayModal( dlg );
    dlg.dispose();

    if ( dlg.operationCanceled() )
    {
      _ui.isSaveValid = false;
      return;
    }
    else
    {
      try
      {
        setWaitCursor();

        _plan.setName( dlg.getPlanName() );
        _plan.setDesc( dlg.getPlanDesc() );
        // The name and description are written into the plan before validation, so the validation
        // message covers them too.
        String errMsg = _plan.validateProcessDef();
        if ( errMsg.length() > 0 )
        {
          int resp = WindowUtil.showMsgDlg(
            _parentFrame, errMsg + "\n" +
            ErrorMessage.getErrorString( ErrorMessage.REQUEST_TO_SAVE_WITH_NO_CHANGE ),
            ErrorMessage.getErrorString( ErrorMessage.SAVE_CONFIRMATION ),
            2, 4 );
          if ( resp == 3 )
          {
            _ui.isSaveValid = false;
            setNormalCursor();
            return;
          }
        }
        _ui.isSaveValid = true;
        // The stored definition replaces the working plan; node references taken from the working
        // plan no longer belong to _plan.
        _plan = _plan.createProcessDef();
        // selectedNode is now invalid
        _selectedNode = null;
        setEditState( EDITING_NOTHING );
      }
      catch ( Exception e )
      {
        setNormalCursor();
        Log.println( 0, "IflowUIHelper.saveNewTemplate: " + e );
        WindowUtil.errDlg( ErrorMessage.CREATE_TEMPLATE_FAILED, e );
        _ui.isSaveValid = false;
        return;
      }

      setNormalCursor();
      selectNewTemplate();
      ( ( GVApplet ) _gpui ).checkToolbar();
      setCommands();
    }
  }

  //  Selects New Template
  //

  private synchronized void selectNewTemplate()
  {
    // _ignoreOrgSelection is raised only for the duration of the view and toolbar update and
    // exposed through getIgnoreOrgSelection; the edit state is reset first so setCommands sees no
    // open edit.
    Log.println( 2, "IflowUIHelper.selectNewTemplate" );
    setEditState( EDITING_NOTHING );
    _ignoreOrgSelection = true;
    updateGraphicalViews();
    setCommands();
    _ignoreOrgSelection = false;
  }

  // makes a new plan and puts it in 'edit mode'
  public synchronized void editNewTemplate()
  {
    // Works in two phases: a blank plan is stored and PENDING_TEMPLATEEDIT recorded, then setView
    // either loads the plan page, so setGraphicalViewer runs editNewTemplatePhase2 when the viewer
    // arrives, or reports the view already present, so phase 2 runs here.
    Log.println( 2, "IflowUIHelper.editNewTemplate" );
    if ( !promptToEndEdit() )
    {
      return;
    }
    // Stays true until cancelTemplateEdit or a save through selectNewTemplate clears it.
    _ignoreOrgSelection = true;

    _plan = newPlan();
    _pending = PENDING_TEMPLATEEDIT;
    // give the graphical viewer the current session
    _gpui.setWFSession( getWFSession() );
    //If we can't switch to plan view, we need to handle the modifications right here.
    boolean viewChanged = setView( GRAPHICAL_VIEW );
    // A false result means no new page was requested, so no viewer registration will replay the
    // pending edit.
    if ( viewChanged == false )
    {
      editNewTemplatePhase2();
      setCommands();
    }
  }

  //  editNewTemplatePhase2
  //
  //
  private synchronized void editNewTemplatePhase2()
  {
    // Draws the blank plan, opens it for editing and only then records EDITING_NEWTEMPLATE; if
    // startEdit throws, the edit state is left as it was.
    Log.println( 2, "IflowUIHelper.editNewTemplatePhase2" );
    if ( _gpui == null )
    {
      GraphicalView gviewer = (GraphicalView) AppletList.getApplet( "GPUI" );
      if ( gviewer != null )
      {
        setGraphicalViewer( gviewer );
      }
    }

    updateGraphicalViews();
    try
    {
      _gpui.startEdit();
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.editNewTemplatePhase2: " + e );
      WindowUtil.errDlg( ErrorMessage.PLAN_START_EDIT_FAILED, "[new Process Definition]", e );
      return;
    }
    // From this state saveTemplate routes to saveNewTemplate and cancelTemplateEdit replaces the
    // plan with a new blank one.
    setEditState( EDITING_NEWTEMPLATE );
  }

  // displays the selected WorkItem
  public synchronized void displayWorkItem( WorkItem workitem )
  {
    // Makes the given item current: the process shown in the graph view is closed, then _process,
    // _plan and _selectedNode switch to the item's process, its definition and its node instance,
    // and the work-item page is loaded.
    Log.println( 2, "IflowUIHelper.displayWorkItem" );
    _workitem = workitem;

    // Close the old process
    if ( ( _targetView == GRAPHICAL_VIEW ) && ( _process != null ) )
    {
      try
      {
        _gpui.closeProcessInstance( _process );
      }
      catch ( Exception e )
      {
        Log.println( 0, "IflowUIHelper.displayWorkItem: " + e );
        WindowUtil.errDlg( ErrorMessage.CLOSE_PROCESS_INSTANCE_FAILED, e );
      }
    }

    // Now the new one
    try
    {
      // _workitem is already replaced at this point, so even when this lookup fails the next
      // setCommands bases its accept, decline and assignee checks on the new item.
      _process = _workitem.getProcessInstance();
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.displayWorkItem: " + e );
      WindowUtil.errDlg( ErrorMessage.GET_PROCESS_INSTANCE_FAILED, e );
      return;
    }

    // cache a plan so we can use it when the delegate is added
    // to the viewer after the view is displayed
    try
    {
      // The plan is cached now because the work-item page loads later and cannot pass it on
      // itself; getPlan reports its own errors and may return null.
      _plan = getPlan( _process );
      _selectedNode = _workitem.getNodeInstance();
      Object[] selection = { _selectedNode };
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.displayWorkItem: " + e );
      WindowUtil.errDlg( ErrorMessage.ACCESS_WORKITEM_FAILED, e );
      // On failure the viewer selection is cleared and the toolbar recomputed, and the work-item
      // page is not loaded.
      _gpui.setSelection( new Object[0] );
      setEditState( EDITING_NOTHING );
      setCommands();
      return;
    }

    // load the work item applet
    setView( WORKITEM_VIEW );
    // Loading the work-item page ends any edit state, so edit commands turn off in the following
    // setCommands.
    setEditState( EDITING_NOTHING );
    setCommands();
  }

  // displays the selected plan in the graphical viewer
  protected synchronized void displayTemplate( Plan plan )
  {
    // Uses the same deferred pattern as editNewTemplate: PENDING_TEMPLATEDISPLAY is replayed by
    // setGraphicalViewer when the plan page loads, otherwise the private displayTemplate runs at
    // once under a wait cursor.
    Log.println( 2, "IflowUIHelper.displayTemplate" );
    _plan = plan;
    _pending = PENDING_TEMPLATEDISPLAY;

    //If we can't switch to plan view, we need to handle the modifications right here.
    boolean viewChanged = setView( GRAPHICAL_VIEW );
    if ( viewChanged == false )
    {
      setWaitCursor();
      displayTemplate();
      setNormalCursor();
      setCommands();
    }
  }

  /**
   * Redraws _plan and resets the edit state; called directly and as the replay of
   * PENDING_TEMPLATEDISPLAY.
   */
  private synchronized void displayTemplate()
  {
    Log.println( 2, "IflowUIHelper.displayTemplate" );
    updateGraphicalViews();
    setEditState( EDITING_NOTHING );
    setCommands();
  }

  // displays a document assocation properties panel
  public void displayDocAssocDlg()
  {
    // The dialog title comes from the DevMgrStrings catalog, created on each call rather than
    // taken from _ui.msgCat.
    Log.println( 2, "IflowUIHelper.displayDocAssocDlg" );
    MessageCatalog msgCat =
      new MessageCatalog( "com.belnonex.iflow.common.locale.DevMgrStrings" );
    AssociationDlg dlg =
      new AssociationDlg( _parentFrame, msgCat.getMsg( "Document Association" ), true, _docRepos );
    WindowUtil.center( dlg );
    displayModal( dlg );
    dlg.dispose();
  }

  // displays a user profile properties panel
  public void displayUserProfile()
  {
    // The profile dialog is given directory services, the document repository and the current
    // user, all set up by logIn.
    Log.println( 2, "IflowUIHelper.displayUserProfile" );
    UserProfileDlg dlg = new UserProfileDlg( _parentFrame, _directoryServices, _docRepos, _user );
    WindowUtil.center( dlg );
    displayModal( dlg );
    dlg.dispose();
  }

  // zooms in on the selected plan
  public void ZoomIn()
  {
    Log.println( 2, "IflowUIHelper.ZoomIn" );
    ( ( GVApplet ) _gpui ).ZoomIn();
  }

  // zooms out of the selected plan
  public void ZoomOut()
  {
    Log.println( 2, "IflowUIHelper.ZoomOut" );
    ( ( GVApplet ) _gpui ).ZoomOut();
  }

  // changes the default zoom setting
  public void Identity()
  {
    // Resets the viewer zoom; editTemplate and copyTemplate call this first.
    Log.println( 2, "IflowUIHelper.Identity" );
    ( ( GVApplet ) _gpui ).Identity();
  }

  // prints the pages of the graphical view
  public void printing()
  {
    Log.println( 2, "IflowUIHelper.printing" );
    ( ( GVApplet ) _gpui ).pagesToPrint();
  }

  public void displayProcessProp()
  {
    Log.println( 2, "IflowUIHelper.displayProcessProp" );
    // Any exception while building or showing the dialog is reported as missing process
    // information.
    try
    {
      ProcessPropertiesDlg dlg = new ProcessPropertiesDlg( _parentFrame, _process, this );
      WindowUtil.center( dlg );
      displayModal( dlg );
      dlg.dispose();
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.displayProcessProp: " + e );
      WindowUtil.errDlg( ErrorMessage.REQUIRED_PROCESS_INFORMATION_MISSING, e );
    }
  }

  // displays the process history dialog
  public void displayProcessHistory()
  {
    // The definition for _process is fetched again through getPlan on each call; getPlan shows its
    // own error and may pass null into the dialog.
    Log.println( 2, "IflowUIHelper.displayProcessHistory" );
    try
    {
      ProcessHistoryDlg dlg = new ProcessHistoryDlg( _parentFrame, getPlan( _process ), _process );
      WindowUtil.center( dlg );
      displayModal( dlg );
      dlg.dispose();
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.displayProcessHistory: " + e );
      WindowUtil.errDlg( ErrorMessage.REQUIRED_PROCESS_INFORMATION_MISSING, e );
    }
  }
  // displays the plan properties dialog
  //

  public void displayTemplateProp()
  {
    Log.println( 2, "IflowUIHelper.displayTemplateProp" );
    try
    {
      TemplatePropertiesDlg dlg = new TemplatePropertiesDlg( _parentFrame, _plan, this );
      WindowUtil.center( dlg );
      displayModal( dlg );
      dlg.dispose();
    }
    catch ( Exception e )
    {
      MessageCatalog msgCat = new MessageCatalog( "com.belnonex.iflow.common.locale.DevMgrStrings" );
      Log.println( 0, "IflowUIHelper.displayTemplateProp: " + e );
      WindowUtil.errDlg(
        msgCat.getMsg( "Process Definition Properties" ), e );
    }
  }

  // displays the activity properties dialog
  //

  public void displayActivityProp()
  {
    // Chooses the properties dialog by node type and, for activity, voting and delay nodes, by
    // whether the selection is a running instance or a template node. Example: a NodeInstance of
    // TYPE_ACTIVITY opens ActivityInstancePropertiesDlg, while a plain Node of the same type opens
    // ActivityPropertiesDlg.
    Log.println( 2, "IflowUIHelper.displayActivityProp" );
    try
    {
      JDialog dlg = null;
      int type = _selectedNode.getType();
      // With no selected node this call throws, and the catch shows the error under the Activity
      // Properties title.
      if ( type == Node.TYPE_ACTIVITY )
      {
        if ( _selectedNode instanceof NodeInstance )
        {
          dlg = new ActivityInstancePropertiesDlg( _parentFrame, ( NodeInstance ) _selectedNode, this );
        }
        else
        {
          dlg = new ActivityPropertiesDlg( _parentFrame, _selectedNode, this );
        }
      }
      else if ( type == Node.TYPE_VOTING_ACTIVITY )
      {
        if ( _selectedNode instanceof NodeInstance )
        {
          dlg = new VotingActivityInstancePropertiesDlg( _parentFrame, ( NodeInstance ) _selectedNode, this );
        }
        else
        {
          dlg = new VotingActivityPropertiesDlg( _parentFrame, _selectedNode, this );
        }
      }
      else if ( type == Node.TYPE_CONDITION )
      {
        dlg = new CondNodeDlg( _parentFrame, _selectedNode, this );
      }
      else if ( type == Node.TYPE_AND )
      {
        dlg = new AndNodeDlg( _parentFrame, _selectedNode, this );
      }
      else if ( type == Node.TYPE_OR )
      {
        dlg = new OrNodeDlg( _parentFrame, _selectedNode, this );
      }
      else if ( type == Node.TYPE_START )
      {
        dlg = new StartNodeDlg( _parentFrame, _selectedNode, this );
      }
      else if ( type == Node.TYPE_DELAY )
      {
        if ( _selectedNode instanceof NodeInstance )
        {
          dlg = new DelayNodePropertiesDlg( _parentFrame, ( NodeInstance ) _selectedNode, this );
        }
        else
        {
          dlg = new DelayNodePropertiesDlg( _parentFrame, _selectedNode, this );
        }
      }
      else
      {
        // Types without a branch, such as exit and sub-process nodes, reach this error and open no
        // dialog.
        Log.println( 0, "IflowUIHelper.displayActivityProp: unknown type" );
        WindowUtil.errDlg( ErrorMessage.REQUIRED_PLAN_INFORMATION_MISSING, "unknown type" );
      }

      if ( dlg != null )
      {
        WindowUtil.center( dlg );
        displayModal( dlg );
        dlg.dispose();
      }
    }
    catch ( Exception e )
    {
      MessageCatalog msgCat = new MessageCatalog( "com.belnonex.iflow.common.locale.DevMgrStrings" );
      Log.println( 0, "IflowUIHelper.displayTemplateProp: " + e );
      WindowUtil.errDlg(
        msgCat.getMsg( "Activity Properties" ), e );
    }
  }

  // displays the selected process in the graphical view
  private synchronized void displayProcessInstance()
  {
    // Replay target for PENDING_PROCESSDISPLAY: opens _process in the viewer and caches its
    // definition in _plan. It needs a login, and any failure drops _process. The edit state is
    // reset except on the not-logged-in and non-instance early returns.
    Log.println( 2, "IflowUIHelper.displayProcessInstance" );
    try
    {
      // The not-logged-in case reports the error and returns without touching _process or the edit
      // state.
      if ( !_loggedIn )
      {
        Log.println( 0, "IflowUIHelper.displayProcessInstance: not logged in" );
        WindowUtil.errDlg( ErrorMessage.OPEN_PROCESS_INSTANCE_FAILED, "not logged in" );
        return;
      }
      if ( _process != null )
      {
        if ( !( _process instanceof ProcessInstance ) )
        {
          return;
        }
        _gpui.openProcessInstance( _process );
        // Cache a plan so we can use it when the delegate is added
        // to the viewer after the view is displayed.
        _plan = getPlan( _process );
      }
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.displayProcessInstance: " + e );
      WindowUtil.errDlg( ErrorMessage.OPEN_PROCESS_INSTANCE_FAILED, e );
      // Clearing _process here stops clearView and displayWorkItem from trying to close a process
      // the viewer never opened.
      _process = null;
    }
    setEditState( EDITING_NOTHING );
  }

  // get the Plan object that corresponds to the given ProcessInstance object
  private Plan getPlan( ProcessInstance process )
  {
    // Returns null, after an error dialog, when the lookup throws or finds nothing;
    // displayWorkItem and displayProcessInstance store the result in _plan without a further
    // check.
    Log.println( 2, "IflowUIHelper.getPlan" );
    Plan plan = null;
    try
    {
      long planid = process.getTemplateId();
      plan = WFObjectFactory.getPlan( planid, _session );
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.getPlan: " + e );
      WindowUtil.errDlg( ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_DEFINITION, e );
      return plan;
    }
    if ( plan == null )
    {
      Log.println( 0, "IflowUIHelper.getPlan: not found" );
      WindowUtil.errDlg( ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_DEFINITION, "not found" );
    }
    return plan;
  }

  // displays the selected process in the graphical view
  public synchronized void displayProcessInstance( ProcessInstance process )
  {
    // Public entry point: records the process and the pending action, then loads the plan page;
    // when the graph view is already the target, the display happens at once together with a
    // toolbar update.
    Log.println( 2, "IflowUIHelper.displayProcessInstance" );
    try
    {
      _process = process;
      _pending = PENDING_PROCESSDISPLAY;

      //If we can't switch to plan view, we need to handle the modifications right here.
      boolean viewChanged = setView( GRAPHICAL_VIEW );
      // A false result means no viewer registration will follow, so the private display has to run
      // here.
      if ( viewChanged == false )
      {
        displayProcessInstance();
        setCommands();
      }
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.displayProcessInstance: " + e );
      WindowUtil.errDlg( ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e );
      _process = null;
    }
  }

  // displays the process in the graphical view and selects the given node
  private synchronized void displayProcessInstance( ProcessInstance process, Node selectedNode )
  {
    // The selection is applied right after the display request; when the display is deferred, it
    // goes to whichever viewer is set at this moment.
    Log.println( 2, "IflowUIHelper.displayProcessInstance" );
    displayProcessInstance( process );
    Object[] selection = { selectedNode };
    // Set directly because no selection event arrives for a selection set from code.
    _gpui.setSelection( selection );
    _gpuiHasSelection = true;
  }

  // puts the selected process into 'edit mode'
  public void editProcess()
  {
    // The viewer enters edit mode first, then _plan becomes the instance's own plan, which
    // setCommands reads for its plan-state checks.
    Log.println( 2, "IflowUIHelper.editProcess" );
    try
    {
      _gpui.startEdit();
      _plan = _process.getPlan();
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.editProcess: " + e );
      WindowUtil.errDlg( ErrorMessage.PROCESS_INSTANCE_EDIT_FAILED, e );
      _ui.appletClosed();
      return;
    }
    setEditState( EDITING_PROCESS );
    setCommands();
  }

  // cancels the current process edit
  public synchronized void cancelProcessEdit()
  {
    // On failure the method returns with the edit state and _selectedNode unchanged.
    Log.println( 2, "IflowUIHelper.cancelProcessEdit" );
    try
    {
      _gpui.cancelEdit();
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.cancelProcessEdit: " + e );
      WindowUtil.errDlg( ErrorMessage.CANCEL_EDIT_FAILED, e );
      return;
    }
    _ignoreOrgSelection = false;
    // _selectedNode is now invalid, and is no longer needed.
    _selectedNode = null;
    setEditState( EDITING_NOTHING );
    setCommands();
  }

  // saves the current process edit
  public synchronized void saveProcess()
  {
    // Validates the instance's plan in the same way saveTemplate does, and reply 3 at the confirm
    // prompt abandons the save; otherwise the viewer commits the edit and the edit state returns
    // to nothing.
    Log.println( 2, "IflowUIHelper.saveProcess" );
    try
    {
      setWaitCursor();
      String errMsg = _process.getPlan().validateProcessDef();
      if ( errMsg.length() > 0 )
      {
        int resp = WindowUtil.showMsgDlg(
          _parentFrame, errMsg + "\n" +
          ErrorMessage.getErrorString( ErrorMessage.REQUEST_TO_SAVE_WITH_NO_CHANGE ),
          ErrorMessage.getErrorString( ErrorMessage.SAVE_CONFIRMATION ),
          2, 4 );
        if ( resp == 3 )
        {
          setNormalCursor();
          _ui.isSaveValid = false;
          return;
        }
        else
        {
          _ui.isSaveValid = true;
        }
      }
      // Commit goes through the viewer, which holds the edited instance; the plan object here is
      // read only for validation.
      _gpui.commitEdit();
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.saveProcess: " + e );
      WindowUtil.errDlg( ErrorMessage.COMMIT_EDIT_FAILED, e );
      setNormalCursor();
      return;
    }

    _ignoreOrgSelection = false;

    setEditState( EDITING_NOTHING );
    setCommands();
    setNormalCursor();
  }

  // activates the current activity
  public void activateActivity()
  {
    Log.println( 2, "IflowUIHelper.activateActivity" );
    setSelectedNodeState( 1 );
  }

  // deactivates the current activity
  public void deactivateActivity()
  {
    Log.println( 2, "IflowUIHelper.deactivateActivity" );
    setSelectedNodeState( 2 );
  }

  // TWF - full-featured ActivityMgmtComponent

  public void acceptActivity()
  {
    // After a successful accept only decline remains available on the choice bar and the toolbar
    // (440 off, 450 on), and the choices are enabled; a ModelException leaves all of them
    // unchanged.
    Log.println( 2, "IflowUIHelper.acceptActivity" );
    if ( _workitem != null )
    {
      try
      {
        _workitem.accept();
        _docViewResp.setAcceptDeclineButtons( false, true );
        _ui.setCommandEnabled( 440, false );
        _ui.setCommandEnabled( 450, true );
        _docViewResp.setChoicesEnabled( true );
      }
      catch ( ModelException e )
      {
        Log.println( 0, "IflowUIHelper.acceptActivity: " + e );
        WindowUtil.errDlg( ErrorMessage.UNHANDLED_ACCEPT_EVENT, e );
        return;
      }
    }
  }

  public void declineActivity()
  {
    // Mirror of acceptActivity: after a decline only accept remains available (440 on, 450 off)
    // and the choices are disabled.
    Log.println( 2, "IflowUIHelper.declineActivity" );
    if ( _workitem != null )
    {
      try
      {
        _workitem.decline();
        _docViewResp.setAcceptDeclineButtons( true, false );
        _ui.setCommandEnabled( 440, true );
        _ui.setCommandEnabled( 450, false );
        _docViewResp.setChoicesEnabled( false );
      }
      catch ( ModelException e )
      {
        Log.println( 0, "IflowUIHelper.declineActivity: " + e );
        WindowUtil.errDlg( ErrorMessage.UNHANDLED_DECLINE_EVENT, e );
        return;
      }
    }
  }

  public void setMenuButtons( boolean accept, boolean decline )
  {
    // Lets other components set 440 and 450 directly; the next setCommands recomputes both.
    Log.println( 2, "IflowUIHelper.setMenuButtons" );
    _ui.setCommandEnabled( 440, accept );
    _ui.setCommandEnabled( 450, decline );
  }

  public void reassignActivity()
  {
    // Opens a user-selection dialog and, unless it was cancelled, hands the chosen users to
    // reassignTo; with no current work item nothing happens.
    Log.println( 2, "IflowUIHelper.reassignActivity" );
    if ( _workitem != null )
    {
      // show user selection dialog
      OKCancelApplyDlg userSelectionDlg = new OKCancelApplyDlg( _parentFrame, _ui.msgCat.getMsg( "USER_SELECTION_TITLE_KEY" ) );
      UserSelectionPanelReassign _userPanel = new UserSelectionPanelReassign( _parentFrame, this, true );
      _userPanel.setSize( 500, 350 );
      userSelectionDlg.addTab( _ui.msgCat.getMsg( "USER_SELECTION_TAB_KEY" ), null,
        _userPanel, _ui.msgCat.getMsg( "USER_SELECTION_TAB_KEY" ) );
      WindowUtil.center( userSelectionDlg );
      displayModal( userSelectionDlg );
      userSelectionDlg.dispose();
      if ( !userSelectionDlg.isUserCancel() )
      {
        // The users are read from the panel after the dialog has been disposed; the panel object
        // still holds its entries.
        String[] user_list = _userPanel.getUsers();
        try
        {
          _workitem.reassignTo( user_list );
        }
        catch ( ModelException e )
        {
          Log.println( 0, "IflowUIHelper.reassignActivity: " + e );
          WindowUtil.errDlg( ErrorMessage.UNHANDLED_REASSIGN_EVENT, e );
          return;
        }
      }
    }
  }

  public void createSubprocess()
  {
    // The panel writes its settings through applyChanges before startSubProcess runs, and nothing
    // is started if the dialog was cancelled.
    Log.println( 2, "IflowUIHelper.createSubprocess" );

    SubProcessPanel panel = new SubProcessPanel( _parentFrame, _workitem, this );
    panel.setSize( 500, 350 );
    OKCancelApplyDlg dlg = new OKCancelApplyDlg( _parentFrame, _ui.msgCat.getMsg( "Create Subprocess" ), panel );
    WindowUtil.center( dlg );
    displayModal( dlg );
    dlg.dispose();
    if ( !dlg.isUserCancel() )

    {
      // do real create subprocess function here
      panel.applyChanges();
      try
      {
        _workitem.startSubProcess();
      }
      catch ( ModelException e )
      {
        Log.println( 0, "IflowUIHelper.createSubprocess: " + e );
        WindowUtil.errDlg( ErrorMessage.COULD_NOT_COMPLETE_SUBPROCESS_ACTIVITY, e );
        return;
      }
    }

    // if acceptance is required by the server, disable the choices
    if ( _bTWFServerAcceptRequired )
    {
      // This runs whether or not the dialog was cancelled, but not after a failed start, which
      // returns above.
      _docViewResp.setChoicesEnabled( false );
    }
  }

  // end TWF ActivityMgmtComponent

  // sets the selected node to the specified state
  private void setSelectedNodeState( int state )
  {
    // Errors are reported, but the toolbar is not recomputed here.
    Log.println( 2, "IflowUIHelper.setSelectedNodeState" );
    try
    {
      _gpui.setSelectedNodeState( state );
    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.setSelectedNodeState: " + e );
      WindowUtil.errDlg( ErrorMessage.MODIFY_NODE_FAILED, e );
    }
  }

  // sets the parent frame
  public synchronized void setParentFrame( JFrame frame )
  {
    // Serves as owner for the dialogs, file choosers and progress dialog opened by this helper.
    Log.println( 2, "IflowUIHelper.setParentFrame" );
    _parentFrame = frame;
  }

  // method that is invoked when a new object is available
  public synchronized void objectAvailable( Object object )
  {
    // Called when an applet announces itself: a GVApplet becomes the graph viewer, which replays
    // any pending display action, and a WorkItemChoiceBar becomes _docViewResp. The normal cursor
    // is restored in every case, ending the wait cursor set by setView.
    Log.println( 2, "IflowUIHelper.objectAvailable" );
    if ( object instanceof GVApplet )
    {
      setGraphicalViewer( (GraphicalView) object );
    }
    else if ( object instanceof WorkItemChoiceBar )
    {
      _docViewResp = (WorkItemChoiceBar) object;
    }
    setNormalCursor();
  }

  // sets the parent applet
  public synchronized void setParentApplet( JApplet applet )
  {
    // The applet provides the parameters read by both logIn methods and the code base used by
    // setView, so it must be set before either runs.
    Log.println( 2, "IflowUIHelper.setParentApplet" );
    _applet = applet;

    String _reposClassName = _applet.getParameter( "DocRepositoryClassName" );
    if ( ( _reposClassName == null ) || ( _reposClassName.equals( "" ) ) )
    {
      _reposClassName = "DocRepository";
    }
  }

  // method that is invoked when an object is no longer available
  public void objectNotAvailable( Object object )
  {
    Log.println( 2, "IflowUIHelper.objectNotAvailable" );
  }

  // asks the user whether to save a running edit; returns true if it may be left
  private boolean promptToEndEdit()
  {
    // Reply 1 saves the template or the process, reply 3 calls cancelTemplateEdit, reply 6 beeps
    // and keeps the edit, and any other reply keeps the edit. Other states need no prompt and
    // return true.
    Log.println( 2, "IflowUIHelper.promptToEndEdit" );
    int reply;
    String errorString;

    if ( isEditState( EDITING_TEMPLATE ) )
    {
      errorString = ErrorMessage.getErrorString( ErrorMessage.REQUEST_TO_SAVE_THE_TEMPLATE );
    }
    else if ( isEditState( EDITING_PROCESS ) )
    {
      errorString = ErrorMessage.getErrorString( ErrorMessage.REQUEST_TO_SAVE_THE_PROCESS );
    }
    else
    {
      return true;
    }

    reply =
      WindowUtil.showMsgDlg(
      _parentFrame,
      errorString,
      "Edit Save",
      4,
      5 );

    // After a template save the state is checked again; it is still a template edit when the name
    // dialog or the validation prompt was cancelled, and then false is returned.
    if ( reply == 1 )
    {
      if ( isEditState( EDITING_TEMPLATE ) )
      { // EDITING_TEMPLATE
        saveTemplate();
      }
      else
      { // EDITING_PROCESS
        saveProcess();
      }
      if ( isEditState( EDITING_NEWTEMPLATE ) || isEditState( EDITING_TEMPLATE ) )
      {
        return false;
      }
      return true;
    }
    else if ( reply == 3 )
    {
      // Reply 3 goes through cancelTemplateEdit in both the template and the process case.
      cancelTemplateEdit();
      return true;
    }
    else if ( reply == 6 )
    {
      Toolkit.getDefaultToolkit().beep();
      return false;
    }
    return false;
  }

  public synchronized boolean selectionChanging( SelectionEvent event )
  {
    // Lets the viewer refuse a selection change: while editing, any event type other than 1 and 5
    // must pass promptToEndEdit, and a false result refuses the change.
    Log.println( 2, "IflowUIHelper.selectionChanging" );

    SelectionSource source = ( SelectionSource ) event.getSource();
    boolean response = true;
    // Events from other sources, and events when nothing is being edited, are always allowed.
    if ( source.equals( _gpui ) && isEditState( EDITING ) )
    {

      // event types 1 and 5 do not end the edit
      if ( event.getType() != 1 &&
        event.getType() != 5 )
      {
        response = promptToEndEdit();
      }
    }

    // TWF
    if ( _isUsingCapeVision && _docViewResp != null )
    {
      // Runs before returning, whatever the answer, whenever the analytics flag is on and a choice
      // bar is known.
      _docViewResp.promptToSaveTime();
    }
    return response;
  }

  /**
  *
  *  Callback fired when the selection in a viewer changes
  *
  */
  public synchronized void selectionChanged( SelectionEvent event )
  {
    // Handles selections from the current viewer only; other sources show an organizer error.
    Log.println( 2, "IflowUIHelper.selectionChanged" );


    SelectionSource source = ( SelectionSource ) event.getSource();
    Object[] selection = source.getSelection();
    int count = selection.length;
    int type = event.getType();
    if ( source.equals( _gpui ) )
    {
      // Only the first selected object counts, and only if it is a Node; an empty or non-node
      // selection clears the flag but keeps the previous _selectedNode.
      _gpuiHasSelection = ( ( count > 0 ) && ( selection[0] instanceof Node ) );
      if ( _gpuiHasSelection )
      {
        _selectedNode = ( Node ) selection[0];
      }
      setCommands();
      // Runs after _selectedNode is updated, so sub-process and chained-process handling works on
      // the node just selected.
      handleGraphicalViewDoubleClickEvents( event );
    }
    else
    {
      Log.println( 0, "IflowUIHelper.selectionChanged: Source is unknown" );
      WindowUtil.errDlg( ErrorMessage.ORGANIZER_PANEL_ERROR, "unrecognized selection" );
    }
  }

  public synchronized void setGraphicalViewer( GraphicalView viewer )
  {
    // Swaps viewers: the old one loses this listener and is closed, the new one is opened with
    // this helper and registered with the component manager as "ProcessEditor". Then the action
    // recorded in _pending is replayed, and _targetView is set from the organizer mode.
    Log.println( 2, "IflowUIHelper.setGraphicalViewer" );
    // remove the listener from the old viewer
    if ( _gpui != null )
    {
      _gpui.removeSelectionListener( this );
      _gpui.close();
    }

    _gpui = viewer;

    if ( _gpui != null )
    {
      _gpui.addSelectionListener( this );
      _gpui.open( this );
      // Add the PlanEditor to the comp mgr
      _compMgr.setComponent( "ProcessEditor", ( Component ) _gpui );
    }

    //
    // the following code is for when a viewer is expected
    // to be available
    //
    if ( _pending == PENDING_PROCESSDISPLAY )
    {
      // The replay runs before _targetView is changed below, so any setView call made during it
      // still sees the previous target.
      displayProcessInstance();
    }
    else if ( _pending == PENDING_TEMPLATEDISPLAY )
    {
      displayTemplate();
    }
    else if ( _pending == PENDING_TEMPLATEEDIT )
    {
      editNewTemplatePhase2();
    }
    // With the work-item list showing, the target becomes the work-item view; coming from the
    // graph view sets showDetailView_button. Example: organizer WORKITEM_LIST and _targetView
    // GRAPHICAL_VIEW give the flag true and target WORKITEM_VIEW, so 610 is enabled instead of
    // 620.
    if ( _organizerView == WORKITEM_LIST )
    {
      if (_targetView == GRAPHICAL_VIEW)
        showDetailView_button = true;
      if (_targetView == WORKITEM_VIEW )
        showDetailView_button = false;
      _targetView = WORKITEM_VIEW;
    }
    else
    {
      _targetView = GRAPHICAL_VIEW;
    }
    setCommands();
  }

  //
  // Clears the current view
  protected synchronized void clearView()
  {
    // Closes the process shown in the graph view, installs a blank plan and shows it. If the plan
    // page has to load, the blank plan is shown later through PENDING_TEMPLATEDISPLAY; otherwise
    // it is drawn at once. _process keeps its value.
    Log.println( 2, "IflowUIHelper.clearView" );

    try
    {
      if ( ( _process != null ) && ( _targetView == GRAPHICAL_VIEW ) )
      {
        _gpui.closeProcessInstance( _process );
      }

    }
    catch ( Exception e )
    {
      Log.println( 0, "IflowUIHelper.clearView: " + e );
      WindowUtil.errDlg( ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e );
    }

    _plan = newPlan();
    // getNoProgDlg reports true only during this setView call, while the landing page is loading.
    _bNoProgDlg = true;
    boolean viewChanged = setView( GRAPHICAL_VIEW );
    _bNoProgDlg = false;
    // True means a new page is loading, so the blank plan is drawn when its viewer registers.
    if ( viewChanged == true )
    {
      _pending = PENDING_TEMPLATEDISPLAY;
    }
    else
    {
      updateGraphicalViews();
      setEditState( EDITING_NOTHING );
      setCommands();
    }

    // 
    // refresh the currently displayed view
    //
    ( ( GVApplet ) _gpui ).updateView();

  }

  protected synchronized void setEditState( int state )
  {
    Log.println( 2, "IflowUIHelper.setEditState" );
    _editState = state;
  }

  /**
   * Matches the exact state plus two grouped queries. Example: with _editState
   * EDITING_OLDTEMPLATE, isEditState(EDITING_TEMPLATE) and isEditState(EDITING) are both true,
   * while isEditState(EDITING_PROCESS) is false.
   */
  protected boolean isEditState( int state )
  {
    Log.println( 2, "IflowUIHelper.isEditState" );

    if ( _editState == state )
    {
      return true;
    }

    // EDITING_TEMPLATE matches the new and old template states as well as itself.
    if ( state == EDITING_TEMPLATE &&
      ( _editState == EDITING_NEWTEMPLATE ||
      _editState == EDITING_OLDTEMPLATE ) )
    {
      return true;
    }

    // EDITING matches every template or process edit, but not EDITING_NOTHING.
    if ( state == EDITING &&
      ( _editState == EDITING_TEMPLATE ||
      _editState == EDITING_NEWTEMPLATE ||
      _editState == EDITING_OLDTEMPLATE ||
      _editState == EDITING_PROCESS ) )
    {
      return true;
    }

    return false;
  }

  public JFrame getParentFrame()
  {
    Log.println( 2, "IflowUIHelper.getParentFrame" );
    return _parentFrame;
  }

  public int getTargetView()
  {
    Log.println( 2, "IflowUIHelper.getTargetView" );
    return _targetView;
  }

  /**
   * Changing this decides whether setView reloads the plan page for the next graphical display
   * request.
   */
  public void setTargetView( int view )
  {
    Log.println( 2, "IflowUIHelper.setTargetView" );
    _targetView = view;
  }

  /*
   * Returns true if no progress dialog in the landing page is present
  */
  public boolean getNoProgDlg()
  {
    Log.println( 2, "IflowUIHelper.getNoProgDlg" );
    return _bNoProgDlg;
  }

  public IflowUI getAppGui()
  {
    Log.println( 2, "IflowUIHelper.getAppGui" );
    return _ui;
  }

  public WorkItem getWorkItem()
  {
    Log.println( 2, "IflowUIHelper.getWorkItem" );
    return _workitem;
  }

  public ComponentManager getComponentManager()
  {
    Log.println( 2, "IflowUIHelper.getComponentManager" );
    return _compMgr;
  }

  public WorkItemChoiceBar getWorkItemChoiceBar()
  {
    Log.println( 2, "IflowUIHelper.getWorkItemChoiceBar" );
    return _docViewResp;
  }

  public WFSession getSession()
  {
    Log.println( 2, "IflowUIHelper.getSession" );
    return _session;
  }

  public void setSession( WFSession sessionParam )
  {
    Log.println( 2, "IflowUIHelper.setSession" );
    _session = sessionParam;
  }

  public IflowUI getUi()
  {
    Log.println( 2, "IflowUIHelper.getUi" );
    return _ui;
  }

  public void setLoggedIn( boolean loggedInParam )
  {
    Log.println( 2, "IflowUIHelper.setLoggedIn" );
    _loggedIn = loggedInParam;
  }

  public boolean getLoggedIn()
  {
    Log.println( 2, "IflowUIHelper.getLoggedIn" );
    return _loggedIn;
  }

  public boolean isLoggedIn()
  {
    Log.println( 2, "IflowUIHelper.isLoggedIn" );
    return _loggedIn;
  }

  public void setUser( String userParam )
  {
    Log.println( 2, "IflowUIHelper.setUser" );
    _user = userParam;
  }

  public String getUser()
  {
    Log.println( 2, "IflowUIHelper.getUser" );
    return _user;
  }

  public GraphicalView getGpui()
  {
    Log.println( 2, "IflowUIHelper.getGpui" );
    return _gpui;
  }

  public void setDms( DMS dmsParam )
  {
    Log.println( 2, "IflowUIHelper.setDms" );
    _dms = dmsParam;
  }

  public DMS getDms()
  {
    Log.println( 2, "IflowUIHelper.getDms" );
    return _dms;
  }

  public void setDocRepository( DocRepository docReposParam )
  {
    Log.println( 2, "IflowUIHelper.setDocRepository" );
    _docRepos = docReposParam;
  }

  public void setDirectoryServices( DirectoryServices directoryServicesParam )
  {
    Log.println( 2, "IflowUIHelper.setDirectoryServices" );
    _directoryServices = directoryServicesParam;
  }

  public void setRoleManager( TWFRoleManager twfRoleManagerParam )
  {
    Log.println( 2, "IflowUIHelper.setRoleManager" );
    _twfRoleManager = twfRoleManagerParam;
  }

  public void setGpuiHasSelection( boolean gpuiHasSelectionParam )
  {
    Log.println( 2, "IflowUIHelper.setGpuiHasSelection" );
    _gpuiHasSelection = gpuiHasSelectionParam;
  }

  public boolean getGpuiHasSelection()
  {
    Log.println( 2, "IflowUIHelper.getGpuiHasSelection" );
    return _gpuiHasSelection;
  }

  public void setSelectedNode( Node selectedNodeParam )
  {
    Log.println( 2, "IflowUIHelper.setSelectedNode" );
    _selectedNode = selectedNodeParam;
  }

  /**
   * The toolbar is not recomputed here; the next setCommands picks up the new value.
   */
  public void setOrgHasSelection( boolean orgHasSelectionParam )
  {
    Log.println( 2, "IflowUIHelper.setOrgHasSelection" );
    _orgHasSelection = orgHasSelectionParam;
  }

  public boolean getOrgHasSelection()
  {
    Log.println( 2, "IflowUIHelper.getOrgHasSelection" );
    return _orgHasSelection;
  }

  /**
   * These getters expose the private organizer and edit constants so other code can compare them
   * with getOrganizerView or pass them to isEditState.
   */
  public int getWORKITEM_LIST()
  {
    Log.println( 2, "IflowUIHelper.getWORKITEM_LIST" );
    return WORKITEM_LIST;
  }

  public int getTEMPLATE_LIST()
  {
    Log.println( 2, "IflowUIHelper.getTEMPLATE_LIST" );
    return TEMPLATE_LIST;
  }

  public int getPROCESS_LIST()
  {
    Log.println( 2, "IflowUIHelper.getPROCESS_LIST" );
    return PROCESS_LIST;
  }

  public int getEDITING()
  {
    Log.println( 2, "IflowUIHelper.getEDITING" );
    return EDITING;
  }

  public int getOrganizerView()
  {
    Log.println( 2, "IflowUIHelper.getOrganizerView" );
    return _organizerView;
  }

  /**
   * As with the selection flag, the toolbar keeps its state until the next setCommands.
   */
  public void setOrganizerView( int organizerViewParam )
  {
    Log.println( 2, "IflowUIHelper.setOrganizerView" );
    _organizerView = organizerViewParam;
  }

  /**
   * Unlike the private getPlan(ProcessInstance), this returns the cached _plan without asking the
   * server.
   */
  public Plan getPlan()
  {
    Log.println( 2, "IflowUIHelper.getPlan" );
    return _plan;
  }

  public boolean getIgnoreOrgSelection()
  {
    Log.println( 2, "IflowUIHelper.getIgnoreOrgSelection" );
    return _ignoreOrgSelection;
  }

  public DocRepository getDocRepos()
  {
    Log.println( 2, "IflowUIHelper.getDocRepos" );
    return _docRepos;
  }

  public Node getSelectedNode()
  {
    Log.println( 2, "IflowUIHelper.getSelectedNode" );
    return _selectedNode;
  }
  /**
   * Both applets are looked up by name on each call, and either one that is not registered is
   * skipped.
   */
  private void setWaitCursor()
  {
    Log.println( 2, "IflowUIHelper.setWaitCursor" );
    GVApplet gv =
      (GVApplet) AppletList.getApplet( "GPUI" );
    if ( gv != null )
    {
      gv.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    }
    IflowUI ag =
      (IflowUI) AppletList.getApplet( "Toolbar" );
    if ( ag != null )
    {
      ag.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    }
  }

  private void setNormalCursor()
  {
    Log.println( 2, "IflowUIHelper.setNormalCursor" );
    GVApplet gv =
      (GVApplet) AppletList.getApplet( "GPUI" );
    if ( gv != null )
    {
      gv.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
    }
    IflowUI ag =
      (IflowUI) AppletList.getApplet( "Toolbar" );
    if ( ag != null )
    {
      ag.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
    }
  }

  // handles double clicks on sub process and chained process nodes:
  // opens the referenced definition or the referenced process instance
  private void handleGraphicalViewDoubleClickEvents( SelectionEvent evt )
  {
    // Event type 2 on a sub-process or chained-process template node opens the definition it
    // names; type 3 on the matching instance node opens the process instance it refers to. Events
    // from other sources are ignored.
    Log.println( 2, "IflowUIHelper.handleGraphicalViewDoubleClickEvents :" + evt );
    if ( evt.getSource().equals( _gpui ) )
    {
      int type = evt.getType();
      if ( type == 2 )
      {
        if ( ( _selectedNode instanceof SubProcessNode ) ||
          ( _selectedNode instanceof ChainedProcessNode ) )
        {
          WFObjectList lister = null;
          try
          {
            ( ( GVApplet ) _gpui ).setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
            String lookingForPlanName;
            if ( _selectedNode instanceof SubProcessNode )
            {
              lookingForPlanName = ( (SubProcessNode) _selectedNode).getSubPlanName();
            }
            else
            {
              lookingForPlanName = ( (ChainedProcessNode) _selectedNode).getChainedPlanName();
            }
            // look up the definitions with that name; quotes in the name are doubled
            lister = WFObjectFactory.getWFObjectList( _session );
            // Example: the name Bob's Plan is sent as the filter value 'Bob''s Plan'.
            lister.addFilter( 2, "=", "'" + String.valueOf( lookingForPlanName ).replace( "'", "''" ) + "'" );
            lister.openBatchedList( 8 );
            Object[] rslt = lister.getNextBatch( 999 );
            if ( rslt != null && rslt.length > 0 )
            {
              // prefer the first definition in state 1, otherwise the last one
              Plan preferred = (Plan) rslt[rslt.length - 1];
              // Example: definitions with states 0, 1, 1 pick the second one, while states 0, 2
              // pick the last one.
              for ( int i = 0; i < rslt.length; i++ )
              {
                if ( ( (Plan) rslt[i] ).getState() == 1 )
                {
                  preferred = (Plan) rslt[i];
                  break; // stop at the first available
                }
              }
              displayTemplate( preferred );

            }
          }
          catch ( Exception ex )
          {
            Log.println( 0,
              "IflowUIHelper.handleGraphicalViewDoubleClickEvents: " + ex );
            WindowUtil.errDlg( ErrorMessage.COULD_NOT_FIND_THE_SUBPROCESS, ex );
          }
          finally
          {
            // The list is closed on every path, and a close error is only logged so it does not
            // replace the original error.
            if ( lister != null )
            {
              try
              {
                lister.closeList();
              }
              catch ( ModelException swallowEx )
              {
                Log.println( 0,
                  "IflowUIHelper.handleGraphicalViewDoubleClickEvents: " + swallowEx );
              }
            }
          }
          ( ( GVApplet ) _gpui ).setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
        }
      }

      else if ( ( type == 3 ) &&
        ( ( _selectedNode instanceof SubProcessNodeInstance ) ||
          ( _selectedNode instanceof ChainedProcessNodeInstance ) ) )
      {
        // The cursor is reset on both the success and the error path; a failed lookup is shown as
        // a warning that the sub-process instance does not exist.
        try
        {
          ( ( GVApplet ) _gpui ).setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
          ProcessInstance showProcess;
          if ( _selectedNode instanceof SubProcessNodeInstance )
          {
            showProcess = ( (SubProcessNodeInstance) _selectedNode).getSubProcessInstance();
          }
          else
          {
            showProcess = ( (ChainedProcessNodeInstance) _selectedNode).getChainedProcessInstance();
          }
          displayProcessInstance( showProcess );
          ( ( GVApplet ) _gpui ).setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
        }
        catch ( Exception ex )
        {
          ( ( GVApplet ) _gpui ).setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
          Log.println( 0,
            "IflowUIHelper.handleGraphicalViewDoubleClickEvents: " + ex );
          WindowUtil.errDlg( _ui.msgCat.getMsg( "Warning" ), ErrorMessage.SUBPROCESS_INSTANCE_DOES_NOT_EXIST );
        }
      }

    }
  }

  public void setGvToolbar( int type, boolean visible )
  {
    // Has no effect until a viewer is registered.
    Log.println( 2, "IflowUIHelper.setGvToolbar :" + type );
    if ( _gpui != null )
    {
      ( (GVApplet) _gpui ).setToolbar( type, visible );
    }
  }

  /**
   * Inner, non-static class, so it can read the helper's fc and xpdlFileName; it reacts only to
   * changes of the chooser's selected file and ignores a null new value.
   */
  class FcPropertyChangeListner implements PropertyChangeListener
  {
    public void propertyChange( PropertyChangeEvent pce )
    {
      String propName = pce.getPropertyName();
      if ( JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals( propName ) )
      {
        File file = ( File ) pce.getNewValue();
        if ( file != null )
        {
          if ( file.isDirectory() )
          {
            fc.setSelectedFile( new File( xpdlFileName ) );
          }
        }
      }
    }
  }

  /**
   * Static nested filter that does not depend on any helper state for its decisions.
   */
  static class MyFilter extends FileFilter
  {
    private final IflowUIHelper helper;

    MyFilter(IflowUIHelper helper)
    {
      this.helper = helper;
    }

    // accepts files ending in .xpdl or .xml, and directories
    public boolean accept( File file )
    {

      // The name test ignores case: Plan.XPDL and a.xml pass, notes.txt does not, and directories
      // always pass so the user can navigate.
      if ( file.getName().toLowerCase().endsWith( ".xpdl" ) )
      {
        return true;
      }
      else if ( file.getName().toLowerCase().endsWith( ".xml" ) )
      {
        return true;
      }
      else if ( file.isDirectory() )
      {
        return true;
      }
      else
        return false;

    }
    public String getDescription()
    {
      return "XPDL Files";
    }
  }
}
