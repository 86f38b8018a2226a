/*
 * Shows a modal dialog that lays out a table and six buttons, all supplied by the caller, on a
 * 13-column grid. It only sets button texts and positions, so actions and the table model come
 * from the caller. Because the dialog is modal and setVisible(true) runs inside the constructor,
 * the constructor blocks until the dialog is closed.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.model.util.Log;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/** Modal dialog that shows a property table with Add, Delete, Up, Down, OK and Cancel buttons. */
public class PropertyDialog extends JDialog
{
    private JButton okButton;
    private JButton cancelButton;
    private JButton addButton;
    private JButton deleteButton;
    private JButton moveUPButton;
    private JButton moveDownButton;
    private JTable propertyTable;
    private JScrollPane propertyScrollPane;
    public PropertyDataModel model;

    public PropertyDialog(JFrame frame, String title, JTable propertyTable, JButton plusButton, JButton minusButton, JButton upButton, JButton downButton, JButton okButton, JButton cancelButton)
    {
        // The true flag makes the dialog modal.
        super(frame, title,true);
        try {
            this.propertyTable = propertyTable;
            addButton = plusButton;

            deleteButton = minusButton;

            moveUPButton = upButton;

            moveDownButton = downButton;

            this.okButton = okButton;

            this.cancelButton = cancelButton;
            initGUI();

            setSize(502, 192);
            setLocationRelativeTo(frame);
            // Blocks here until the dialog closes, so setResizable(false) only takes effect after
            // the user dismisses it.
            setVisible(true);
            setResizable(false);
        }
        catch(Exception e){
            // Any exception during setup is logged at level 2 and not thrown.
            Log.println(2, "Error in PropertyDialog");}
        }

    /** Called from constructor. Initializes the User Interface of the Dialog */
    private void initGUI() {
        GridBagLayout thisLayout = new GridBagLayout();
        // Rows 0 and 4 to 6 share the extra height, and columns 2 and 12 share the extra width, so
        // the buttons and table keep their sizes.
        thisLayout.rowWeights = new double[] {0.1, 0.0, 0.0, 0.0, 0.1, 0.1, 0.1};
        thisLayout.rowHeights = new int[] {7, 26, 28, 26, 7, 7, 7};
        thisLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
        thisLayout.columnWidths = new int[] {27, 40, 20, 40, 38, 41, 40, 40, 40, 40, 40, 41, 7};
        getContentPane().setLayout(thisLayout);
        // OK sits at column 8 of row 2 spanning two columns, with Cancel directly below in row 3.
        getContentPane().add(okButton, new GridBagConstraints(8, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 41, 5, 22), 0, 0));
        okButton.setText("OK");
        getContentPane().add(cancelButton, new GridBagConstraints(8, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 40, 5, 22), 0, 0));
        cancelButton.setText("Cancel");
        addButton.setText("Add");
        deleteButton.setText("Delete");
        moveDownButton.setText("Down");
        // Add, Delete, Up and Down fill columns 4 to 7 of row 1, above the table.
        getContentPane().add(addButton, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10,10,10, 10), 0, 0));
        getContentPane().add(deleteButton, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10,10,10, 10), 0, 0));
        getContentPane().add(moveUPButton, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(10,10,10, 10), 0, 0));
        moveUPButton.setText("Up");
        getContentPane().add(moveDownButton, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10,10,10, 10), 0, 0));
        propertyScrollPane = new JScrollPane(propertyTable);
        // The table spans columns 3 to 7 and rows 2 to 5, to the left of OK and Cancel.
        getContentPane().add(propertyScrollPane, new GridBagConstraints(3, 2, 5, 4, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 30, 0, 0), 0, 0));
    }

}
