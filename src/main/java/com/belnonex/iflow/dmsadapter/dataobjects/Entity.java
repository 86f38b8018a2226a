package com.belnonex.iflow.dmsadapter.dataobjects;

import java.io.Serializable;

/**
 * Entity contains information about entity type folder/document and name of the entity
 *  <P>Serializable</P>
 * 
*/
 
 public final class Entity implements Serializable 
  {
    /** Type of the entity. */
    public EntityTypeEnum type;

    /** Value of the entity. */
    public String value;
    
    /** Noargument constructor. */     
    public Entity()
    {
    }
    
    /** Constructor.
      @param argType type of Entity.
      @param argValue value of Entity.
     */
    public Entity( EntityTypeEnum argType, String argValue)
    {
      type = argType;
      value = argValue;
    }

    /** Checks to see if this Entity is a folder
      @return true if type is folder , false if is is document.
     */
    public boolean isFolder()
    {
      // The no-argument constructor leaves type null, so type must be assigned before this is
      // called.
      return(type.isFolder());
    }
    
}
