package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfadapter.Document;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * contains a list of all locked Documents.
 * The user can select a Document from the list and
 * check it back in the repository.
 */
public class CheckInDlg extends JDialog
        implements ActionListener, ListSelectionListener, WindowListener {
    
    /** the list of all locked Documents */
    private JList _docList;
    
    /** used to close the dialog */
    private JButton _closeBtn;
    
    /** used to check a Document in */
    private JButton _checkInBtn;
    
    /** the path of a Document */
    private JTextField _pathField;
    
    /** the selected Document in the list */
    private Document _selectedDoc;
    
    /** the Document repository */
    private DocRepository _docRepos;
    
    /** these Documents are in the list */
    private Vector _docs = new Vector();
    
    /** the MessageCatalog (used for localization) */
    private MessageCatalog msgCat;
    
    /** the ListModel (contains all Strings to show in the list) */
    private DefaultListModel listModel = new DefaultListModel();
    
    /**
     * checks the selected Document into the repository.
     * The Document will be removed from the list.
     */
    private void checkIn(){
        Log.println(2, "_selectedDoc = " + _selectedDoc);
        
        /* check whether the Document is checked in */
        boolean checkedIn = false;
        
        /* check whether a Document is selected */
        if(_selectedDoc!=null){
            
            try{
                
                /* check the Document in */
                _docRepos.checkIn(_selectedDoc);
                // Reached only if checkIn did not throw.
                checkedIn = true;
                
            }catch(Exception e){
                Log.println(0,
                        "CheckInDlg.checkIn: " + e);
                WindowUtil.errDlg(ErrorMessage.CHECK_IN_FILE_FAILED, e);
            }
            
            // The lists change only when the repository call returned normally; on failure the
            // Document stays listed so the user can retry.
            if(checkedIn){
                
                /* remove the Document from the Document list */
                _docs.removeElement(_selectedDoc);
                
                /* remove the name of the Document from the Document list */
                listModel.removeElement(_selectedDoc.getName());
            }
            
            /* deselect all Documents */
            for(int i=0;i<_docs.size();i++){
                // clearSelection fires valueChanged with index -1, which resets _selectedDoc to
                // null. The loop only finds whether any row is still selected.
                if(_docList.isSelectedIndex(i)){
                    _docList.clearSelection();
                }
            }
        }
    }
    
    /**
     * fills the list of Documents
     */
    private void fillDocList(){
        Log.println(2, "CheckInDlg.filldocList():");
        
        /* clear the list */
        listModel.removeAllElements();
        
        /* contains all locked Documents */
        Document[] _documents = null;
        
        try{
            /* get the locked Documents */
            _documents = _docRepos.getLockedDocs();
        }catch(ModelInternalException e){
            Log.println(0,
                    "CheckInDlg.fillDocList: " + e);
            WindowUtil.errDlg(ErrorMessage.UNABLE_READ_LOCKEDDOCS_FILE, e);
        }
        
        /* check whether the Documents are null */
        if(_documents==null){
            // If getLockedDocs failed or returned null, the dialog still opens, but with an empty
            // list.
            return;
        }
        
        /* get the number of Documents */
        int count = _documents.length;
        
        /* iterate through all Documents */
        for(int i=0;i<count;i++){
            
            /* get a Document */
            Document _doc = _documents[i];
            
            /* add the Document to the list of Documents */
            _docs.addElement(_doc);
            
            /* add the name of the Document to the list of Documents */
            listModel.addElement(_doc.getName());
        }
    }
    
    /**
     * creates the JPanel that contains all components.
     * @return JPanel that contains all components
     */
    private JPanel createPanel(){
        
        /* create the JPanel */
        JPanel panel = new JPanel();
        
        /* create a GridBagLayout and add it to the JPanel */
        GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);
        
        /* add a margin */
        panel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        
        /* create constraints for the layout */
        GridBagConstraints cons = new GridBagConstraints();
        
        /* set distance between the components */
        cons.insets = new Insets(2, 2, 2, 2);
        
        /* the width and the height of the Document list */
        int listWidth = 240;
        int listHeight = 100;
        
        /* the width and the height of the Path field */
        int pathFieldWidth = 240;
        int pathFieldHeight = 20;
        
        /* create the list of Documents and fill it */
        _docList = new JList(listModel);
        
        /* add a selection listener */
        _docList.addListSelectionListener(this);
        
        /* set size of the list */
        _docList.setPreferredSize(new Dimension(listWidth, listHeight));
        
        // The etched border is added only when WindowUtil reports Solaris.
        if(WindowUtil.isUsingSolaris()){
            _docList.setBorder(new EtchedBorder());
        }
        
        cons.anchor = GridBagConstraints.WEST;
        cons.gridx = 0;
        cons.gridy = 0;
        cons.gridwidth = 1;
        // The list spans rows 0 to 9 with weighty 10, so it takes most of the extra height next to
        // the button and filler rows on the right.
        cons.gridheight = 10;
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 1;
        cons.weighty = 10;
        panel.add(_docList, cons);
        
        /* create the JPanel with the close and check in buttons */
        /* and add it to the JPanel */
        cons.gridx = 2;
        // The same constraints object is reused, so every field not set again keeps its value from
        // the previous add.
        cons.gridy = 0;
        cons.gridwidth = 1;
        cons.gridheight = 1;
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 1;
        cons.weighty = 1;
        panel.add(createRightPanel(), cons);
        
        /* create an empty JPanel and add it to the JPanel */
        cons.gridx = 2;
        // Rows 1 to 3 of column 2 hold empty panels that absorb vertical space, which keeps the
        // button panel near the top.
        cons.gridy = 1;
        cons.gridwidth = 1;
        cons.gridheight = 1;
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 1;
        cons.weighty = 1;
        panel.add(new JPanel(), cons);
        
        /* create an empty JPanel and add it to the JPanel */
        cons.gridx = 2;
        cons.gridy = 2;
        cons.gridwidth = 1;
        cons.gridheight = 1;
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 1;
        cons.weighty = 1;
        panel.add(new JPanel(), cons);
        
        /* create an empty JPanel and add it to the JPanel */
        cons.gridx = 2;
        cons.gridy = 3;
        cons.gridwidth = 1;
        cons.gridheight = 1;
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 1;
        cons.weighty = 1;
        panel.add(new JPanel(), cons);
        
        /* create the "Path" label and add it to the JPanel */
        JLabel label = new JLabel(msgCat.getMsg("Path:"));
        cons.anchor = GridBagConstraints.WEST;
        cons.gridx = 0;
        // Row 10 is empty. The label keeps fill BOTH and weightx 1 from the filler panels above.
        cons.gridy = 11;
        cons.gridwidth = 1;
        cons.gridheight = 1;
        panel.add(label, cons);
        
        /* create the Path field and add it to the JPanel */
        _pathField = new JTextField();
        // The field is display-only; valueChanged fills it with the selected Document's path.
        _pathField.setEnabled(false);
        _pathField.setPreferredSize(new Dimension(pathFieldWidth, pathFieldHeight));
        // gridx 0, anchor WEST and fill BOTH are inherited from the label's constraints.
        cons.gridy = 12;
        cons.gridwidth = 1;
        cons.gridheight = 1;
        cons.weighty = 1;
        panel.add(_pathField, cons);
        
        return panel;
    }
    
    /**
     * creates the right JPanel with the buttons (close and check in)
     * @return the right JPanel with the buttons (close and check in)
     */
    private JPanel createRightPanel(){
        
        /* the GridLayout of the JPanel */
        GridLayout l = new GridLayout(2, 1, 0, 10);
        
        /* the JPanel to return */
        JPanel p = new JPanel();
        
        /* set the GridLayout of the JPanel */
        p.setLayout(l);
        
        /* create the "Close" button and add it to the JPanel */
        _closeBtn = new JButton(msgCat.getMsg("Close"));
        _closeBtn.addActionListener(this);
        // The Close button goes in the first row of the two-row grid; 10 pixels separate it from
        // Check In.
        p.add(_closeBtn);
        
        /* create the "Check In" button and add it to the JPanel */
        _checkInBtn = new JButton(msgCat.getMsg("Check In"));
        _checkInBtn.addActionListener(this);
        // Enabled only by valueChanged once a row is selected.
        _checkInBtn.setEnabled(false);
        p.add(_checkInBtn);
        
        return p;
    }
    
    /**
     * does nothing
     * @param ev the Window Event
     */
    public void windowClosed(WindowEvent ev){
    }
    
    /**
     * does nothing
     * @param ev the Window Event
     */
    public void windowOpened(WindowEvent ev){
    }
    
    /**
     * creates the CheckIn Document Dialog Box
     * @param frame Reference to JFrame.
     * @param docRepos Reference to Document repository.
     */
    public CheckInDlg(JFrame frame, DocRepository docRepos){
        // The dialog is modal, so showing it blocks input to the owner frame until it is hidden.
        super(frame, true);
        msgCat = new MessageCatalog(
                "com.belnonex.iflow.common.locale.DevMgrStrings");
        setTitle(msgCat.getMsg("Check In"));
        this.addWindowListener(this);
        // The layout is sized for this fixed 400 x 300 window, which cannot be resized.
        setSize(400, 300);
        setResizable(false);
        getContentPane().add("Center",createPanel());
        _docRepos = docRepos;
        // This must follow the assignment of _docRepos, since fillDocList reads it; createPanel
        // above needs only msgCat, which is why msgCat is set first.
        fillDocList();
    }
    
    /**
     * hides the window that is being closed
     * @param evt the Window Event
     */
    public void windowClosing(WindowEvent evt){
        // The dialog is only hidden, never disposed, so the same instance can be shown again with
        // its list as it was left.
        Window w = (Window)evt.getSource();
        w.setVisible(false);
    }
    
    /**
     * @param e Reference to list selection event.
     * @see javax.swing.event.ListSelectionListener#valueChanged(ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e){
        Log.println(2, "CheckInDlg.valueChanged(ListSelectionEvent e)");
        
        /* get the index of the selected Item in the list */
        int index = _docList.getSelectedIndex();
        
        // getSelectedIndex returns -1 when nothing is selected, for example after clearSelection.
        if(index==-1){
        	_selectedDoc = null;
        }else{
        	/* get the selected Document */
        	_selectedDoc = (Document)_docs.elementAt(index);
        
        	/* show the path of the Document in the Path field */
        	_pathField.setText(_selectedDoc.getPath());
        
        	/* enable the "Check In" button */
        	_checkInBtn.setEnabled(true);
        }
    }
    
    /**
     * @param ev Reference to an event.
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent ev){
        
        /* get the widget that generated this event */
        Object o = ev.getSource();
        
        // The button is disabled and the path cleared even when the check-in failed, so a new
        // selection is needed before trying again.
        if(o==_checkInBtn){
            
            /* Check In button was pressed */
            checkIn();
            
            /* disable the "Check In" button */
            _checkInBtn.setEnabled(false);
            
            /* clear the path field */
            _pathField.setText(null);
        }else if(o==_closeBtn){
            setVisible(false);
        }
    }
    
    /**
     * does nothing
     * @param ev the Window Event
     */
    public void windowIconified(WindowEvent ev){
    }
    
    /**
     * does nothing
     * @param ev the Window Event
     */
    public void windowActivated(WindowEvent ev){
    }
    
    /**
     * does nothing
     * @param ev the Window Event
     */
    public void windowDeiconified(WindowEvent ev){
    }
    
    /**
     * does nothing
     * @param ev the Window Event
     */
    public void windowDeactivated(WindowEvent ev){
    }
}
