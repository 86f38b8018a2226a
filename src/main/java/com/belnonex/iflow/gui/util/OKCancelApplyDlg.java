/*
 * Modal dialog that shows one component, normally a tabbed pane, with OK, Cancel and an optional
 * third button placed beneath it by absolute positioning. Tabs that are caching editors are
 * registered so that their change notifications enable or disable the buttons, and OK or the third
 * button applies their cached changes. Each addTab grows the pane and then calls doLayout, which
 * places the buttons and sizes the dialog from the pane's current size.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.CachingEditor;
import com.belnonex.iflow.gui.api.CachingEditorListener;
import com.belnonex.iflow.gui.planview.GVApplet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * Dialog box for OK Cancel and Apply
 */
public class OKCancelApplyDlg extends JDialog
	implements ActionListener, CachingEditorListener {
	public OKCancelApplyDlg(JFrame parent, String title) {
		this(parent, title, new JTabbedPane());
	}
	public OKCancelApplyDlg(JFrame parent, String title, JComponent tabbedPane) {
		super(parent, title, true);
		_pane = tabbedPane;

		Container cp = getContentPane();
		// A null layout means every child needs an explicit location and size, which addButton and
		// doLayout set.
		cp.setLayout(null);
		cp.add(_pane);

		Insets insets = getInsets();
		_pane.setLocation(insets.left + OFFSET, insets.top + OFFSET);

		MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
			
		_btnOK = addButton(msgCat.getMsg("OK"), cp);
		_btnCancel = addButton(msgCat.getMsg("Cancel"), cp);
		// The flag is still false during construction, so only OK and Cancel are created here; a
		// third button comes only from addHelpButton.
		if(_displayApplyButton) {
			_btnApply = addButton(msgCat.getMsg("Apply"), cp);
			_btnApply.setEnabled(false);
		}
		setResizable(false);
		doLayout();
	}
    /**
	 * Creates a button, registers this dialog as its listener and adds it to the container.
	 */
	private JButton addButton(String text, Container cp) {
		JButton btn = new JButton(text);
		btn.setFont(_font);
		// On Solaris buttons are 10 pixels taller (38 instead of 28), but doLayout still sizes the
		// dialog with BUTTON_HEIGHT.
		if (WindowUtil.isUsingSolaris()) {
			btn.setSize(BUTTON_WIDTH, BUTTON_HEIGHT + 10);
		}
		else {
			btn.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);
		}
		btn.addActionListener(this);
		cp.add(btn);
		return btn;
	}
	
    /**
	 * Set font for this component and its children.
	 */
	public void setFont(Font font) {
		// Buttons created later by addButton take _font; the call below applies it to the pane's
		// components.
		_font = font;
		WindowUtil.setComponentsFont(_pane, _font);
		super.setFont(_font);
	}	
	/**
	 * Add a tab to this component's tabbed pane.
	 */
	public void addTab(String name, Icon icon, Component comp, String tip) {
		// A pane that is not a JTabbedPane ignores tabs silently.
		if (!(_pane instanceof JTabbedPane)) {
			return;
		}
		if (comp instanceof CachingEditor) {
			CachingEditor caEditor = (CachingEditor)comp;
			_cachingEditors.addElement(caEditor);
			caEditor.addCachingEditorListener(this);
		}
		addToTabbedPane(name, icon, comp, tip);
		doLayout();
	}
	private static int max(int i, int j) {
		return i > j ? i : j;
	}
	/**
	 * Adds the tab and grows the pane so that the component fits.
	 */
	private void addToTabbedPane(String title, Icon icon, Component comp, String tip) {
		Dimension dim = comp.getSize();
		((JTabbedPane)_pane).addTab(title, icon, comp, tip);
		// Uses the first tab's header height. Example: a 400x300 component added to an empty pane
		// gives 415x320; a second 400-wide component gives 430, because 15 is added on every call.
		int tabHeight = ((JTabbedPane)_pane).getBoundsAt(0).height;
		Dimension dimPane = _pane.getSize();
		_pane.setSize(max(dim.width, dimPane.width)+15, max(dim.height+tabHeight, dimPane.height));
	}
	
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		// Hiding the modal dialog returns control to whoever showed it, which can then read
		// isUserCancel.
		if (src == _btnOK) {
			_userCancel = false;
			applyChanges();
			setVisible(false);
		}
		else if (src == _btnCancel) {
			_userCancel = true;
			setVisible(false);
		}
        else if (src == _btnApply) {
        	// The third button does not close the dialog; it opens the help section in the applet
        	// registered as "GPUI" when a help page is set, then applies changes.
        	_userHelp = true;
        	if(_helpPage != null){
				GVApplet ag = (GVApplet)AppletList.getApplet("GPUI");
				ag.showHelpSection(_helpPage);
        	}
			applyChanges();
        }            
	}
	/**
	 * Applies the cached changes of all registered caching editors.
	 */
	private void applyChanges() {
		int count = _cachingEditors.size();
		for (int i = 0; i < count; i++) {
			((CachingEditor)_cachingEditors.elementAt(i)).applyCachedChanges();
		}
	}
	/**
	 * Enables the buttons when a cached value changed (1)
	 * and disables them when it is unchanged again (2).
	 */
	public void cachedValueChanged(int value) {
		// Any value other than 1 or 2 is ignored.
		if (value == 1) {
			_btnOK.setEnabled(true);
			if(_displayApplyButton)_btnApply.setEnabled(true);
		}
		else if (value == 2) {
			_btnOK.setEnabled(false);
			if(_displayApplyButton)_btnApply.setEnabled(false);			
		}
	}
	/**
	 * Perform layout for this component and its children.
	 */
	public void doLayout() {
		Dimension paneSize = _pane.getSize();

		// Buttons are right-aligned under the pane. Example: pane width 430 gives sx = 430 - 330 -
		// 8 = 92; OK sits at 92, Cancel at 210 and the third button at 328.
		int sx = paneSize.width - BUTTON_WIDTH * 3 - OFFSET;
		int sy = paneSize.height + 2 * OFFSET;

		if(_displayApplyButton) {
		_btnOK.setLocation(sx, sy);
		_btnCancel.setLocation(sx + BUTTON_WIDTH + OFFSET, sy);
		_btnApply.setLocation(sx + 2 * BUTTON_WIDTH + 2 * OFFSET, sy);
		}
		else {
		// Without a third button, OK and Cancel shift one slot right, so Cancel stays at the right
		// edge.
		_btnOK.setLocation(sx + BUTTON_WIDTH + OFFSET, sy);
		_btnCancel.setLocation(sx + 2 * BUTTON_WIDTH + 2 * OFFSET, sy);		
		}
		
		Insets insets = getInsets();
		// Height is the pane, one button row and three offsets (pane + 28 + 24) plus the insets.
		setSize(paneSize.width + 2 * OFFSET + insets.left + insets.right, paneSize.height + BUTTON_HEIGHT + 3 * OFFSET + insets.top + insets.bottom);

		super.doLayout();
	}
	public void setEnabledAt(int index, boolean b) {
		if (_pane instanceof JTabbedPane) {
			((JTabbedPane)_pane).setEnabledAt(index, b);
		}
	}
	public void setSelectedIndex(int index) {
		if (_pane instanceof JTabbedPane) {
			((JTabbedPane)_pane).setSelectedIndex(index);
		}
	}
	
	/**
	 * Returns null when the dialog was built around some other component.
	 */
	public JTabbedPane getTabbedPane(){
		if (_pane instanceof JTabbedPane) {
			return (JTabbedPane)_pane;
		}
		return null;
	}
	
	public boolean isUserCancel() {
		return _userCancel;
	}
    public boolean isUserHelp() {
        return _userHelp;
    }
    
    public void addHelpButton(String helpContent){
    	_helpPage = helpContent;
    	Container cp = getContentPane();
		// No layout happens here; the new button is positioned at the next doLayout, for example
		// from addTab.
		_btnApply = addButton("Help",cp);
		_displayApplyButton = true;
    }
	//Start of attribute declaration
	private Vector _cachingEditors = new Vector();
	private static final int BUTTON_WIDTH = 110;
	private static final int BUTTON_HEIGHT = 28;
	private static final int OFFSET = 8;
	private static final int ADJUST = 15;
	private Font _font;
	private JComponent _pane;
	private JButton _btnOK, _btnCancel, _btnApply;
    private boolean _displayApplyButton;
	/**
	 * Stays true unless OK is pressed, so a dialog hidden any other way counts as cancelled.
	 */
	private boolean _userCancel = true;
	private boolean _userHelp;
	private String _helpPage;
}
