package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Tab panel for capturing the editable fields of the trigger
 * record, e.g. Name, Desc, etc.
 */
class GeneralTrigTab extends BaseTriggerPropTab
{

    /**
     * The parent window
     */
    TriggerTabPanel parent; 

    /**
     * The trigger that's being currently viewed
     */
    TriggerDef viewingTrg;
    
    private MessageCatalog msgCat;

    /**
     * The Name, desc, enabled field, etc for viewing/editing
     */
    JTextField nameTxtFld = new JTextField();
    private JTextArea descTxtArea = new JTextArea();
    private JCheckBox enabledChkBx = new JCheckBox();
    
    /**
     * Constructor for Trigger tab panel 
     *
     * @param parent the parent window
     */
    GeneralTrigTab(TriggerTabPanel parent)
    {
        this.parent = parent;
        // The catalog must be set before buildUI runs, because every label, border title and
        // tooltip built there is looked up through it.
        this.msgCat = parent.getMsgCat();
        buildUI();
    }

    private void buildUI()
    {   
		setToolTipText(msgCat.getMsg("General Trigger Information"));
        GridBagLayout gridBagLayout = new GridBagLayout();
        setLayout(gridBagLayout);

        JLabel nameLbl = new JLabel(msgCat.getMsg("Name:"));
        
        JPanel statusPnl = new JPanel();
        statusPnl.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Status")));
        enabledChkBx.setText(msgCat.getMsg("Enabled"));
        statusPnl.add(enabledChkBx);

        nameTxtFld.setName("nameTxtFld");
        descTxtArea.setName("descTxtArea");
        enabledChkBx.setName("enabledChkBx");

        /* Layout the components */
    
        // descPnl contains the text box for desc
        JPanel descPnl = new JPanel();
        descPnl.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Description")));
        descPnl.setLayout(new GridBagLayout());
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(descTxtArea);
        descPnl.add(scrollPane, new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        
		this.add(statusPnl, new GridBagConstraints(3, 0, 1, 2, 1.0D, 1.0D, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 20, 0, 174), 0, 0)); // has checkboxes
        this.add(nameLbl,        new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 4));
        this.add(nameTxtFld,     new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 0), 40, 0));
        // The panel starts at column 0 and spans five columns, so it sits below both the name row
        // and the status panel and grows in both directions with the tab.
        this.add(descPnl, new GridBagConstraints(0, 3, 5, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 12, 50)); // description

        
        // Set up the event handlers
         
        // lose focus, check existence
        nameTxtFld.addFocusListener(new FocusListener()
        {
            public void focusLost(FocusEvent fe)
            {
                if(fe.isTemporary()) return; //if the focus momentarily loses (e.g. L&F change), ignore

                String name = nameTxtFld.getText().trim();
                if(name.length() == 0) return; // error message is raised later
            
                // Do not warn about the trigger's own name!            
                try
                { 
                	// This relies on setTrigger having run first. The comparison is exact and
                	// case-sensitive, so changing only the letter case of the trigger's own name
                	// still queries the plan.
                	String currname = viewingTrg.getName();
                	if(!currname.equals(name))
                	{
		               	// Any trigger in the plan with this name counts as a clash. A null or
		               	// empty result means the name is free.
		               	TriggerDef trigs[] = parent.getPlan().getTriggersByName(name);
		                if(trigs != null && trigs.length > 0)
			                WindowUtil.warnDlg(GeneralTrigTab.this, 19066, name);         	
                	}
                }
                catch(ModelException mex)
                {
                    Log.println(0,"TriggerTabPanel.nameTxtFld.addFocusListener(): "+mex);
                    WindowUtil.errDlg(mex.getErrorCode(), mex);
                }     
            }
            
            public void focusGained(FocusEvent fe) {}
        });
        
    }    



    /**
     * Data set on the trigger depends on the attributes and that
     * depends on the trigger's type
     * So set the trig to the Panel.
     * @param viewTrg
     */
    public void setTrigger(TriggerDef viewTrg)
    {
        // The trigger is stored before the fields are read, so it is still recorded if a
        // ModelException interrupts the reads. setEditable and the name check both depend on it.
        viewingTrg = viewTrg;

        try
        {
            // Set the model data for viewing
            nameTxtFld.setText(viewTrg.getName());
            descTxtArea.setText(viewTrg.getDescription());
            // The checkbox mirrors isActive. applyChanges writes it back as state 1 or 2.
            if (viewTrg.isActive()){
            	enabledChkBx.setSelected(true);
            }
            else{
            	enabledChkBx.setSelected(false);
            }
        }
        catch(ModelException mex)
        {
            Log.println(0,"GeneralTrigTab.setTrigger(): "+mex);
            WindowUtil.errDlg(mex.getErrorCode(), mex);
        }
    }



    /**
     * Only the widgets are reset. viewingTrg keeps its value, so setEditable still behaves as if a
     * trigger is shown.
     */
    public void clear()
    {
        nameTxtFld.setText("");
        descTxtArea.setText("");
        enabledChkBx.setSelected(false);
    }


    /**
     * Nothing to release on close.
     */
    public void close()
    {
    }


    /**
     * Enables/disables the fields for viewing/editing
     *
     * @param canEdit
     */
    public void setEditable(boolean canEdit)
    {
        nameTxtFld.setEnabled(canEdit);
        descTxtArea.setEnabled(canEdit);

        // the enabled state stays changeable for admin-role users once a trigger is shown
        enabledChkBx.setEnabled(canEdit);
        // This overrides canEdit. Once a trigger is set, the checkbox stays enabled for a user in
        // the admin role even when canEdit is false.
        if (viewingTrg != null && !canEdit && isUserInAdminRole())
        {
            enabledChkBx.setEnabled(true);
        }
    }


    /**
     * Get from the fields in the Panel, get the Trigger
     * in the model (viewingTrg) 
     */
    public void applyChanges()
    {
        // The state is written in every mode, while the name and description are written only in
        // edit mode. A ModelException part-way through can leave the name already changed and the
        // state not yet written.
        try
        {
            // name and description modifiable in edit mode
            if (parent.getPlan().isInEditMode())
            {
	            // Get the data from where you touched to viewingTrg
	            viewingTrg.setName    (nameTxtFld.getText().trim());
	            // Both values are stored trimmed, so surrounding whitespace typed by the user is
	            // dropped.
	            viewingTrg.setDescription(descTxtArea.getText().trim());
            }

  

            // 1 = active, 2 = inactive
            if (enabledChkBx.isSelected())
                viewingTrg.setState(1);
            else
                viewingTrg.setState(2);

            
        }
        catch(ModelException mex)
        {
            Log.println(0,"TriggerTabPanel.applyChanges(): "+mex);
            WindowUtil.errDlg(mex.getErrorCode(), mex);
        }        
    }

    /**
     * Validate the changes before they are committed. 
     *
     * @return true if changes good else false. A false return means events
     *         should't be committed
     */
    public boolean validateChanges()
    {
        // Name shouldn't be empty
        if (nameTxtFld.getText().trim().length() == 0)
        {
            // A name made only of whitespace counts as empty, matching the trim in applyChanges.
            WindowUtil.errDlg(ErrorMessage.NAME_CANNOT_BE_MISSING_OR_EMPTY, "");
            return false;
        }
         
        return true;
    }


    /**
     * The user counts as admin if they appear, ignoring case, in the user list of the group named
     * by the TWFAdminRole server option. Any ModelException shows an error and answers false.
     */
    private boolean isUserInAdminRole()
    {
        try
        {        
            String groupName = 
                parent.getWFApp().getWFSession().getServerOption("TWFAdminRole");
            String names[] = 
                parent.getWFApp().getDirectoryServices().getUserList(groupName);
                
            String guiUser = parent.getWFApp().getWFSession().getUserName();

            for (int i = 0; i < names.length; i++)
            {
                if (names[i].equalsIgnoreCase(guiUser))
                {
                    return true;
                }
            }
            return false;
        }
        catch(ModelException mex)
        {
            Log.println(0,"TriggerTabPanel.applyChanges(): "+mex);
            WindowUtil.errDlg(mex.getErrorCode(), mex);
            return false;
        }           
    } 


    
    public String getTabTitle()
    {
        return msgCat.getMsg("General");
    }
 
    
}
