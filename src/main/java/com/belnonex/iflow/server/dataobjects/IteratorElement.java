/*
 * Serializable holder for an array of ValueElement taken from activity data, with a readable dump
 * in toString and an equality test over the element values.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;

import java.io.Serializable;

/**
 * Data structure to hold a list of values from activity data.
 **/

public final class IteratorElement
   implements Serializable
{


   /**
    * List of values
    */
   public ValueElement[] values;


    public IteratorElement()
    {
    }
    public IteratorElement(
		ValueElement[] values
	)
   {
      this.values = values;
   }


   /**
    * A null array prints as "null". Otherwise the element count is written first, then each
    * element on its own line with its value and type.
    */
   public String toString() {
		StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.server.dataobjects.IteratorElement {");
				if (values == null) {
					_ret.append(values); 	
				} else {
					_ret.append("No of elements : " + values.length + "\n");
					for (int i=0; i < values.length; i++) {
						_ret.append("[String value = " + values[i].value);
						_ret.append(", int type = " + values[i].type + "]\n");
					}
				}
				_ret.append("\n");	
		_ret.append("}");
		return _ret.toString();
	}

 public boolean equals(Object o)
   {
      if (this == o)
      {
         return (true);
      }
      else
      {
         if (o == null)
         {
            return (false);
         }
         else
         {
            if (o instanceof IteratorElement)
            {
               IteratorElement obj;
               boolean res = true;

               obj = (IteratorElement) o;
               // Arrays of different length are unequal at once. Elements then match if they are
               // the same reference, or if both are non-null with equal value strings. The type
               // field is not compared, so elements with value "5" and types 1 and 2 count as
               // equal.
               if ( (res = values.length==obj.values.length) == true )
               {
                  for (int i=0; res == true && i<values.length; i++)
                  {
                     if ( (res = values[i] == obj.values[i]) == false )
                     {
                        if ( (res = (values[i] != null && obj.values[i] != null)) == true)
                        {
                           res = values[i].value .equals(obj.values[i].value);
                        }
                     }
                  }
               }
               return ( res );
            }
         }
         return (false);
      }
   }

}
