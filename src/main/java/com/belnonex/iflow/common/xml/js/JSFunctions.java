package com.belnonex.iflow.common.xml.js;

import java.util.Vector;

/**
 * The list of JavaScript functions known to the expression builder and the script checker.
 */
public interface JSFunctions
{
    /** The JSFunction entries in the order they are defined. */
    public Vector getFunctions();
}
