// Stand-in for the platform's FactoryUtils (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class FactoryUtils {
    public static java.lang.String getDirectorySeed() { return System.getProperty("user.dir"); }
    /** True on the engine's thread. */
    public static boolean isMatlabThread() {
        return com.mathworks.jmi.OctaveEngine.isEngineThread();
    }
}
