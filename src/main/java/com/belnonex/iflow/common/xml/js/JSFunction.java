package com.belnonex.iflow.common.xml.js;

import java.util.Vector;

/**
 * A JavaScript function offered by the expression builder: its name, its parameters (names, in
 * call order), the type of its result and the class of the editor that asks for its arguments.
 */
public interface JSFunction
{
    public String getName();

    public Vector getParameters();

    /** The result type, e.g. "String", "Integer", "Float", "Long", "BigDecimal", "Boolean". */
    public String getType();

    /** Class name of the argument editor, or null for the default editor. */
    public String getEditor();
}
