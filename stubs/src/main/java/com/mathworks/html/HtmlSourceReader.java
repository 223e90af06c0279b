// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Reads the source of a page (a location or a file path) as text; null when it cannot be read. */
public final class HtmlSourceReader {

    private HtmlSourceReader() {
    }

    public static String getSource(String location) {
        return getSource(location, CharsetDetectionStrategy.getAutoDetectStrategy());
    }

    public static String getSource(String location, CharsetDetectionStrategy strategy) {
        if (location == null) {
            return null;
        }
        try {
            URL url = location.matches("[A-Za-z][A-Za-z0-9+.-]+:.*") ? new URL(location) : new File(location).toURI().toURL();
            try (InputStream in = url.openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                byte[] bytes = out.toByteArray();
                return new String(bytes, strategy.getCharset(bytes));
            }
        } catch (IOException e) {
            return null;
        }
    }
}
