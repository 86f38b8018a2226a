package com.belnonex.iflow.server;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.impl.DbAdapterImpl;
import com.belnonex.iflow.dbadapter.intf.DbAdapter;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.notificationadapters.emailadapter.intf.EmailAdapter;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.serverimpl.ServerImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

public class ServerBootstrap {

    /**
     * Starts the workflow server. The directory, document store and DD framework adapters (and
     * the e-mail adapter when SMTPAdapterName is set) must be running.
     *
     * @param sysparms the configuration file directory of the server
     */
    public static void main(String sysparms[]) {
        DebugLog dLog = new DebugLog("ServerBootstrap");
        if (sysparms.length < 1) {
            System.out.println("Required startup parameter pointing to configuration file directory missing.");
            ErrorMessage.shutdown();
        }

        String tmpLogName = null;
        try {
            // The temporary log sits beside the configuration directory, like the adapters' logs.
            File tmpLogFile = new File(new File(new File(sysparms[0]).getCanonicalPath()).getParent(), "TWFServer.log");
            tmpLogName = tmpLogFile.getCanonicalPath();
            dLog.setOutput(tmpLogName, false);
        } catch (IOException io) {
            try {
                dLog.prn(DebugLog.ERR, ErrorMessage.UNABLE_TO_CREATE_LOG_FILE, tmpLogName, io);
                dLog.setOutput("TWFServer.log", false);
            } catch (IOException ioe) {
                ErrorMessage.errorExit(ErrorMessage.UNABLE_TO_CREATE_LOG_FILE, "TWFServer.log", ioe);
            }
        }

        SystemEnvironment sysEnv = null;
        try {
            sysEnv = environment(sysparms[0]);
            dLog.prn(DebugLog.AUDIT, " ");
            dLog.prn(DebugLog.AUDIT, "Starting workflow server " + SystemEnvironment.vTWFServerHostName + "Flow");

            start(sysEnv);

            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ADAPTER_READY);
            sof.setParam(0, "Server");
            sof.setParam(1, SystemEnvironment.vTWFServerHostName + "Flow");
            sof.setParam(2, SystemEnvironment.vVersion);
            sof.setParam(3, SystemEnvironment.vBuild);
            sof.setParam(4, "RMI");
            sof.setParam(5, new Date().toString());
            dLog.prn(DebugLog.AUDIT, sof.getMessage());
        } catch (FileNotFoundException e) {
            ErrorMessage.errorExit(ErrorMessage.IFLOW_PARAMETER_FILE_ERROR, e);
        } catch (Exception e) {
            dLog.prn(DebugLog.ERR, "Server start failed: " + e);
            dLog.prn(e);
            ErrorMessage.errorExit(ErrorMessage.CORRECT_SETUP_AND_RESTART_IFLOW, e);
        }
    }

    /**
     * Reads ibpm.properties from the configuration directory, loads the error messages and sets
     * the server's debug level and log file. The in-process server of the LE transport reads its
     * environment with it too.
     */
    public static SystemEnvironment environment(String confDir) throws Exception {
        SystemEnvironment sysEnv = new SystemEnvironment(confDir);
        new ErrorMessage();
        DebugLog.setOutputLevel(SystemEnvironment.vDebugLevel);
        if (SystemEnvironment.vTWFServerLogFile != null && SystemEnvironment.vTWFServerLogFile.length() > 0)
            new DebugLog("ServerBootstrap").setOutput(SystemEnvironment.vTWFServerLogFile, SystemEnvironment.vTWFServerLogFileRecycle);
        return sysEnv;
    }

    /**
     * Fills the server's services, creates the server and binds it in the RMI registry on
     * RMIPort as TWFServerHostName + "Flow" (and that name followed by the version and build).
     * Returns the server.
     */
    public static ServerImpl start(SystemEnvironment sysEnv) throws Exception {
        DebugLog dLog = new DebugLog("ServerBootstrap");
        ServerImpl server = new ServerImpl(sysEnv, services(sysEnv), SystemEnvironment.vTWFServerHostName);
        UnicastRemoteObject.exportObject(server, SystemEnvironment.vRMIExPort);

        Registry registry = registry(SystemEnvironment.vRMIPort);
        String name = SystemEnvironment.vTWFServerHostName + "Flow";
        registry.rebind(name, server);
        registry.rebind(name + "Version=" + SystemEnvironment.vVersion + ",Build=" + SystemEnvironment.vBuild, server);
        dLog.prn(DebugLog.AUDIT, ErrorMessage.TRANSPORT_TYPE_RMI, "" + SystemEnvironment.vRMIPort);
        return server;
    }

    /**
     * Fills the services a server is created with: the database adapter (in this process), the
     * DD framework adapter with the server's own session, and the optional e-mail and SMS adapters.
     * The in-process server of the LE transport is created with them too.
     */
    public static ServerEnvServices services(SystemEnvironment sysEnv) throws Exception {
        // The _Stub classes do not match the remote interfaces: export with dynamic proxies.
        if (System.getProperty("java.rmi.server.ignoreStubClasses") == null)
            System.setProperty("java.rmi.server.ignoreStubClasses", "true");

        ServerEnvServices svcs = new ServerEnvServices();
        svcs.sysEnv = sysEnv;
        TransportFactory.svcs = svcs;

        // The database adapter runs in the server's process.
        DbAdapter db = new DbAdapterImpl();
        db.connect("*", "*", "*", "*");
        ServerEnvServices.dbAdapter = db;

        // The DD framework adapter, and the server's own session with it.
        svcs.ddFramework = (DdFramework) lookup(SystemEnvironment.vDDAdapterName, SystemEnvironment.vTWFDDAdapterHost);
        svcs.ddFrameworkClientId = svcs.ddFramework.login(SystemEnvironment.vTWFServerUserName, SystemEnvironment.vTWFServerPassword);

        // The e-mail adapter (optional) and the SMS adapter (optional).
        if (SystemEnvironment.vSMTPAdapterName != null && SystemEnvironment.vSMTPAdapterName.length() > 0)
            svcs.smtpEmailAdapter = (EmailAdapter) lookup(SystemEnvironment.vSMTPAdapterName, SystemEnvironment.vSMTPAdapterHost);
        if (SystemEnvironment.vSMSAdapterName != null && SystemEnvironment.vSMSAdapterName.length() > 0)
            svcs.smsAdapter = (EmailAdapter) lookup(SystemEnvironment.vSMSAdapterName, SystemEnvironment.vSMSAdapterHost);
        return svcs;
    }

    /**
     * The registry on the port of this host: the one the adapters started, or a new one.
     */
    private static Registry registry(int port) throws Exception {
        try {
            Registry r = LocateRegistry.getRegistry(port);
            r.list();
            return r;
        } catch (Exception e) {
            return LocateRegistry.createRegistry(port);
        }
    }

    /**
     * Looks an adapter up in the registry, waiting up to MaxWaitSecForAdapters for it.
     */
    private static Remote lookup(String adapterName, String host) throws Exception {
        DebugLog dLog = new DebugLog("ServerBootstrap");
        if (host == null || host.length() == 0)
            host = SystemEnvironment.vTWFServerHostName;
        String url = "rmi://" + host + ":" + SystemEnvironment.vRMIPort + "/" + adapterName;
        long waited = 0;
        while (true) {
            try {
                return Naming.lookup(url);
            } catch (Exception e) {
                if (waited >= SystemEnvironment.vMaxWaitSecForAdapters * 1000L) {
                    ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NAMING_SERVICE_NOT_FOUND, e);
                    dLog.prn(DebugLog.ERR, "lookup(" + url + "): " + sof);
                    throw sof;
                }
                if (waited % 60000 == 0)
                    dLog.prn(DebugLog.WRN, "waiting for " + url + ": " + e);
                Thread.sleep(1000);
                waited += 1000;
            }
        }
    }
}
