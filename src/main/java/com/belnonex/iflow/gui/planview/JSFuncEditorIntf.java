package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.xml.js.JSFunction;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;

import java.awt.Dimension;
import java.util.Vector;

/**
 * A dialog that asks for the arguments of one JavaScript function of the expression builder; it
 * is named by the function definition and created by its no-argument constructor.
 */
public interface JSFuncEditorIntf {
	void setDataStore(ExprBuilderDataStore dataStore);
	void setFunction(JSFunction function);
	void initialize();
	void setLocation(int x, int y);
	Dimension getSize();
	void show();
	void dispose();
	/** the arguments entered, in order */
	Vector getParameters();
}
