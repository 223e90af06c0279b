package com.mathworks.mlwidgets.explorer.model.realfs;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.io.File;

/**
 * Enables use of Window's native Delete dialog, with a parented
 * confirmation dialog whenever possible.
 */
public final class WindowsNativeRecycle {

    /**
     * Constructor is private. Use static methods to access functionality
     */
    private WindowsNativeRecycle() { }

    /**
     * Get whether the dialog can be parented on this platform.
     * @return true if dialog can be parented.
     */
    public static boolean supportsParentedConfirmationDialog() {
        // A parented dialog needs Windows. With several monitors, it also needs Vista or later.
        return PlatformInfo.isWindows() && (!MJUtilities.hasMultipleMonitors() || PlatformInfo.isWindowsVistaAndAbove());
    }

    /**
     * Deletes/recycles, using the Windows native recycle bin, the given array
     * of File(s).
     *
     * @param component the component the dialog will hang off from. It will be used to get a window handle.
     * @param filesToDelete the array of Files to delete
     * @param failedDeleteReceiver receives the files that no longer exist afterwards
     */
    static void windowsNativeDelete(final Component component, final File [] filesToDelete, AsyncReceiver<File> failedDeleteReceiver) {
        // Builds a double-null-terminated list: each path ends in a null, and one more null ends
        // the list. For files a and b this gives "a\0b\0\0". An empty array gives just "\0".
        StringBuilder fileString = new StringBuilder();

        for(File currentFile : filesToDelete) {
            fileString.append(currentFile.getAbsolutePath());
            fileString.append("\0");
        }

        fileString.append("\0");
        recycleFiles(component, fileString.toString(), failedDeleteReceiver);
    }

    private static void recycleFiles(final Component component, final String files, final AsyncReceiver<File> failedDeleteReceiver) {
        //Make delete not blocking
       WindowsRecycleBin recycleRunnable = new WindowsRecycleBin(component, files, failedDeleteReceiver);
       // Runs on a new thread so the caller is not blocked while the native confirmation dialog is
       // open. Results reach failedDeleteReceiver later, from that thread.
       Thread nonBlockingRecycle = new Thread(recycleRunnable);
       nonBlockingRecycle.start();
    }
}
