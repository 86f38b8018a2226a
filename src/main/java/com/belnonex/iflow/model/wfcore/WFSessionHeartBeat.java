package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;

/**
 * Thread that keeps the server sessions of a client alive: every heart beat interval the server
 * asks for (in seconds) it sends a pulse for all sessions through the service proxy. It ends when
 * stopThread has been called and the thread is interrupted or wakes up.
 */
public class WFSessionHeartBeat extends Thread
{
    private UserAgentServiceProxy _uasp;
    private volatile boolean _stop = false;

    public WFSessionHeartBeat(UserAgentServiceProxy uasp) {
        super("WFSessionHeartBeat");
        _uasp = uasp;
        // The pulse must never keep a client JVM alive.
        setDaemon(true);
    }

    public void stopThread() {
        _stop = true;
    }

    public void run() {
        while (!_stop) {
            long sleepMillis;
            try {
                sleepMillis = 1000L * _uasp.getHeartBeatInterval();
            } catch (Exception e) {
                // The server cannot be asked; try again after the server's minimum interval.
                Log.println(0, "WFSessionHeartBeat.run: " + e);
                sleepMillis = 5000L;
            }
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException ie) {
                continue;
            }
            if (!_stop)
                _uasp.sendPulse();
        }
    }
}
