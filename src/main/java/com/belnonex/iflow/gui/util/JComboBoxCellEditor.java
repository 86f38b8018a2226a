/*
 * The combo box is both the editor component and the TableCellEditor. The table fetches it with
 * the cell's value already selected. Picking an item in the open popup makes actionPerformed end
 * the edit by telling each registered CellEditorListener, and those listeners then read
 * getCellEditorValue.
 */
package com.belnonex.iflow.gui.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * A combo box that edits table cells itself: picking an item ends the edit.
 */
public class JComboBoxCellEditor extends JComboBox implements TableCellEditor, ActionListener {
	private EventListenerList editorListeners = new EventListenerList();

	public JComboBoxCellEditor() {
		// Registering itself routes its own selection changes to actionPerformed.
		addActionListener(this);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		setSelectedItem(value);
		return this;
	}

	public Object getCellEditorValue() {
		// When the box is editable, typed text in the editor wins over the selected item.
		if (isEditable() && getEditor() != null)
			return getEditor().getItem();
		return getSelectedItem();
	}

	public boolean isCellEditable(EventObject e) {
		return true;
	}

	public boolean shouldSelectCell(EventObject e) {
		return true;
	}

	public boolean stopCellEditing() {
		Object[] l = editorListeners.getListenerList();
		ChangeEvent ev = new ChangeEvent(this);
		// The listener list holds class/listener pairs, so the odd indexes hold listeners, walked
		// from last to first.
		for (int i = l.length - 2; i >= 0; i -= 2)
			((CellEditorListener)l[i + 1]).editingStopped(ev);
		return true;
	}

	public void cancelCellEditing() {
		Object[] l = editorListeners.getListenerList();
		ChangeEvent ev = new ChangeEvent(this);
		for (int i = l.length - 2; i >= 0; i -= 2)
			((CellEditorListener)l[i + 1]).editingCanceled(ev);
	}

	public void addCellEditorListener(CellEditorListener l) {
		editorListeners.add(CellEditorListener.class, l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		editorListeners.remove(CellEditorListener.class, l);
	}

	public void actionPerformed(ActionEvent e) {
		// The popup test keeps the setSelectedItem in getTableCellEditorComponent, which also
		// fires "comboBoxChanged", from ending the edit as it starts.
		if ("comboBoxChanged".equals(e.getActionCommand()) && isPopupVisible())
			stopCellEditing();
	}
}
