/*
 * Shows one row per outgoing arrow of an activity, each holding a script condition, plus a
 * default-branch combo, and stores them as actions on a TriggerDef. buildUI gathers and sorts the
 * arrow names once; setTrigger and setChoicesTableData turn the trigger's actions back into rows
 * and a combo choice. validateChanges parses each non-blank expression, and applyChanges rewrites
 * the trigger's actions in table order. A final action whose condition is exactly "true" stands
 * for the default branch in both directions. The up/down buttons reorder rows, and that order
 * becomes the order of the saved actions.
 */
package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.planview.ExpressionBuilderDlg;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;
import com.belnonex.iflow.gui.util.ExprBuilderDataStoreImpl;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.utilities.Util;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import org.mozilla.javascript.JSParser;
import org.mozilla.javascript.JScriptScanner;

class ChoiceSelectionTab extends BaseTriggerPropTab implements ActionListener {
	
	
	private final static String UP_ARROW = "images/uparrow.gif";
	private final static String DOWN_ARROW = "images/downarrow.gif";

	private  MessageCatalog msgCat;
	private  TriggerDef viewingTrg = null;
	private  Node activity;
	/**
	 * Sorted outgoing arrow names, fixed at construction; stays null when the activity has no
	 * outgoing arrows, which every reader checks.
	 */
	private  String[] arrowNames;
	private  TriggerTabPanel parent;
	
	private  JTable choiceTbl = new JTable();
	private  JButton upBtn, downBtn;
	private  JButton exprBtn;
	private  JComboBox dfltChcCombo = new JComboBox();
	/**
	 * Static and resolved lazily by classForName on first use, so all instances share one lookup;
	 * its class resources supply the arrow images.
	 */
	static Class activityPropertiesDlgClass;
	
	ChoiceSelectionTab(TriggerTabPanel parent, Node activity) {
		this.parent = parent;
		this.msgCat = parent.getMsgCat();
		this.activity = activity;
		
		buildUI();
	}
	
	
	private void buildUI() {
		setToolTipText(msgCat.getMsg("Define Choice that Trigger will make"));
		setLayout(new GridBagLayout());
		

		// getResource with a relative path resolves inside the package of ActivityPropertiesDlg,
		// so the gif files must sit beside that class on the classpath.
		Image up = Toolkit.getDefaultToolkit().getImage(
				(activityPropertiesDlgClass == null ?
						(activityPropertiesDlgClass = classForName("com.belnonex.iflow.gui.planview.ActivityPropertiesDlg"))
											: activityPropertiesDlgClass
						).getResource("images/uparrow.gif"));
		upBtn = new JButton(new ImageIcon(up));
		
		Image down = Toolkit.getDefaultToolkit().getImage(
				(activityPropertiesDlgClass == null ? 
						(activityPropertiesDlgClass = classForName("com.belnonex.iflow.gui.planview.ActivityPropertiesDlg"))
											: activityPropertiesDlgClass
						).getResource("images/downarrow.gif"));
		downBtn = new JButton(new ImageIcon(down));
		
		exprBtn = new JButton(msgCat.getMsg("A+B.."));
		
		upBtn.setName("Up");
		downBtn.setName("Down");
		upBtn.addActionListener(this);
		downBtn.addActionListener(this);
		exprBtn.addActionListener(this);
		
		// ChoiceTableModel lets users edit only the Expression column, so the Choice column keeps
		// the arrow names.
		choiceTbl.setModel(new ChoiceTableModel(this,
				new String[] {msgCat.getMsg("Choice"), msgCat.getMsg("Expression")}, 0));
		choiceTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		JLabel dfltChcLbl = new JLabel(msgCat.getMsg("If no expression is true, then: "));
		
		add(upBtn, new GridBagConstraints(0,1, 1,1, 0.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
										new Insets(5,10,5,10), 0,0));
		add(downBtn, new GridBagConstraints(0,3, 1,1, 0.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
										new Insets(5,10,5,10), 0,0));
		JScrollPane sp = new JScrollPane(choiceTbl);

		add(sp, new GridBagConstraints(1,0, 2,5, 1.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
										new Insets(5,5,5,5),  0,0));
		add(exprBtn, new GridBagConstraints(3,0, 1,1, 0.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
										new Insets(5,5,5,40),  0,0));
		
		add(dfltChcLbl, new GridBagConstraints(1,6, 1,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
										new Insets(5,5,5,5), 0,0));
		add(dfltChcCombo, new GridBagConstraints(2,6, 1,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
										new Insets(5,5,20,5), 50,0));
		
		// populate the default choice combo
		Arrow[] arrows = activity.getOutgoingArrows();
		// With no outgoing arrows arrowNames stays null and the combo ends up holding only the
		// wait entry.
		if (arrows != null && arrows.length > 0) {
			arrowNames = new String[arrows.length];
			for (int i=0; i<arrows.length; i++) {
				arrowNames[i] = arrows[i].getName();
			}
		}
		if (arrowNames != null) {
			Arrays.sort(arrowNames, String.CASE_INSENSITIVE_ORDER);
			for (int i=0; i<arrowNames.length; i++) {
				dfltChcCombo.addItem(arrowNames[i]);
			}
		}
		// The wait entry is added last, and its localized text is what applyChanges and
		// setChoicesTableData compare against to mean no default branch.
		dfltChcCombo.addItem(msgCat.getMsg("Wait for another event"));
		// No trigger is set yet, so this fills one "false" row per arrow.
		setChoicesTableData();
	}
	
	
	
	/**
	 * All button clicks come here.
	 */
	public void actionPerformed(ActionEvent event) {
		// Stop cell editing when the up/down buttons are pressed.
		if (event.getSource() != exprBtn) {
			// Commits an open edit before rows move, so the typed value is in the model when
			// moveRow runs.
			ensureTableEditsComplete();
		}
		
		
		if (event.getSource() == exprBtn) {
			// Commits any open cell edit so the builder starts from the typed text.
			ensureTableEditsComplete();
			int selRow = choiceTbl.getSelectedRow();
			if (selRow != -1) {
				// The builder edits this buffer in place, and its text after the dialog closes is
				// written back to the selected row.
				StringBuffer sb = new StringBuffer((String) choiceTbl.getValueAt(selRow, 1));
				ExprBuilderDataStore options = new ExprBuilderDataStoreImpl();
				options.setDocRepos(parent.getWFApp().getDocRepository());
				options.setPlan(parent.getPlan());
				options.setSession(parent.getWFApp().getWFSession());

				//======= EDIT OR CREATE AN EXPRESSION ====
				// display the expression builder dlg
				ExpressionBuilderDlg dlg = new ExpressionBuilderDlg(
										msgCat.getMsg("i-Flow Expression Builder"), options, sb);
				if (dlg != null) {
					WindowUtil.center(dlg);
					dlg.show();
					dlg.dispose();
					
					try {
						// If getRepresentation throws, the error is logged and shown and the cell
						// keeps its old value.
						choiceTbl.setValueAt(
								JScriptScanner.getRepresentation(sb.toString(), ""),
								selRow, 1);
					}
					catch (Exception ex) {
						Log.println(0, "ChoiceSelectionTab.actionPerformed(): "+ ex);
						WindowUtil.errDlg(ErrorMessage.ERROR_HANDLING_TABLE_VALUE_CHANGED, ex);
					}
				} // end if could create dlg
			} // end if a row is selected
		} // end if exprBtn was pressed
		else {
			int row = choiceTbl.getSelectedRow();
			DefaultTableModel dtm = (DefaultTableModel) choiceTbl.getModel();
	
			if (event.getSource() == upBtn) {
				// shift up
				if (row > 0 && row <= dtm.getRowCount() - 1) {
					dtm.moveRow(row, row, row-1);
					// Selection follows the moved row so repeated clicks keep moving the same
					// choice.
					choiceTbl.setRowSelectionInterval(row-1, row-1);
				}
			}
			else if (event.getSource() == downBtn) {
				// shift down
				if (row >= 0 && row < dtm.getRowCount() - 1) {
					dtm.moveRow(row, row, row+1);
					choiceTbl.setRowSelectionInterval(row+1, row+1);
				}
			}
		} // end if the up/down arrows were hit
	}
	
	
	
	public void setTrigger(TriggerDef viewTrg) {
		viewingTrg = viewTrg;
		setChoicesTableData();
	}
	
	
	
	/**
	 * Blank expressions are skipped by applyChanges, so this leaves only the default choice to be
	 * saved.
	 */
	public void clear() {
		for (int i=0; i<choiceTbl.getRowCount(); i++) {
			choiceTbl.setValueAt("", i, 1);
		}
	}
	
	
	
	public void close() {
	}
	
	
	public void setEditable(boolean canEdit) {
		upBtn.setEnabled(canEdit);
		downBtn.setEnabled(canEdit);
		exprBtn.setEnabled(canEdit);
		choiceTbl.setEnabled(canEdit);
		dfltChcCombo.setEnabled(canEdit);
	}
	
	
	public void applyChanges() {
		// Outside edit mode nothing is written and table changes are dropped.
		if (viewingTrg != null && parent.getPlan().isInEditMode()) {
			try {
				// clear existing choices first.
				for (int i=viewingTrg.getActionCount()-1; i>=0; i--) {
					viewingTrg.deleteAction(i);
				}
	
								
				// save the selected branches first.
				for(int i = 0; i < choiceTbl.getRowCount(); i++) {
					String expr = (String) choiceTbl.getValueAt(i, 1);
					if(expr.trim().length() > 0) {
						viewingTrg.addAction((String) choiceTbl.getValueAt(i, 0), expr);
					}
				}
	
				// save the default choice
				String dflt = (String) dfltChcCombo.getSelectedItem();
				if (!dflt.equals(msgCat.getMsg("Wait for another event"))) {
					viewingTrg.addAction(dflt, "true");
				}
				

			} catch(ModelException mex) {
				// The log tag names CorrelationMapTab.setTrigger although it runs here.
				Log.println(0, "CorrelationMapTab.setTrigger(): "+mex);
				WindowUtil.errDlg(mex.getErrorCode(), mex);
			}
		}
	}
	
	
	/**
	 * Returns false only when a parse throws; an empty table or no trigger counts as valid.
	 */
	public boolean validateChanges() {
		// If there are rows, process them to see that they will be in valid JScript
		// and therefore be able to be processed in the Runtime.
		if (viewingTrg != null && choiceTbl.getRowCount() != 0) {
			boolean innocent = true;
			if (choiceTbl.getRowCount() > 0) {
				
				String expr = null;
				try {
					// We parse each expression to make sure it's valid.
					JSParser jsparse = null;
					// In a web container the parser comes from the class returned by
					// Util.getClassFromURLClassLoader; elsewhere it is built directly.
					if (WFSessionImpl.RUN_IN_WEB_CONTAINER) {
						jsparse = (JSParser) Util.getClassFromURLClassLoader(this, "org.mozilla.javascript.JSParser").newInstance();
					}
					else {
						jsparse = new JSParser();
					}					
					jsparse.initContext();
					// The first expression that fails to parse ends the loop through the catch,
					// where expr still holds its text for the error dialog.
					for(int i = 0; i < choiceTbl.getRowCount(); i++) {
						
						// expressions can be empty
						expr = ((String) choiceTbl.getValueAt(i, 1)).trim();
						if (expr.length() > 0) {
							innocent = true;
							jsparse.getParseTree(new StringReader(expr), "");
						}
					}
				}
				catch(Exception ex) {
					WindowUtil.errDlg(ErrorMessage.INVALID_EXPRESSION, expr);
					innocent = false;
				}
			}
			return innocent;
		}
		return true;
	}
	
	
	public String getTabTitle() {
		return msgCat.getMsg("Choice Selection");
	}
	

	/**
	 * Puts values into the table based on the underlying TriggerDef structure.
	 */
	private void setChoicesTableData() {
		DefaultTableModel dtm = (DefaultTableModel) choiceTbl.getModel();
		// The table is rebuilt from scratch on every call.
		dtm.setRowCount(0);
		
		// For tracking what rows have yet to be filled in the table.
		// Key is arrow name, value is arbitrary.
		Hashtable arrowNamesHt = new Hashtable();
		if (arrowNames != null && arrowNames.length > 0) {
			for (int i=0; i<arrowNames.length; i++) {
				arrowNamesHt.put(arrowNames[i], "");
			}
		}
		
		int trigChoiceCnt = 0;
		if (viewingTrg != null) {
			try {
				trigChoiceCnt =  viewingTrg.getActionCount();
	
				// don't process the last condition.
				for (int i=0; i<trigChoiceCnt-1; i++) {
					// An action naming an arrow that is not an outgoing arrow, or one already
					// used, gives no row because its key is absent from arrowNamesHt.
					String[] actionParams =  viewingTrg.getActionParams(i);
					if (arrowNamesHt.containsKey(actionParams[0])) {
						dtm.addRow(new String[] {
									actionParams[0],
									viewingTrg.getActionCondition(i)
								});
						arrowNamesHt.remove(actionParams[0]);
					}
				}
				
				// With no actions, the combo shows "Wait for another event".
				if (trigChoiceCnt <= 0) {
					dfltChcCombo.setSelectedItem(msgCat.getMsg("Wait for another event"));
				}
				else {
					// The last action is the default only if its condition is exactly "true";
					// actions A:"x>1", B:"true" give row A and combo B, and any other last action
					// becomes an ordinary row.
					String[] actionParams = viewingTrg.getActionParams(trigChoiceCnt-1);
					String lastExpr = viewingTrg.getActionCondition(trigChoiceCnt-1);
					if(lastExpr.equals("true")) {
						dfltChcCombo.setSelectedItem(actionParams[0]);
					}
					else {
						// The last condition is not a default, so show it as a normal choice
						if (arrowNamesHt.containsKey(actionParams[0])) {
							dtm.addRow(new String[] {
										actionParams[0],
										lastExpr
									});
							arrowNamesHt.remove(actionParams[0]);
						}
						dfltChcCombo.setSelectedItem(msgCat.getMsg("Wait for another event"));
					}
				}
			}
			catch(ModelException mex) {
				Log.println(0, "CorrelationMapTab.setTrigger(): "+mex);
				WindowUtil.errDlg(mex.getErrorCode(), mex);
			}
		}
		
		// finish off with filling all the empty rows for non-set Arrows.
		Iterator itr = arrowNamesHt.keySet().iterator();
		while (itr.hasNext()) {
			dtm.addRow(new String[] {
					(String) itr.next(),
					"false"
			});
		}
	}
	
	
	/**
	 * Ensures that the table has stopped editing.
	 */
	private void ensureTableEditsComplete() {
		// Only the Expression editor of the selected row is stopped; failures are logged, not
		// shown.
		int selRow = choiceTbl.getSelectedRow();
		if (selRow != -1) {
			TableCellEditor x = choiceTbl.getCellEditor(selRow, 1);
			try {
				if (x != null) {
					x.stopCellEditing();
				}
			}
			catch(Exception e) {
				Log.println(0, "ChoiceSelectionTab.ensureTableEditsComplete(): "+ e);
			}
		}
	}
	
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the
	 * lookup can run inline inside the image-loading expressions.
	 */
	static Class classForName(String className) {
		try {
		return Class.forName(className);
		} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	
	private static class ChoiceTableModel extends DefaultTableModel {
		
		private final ChoiceSelectionTab owner;
		
		public ChoiceTableModel(ChoiceSelectionTab owner, String[] data, int rowCount) {
			super(data, rowCount);
			this.owner = owner;
		}
		
		public boolean isCellEditable(int row, int column) {
			return column == 1;
		}
		
	}
}
