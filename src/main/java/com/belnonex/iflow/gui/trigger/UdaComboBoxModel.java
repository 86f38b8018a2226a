package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.workflow.DataItemRef;

import javax.swing.DefaultComboBoxModel;

/**
 * The names of a plan's UDAs, all of them or only those of some data types.
 */
public class UdaComboBoxModel extends DefaultComboBoxModel {
	private DataItemRef[] udas;

	public UdaComboBoxModel(DataItemRef[] udas) {
		this.udas = udas == null ? new DataItemRef[0] : udas;
		displayAll();
	}

	public void displayAll() {
		filterByDataTypes(null);
	}

	/**
	 * Shows the UDAs whose type is one of the types (null: all), keeping the selection when it
	 * is still shown.
	 */
	public void filterByDataTypes(String[] types) {
		Object sel = getSelectedItem();
		removeAllElements();
		for (int i = 0; i < udas.length; i++)
			if (types == null || contains(types, udas[i].getType()))
				addElement(udas[i].getName());
		if (sel != null && getIndexOf(sel) >= 0)
			setSelectedItem(sel);
	}

	private static boolean contains(String[] types, String type) {
		for (int i = 0; i < types.length; i++)
			if (types[i] != null && types[i].equalsIgnoreCase(type))
				return true;
		return false;
	}
}
