/*
 * Enactment context giving read and write access to the current process's name, title,
 * description, priority, owners, attributes and attachments, and to the current activity's
 * assignees and choices. It also offers helpers for running scripts, splitting and joining
 * strings, and sending email. The int constants name the kinds of JavaActionSet, and the string
 * constant is a separate fixed key. Every method except the four plain process getters declares
 * Exception, so callers must handle failure on reads as well as on writes.
 */
package com.belnonex.iflow.server.intf;

public interface ServerEnactmentContext {

    // List JavaActionSets
    public final static int INIT_JAVAACTIONSET = 1;

    public final static int COMMIT_JAVAACTIONSET = 2;

    public final static int PROCESSOWNER_JAVAACTIONSET = 3;

    public final static int PROLOGUE_JAVAACTIONSET = 4;

    public final static int EPILOGUE_JAVAACTIONSET = 5;

    /**
     * The codes run from 1 to 8 with no gaps or repeats, so a new action-set kind needs an unused
     * value to stay distinguishable from the others.
     */
    public static final int ROLE_JAVAACTIONSET = 6;

    public static final int PROCESS_TIMER_JAVAACTIONSET = 7;

    public static final int ACTIVITY_TIMER_JAVAACTIONSET = 8;

    public final static String SERVER_ENACTMENT_CONTEXT = "sec";

    public String getActor() throws Exception;

    public long getCurrentProcessId() throws Exception;

    public String getProcessName();

    public String getProcessTitle();

    public String getProcessDescription();

    public int getProcessPriority();

    public String[] getProcessOwners() throws Exception;

    public void setProcessName(String name) throws Exception;

    public void setProcessTitle(String title) throws Exception;

    public void setProcessDescription(String description) throws Exception;

    public void setProcessPriority(int priority) throws Exception;

    public void setProcessOwners(String[] processOwners) throws Exception;

    public void setOwners(String[] processOwners) throws Exception;

    public String getProcessAttribute(String attributeName) throws Exception;

    /**
     * Reports the attribute's type as a string, while getProcessAttributeType below gives the same
     * type as an int.
     */
    public String getProcessAttributeStringType(String attributeName) throws Exception;

    public int getProcessAttributeType(String attributeName) throws Exception;

    public void setProcessAttribute(String attributeName, String value) throws Exception;

    public String[] getAllAttributeNames() throws Exception;

    public String getProcessInitiator() throws Exception;

    public String getAttachment(String name) throws Exception;

    public String[] getAllAttachmentNames() throws Exception;

    public void addAttachment(String name, String path) throws Exception;

    public void deleteAttachment(String name) throws Exception;

    public String[] getGroupMembers(String name) throws Exception;

    public long getCurrentActivityId() throws Exception;

    public String[] getActivityAssignees() throws Exception;

    public void setActivityAssignees(String[] activityAssignees) throws Exception;

    public String getActivityName() throws Exception;

    public String getProcessDefinitionId() throws Exception;

    public String getProcessDefinitionName() throws Exception;

    public String[] getChoices() throws Exception;

    /**
     * splitString returns a String array and joinString takes one, so the two form a split and
     * join pair.
     */
    public String[] splitString(String entity) throws Exception;

    public String joinString(String[] fields) throws Exception;

    public String evaluateScript(String script, String scriptLanguage) throws Exception;

    public void makeChoiceAction(long activityDefinitionId, String choiceName) throws Exception;

    public void escalateActivity(String escalationTarget) throws Exception;

    public void sendEmail(String to, String cc, String bcc, String subject, String body, String from) throws Exception;

    /**
     * Same as the six-argument sendEmail, plus an attachmentFileName.
     */
    public void sendEmail(String to, String cc, String bcc, String subject, String body, String from,
        String attachmentFileName) throws Exception;
}
