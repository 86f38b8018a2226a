/*
 * A table built from given row data and column names whose first column is read-only and all other
 * columns editable; it stores its owning editor.
 */
package com.belnonex.iflow.gui.actioneditor;

import javax.swing.JTable;

class DeleteSQLEditor$1 extends JTable
{
    private final  DeleteSQLEditor editor;

    DeleteSQLEditor$1(DeleteSQLEditor owner, Object[][] rowData, Object[] columnNames)
    {
        super(rowData, columnNames);
        editor = owner;
    }

    public boolean isCellEditable(int rowIndex, int mColIndex)
    {
        if (mColIndex == 0)
        {
            return false;
        }

        return true;
    }
}
