package com.belnonex.iflow.common.server.privatedata.instancepd;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** AndJoinIPD provides a concrete implementation for the PrivateData interface.
 *	Used to keep private data for AND Join Activity instances.
 */
public class AndJoinIPD
	implements PrivateData, Serializable
{
	public AndJoinIPD()
	{
		arrowsHandled = new Hashtable();
	}

	/* Function method of the class.  Convert a PrivateData to a byte array. */
	public static byte[] convertToByteArray( PrivateData obj )
		throws IOException
	{
		ByteArrayOutputStream	baos = new ByteArrayOutputStream();
		ObjectOutputStream		oos = new ObjectOutputStream( baos );

		// Write the object and close the baos.
		try
		{
			oos.writeObject( obj );
		}
		catch( Exception e )
		{
			IOException	sof = new IOException( e.toString() );
			dLog.prn(DebugLog.ERR, "convertToByteArray: "+sof.getMessage() );
			throw( sof );
		}

		baos.close();
		oos.close();

		return( baos.toByteArray() );
	}

	/* Function method of the class.  Convert a byte array to a PrivateData object. */
	public static AndJoinIPD convertFromByteArray( byte[] byteArray )
		throws IOException, ClassNotFoundException
	{
		ByteArrayInputStream	bais = new ByteArrayInputStream( byteArray );
		ObjectInputStream		ois = new ObjectInputStream( bais )
		{
			protected Class resolveClass( ObjectStreamClass desc )
				throws IOException, ClassNotFoundException
			{
				String	className = desc.getName();

				if( !className.equals( AndJoinIPD.class.getName() )
					&& !className.equals( "java.util.Hashtable" )
					&& !className.equals( "java.lang.Long" )
					&& !className.equals( "java.lang.Number" ) )
				{
					throw( new InvalidClassException( className, "Unexpected class in AndJoinIPD data" ) );
				}

				return( super.resolveClass( desc ) );
			}
		};
		AndJoinIPD				obj = new AndJoinIPD();

		obj = (AndJoinIPD)ois.readObject();

		return( obj );
	}

	/* Local method.  Adds an arrow instance to arrowsHandled when passing through it. */
	public void addHandled( long arrowId )
	{
		Long	keyValue = new Long( arrowId );

		arrowsHandled.put( keyValue, keyValue );
	}

	/* Local method.  Determines whether we have already traversed the given arrow. */
	public boolean isHandled( long arrowId )
	{
		Long	key = new Long( arrowId );

		return( arrowsHandled.containsKey( key ) );
	}

	/* Local method.  Determines if all expected arrows have been accounted for. */
	public boolean isAllHandled( long[] allArrowIds )
	{
		for( int i = 0; i < allArrowIds.length; i++ )
		{
			Long	key = new Long( allArrowIds[i] );

			if( !arrowsHandled.containsKey( key ))
				return( false );
		}

		return( true );
	}

	/* Function method of the class.  Convert a PrivateData object to a DOM XML string. */
	public static String convertToXML( PrivateData obj )
		throws PrivateDataException
	{
		if( DebugLog.TRACE_INF )
			dLog.prn(DebugLog.INF, "convertToXML(PrivateData)" );

		try
		{
			Document doc = DOMUtils.createDocument();
			doc.appendChild( convertToDom(doc, obj) );
			return( DOMUtils.convertDomToString(doc) );
		}
		catch( Exception e )
		{
			PrivateDataException	sof = new PrivateDataException( ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e );
			dLog.prn(DebugLog.ERR, "convertToXML: "+sof.getMessage() );
			throw( sof );
		}
	}

	/* Function method of the class.  Convert an AndJoinIPD object to a DOM Element. */
	public static Element convertToDom( Document doc, PrivateData obj )
		throws PrivateDataException
	{
		if( DebugLog.TRACE_INF )
			dLog.prn(DebugLog.INF, "convertToDom(Document, PrivateData)" );

		try
		{
			AndJoinIPD	ajipd = (AndJoinIPD)obj;
			Element		elem = doc.createElement( "AndJoinIPD" );
			StringBuffer strBuf = new StringBuffer();
			Enumeration	sElements = ajipd.arrowsHandled.elements();

			if( sElements.hasMoreElements() )
			{
				strBuf.append( (Long)sElements.nextElement() );
				while( sElements.hasMoreElements() )
				{
					strBuf.append( "," );
					strBuf.append( (Long)sElements.nextElement() );
				}
			}
			elem.setAttribute( "HandledArrowInstances", strBuf.toString() );

			return( elem );
		}
		catch( Exception e )
		{
			PrivateDataException	sof = new PrivateDataException( ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e );
			dLog.prn(DebugLog.ERR, "convertToDom: "+sof.getMessage() );
			throw( sof );
		}
	}

	/* Function method of the class.  Convert a DOM XML string to a PrivateData object. */
	public static PrivateData convertFromXML( String xmlString )
		throws PrivateDataException
	{
		if( DebugLog.TRACE_INF )
			dLog.prn(DebugLog.INF, "convertFromXML (xmlString) : "+xmlString );

		try{
			Element root = DOMUtils.convertStringToDom( xmlString );
			return( convertFromDomXML(root) );
		}
		catch( Exception e )
		{
			PrivateDataException	sof = new PrivateDataException( ErrorMessage.ANDJOIN_XML_PARSING_FAILED, e );
			dLog.prn(DebugLog.ERR, "convertFromDomXML: "+sof.getMessage() );
			throw( sof );
		}
	}

	/* Function method of the class.  Convert a DOM Element to a PrivateData object. */
	public static PrivateData convertFromDomXML( Element root )
		throws PrivateDataException
	{
		if( DebugLog.TRACE_INF )
			dLog.prn(DebugLog.INF, "convertFromDomXML(Element)" );

		if( !root.getTagName().equalsIgnoreCase("AndJoinIPD") )
		{
			PrivateDataException sof = new PrivateDataException( ErrorMessage.ANDJOIN_XML_PARSING_FAILED, root.getTagName() );
			dLog.prn(DebugLog.ERR, "convertFromDomXML: "+sof.getMessage() );
			throw( sof );
		}

		if (root.getAttributes().getLength() < 1)
		{
			PrivateDataException sof = new PrivateDataException( ErrorMessage.ANDJOIN_INVALID_ATTRIBUTES, ""+root.getAttributes().getLength() );
			dLog.prn(DebugLog.ERR, "convertFromDomXML: "+sof.getMessage() );
			throw( sof );
		}

		try
		{
			AndJoinIPD ajipd = new AndJoinIPD();
			String commaSeparatedIds = root.getAttribute( "HandledArrowInstances" );
			
			StringTokenizer strTok = new StringTokenizer( commaSeparatedIds, "," );
			String tok;
			while( strTok.hasMoreElements() )
			{
				tok = strTok.nextToken();
				ajipd.addHandled( Long.parseLong(tok) );
			}

			return( ajipd );
		}
		catch( Exception e )
		{
			PrivateDataException sof = new PrivateDataException( ErrorMessage.ANDJOIN_XML_PARSING_FAILED, root.getTagName() );
			dLog.prn(DebugLog.ERR, "convertFromDomXML: "+sof.getMessage() );
			throw( sof );
		}
	}


	public	Hashtable				arrowsHandled;

	private static DebugLog			dLog = new DebugLog( "AndJoinIPD" );

}
