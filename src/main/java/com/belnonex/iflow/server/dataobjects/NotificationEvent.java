/*
 * Serializable message carrying one notification: its type, its class, the observer it is
 * addressed to and a byte payload. toString writes each field on its own line. equals compares the
 * fields in the order type, class, observer id, payload, and stops at the first mismatch.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

public final class NotificationEvent
   implements Serializable
{

   /**
    * Event type
    */
   public NotificationTypeEnum eventType;
   /**
    * Event class
    */
   public NotificationClassEnum eventClass;
	/**
	 * Observer for which this notification is destined
	 */
   public long observerId;
	/**
	 * Data for the event concatenated into a binary blob
	 */
   public byte[] data;


    public NotificationEvent()
    {
    }
    public NotificationEvent(
		NotificationTypeEnum eventType,
		NotificationClassEnum eventClass,
		byte[] data,long observerId
	)
   {
      this.eventType = eventType;
      this.eventClass = eventClass;
      this.data = data;
	  this.observerId = observerId;
   }


   public String toString() {
		StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.server.dataobjects.NotificationEvent {");
		_ret.append("com.belnonex.iflow.server.dataobjects.NotificationTypeEnum eventType="); 
				_ret.append(eventType); 
				_ret.append(",\n");
		_ret.append("com.belnonex.iflow.server.dataobjects.NotificationClassEnum eventClass="); 
				_ret.append(eventClass); 
				_ret.append(",\n");
		_ret.append("observerId="); 
				_ret.append(observerId); 
				_ret.append(",\n");
		// Payload bytes are printed as signed decimal numbers separated by commas, e.g. {1,-1},
		// and a null payload prints as {null}.
		_ret.append("byte[] data="); 
				_ret.append("{");
				if (data == null) {
					_ret.append(data); 	
				} else {
					for (int i=0; i < data.length ; i++) {
						_ret.append(data[i]);
						if (i<data.length-1) {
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
            if (o instanceof NotificationEvent)
            {
               NotificationEvent obj;
               boolean res = true;

               obj = (NotificationEvent) o;
               // Type and class are matched null-safely. The same reference, including both null,
               // is equal, and one null is unequal; otherwise equals decides.
               if ( (res = eventType == obj.eventType) == false )
               {
                  if ( (res = (eventType != null && obj.eventType != null)) == true )
                  {
                     res = eventType.equals(obj.eventType);
                  }
               }
               if ( res == true )
               {
                  if ( (res = eventClass == obj.eventClass) == false )
                  {
                     if ( (res = (eventClass != null && obj.eventClass != null)) == true )
                     {
                        res = eventClass.equals(obj.eventClass);
                     }
                  }
                  if ( res == true )
                  {
					  	// This unbraced if governs the payload check below, so the bytes are
					  	// compared only when the observer ids match. When both events hold the
					  	// same array or both hold null, the payload check is skipped and res keeps
					  	// true from the id test.
					  	if ((res = observerId == obj.observerId)==true)
                     if ( data != obj.data && (res = (data != null && obj.data != null && data.length==obj.data.length)) == true )
                     {
                        // Arrays of equal length are compared byte by byte, and the loop stops at
                        // the first differing position.
                        for (int i=0; res == true && i<data.length; i++)
                        {
                           res = data[i] == obj.data[i];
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
