/*
 * Dialog that asks for a plan name and description during a save-as, prefilled from the given
 * Plan. The constructor places fixed-position controls when the os.name property starts with W,
 * and otherwise builds a GridBagLayout in buildUI. OK, or Enter in the name field, runs on_ok,
 * which trims over-long entries, stores them and hides the dialog. Cancel, any other button action
 * or closing the window marks the dialog as canceled. After the dialog hides, the caller reads
 * operationCanceled, getPlanName and getPlanDesc.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
*	Prompts the user for the name and description of a Plan while doing a save-as.
*/
public class SaveAsDlg
	extends JDialog
	implements ActionListener, WindowListener, KeyListener
{
	/**
	 * True unless on_ok has completed; windowOpened and windowClosing both set it, so a dialog
	 * dismissed from the title bar reads as canceled.
	 */
	private boolean  _canceled;

	private JFrame	 _frame;

	private JButton  _btnOK;
	private JLabel   _lblName;
	private JButton  _btnCancel;
	private JTextField 	_txtName;
	private JLabel   	_lblDescription;
	private JTextArea 	_txtDescription;

	/**
	 * Source of the initial name and description; it must be non-null, since both layouts read
	 * from it in the constructor.
	 */
	private Plan     _plan;
	/**
	 * Set only by on_ok, after any trimming, so it stays null until OK has been handled.
	 */
	private String   _name;
	private String   _desc;

	private MessageCatalog msgCat =
		new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	public boolean operationCanceled()
	{
		return _canceled;
	}

	/**
	 * Any action whose source is not the OK button, in practice Cancel, is handled as a cancel.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		Object source = ev.getSource();
		if (source == _btnOK)
		{
			on_ok();
		}
		else
		{
			on_cancel();
		}
	}

	/**
	 * Reads both fields and trims any that are over the limit after showing an error, then still
	 * closes as accepted: a 35-character name is shown in the error, cut to its first 30
	 * characters and returned by getPlanName.
	 */
	private void on_ok()
	{
		try
		{
			_name = _txtName.getText();
			if (_name.length() > 30)
			{
				Log.println(0, "SaveAsDlg.actionPerformed: "+_name);
				WindowUtil.errDlg(
					ErrorMessage.getErrorString(ErrorMessage.FIELD_VALIDATION_ERROR),
					ErrorMessage.MAX_NAME_LENGTH_EXCEEDED,
					"Process Definition name", _name, Integer.toString(30));

				_txtName.setText(_name.substring(0, 30));
				_name = _txtName.getText();
			}
			
			_desc = _txtDescription.getText();
			// Over 256 characters, the error shows only the first 50 followed by "...", and the
			// area keeps the first 256.
			if (_desc.length() > 256)
			{
				Log.println(0, "SaveAsDlg.actionPerformed: "+_desc);
				WindowUtil.errDlg(
					ErrorMessage.getErrorString(ErrorMessage.FIELD_VALIDATION_ERROR),
					ErrorMessage.MAX_NAME_LENGTH_EXCEEDED,
					"Process Definition description",
					_desc.substring(0, 50)+"...", Integer.toString(256));

				_txtDescription.setText(_desc.substring(0, 256));
				_desc = _txtDescription.getText();
			}
		}
		catch (Exception e)
		{
			// Any exception while reading or trimming leaves the dialog open and _canceled
			// unchanged, because of the return.
			Log.println(0, "SaveAsDlg.actionPerformed: "+e);
			WindowUtil.errDlg(ErrorMessage.FIELD_VALIDATION_ERROR, e);
			return;
		}

		_canceled = false;
		// Hiding the dialog lets a modal setVisible(true) call return to the caller, which then
		// reads the getters.
		setVisible(false);
	}

	private void on_cancel()
	{
		_canceled = true;
		setVisible(false);
	}

	public String getPlanName()
	{
		return _name;
	}

	public String getPlanDesc()
	{
		return _desc;
	}

	public SaveAsDlg(JFrame frame, boolean isModal, Plan plan)
	{
		super(frame, isModal);

		setTitle(msgCat.getMsg("Save as..."));
		_frame = frame;
		_plan  = plan;

			
    	// Fixed layout: every control is placed with setBounds, offset by the content pane insets,
    	// inside a 440 by 210 area.
    	if (System.getProperty("os.name").startsWith("W"))
    	{
            Container pane = this.getContentPane();
            pane.setLayout(null);

            Insets insets = pane.getInsets();
            setSize(insets.left + insets.right  + 440,
            		insets.top  + insets.bottom + 210);
    		
    		setResizable(false);    		
    		
			_lblName = new JLabel(msgCat.getMsg("Name:"));
			_lblName.setBounds(insets.left + 15, insets.top + 15, 95, 24);
			pane.add(_lblName);

			_txtName = new JTextField(30);
			_txtName.setBounds(insets.left + 120, insets.top + 15, 300, 24);
			_txtName.setBackground(Color.white);
			_txtName.setText(_plan.getName());
            _txtName.addKeyListener(this);			
			pane.add(_txtName);

			_lblDescription = new JLabel(msgCat.getMsg("Description:"));
			_lblDescription.setBounds(insets.left + 15, insets.top + 50, 95, 24);
			pane.add(_lblDescription);

			_txtDescription = new JTextArea();
			// The description area takes the name field's font so both fields render alike.
			Font fon = _txtName.getFont();
			if (fon != null)
			{
				_txtDescription.setFont(fon);
			}
			
			_txtDescription.setBounds(insets.left + 120, insets.top + 50, 300, 70);
			_txtDescription.append(plan.getDesc());
			_txtDescription.setLineWrap(true);
 			pane.add(_txtDescription);


			_btnOK = new JButton(msgCat.getMsg("OK"));
			_btnOK.setBounds(insets.left + 120, insets.top + 145, 90, 26);
			_btnOK.addActionListener(this);
			pane.add(_btnOK);

			_btnCancel = new JButton(msgCat.getMsg("Cancel"));
			_btnCancel.setBounds(insets.left + 250, insets.top + 145, 90, 26);
			_btnCancel.addActionListener(this);
			pane.add(_btnCancel);


			this.addWindowListener(this);
			// The final height is 210, or 240 when WindowUtil reports Netscape or os.name is
			// Solaris; sizeDialog gets that size plus the insets.
			int h = 210;
            if (WindowUtil.isUsingNetscape() || System.getProperty("os.name").equals("Solaris"))
                h = 240;
			WindowUtil.sizeDialog(this, insets.left + insets.right  + 440,
									insets.top  + insets.bottom + h);
		}
    	else
    	{
    		buildUI();
    	}
	}

	public void windowClosed(java.awt.event.WindowEvent windowEvent)
	{
	}

	/**
	 * Starts each showing as canceled and puts the caret in the name field.
	 */
	public void windowOpened(java.awt.event.WindowEvent windowEvent)
	{
		_canceled = true;
		_txtName.requestFocus();
	}

	public void windowClosing(java.awt.event.WindowEvent windowEvent)
	{
		_canceled = true;
	}

	public void windowIconified(java.awt.event.WindowEvent windowEvent)
	{
	}

	public void windowActivated(java.awt.event.WindowEvent windowEvent)
	{
	}

	public void windowDeiconified(java.awt.event.WindowEvent windowEvent)
	{
	}

	public void windowDeactivated(java.awt.event.WindowEvent windowEvent)
	{
	}
	
    public void keyPressed(KeyEvent ke)
    {
		Object src = ke.getSource();
		// Enter in the name field accepts the dialog as if OK were clicked.
		if ((ke.getKeyCode() == KeyEvent.VK_ENTER))
		{
       		if (src == _txtName 
       			|| src == _btnOK)
       		{
        		on_ok();
       		}
       		else if (src == _btnCancel)
      		{
       			on_cancel();
       		}       			
		}
	 }
        
    public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}    
    

	/**
	 * Layout for other systems: both fields span columns 1 to 4, the description sits in a scroll
	 * pane two rows high that takes all extra space, and the buttons share row 3.
	 */
	private void buildUI()
	{
		setResizable(false);

       	_lblName = new JLabel(msgCat.getMsg("Name:"));
		_txtName = new JTextField(30);
		_txtName.setText(_plan.getName());
        _txtName.addKeyListener(this);
        
       	_lblDescription = new JLabel(msgCat.getMsg("Description:"));
		_txtDescription	= new JTextArea();
		_txtDescription.append(_plan.getDesc());
		_txtDescription.setLineWrap(true);

       	_btnOK     = new JButton(msgCat.getMsg("OK"));
       	_btnOK.addActionListener(this);

       	_btnCancel = new JButton(msgCat.getMsg("Cancel"));
       	_btnCancel.addActionListener(this);

		this.addWindowListener(this);

    	int h = 210;
		Container pane = getContentPane();
		pane.setLayout(new GridBagLayout());

   		pane.add(_lblName       , new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));
   		pane.add(_txtName       , new GridBagConstraints(1, 0, 4, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 10), 30, 0));
   		pane.add(_lblDescription, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));
 		pane.add(new JScrollPane(_txtDescription),
 		                   		new GridBagConstraints(1, 1, 4, 2, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 5, 10), 38, 30));


   		pane.add(_btnOK         , new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 85, 5, 2), 0, 0));
   		pane.add(_btnCancel     , new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, -5), 0, 0));

		// Sizes from the content pane insets plus 440 by 210, the same base size as the fixed
		// layout.
		Insets insets = pane.getInsets();
		setSize(insets.left + insets.right + 440,
			insets.top + insets.bottom + 210);


		WindowUtil.sizeDialog(this, insets.left + insets.right  + 440,
				insets.top  + insets.bottom + h);
	}
}
