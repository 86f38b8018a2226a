/*
 * Command-line tool that sets the server's debug level over RMI. It reads the level, a module name
 * and an adapter name from the arguments, finds the server host and registry port in a local
 * properties file, and looks up the server object in that registry. It then calls setDebugLevel on
 * it and prints progress, or prints the stack trace of any exception.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.BpmProperties;
import com.belnonex.iflow.server.intf.Server;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

class SetDebugLevel {

    final static String oldIniFileName = "twf.ini";
    final static String iniFileName = "ibpm.properties";

    public static void main(String[] args) {
        // The arguments are positional: level (default 1), module name and adapter name (both
        // default empty); a non-numeric level throws before the try block.
        int newDebugLevel = 1;
        if (args.length > 0) {
            newDebugLevel = Integer.parseInt(args[0]);
        }
        String debugModuleName = "";
        if (args.length > 1) {
            debugModuleName = args[1];
        }
        String adapterName = "";
        if (args.length > 2) {
            adapterName = args[2];
        }
        try {
            System.out.println("SetDebugLevel started.");
            // load properties
            String iniFile = null;
            // The older file name wins when it exists in the working directory; otherwise the
            // current name is used.
            File old = new File(oldIniFileName);
            if (old.exists()) {
                iniFile = oldIniFileName;
            } else {
                iniFile = iniFileName;
            }
            FileInputStream iStream = new FileInputStream(iniFile);
            BpmProperties sysSettings = new BpmProperties();
            sysSettings.load(iStream);

            // Falls back to the older key; if both are missing the host is null.
            String serverName = sysSettings.getProperty("ServerHost");
            if (serverName == null) {
                serverName = sysSettings.getProperty("TWFServerHostName");
            }

            // The default 1099 is the standard RMI registry port.
            String rmiPort = sysSettings.getProperty("RMIPort", "1099");
            System.out.println("Found Server name " + serverName + " and RMI Registry port "
                    + rmiPort + ".");

            // get server Reference from RMI registry
            Registry reg = LocateRegistry.getRegistry(serverName, Integer.parseInt(rmiPort));
            // The server is bound under the host name with "Flow" appended, e.g. host "srv1" looks
            // up "srv1Flow".
            Server server = (Server) reg.lookup(serverName + "Flow");
            System.out.println("Found i-Flow Server interface for " + serverName
                    + " in RMI Registry.");

            // set debug level
            server.setDebugLevel(newDebugLevel, debugModuleName, adapterName);
            System.out.println("DebugLevel reset to DebugLevel=" + newDebugLevel + " "
                    + debugModuleName + " " + adapterName);
            System.out.println("SetDebugLevel completed successfully.");
        } catch (Exception e) {
            // Failures are only printed; main still returns normally.
            e.printStackTrace();
        }
    }

}
