package com.belnonex.iflow.model.wfcore;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.util.Vector;

/**
 * Client socket factory for a notification adapter exported through a firewall: it travels with
 * the adapter's stub to the server, which opens its callback connections with it. close() closes
 * the sockets this factory opened in this JVM.
 */
public class ClientSocketFactory implements RMIClientSocketFactory, Serializable
{
    private static final long serialVersionUID = 1L;

    private int _port;
    private transient Vector _sockets;

    public ClientSocketFactory(int port) {
        _port = port;
    }

    public Socket createSocket(String host, int port) throws IOException {
        Socket s = new Socket(host, port);
        synchronized (this) {
            if (_sockets == null)
                _sockets = new Vector();
            _sockets.addElement(s);
        }
        return s;
    }

    public synchronized void close() {
        if (_sockets == null)
            return;
        for (int i = 0; i < _sockets.size(); i++) {
            try {
                ((Socket) _sockets.elementAt(i)).close();
            } catch (IOException e) {
                // already closed
            }
        }
        _sockets.removeAllElements();
    }

    public int hashCode() {
        return _port;
    }

    public boolean equals(Object o) {
        return (o instanceof ClientSocketFactory) && ((ClientSocketFactory) o)._port == _port;
    }
}
