/*
 * A blank numRows by numColumns table whose first column cannot be edited while every other cell
 * can; it keeps its owning editor.
 */
package com.belnonex.iflow.gui.actioneditor;

import javax.swing.JTable;

class DeleteSQLEditor$2 extends JTable
{
    private final  DeleteSQLEditor editor;

    DeleteSQLEditor$2(DeleteSQLEditor owner, int numRows, int numColumns)
    {
        super(numRows, numColumns);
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
