/*
 * Holds one version history entry as eight plain fields, each with a getter and a setter. Nothing
 * is validated or derived. An entry starts with -1 for every number and null for every text, so a
 * getter returning -1 or null may mean its setter was never called.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;

/**
 * One entry of a plan's version history, filled by WFSessionImpl.getPlanVersionHistory from the
 * server's version history structs.
 */
public class PlanVersionHistoryElementImpl implements PlanVersionHistoryElement
{
    private long _planId = -1;
    /**
     * Major and minor are kept apart, and nothing here joins them into a version label. The parent
     * version is held as text in whatever form the caller set.
     */
    private int _majorVersion = -1;
    private int _minorVersion = -1;
    private String _parentVersion = null;
    private String _owner = null;
    /**
     * Stored as the raw long exactly as set; no conversion to a date happens here.
     */
    private long _creationTime = -1;
    private String _versionComment = null;
    private int _state = -1;

    public long getPlanId() {
        return _planId;
    }

    public void setPlanId(long planId) {
        _planId = planId;
    }

    public int getMajorVersion() {
        return _majorVersion;
    }

    public void setMajorVersion(int majorVersion) {
        _majorVersion = majorVersion;
    }

    public int getMinorVersion() {
        return _minorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        _minorVersion = minorVersion;
    }

    public String getParentVersion() {
        return _parentVersion;
    }

    public void setParentVersion(String parentVersion) {
        _parentVersion = parentVersion;
    }

    public String getOwner() {
        return _owner;
    }

    public void setOwner(String owner) {
        _owner = owner;
    }

    public long getCreationTime() {
        return _creationTime;
    }

    public void setCreationTime(long creationTime) {
        _creationTime = creationTime;
    }

    public String getVersionComment() {
        return _versionComment;
    }

    public void setVersionComment(String versionComment) {
        _versionComment = versionComment;
    }

    public int getState() {
        return _state;
    }

    public void setState(int state) {
        _state = state;
    }
}
