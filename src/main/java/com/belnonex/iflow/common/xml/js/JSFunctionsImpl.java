package com.belnonex.iflow.common.xml.js;

import com.belnonex.iflow.common.DOMUtils;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the function definitions (JSFunctionDef.xml): a root element holding one Function element
 * per function, with the attributes name, type and editor (optional), and one Parameter child per
 * parameter (attribute name, or the element text).
 * <pre>
 * &lt;Functions&gt;
 *   &lt;Function name="getDate" type="Long"&gt;&lt;Parameter name="dateString"/&gt;&lt;/Function&gt;
 * &lt;/Functions&gt;
 * </pre>
 * Function elements without a name are skipped.
 */
public class JSFunctionsImpl implements JSFunctions
{
    private Vector functions = new Vector();

    public JSFunctionsImpl(Document doc)
    {
        Enumeration fs = DOMUtils.getChildElements(doc.getDocumentElement());
        while (fs.hasMoreElements())
        {
            Element f = (Element) fs.nextElement();
            if (!f.getTagName().equalsIgnoreCase("Function") || f.getAttribute("name").trim().length() == 0)
            {
                continue;
            }
            Vector params = new Vector();
            Enumeration ps = DOMUtils.getChildElements(f);
            while (ps.hasMoreElements())
            {
                Element p = (Element) ps.nextElement();
                if (p.getTagName().equalsIgnoreCase("Parameter"))
                {
                    params.addElement(p.hasAttribute("name") ? p.getAttribute("name") : DOMUtils.textValueOf(p, true));
                }
            }
            String editor = f.getAttribute("editor").trim();
            functions.addElement(new Function(f.getAttribute("name").trim(), f.getAttribute("type").trim(),
                editor.length() == 0 ? null : editor, params));
        }
    }

    public Vector getFunctions()
    {
        return functions;
    }

    private static class Function implements JSFunction
    {
        private String name;
        private String type;
        private String editor;
        private Vector parameters;

        Function(String name, String type, String editor, Vector parameters)
        {
            this.name = name;
            this.type = type;
            this.editor = editor;
            this.parameters = parameters;
        }

        public String getName()
        {
            return name;
        }

        public Vector getParameters()
        {
            return parameters;
        }

        public String getType()
        {
            return type;
        }

        public String getEditor()
        {
            return editor;
        }
    }
}
