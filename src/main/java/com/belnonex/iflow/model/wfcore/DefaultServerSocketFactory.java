package com.belnonex.iflow.model.wfcore;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

/**
 * Server socket factory for a notification adapter exported through a firewall: whatever port
 * RMI asks for, it listens on the one fixed port it was built with, so that port alone has to be
 * opened. The socket is created once and shared by every adapter exported with this factory;
 * close() releases it.
 */
public class DefaultServerSocketFactory implements RMIServerSocketFactory
{
    private int _port;
    private ServerSocket _serverSocket = null;

    public DefaultServerSocketFactory(int port) {
        _port = port;
    }

    public synchronized ServerSocket createServerSocket(int port) throws IOException {
        if (_serverSocket == null || _serverSocket.isClosed())
            _serverSocket = new ServerSocket(_port);
        return _serverSocket;
    }

    public synchronized void close() {
        if (_serverSocket != null) {
            try {
                _serverSocket.close();
            } catch (IOException e) {
                // already closed
            }
            _serverSocket = null;
        }
    }

    public int hashCode() {
        return _port;
    }

    public boolean equals(Object o) {
        return (o instanceof DefaultServerSocketFactory) && ((DefaultServerSocketFactory) o)._port == _port;
    }
}
