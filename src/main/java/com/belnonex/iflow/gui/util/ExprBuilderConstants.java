package com.belnonex.iflow.gui.util;

/**
 * Constants of the expression builder.
 */
public interface ExprBuilderConstants {
	/** disable mask: no UDA variables offered */
	int UDA = 1;
	/** prefix of a UDA in a script expression */
	String UDA_PREFIX = "UDA.";
	/** the server config file that defines the JavaScript functions offered */
	String JSCRIPT_FUNC_DEF_FILE = "JSFunctionDef.xml";
	/** server option telling how expressions compute decimals (a client option: the server serves it by its "client." prefix) */
	String CLIENT_JSEXPRESSION_MODE_PARAM = "client.JSExpressionMode";
}
