/*
 * Holds the settings of one Java action and converts them to and from XML. The settings are
 * descriptive text, an ordinal, a class-based target (factory, class, class path, method, input
 * UDA list), a bean-based target (bean, bean method, bean input list), a return UDA, an abort flag
 * and an editor class name. convertToDom writes a JavaAction element with name and ordinal
 * attributes and one child element per remaining field, and convertFromDomXML reads them back. The
 * string forms wrap these two through DOMUtils. The input UDA list is either plain text or a run
 * of E elements, which getParametersList splits and setArgumentsUDANamesFromDom rebuilds.
 */
package com.belnonex.iflow.common.server.privatedata.javaaction;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.XMLValidator;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.model.util.StringUTF8InputStream;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A mutable value object. Unset string fields stay empty strings and the ordinal stays -1 until a
 * setter or convertFromDomXML changes them.
 */
public class JavaAction implements PrivateData, Serializable
{
	protected String					name = "";
	protected String					description = "";
	protected String					techDescription = "";
	
	/**
	 * inputUDAList holds either old-style plain text or concatenated "<E>value</E>" entries, and
	 * convertToDom chooses its output layout from which form it finds.
	 */
	protected String					factoryClassName = "", className = "", classPath = "", methodName = "", inputUDAList = "", returnUDA = "";
	/**
	 * -1 means no ordinal has been assigned. Both field-taking constructors reset it to -1, and
	 * only setOrdinal or the ordinal attribute read in convertFromDomXML change it.
	 */
	protected int						ordinal = -1;
	protected boolean						abortSequenceOnError = false;
	/**
	 * Filled by the bean-based constructor. The class-based constructor leaves these as empty
	 * strings.
	 */
	protected String					beanName = "", beanMethodName = "", beanMethodInputUDAList = "";
	
	protected String					editorClassName = "";
	
	public JavaAction()
	{
	}

	/**
	 * Class-based constructor. The bean fields keep their empty-string defaults.
	 */
	public JavaAction( String name, String description,String techDescription, String factoryClassName, String className, String classPath, String methodName, String inputUDAList, String returnUDA, boolean abortSequenceOnError, String editorClassName )
	{
		this.name = name;
		this.description = description;
		this.techDescription = techDescription;
		this.ordinal = -1;
		this.factoryClassName = factoryClassName;
		this.className = className;
		this.classPath = classPath;
		this.methodName = methodName;
		this.inputUDAList = inputUDAList;
		this.returnUDA = returnUDA;
		this.abortSequenceOnError = abortSequenceOnError;
		this.editorClassName = editorClassName;
	}

	/**
	 * Bean-based constructor. The factory, class, class path, method and input list fields keep
	 * their empty-string defaults.
	 */
	public JavaAction( String name, String description, String techDescription, String beanName, String beanMethodName, String beanMethodInputUDAList, String returnUDA, boolean abortSequenceOnError, String editorClassName )
	{
		this.name = name;
		this.description = description;
		this.techDescription = techDescription;
		this.ordinal = -1;
		this.beanName = beanName;
		this.beanMethodName = beanMethodName;
		this.beanMethodInputUDAList = beanMethodInputUDAList;
		this.abortSequenceOnError = abortSequenceOnError;
		this.returnUDA = returnUDA;
		this.editorClassName = editorClassName;
	}

	/**
	 * Copies every field, including the ordinal. The strings are immutable, so sharing them with
	 * the source does not tie the two objects together.
	 */
	public JavaAction( JavaAction action )
	{
		this.name = action.name;
		this.description = action.description;
		this.techDescription = action.techDescription;
		this.ordinal = action.ordinal;
		
		this.factoryClassName = action.factoryClassName;
		this.className = action.className;
		this.classPath = action.classPath;
		this.methodName = action.methodName;
		this.inputUDAList = action.inputUDAList;
		this.returnUDA = action.returnUDA;
		this.abortSequenceOnError = action.abortSequenceOnError;
		
		this.beanName = action.beanName;
		this.beanMethodName = action.beanMethodName;
		this.beanMethodInputUDAList = action.beanMethodInputUDAList;
		
		this.editorClassName = action.editorClassName;
	}

	/**
	 * Builds a fresh document, appends the element from convertToDom as its root and serializes
	 * it. Any failure is reported as UNABLE_TO_CONVERT_DATA_TO_XML.
	 */
	public static String convertToXML( PrivateData obj )
		throws PrivateDataException
	{
		if( DebugLog.TRACE_INF )
			dLog.prn(DebugLog.INF, "convertToXML(PrivateData)" );
		try
		{
			Document doc = DOMUtils.createDocument();
			doc.appendChild( convertToDom( doc, obj ));
			return( DOMUtils.convertDomToString(doc) );
		}
		catch( Exception e )
		{
			PrivateDataException	sof = new PrivateDataException( ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e );
			dLog.prn(DebugLog.ERR, "convertToXML: "+sof.getMessage() );
			throw( sof );
		}
	}

	/**
	 * obj must be a JavaAction. Any other type fails the cast, and that failure, like any other
	 * here, is rethrown as JAVAACTION_XML_PARSING_FAILED.
	 */
	public static Element convertToDom( Document doc, PrivateData obj )
		throws PrivateDataException
	{
		if( DebugLog.TRACE_INF )
			dLog.prn(DebugLog.INF, "convertToDom(Document, PrivateData)" );
		try
		{
			JavaAction action = (JavaAction)obj;
			Element elem = doc.createElement( "JavaAction" );
			elem.setAttribute( "name", action.getActionName() );
			elem.setAttribute( "ordinal", String.valueOf(action.getActionOrdinal()));
			DOMUtils.createChildElement( doc, elem, "Description", action.getActionDescription() );
			DOMUtils.createChildElement( doc, elem, "TechDescription", action.getActionTechDescription() );
			DOMUtils.createChildElement( doc, elem, "FactoryClassName", action.getFactoryClassName() );
			DOMUtils.createChildElement( doc, elem, "ClassName", action.getClassName() );
			String actionPath = action.getClassPath();
			// Backslashes become slashes, so "lib\\a.jar" is written as "lib/a.jar".
			// convertFromDomXML applies the same replacement on reading.
			actionPath = actionPath.replace('\\','/');
			DOMUtils.createChildElement( doc, elem, "ClassPath", actionPath );
			DOMUtils.createChildElement( doc, elem, "MethodName", action.getMethodName() );
			
			Element elem1 = doc.createElement( "InputUDAList" );
			// Check for <E></E> notation for list of parameters
			String value = action.getArgumentsUDANames();
			// Only when both "<E>" and "</E>" appear is the list split. For example,
			// "<E>a</E><E>b</E>" becomes two E children with text a and b. Otherwise the whole
			// string is written as a single text node. If the split cannot be parsed,
			// getParametersList returns an empty array and InputUDAList is written with no
			// children.
			if ((value != null) && (value.indexOf("<E>") != -1) && (value.indexOf("</E>") != -1)) {
				String[] es = getParametersList(value);
				for (int i = 0 ; i < es.length; i++) {
					final Element elemE = doc.createElement("E");
					elemE.appendChild(doc.createTextNode(es[i]));
					elem1.appendChild(elemE);
				}
			}
			else {
				// old style
				elem1.appendChild(doc.createTextNode(action.getArgumentsUDANames()));
			}
			elem.appendChild(elem1);
			DOMUtils.createChildElement( doc, elem, "AbortSequenceOnError", String.valueOf(action.getAbortSequenceOnError()) );
			DOMUtils.createChildElement( doc, elem, "BeanName", action.getBeanName() );
			DOMUtils.createChildElement( doc, elem, "BeanMethodName", action.getBeanMethodName() );
			DOMUtils.createChildElement( doc, elem, "BeanMethodInputUDAList", action.getBeanMethodArgumentsUDANames() );
			DOMUtils.createChildElement( doc, elem, "ReturnUDA", action.getReturnValueUDAName() );
			DOMUtils.createChildElement( doc, elem, "EditorClassName", action.getEditorClassName() );

			return( elem );
		}catch(Exception ex) {
			PrivateDataException sof = new PrivateDataException( ErrorMessage.JAVAACTION_XML_PARSING_FAILED, ex );
			dLog.prn(DebugLog.ERR, "convertToDom: "+sof );
			throw( sof );
		}
	}

	/**
	 * Parses the string into a root element and delegates to convertFromDomXML. Any failure is
	 * rethrown as JAVAACTION_XML_PARSING_FAILED.
	 */
	public static PrivateData convertFromXML( String xmlString )
		throws PrivateDataException
	{
		if( DebugLog.TRACE_INF )
			dLog.prn(DebugLog.INF, "convertFromXML (xmlString) : "+xmlString );
		try
		{
			Element root = DOMUtils.convertStringToDom( xmlString );
			return( convertFromDomXML(root) );
		}
		catch( Exception e )
		{
			PrivateDataException	sof = new PrivateDataException( ErrorMessage.JAVAACTION_XML_PARSING_FAILED, e	);
			dLog.prn(DebugLog.ERR, "convertFromXML: "+sof );
			throw( sof );
		}
	}

	/**
	 * Builds a new JavaAction from an element in the layout written by convertToDom.
	 */
	public static PrivateData convertFromDomXML( Element root )
		throws PrivateDataException
	{
		if( DebugLog.TRACE_INF )
			dLog.prn(DebugLog.INF, "convertFromDomXML(Element)" );
		try
		{
			JavaAction 					action = new JavaAction();

			// The tag name is compared ignoring case. The exception thrown here is caught by the
			// catch below and wrapped again with the same error code.
			if( !root.getTagName().toString().equalsIgnoreCase("JavaAction") )
			{
				PrivateDataException sof = new PrivateDataException( ErrorMessage.JAVAACTION_XML_PARSING_FAILED, root.getTagName().toString() );
				dLog.prn(DebugLog.ERR, "convertFromDomXML: "+sof.getMessage() );
				throw( sof );
			}

			// At least two attributes are required, matching the name and ordinal written by
			// convertToDom. Only the count is checked, so an element that lacks ordinal but has
			// another attribute passes here and then fails in parseInt.
			if( root.getAttributes().getLength() < 2 )
			{
				PrivateDataException sof = new PrivateDataException( ErrorMessage.JAVAACTION_INVALID_ATTRIBUTES, ""+root.getAttributes().getLength() );
				dLog.prn(DebugLog.ERR, "convertFromDomXML: "+sof.getMessage() );
				throw( sof );
			}

			action.setActionName( root.getAttribute( "name" ));
			// Integer.parseInt throws on an empty or non-numeric ordinal, which ends the whole
			// conversion as a parsing failure.
			action.setOrdinal( Integer.parseInt(root.getAttribute( "ordinal" )));
			
			NodeList childNdList = root.getChildNodes();
			// Only element children are examined. Unknown tags are ignored, missing tags leave the
			// defaults in place, and if a tag repeats, the last one wins.
			for(int i=0; i<childNdList.getLength(); i++){
				Node n = childNdList.item(i);
				if(n.getNodeType() == Node.ELEMENT_NODE)
				{
					Element e = (Element)n;
					if ( e.getTagName() != null )
					{
						String tagName = e.getTagName().toString();
						String value = DOMUtils.textValueOf(e,true);
						if(tagName.equalsIgnoreCase("Description")){
							action.setActionDescription(value);
						} else if(tagName.equalsIgnoreCase("TechDescription")){
							action.setActionTechDescription(value);
						} else if(tagName.equalsIgnoreCase("FactoryClassName")){
							action.setFactoryClassName(value);
						} else if(tagName.equalsIgnoreCase("ClassName")){
							action.setClassName(value);
						} else if(tagName.equalsIgnoreCase("ClassPath")){
							// Normalised the same way as on writing, so a path stored with
							// backslashes reads back with slashes.
							String actionPath = value.replace('\\','/');
							action.setClassPath(actionPath);	
						} else if(tagName.equalsIgnoreCase("MethodName")){
							action.setMethodName(value);
						} else if(tagName.equalsIgnoreCase("InputUDAList")){
							// Passed as an element rather than as text, because its children may
							// be E elements whose markup must be rebuilt.
							action.setArgumentsUDANamesFromDom(e);
						} else if(tagName.equalsIgnoreCase("AbortSequenceOnError")) {
							// Boolean.valueOf yields true only for "true" in any case. Any other
							// text, including an empty string, gives false.
							action.setAbortSequenceOnError(Boolean.valueOf(value).booleanValue());
						} else if(tagName.equalsIgnoreCase("BeanName")) {
							action.setBeanName(value);
						} else if(tagName.equalsIgnoreCase("BeanMethodName")) {
							action.setBeanMethodName(value);
						}else if(tagName.equalsIgnoreCase("BeanMethodInputUDAList")) {
							action.setBeanMethodArgumentsUDANames(value);
						} else if(tagName.equalsIgnoreCase("ReturnUDA")) {
							action.setReturnValueUDAName(value);
						}else if(tagName.equalsIgnoreCase("EditorClassName")) {
							action.setEditorClassName(value);
						}
					}
				}
			}
			return( action );
		}
		catch( Exception e )
		{
			PrivateDataException	sof = new PrivateDataException( ErrorMessage.JAVAACTION_XML_PARSING_FAILED, e );
			dLog.prn(DebugLog.ERR, "convertFromXML: "+sof );
			throw( sof );
		}
	}
	
	public String getActionName(){ return name; }
	public String getActionDescription() { return description; }
	public String getActionTechDescription(){ return techDescription; }
	public int getActionOrdinal() { return ordinal; }
	public String getMethodName() { return methodName; }
	public String getFactoryClassName()
	{
		return factoryClassName;
	}
	
	public String getClassName(){ return className; }
	public String getClassPath() { return classPath; }
	public String getArgumentsUDANames() { return inputUDAList; }
	public String getReturnValueUDAName() { return returnUDA; }
	public boolean getAbortSequenceOnError() { return abortSequenceOnError; }
	public String getBeanName() { return beanName; }
	public String getBeanMethodName() { return beanMethodName; }
	public String getBeanMethodArgumentsUDANames() { return beanMethodInputUDAList; }
		
	public String getEditorClassName() { return editorClassName; }
		
	public void setActionName( String name ) { this.name = name; }
	public void setActionDescription( String description ) { this.description = description; }
	public void setActionTechDescription( String techDescription ) { this.techDescription = techDescription; }
	public void setOrdinal( int ordinal ) { this.ordinal = ordinal; }
	public void setMethodName( String methodName )
	{
		this.methodName = methodName;
	}
	public void setFactoryClassName( String factoryClassName )
	{
		this.factoryClassName = factoryClassName;
	}
	public void setClassName( String className ) { this.className = className; }
	public void setClassPath( String classPath ) { this.classPath = classPath; }
	public void setArgumentsUDANames( String inputUDAList ) { this.inputUDAList = inputUDAList; }
	public void setReturnValueUDAName( String returnUDA ) { this.returnUDA = returnUDA; }
	public void setAbortSequenceOnError( boolean abortSequenceOnError )
	{
		this.abortSequenceOnError = abortSequenceOnError;
	}
	public void setBeanName( String beanName ) { this.beanName = beanName; }
	public void setBeanMethodName( String methodName ) { this.beanMethodName = methodName; }
	public void setBeanMethodArgumentsUDANames( String udaNames ) { this.beanMethodInputUDAList = udaNames; }
	
	public void setEditorClassName(String editorClassName) { this.editorClassName = editorClassName;}
	
	/**
	 * Returns the XML produced by convertToXML. If conversion fails, the error is logged and an
	 * empty string is returned.
	 */
	public String toString() 
	{
		String xmlString = "";
		try{
			xmlString = JavaAction.convertToXML(this);
		}catch(PrivateDataException pde){
			dLog.prn(DebugLog.ERR, "toString: "+pde );
		}
		return xmlString;
	}
	
	private static final DebugLog dLog = new DebugLog( "JavaAction" );
	
	
    /**
     * Static method to parse the XML string of parameters returning the parameter values
     * in the String[].
     * 
     * @param xmlString
     * @return String array of the parameter values.
     */
    public static String[] getParametersList(String xmlString)
    {
        // Handle special "no parameter" case
        if (xmlString == null || xmlString.length() == 0) {
            // With null or empty input, an empty array is returned without parsing.
            return new String[0];        
        }
        
        Vector vect = new Vector();
        try {
            // The fragment has no single root, so it is wrapped in Es to make it one document. For
            // example, "<E>x</E><E>y</E>" parses as two E children.
            xmlString = "<Es>" + xmlString + "</Es>";

            final DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder bldr = dfactory.newDocumentBuilder();
            final Document doc = bldr.parse(new InputSource(new StringUTF8InputStream(xmlString)));
            final Element root = doc.getDocumentElement();
            Enumeration sElements = DOMUtils.getChildElements(root);
            
            while (sElements.hasMoreElements()) {
                Element e = (Element)sElements.nextElement();
                // Only E children are collected, matched ignoring case. Other elements are
                // skipped.
                if ( e.getTagName() != null && e.getTagName().toString().equalsIgnoreCase("E")) {
                    String value = DOMUtils.textValueOf(e,false);
                    // A null text value is stored as an empty string, so the array keeps one entry
                    // per E element.
                    if ( value == null )
                        vect.addElement("");
                    else
                        vect.addElement(value);
                }
            }
        } catch (Exception e) {
            dLog.prn(DebugLog.ERR, "getParametersList():  falied to parse the paramrters" + e );
            // A parse failure returns an empty array, which callers cannot tell apart from "no
            // parameters".
            return new String[0];
        }

        // Get the Strings
        String[] pList = new String[vect.size()];
        vect.copyInto(pList);       
        return pList;
    }    

    /**
     * With no child elements, the element's text is used as is (the old style). With child
     * elements, each one except a tag literally named "null" is rebuilt as "<tag>text</tag>", with
     * its text passed through XMLValidator.checkString. The results are concatenated and trimmed,
     * so <InputUDAList><E>a</E><E>b</E></InputUDAList> gives "<E>a</E><E>b</E>".
     */
    private void setArgumentsUDANamesFromDom(Element ele){
    	String value = DOMUtils.textValueOf(ele,true);
        List l = DOMUtils.getChildElementsList(ele);
        if(l.size() >= 1){
            StringBuffer sb = new StringBuffer();
            Element el;
            for (Iterator itr = l.iterator(); itr.hasNext(); ) {
                el = (Element)itr.next();
                if(el.getTagName() != null && !el.getTagName().equals("null") ){
                    String txt = "<"+el.getTagName() + ">" + XMLValidator.checkString(DOMUtils.textValueOf(el,false)) + "</"+el.getTagName()+">";
                    sb.append(txt);
                }
            }
            // Replaces the plain text read at the start, so a list with child elements never keeps
            // any stray text found between them.
            value = sb.toString().trim();
        }
        this.setArgumentsUDANames(value);
    }
}
