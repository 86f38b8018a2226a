/*
 * Keeps the server's registry of logged-in user agent sessions in AUCache, keyed by numeric client
 * id; each entry is a UserAgentNameContext holding an EJB handle, the login name and a "name,id"
 * context string. Clients are registered with addClient or addConnectorClient using an id from
 * getNewClientId, looked up with getClient, checked with authenticate and dropped with
 * deleteClient. The context helpers convert between the "name,id" string and its parts, and a
 * separate static table holds server-internal context strings. getAllUserAgents walks the whole
 * cache and, through validateUASR, releases the locks of sessions whose handle no longer resolves.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.ServerEnvServices;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.serveree.impl.cache.AUCache;
import com.belnonex.iflow.serveree.intf.ConnectorUserAgentSR;
import com.belnonex.iflow.serveree.intf.UserAgentSR;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.Handle;
import javax.rmi.PortableRemoteObject;

/**
 * Keeps track of the active user agent sessions of the server.
 */

public class ActiveUsers implements Serializable {


    private static ServerEnvServices svcs;

    private static DebugLog dLog;
    /**
     * Cache key for the seeded Random placed by the static block; client ids are stored under the
     * same long key space in AUCache.
     */
    private static final long RANDOM_NUMBER_ID = -2147483648L;
    /**
     * Maps each registered server-internal context to itself; lookups by context string decide
     * whether a caller is internal rather than a user session.
     */
    private static Hashtable internalContexts = new Hashtable();
    //To get random number.
  	private static final Random secureRandom = new SecureRandom() ;
  	/**
  	 * Lock for getNewClientId, so refilling and taking from clusterClientIdSet happen as one step
  	 * across threads.
  	 */
  	private static final Boolean synObj = new Boolean(true);
  	/**
  	 * Local pool of ids handed out by the user agent service in a cluster, consumed from the
  	 * front.
  	 */
  	private static Vector clusterClientIdSet = new Vector();
    public static final String SERVER_INTERNAL_OBJECT_TRIGGER_HANDLER = "iflowTrigger";

    static {
    	dLog = new DebugLog("ActiveUsers");
    	
    	if (DebugLog.TRACE_INF) {
    		dLog.prn("Static Block");
    	}
  	  Object obj = null;

      try
      {
    	  // The Random is stored only when the key is absent, so a value already in the cache is
    	  // kept; a failure here is logged and the class still loads.
    	  obj = AUCache.get(RANDOM_NUMBER_ID);
    	  if ((obj == null)) {
    		 //create the first key from random number
       	     Random rd = new Random();
    	     rd.setSeed(new Date().getTime());
    	     AUCache.put(RANDOM_NUMBER_ID, rd);
    	  }
      }
      catch ( Exception  e ) {
    	  dLog.prn(DebugLog.ERR, "<initializer>: " + e);
      }
    }
    
	/**
	 * Binds the client id to a new UserAgentNameContext whose context is "name,id", or null when
	 * the id is -1. Any failure, whatever its cause, is reported as USERID_ALREADY_EXISTS.
	 */
	public static void addClient( Handle userAgent, long clientId_in, String name ) throws ServerOperationFailed
  	{
		if (DebugLog.TRACE_INF) {
			dLog.prn("addClient - " + clientId_in + "  userName :" +name);
		}

    	long clientId = clientId_in;
    	Object clientNC = null;

    	try {
    		UserAgentNameContext uanc = new UserAgentNameContext(userAgent, name, getContextFromClientId(name, clientId));
    		AUCache.put(clientId,uanc);
    	}
    	catch ( Exception  e )
	  	{
	  		ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.USERID_ALREADY_EXISTS ,e);
	  		dLog.prn(DebugLog.ERR, "addClient: " + sof);
	  		throw sof;
	  	}
	}

	/**
	 * Resolves the stored handle to its remote object; an unknown id or a handle that cannot be
	 * resolved throws INVALID_OR_MISSING_USERID. Only a user agent is returned, so when the handle
	 * resolves to a connector agent the result is null.
	 */
	public static UserAgentSR  getClient( long clientId) throws ServerOperationFailed
  	{
		if (DebugLog.TRACE_INF) {
			dLog.prn("getClient("+ clientId+ ")");
		}

      	Object clientNC = null;

    	UserAgentSR uasr  = null;
    	ConnectorUserAgentSR cuasr  = null;
        Object ejbObj = null;

    	try  {
       	    clientNC = AUCache.get(clientId);
		  	if (clientNC == null) {
		  		throw new ServerOperationFailed( ErrorMessage.INVALID_OR_MISSING_USERID,"Id = " + clientId );
		  	}

		  	UserAgentNameContext uanc = (UserAgentNameContext)clientNC;
		  	Handle h = uanc.getHandle();
		  	ejbObj = (Object)h.getEJBObject();

		  	if (ejbObj instanceof UserAgentSR)
		  		uasr = (UserAgentSR)ejbObj;
		  	else if (ejbObj instanceof ConnectorUserAgentSR)
		  		cuasr = (ConnectorUserAgentSR)ejbObj;

		  	// Narrowing is tried when a plain instanceof check fails, as with RMI-IIOP stubs; if
		  	// both narrowings fail, the first failure is rethrown.
		  	if ((uasr == null)  && (cuasr == null))  {
		  		try {
		  			uasr = (UserAgentSR) PortableRemoteObject.narrow(ejbObj, UserAgentSR.class);
		  		}
		  		catch (Exception e) {
		  			try {
		  				cuasr = (ConnectorUserAgentSR) PortableRemoteObject.narrow(ejbObj, ConnectorUserAgentSR.class);
		  			}
		  			catch (Exception e1) {
		  				throw(e);
		  			}
		  		}
		  	}
    	}
    	catch (Exception e ) {
  			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.INVALID_OR_MISSING_USERID, e );
  			dLog.prn(DebugLog.ERR, "getClient: " + sof);
  			throw sof;
  		}

  		return uasr;
	}

    public static void deleteClient(long clientId) throws ServerOperationFailed {

    	if (DebugLog.TRACE_INF) {
    		dLog.prn("deleteClient - " + clientId);
    	}

    	Object clientNC = null;

   		try {
    	  	AUCache.remove(clientId);
    	}
    	catch (Exception e)  {
  			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.INVALID_OR_MISSING_USERID, e );
	  		dLog.prn(DebugLog.ERR, "deleteClient: " + sof);
  			throw sof;
  		}

  		return;
    }

    /**
     * This method checks wether given user has valid session and returns appropriate boolean value.
     * @param _context client context of the user
     * @return boolean true - valid session, false - no valid session
     */
	public static boolean authenticate( String _context ) throws ServerOperationFailed
    {
        boolean result = false;

        try  {
            // A malformed context throws while parsing and ends as false, as does any cache
            // failure.
            long clientId = getClientIdFromContext( _context );
            result = AUCache.authenticate(clientId);
        }
        catch (Exception e) {
            dLog.prn(DebugLog.ERR, "Failed to authenticate()");
    				result = false;
        }
        return result;
   }

    /**
     * Returns "@"-prefixed contexts and registered internal contexts unchanged, since internal
     * entries map to themselves. Otherwise it returns the text before the first comma, so
     * "alice,42" gives "alice"; the id token must still parse as a number or this throws.
     */
    public static String getClientLoginNameFromContext( String _context ) {
		if( _context != null && _context.startsWith("@") )
			 return _context;
    	if (_context != null && internalContexts.get(_context) != null) {
            return (String)internalContexts.get(_context);
        }
    	
    	long id = -1;
        String name = null;

      	if( _context != null) {
            StringTokenizer st = new StringTokenizer( _context,"," );
            name = st.nextToken();
            id = new Long(st.nextToken());
        }

        return name;
    }

    /**
     * Performs the same split without the null and internal checks, so a null context throws
     * NullPointerException.
     */
    public static String getAdminClientLoginNameFromContext( String _context ) {

    	long id = -1;
        String name = null;

        StringTokenizer st = new StringTokenizer( _context,"," );
        name = st.nextToken();
        id = new Long(st.nextToken());

        return name;
    }

    public static String getClientNameIdSetFromContext( String _context ) {
		if( _context != null && internalContexts.get(_context) != null)
			return (String)internalContexts.get(_context);
		else 
			return _context;
    }
    
    public static String getAdminClientNameIdSetFromContext( String _context ) {
		return _context;
}

    /**
     * The inverse of getClientIdFromContext: ("alice", 42) gives "alice,42", and id -1 gives null.
     */
    public static String getContextFromClientId( String name, long id ) {
    	String _context = null;
      	if (id == -1) {
      		_context = null;
      	}
      	else
      		_context = name + "," + Long.toString( id );

    	return _context;
    }

    /**
     * Takes the second comma-separated token as the id, so "alice,42" gives 42, while null and
     * "-1" give -1. The name must not contain a comma, and a context without a comma throws
     * NoSuchElementException.
     */
    public static long getClientIdFromContext( String _context ) {
        long id = Long.MIN_VALUE;
        String name = null;

      	if( ( _context != null ) && (!_context.equals( Long.toString( -1 )))) {
	  	 	StringTokenizer  st = new StringTokenizer( _context, "," );
	  	 	name = st.nextToken();
	  	 	id = new Long( st.nextToken() );
      	}
      	else
	  	 	id = -1;

      	return id;
    }

    public static long getAdminClientIdFromContext( String _context ) {
        long id = Long.MIN_VALUE;
        String name = null;

      	if( ( _context != null ) && (!_context.equals( Long.toString( -1 )))) {
	  	 	StringTokenizer  st = new StringTokenizer( _context, "," );
	  	 	name = st.nextToken();
	  	 	id = new Long( st.nextToken() );
      	}
      	else
	  	 	id = -1;

   	    return id;
    }

    /**
     * Returns remote user agents keyed by context string; entries that are not
     * UserAgentNameContext, or whose handle yields no user agent, are left out. A failure reading
     * the cache becomes NO_VALID_USERS_FOUND.
     */
    public static Hashtable getAllUserAgents() throws ServerOperationFailed {
        Hashtable userAgents = new Hashtable();
        Vector UANCs = null;

        try {
            UANCs = AUCache.getAll();
  	    	if (DebugLog.TRACE_INF) {
  	    		dLog.prn("Number of UserAgents in list = " + UANCs.size());
  	    	}

  	    	Enumeration keys = UANCs.elements();

  	    	UserAgentNameContext uanc = null;
  	    	Object obj= null;
  	    	String context = null;

  	    	while (keys.hasMoreElements()) {
                obj = keys.nextElement();
  	    		if (obj != null && obj instanceof UserAgentNameContext) {
  	    			uanc = (UserAgentNameContext)obj;
  	    			context = uanc.getContext();
  	  				UserAgentSR uasr = validateUASR(context, uanc.getHandle());
  	  				if (uasr != null) {
   	    				if (DebugLog.TRACE_INF) {
   	    					dLog.prn("Normal User " + context);
   	    				}			
  	  					userAgents.put(context, uasr);
  	  				}
  	    		}
  	    	}
        }
        catch (Exception e) {
        	ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.NO_VALID_USERS_FOUND, e );
	  		dLog.prn(DebugLog.ERR, "getAllUserAgents: " + sof);
        	throw sof;
        }

  	 return userAgents;
    }


  	   /**
		 * Gets a new client ID to use for any new authenticated users. In a cluster the ID is taken from the user agent service.
		 * @throws ServerOperationFailed If anything goes wrong during the process.
		 * @return The new client ID.
		 */
		public static long getNewClientId () throws ServerOperationFailed {

      	if (DebugLog.TRACE_INF) {
      		dLog.prn("getNewClientId() ");
      	}

      	try {
      		
      		synchronized(synObj) {
      			//if server is not in a cluster, just get one from normal random number generation.
      			if (!SystemEnvironment.vServerInCluster) {
      				// Outside a cluster the id comes straight from SecureRandom, with no check
      				// against ids already in AUCache.
      				return secureRandom.nextLong();
      			}
      			
      			//if server is in a cluster, refill the local id set from the user agent service when it is empty
      			
      			if (clusterClientIdSet.isEmpty()) {
      				// Refills only when the pool is empty; if the service returns an empty array,
      				// remove(0) fails and the caller gets NO_CLIENT_ID_FOUND.
      				long idSet[] = LookupService.getUserAgentService().getNextClientIdSet();
      				for (int i=0; i<idSet.length;i++)
	      				clusterClientIdSet.add(new Long(idSet[i]));
      				}
      			return ((Long)clusterClientIdSet.remove(0)).longValue();   				
      		}      		
      	}
      	catch ( Exception  e ) {
	  		ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NO_CLIENT_ID_FOUND ,e);
	  		dLog.prn(DebugLog.ERR, "getNewClientId: " + sof);
        	throw sof;
        }

	}

	// one method for Connectors
	public static synchronized void addConnectorClient(ConnectorUserAgentSR connectoruserAgent, long clientId, String name) throws ServerOperationFailed
  	{
		if (DebugLog.TRACE_INF) {
			dLog.prn("addConnectorClient - " + clientId);
		}

    	Object clientNC = null;

    	try {
    		// Because the method is synchronized on the class, this existence check and the put
    		// below cannot interleave with another addConnectorClient call.
    		clientNC = AUCache.get(clientId);

    		if (clientNC != null) {
    			// This error is caught by the catch below and wrapped again, so the caller sees
    			// USERID_ALREADY_EXISTS with this exception as its cause.
    			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.USERID_ALREADY_EXISTS);
    			dLog.prn(DebugLog.ERR, "addConnectorClient: " + sof);
    			throw sof;
    		}

    		Handle hua = connectoruserAgent.getHandle();
    		UserAgentNameContext uanc = new UserAgentNameContext(hua, name, getContextFromClientId(name, clientId));
    		AUCache.put(clientId,uanc);
    	}
    	catch ( Exception  e )
	  	{
	  		ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.USERID_ALREADY_EXISTS ,e);
	  		dLog.prn(DebugLog.ERR, "addConnectorClient: " + sof);
	  		throw sof;
	  	}

		return;
	}
	
	/**
	 * The identifier is stored as both key and value, so a lookup returns the identifier itself.
	 */
	public static void addServerInternalContext(String serverInternalObjectIdentifier) throws ServerOperationFailed{
		internalContexts.put(serverInternalObjectIdentifier, serverInternalObjectIdentifier);
	}
	public static String getServerInternalContext(String serverInternalObjectIdentifier) throws ServerOperationFailed{
		return (String)internalContexts.get(serverInternalObjectIdentifier);
	}
	/**
	 * Hashtable rejects null keys, so a null context throws NullPointerException here.
	 */
	public static boolean isServerInternalContext(String _context) throws ServerOperationFailed{
		if (internalContexts.get(_context) != null)
			return true;
		else
			return false;
	}
	
    private static UserAgentSR validateUASR(String clientContext, Handle hndl) {
    	UserAgentSR uasr = null;
    	ConnectorUserAgentSR cuasr = null;
    	// The id is taken before the handle is touched, so the user's locks can still be released
    	// when the handle fails.
    	long clientId = getClientIdFromContext(clientContext);
    	
        try {  		
        	Object ejbObj = hndl.getEJBObject();
		  	if (ejbObj instanceof UserAgentSR)
		  		uasr = (UserAgentSR)ejbObj;
		  	else if (ejbObj instanceof ConnectorUserAgentSR)
		  		cuasr = (ConnectorUserAgentSR)ejbObj;
		
		  	if ((uasr == null)  && (cuasr == null))  {
		  		try {
		  			uasr = (UserAgentSR) PortableRemoteObject.narrow(ejbObj, UserAgentSR.class);
		  			}
			  	catch (Exception e) {
			  		// Unlike getClient, a failure of this second narrowing reaches the outer
			  		// catch, which treats the session as gone.
			  		cuasr = (ConnectorUserAgentSR) PortableRemoteObject.narrow(ejbObj, ConnectorUserAgentSR.class);
			  	}
		  	}
        }
        catch (Exception e) {
            // The session is no longer valid: release any locks held by this user.
            AUCache.deleteUserElementLocks(clientId);
            dLog.prn(DebugLog.WRN, "User Session clientContext " + clientContext + " is not valid any more, removing locks(if any) held by this user.");
        }

        // Connector agents yield null here and so are not listed by getAllUserAgents.
        return uasr;
    }

 }
