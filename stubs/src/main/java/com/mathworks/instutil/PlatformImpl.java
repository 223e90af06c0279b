// Stand-in for the platform's installer utilities (com.mathworks.instutil), written from its callers.
package com.mathworks.instutil;

/** The platform the program runs on. */
public class PlatformImpl {
    /** The architecture folder name: glnxa64, maci64, maca64, win64 (or win32). */
    public String getArchString() {
        String os = System.getProperty("os.name", "").toLowerCase();
        String arch = System.getProperty("os.arch", "");
        boolean is64 = arch.contains("64");
        if (os.startsWith("windows")) return is64 ? "win64" : "win32";
        if (os.startsWith("mac")) return arch.contains("aarch64") ? "maca64" : "maci64";
        return is64 ? "glnxa64" : "glnx86";
    }
}
