package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.commonee.LookupService;

import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.Handle;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The user agent session bean.<br>
 * Contexts created with isAdminUser set are flagged "adminUser".<br>
 * <br>
 * All methods defined in
 * {@link com.belnonex.iflow.serveree.impl.serverimpl.UserAgentImpl }
 * are available, since the class extends the implementation class of UserAgents
 * @see {@link com.belnonex.iflow.serveree.impl.serverimpl.UserAgentImpl}
 */
public class UserAgentSB extends UserAgentImpl implements SessionBean {

	/**the UAs ejb handle for the session context*/
	public Handle uaHandle;

	/**
	 * Shared initialisation for both ejbCreate variants.
	 * 
	 * @param iteratorTable
	 * @param pdTable
	 * @param piTable
	 * @param name
	 * @param password
	 * @param clientID
	 * @param isAdminUser true if UA created with admin context
	 * @throws CreateException
	 */
	private void pCreate(Hashtable iteratorTable,
			Hashtable pdTable,
			Hashtable piTable, String name, String password,long clientID,boolean isAdminUser)
			throws CreateException {
		// Any failure during setup is rethrown as CreateException carrying only the cause's text,
		// so the container never receives a half-initialised agent.
		try {
            boolean bDone=false;
			userName = name;
			this.clientId = clientID;
			// Relies on userName and clientId being assigned just above; for user "user1" and
			// client 42 the context is "user1,42".
			localClientContext = getContext(userName, clientId);
            adminUser=isAdminUser;
			user = name;
			this.password = password;
			this.dLog = new DebugLog(
					new StringBuffer().append("cid=").append(clientID).append(
							" user=").append(userName).append(" UA:")
							.toString());

			this.piTable = piTable;
			this.pdTable = pdTable;
			this.iteratorTable = iteratorTable;
			// Iterator ids restart at 0 for every new agent, while the iterator table itself is
			// the one passed in.
			iteratorObjectId = 0;
			dirServiceSR = dirServiceSR = LookupService.getDirectoryService();
		} catch (Exception e) {
			dLog.prn(DebugLog.ERR, new StringBuffer().append(
					"pCreate: ").append(e).toString());
			throw new CreateException(e.toString());
		}
	}

	/**
	 * @see {@link UserAgentSB#pCreate(Hashtable, Hashtable, Hashtable, String, String, long, boolean)}
	 * @throws javax.ejb.CreateException
	 */

	public void ejbCreate(Hashtable iteratorTable, Hashtable pdTable,
			Hashtable piTable, String name, String password,long clientID)
			throws CreateException {
            // Plain creation never sets the admin flag; only the seven-argument variant can.
            pCreate(iteratorTable, pdTable, piTable, name, password,clientID,false);
	}
    
	/**
	 * @see {@link UserAgentSB#pCreate(Hashtable, Hashtable, Hashtable, String, String, long, boolean)}
	 * @throws javax.ejb.CreateException
	 */
   public void ejbCreate(Hashtable iteratorTable, Hashtable pdTable,
            Hashtable piTable, String name, String password,long clientID,boolean isAdminUser)
            throws CreateException {
        pCreate(iteratorTable, pdTable, piTable, name, password,clientID,isAdminUser);
    }

	/*
	 * Interface SessionBean implementation.
	 */
	/**
	 * Equal to normal Java Beans setSessionContext(), in case there is need to
	 * overwrite the standard behavior.
	 * 
	 * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
	 */
	public void setSessionContext(SessionContext context) {
		// Kept in the inherited field for use by the implementation methods.
		this.context = context;
	}

	/*
	 * @see javax.ejb.SessionBean#ejbActivate()
	 */
	public void ejbActivate() {
	}

	/*
	 * @see javax.ejb.SessionBean#ejbPassivate()
	 */
	public void ejbPassivate() {
	}

	/**
	 * Called by the EJB Container before the Session Bean
	 * instance is removed.
	 * 
	 * @see #cleanUp()
	 * @see javax.ejb.SessionBean#ejbRemove()
	 */
	public void ejbRemove() {
		// Container removal runs the same teardown as the inherited cleanUp.
		cleanUp();
	}

	/**
	 * compiles a client context<br>
	 * context = userName + "," + userId
	 * 
	 * @param userName
	 *            as returned by directory
	 * @param userId
	 *            clientID of client
	 * @return the context as a marshallable java String
	 */
	private String getContext(String userName, long userId) {
		// The name is not escaped, so a name that contains a comma yields a context with more than
		// one comma.
		return new StringBuffer().append(userName).append(",").append(
				Long.toString(userId)).toString();
	}

}
