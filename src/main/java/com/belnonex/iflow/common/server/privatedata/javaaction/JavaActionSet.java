/*
 * Holds a named, ordered array of JavaAction objects and converts it to and from XML. convertToXML
 * builds a DOM document through convertToDom, which writes the name and description and hands each
 * action to JavaAction.convertToDom. convertFromXML parses the string and passes the root element
 * to convertFromDomXML, which checks the tag and the name attribute before reading the JavaAction
 * children. Each conversion logs its failure and rethrows it wrapped in a PrivateDataException.
 * toString goes through convertToXML and returns an empty string when conversion fails.
 */
package com.belnonex.iflow.common.server.privatedata.javaaction;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A named, ordered list of JavaActions run together (init, commit, role, body, epilogue...).
 * The XML form is a JavaActionSet element with the attributes name and description and one
 * JavaAction child per action, in order; toString gives that XML.
 */
public class JavaActionSet implements PrivateData, Serializable
{
	protected String actionSetName = "";
	protected String actionSetDescription = "";
	/**
	 * Starts as an empty array, and setJavaActionsArray turns null into an empty array, so the
	 * loops over length need no null check on these paths.
	 */
	protected JavaAction[] javaActions = new JavaAction[0];

	private static final DebugLog dLog = new DebugLog( "JavaActionSet" );

	public JavaActionSet()
	{
	}

	public JavaActionSet( String name, String description )
	{
		this.actionSetName = name;
		this.actionSetDescription = description;
	}

	/**
	 * The array goes through setJavaActionsArray, so later writes into the caller's array do not
	 * change this set.
	 */
	public JavaActionSet( String name, String description, JavaAction[] javaActions )
	{
		this( name, description );
		setJavaActionsArray( javaActions );
	}

	/**
	 * Copies the name, the description and the list of actions (the actions themselves are shared).
	 */
	public JavaActionSet( JavaActionSet set )
	{
		// The argument is dereferenced at once, so a null set throws NullPointerException.
		this( set.actionSetName, set.actionSetDescription, set.javaActions );
	}

	public String getActionSetName() { return actionSetName; }
	public String getActionSetDescription() { return actionSetDescription; }
	public void setActionSetName( String actionSetName ) { this.actionSetName = actionSetName; }
	public void setActionSetDescription( String actionSetDescription ) { this.actionSetDescription = actionSetDescription; }

	/**
	 * Returns the internal array, not a copy: writing into it changes this set, unlike
	 * setJavaActionsArray, which copies.
	 */
	public JavaAction[] getJavaActionsArray()
	{
		return javaActions;
	}

	/**
	 * Stores a copy of the array; null stores an empty list.
	 */
	public void setJavaActionsArray( JavaAction[] actions )
	{
		// For example, null gives a new array of length 0, and a 3-element array gives a new
		// 3-element array with the same action objects.
		JavaAction[] copy = new JavaAction[( actions == null ) ? 0 : actions.length];
		if( actions != null )
			System.arraycopy( actions, 0, copy, 0, actions.length );
		javaActions = copy;
	}

	public int getActionCount()
	{
		return javaActions.length;
	}

	public String toString()
	{
		String xmlString = "";
		try{
			xmlString = JavaActionSet.convertToXML(this);
		}catch(PrivateDataException pde){
			dLog.prn(DebugLog.ERR, "toString: "+pde );
		}
		return xmlString;
	}

	public static String convertToXML( PrivateData obj ) throws PrivateDataException
	{
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF, "convertToXML(PrivateData)" );
		try
		{
			Document doc = DOMUtils.createDocument();
			doc.appendChild( convertToDom( doc, obj ) );
			return DOMUtils.convertDomToString( doc );
		}
		catch( Exception e )
		{
			PrivateDataException	sof = new PrivateDataException( ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e );
			dLog.prn(DebugLog.ERR, "convertToXML: "+sof.getMessage() );
			throw sof;
		}
	}

	public static Element convertToDom( Document doc, PrivateData obj ) throws PrivateDataException
	{
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF, "convertToDom(Document, PrivateData)" );
		try
		{
			JavaActionSet set = (JavaActionSet) obj;
			Element elem = doc.createElement( "JavaActionSet" );
			// A null name or description is written as an empty attribute, so the name attribute
			// is always present, which convertFromDomXML requires when the XML is read back.
			elem.setAttribute( "name", set.actionSetName == null ? "" : set.actionSetName );
			elem.setAttribute( "description", set.actionSetDescription == null ? "" : set.actionSetDescription );
			// Children are written in array order, and convertFromDomXML reads them back in
			// document order, so the order of the actions survives a round trip.
			for( int i = 0; i < set.javaActions.length; i++ )
				elem.appendChild( JavaAction.convertToDom( doc, set.javaActions[i] ) );
			return elem;
		}
		catch( Exception e )
		{
			PrivateDataException	sof = new PrivateDataException( ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e );
			dLog.prn(DebugLog.ERR, "convertToDom: "+sof.getMessage() );
			throw sof;
		}
	}

	public static PrivateData convertFromXML( String xmlString ) throws PrivateDataException
	{
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF, "convertFromXML(xmlString)" );
		try
		{
			Element root = DOMUtils.convertStringToDom( xmlString );
			return convertFromDomXML( root );
		}
		catch( Exception e )
		{
			// A parse failure, or a PrivateDataException from convertFromDomXML, is wrapped once
			// more under JAVAACTIONSET_XML_PARSING_FAILED.
			PrivateDataException sof = new PrivateDataException( ErrorMessage.JAVAACTIONSET_XML_PARSING_FAILED, e );
			dLog.prn(DebugLog.ERR, "convertFromXML: "+sof.getMessage() );
			throw sof;
		}
	}

	/**
	 * Reads a JavaActionSet element; its JavaAction children are taken in document order.
	 */
	public static PrivateData convertFromDomXML( Element root ) throws PrivateDataException
	{
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF, "convertFromDomXML(Element)" );
		// The tag comparison ignores case, so javaactionset is accepted as well.
		if( !root.getTagName().equalsIgnoreCase( "JavaActionSet" ) )
		{
			PrivateDataException sof = new PrivateDataException( ErrorMessage.JAVAACTIONSET_XML_PARSING_FAILED, root.getTagName() );
			dLog.prn(DebugLog.ERR, "convertFromDomXML: "+sof.getMessage() );
			throw sof;
		}
		// The message carries the number of attributes the element has, not the name of the
		// missing one.
		if( !root.hasAttribute( "name" ) )
		{
			PrivateDataException sof = new PrivateDataException( ErrorMessage.JAVAACTIONSET_INVALID_ATTRIBUTES, ""+root.getAttributes().getLength() );
			dLog.prn(DebugLog.ERR, "convertFromDomXML: "+sof.getMessage() );
			throw sof;
		}
		try
		{
			// A missing description attribute reads as an empty string, because DOM getAttribute
			// returns an empty string for an absent attribute.
			JavaActionSet set = new JavaActionSet( root.getAttribute( "name" ), root.getAttribute( "description" ) );
			Vector actions = new Vector();
			Enumeration sElements = DOMUtils.getChildElements( root );
			while( sElements.hasMoreElements() )
			{
				Element e = (Element) sElements.nextElement();
				// Children with other tags are skipped without an error.
				if( "JavaAction".equalsIgnoreCase( e.getTagName() ) )
					actions.addElement( JavaAction.convertFromDomXML( e ) );
			}
			JavaAction[] arr = new JavaAction[actions.size()];
			actions.copyInto( arr );
			// The field is assigned directly because arr is already a fresh array that nothing
			// else holds.
			set.javaActions = arr;
			return set;
		}
		catch( Exception e )
		{
			PrivateDataException sof = new PrivateDataException( ErrorMessage.JAVAACTIONSET_XML_PARSING_FAILED, e );
			dLog.prn(DebugLog.ERR, "convertFromDomXML: "+sof.getMessage() );
			throw sof;
		}
	}
}
