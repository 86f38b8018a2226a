package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.SelectionEvent;
import com.belnonex.iflow.gui.api.SelectionListener;
import com.belnonex.iflow.gui.api.SelectionSource;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.AvailabilityListener;
import com.belnonex.iflow.gui.util.AvailabilityNotifier;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JScrollPane;

/**
 * Base applet of the plan views: it shows a GraphicalPane in a scroll pane, loads a plan or a
 * process instance into it, and is the SelectionSource of the pane's selection events (the
 * selection is the model object of the selected node or arrow).
 * <p>
 * Host applications register through addListener and hear when a view applet starts
 * (objectAvailable) and stops (objectNotAvailable).
 */
public class TWFAGP extends JApplet implements SelectionSource {
	private static AvailabilityNotifier notifier = new AvailabilityNotifier();

	public GraphicalPane gPane;
	public JScrollPane sPane;
	public Object lock = new Object();
	public MessageCatalog msgCat;

	private WFApp wfApp;
	private Vector selectionListeners = new Vector();
	private boolean popUp = false;

	public TWFAGP() {
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	}

	public static void addListener(AvailabilityListener l) {
		notifier.addAvailabilityListener(l);
	}

	public static void removeListener(AvailabilityListener l) {
		notifier.removeAvailabilityListener(l);
	}

	public void start() {
		notifier.notifyAvailability(this);
	}

	public void stop() {
		notifier.notifyUnavailability(this);
	}

	public void open(WFApp app) {
		wfApp = app;
	}

	/**
	 * Empties the view and forgets the host application.
	 */
	public void close() {
		if (gPane != null) {
			gPane.clearPlandetail();
			gPane.model = null;
			gPane.modelPI = null;
			gPane.editMode = false;
		}
		wfApp = null;
	}

	public WFApp getWFApp() {
		return wfApp;
	}

	/**
	 * Shows the plan (null: nothing), out of edit mode.
	 */
	public void setPlan(Plan plan) {
		show(plan, null);
	}

	public void openProcessInstance(ProcessInstance pi) {
		show(null, pi);
	}

	/**
	 * Empties the view if it shows the process instance.
	 */
	public void closeProcessInstance(ProcessInstance pi) {
		if (gPane != null && gPane.modelPI == pi)
			show(null, null);
	}

	private void show(Plan plan, ProcessInstance pi) {
		if (gPane == null)
			return;
		synchronized (lock) {
			gPane.clearPlandetail();
			gPane.model = plan;
			gPane.modelPI = pi;
			gPane.editMode = false;
			try {
				gPane.setView();
			} catch (ModelException e) {
				Log.println(0, "TWFAGP.show: " + e);
				WindowUtil.errDlg(e.getErrorCode(), e);
			}
			gPane.setFieldsEnabled(false);
		}
		scrollGVToOriginal();
		validate();
		repaint();
	}

	/**
	 * The model object of the selected node or arrow, or none.
	 */
	public Object[] getSelection() {
		if (gPane == null || gPane.selObj == null || gPane.selObj.getModelObject() == null)
			return new Object[0];
		return new Object[] {gPane.selObj.getModelObject()};
	}

	/**
	 * Selects the object showing the first model object (none when it is not shown or the
	 * selection is empty). No event is fired.
	 */
	public void setSelection(Object[] selection) {
		if (gPane == null)
			return;
		UIObject found = null;
		if (selection != null && selection.length > 0) {
			for (int i = 0; i < gPane.uiObjects.size() && found == null; i++) {
				UIObject o = (UIObject)gPane.uiObjects.elementAt(i);
				if (o.getModelObject() != null && o.getModelObject().equals(selection[0]))
					found = o;
			}
		}
		gPane.setSelObj(found);
	}

	public void addSelectionListener(SelectionListener l) {
		if (!selectionListeners.contains(l))
			selectionListeners.addElement(l);
	}

	public void removeSelectionListener(SelectionListener l) {
		selectionListeners.removeElement(l);
	}

	/**
	 * Tells the listeners that the selection changed (type 1, category 1).
	 */
	public void fireSelectionEvent() {
		fireSelectionEvent(new SelectionEvent(this, 1, 1));
	}

	public void fireSelectionEvent(SelectionEvent evt) {
		Object[] l = selectionListeners.toArray();
		for (int i = 0; i < l.length; i++)
			((SelectionListener)l[i]).selectionChanged(evt);
	}

	/**
	 * Asks the listeners whether the selection may change; false when any of them refuses.
	 */
	public boolean fireSelectionChangingEvent(SelectionEvent evt) {
		Object[] l = selectionListeners.toArray();
		for (int i = 0; i < l.length; i++)
			if (!((SelectionListener)l[i]).selectionChanging(evt))
				return false;
		return true;
	}

	/**
	 * With popUp set, define shows the selected node's menu instead of its property dialog.
	 */
	public void setPopUp(boolean popUp) {
		this.popUp = popUp;
	}

	/**
	 * Opens the property dialog of the selected node (or its menu, see setPopUp).
	 */
	public void doDefine() {
		if (gPane == null || gPane.selObj == null || gPane.selObj instanceof BaseArrow)
			return;
		UIObject obj = gPane.selObj;
		if (popUp) {
			Point p = obj.getArea() != null ? obj.getArea().getLocation() : obj.getPosition();
			obj.maybeShowPopup(new MouseEvent(gPane, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					p.x, p.y, 1, true));
		} else {
			obj.invokePropertiesDialog();
		}
	}

	public void scrollGVToOriginal() {
		if (sPane != null)
			sPane.getViewport().setViewPosition(new Point(0, 0));
	}
}
