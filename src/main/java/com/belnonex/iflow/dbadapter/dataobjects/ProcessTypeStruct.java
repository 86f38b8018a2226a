package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Struct holding the data of a process type.
 *
 */
public final class ProcessTypeStruct implements Serializable
{
	/**
	 * Serial Version UID, must be declared and incremented if any one of the other members of this class changes so that the serialised objects contain
	 * the correct content. 
	 */
	private static final long serialVersionUID = 1L;
	
	
	/**
   * Unique identifier of the process type.
   */
  public long processTypeId;

  /**
   * Detrmines if the initiation script needs to be run.
   */
  public boolean hasInitScript;

  /**
   * Determines if the commit (termination) script needs to be run.
   */
  public boolean hasCommitScript;

  /**
   * Determines if the process Owner script needs to be run.
   */
  public boolean hasProcessOwnerScript;

  /**
   * The name of the process type
   */
  public String name;

  /**
   * The description of the process type.
   */
  public String description;

  /**
   * The graphicsAttribute associated with the process type.
   */
  public byte[] graphicsAttribute;

  /**
   * Writes one field per line. Null strings print as null without quotes. graphicsAttribute prints
   * as signed decimal bytes, so a byte of 0xFE appears as -2, for example {1,-2}. A null array
   * prints as {null}.
   */
  public String toString()
  {
    StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ProcessTypeStruct {");

    ret.append("long processTypeId=");
    ret.append(processTypeId);
    ret.append(",\n");

    ret.append("boolean hasInitScript=");
    ret.append(hasInitScript);
    ret.append(",\n");

    ret.append("boolean hasCommitScript=");
    ret.append(hasCommitScript);
    ret.append(",\n");

    ret.append("boolean hasProcessOwnerScript=");
    ret.append(hasProcessOwnerScript);
    ret.append(",\n");

    ret.append("java.lang.String name=");
    ret.append(name!=null ? '"' + name + '"' : (String)null);
    ret.append(",\n");

    ret.append("java.lang.String description=");
    ret.append(description!=null ? '"' + description + '"' : (String)null);
    ret.append(",\n");

    ret.append("byte[] graphicsAttribute=");
    ret.append("{");
		if(graphicsAttribute == null) {
			ret.append(graphicsAttribute);
		}
		else {
    	for (int i=0; i<graphicsAttribute.length; i++) {
				ret.append(graphicsAttribute[i]);
				if(i < (graphicsAttribute.length -1)) {
					ret.append(",");
				 }
    	}
  	}
    ret.append("}");
    ret.append("\n");

    ret.append("}");
    return ret.toString();
  }
}
