/*
 * Holds each client's DMS and directory sessions, keyed by numeric client id in a static Hashtable
 * shared by all instances, and hands out or tears down those sessions. Constructing an instance
 * replaces that table and resolves both adapters through TransportFactory. getUserSessions builds
 * a session pair for a user. getDmsSession, getDirSession and logout look a client up and throw
 * USER_NOT_LOGGED_IN when the id is absent. generateClientId draws random non-negative ids from a
 * SecureRandom.
 */
package com.belnonex.iflow.ddframework;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.diradapter.intf.DirAdapter;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsAdapter;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

public class DdFrameworkImpl implements java.rmi.Remote {
	
    protected static DebugLog dLog = new DebugLog("DdFrameworkImpl");
    protected static Hashtable logonRecord;
    protected static DmsAdapter dmsAdapter;
    protected static DirAdapter dirAdapter;
    
    private static Random id = new SecureRandom();
	
  ///////////////////////////////////////////////////////////////////////////////
  //  Construct the DdFrameworkAdapter object binding to the associated DMS and
  //  Directory Adapters.
  ///////////////////////////////////////////////////////////////////////////////
  public DdFrameworkImpl() throws DdfOperationFailed
  {
    if (dLog.TRACE_INF) dLog.prn("DdFrameworkImpl()");
    logonRecord = new Hashtable();
    try
    {
      // A failure from either lookup is wrapped as an initialization failure and thrown from the
      // constructor.
      dmsAdapter = TransportFactory.resolveDmsAdapter();
      dirAdapter = TransportFactory.resolveDirAdapter();
    } catch (Exception e) {
      DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.DDFRAMEWORKADAPTER_INITIALIZATION_FAILED,e);
      dLog.prn(DebugLog.ERR,"<constructor>: " + sof);
      throw sof;
    }
  }

  public DmsSession getDmsSession(long clientId) throws java.rmi.RemoteException,DdfOperationFailed
  {
    UserSessions userSessions=null;
    if (dLog.TRACE_INF) dLog.prn("getDmsSession(" + clientId+")");
    // The id is boxed because Hashtable keys are objects; Long compares by value, so lookup by a
    // new Long finds the stored entry.
    Long id = new Long(clientId);
    if (logonRecord.containsKey(id)) {
      userSessions = (UserSessions)logonRecord.get(id);
    } else {
      DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.USER_NOT_LOGGED_IN,"user with id : "+ clientId);
      dLog.prn(DebugLog.ERR,"getDmsSession: " + sof);
      throw sof;
    }
    return userSessions.dmsSession;
  }

  public DirSession getDirSession(long clientId) throws java.rmi.RemoteException,DdfOperationFailed
  {
    UserSessions userSessions=null;
    if (dLog.TRACE_INF) dLog.prn("getDirSession(" + clientId+")");
    Long id = new Long(clientId);
    if (logonRecord.containsKey(id)) {
      userSessions = (UserSessions)logonRecord.get(id);
    } else {
      DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.USER_NOT_LOGGED_IN,"user with id : "+ clientId);
      dLog.prn(DebugLog.ERR,"getDirSession: " + sof);
      throw sof;
    }
    return userSessions.dirSession;
  }

  //////////////////////////////////////////////////////////////////////
  //  logout the client specified 
  //////////////////////////////////////////////////////////////////////
  public void logout(long clientId) throws java.rmi.RemoteException,DdfOperationFailed
  {
    if (dLog.TRACE_INF) dLog.prn("logout(" + clientId+")");
    Long id = new Long(clientId);
    if (logonRecord.containsKey(id)) {
      // The entry is removed before the sessions are destroyed, so if destruction fails the client
      // is already logged out and a retry gets USER_NOT_LOGGED_IN.
      UserSessions userSessions = (UserSessions)logonRecord.remove(id);
      try {
           dmsAdapter.destroyDmsSession(clientId);
           dirAdapter.destroyDirSession(clientId);
           // The exception is used only to format the audit message with user name and time.
           DdfOperationFailed ddof = new DdfOperationFailed(ErrorMessage.LOGOUT_SUCCESSFUL);
           ddof.setParam(0,userSessions.userName);
           ddof.setParam(1,new Date().toString());
           dLog.prn(DebugLog.AUDIT,ddof.getMessage());
           userSessions=null;
      }
      catch (Exception e) {
             DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.ERROR_DURING_SESSION_SHUTDOWN,e);
             dLog.prn(DebugLog.ERR,"logout: " + sof);
             throw sof;
      }
    } else {
          DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.USER_NOT_LOGGED_IN,"user with id : "+ clientId);
          dLog.prn(DebugLog.ERR,"logout: " + sof);
          throw sof;
    }
  }

  //////////////////////////////////////////////////////////////////////
  //  reset the users list 
  //  -- not supported for NT/SSX Adapter
  //////////////////////////////////////////////////////////////////////
  public void resetUsersList(long clientId) throws java.rmi.RemoteException,DdfOperationFailed
  {
    // Only traces; the users list is left as it is.
    if (dLog.TRACE_INF) dLog.prn("resetUsersList()-- Not Supported for NT/SSX Directory Adapter");
  }

  //////////////////////////////////////////////////////////////////////
  //  set Debug Level
  //  -- an empty adapter name applies the level to every adapter
  //////////////////////////////////////////////////////////////////////
  public void setDebugLevel(int level, String name, String adapter)
         throws java.rmi.RemoteException
  {
    if (dLog.TRACE_INF) dLog.prn("setDebugLevel()");
    
    // An empty adapter name matches all three branches, and names compare case-insensitively. An
    // unrecognised name matches none, and a null name throws NullPointerException.
    if ( adapter.length() == 0 || adapter.equalsIgnoreCase("dmsAdapter") )
      dmsAdapter.setDebugLevel( level, name, adapter );
    
    if ( adapter.length() == 0 || adapter.equalsIgnoreCase("dirAdapter") )
      dirAdapter.setDebugLevel( level, name, adapter );
    
    if ( adapter.length() == 0 || adapter.equalsIgnoreCase("ddFrameworkAdapter") )
    {
      dLog.setDebugLevel( level, name, adapter );
      dLog.prn(DebugLog.AUDIT,"setDebugLevel: " + level + " " + name + " " + adapter);
    }
  }

  //----------------------------------------------------------------------------
  //      get User Sessions - create the DMS and directory sessions of a user
  //----------------------------------------------------------------------------
  protected synchronized UserSessions getUserSessions(long clientId, String userId, String password)
                          throws java.rmi.RemoteException,DdfOperationFailed
  {
    if (dLog.TRACE_INF) dLog.prn("getUserSessions()");
    DmsSession dmsSession=null;
    DirSession dirSession=null;
    try {
         // The directory session is created first so that, if the DMS session then fails, it can
         // be destroyed below.
         dirSession=dirAdapter.createDirSession(clientId,userId,clientId);
         dmsSession=dmsAdapter.createDmsSession(clientId,userId,password);
         return new UserSessions(dmsSession,dirSession,userId);
    }
    catch (Exception e) {
      // dirSession is non-null only when directory creation succeeded. A cleanup failure is only
      // logged, so the caller still sees the original error as SESSION_CREATION_FAILED.
      if (dirSession != null) {
        try {
             dirAdapter.destroyDirSession(clientId);
        }
        catch (Exception de) {
               dLog.prn(DebugLog.ERR,"getUserSessions: " + de);
        }
      }
      DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.SESSION_CREATION_FAILED,e);
      dLog.prn(DebugLog.ERR,"getUserSessions: " + sof);
      throw sof;
    }
  }
  ///////////////////////////////////////////////////////////////////////////
  //  Returns a random non-negative client id
  ///////////////////////////////////////////////////////////////////////////
  protected long generateClientId()
  {
    if (dLog.TRACE_INF) dLog.prn("generateClientId()");
    long i = id.nextLong();
    // Negative draws are flipped, so -42 becomes 42; zero is returned as is.
    if (i < 0) {i *= -1;}
    return i;
  }

}
