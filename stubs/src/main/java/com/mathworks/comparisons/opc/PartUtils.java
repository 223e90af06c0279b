// Stand-in for the comparison framework's part utilities (com.mathworks.comparisons.opc), written from its callers.
package com.mathworks.comparisons.opc;

public class PartUtils {
    private PartUtils() { }

    /** Part paths are compared without regard to case and to a leading slash. */
    public static boolean pathEquals(String path, String other) {
        if (path == null || other == null) {
            return path == other;
        }
        return strip(path).equalsIgnoreCase(strip(other));
    }

    private static String strip(String path) {
        String p = path.replace('\\', '/');
        return p.startsWith("/") ? p.substring(1) : p;
    }
}
