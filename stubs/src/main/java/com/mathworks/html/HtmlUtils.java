// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.io.File;

/** Small helpers for locations typed by the user. */
public final class HtmlUtils {

    private HtmlUtils() {
    }

    /** Gives a location a protocol: an existing file becomes a file: location, a host name without one http://; other text (a page title) stays. */
    public static String correctUrl(String location) {
        if (location == null) {
            return null;
        }
        String s = location.trim();
        if (s.isEmpty() || s.matches("[A-Za-z][A-Za-z0-9+.-]+:.*") && !s.matches("[A-Za-z]:[\\\\/].*")) {
            return s;
        }
        File f = new File(s);
        if (f.exists()) {
            return f.getAbsoluteFile().toURI().toString();
        }
        return s.matches("[^\\s/]+\\.[^\\s]+") ? "http://" + s : s;
    }
}
