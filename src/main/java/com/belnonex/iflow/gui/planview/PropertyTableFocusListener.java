package com.belnonex.iflow.gui.planview;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class PropertyTableFocusListener extends FocusAdapter {
	private final FormPropertiesDlg dlg;

	PropertyTableFocusListener(FormPropertiesDlg dlg) {
		this.dlg = dlg;
	}

	/**
	 * Cell captured when the editor gains focus and written back when it loses focus.
	 */
	int rowSel ;
	int colSel ;
	
	public void focusGained(FocusEvent e){
  	  colSel =dlg.propertyTable.getSelectedColumn();
      rowSel = dlg.propertyTable.getSelectedRow();
	}
	
	public void focusLost(FocusEvent e) {
	  // Only valid when the source is a JTextField.
	  JTextField textField = (JTextField)e.getSource();
	  String content = textField.getText();
	  //ensure the properties table is isn't empty i.e.rowcount>0.
	  //also, ensure that the content also isn't null/zero
	  if((rowSel != -1) && (colSel != -1) && (dlg.mdm.getRowCount()>0)&&((content != null)&&(content.length() > 0))){
	  	//strip trailing/leading whitespaces or unwanted chars.
	  	content = content.trim();
	  	// Length is checked before trimming, so " ab " is stored as "ab" and all-blank text as an
	  	// empty string; an empty field leaves the cell unchanged.
	  	dlg.mdm.setValueAt(content,rowSel,colSel);
        dlg .propertyTable.repaint();
	  }
	  dlg .propertyTable.repaint();
    return;
	}

}
