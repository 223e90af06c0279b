package com.mathworks.mlwidgets.explorer.model.realfs;

import com.mathworks.util.Log;

import java.io.File;

/**
 * Java interface for the dir monitor module.
 */
final class CurrentDirectoryMonitor
{
    /**
     * Zero means no native peer exists, either because none was created or because it has been
     * disposed.
     */
    private long fMonitorPeer;
    private DirectoryListener fListener;
    /**
     * Stays false if the native library fails to load; every native call is then avoided.
     */
    private static boolean sAvailable;
        
    static {
        try {
            System.loadLibrary("nativedirmonitor");
            sAvailable = true;
        } catch (UnsatisfiedLinkError e) {
            Log.logThrowable(e);
        }
    }
    
    /**
     * Creates the native monitor peer, wrapping the given listener.
     *
     * @param el called during callbacks, and also if the native monitor is not available
     */
    CurrentDirectoryMonitor(final DirectoryListener el)
    {
        if (!sAvailable) {
            // Without the native library the caller is told at once that monitoring is
            // unavailable, and fListener stays null.
            el.disconnected();
        }
        else {
            fListener = new DirectoryListener()
            {
                public void contentsChanged(File path)
                {
                    el.contentsChanged(path);
                }
                
                public void disconnected()
                {
                    // Frees the native peer before passing the loss on, so isConnected is already
                    // false when the caller hears of it.
                    dispose();
                    el.disconnected();
                }
            };
            synchronized (this) {
                // Assigned under the lock so synchronized readers see the peer handle.
                fMonitorPeer = nativeCreateMonitorPeer(fListener);
            }
        }
    }

    public synchronized boolean isConnected()
    {
        return fMonitorPeer != 0L;
    }

    /**
     * Return the listener that was installed on this monitor peer.
     *
     * @return the wrapping listener, or null if the native monitor is not available
     */
    public DirectoryListener getListener()
    {
        return fListener;
    }

    //
    // Via public interface
    //
    
    public synchronized void dispose()
    {
        if (sAvailable && fMonitorPeer != 0L) {
            // The field is cleared before the native call, so a second dispose, including one from
            // the disconnected callback, does nothing.
            long peer = fMonitorPeer;
            fMonitorPeer = 0L;
            nativeDisposeMonitorPeer(peer);
        }
    }

    public synchronized void addExplicitSubdirectory(File path)
    {
        // Calls made after dispose or disconnection are silently ignored.
        if (fMonitorPeer != 0L) {
            nativeAddExplicitSubdirectory(fMonitorPeer, path);
        }
    }
    
    public synchronized void removeExplicitSubdirectory(File path)
    {
        if (fMonitorPeer != 0L) {
            nativeRemoveExplicitSubdirectory(fMonitorPeer, path);
        }
    }

    //
    // Native calls
    //

    private static native long nativeCreateMonitorPeer (DirectoryListener el);
    private static native void nativeDisposeMonitorPeer (long monitorPeer);
    private static native void nativeAddExplicitSubdirectory (long monitorPeer, File path);
    private static native void nativeRemoveExplicitSubdirectory (long monitorPeer, File path);
}
