/*
 * Holds one serializable item's settings: a location, an operation code from WFAppConstants (skip
 * is 0, overwrite is 1), a category string that defaults to OTHER, and a pattern-rewriting flag
 * that starts off and is switched by two separate methods.
 */
package com.belnonex.iflow.common.wfapp;

import java.io.Serializable;

public class WFAppComponent implements Serializable
{
    /**
     * The only constructor overwrites this default, so each instance carries the operation it was
     * built with.
     */
    private int operation = WFAppConstants.OVERWRITE_OPERATION;

    private String location = null;

    private String type = WFAppConstants.OTHER;

    private boolean patternRewritingEnabled = false;

    public WFAppComponent(String location, int operation)
    {
        this.location = location;
        this.operation = operation;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void enablePatternRewriting()
    {
        patternRewritingEnabled = true;
    }

    public void disablePatternRewriting()
    {
        patternRewritingEnabled = false;
    }

    public boolean isPatternRewritingEnabled()
    {
        return patternRewritingEnabled;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public int getOperation()
    {
        return operation;
    }

    public void setOperation(int operation)
    {
        this.operation = operation;
    }
}
