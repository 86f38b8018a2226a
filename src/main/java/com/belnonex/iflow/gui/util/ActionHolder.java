package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;

import java.util.Hashtable;

/**
 * Collects the named Java action sets a template already holds, so that a node can reuse one.
 */
public class ActionHolder {

	/**
	 * Returns the action sets of the plan (init, commit, owner role) and of its nodes (prologue,
	 * epilogue, role) by name; of two sets with one name the first found is kept. When the model
	 * cannot be read the sets found so far are returned.
	 */
	public static Hashtable getTemplateActionSets(Plan plan) {
		Hashtable sets = new Hashtable();
		if (plan == null)
			return sets;
		try {
			collect(plan, sets);
		} catch (ModelException e) {
			Log.println(0, "ActionHolder.getTemplateActionSets: " + e);
		}
		return sets;
	}

	private static void collect(Plan plan, Hashtable sets) throws ModelException {
		put(sets, plan.getInitJavaActionSet());
		put(sets, plan.getCommitJavaActionSet());
		put(sets, plan.getProcOwnerRoleJavaActionSet());
		Node[] nodes = plan.getNodes();
		for (int i = 0; nodes != null && i < nodes.length; i++) {
			if (nodes[i].supportPrologueJavaActionSet())
				put(sets, nodes[i].getPrologueJavaActionSet());
			if (nodes[i].supportEpilogueJavaActionSet())
				put(sets, nodes[i].getEpilogueJavaActionSet());
			if (nodes[i].supportRoleJavaActionSet())
				put(sets, nodes[i].getRoleJavaActionSet());
		}
	}

	private static void put(Hashtable sets, JavaActionSet set) {
		if (set == null)
			return;
		String name = set.getActionSetName();
		if (name != null && name.length() > 0 && !sets.containsKey(name))
			sets.put(name, set);
	}
}
