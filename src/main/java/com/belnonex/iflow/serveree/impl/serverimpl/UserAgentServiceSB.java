package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.ServerEnvServices;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.serveree.impl.cache.AUCache;
import com.belnonex.iflow.serveree.intf.ConnectorUserAgentSR;
import com.belnonex.iflow.serveree.intf.UserAgentSR;
import com.belnonex.iflow.common.ErrorMessage;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

import javax.ejb.CreateException;
import javax.ejb.Handle;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Enterprise Bean class of the user agent service.<br>
 * Handles user, admin and connector logins and a few server side services.<br>
 *  
 */
public class UserAgentServiceSB implements SessionBean {

    public      ServerEnvServices svcs;
    private DebugLog  dLog;
    private     SessionContext context;
    private     static Hashtable iFlowUsersTable;
    private     Runtime rt = Runtime.getRuntime();
    private     static final SecureRandom CLIENT_ID_RANDOM = new SecureRandom();

    /** The constructor will be called by the EJB Container anytime 
     *  the EJB instances are initialized. */
    public UserAgentServiceSB() {
        dLog          = new DebugLog("UserAgentServiceSB");
        // Because the table is static, every new bean instance replaces the table seen by all
        // instances.
        iFlowUsersTable   = new Hashtable();
    }

    /**
     * Equal to normal Java Beans init(), in case there is need to overwrite the
     * standard behavior.
     */
    public void ejbCreate() throws CreateException, ServerOperationFailed {
    }

    /**
     * Equal to normal Java Beans setSessionContext(), in case there is need to
     * overwrite the standard behavior.
     * 
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     */
    public void setSessionContext(SessionContext context) {
        this.context = context;
    }

    /**
     * Equal to normal Java Beans reactivate(), in case there is need to
     * overwrite the standard behavior.
     * 
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate() {
    }

    /**
     * Equal to normal Java Beans passivate(), in case there is need to
     * overwrite the standard behavior.
     * 
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate() {
    }

    /**
     * Equal to normal Java Beans destroy(), in case there is need to overwrite
     * the standard behavior.
     * 
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove() {
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Login will be done with a user/password combination
     * 
     * @param user
     *            the user name, optionally prefixed with the client's version signature
     * @param password
     *            the password
     * @throws ServerOperationFailed --
     *             Cannot add client to active users
     * @return The user's client object
     */
    public UserAgentSR login(String user, String password) throws ServerOperationFailed {
        UserAgentSR userAgentSR;
        try {
           
            String signature = "unknown";
 
            String serverVersion = new StringBuffer().append("Version=").append(
                    SystemEnvironment.vVersion).append(",Build=").append(
                    SystemEnvironment.vBuild).toString();
 
            // Splitting at the last comma keeps the signature whole, since "Version=...,Build=..."
            // itself contains a comma. For example, "Version=5,Build=12,user1" gives signature
            // "Version=5,Build=12" and user "user1".
            int atIndex = user.lastIndexOf(",");
 
            if (atIndex >= 0) {
                signature = user.substring(0, atIndex);
                user = user.substring(atIndex + 1);
            }
 

            // Without a comma the signature stays "unknown" and never matches, so an unsigned name
            // is rejected. The exception is thrown inside the try, so the caller receives it
            // wrapped as 10110.
            if (!signature.equals(serverVersion)) {
                ServerOperationFailed ex = new ServerOperationFailed(ErrorMessage.IFLOW_JAR_VERSION_MISMATCH,
                        signature);
                ex.setParam(1, serverVersion);
                dLog.prn(DebugLog.ERR, new StringBuffer().append("login: ").append(ex).toString());
                dLog.prn(ex);
                throw ex;
            }
 
            long clientID = -1;
            
			// Common login

			LookupService.getAuthenticationService().login(user, password);
            
            userAgentSR = null;
		    // Authentication above must succeed before a client id is drawn, so a failed password
		    // uses up no id.
		    clientID = ActiveUsers.getNewClientId();
		    userAgentSR = LookupService.getUserAgent(user, password, clientID);
            Handle userAgentHandle = userAgentSR.getHandle();
            // Registers the handle under the client id in active users, so the client can be
            // looked up by that id later.
            svcs.au.addClient(userAgentHandle, clientID, user);

            if (DebugLog.TRACE_INF) {
                dLog.prn(new StringBuffer().append("Successful Login: (")
                .append(user).append(") as client (").append(
                        clientID).append(")").toString());
            }
            // Built only to format the 18835 message for the log; it is never thrown.
            ServerOperationFailed ex = new ServerOperationFailed(ErrorMessage.LOGIN_SUCCESSFUL);
            ex.setParam(0, user);
            ex.setParam(1, new Date().toString());
            dLog.prn(DebugLog.AUDIT, ex.getMessage());

        } catch (Exception ex) {
            // Every failure, including the version mismatch, reaches the caller as 10110 with the
            // original exception as cause.
            ServerOperationFailed f = new ServerOperationFailed(ErrorMessage.INVALID_USER_NAME, ex);
            f.setParam(0, user);
            dLog.prn(DebugLog.ERR, new StringBuffer().append(
                    "login: ").append(f).toString());
            throw f;
        }
        return userAgentSR;
    }

    /**
     * Login for administrator
     * 
     * @param user
     *            the user name (not case sensitive)
     * @param password
     *            the password
     * @throws ServerOperationFailed --
     *             Cannot add client to active users
     * @return The UserAgentSR
     */
    public UserAgentSR adminLogin(String user, String password) throws ServerOperationFailed {
        try {
            UserAgentSR userAgentSR;
 
            String signature = "unknown";
            String serverVersion = new StringBuffer().append("Version=").append(
                    SystemEnvironment.vVersion).append(",Build=").append(
                    SystemEnvironment.vBuild).toString();
    
            int atIndex = user.lastIndexOf(",");
   
            if (atIndex >= 0) {
                signature = user.substring(0, atIndex);
                user = user.substring(atIndex + 1);
            }
    

            if (!signature.equals(serverVersion)) {
                ServerOperationFailed ex = new ServerOperationFailed(ErrorMessage.IFLOW_JAR_VERSION_MISMATCH,
                        signature);
                ex.setParam(1, serverVersion);
                dLog.prn(DebugLog.ERR, new StringBuffer().append("adminLogin: ").append(ex).toString());
                dLog.prn(ex);
                throw ex;
            }
    
           
            DirSession dirService = LookupService.getDirectoryService();
            String adminRole = svcs.sysEnv.vAdminRole;
            // The role list is read before authentication, so a user outside the admin role gets
            // 10111 whatever password was given.
            String [] adminUsers = dirService.getUserList(adminRole);
            
            // A null list is reported as 10120 with the role name; an empty list falls through to
            // 10111.
            if (adminUsers == null) {
                ServerOperationFailed ex = new ServerOperationFailed(ErrorMessage.NO_ADMINISTRATOR_ROLE_FOUND);	
                ex.setParam(0, adminRole);
                throw ex;
            }
    
            int inList = 0;
            
            // the user must be a member of the admin role
            for (inList = 0; (inList < adminUsers.length)
                    && !(adminUsers[inList].equalsIgnoreCase(user)); inList++);
    
            // The loop stops at the first case-insensitive match, so reaching the end of the list
            // means the user is not in the role.
            if (inList >= adminUsers.length) {
                ServerOperationFailed ex = new ServerOperationFailed(ErrorMessage.INVALID_ADMIN_USER);
                ex.setParam(0, user);
                throw ex;
            }

            long clientID = -1;

            //iFlow common
            LookupService.getAuthenticationService().login(user, password);

            clientID = svcs.au.getNewClientId();
            
            userAgentSR = LookupService.getAdminUserAgent(user, password, clientID, true);
            
            Handle userAgentHandle = userAgentSR.getHandle();
            // The agent is given its own handle before it is registered and returned.
            userAgentSR.setEjbHandle(userAgentHandle);
            svcs.au.addClient(userAgentHandle, clientID, user);

            DdfOperationFailed ex = new DdfOperationFailed(ErrorMessage.LOGIN_SUCCESSFUL);
            ex.setParam(0, user);
            ex.setParam(1, new Date().toString());
            dLog.prn(DebugLog.AUDIT, ex.getMessage());
            return userAgentSR;
        } catch (Exception ex) {
            ServerOperationFailed f = new ServerOperationFailed(ErrorMessage.INVALID_USER_NAME, ex);
            f.setParam(0, user);
            dLog.prn(DebugLog.ERR, new StringBuffer().append("adminLogin: ").append(f).toString());
            throw f;
        }
    }

    /**
     * @param clientID
     *            the client ID
     * @throws ServerOperationFailed --
     *             User has no client record
     * @return The user's client object
     */
    public UserAgentSR getUserAgent(long clientID) throws ServerOperationFailed {
        // An id with no client record ends in 10450; this method never returns null.
        UserAgentSR usrAgentSR = svcs.au.getClient(clientID);
        if (usrAgentSR == null) {
            ServerOperationFailed ex = new ServerOperationFailed(ErrorMessage.USERAGENT_NOT_FOUND_FOR_CLIENT);
            ex.setParam(0, Long.toString(clientID));
            dLog.prn(DebugLog.ERR, new StringBuffer().append("getUserAgent: ").append(ex).toString());
            throw ex;
        }
        return usrAgentSR;
    }

    /**
     * Login for connector clients
     * 
     * @param user
     *            the user name (not case sensitive)
     * @param password
     *            the password
     * @throws ServerOperationFailed --
     *             Cannot add client to active users
     * @return The ConnectorUserAgentSR
     */
    public ConnectorUserAgentSR connectorLogin(String user, String password) throws ServerOperationFailed {
        if(DebugLog.TRACE_INF){
        	dLog.prn(new StringBuffer().append("connectorLogin(").append(user).append(",****)").toString());
        }
        ConnectorUserAgentSR connectorUASR;
        
        try {
            String signature = "unknown";
            String serverVersion = new StringBuffer().append("Version=").append(
                    SystemEnvironment.vVersion).append(",Build=").append(
                    SystemEnvironment.vBuild).toString();
    
            int atIndex = user.lastIndexOf(",");
    
            if (atIndex >= 0) {
                signature = user.substring(0, atIndex);
                user = user.substring(atIndex + 1);
            }
    
            /* Check the signature */
            if (atIndex != -1) {
                if (!signature.equals(serverVersion)) {
                    ServerOperationFailed ex = new ServerOperationFailed(ErrorMessage.IFLOW_JAR_VERSION_MISMATCH,
                            signature);
                    ex.setParam(1, serverVersion);
                    dLog.prn(DebugLog.ERR, new StringBuffer().append("connectorLogin: ").append(ex).toString());
                    throw ex;
                }
            }
            
            DirSession dirService = LookupService.getDirectoryService();
            String adminRole = svcs.sysEnv.vAdminRole;
            String [] adminUsers = dirService.getUserList(adminRole);

            if (adminUsers == null) {
                ServerOperationFailed ex = new ServerOperationFailed(ErrorMessage.NO_ADMINISTRATOR_ROLE_FOUND);
                ex.setParam(0, adminRole);
                throw ex;
            }
    
            int inList = 0;
            
            // the user must be a member of the admin role
            for (inList = 0; (inList < adminUsers.length)
                    && !(adminUsers[inList].equalsIgnoreCase(user)); inList++);
    
            if (inList >= adminUsers.length) {
                ServerOperationFailed ex = new ServerOperationFailed(ErrorMessage.INVALID_ADMIN_USER);
                ex.setParam(0, user);
                throw ex;
            }

            long clientID = -1;

            // Common Login
            LookupService.getAuthenticationService().login(user, password);

            clientID = svcs.au.getNewClientId();
            connectorUASR = LookupService.getConnectorUserAgent(user, password, clientID);
            Handle connectorUAHandle = connectorUASR.getHandle();
			connectorUASR.setEjbHandle(connectorUAHandle);

            DdfOperationFailed ex = new DdfOperationFailed(ErrorMessage.LOGIN_SUCCESSFUL);
            ex.setParam(0, user);
            ex.setParam(1, new Date().toString());
            dLog.prn(DebugLog.AUDIT, ex.getMessage());
            
            return connectorUASR;
        } catch (Exception ex) {
            // Here the user name is passed to the constructor instead of through setParam.
            ServerOperationFailed f = new ServerOperationFailed(ErrorMessage.INVALID_USER_NAME, ex, user);
            dLog.prn(DebugLog.ERR, new StringBuffer().append("connectorLogin: ").append(f).toString());
            throw f;
        }
    }

    /**
     * reserveIDRange can be used to get a range of id's
     * Atomic action is encapsulated in ObjectIDRange to allow exact timing of reservation
     * 
     * @throws ServerOperationFailed
     *             when the value can not be read from the database
     * @return a range of id's reserved for the calling client context
     */
    public ObjectIDRange reserveIDRange(int numberToReserve) throws ServerOperationFailed{
        DbServiceSR dbSvcSR    = null;
        ObjectIDRange range = new ObjectIDRange();
        try {
            // synchronize on specific object
            synchronized (range) {
        	dbSvcSR      = LookupService.getDbService();
        	// The count is narrowed to short, so values above 32767 wrap before they reach the
        	// database.
        	long id = dbSvcSR.getMaxId(DbObjectTypeEnum.ArrowType, (short)numberToReserve);
              
        	// fill the values into range container object
        	range.fill(id, numberToReserve);
            }
            // Logs the bounds that range now holds, as filled from the id returned above.
            if(DebugLog.TRACE_INF){
        	dLog.prn(new StringBuffer().append("reserveIDRange: reserved values from ")
        		 .append(range.nextId).append(" to ").append(range.idRangeEnd).toString());
            }
            return range;
        }
        catch(Exception db) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_ALLOCATE_ID_RANGE_FAILED,db);
            dLog.prn(DebugLog.ERR, new StringBuffer().append("reserveIDRange: ").append(sof).toString());
            throw sof;
        }
        finally {
            // The connection is released on success and failure alike; a release error is only
            // logged, so it cannot replace the result or the original exception.
            if (dbSvcSR != null) {
       		try {
       		    LookupService.releaseConnection(dbSvcSR);
       		} catch (Exception ex1) {
       		    dLog.prn(DebugLog.ERR, new StringBuffer().append("reserveIDRange: ").append(ex1).toString());
               }
               dbSvcSR = null;
            }
        }
    }  

    /**
     * Save the process instance handle to the given table
     * 
     * @param piTableName the table name to save the process instance handle
     * @param startId the ID under which the handle is stored
     * @param piHandle the process instance handle
     * @throws ServerOperationFailed 
     */
    public void savePIHandle(String piTableName, long startId, byte[] piHandle) throws ServerOperationFailed{
	DbServiceSR dbSvcSR    = null;
	try {
		dbSvcSR      = LookupService.getDbService();
		// Any failure to store the handle bytes under startId becomes 10434.
		dbSvcSR.updateCachedValue(piTableName, startId, piHandle);
	}
	catch(Exception db) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_UPDATE_FAILED, db);
			dLog.prn(DebugLog.ERR, new StringBuffer().append("savePIHandle: ").append(sof).toString());
			throw sof;
		}
	finally {
			if (dbSvcSR != null) {
					try {
						LookupService.releaseConnection(dbSvcSR);
					} catch (Exception ex1) {
						dLog.prn(DebugLog.ERR, new StringBuffer().append("savePIHandle: ").append(ex1).toString());
					}
					dbSvcSR = null;
			   }
		}	
	}
    
    /**
     * remove the process instance handle from the given table
     * 
     * @param piTableName The table name to remove the process instance handle
     * @param startId the ID under which the handle is stored
     * @throws ServerOperationFailed 
     */
    public void removePIHandle(String piTableName, long startId) throws ServerOperationFailed{
	DbServiceSR dbSvcSR    = null;
	try {
		dbSvcSR      = LookupService.getDbService();
		// Uses the same error code 10434 as savePIHandle.
		dbSvcSR.removeCachedValue(piTableName, startId);
	}
	catch(Exception db) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_UPDATE_FAILED, db);
			dLog.prn(DebugLog.ERR, new StringBuffer().append("removePIHandle: ").append(sof).toString());
			throw sof;
		}
	finally {
			if (dbSvcSR != null) {
					try {
						LookupService.releaseConnection(dbSvcSR);
					} catch (Exception ex1) {
						dLog.prn(DebugLog.ERR, new StringBuffer().append("removePIHandle: ").append(ex1).toString());
					}
					dbSvcSR = null;
			   }
		}	
	} 
    
	/**
	 * Reports free memory, used memory and open database connections as one string; any failure is
	 * logged and rethrown as ServerOperationFailed.
	 */
	public String dumpServerStatistics() throws ServerOperationFailed {
		try {
			long currentFreeMem = rt.freeMemory();
			long currentTotalMem = rt.totalMemory();
			// Both figures cover only the heap currently claimed by the runtime, not its maximum
			// size.
			long usedMem = currentTotalMem - currentFreeMem;
			StringBuffer resultString = new StringBuffer();
			// Each entry is its message number followed directly by its value, with no separator
			// between entries.
			resultString.append(new StringBuffer().append(ErrorMessage.MEMORY_MONITOR_FREE_MEMORY_ON_HEAP).append(
					megaByte(currentFreeMem)).toString()); // Total free memory
			resultString.append(new StringBuffer().append(ErrorMessage.MEMORY_MONITOR_CURRENT_MEMORY_USED).append(
					megaByte(usedMem)).toString()); // Memory in use
			resultString.append(new StringBuffer().append(
					"Database Connections In Use: ").append(
					DbServiceImpl.getOpenConnectionCount()).toString());
			return resultString.toString();
		} catch (Exception ex) {
			dLog.prn(DebugLog.ERR, new StringBuffer().append("dumpServerStatistics(): ").append(ex).toString());
			throw new ServerOperationFailed(ex);
		}
	}
    
    /**
     * convert a byte value into a Mega Byte String
     * 
     * @param value
     * @return Mega Byte value in a String
     */
    private String megaByte(float value) {
            // For example, 3145728 bytes is 3.0; adding 0.005 gives "3.005", which is cut to
            // "3.00". Adding 0.005 before cutting to two decimals rounds to the nearest hundredth.
            value /= 1024* 1024;
            String val = String.valueOf(value + 0.005);
            int point = val.indexOf(".");
            if (point > 0){
                val = val.substring(0, point + 3);
            }
            return new StringBuffer().append(val).append(" MB").toString();
    }
    
    /**
     * Returns a fresh batch of 100 client ids.
     */
    public long[] getNextClientIdSet() throws ServerOperationFailed {
	    final int ID_ARRAY_LENGTH = 100;
	    long idSet[] = new long[ID_ARRAY_LENGTH];
	    // The cache key is Integer.MIN_VALUE widened to long.
	    final long RANDOM_NUMBER_ID = Integer.MIN_VALUE;
	    java.util.Random rand = null;
		// get the current value of sequence starting value from Aucache
		Object clientNC = AUCache.getCIDRandomWithLock(RANDOM_NUMBER_ID); 
		// A missing cache entry ends the call with 10427 before any id is drawn.
		if(clientNC == null){
		 throw new ServerOperationFailed(ErrorMessage.NO_CLIENT_ID_FOUND, "empty");
		}
		rand = (Random)clientNC; 
		for (int i=0; i<idSet.length; i++){
			// The ids come from the shared SecureRandom, not from the cached Random, and each id
			// can be any long value, negative ones included.
			idSet[i] = CLIENT_ID_RANDOM.nextLong();
		}
		// Writes the entry back under the same key after all ids are drawn.
		AUCache.putAndUpdate(RANDOM_NUMBER_ID, rand);
		return idSet;
	}
}
