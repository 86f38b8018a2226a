/*
 * Declares the package-private contract for a component that assembles a process plan. It covers
 * connection and login details, plan-level attributes, timers, forms, typed nodes placed at x,y
 * coordinates, arrows between points, data items and data mappings, removals, an edit sequence,
 * and saving or creating the result. Every method returns void, so any outcome has to be observed
 * through the implementing class rather than through return values. Node-level timers, forms,
 * mappings and arrows are keyed by string node ids, which tie them to the node-creation calls. The
 * interface holds no state and enforces no call order.
 */
package com.belnonex.iflow.apps.aits.PlanConstructor;

import java.util.Vector;

/**
 * No access modifier is given, so only types in this package can implement or refer to this
 * interface.
 */
interface PlanPlugin
{
    /**
     * The port is the only numeric connection value; server, user and naming context are all
     * passed as strings.
     */
    public void setInfo(String server, String user, int port, String namingcontext);
    public void logIn(String appName, String password, String hostName);
    public void initPlan();
    public void setName(String name);
    public void setDesc(String desc);
    public void setTitle(String title);
    public void setCommitScript(String commitscript);
    public void setInitScript(String initscript);
    public void setPlanId(String id);
    public void setProcOwnerRole(String role);
    public void setProcOwnerRoleScript(String roleScript);
    public void addPlanListener(String listener);
    public void removePlanListener(String listener);
    /**
     * A timer's action arrives as separate strings: one script action, six mail fields (bcc, body,
     * cc, from, to, subject) and an actionType string.
     */
    public void addPlanTimer(String name, String desc, String type, String time, String escalateLst, 
                             String scriptAction, String sendMailActionBcc, String sendMailActionBody, String sendMailActionCc, 
                             String sendMailActionFrom, String sendMailActionTo, String sendMailActionSubject, String actionType);
    /**
     * Takes one raw Vector per timer attribute, with the script and mail fields gathered into a
     * single actionInfo Vector; raw types mean element types go unchecked at compile time.
     */
    public void addPlanTimerList(Vector names, Vector descs, Vector types, Vector times, Vector escalateLsts,
                                 Vector actionInfo);
    /**
     * Extends the plan-timer parameters with nodeId, timerId, actionId and a setProp flag, so the
     * timer is tied to one node.
     */
    public void addNodeTimer(String name, String desc, String type, String time, String escalateLst, String scriptAction,
                             String sendMailActionBcc, String sendMailActionBody,
                             String sendMailActionCc, String sendMailActionFrom,
                             String sendMailActionTo, String sendMailActionSubject, String actionType, String nodeId, String timerId, String actionId, boolean setProp);
    /**
     * Unlike addPlanTimerList, the action type is passed here as its own Vector next to
     * actionInfo.
     */
    public void addNodeTimerList(String nodeId, Vector names, Vector descs, Vector types, Vector times, Vector escalateLst, Vector actionInfo, Vector actionType, boolean setProp);
    public void addForm(String name, String path, String nodeId, boolean setProp);
    public void setForms(String nodeId, Vector nameInfo, Vector pathInfo, boolean setProp);
    /**
     * Start and exit nodes take only id, name and coordinates; the other node kinds add prolog and
     * epilog scripts plus a kind-specific value such as a role, condition or plan id.
     */
    public void addStartNode(String nodeid, String name, int x, int y);
    public void addActivityNode(String nodeid, String name, String desc, int x, int y, String prolog, String epilog, String role);
    public void addConditionNode(String nodeid, String name, int x, int y, String prolog, String epilog, String conditionSpec);
    public void addAndNode(String nodeid, String name, int x, int y, String epilog);
    public void addOrNode(String nodeid, String name, int x, int y, String epilog);
    public void addDelayNode(String nodeid, String name, int x, int y, String prolog, String epilog);
    public void addSubProcessNode(String nodeid, String name, int x, int y, String prolog, String epilog, String subPlanId);
    public void addChainedProcessNode(String nodeid, String name, int x, int y, String prolog, String epilog, 
                                      String chainPlanId);
    public void addExitNode(String nodeid, String name, int x, int y);
    /**
     * Takes the union of the per-kind values (role, roleScript, subPlanId, cond) in one call
     * instead of a separate method per kind.
     */
    public void addNode(String nodeid, String name, String desc, int x, int y, String prolog, String epilog, 
                        String role, String roleScript, String subPlanId, String cond);
    public void setPlanPluginBranchSpec(String arrowid, String name, String source, String desc);
    public void addDataItem(String name, String type, String value);
    public void addDataMapElement(String nodeId, Vector mapElement);
    /**
     * Arrows carry two coordinate pairs, a source point and an end point, rather than source and
     * target node ids.
     */
    public void addArrow(String name, String arrowId, String desc, String arrowType,
                         int srcX, int srcY, int endX, int endY, boolean setProp);
    /**
     * Like every get...Prop method, this receives the property values as arguments and returns
     * nothing despite its name.
     */
    public void getPlanProp(String name, String desc, String title, String commitscript, String initscript, String planId, String procOnwerRole, String procOwnerRoleScript, Vector timerProp);
    public void getStartNodeProp(String name, String nodeId, int x, int y, String desc, Vector formName, Vector formPath);
    public void getAndNodeProp(String name, String nodeId, int x, int y, String desc, String epilogueScript);
    public void getOrNodeProp(String name, String nodeId, int x, int y, String desc, String epilogueScript);
    public void getDelayNodeProp(String name, String nodeId, int x, int y, String desc, String prologueScript,
                                 String epilogueScipt, Vector timerProp);
    public void getActivityNodeProp(String name, String nodeId, int x, int y,
                                    String desc, String prologueScript, String epilogueScript, String role, 
                                    String roleScript, Vector formName, Vector formPath, Vector timerProp);
    /**
     * Combines the activity-node values with data-item references, a sub-plan id, a condition and
     * a data mapping.
     */
    public void getNodeProp(String name, String nodeId, int x, int y,
                            String desc, String prologueScript, String epilogueScript, String role, 
                            String roleScript, Vector formName, Vector formPath, Vector timerProp, Vector dataItemRefName, Vector dataItemRefType,
                            String subPlanId, String cond, Vector dataMapping);
    public void getSubProcessNodeProp(String name, String nodeId, int x, int y, String desc,
                                      String prologueScript, String epilogueScript, Vector dataMapping, String subPlanId);
    public void getChainedProcessNodeProp(String name, String nodeId, int x, int y, String desc, 
                                          String prologueScript, String epilogueScript, Vector dataMapping, String chainedPlanId);
    public void getConditionNodeProp(String name, String nodeId, int x, int y, String desc,
                                     String prologueScript, String epilogueScript, String conditionSpec);
    public void getExitNodeProp(String name, String nodeId, int x, int y, String desc);
    public void getDataItemRefProp(String name, String value, String type);
    public void getArrowProp(String name, String nodeId, String desc, String type,
                             int srcX, int srcY, int endX, int endY);
    /**
     * Plan timers are removed by name and description, node timers and forms by node id plus name,
     * and arrows and nodes by id.
     */
    public void removePlanTimer(String name, String desc);
    public void removeNodeTimer(String nodeId, String name);
    public void removeNodeForm(String nodeId, String name);
    public void removePlanArrow(String arrowId);
    public void removeNodeArrow(String nodeId, String arrowId);
    public void removeNode(String nodeId);
    public void removeDataItem(String name);
    public void removeAllDataItems();
    public void removeDataMapping(String nodeId, String mapping_id);
    public void saveAs(String filePath);
    /**
     * The edit calls are declared side by side; the interface itself does not require them to
     * follow startEdit in any order.
     */
    public void startEdit();
    public void cancelEdit();
    public void commitEdit();
    public void createProcessDef();
    public void logOut();
    public void setErrFileName(String name);
    
}
