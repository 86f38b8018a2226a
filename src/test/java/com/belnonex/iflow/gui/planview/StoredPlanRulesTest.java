package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.model.wfcore.DataItemRefImpl;

import java.awt.Point;

import org.junit.Test;

/**
 * What a saved plan needs when it comes back: the data item types the attribute table writes
 * are types the server knows, and every built-in node type can be drawn by reflection.
 */
public class StoredPlanRulesTest {
	@Test
	public void typeLabelsAreServerTypes() throws Exception {
		String[] keys = {"BIGDECIMAL", "BOOLEAN", "DATE", "FLOAT", "INTEGER", "LONG", "STRING"};
		for (int i = 0; i < keys.length; i++)
			DataItemRefImpl.convTypeModelToServer(TemplateElementViewer.msgCat.getMsg(keys[i]));
	}

	@Test
	public void builtInNodesHaveTheDrawingConstructor() throws Exception {
		String[] ui = {"UIExit", "UIActivity", "UIAND", "UICondition", "UIOR", "UISubProcess", "UIDelay",
				"UIChainedProcess", "UIVoting", "UIRemoteSubProcess"};
		for (int i = 0; i < ui.length; i++)
			Class.forName("com.belnonex.iflow.gui.planview." + ui[i]).getConstructor(Point.class, GraphicalPane.class);
	}
}
