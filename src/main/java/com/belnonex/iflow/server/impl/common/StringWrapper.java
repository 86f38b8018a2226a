package com.belnonex.iflow.server.impl.common;

/**
 * A string holder, used where a method hands a string back through a parameter.
 */
public class StringWrapper implements java.io.Serializable
{
	private String string;

	public String getString()
	{
		return string;
	}

	public void setString(String string)
	{
		this.string = string;
	}
}
