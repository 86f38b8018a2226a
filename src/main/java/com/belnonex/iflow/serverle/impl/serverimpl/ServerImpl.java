package com.belnonex.iflow.serverle.impl.serverimpl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.ServerBootstrap;
import com.belnonex.iflow.server.intf.ConnectorUserAgent;
import com.belnonex.iflow.server.intf.UserAgent;
import com.belnonex.iflow.common.ErrorMessage;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The workflow server of the LE transport: the same server as the RMI one, started in the
 * client's own process and not bound in the registry. The adapters (directory, document store,
 * DD framework, e-mail) run as for the RMI server.
 *
 * The connection property RootDirectory names the configuration directory that holds
 * ibpm.properties.
 */
public class ServerImpl extends com.belnonex.iflow.server.impl.serverimpl.ServerImpl {

    private static DebugLog dLog = new DebugLog("serverle.ServerImpl");

    /** Contexts of the clients that logged in through this server. */
    private Vector contexts = new Vector();

    /**
     * Starts the server in this process with the configuration in the directory named by the
     * RootDirectory property.
     */
    public ServerImpl(Properties properties) throws Exception {
        this(environment(properties.getProperty("RootDirectory")));
    }

    private ServerImpl(SystemEnvironment sysEnv) throws Exception {
        super(sysEnv, ServerBootstrap.services(sysEnv), SystemEnvironment.vTWFServerHostName);
        dLog.prn(DebugLog.AUDIT, "Started workflow server " + SystemEnvironment.vTWFServerHostName + "Flow in this process (LE)");
    }

    /**
     * The server's environment, read as the server's bootstrap reads it from the configuration
     * directory.
     */
    private static SystemEnvironment environment(String rootDirectory) throws Exception {
        if (rootDirectory == null)
            throw new ServerOperationFailed(ErrorMessage.IFLOW_PARAMETER_FILE_ERROR, "RootDirectory");
        return ServerBootstrap.environment(rootDirectory);
    }

    public UserAgent login(String name, String password) throws RemoteException, ServerOperationFailed {
        UserAgent ua = super.login(name, password);
        contexts.addElement(Long.toString(ua.getClientId()));
        return ua;
    }

    public ConnectorUserAgent connectorLogin(String name, String password) throws RemoteException, ServerOperationFailed {
        ConnectorUserAgent ua = super.connectorLogin(name, password);
        contexts.addElement(Long.toString(ua.getClientId()));
        return ua;
    }

    /**
     * Releases what this server holds for the clients that logged in through it: the uses and edit
     * locks of each client that has left (with loggedInToo, of the clients still logged in as
     * well), then drops unused elements down to ElementsInMemory.
     */
    public synchronized void clearLocalCache(boolean loggedInToo) {
        Enumeration e = ((Vector) contexts.clone()).elements();
        while (e.hasMoreElements()) {
            String context = (String) e.nextElement();
            try {
                if (!loggedInToo && svcs.au.authenticate(context))
                    continue;
            } catch (ServerOperationFailed sof) {
                dLog.prn(DebugLog.ERR, "clearLocalCache: " + sof);
            }
            svcs.lc.releaseUserAgentResources(context);
            contexts.removeElement(context);
        }
        svcs.lc.trim(BaseSystemEnvironment.vElementsInMemory);
    }
}
