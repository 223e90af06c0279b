package com.mathworks.mlwidgets.explorer.model.realfs;

import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.NativeJava;
import com.mathworks.util.QueueEvent;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

/**
 * Recycles files through the native Windows recycle bin and reports the files
 * that no longer exist afterwards.
 */
public final class WindowsRecycleBin implements Runnable {

    /**
     * Return code from recycleFile that shows the file-name-too-long message.
     */
    private static final int ERROR_FILENAME_TOO_LONG = 124;

    private Component fComponent;
    private long fHwnd;
    private String fFiles;
    private AsyncReceiver<File> fReceiver;

    public WindowsRecycleBin( Component component, String files, AsyncReceiver<File> failedReceiver) {
        fComponent = component;
        fFiles = files;
        fReceiver = failedReceiver;
    }

    @Override
    public void run() {
        // Get a native handle to the component or parent
        if (fComponent != null && WindowsNativeRecycle.supportsParentedConfirmationDialog()) {
            // A zero handle leaves the dialog without an owner window. It is used when there is no
            // component or parenting is not supported.
            fHwnd = NativeJava.hWndFromComponent(fComponent);
        }
        else {
            fHwnd = 0;
        }
        // Call the native recycle method which will bring up the
        // confirmation dialog
        int error = NativeCfb.recycleFile(fHwnd, fFiles);
        if (error == ERROR_FILENAME_TOO_LONG){
            MJOptionPane.showMessageDialog( SwingUtilities.getRoot(fComponent),
                ExplorerResources.getString("delete.error.filenametoolong") );
        }
        //change back the mouse cursor
        QueueEvent.postQueueEvent(new QueueEvent(){
                public void dispatch(){
                    if(fComponent != null){
                        fComponent.setCursor(Cursor.getDefaultCursor());
                    }
                }
            });

        // Splits the same null-separated list. StringTokenizer skips empty tokens, so the trailing
        // null yields nothing. Any file missing afterwards is reported, whatever code recycleFile
        // returned.
        StringTokenizer st = new StringTokenizer(fFiles, "\0");
        while(st.hasMoreTokens()){
            String next = st.nextToken();
            File fileInString = new File(next);
            if(!fileInString.exists() && fReceiver != null){
                //Deleted mark
                fReceiver.receive(new File(next));
            }
        }
        // Called after all files have been checked, and only when a receiver was given.
        if(fReceiver != null){
            fReceiver.finished();
        }
    }
}
