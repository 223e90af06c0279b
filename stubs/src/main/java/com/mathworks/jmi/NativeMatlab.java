// Stand-in for the host engine's native entry points (com.mathworks.jmi.NativeMatlab), answered by the Octave-backed engine stand-in.
package com.mathworks.jmi;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class NativeMatlab {
    private static final Map<String, Long> sTics = new HashMap<>();
    private static long sTic;
    private static String sVersion;

    private NativeMatlab() {
    }

    /** True on the one engine thread. */
    public static boolean nativeIsMatlabThread() {
        return OctaveEngine.isEngineThread();
    }

    /** The desktop is what this start opens. */
    public static boolean desktopRequestedAtStartup() {
        return true;
    }

    /** The engine's version with its release in parentheses, as Octave reports them (e.g. "7.3.0 (2022-11-02)"), or "" without an engine. */
    public static synchronized String GetMatlabVersion() {
        if (sVersion == null) {
            try {
                Object v = Matlab.mtFeval("version", null, 2);
                sVersion = v instanceof Object[] ? ((Object[]) v)[0] + " (" + ((Object[]) v)[1] + ")" : "";
            } catch (Exception e) {
                sVersion = "";
            }
        }
        return sVersion;
    }

    /** A deleted folder is taken off the engine's search path. */
    public static void nativeReleaseDeletedDirFromPath(File dir) {
        if (dir == null || !Matlab.isMatlabAvailable()) return;
        Matlab.whenMatlabIdle(() -> {
            try {
                Matlab.mtEval("if any(strcmp(strsplit(path(), pathsep()), " + OctaveEngine.literal(dir.getPath())
                        + ")), rmpath(" + OctaveEngine.literal(dir.getPath()) + "); end");
            } catch (Exception e) {
                // the folder was not on the path
            }
        });
    }

    public static synchronized void nativeTic() {
        sTic = System.nanoTime();
    }

    /** Logs the time since the last nativeTic under the given id; returns it in seconds. */
    public static synchronized double nativeToc(String id) {
        long start = sTics.getOrDefault(id, sTic);
        double s = (System.nanoTime() - start) / 1e9;
        sTics.put(id, System.nanoTime());
        return s;
    }

    /** There is no splash screen. */
    public static void nativeHideSplashScreen() {
    }

    /** On the engine thread: runs the engine requests queued so far. */
    public static void processPendingEvents() {
        OctaveEngine.runPending();
    }

    public static void nativeDisplayAboutBox(long window) {
        javax.swing.JOptionPane.showMessageDialog(null, "Engine: GNU Octave " + GetMatlabVersion());
    }
}
