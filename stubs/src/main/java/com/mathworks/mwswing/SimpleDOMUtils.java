// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class SimpleDOMUtils {

    public static SimpleElement read(java.net.URL url) throws java.io.IOException {
        java.io.Reader r = new java.io.InputStreamReader(url.openStream(), java.nio.charset.StandardCharsets.UTF_8);
        try {
            return new SimpleElement(null).parseFrom(r);
        } finally {
            r.close();
        }
    }

    public static SimpleElement read(java.io.InputStream in) throws java.io.IOException {
        return new SimpleElement(null).parseFrom(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
    }
}
