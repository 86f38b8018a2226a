package com.belnonex.iflow.server.impl.notificationimpl;

import com.belnonex.iflow.utilities.Util;

/**
 * This object provides a specific implementation of the 
 *  NotificationFilterExpression interface for 
 *  Process Instance Owner @ Notification.
 */
public class OwnerPINFE extends PINFE 
{
    //the process instance owner
    private String piOwner;

    public OwnerPINFE(String owner) 
    {
        piOwner = owner;
    }

    /**
     * Evaluates the filters
     * @parms  NotificationData data
     * @return boolean, true means the data passes the filter
     */
    public boolean evaluate(NotificationData data)
    {
        // Only process instance data can match; any other data, including null, fails the filter.
        if(!(data instanceof PINotificationData))
            return false;

        try
        {
            boolean ownerMatches = false;
			// checking if the user name is in the list
            String[] ss = Util.convertToStringArray(((PINotificationData)data).procInstOwner);
            // Owners must match exactly and case-sensitively.
            for (int i = 0; i < ss.length; i++) 
            {
                if (ss[i].equals(this.piOwner) == true)
                {
                    ownerMatches = true;
                    break;
                }
            }
            boolean initiatorMatches = false;
            // The initiator check is a case-insensitive substring match, so an owner "ann" matches
            // initiator "Joann".
            String tmp1 = ((PINotificationData)data).procInstInitiator.toLowerCase();
            if (tmp1.indexOf(this.piOwner.toLowerCase()) != -1)
                initiatorMatches = true;
            if ((ownerMatches == true) || (initiatorMatches == true))
                return true;
            else
                return false;
        }
        catch(java.lang.NullPointerException npe)
        {
            // A null owner list, null initiator or null filter owner makes the filter fail instead
            // of throwing.
            return false;
        }                    
    }
}
