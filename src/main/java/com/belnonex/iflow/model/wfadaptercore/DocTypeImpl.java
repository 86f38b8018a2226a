/*
 * Describes one document type by name, handler and a comma-separated list of file extensions,
 * which is lower-cased when built. includesExt checks an extension against the list without regard
 * to case. Equality depends only on the name.
 */
package com.belnonex.iflow.model.wfadaptercore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocType;

import java.util.StringTokenizer;

public class DocTypeImpl implements DocType
{
	private String _name;
	private String _handler;
	private String _extList;
	
	public boolean equals(Object object)
	{
		Log.println(2, "DocTypeImpl.equals");
		boolean isEqual=false;
		if (object != null && object instanceof DocTypeImpl)
			{
			DocTypeImpl other=(DocTypeImpl)object;
			// Handler and extension list are ignored, so two types with the same name are equal.
			isEqual=this._name.equals(other._name);
			}
		return isEqual;
	}
		
	public String getName()
	{
		Log.println(2, "DocTypeImpl.getName");
		return _name;
	}
	
	public String toString()
	{
		Log.println(2, "DocTypeImpl.toString");
		return _name;
	}
	
	public String getHandler()
	{
		Log.println(2, "DocTypeImpl.getHandler");
		return _handler;
	}
	
	public String getExtList()
	{
		Log.println(2, "DocTypeImpl.getExtList");
		return _extList;
	}
	
	public boolean includesExt( String ext )
	{
		Log.println(2, "DocTypeImpl.includesExt");
		
		if ( ext == null )
			return false;
		
		String tempExt = null;
		
		// With an empty list, only an empty extension matches.
		if ( _extList.length() == 0 ) {
			if (_extList.equals(ext)){
				return true;
			} else {
				return false;
			}
		}
		
		// Tokens are trimmed and compared without case, so the list "doc, DOCX" matches "docx" and
		// "Doc".
		StringTokenizer listExt = new StringTokenizer(_extList, ",");
		
		while (listExt.hasMoreTokens()){
			String temp = listExt.nextToken();
			if (temp.length() >0)
			{
				tempExt = temp.trim();
				if (tempExt.equalsIgnoreCase(ext)){
					return true;
				}
			}
		}
		
		return false;
	}
	
	public DocTypeImpl( String name, String extList, String	handler )
	{
		_name		=	name;
		// extList must not be null; an empty list is kept as is.
		if ( extList.length() != 0 )
			_extList = extList.toLowerCase();
		else
			_extList = extList;
		_handler	=	handler;
	}

} // DocTypeImpl
