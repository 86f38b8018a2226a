/*
 * A blank numRows by numColumns table with column 0 read-only and all other columns editable; the
 * owning editor is stored.
 */
package com.belnonex.iflow.gui.actioneditor;

import javax.swing.JTable;

class DeleteSQLEditor$3 extends JTable
{
    private final  DeleteSQLEditor editor;

    DeleteSQLEditor$3(DeleteSQLEditor owner, int numRows, int numColumns)
    {
        super(numRows, numColumns);
        editor = owner;
    }

    public boolean isCellEditable(int rowIndex, int mColIndex)
    {
        if (mColIndex == 0) return false;
        return true;
    }
}
