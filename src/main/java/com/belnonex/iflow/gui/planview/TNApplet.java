package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.ThumbnailView;
import com.belnonex.iflow.gui.util.AppletList;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

/**
 * The thumbnail ("Thumbnail"): the plan or process instance of the graph view, scaled down to
 * about a third, without editing and without popups.
 */
public class TNApplet extends TWFAGP implements ThumbnailView {
	public void init() {
		GVPane pane = new GVPane(this);
		gPane = pane;
		pane.init();
		pane.setPopupEnabled(false);
		pane.setZoomOut();
		pane.setZoomOut();
		pane.setZoomOut();
		sPane = new JScrollPane(pane);
		getContentPane().add(sPane, BorderLayout.CENTER);
		AppletList.addApplet("Thumbnail", this);
	}

	/**
	 * Selects the activity's node here too and opens its properties.
	 */
	public void showActivityProperties(UIObject activity) {
		setSelection(new Object[] {activity.getModelObject()});
		activity.invokePropertiesDialog();
	}
}
