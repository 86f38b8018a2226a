package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerStatus;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Property tab pane showing the status of the timers of a process or node
 * instance.
 */
public class TimerStatusPanel
extends BasePropertyTabPane
implements ActionListener
{

   private JFrame             m_frame;                     // hosting window
   private MessageCatalog     m_msgCat = new MessageCatalog(
                                    "com.belnonex.iflow.common.locale.DevMgrStrings");
   private WFApp              m_wfApp;                     // hosting workflow application
   private ProcessInstance    m_procInst;                  // the selected pri, if either
   private NodeInstance       m_nodeInst;                  // the selected ni, if either
   private JTable             m_tblStatus;                 // all timers and status
   private JTextArea          m_taDesc;                    // description of timer
   private JButton            m_btnRemove;                 // button to remove all unsatisfied timers
   private Vector             m_vRemove;                   // vector of ID strings of timers to be removed
   private TimerStatusTableModel
                              m_tsModel;                   // model for the timer status table
   private boolean            m_bEditMode = false;         // true, if editing
   private Vector             m_vData = new Vector();      // status table data
   public static final int    COL_STAT       = 0,          // columns of table model
                              COL_NAME       = 1,
                              COL_ID         = 2,
                              COL_EXPIRATION = 3,
                              NUM_COLS       = 4;

   // -------------------------------------------------------------------------
   // Construction

   public TimerStatusPanel (
                        JFrame p_frame,
                        WFApp p_wfApp,
                        ProcessInstance p_procInst)
   {
      Log.println (2, "TimerStatusPanel(PI).constr");
      // Set before init because constructUI reads m_bEditMode.
      m_bEditMode = p_procInst.isInStructuralEditMode();
      init (p_frame, p_wfApp, p_procInst, (NodeInstance)null);
   }

   public TimerStatusPanel (
                        JFrame p_frame,
                        WFApp p_wfApp,
                        NodeInstance p_nodeInst)
   {
      Log.println (2, "TimerStatusPanel(NI).constr");

      // If the parent cannot be obtained, m_procInst stays null and m_bEditMode stays false. The
      // panel is still built from the node instance, with Remove disabled.
      try {
         m_procInst = p_nodeInst.getProcessInstance();   // obtain the parent pri
         m_bEditMode = m_procInst.isInStructuralEditMode();
      }
      catch (ModelException me) {
         Log.println (0, "TimerStatusPanel.<constructor>: " + me);
         WindowUtil.errDlg (ErrorMessage.GET_PROCESS_INSTANCE_FAILED, me);
            // immediate callout on this condition
      }

      init (p_frame, p_wfApp, m_procInst, p_nodeInst);
   }

   /**
    * Initializes the constructed instance.
    */
   private void init (
                        JFrame p_frame,
                        WFApp p_wfApp,
                        ProcessInstance p_procInst,
                        NodeInstance p_nodeInst)

   {
      Log.println (2, "TimerStatusPanel.init");

      if (p_wfApp != null)
         m_wfApp = p_wfApp;
      else
         m_wfApp = null;
      m_frame = p_frame;
      m_procInst = p_procInst;
      m_nodeInst = p_nodeInst;

      m_vRemove = new Vector();
      // Must run before constructUI, which reads the row count to decide whether Remove is
      // enabled.
      getStatusData();
      constructUI();
   }

   // -------------------------------------------------------------------------
   // UI

   /**
    * Constructs the UI that visualize and hold the timer status.
    */
   private void constructUI()
   {
      Log.println (2, "TimerStatusPanel.constructUI");

      setToolTipText (m_msgCat.getMsg ("Displays activity timer status"));
      setHelpFileName ("ViewTimerStat.html");

      // Basic layout
      setLayout (new BorderLayout());

      JPanel pnlMain = new JPanel();
         pnlMain.setLayout (new BorderLayout());
      JPanel pnlStatus = new JPanel();
         pnlStatus.setLayout (new BorderLayout());   // partition tab so the description displays against the status table

      // Timer status table
      m_tsModel = new TimerStatusTableModel (this);
      m_tblStatus = new JTable (m_tsModel);
      m_tblStatus.setCellSelectionEnabled (false);   // supports row-level selection
      m_tblStatus.setRowSelectionAllowed (true);
      ListSelectionModel lstSelMdl = new DefaultListSelectionModel();
         lstSelMdl.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
            // limits the selection to a single row
         lstSelMdl.addListSelectionListener (
            new ListSelectionListener() {
               public void valueChanged (ListSelectionEvent evt)
               {
                  // Ignore intermediate events while a selection gesture is still in progress.
                  if (evt.getValueIsAdjusting())
                     return;
                  int row = m_tblStatus.getSelectedRow();
                  // Bounds are checked against m_vData, which the Remove button can shrink.
                  if (row >= 0 && row < m_vData.size()) {
                     TimerStatusObj tso = (TimerStatusObj)m_vData.get (row);
                     m_taDesc.setText (tso.getDescription());
                  }
               }
            }
         );
      m_tblStatus.setSelectionModel (lstSelMdl);
      m_tblStatus.setColumnSelectionAllowed (false);

      // Status (i.e., on schedule or expired) table column
      TableColumnModel colMdl = m_tblStatus.getColumnModel();
      TableColumn col = colMdl.getColumn (COL_STAT);
         col.setHeaderValue (m_msgCat.getMsg ("Status"));
         col.setPreferredWidth (50);
         // The model reports String as the class of every column, but this column holds Booleans.
         // This explicit renderer is what shows them as icons.
         StatusRenderer rndr = new StatusRenderer (this);
            // viz expiring timer by icon
         col.setCellRenderer (rndr);

      // Timer name column
      col = colMdl.getColumn (COL_NAME);
         col.setHeaderValue (m_msgCat.getMsg ("Name"));
         col.setPreferredWidth (280);

      // Correct the timer row height to that of the icon
      m_tblStatus.setRowHeight (rndr.getRequiredRowHeight());

      // Timer instance ID column
      col = colMdl.getColumn (COL_ID);
         col.setHeaderValue (m_msgCat.getMsg ("ID"));
            // NOTE: string ID
         col.setPreferredWidth (90);

      // Expiration time column
      col = colMdl.getColumn (COL_EXPIRATION);
         col.setHeaderValue (m_msgCat.getMsg ("Expiration"));
         col.setPreferredWidth (280);

      // Table panel
      JScrollPane spStatus = new JScrollPane (m_tblStatus);
      pnlStatus.add (spStatus,
                     BorderLayout.CENTER);

      // Description of selected timer at foot of view
      m_taDesc = new JTextArea();
         m_taDesc.setRows (4);
         m_taDesc.setEditable (false);
      JScrollPane spDesc = new JScrollPane (m_taDesc);
      JLabel lblDesc = new JLabel (m_msgCat.getMsg ("Description:"));
      JPanel pnlDesc = new JPanel();
         pnlDesc.setLayout (new BorderLayout());
         pnlDesc.add (lblDesc,
                      BorderLayout.NORTH);
         pnlDesc.add (spDesc,
                      BorderLayout.CENTER);
      pnlStatus.add (pnlDesc,
                     BorderLayout.SOUTH);

      // Removal button housed on pnlBtn
      m_btnRemove = new JButton (m_msgCat.getMsg ("Remove All Outstanding Timer Instances"));
      JPanel pnlBtn = new JPanel();
         m_btnRemove.addActionListener (this);
      // Requires structural edit mode and at least one row. Expired rows count too, so the button
      // can be enabled when clicking it removes nothing.
      if (m_bEditMode && m_tsModel.getRowCount() > 0)
         m_btnRemove.setEnabled (true);
      else   // witholds removal operation when editing is disabled or no timers exist
         m_btnRemove.setEnabled (false);
      pnlBtn.add (m_btnRemove);

      // Assemble the main panel with removal button at bottom
      pnlMain.add (pnlBtn,
                   BorderLayout.SOUTH);
      pnlMain.add (pnlStatus,
                   BorderLayout.CENTER);

      add (pnlMain,
           BorderLayout.CENTER);
   }

   /**
    * Composes the table of timer objects associated with the selected workflow
    * instance.  Data is held in objects that are sorted by time of expiration;
    * they abstract the descriptive information exposed through the table UI.
    */
   private void getStatusData()
   {
      Log.println (2, "TimerStatusPanel:getStatusData");

      TimerStatus[] ts = null;

      // With no instance, there is nothing to query. m_vData stays empty, so the table has no rows
      // and Remove is disabled.
      if (m_procInst == null && m_nodeInst == null) {
         Log.println (0, "TimerStatusPanel.getStatusData: not found");
         WindowUtil.errDlg (ErrorMessage.PROCESS_LOCATION_FAILED, "not found");
         return;
      }

      // Obtain the status of the timers
      try {
         // A node instance takes precedence, so only that node's timers are shown. applyChanges
         // uses the same precedence.
         if (m_nodeInst == null)
            ts = m_procInst.getStatusOfTimers();
         else
            ts = m_nodeInst.getStatusOfTimers();
      }
      catch (ModelException me) {
         Log.println (0, "TimerStatusPanel.getStatusData: " + me);
         WindowUtil.errDlg (ErrorMessage.TIMER_STATUS_RETRIEVAL_ERROR, me);
         return;
      }

      // Wrap each timer for the table
      if (ts != null) {
         for (int nI = 0; nI < ts.length; nI++) {
            TimerStatusObj tso = new TimerStatusObj();
            try {
               tso.setName (ts[nI].getTimerName());
               tso.setInstanceID (ts[nI].getTimerInstanceID());
               tso.setExpirationTime (ts[nI].getTimerExpirationTime());
               tso.setDescription (ts[nI].getTimerDescription());
            }
            catch (ModelException me) {
               Log.println (0, "TimerStatusPanel.getStatusData: " + me);
               WindowUtil.errDlg (ErrorMessage.TIMER_STATUS_RETRIEVAL_ERROR, me);
            }
            // A timer whose properties fail to read is still added. Its unset fields keep their
            // defaults, so an expiration time of 0 shows it as expired and sorts it ahead of the
            // others.
            m_vData.addElement (tso);
         }
         sortByTime (m_vData);
      }
   }

   /**
    * Sorts the timer objects in the passed vector very basically per ascending
    * due time.  Once objects are sorted, they are displayed in due date order.
    *
    * @param  p_vData    the timer data
    */
   private void sortByTime (Vector p_vData)
   {
      Log.println (2, "TimerStatusPanel.sortByTime");

      boolean bSwapped = true;
      int nSize = p_vData.size();

      // Bubble sort that stops after a pass with no swaps. Example: [30, 10, 20] becomes [10, 30,
      // 20] and then [10, 20, 30] in the first pass, and the second pass makes no swap. An empty
      // or one-element vector skips the loop.
      for (int nI = nSize - 1; bSwapped && nI >= 1; nI--) {
         bSwapped = false;
         for (int nJ = 0; nJ <= nI - 1; nJ++) {
            TimerStatusObj tsoFirst = (TimerStatusObj) p_vData.elementAt (nJ);
            TimerStatusObj tsoSecond = (TimerStatusObj) p_vData.elementAt (nJ + 1);
            long lFirst = tsoFirst.getExpirationTime();
            long lSecond = tsoSecond.getExpirationTime();
            // Swapping only on strictly greater keeps timers with equal times in the order the
            // model returned them.
            if (lFirst > lSecond) {
               // time of second is less; swap order
               p_vData.setElementAt (tsoSecond, nJ);
               p_vData.setElementAt (tsoFirst, nJ + 1);
               bSwapped = true;
            }
         }
      }
   }

   // -------------------------------------------------------------------------
   // Operations

   /**
    * Handles the Remove button.<br>
    * Timers that have not yet expired are flagged for subsequent removal in
    * {@linkplain #applyChanges()} and removed from the table model.
    */
   public void actionPerformed (ActionEvent p_ae)
   {
      Log.println (2, "TimerStatusPanel:actionPerformed:" + p_ae);

      if (p_ae.getSource() == m_btnRemove) {
         long currTime = System.currentTimeMillis();
         // Walk backwards so that removing index i does not shift the entries still to be visited.
         for (int i = m_vData.size() - 1; i >= 0; i--) {
            TimerStatusObj tso = (TimerStatusObj)m_vData.elementAt (i);
            // Only timers due strictly later than currTime are flagged. A timer due at or before
            // currTime stays, matching the status column, which flags a timer as expired when its
            // time is <= now. Nothing is removed from the instance until applyChanges.
            if (tso.getExpirationTime() > currTime) {
               // IDs are kept as the decimal strings from getInstanceIdString, which applyChanges
               // parses back into longs.
               m_vRemove.addElement (tso.getInstanceIdString());

               // Remove the row from the model
               m_vData.remove (i);
            }
         }
         // Rows have shifted, so a kept selection could point at a different timer. The selection
         // and the description are therefore cleared together.
         m_tblStatus.clearSelection();
         m_tblStatus.repaint();

         // All unexpired timers have been removed
         m_btnRemove.setEnabled (false);
         m_taDesc.setText ("");
      }
   }

   /**
    * Removes the timers flagged by the Remove button from the associated
    * node or process instance.
    */
   public void applyChanges()
   {
      // A failure on one timer shows an error and continues with the remaining IDs.
      for (int nI = 0; nI < m_vRemove.size(); nI++) {
         String strId = (String) m_vRemove.elementAt (nI);
         try {
            // Parsing cannot fail on well-formed entries, since every entry comes from
            // Long.toString.
            Long lId = new Long (strId);

            if (m_nodeInst != null)
               m_nodeInst.removeTimer (lId.longValue());
            else
               m_procInst.removeTimer (lId.longValue());
         }
         catch (ModelException me) {
            Log.println (0, "TimerStatusPanel.applyChanges: " + me);
            WindowUtil.errDlg (ErrorMessage.COULD_NOT_DELETE_ACTIVITY_TIMER, me);
         }
      }
   }

   /**
    * Provides the title for display on the property tab pane.
    */
   public String getTabTitle()
   {
      return (m_msgCat.getMsg ("Timer Status"));
   }

   // -------------------------------------------------------------------------
   // Table renderer

static Class stringClass;

   /**
    * Renders the Boolean expiration flag of the status column as an icon.
    */
   static class StatusRenderer
   extends DefaultTableCellRenderer
   {

      // Two images, one to represent expired and unexpired status
      private ImageIcon pendingImg;
      private ImageIcon expiredImg;

      private final TimerStatusPanel panel;      // parent timer status panel

      public StatusRenderer (TimerStatusPanel panel)
      {
         super();

         this.panel = panel;
         Resources rsrc = new Resources (this);
         pendingImg = new ImageIcon (rsrc.loadImage ("clock.jpg"));
         expiredImg = new ImageIcon (rsrc.loadImage ("warning.jpg"));
         setHorizontalAlignment (CENTER);
      }

      /**
       * Provides the renderer for the target cell in the containing JTable.
       * Only the cell value is considered.
       *
       * @param tbl       the affiliated JTable, which owns the renderer
       * @param value     the Boolean value in the cell
       * @param isSelected  irrelevant
       * @param hasFocus  irrelevant
       * @param row       irrelevant
       * @param col       irrelevant
       */
      @Override public Component getTableCellRendererComponent (
         JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int col)
      {
         // Unboxing relies on the status column always supplying a Boolean. Any other value type
         // throws ClassCastException here.
         Boolean expired = (Boolean)value;
         if (expired)
            setIcon (expiredImg);
         else
            setIcon (pendingImg);

         return this;
      }

      /**
       * Determines the required height of the timer table rows.  The rows are
       * made tall enough for the taller of the pending and expired icons to fit.
       *
       * @return  the minimum height for table rows in order to fit all images
       */
      public int getRequiredRowHeight()
      {
         int imgHt = pendingImg.getIconHeight();
         if (expiredImg.getIconHeight() > imgHt)
            imgHt = expiredImg.getIconHeight();

         // Example: icons 16 and 20 pixels high give a row height of 24.
         return (imgHt + 4);   // margin fudge to allow clock to fit table cell
      }

   }

   /**
    * The model for upkeeping a table of timer statuses.  Delegates to the panel
    * for actual storage of the timer data objects.
    */
   static class TimerStatusTableModel
   extends AbstractTableModel
   {

      private final TimerStatusPanel panel;

      public TimerStatusTableModel (TimerStatusPanel panel)
      {
         this.panel = panel;
      }

      // -------------------------------------------------------------------------
      // Column Qualification

      /**
       * The first column covers the logical status of the timer.  The remaining
       * columns display properties of the data objects.
       */
      public int getColumnCount()
      {
         return TimerStatusPanel.NUM_COLS;
      }

      /**
       * Reports String as the class of every column.
       *
       * @param nCol    the column
       */
      @Override public Class getColumnClass (int nCol)
      {
         // The String class is looked up once and cached in the static stringClass, which is
         // shared by all models.
         return (stringClass == null
               ? (stringClass = loadClass ("java.lang.String"))
               : stringClass);
      }

      // -------------------------------------------------------------------------
      // Row Qualification

      public int getRowCount()
      {
         // m_vData is created with the panel, so rows reflect whatever getStatusData and the
         // Remove button left in it.
         if (panel.m_vData == null)
            return 0;
         return panel.m_vData.size();
      }

      // -------------------------------------------------------------------------
      // Get and set

      /**
       * Provides the value of the cell at the indicated row and column.
       *
       * @param nRow    the row whose value is to be queried
       * @param nCol    the column whose value is to be queried
       *
       * @return   the value Object at the specified cell
       */
      public Object getValueAt (int nRow, int nCol)
      {
         // nRow indexes m_vData directly, so the table's row order is the sorted expiration order.
         TimerStatusObj tso = (TimerStatusObj) panel.m_vData.elementAt (nRow);
         Object obj = null;
         switch (nCol) {
            case COL_STAT:       // status column
               // Expiration is judged against the clock at render time, so a row's icon can change
               // from pending to expired on a later repaint without any change to m_vData.
               obj = new Boolean (tso.getExpirationTime() <= System.currentTimeMillis());
                  // Boolean flag represents expiration condition
               break;

            case COL_NAME:       // name column
               obj = tso.getName();
               break;

            case COL_ID:         // instance ID column
               obj = tso.getInstanceIdString();
               break;

            case COL_EXPIRATION: // expiration due date column in string form
               obj = tso.getExpirationTimeString();
               break;
         }
         return obj;
      }

      // -------------------------------------------------------------------------
      // Visibility

      /**
       * This override exposes this method.
       *
       * @param nFirstRow   first row in range of rows to delete
       * @param nLastRow    last row in range of rows to delete
       */
      public void fireTableRowsDeleted (int nFirstRow, int nLastRow)
      {
         super.fireTableRowsDeleted (nFirstRow, nLastRow);
      }

      // -------------------------------------------------------------------------
      // Component qualification

      /**
       * No cell of the table is editable.
       *
       * @param nRow     the row of the component
       * @param nCol     the column of the component
       *
       * @return  boolean always returns false
       */
      public boolean isCellEditable (int nRow, int nCol)
      {
         return false;
      }

   }

   // -------------------------------------------------------------------------
   // Timer data object

   /**
    * Holds the properties of one entry of the raw TimerStatus[] that are
    * displayed in the table.
    */
   class TimerStatusObj
   {
      private String m_strName;
      private String m_strDescription;
      private long m_lId;
      private long m_lTime;
      private boolean m_isDueDate;

      /**
       * Provides the member timer's name.
       */
      public String getName()
      {
         return m_strName;
      }

      /**
       * Provides the member timer's description.
       */
      public String getDescription()
      {
         return m_strDescription;
      }

      /**
       * Provides the member timer's instance ID.
       */
      public long getInstanceId()
      {
         return m_lId;
      }

      /**
       * Provides the member timer's instance ID in String form.
       */
      public String getInstanceIdString()
      {
         // Decimal form of m_lId. This is the form stored for removal and parsed back in
         // applyChanges.
         Long lId = new Long (m_lId);
         return lId.toString();
      }

      /**
       * Provides the member timer's expiration time.
       */
      public long getExpirationTime()
      {
         return m_lTime;
      }

      /**
       * Provides the member timer's expiration time in a predefined string form.
       * - Time is converted via medium format date.
       */
      public String getExpirationTimeString()
      {
         Date dt = new Date (m_lTime);
         // A formatter is built on each call, so the text follows the default locale in effect at
         // that time, in medium date and time style.
         DateFormat df =
            DateFormat.getDateTimeInstance (DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
         return df.format (dt);
      }

      /**
       * Sets the name associated with the member timer.
       *
       * @param  p_strName   the name associated with the member timer
       */
      public void setName (String p_strName)
      {
         m_strName = p_strName;
      }

      /**
       * Sets the instance ID associated with the member timer.
       *
       * @param  p_lId   the instance ID associated with the member timer
       */
      public void setInstanceID (long p_lId)
      {
         m_lId = p_lId;
      }

      /**
       * Sets the expiration time associated with the member timer.
       *
       * @param  p_lTime     the expiration time, in long form, associated with
       * the member timer
       */
      public void setExpirationTime (long p_lTime)
      {
         m_lTime = p_lTime;
      }

      /**
       * Sets the description associated with the member timer.
       *
       * @param  p_strDescription   the description associated with the member timer
       */
      public void setDescription (String p_strDescription)
      {
         m_strDescription = p_strDescription;
      }

      /**
       * Returns true if the timer obj is in due-date form, or false to indicate
       * the timer obj is in timed-activity form.
       *
       * @return   true if this is a due-date timer, false for traditional timer.
       */
      public boolean isDueDate()
      {

         return (m_isDueDate);
      }

      public void setIsDueDate (boolean b)
      {

         m_isDueDate = b;
      }

   }

   // Class.forName() that reports a missing class as NoClassDefFoundError

   static Class loadClass (String className)
   {
      try {
         return Class.forName (className);
      }
      catch (ClassNotFoundException e) {
         // Turns the checked exception into an Error so callers need no throws clause. Only the
         // message of the original exception is kept.
         throw new NoClassDefFoundError (e.getMessage());
      }
   }
}
