package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.planview.BasePropertyTabPane;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Allows user to select iFlow Roles and edit iFlow role scripts.
 */
public class TWFRoleScriptSelectionPanel extends BasePropertyTabPane 
    implements ActionListener,ListSelectionListener,KeyListener 
{
    /**
     * Holds the role most recently chosen: set from the constructor, replaced by a list selection
     * or by Enter in the role field, and copied into the field when the dialog's OK is pressed.
     */
    private TWFRole             _role;                  // the role member var

    private String              _roleName;              // The role name to edit (or new)
    private JTextField          _roleField;             // the field containing the user's role selection
    private JButton             _roleSelectButton;      // summons the role list box
    private JButton             _roleScriptSelectButton;// summons the role script file dialog box
    private JButton             _okButton;              // user hits this if they've selected a role
    private JButton             _cancelButton;          // user hits this if they cancel out
    private JTextArea           _scriptPane;            // user type in the script info here
    /**
     * Filled each time the role dialog opens. Keys are the group names shown in the list, and a
     * repeated name replaces the earlier entry.
     */
    private Hashtable           _rolesTab = new Hashtable(); // the list of roles: 'roleName' -> TWFRole
    private JList               _rolesList;             // the visual list of roles
    private JList               _membersList;           // the list of members per group
    private JDialog             _listDialog;            // the dialog box used to hold the list
    private JFrame              _parentFrame;           // used to parent the dialog box to (to align it)
    private DocRepository       _docRepos;              // document repository
    private TWFRoleManager      _twfRoleManager;
    private DirectoryDialog     _directoryDialog;
    private JScrollPane         _scriptScrollPane;
    private StringBuffer        _buf;                   // the buffer used during file I/O
    private MessageCatalog      msgCat;    
    
    private Plan                m_plan;
    private Node actNode;
	private NodeInstance actNodeInst;
    private ProcessInstance		m_procInst;

    /**
     * Set once in the constructor and never changed; applyChanges(Node) and
     * applyChanges(NodeInstance) write nothing while it is false.
     */
    private boolean				m_bEditMode	= false;		// flag if form allows to processinstance editing
    
    /** Installs group names into the given list and registers a role for each group */
    private void setList( JList listWindow )
    {
		String[] straGroups	= null;
		try
		{
			// On failure the error is shown and the list is left unfilled, so the dialog opens
			// empty.
			straGroups = _twfRoleManager.getGroupsList();
		}
		catch(Exception e)
		{
			Log.println(0, "TWFRoleScriptSelectionPanel.setList: " + e);
			WindowUtil.errDlg(ErrorMessage.GET_GROUP_USERS_LIST_FAILED,e);

			return;
		}

        Vector groups = new Vector(straGroups.length);

		for( int i = 0; i < straGroups.length; ++i )
		{
			TWFRole role = new TWFRole(straGroups[i]);
		
			addRole(role);
		
		}   
        // The list shows the same strings that key _rolesTab, so valueChanged can look a role up
        // by its displayed value.
        listWindow.setListData(straGroups);
    }
    
    
    /**
     * Adds a new role to the list of roles
     * @param role The new role to add
     */
    public void addRole( TWFRole role )
    {
        Log.println(2, "TWFRoleScriptSelectionPanel: addRole(" + role + ")");
        _rolesTab.put( role.getName(), role );
    }
        
    /**
     * Returns the script specified
     * @return  The TWF script
     */
    public String getScript()
    { 
        return _scriptPane.getText(); 
    }
    
    /**
     * Returns the role selected
     * @return The role selected
     */
    public String getRoleSelected()
    { 
        // This can differ from the role field's text when a name was typed but Enter was not
        // pressed; applyChanges saves the field text.
        return _role.getName();
    }
    
    // BEGIN ActionListener interface
    /**
     * From ActionListener interface
     * when event occured then executed
     */
    public void actionPerformed( ActionEvent e )
    {
        Object s = e.getSource();
        
        if( s == _roleSelectButton )            // show the role select dialog
        {
            // create the dialog box. It is modal
            
            _listDialog = new JDialog( _parentFrame, msgCat.getMsg("i-Flow Role"), true );
            
            // create a main panel
            JPanel roleMemberPanel = new JPanel();
            roleMemberPanel.setLayout ( new BorderLayout( 0, 0 ));
            
            // create a scroll pane
            _rolesList = new JList();
            _rolesList.addListSelectionListener( this );
            // Single selection keeps _role tied to exactly one group.
            _rolesList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            setList( _rolesList );
            JScrollPane rolesScrollPane = new JScrollPane( _rolesList );
            rolesScrollPane.getViewport().setBackingStoreEnabled( true );
            JPanel listPanel = new JPanel( );
            listPanel.setLayout( new BoxLayout( listPanel, BoxLayout.X_AXIS));
            listPanel.add( rolesScrollPane );
             
            // create a scroll pane
            _membersList = new JList();
            JScrollPane membersScrollPane = new JScrollPane( _membersList );
            membersScrollPane.getViewport().setBackingStoreEnabled( true );
            
            listPanel.add( membersScrollPane );
            roleMemberPanel.add( "Center", listPanel );
			listPanel.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));            
            // create the button panel
            JPanel buttonPanel = new JPanel();
            _okButton = new JButton( msgCat.getMsg("OK") );
            _okButton.addActionListener(this);
            _cancelButton = new JButton( msgCat.getMsg("Cancel") );
            _cancelButton.addActionListener(this);

            // define the button positioning/behaviour
            buttonPanel.setLayout (new FlowLayout(FlowLayout.CENTER, 10, 10));

            // show buttons
            buttonPanel.add( _okButton );
            buttonPanel.add( _cancelButton );

            // add the button panel to the south pos
            roleMemberPanel.add( "South", buttonPanel ); 

            // add the main panel to the dialog
            _listDialog.getContentPane().add( roleMemberPanel );
			_listDialog.setSize( new Dimension(450,300) );

            // center the dialog & show it...
            WindowUtil.center( _listDialog );
            _listDialog.setResizable( false );
            // The dialog is modal, so this call blocks until OK or Cancel disposes it.
            _listDialog.show();

        }
        else if( s == _roleScriptSelectButton ) // show the script file selection dialog
        {
            // show file selection dialog
            _directoryDialog = new DirectoryDialog(_parentFrame, true, _docRepos);
	    _directoryDialog.setTitle(msgCat.getMsg("Select Script..."));
          WindowUtil.center(_directoryDialog);
	    _directoryDialog.hideTitleField();
	    _directoryDialog.show();

            // The directory dialog is modal too, so its result is ready once show() returns.
            if (_directoryDialog.isCancelled())
		{
                // user cancelled, do nothing
                return;
			}

            // user hit OK...append the selected script to the script pane
			String path = _directoryDialog.getSelectedPath();
			File localFile = null;
			try
			{
				localFile = _docRepos.checkOut(path, false);
			}
			catch(Exception _e)
			{
				Log.println(0,"TWFRoleScriptSelectionPanel.actionPerformed(): " + _e );
				WindowUtil.errDlg(ErrorMessage.CHECK_OUT_FILE_FAILED ,_e );
				return;
			}
            // A fresh buffer for each file, so text from an earlier file is not appended a second
            // time.
            _buf = new StringBuffer( );
            
            FileInputStream in = null;
            try
            {
                in = new FileInputStream( localFile.getPath( ));
            }
            catch ( FileNotFoundException fnf )
            {
                Log.println(0, "TWFRoleScriptSelectionPanel.actionPerformed(): " + fnf);
                WindowUtil.errDlg(ErrorMessage.FIND_FILE_FAILED, fnf);
                return;
            }
            try {
                int c;
                // Each byte is appended as one char, so a 3-byte file adds 3 characters.
                while(( c = in.read( )) != -1 )
                {
                    _buf.append(( char ) c );
                }
                in.close();
            }
            catch( IOException ioe )
            {
                // After a read error, whatever was read before the failure is still appended
                // below.
                Log.println(0, "TWFRoleScriptSelectionPanel.actionPerformed(): " + ioe);
                WindowUtil.errDlg(ErrorMessage.READ_WRITE_FILE_FAILED, ioe);
            }
            
            // Appends rather than replaces, so existing script text is kept.
            _scriptPane.append( _buf.toString( ));
        }
        else if( s == _roleField )
        {
            // user has edited the role name...save change
            _roleName = _roleField.getText();
            
            // create the role
            _role = new TWFRole( _roleName );
        }
        else if( s == _okButton )
        {
            // user accepted dialog
            _roleField.setText( _role.getName());
            _listDialog.dispose();
        }
        else if( s == _cancelButton )
        {
            // user cancelled dialog- do nothing
            _listDialog.dispose( );
        }
    }
    // END ActionListener interface
    
    // BEGIN ListSelectionListener interface
    /**
     * From ListSelectionListener interface
     * when event occured then executed
     */
    public void valueChanged( ListSelectionEvent e )
    {                
        // Acts only once the selection has settled, so a drag across the list fetches members once
        // rather than once per row.
        if( !e.getValueIsAdjusting( ))
        {
            // the selected group name is the key into the roles table
            String key = _rolesList.getSelectedValue().toString();
            // _role changes before members are fetched, so OK takes this role even if the member
            // lookup below fails.
            _role = ( TWFRole ) _rolesTab.get( key );
			String[] straMembers	= null;
			try
			{
				straMembers = _twfRoleManager.getMembersList(key);
			}
			catch(Exception ex)
			{
				Log.println(0, "TWFRoleScriptSelectionPanel.valueChanged: " + ex);
				WindowUtil.errDlg(ErrorMessage.ERROR_GETTING_ROLE_MEMBERS,ex);
				// On failure the members list keeps the previous group's members.
				return;
			}
            
			_membersList.setListData(straMembers);            
			_membersList.setSelectedIndex(1);
			// The members list only displays names; no member stays selected.
			_membersList.clearSelection();
			_membersList.revalidate();
        }
    }
    // END ListSelectionListener interface
    
    /**
     * Creates a new TWFRoleScriptSelectionPanel object.  This object is used to add a panel
     * with a role field and a panel with a script area.
     *
     * @param parentFrame parent frame, used to align the role select dialog to the parent 
     * @param twfRoleManager The role manager supplying groups and members
     * @param docRepos The document repository scripts are checked out from
     * @param fieldLabel The label to add
     * @param role The role initially selected in the form (if any)
     * @param roleScript The script to place in the edit pane - if any
     * @param p_procInst The process instance being edited (if any)
     */
    
    public TWFRoleScriptSelectionPanel( JFrame parentFrame, TWFRoleManager twfRoleManager, DocRepository docRepos, String fieldLabel, String role, String roleScript, ProcessInstance p_procInst) 
    {
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
        _twfRoleManager = twfRoleManager;
        _docRepos = docRepos;
        _role = new TWFRole( role );
        _parentFrame = parentFrame;
        m_procInst = p_procInst;
        m_plan = null;
        
        // check if edit mode in process instance
        if (p_procInst != null && p_procInst.isInStructuralEditMode())
			m_bEditMode	= true;

        // Must run before the disabling below, because the widgets are created there. m_plan is
        // already null, so the plan check inside constructUI is skipped.
        constructUI( fieldLabel, roleScript );
        
        // adjust dialog according to process instance state
        if (p_procInst != null && !p_procInst.isInStructuralEditMode()) 
        {
			// disable all elements
			_roleField.setEnabled(false);
			_scriptPane.setEnabled(false);
			_roleSelectButton.setEnabled(false);
			_roleScriptSelectButton.setEnabled(false);
        }

    }
    /**
     * Creates a new TWFRoleScriptSelectionPanel object.  This object is used to add a panel
     * with a role field and a panel with a script area.
     *
     * @param parentFrame parent frame, used to align the role select dialog to the parent 
     * @param twfRoleManager The role manager supplying groups and members
     * @param docRepos The document repository scripts are checked out from
     * @param fieldLabel The label to add
     * @param role The role initially selected in the form (if any)
     * @param roleScript The script to place in the edit pane - if any
     * @param plan The plan being edited (if any)
     */
    
    public TWFRoleScriptSelectionPanel( JFrame parentFrame, TWFRoleManager twfRoleManager, DocRepository docRepos, String fieldLabel, String role, String roleScript, Plan plan) 
    {
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
        _twfRoleManager = twfRoleManager;
        _docRepos = docRepos;
        _role = new TWFRole( role );
        _parentFrame = parentFrame;

        m_procInst = null;
        // Must be set before constructUI, which reads m_plan to disable the widgets.
        m_plan = plan;
        
        // check if edit mode in plan
        if (plan != null && plan.isInEditMode())
			m_bEditMode	= true;

        // Widgets must exist before the disabling below.
        constructUI( fieldLabel, roleScript );
        
        // adjust dialog according to plan state
        if (plan != null && !plan.isInEditMode()) 
        {
			// disable all elements
			_roleField.setEnabled(false);
			_scriptPane.setEnabled(false);
			_roleSelectButton.setEnabled(false);
			_roleScriptSelectButton.setEnabled(false);
        }

    }
    
    private void constructUI( String strLabel, String strRoleScript ) 
    {
	setToolTipText(msgCat.getMsg("Displays assignee groups and members"));
	setHelpFileName("AssignActivities.html");
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ));
        
        String label = strLabel;           // local cache of label str
        
        // Configure the panel containing the role
        JPanel rolePanel = new JPanel();
        rolePanel.setLayout( new GridBagLayout() );
        // The maximum size stops the Y-axis BoxLayout from stretching the role panel's height.
        rolePanel.setMaximumSize(new Dimension(550,60));   
       
          Border blackline = BorderFactory.createLineBorder(Color.black);
          Border lineBorder = BorderFactory.createTitledBorder(blackline, label);
          Border emptyBorder = BorderFactory.createEmptyBorder(0,5,5,5);
          CompoundBorder roleTitle = BorderFactory.createCompoundBorder(lineBorder, emptyBorder);
          rolePanel.setBorder(roleTitle);

        // Configure the role text field
        _roleField = new JTextField( label );
        _roleField.setEditable( true );
        // Key presses are checked so the role name stays under 128 characters.
        _roleField.addKeyListener( this ); // monitor for key presses (to validate the field)
        _roleField.setText( _role.getName( ));  // load the text with the role name

        // Add the text field to the panel
        rolePanel.add( _roleField, new GridBagConstraints( 0, 0, 
                                                        1, 1,               // cels horiz & vert to span/fill
                                                        1.0, 0.0,           // grid x,y weights
							GridBagConstraints.NORTHWEST,    // anchor
                                                        GridBagConstraints.HORIZONTAL, // fill property
                                                        new Insets( 0, 15, 0, 20 ), 0, 0 ));
        
        // Configure the role select button
        _roleSelectButton = new JButton( msgCat.getMsg("Browse...") );
        rolePanel.add( _roleSelectButton, new GridBagConstraints( 1, 0, 
                                                        1, 1,               // cels horiz & vert to span/fill
                                                        0.0, 0.0,           // grid x,y weights
							GridBagConstraints.CENTER,    // anchor
                                                        GridBagConstraints.NONE, // fill property
                                                        new Insets( 0, 0, 0, 0 ), 0, 0 )); 

        // Configure the panel containing the script
        JPanel scriptPanel = new JPanel();
        scriptPanel.setLayout( new GridBagLayout() );
        // The label plus " Scripts" is used as the message key; for example, a label "Role" looks
        // up "Role Scripts".
        lineBorder = BorderFactory.createTitledBorder(blackline, msgCat.getMsg(label + " Scripts"));
        CompoundBorder scriptTitle = BorderFactory.createCompoundBorder(lineBorder,emptyBorder);
        
        scriptPanel.setBorder(scriptTitle);
        scriptPanel.setMaximumSize(new Dimension(550,220)); 
        
        // Configure the script text area
        _scriptPane = new JTextArea();
        
        _scriptPane.setLineWrap( true );
        _scriptPane.setText( strRoleScript );
        
        // Add the script scroll pane to the panel
        _scriptScrollPane = new JScrollPane();
        _scriptScrollPane.getViewport().setView( _scriptPane );
        scriptPanel.add( _scriptScrollPane, new GridBagConstraints( 0, 0, 
                                                        1, 1,               // cels horiz & vert to span/fill
                                                        1.0, 1.0,           // grid x,y weights
							GridBagConstraints.NORTH,    // anchor
                                                        GridBagConstraints.BOTH, // fill property
                                                        new Insets( 0, 15, 0, 20 ), 0, 0 ));
        
        // Configure the script select button
        _roleScriptSelectButton = new JButton( msgCat.getMsg("Browse...") );
        // Add the script select button to the panel
        scriptPanel.add( _roleScriptSelectButton, new GridBagConstraints( 1, 0, 
                                                        1, 1,               // cels horiz & vert to span/fill
                                                        0.0, 0.0,           // grid x,y weights
							GridBagConstraints.NORTH,    // anchor
                                                        GridBagConstraints.NONE, // fill property
                                                        new Insets( 0, 0, 0, 0 ), 0, 0 ));
                
        // Make the role editor listen to the two buttons and the role field
        _roleSelectButton.addActionListener( this );
        _roleScriptSelectButton.addActionListener( this );
        _roleField.addActionListener( this );

        // Without a repository no script can be checked out, so the whole panel is made read-only.
        if (_docRepos == null) 
        {
            _roleField.setEnabled(false);
            _scriptPane.setEnabled(false);
            _roleSelectButton.setEnabled(false);
            _roleScriptSelectButton.setEnabled(false);		
        } // if
        
        // avoid editing roles if the plan is not in edit mode
        if (m_plan != null &&!m_plan.isInEditMode()) 
        {
            // disable all elements
            _roleField.setEnabled(false);
            _scriptPane.setEnabled(false);
            _roleSelectButton.setEnabled(false);
            _roleScriptSelectButton.setEnabled(false);
        }

        // The role panel goes above the script panel in the vertical BoxLayout.
        this.add( rolePanel );
        this.add( scriptPanel );		
    }
    
    //Methods required by the TabPane
    public void applyChanges()
    {
	Log.println(2, "TWFRoleScriptSelPnl.applyChanges()");
		// Exactly one target is written, in this order: activity, then activity instance, then the
		// plan's owner role. If both an activity and an instance are set, only the activity is
		// updated.
		if (actNode!=null)
			applyChanges(actNode);
		else if (actNodeInst!=null)
			applyChanges(actNodeInst);
		else
 		{
	        try
    	    {
		        // The plan branch checks the plan's own edit mode rather than m_bEditMode, which
		        // stays false in this constructor path when the plan is null.
		        if(m_plan != null && m_plan.isInEditMode())
		        { 
		            // Takes the field text, not _role, so a name typed without pressing Enter is
		            // still saved.
		            m_plan.setProcOwnerRole(_roleField.getText());
		            m_plan.setProcOwnerRoleScript(_scriptPane.getText());
				}
        	}
		    catch(Exception e)
		    {
				Log.println(0, "TWFRoleScriptSelectionPanel.applyChanges: " + e);
				WindowUtil.errDlg(ErrorMessage.COULD_NOT_SET_PROCESS_OWNER, e);
			}
		}
    }

    public void applyChanges(Node p_actNode)
    {
        Log.println(2, "TWFRoleScriptSelPnl.applyChanges(ActNode)");
    	try
    	{
    		// Edits made while the target is not editable are dropped without any message.
    		if (!m_bEditMode)		// check mode
    			return;

			p_actNode.setRole(_roleField.getText());
			p_actNode.setRoleScript(_scriptPane.getText());
    	}
    	catch(Exception e)
    	{
			Log.println(0, "TWFRoleScriptSelectionPanel.applyChanges: " + e);
			WindowUtil.errDlg(ErrorMessage.SET_ROLE_FAILED, e);
    	}
        
    }
    
    public void applyChanges(NodeInstance p_nodeInst)
    {
    	Log.println(2, "TWFRoleScriptSelPnl.applyChanges(NodeInst)");
    	try
    	{
    		if (!m_bEditMode)		// check mode
    			return;
    			
            p_nodeInst.setRole(_roleField.getText());
            p_nodeInst.setRoleScript(_scriptPane.getText());
    	}
    	catch(ModelInternalException e)
    	{
			Log.println(0, "TWFRoleScriptSelectionPanel.applyChanges: " + e);
			WindowUtil.errDlg(ErrorMessage.SET_ROLE_FAILED, e);
    	}
        
    }
    
    public void keyPressed( KeyEvent ke )
    {
    }
    
    public void keyReleased( KeyEvent e )
    {
    }
    
    public void keyTyped( KeyEvent event ) 
    {
	    // Key listeners run before the field inserts the typed character, so the check sees the
	    // text without it.
	    if( event.getSource() == _roleField )
		{
		    // Process keyboard stroke after it has been typed by the user
		    validateRoleName( event );
		}
    }
    
    private void validateRoleName( KeyEvent e )
    {
        String text = _roleField.getText( );
        
        // empty names are not checked
        if(( text == null ) || ( text.trim() .length() == 0 ))
        {
        }
        
        // User should not be allowed to type a string that is 128 characters
        // or more in length. 
        else if( text.length( )>= 128 )
        {
			// Enter is let through unchanged so the field's ActionEvent can still store the role.
			if( e.getKeyChar() == '\n' )
				// the enter key was pressed begining a field validation operation
	    	    return;

            // Clip the string so that it takes up 127 chars in length
            e.setKeyChar( text.charAt( 127 ));
            // Keeps characters 0 to 126. For a 130-character text, characters 127 to 129 are cut,
            // and character 127 becomes the pending keystroke.
            _roleField.setText( text.substring( 0, 127 ));
            Log.println(0, "TWFRoleScriptSelectionPanel.validateRoleName: " + text);
            WindowUtil.errDlg(ErrorMessage.getErrorString(ErrorMessage.FIELD_VALIDATION_ERROR), ErrorMessage.MAX_NAME_LENGTH_EXCEEDED, "Role name", text, Integer.toString( 30 ) );
        }
    }
    
    /**
     * Returns the title to use in the Property Tab Pane act as parent to this class
     * @return The title
     */
    public String getTabTitle()
    {
	return msgCat.getMsg("Assignee");
    }
    
	/**
	 * Sets the activity to edit
	 * @param actNode The activity to edit
	 */
	public void setActivity(Node actNode)
	{
		// Once this is set, applyChanges() writes to this activity instead of the plan or an
		// activity instance.
		this.actNode = actNode;
	}

	public void setActivityInstance(NodeInstance actNodeInst)
	{
		// Used by applyChanges() only when no activity has been set.
		this.actNodeInst = actNodeInst;
	}

}
