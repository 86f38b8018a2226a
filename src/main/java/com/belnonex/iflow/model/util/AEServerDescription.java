/*
 * A plain holder for one server entry with name, host, protocol and port, filled one field at a
 * time through the setters. Nothing is validated, and each field stays null until it is set.
 */
package com.belnonex.iflow.model.util;

/**
 * One server entry of the servers file that AEServers reads: its name, host, protocol and port.
 */
public class AEServerDescription {
    private String serverName;
    private String hostName;
    private String protocol;
    /**
     * The port is kept as the string that was read, not parsed into a number.
     */
    private String port;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
