package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.util.StringTokenizer;

/**
* LIFECYCLE: helper class used to move files to the recycle bin.
*/
final class WindowsNativeRecycle
{
    private WindowsNativeRecycle()
    {
    }

    /**
     * EFFECTS: Windows only. Returns true iff both windows is present, and we can delete files using the windows
     * implementation of recycle bin.
     */
    static boolean supportsNativeConfirmationDialog()
    {
        return PlatformInfo.isWindows();
    }

    /**
     * EFFECTS: Windows only. Returns true iff this version of windows supports parented dialogs, in which a
     * confirmation dialog is associated to a specific frame. This is not true in Windows XP unless there is one
     * monitor.
     */
    static boolean supportsParentedConfirmationDialog()
    {
        return PlatformInfo.isWindows() && (!MJUtilities.hasMultipleMonitors() || PlatformInfo.isWindowsVista());
    }

    /**
     * EFFECTS: Moves [files] to the recycle bin on a background thread, then restores the default cursor of
     * [component]. Every file that no longer exists afterwards is passed to [errorReceiver].
     */
    static void windowsNativeDelete(final Component component, File[] files,
                                                final AsyncReceiver<File> errorReceiver)
    {
        StringBuilder fileList = new StringBuilder();
        for (File file : files) {
            fileList.append(file.getAbsolutePath());
            fileList.append("\u0000");   // Delimiter
        }
        // An extra delimiter terminates the list
        fileList.append("\u0000");

        recycleFiles(component, fileList.toString(), errorReceiver);
    }

    private static void recycleFiles(Component source, String docs,  AsyncReceiver<File> errorReceiverHandler)
    {
        WindowsRecycleBin recycleBin = new WindowsRecycleBin(source, docs, errorReceiverHandler);
        (new Thread(recycleBin)).start();
    }

    /**
     * LIFECYCLE: Runnable class used by `recycleFiles` to move files to the recycle bin.
     */
    private static class WindowsRecycleBin implements Runnable
    {

        private Component fComponent;
        private long fhWnd;
        private String fFiles;
        private AsyncReceiver<File> fReceiver;

        private WindowsRecycleBin(Component component, String files, AsyncReceiver<File> errorReceiver)
        {
            fComponent = component;
            fhWnd = NativeJava.hWndFromComponent(component);
            fFiles = files;
            fReceiver = errorReceiver;
        }

        public void run()
        {
            if (fhWnd != 0) {
                if (!supportsParentedConfirmationDialog()) {
                    fhWnd = 0;
                }

                NativeJava.recycleFile(fhWnd, fFiles);
            }

            QueueEvent.postQueueEvent(new QueueEvent()
            {
                public void dispatch()
                {
                    if (fComponent != null) {
                        fComponent.setCursor(Cursor.getDefaultCursor());
                    }
                }
            });

            StringTokenizer st = new StringTokenizer(fFiles, "\u0000");
            while (st.hasMoreTokens()) {
                String docLoc = st.nextToken();
                if (!(new File(docLoc)).exists()) {
                    if (fReceiver != null) {
                        fReceiver.receive(new File(docLoc));
                    }
                }
            }

            if (fReceiver != null) {
                fReceiver.finished();
            }
        }
    }
}
