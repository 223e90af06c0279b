// Stand-in for the comparison framework's installation root (com.mathworks.comparisons.util), written from its callers.
package com.mathworks.comparisons.util;

public class MatlabRoot {
    private MatlabRoot() { }

    /** The installation folder: the "matlabroot" system property, else the working folder. */
    public static String get() {
        return System.getProperty("matlabroot", System.getProperty("user.dir"));
    }
}
