/*
 * Base editor that holds the session, plan, activity, repositories and Java action passed in
 * through setters, and looks that action up in the Java action configuration DOM loaded from the
 * session. The lookup methods read action and wfs directly, so setJavaAction and setSession must
 * be called first. updateActionFromConfigFile replaces the action's method signature and class
 * with those of a matching config entry. getActionDisplayName maps the stored signature to the
 * matching entry's name attribute. Both walk the same three levels: root, ActionGroup children,
 * then Action children.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;

import java.util.Enumeration;

import org.w3c.dom.Element;

/**
 * ActionEditorImpl class provides methods and initialization data to the
 * various Action Editors launched from the Plan and Activity Views.
 */

public class ActionEditorImpl implements ActionEditorIntf
{

    /**
     * Session from which JAXmlParser loads the Java action configuration.
     */
    protected WFSession wfs;

    protected Plan plan;

    protected Node activity;

    protected DocRepository docRepos;

    protected DirectoryServices dirService;

    /**
     * The action being edited; the update methods here and in subclasses write into it in place.
     */
    protected JavaAction action;

    protected boolean inEditMode;

    /**
     * True when the action name was empty at setJavaAction; subclasses use it to apply rules only
     * to new actions.
     */
    protected boolean brandNewAction;

    protected MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    /**
     * set the Action (Java Action) instance for this editor dialog
     * 
     * @param action
     *            an Action (Java Action)
     */
    public void setJavaAction(JavaAction action)
    {
        this.action = action;
        // Only an empty name marks a brand-new action; a name made only of blanks still counts as
        // existing.
        if (action.getActionName().length() == 0)
            this.brandNewAction = true;
        else
            this.brandNewAction = false;
    }

    public void setSession(WFSession wfs)
    {
        this.wfs = wfs;
    }

    public void setDocRepository(DocRepository docRepos)
    {
        this.docRepos = docRepos;
    }

    public void setDirServices(DirectoryServices dirServ)
    {
        this.dirService = dirServ;
    }

    public void setPlan(Plan plan)
    {
        this.plan = plan;
    }

    public void setNode(Node node)
    {
        this.activity = node;
    }

    public void setEditMode(boolean mode)
    {
        this.inEditMode = mode;
    }

    /**
     * Does nothing here; subclasses such as AssignTaskEditor override it to open their dialog.
     */
    public void show()
    {
    }

    /**
     * update "methodName(arguments)" and "className" in Action according to the
     * config file
     */
    public void updateActionFromConfigFile() throws Exception
    {
        String justMethodName = null;

        // only actions whose method name carries an argument list are updated
        String methodName = action.getMethodName();
        // The indexOf > 0 test also skips a name that begins with "(", since it has no method
        // part.
        if (methodName != null && methodName.indexOf("(") > 0)
        {
            // Example: sendMail(a,b) gives sendMail, which matches a config MethodName that starts
            // with sendMail( such as sendMail(String,String).
            justMethodName = methodName.substring(0, methodName.indexOf("("));
            Element root = JAXmlParser.getJavaActionDOM(wfs);
            Enumeration enu = DOMUtils.getChildElements(root);
            while (enu.hasMoreElements())
            {
                Element e = (Element) enu.nextElement();
                if (e.getTagName() != null && e.getTagName().equals("ActionGroup"))
                {
                    Enumeration enu1 = DOMUtils.getChildElements(e);
                    while (enu1.hasMoreElements())
                    {
                        Element e1 = (Element) enu1.nextElement();
                        if (e1.getTagName() != null && e1.getTagName().equals("Action"))
                        {
                            Enumeration enu2 = DOMUtils.getChildElements(e1);
                            boolean methodMatched = false;
                            String configClassName = null;
                            while (enu2.hasMoreElements())
                            {
                                Element e3 = (Element) enu2.nextElement();
                                if (e3.getTagName() == null)
                                    continue;
                                if (e3.getTagName().equals("MethodName"))
                                {
                                    String tagValue = DOMUtils.textValueOf(e3, true);
                                    // The prefix match ignores argument lists, so the config
                                    // signature replaces the stored one; trim removes spaces
                                    // before the parenthesis.
                                    if (tagValue.startsWith(new StringBuffer().append(justMethodName.trim()).append("(").toString()))
                                    {
                                        // The scan goes on after a match, so when several entries
                                        // share the prefix, the last matching entry in document
                                        // order wins.
                                        action.setMethodName(tagValue);
                                        methodMatched = true;
                                    }
                                }
                                if (e3.getTagName().equals("ClassName"))
                                {
                                    // ClassName is taken from the same Action entry and is set
                                    // only when that entry's MethodName matches.
                                    configClassName = DOMUtils.textValueOf(e3, true);
                                }
                            }
                            // Both values are tracked per Action entry, so the order of MethodName
                            // and ClassName inside that entry does not matter.
                            if (methodMatched && configClassName != null)
                            {
                                action.setClassName(configClassName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the display name of the action's config entry by an exact string match on the stored
     * signature.
     */
    protected String getActionDisplayName() throws Exception
    {

        String displayName = "";
        String ationMethodName = action.getMethodName();
        Element root = JAXmlParser.getJavaActionDOM(wfs);
        Enumeration enu = DOMUtils.getChildElements(root);
        while (enu.hasMoreElements())
        {
            Element e = (Element) enu.nextElement();
            if (e.getTagName() != null && e.getTagName().equals("ActionGroup"))
            {
                Enumeration enu1 = DOMUtils.getChildElements(e);
                while (enu1.hasMoreElements())
                {
                    Element e1 = (Element) enu1.nextElement();
                    if (e1.getTagName() != null && e1.getTagName().equals("Action"))
                    {
                        Enumeration enu2 = DOMUtils.getChildElements(e1);

                        while (enu2.hasMoreElements())
                        {
                            Element e3 = (Element) enu2.nextElement();
                            if (e3.getTagName() == null)
                                continue;
                            if (e3.getTagName().equals("MethodName"))
                            {
                                String tagValue = DOMUtils.textValueOf(e3, true);
                                if (tagValue.equals(ationMethodName))
                                {
                                    // Returns on the first exact match; DOM getAttribute yields an
                                    // empty string when the entry has no name attribute.
                                    return e1.getAttribute("name");
                                }
                            }
                        }
                    }
                }
            }
        }
        // No match, or a null stored method name, leaves the empty default.
        return displayName;
    }
}
