/*
 * Serializable description of a notification filter: a name, the notification classes it handles
 * and a list of expression strings. toString quotes each non-null string and prints nulls bare.
 * equals compares the name, then the class list, then the expression list, and yields false at the
 * first mismatch.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

public final class NotificationFilter
   implements Serializable
{

   /**
    * Filter name
    */
   public String name;
   /**
    * List of classes this filter handles
    */
   public NotificationClassEnum[] classList;
   /**
    * List of expressions 
    */
   public String[] exprList;


    public NotificationFilter()
    {
    }
    public NotificationFilter(
		String name,
		NotificationClassEnum[] classList,
		String[] exprList
	)
   {
      this.name = name;
      this.classList = classList;
      this.exprList = exprList;
   }


   public String toString() {
		StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.server.dataobjects.NotificationFilter {");
		_ret.append("java.lang.String name="); 
				// Non-null names are wrapped in double quotes, while a null name is appended as
				// the bare text null, so the two cases can be told apart in the dump.
				_ret.append( (name != null) ? (new StringBuffer().append('"').append(name).append('"')).toString() : (String)null); 
				_ret.append(",\n");
		_ret.append("com.belnonex.iflow.server.dataobjects.NotificationClassEnum[] classList="); 
				_ret.append("{");
				// A null class list prints as {null}. Otherwise the elements are comma-separated
				// inside the braces, each through its own toString.
				if (classList == null) {
					_ret.append(classList); 	
				} else {
					for (int i=0; i < classList.length ; i++) {
						_ret.append(classList[i]);
						if (i<classList.length-1) {
							_ret.append(",");
						}
					}
				}
				_ret.append("}"); 
				_ret.append(",\n");
		_ret.append("java.lang.String[] exprList="); 
				_ret.append("{");
				if (exprList == null) {
					_ret.append(exprList); 	
				} else {
					for (int i=0; i < exprList.length ; i++) {
						_ret.append((exprList[i] != null) ? (new StringBuffer().append('"').append(exprList[i]).append('"')).toString() : (String)null);
						if (i<exprList.length-1) {
							_ret.append(",");
						}
					}
				}
				_ret.append("}"); 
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
            if (o instanceof NotificationFilter)
            {
               NotificationFilter obj;
               boolean res = true;

               obj = (NotificationFilter) o;
               // The name test is null-safe: names are equal when both are null or the strings are
               // equal, and unequal when only one is null.
               if ( (res = name == obj.name) == false )
               {
                  if ( (res = (name != null && obj.name != null)) == true )
                  {
                     res = name.equals(obj.name);
                  }
               }
               if ( res == true )
               {
                  // The first clause leaves res true when both fields hold the same array or both
                  // are null, which skips the loop. Otherwise both must be non-null and of equal
                  // length before the elements are compared.
                  if ( (res = classList == obj.classList) == false && (res = (classList != null && obj.classList != null && classList.length==obj.classList.length)) == true )
                  {
                     for (int i=0; res == true && i<classList.length; i++)
                     {
                        // Each class entry matches if it is the same reference, or if both are
                        // non-null and equal, so {A, null} equals {A, null} but not {A, B}.
                        if ( (res = classList[i] == obj.classList[i]) == false )
                        {
                           if ( (res = (classList[i] != null && obj.classList[i] != null)) == true )
                           {
                              res = classList[i].equals(obj.classList[i]);
                           }
                        }
                     }
                  }
                  if ( res == true )
                  {
                     // Expression lists follow the same rule as the class lists, with
                     // String.equals on each pair, so {"a"} and a distinct array {"a"} are equal.
                     if ( (res = exprList == obj.exprList) == false && (res = (exprList != null && obj.exprList != null && exprList.length==obj.exprList.length)) == true )
                     {
                        for (int i=0; res == true && i<exprList.length; i++)
                        {
                           if ( (res = exprList[i] == obj.exprList[i]) == false )
                           {
                              if ( (res = (exprList[i] != null && obj.exprList[i] != null)) == true )
                              {
                                 res = exprList[i].equals(obj.exprList[i]);
                              }
                           }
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
