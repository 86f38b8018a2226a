/*
 * Collects what a workflow application package holds and reads and writes it as manifest XML. The
 * package name, working dir, template ids, component lists and mapping tables are filled through
 * the add and set methods, or by convertFromXML, which dispatches on each child tag of the root.
 * convertToXML writes them back through shared helpers: writeComponents and readComponents handle
 * both the server and client lists, and writeMapping and readMapping handle both mapping tables.
 * The array getters return copies, while the mapping getters return the live tables, and
 * getRealToVirtualMapping and getClientRealToVirtualMapping build inverted copies.
 */
package com.belnonex.iflow.common.wfapp;

import com.belnonex.iflow.common.DOMUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Describes a workflow application package: its name, the process templates it carries, the
 * server and client files (components) and the mappings between root patterns (virtual paths such
 * as %SERVER_ROOT%) and real paths on the server and on the client.
 *
 * The XML form (manifest.xml in the package) is a WFAppManifest element with the children
 * PackageName, WorkingDir, Templates/Template@id, ServerComponents/Component,
 * ClientComponents/Component (attributes location, operation, type, patternRewriting) and
 * VirtualToRealMapping, ClientVirtualToRealMapping (Mapping@virtual, Mapping@real).
 */
public class WFAppManifest implements Serializable
{
    private String packageName = null;

    private String workingDir = null;

    /**
     * Holds Long ids, with no duplicates as long as they are only added through addTemplateId.
     */
    private Vector templateIds = new Vector();

    private Vector serverComponents = new Vector();

    private Vector clientComponents = new Vector();

    /**
     * A Hashtable accepts no null keys or values, so every entry written out has a non-null
     * virtual pattern and real path.
     */
    private Hashtable virtualToRealMapping = new Hashtable();

    private Hashtable clientVirtualToRealMapping = new Hashtable();

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public String getWorkingDir()
    {
        return workingDir;
    }

    public void setWorkingDir(String workingDir)
    {
        this.workingDir = workingDir;
    }

    /**
     * Adds a template id once; an id already listed is not added again.
     */
    public void addTemplateId(Long id)
    {
        // contains compares with equals, so a second Long of the same value, for example 7 added
        // twice, is kept only once.
        if (!templateIds.contains(id))
        {
            templateIds.addElement(id);
        }
    }

    public void removeTemplateId(Long id)
    {
        templateIds.removeElement(id);
    }

    public Long[] getTemplateIds()
    {
        // A new array on every call, so changing it does not change the manifest.
        Long[] ids = new Long[templateIds.size()];
        templateIds.copyInto(ids);
        return ids;
    }

    public void addServerComponent(WFAppComponent component)
    {
        serverComponents.addElement(component);
    }

    public WFAppComponent[] getServerComponents()
    {
        WFAppComponent[] c = new WFAppComponent[serverComponents.size()];
        serverComponents.copyInto(c);
        return c;
    }

    /**
     * Drops the server files, e.g. before a package is made for clients only.
     */
    public void removeServerComponents()
    {
        serverComponents.removeAllElements();
    }

    public void addClientComponent(WFAppComponent component)
    {
        clientComponents.addElement(component);
    }

    public WFAppComponent[] getClientComponents()
    {
        WFAppComponent[] c = new WFAppComponent[clientComponents.size()];
        clientComponents.copyInto(c);
        return c;
    }

    /**
     * The server mapping from root pattern to real path (the table itself, not a copy).
     */
    public Hashtable getVirtualToRealMapping()
    {
        return virtualToRealMapping;
    }

    public void setVirtualToRealMapping(Hashtable mapping)
    {
        // null becomes an empty table, so writeMapping and invert never see null. A non-null table
        // is kept itself, so the caller's later changes show up here.
        virtualToRealMapping = (mapping == null) ? new Hashtable() : mapping;
    }

    /**
     * The server mapping turned round: real path to root pattern.
     */
    public Hashtable getRealToVirtualMapping()
    {
        return invert(virtualToRealMapping);
    }

    public Hashtable getClientVirtualToRealMapping()
    {
        return clientVirtualToRealMapping;
    }

    public void setClientVirtualToRealMapping(Hashtable mapping)
    {
        clientVirtualToRealMapping = (mapping == null) ? new Hashtable() : mapping;
    }

    public Hashtable getClientRealToVirtualMapping()
    {
        return invert(clientVirtualToRealMapping);
    }

    /**
     * If two patterns map to the same real path, only one survives, and which one depends on the
     * Hashtable enumeration order; for example {%A%=/x, %B%=/x} gives /x mapped to either %A% or
     * %B%.
     */
    private static Hashtable invert(Hashtable table)
    {
        Hashtable result = new Hashtable();
        Enumeration keys = table.keys();
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            result.put(table.get(key), key);
        }
        return result;
    }

    /**
     * Returns the manifest as UTF-8 XML.
     */
    public static InputStream convertToXML(WFAppManifest manifest) throws Exception
    {
        Document doc = DOMUtils.createDocument("WFAppManifest");
        Element root = doc.getDocumentElement();
        // convertFromXML does not read this version attribute back.
        root.setAttribute("version", WFAppConstants.MANIFEST_VERSION);
        // A null package name or working dir is left out, so reading the XML back leaves that
        // field null.
        if (manifest.packageName != null)
        {
            DOMUtils.createChildElement(doc, root, "PackageName", manifest.packageName);
        }
        if (manifest.workingDir != null)
        {
            DOMUtils.createChildElement(doc, root, "WorkingDir", manifest.workingDir);
        }
        // The Templates element and the component and mapping sections are always written, even
        // when empty.
        Element templates = DOMUtils.createChildElement(doc, root, "Templates");
        for (int i = 0; i < manifest.templateIds.size(); i++)
        {
            Element t = DOMUtils.createChildElement(doc, templates, "Template");
            t.setAttribute("id", manifest.templateIds.elementAt(i).toString());
        }
        writeComponents(doc, DOMUtils.createChildElement(doc, root, "ServerComponents"), manifest.serverComponents);
        writeComponents(doc, DOMUtils.createChildElement(doc, root, "ClientComponents"), manifest.clientComponents);
        writeMapping(doc, DOMUtils.createChildElement(doc, root, "VirtualToRealMapping"), manifest.virtualToRealMapping);
        writeMapping(doc, DOMUtils.createChildElement(doc, root, "ClientVirtualToRealMapping"), manifest.clientVirtualToRealMapping);
        return new ByteArrayInputStream(DOMUtils.convertDomToString(doc).getBytes("UTF-8"));
    }

    public static WFAppManifest convertFromXML(InputStream in) throws Exception
    {
        Element root = DOMUtils.parseXMLInputStream(in).getDocumentElement();
        // The tag match here is exact and case-sensitive.
        if (!root.getTagName().equals("WFAppManifest"))
        {
            throw new IllegalArgumentException("not a workflow application manifest: " + root.getTagName());
        }
        WFAppManifest manifest = new WFAppManifest();
        Enumeration children = DOMUtils.getChildElements(root);
        // Unknown tags are ignored. A repeated PackageName or WorkingDir keeps the last value, and
        // repeated list or mapping sections add to what earlier ones read.
        while (children.hasMoreElements())
        {
            Element e = (Element) children.nextElement();
            String tag = e.getTagName();
            if (tag.equals("PackageName"))
            {
                manifest.packageName = DOMUtils.textValueOf(e, true);
            }
            else if (tag.equals("WorkingDir"))
            {
                manifest.workingDir = DOMUtils.textValueOf(e, true);
            }
            else if (tag.equals("Templates"))
            {
                Enumeration ts = DOMUtils.getChildElements(e);
                while (ts.hasMoreElements())
                {
                    // Every child of Templates is read as a template, whatever its tag. The id is
                    // trimmed, and a missing id reads as an empty string, which makes Long.valueOf
                    // throw a NumberFormatException that leaves this method uncaught.
                    manifest.addTemplateId(Long.valueOf(((Element) ts.nextElement()).getAttribute("id").trim()));
                }
            }
            else if (tag.equals("ServerComponents"))
            {
                readComponents(e, manifest.serverComponents);
            }
            else if (tag.equals("ClientComponents"))
            {
                readComponents(e, manifest.clientComponents);
            }
            else if (tag.equals("VirtualToRealMapping"))
            {
                readMapping(e, manifest.virtualToRealMapping);
            }
            else if (tag.equals("ClientVirtualToRealMapping"))
            {
                readMapping(e, manifest.clientVirtualToRealMapping);
            }
        }
        return manifest;
    }

    private static void writeComponents(Document doc, Element parent, Vector components)
    {
        for (int i = 0; i < components.size(); i++)
        {
            WFAppComponent c = (WFAppComponent) components.elementAt(i);
            Element e = DOMUtils.createChildElement(doc, parent, "Component");
            e.setAttribute("location", c.getLocation() == null ? "" : c.getLocation());
            e.setAttribute("operation", Integer.toString(c.getOperation()));
            // A null type is written as WFAppConstants.OTHER, so it reads back as OTHER rather
            // than as null.
            e.setAttribute("type", c.getType() == null ? WFAppConstants.OTHER : c.getType());
            e.setAttribute("patternRewriting", String.valueOf(c.isPatternRewritingEnabled()));
        }
    }

    private static void readComponents(Element parent, Vector components)
    {
        Enumeration cs = DOMUtils.getChildElements(parent);
        while (cs.hasMoreElements())
        {
            Element e = (Element) cs.nextElement();
            // An empty or missing operation falls back to WFAppConstants.OVERWRITE_OPERATION,
            // while non-numeric text makes parseInt throw.
            String op = e.getAttribute("operation").trim();
            WFAppComponent c = new WFAppComponent(e.getAttribute("location"),
                op.length() == 0 ? WFAppConstants.OVERWRITE_OPERATION : Integer.parseInt(op));
            // The type is set only when the attribute is present; otherwise the component keeps
            // whatever its constructor gave it.
            if (e.hasAttribute("type"))
            {
                c.setType(e.getAttribute("type"));
            }
            // Boolean.valueOf is true only for "true" in any case, so a missing or other value
            // leaves pattern rewriting off.
            if (Boolean.valueOf(e.getAttribute("patternRewriting")).booleanValue())
            {
                c.enablePatternRewriting();
            }
            components.addElement(c);
        }
    }

    private static void writeMapping(Document doc, Element parent, Hashtable mapping)
    {
        // Hashtable enumeration order is not insertion order, so the order of the Mapping children
        // can differ from the order in which the entries were added.
        Enumeration keys = mapping.keys();
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            Element e = DOMUtils.createChildElement(doc, parent, "Mapping");
            e.setAttribute("virtual", key.toString());
            e.setAttribute("real", mapping.get(key).toString());
        }
    }

    private static void readMapping(Element parent, Hashtable mapping)
    {
        Enumeration ms = DOMUtils.getChildElements(parent);
        while (ms.hasMoreElements())
        {
            Element e = (Element) ms.nextElement();
            // A repeated virtual pattern overwrites the earlier one, and a missing attribute
            // stores an empty string.
            mapping.put(e.getAttribute("virtual"), e.getAttribute("real"));
        }
    }
}
