package com.belnonex.iflow.dmsadapter.dataobjects;

import java.io.Serializable;

/**
 * Defines the type of Entity i.e whether folder or document.
*/

public final class EntityTypeEnum implements Serializable
{
	/** value for FILE element. */
	public static final int _eteFILE = 0;
	/** Type file object. */
	public static final EntityTypeEnum eteFILE = new EntityTypeEnum(_eteFILE);
	/** value for Directory element. */
	public static final int _eteDIR = 1;
	/** Type Directory. */
	public static final EntityTypeEnum eteDIR = new EntityTypeEnum(_eteDIR);
	
	/** enum value */
	private int _value = -1;
	/**
	 * Returns 0 for eteFILE and 1 for eteDIR.
	 */
	public int value() { return _value; };

	/** Constructor.
	  @param value The value this element represents.
	*/
	protected EntityTypeEnum(int value)
	{
		_value = value;
	}
	
	/** Checks to see if this Entity is a folder
	  @return true if type is folder , false if is is document.
	 */
	  public boolean isFolder()
	  {
	    // Only 1 (_eteDIR) counts as a folder; any other value, including 0 and the initial -1,
	    // reads as a document.
	    if(_value ==_eteDIR)
	     return(true); 
	    else
	     return(false);  
	  } 
}
