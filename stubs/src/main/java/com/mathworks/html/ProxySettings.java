// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The proxy that the browsers use: sets the JVM's http/https proxy properties and answers the
 * proxy's password requests, first with the configured credentials, then (when the proxy refuses
 * them) with what the authentication failure handler asks the user for.
 */
public final class ProxySettings {

    private static ProxySettings sCurrent;
    private static ProxyAuthenticationFailureHandler sFailureHandler;

    private final String fHost;
    private final int fPort;
    private volatile String fUser;
    private volatile String fPassword;

    private ProxySettings(String host, int port, String user, String password) {
        fHost = host;
        fPort = port;
        fUser = user;
        fPassword = password;
    }

    public String getHost() {
        return fHost;
    }

    public int getPort() {
        return fPort;
    }

    public static synchronized void configureProxy(String host, int port, String user, String password) {
        sCurrent = new ProxySettings(host, port, user, password);
        for (String p : new String[] {"http", "https"}) {
            System.setProperty(p + ".proxyHost", host == null ? "" : host);
            System.setProperty(p + ".proxyPort", String.valueOf(port));
        }
        Authenticator.setDefault(new ProxyAuthenticator());
    }

    public static synchronized void clearProxySettings() {
        sCurrent = null;
        for (String p : new String[] {"http", "https"}) {
            System.clearProperty(p + ".proxyHost");
            System.clearProperty(p + ".proxyPort");
        }
    }

    /** The proxy in use, or null. */
    public static synchronized ProxySettings getCurrentSettings() {
        return sCurrent;
    }

    public static synchronized void setAuthenticationFailureHandler(ProxyAuthenticationFailureHandler handler) {
        sFailureHandler = handler;
    }

    /**
     * The credentials to send to the proxy: the configured ones on the first request, else those
     * the failure handler gets from the user; null when there are none.
     */
    static ProxyCredentials credentialsFor(int attempt) {
        final ProxySettings s;
        final ProxyAuthenticationFailureHandler handler;
        synchronized (ProxySettings.class) {
            s = sCurrent;
            handler = sFailureHandler;
        }
        if (s == null) {
            return null;
        }
        if (attempt == 0 && s.fUser != null) {
            return new ProxyCredentials(s.fUser, s.fPassword);
        }
        if (handler == null) {
            return null;
        }
        final AtomicReference<ProxyCredentials> answer = new AtomicReference<ProxyCredentials>();
        final CountDownLatch done = new CountDownLatch(1);
        handler.onFailure(null, s, new HtmlDataListener<ProxyCredentials>() {
            public void dataRetrieved(ProxyCredentials c) {
                answer.set(c);
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        ProxyCredentials c = answer.get();
        if (c != null) {
            s.fUser = c.getUsername();
            s.fPassword = c.getPassword();
        }
        return c;
    }

    private static class ProxyAuthenticator extends Authenticator {
        private String fLastRequest;
        private int fAttempt;

        protected PasswordAuthentication getPasswordAuthentication() {
            if (getRequestorType() != RequestorType.PROXY) {
                return null;
            }
            String key = getRequestingURL() == null ? "" : getRequestingURL().toString();
            fAttempt = key.equals(fLastRequest) ? fAttempt + 1 : 0;
            fLastRequest = key;
            ProxyCredentials c = credentialsFor(fAttempt);
            if (c == null || c.getUsername() == null) {
                return null;
            }
            String pw = c.getPassword() == null ? "" : c.getPassword();
            return new PasswordAuthentication(c.getUsername(), pw.toCharArray());
        }
    }
}
