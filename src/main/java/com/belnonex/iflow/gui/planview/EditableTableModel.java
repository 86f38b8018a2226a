/*
 * Serves table cells straight from the array handed to the constructor, so an edit through
 * setValueAt changes the caller's array itself. Every column is reported as a String.
 */
package com.belnonex.iflow.gui.planview;

import javax.swing.table.AbstractTableModel;

/*
    Table model backed by a two-dimensional array of entries.
    The last column title is not shown as a column.
*/
class EditableTableModel extends AbstractTableModel 
 {
    String[] columnTitles1;
	Object[][] dataEntries1;
	
	int rowCount;	
    public EditableTableModel(String[] columnTitles,Object[][] dataEntries) {
    	columnTitles1 = columnTitles;
    	if(dataEntries != null) {
    		dataEntries1 = dataEntries;
    	}
    }
    
    public int getRowCount() {    	
    	// The row count is the array length, so the constructor must have been given a non-null
    	// array.
    	return dataEntries1.length;
    }

    public int getColumnCount() {
        // One column fewer than there are titles: four titles give three columns, and the last
        // title never shows.
        return columnTitles1.length-1;
    }

    public Object getValueAt(int row, int column) {
        return dataEntries1[row][column];
    }
    
    public String getColumnName(int column) {
		return columnTitles1[column];
	}

    static Class stringClass;

    public Class getColumnClass(int column) 
    {     
    	
		// The String class is looked up on first use and then cached in the static field, which
		// all instances share.
		return (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);	
    }

    // Columns 1 and 2 are read-only.
    public boolean isCellEditable(int row, int col) {
        if((col==1) || (col==2)){
           return false;
        }
    	return true;
    }
    public void setValueAt(Object value, int row, int column) {    	
        dataEntries1[row][column] = value;
    }
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an error, so callers need no catch block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }      
}
