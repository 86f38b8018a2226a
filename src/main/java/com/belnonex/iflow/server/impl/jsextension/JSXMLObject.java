/*
 * Wraps one parsed XML document for Rhino scripts, loaded from a file path or a string, and
 * answers XPath queries on it through XPATHUtils. Both loading paths end in
 * constructDOMTree(InputSource), which parses namespace-aware and clears the document when parsing
 * fails.
 */
package com.belnonex.iflow.server.impl.jsextension;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.utilities.XPATHUtils;

import java.io.FileInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class JSXMLObject extends ScriptableObject {

    /**
     * Path last given to setXMLFile; null after setXMLString.
     */
    String fileName = null;
    /**
     * Tree queried by getXMLData; null before loading and after any failed parse.
     */
    Document doc = null;
    DebugLog dLog = new DebugLog("JSXMLObject");

    public JSXMLObject() {
        dLog.prn("JSXMLObject()");
    }

    /**
     * A script that omits the argument passes JavaScript undefined, which converts to the string
     * "undefined"; that case builds an empty object whose file can be set later.
     */
    public JSXMLObject(String fileName) throws Exception {
        dLog.prn("JSXMLObject(" + fileName + ")");
        if (!fileName.equals("undefined"))
            setXMLFile(fileName);
    }

    /**
     * Exposed to scripts as setFile through Rhino's jsFunction_ prefix.
     */
    public void jsFunction_setFile(String fileName) throws Exception {
        dLog.prn("JSXMLObject:setFile(" + fileName + ")");
        setXMLFile(fileName);
    }

    /**
     * Runs the XPath against the current document, which is null if nothing has loaded.
     */
    public String jsFunction_getXMLData(String xpath) throws Exception {
        return XPATHUtils.getXpathValue(doc, xpath);
    }

    public String getClassName() {
        dLog.prn("getClassName()JSXMLObject");
        return "JSXMLObject";
    }

    public Object get(final String udaName, final Scriptable start) {
        dLog.prn("JSXMLObject:get(Name " + udaName + ")");
        return super.get(udaName,start);
    }

    public void put(final String udaName, final Scriptable start, final Object value) {
        dLog.prn("JSXMLObject:put(Name " + udaName + " Value " + value + ")");
        super.put(udaName,start,value);
    }

    public void setXMLFile(String fileName) throws Exception {
        this.fileName = fileName;
        constructDOMTree(fileName);
    }

    public void setXMLString(String xml) throws Exception {
        this.fileName = null;
        constructDOMTree(new InputSource(new StringReader(xml)));
    }

    /**
     * A null or empty name does nothing, leaving any earlier document in place even though
     * setXMLFile has already recorded the new name. The finally block closes the stream on success
     * and failure alike.
     */
    private void constructDOMTree(String fileName) throws Exception {

        if ((fileName != null) && (fileName.length() > 0)) {
            FileInputStream fis = null;
            try {
                dLog.prn("Loading classes, parsing " + fileName + ", and setting up serializer");
                fis = new FileInputStream(fileName);
                constructDOMTree(new InputSource(fis));
            } catch (Exception e) {
                this.doc = null;
                dLog.prn(DebugLog.ERR, "Failed to construct DOM Tree from XML file : " + fileName);
                dLog.prn(e);
                throw e;
            } finally {
                // Closing file resources (required) to avoid open files
                if (fis != null)
                    fis.close();
            }
        }
    }

    /**
     * Builds a fresh factory and builder for each parse, so no parser state is shared between
     * objects.
     */
    void constructDOMTree(InputSource in) throws Exception {
        try {
            DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
            dfactory.setNamespaceAware(true);
            DocumentBuilder builder = dfactory.newDocumentBuilder();
            // external entities and DTDs are never loaded
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            this.doc = builder.parse(in);
        } catch (Exception e) {
            // Clearing doc keeps later queries from seeing a tree from an earlier load once a
            // reload has failed.
            this.doc = null;
            dLog.prn(DebugLog.ERR, "Failed to construct DOM Tree from XML Input Source");
            dLog.prn(e);
            throw e;
        }
    }

}
