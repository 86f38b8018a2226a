/*
 * Base type for timers, marking them as PrivateData and holding a numeric id; its static
 * converters return null, and static methods are hidden rather than overridden, so callers must
 * name the subclass's own converters.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

import org.w3c.dom.Element;

public class Timer implements PrivateData {
	
	public long timerId;
  
	public Timer () {}
  
	public static String convertToXML ( PrivateData obj ) throws PrivateDataException { return null; }
  
	public static PrivateData convertFromXML ( String xmlString ) throws PrivateDataException { return null; }
  
	public static PrivateData convertFromXML ( Element root )  throws PrivateDataException { return null; }
  
}
