/*
 * Wraps a native peer, held as a long where 0 means none, that watches MATLAB's current folder and
 * reports through a DirectoryListener. The native library is loaded once for the class; if that
 * fails, the constructor reports disconnected at once and makes no peer. The wrapped listener
 * disposes the peer before passing a disconnect on. All peer access synchronizes on the instance,
 * so dispose and the subdirectory calls do not interleave.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.util.Log;

import java.io.File;

/**
 * Creates a native peer object that contains a native thread that
 * will monitor changes to the current directory displayed by MATLAB
 * and call back to Java in certain situations.
 *
 * This is <i>not</i> intended for general-purpose directory or file
 * monitoring.
 */
final class CurrentDirectoryMonitor {
    private long  fMonitorPeer;
    private DirectoryListener fListener;

    /**
     * Set only by the static initializer; while it is false, every instance stays without a peer.
     */
    private static boolean sAvailable = false;

    static {
        try {
            System.loadLibrary("nativedirmonitor");
            sAvailable = true;
        } catch (java.lang.UnsatisfiedLinkError e) {
            // A load failure is logged and not rethrown, so the class still initializes.
            Log.logThrowable(e);
        }
    }

    CurrentDirectoryMonitor(final DirectoryListener listener) {
        // Without the library, fListener stays null and fMonitorPeer stays 0, so isConnected
        // returns false and getListener returns null.
        if (!sAvailable) {
            listener.disconnected();
            return;
        }
        // Native disconnects go through this wrapper, which releases the peer before informing the
        // caller's listener.
        fListener = new DirectoryListener() {
            public void contentsChanged(File currentDirectory) {
                listener.contentsChanged(currentDirectory);
            }
            public void disconnected() {
                CurrentDirectoryMonitor.this.dispose();
                listener.disconnected();
            }
        };

        // Assigned under the lock so that the synchronized methods on other threads see the peer.
        synchronized (this) {
            fMonitorPeer = nativeCreateMonitorPeer(fListener);
        }
    }

    public synchronized boolean isConnected() {
        return fMonitorPeer != 0;
    }

    public DirectoryListener getListener() {
        return fListener;
    }

    /**
     * The field is zeroed before the native call, so repeated calls, including the one from the
     * disconnect wrapper, dispose the peer only once.
     */
    public synchronized void dispose() {
        if (sAvailable && fMonitorPeer != 0) {
            long monitorPeer = fMonitorPeer;
            fMonitorPeer = 0;
            nativeDisposeMonitorPeer(monitorPeer);
        }
    }

    /**
     * Does nothing once the monitor is disposed or was never connected.
     */
    public synchronized void addExplicitSubdirectory(File f) {
        if (fMonitorPeer != 0) {
            nativeAddExplicitSubdirectory(fMonitorPeer, f);
        }
    }

    public synchronized void removeExplicitSubdirectory(File f) {
        if (fMonitorPeer != 0) {
            nativeRemoveExplicitSubdirectory(fMonitorPeer, f);
        }
    }

    private static native long nativeCreateMonitorPeer(DirectoryListener listener);
    private static native void nativeDisposeMonitorPeer(long peer);
    private static native void nativeAddExplicitSubdirectory(long peer, File f);
    private static native void nativeRemoveExplicitSubdirectory(long peer, File f);
}
