// Stand-in for the platform's network transport settings (com.mathworks.net.transport), written from its callers.
package com.mathworks.net.transport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tests the proxy of the transport settings: one request for a web page goes through the proxy,
 * with its user and password when there are some; success when the proxy answers it (2xx or 3xx),
 * failure when it refuses it (407 for the credentials, any 4xx or 5xx) or doesn't answer.
 */
public class ProxyTestThread extends Thread {

    private static final int TIMEOUT_MILLIS = 5000;
    private static final String TEST_HOST = "www.example.com";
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
            s.setSoTimeout(TIMEOUT_MILLIS);
            String credentials = p.getProxyUser().isEmpty() ? "" : "Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString(
                    (p.getProxyUser() + ":" + p.getProxyPassword()).getBytes(StandardCharsets.UTF_8)) + "\r\n";
            OutputStream out = s.getOutputStream();
            out.write(("GET http://" + TEST_HOST + "/ HTTP/1.1\r\nHost: " + TEST_HOST + "\r\n" + credentials
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            // The status line, e.g. "HTTP/1.1 407 Proxy Authentication Required".
            String status = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1)).readLine();
            String[] parts = status == null ? new String[0] : status.split(" ");
            int code = parts.length > 1 ? Integer.parseInt(parts[1]) : -1;
            fSuccess = code >= 200 && code < 400;
            if (!fSuccess) {
                fLogger.log(Level.INFO, "Proxy test failed: " + status);
            }
        } catch (IOException | RuntimeException e) {
            fLogger.log(Level.INFO, "Proxy test failed", e);
        }
    }

    public boolean isSuccess() {
        return fSuccess;
    }
}
