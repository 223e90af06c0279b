// Stand-in for the platform's web proxy lookup (com.mathworks.webproxy), written from its callers.
package com.mathworks.webproxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;

/** Finds the proxy (the JVM's proxy selector's choice) for a location; null for a direct connection. */
public final class WebproxyFactory {

    private WebproxyFactory() {
    }

    public static Proxy findProxyForURL(URL url) {
        ProxySelector selector = ProxySelector.getDefault();
        if (selector == null) {
            return null;
        }
        try {
            for (Proxy p : selector.select(url.toURI())) {
                if (p.type() != Proxy.Type.DIRECT) {
                    return p;
                }
            }
        } catch (URISyntaxException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }
}
