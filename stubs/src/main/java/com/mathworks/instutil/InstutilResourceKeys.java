// Stand-in for the platform's installer utilities (com.mathworks.instutil), written from its callers.
package com.mathworks.instutil;

/** Installer strings. */
public enum InstutilResourceKeys {
    /** The release name: the system property "matlab.release", else the engine's version string. */
    RELEASE;

    public String getString() {
        String r = System.getProperty("matlab.release");
        return r != null ? r : com.mathworks.jmi.NativeMatlab.GetMatlabVersion();
    }
}
