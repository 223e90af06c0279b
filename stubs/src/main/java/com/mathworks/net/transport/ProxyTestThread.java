// Stand-in for the platform's network transport settings (com.mathworks.net.transport), written from its callers.
package com.mathworks.net.transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Tests the proxy of the transport settings: success when its host and port accept a connection. */
public class ProxyTestThread extends Thread {

    private static final int TIMEOUT_MILLIS = 5000;
    private Logger fLogger = Logger.getLogger(ProxyTestThread.class.getName());
    private volatile boolean fSuccess;

    public void setLogger(Logger logger) {
        fLogger = logger;
    }

    @Override
    public void run() {
        MWTransportClientProperties p = MWTransportClientPropertiesFactory.create();
        fSuccess = false;
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(p.getProxyHost(), Integer.parseInt(p.getProxyPort().trim())), TIMEOUT_MILLIS);
            fSuccess = true;
        } catch (IOException | RuntimeException e) {
            fLogger.log(Level.INFO, "Proxy test failed", e);
        }
    }

    public boolean isSuccess() {
        return fSuccess;
    }
}
