/*
 * When a JComboBox loses focus while the editor's mapUDATable has an active cell editor, the
 * pending edit is committed, so a value chosen in the combo reaches the table.
 */
package com.belnonex.iflow.gui.actioneditor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComboBox;

class XMLSearchEngineEditorFocusAdapter extends FocusAdapter {
    private final XMLSearchEngineEditor editor;

    XMLSearchEngineEditorFocusAdapter(XMLSearchEngineEditor editor) {
        this.editor = editor;
    }

    public void focusLost(FocusEvent evt) {
        // Without an active cell editor there is nothing to commit; focus events from other
        // components are ignored.
        if (editor.mapUDATable.getCellEditor() != null) {
            Object obj = evt.getSource();
            if (obj instanceof JComboBox)
                editor.mapUDATable.getCellEditor().stopCellEditing();
        }
    }

}
