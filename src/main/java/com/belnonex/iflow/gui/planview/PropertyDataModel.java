/*
 * Backs a two-column Name/Value property table with a 2-D array whose rows are appended, shifted
 * or swapped in place. rowCount, not the array length, defines how many rows are live, because
 * deleteRow shrinks the count without shrinking the array. Every cell is editable and every column
 * reports String as its class.
 */
package com.belnonex.iflow.gui.planview;

import javax.swing.table.AbstractTableModel;

/** This class extends the AbstractTableModel, which is a part of Swing package. It has methods that tracks the number of Rows/Columns in a table and adds/deletes rows */


public class PropertyDataModel extends AbstractTableModel
{
    protected Object[][] obj= null;
    protected String[] columnTitles = { "Name","Value"};
    /**
     * After a deletion the array keeps its length, so slots at rowCount and beyond are stale.
     */
    protected int rowCount;

    public PropertyDataModel()
    {//empty constructor
    }

    public PropertyDataModel(Object[][] ob)
    {
        if (ob != null)
        {  obj = ob;
            rowCount = ob.length;
        }
        else
        {
            obj = null;
            rowCount = 0;
        }
    }

    public int getRowCount()
    {
        // A null array gives zero rows whatever rowCount holds.
        return (obj != null) ? rowCount : 0;
    }

    public int getColumnCount()
    {
        return (columnTitles != null) ? columnTitles.length : 0;
    }

    public Object getValueAt(int row, int col)
    {
        if (obj == null)
            return null;
        return obj[row][col];
    }


    public void setValueAt(Object value, int r, int c)
    {
        obj[r][c] = value;
    }

    public String getColumnName(int col)
    {
        switch (col)
        {
        case 0:
            return columnTitles[0];
        case 1:
            return columnTitles[1];
        default:
            return "";
        }
    }

    public Class getColumnClass(int c)
    {
        // Loads String once through classForName and caches it in the static stringClass for later
        // calls.
        return (stringClass == null)
            ? (stringClass = classForName("java.lang.String"))
            : stringClass;
    }

    public boolean isCellEditable(int r, int c)
    {
        return true;
    }

    public void addRow( Object[] newRow )
    {
        // The new array holds only the live rows plus one; for example, 3 live rows give a 4-row
        // array with newRow at index 3, and any stale slots are dropped. Row arrays are shared,
        // not copied.
        Object[][] newData = new Object[ getRowCount() + 1 ][ getColumnCount() ];
        if( getRowCount() != 0 )
        {
            for( int i = 0; i < getRowCount(); i++ )
                newData[ i ] = obj[ i ];
        }
        newData[ getRowCount() ] = newRow;
        rowCount++;
        obj = newData;
        fireTableRowsInserted( rowCount - 1, rowCount - 1 );
    }

    public void deleteRow( int selectedRow )
    {
        int sel = selectedRow;
        if( sel>= 0 )
        {
            // Removing the last row only lowers the count; otherwise later rows shift down, for
            // example deleting row 1 of 4 moves rows 2 and 3 to 1 and 2 and leaves the count at 3.
            if( sel == getRowCount() - 1 )
                rowCount--;
            else
            {
                for( int i = sel; i < rowCount - 1; i++ ) {
                    obj[i] = obj[i + 1];
                }
                rowCount--;
            }
            // Reports the range from 0 to the new count as deleted rather than the single removed
            // row.
            fireTableRowsDeleted( 0, rowCount );
        }
    }

    /** Carries out the move down operation */
    public void moveDown(int selRow) {
        // Needs selRow+1 to be inside the array; moveUp likewise needs selRow of at least 1.
        Object[] temp = obj[selRow];
        obj[selRow] =obj[selRow+1];
        obj[selRow+1] = temp;
        fireTableStructureChanged();

    }

    /** Carries out the move up option */
    public void moveUp(int selRow) {
        Object[] temp = obj[selRow];
        obj[selRow] =obj[selRow-1];
        obj[selRow-1] = temp;
        fireTableStructureChanged();

    }
    // Part of generated code that utilizes a class variable.
    // Emulates the corresponding Class.forName feature.
    static Class stringClass;


    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked lookup failure into an error so callers need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
