// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.net.proxy;

import ice.net.Authentication;

/** A proxy host and port, with the authentication to send it. */
public class Proxy {

    private final String fHost;
    private final int fPort;
    private Authentication fAuthentication;

    public Proxy(String host, int port) {
        fHost = host;
        fPort = port;
    }

    public void setAuthentication(Authentication authentication) {
        fAuthentication = authentication;
    }

    public String getHost() {
        return fHost;
    }

    public int getPort() {
        return fPort;
    }

    public Authentication getAuthentication() {
        return fAuthentication;
    }
}
