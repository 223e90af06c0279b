// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer;

/** A proxy for the given protocols. */
public class ProxySetting {

    private final int fProtocols;
    private final String fHost;
    private final int fPort;

    public ProxySetting(int protocols, String host, int port) {
        fProtocols = protocols;
        fHost = host;
        fPort = port;
    }
}
