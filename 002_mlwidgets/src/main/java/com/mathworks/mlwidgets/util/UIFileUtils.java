package com.mathworks.mlwidgets.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.FileEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class UIFileUtils {
    /**
     * Shared across the helper methods during one deleteOrRecycleFiles call and reset at its end,
     * so concurrent calls would see each other's answers.
     */
    private static boolean sCancelDelete = false;
    private static boolean sChangeAll = false;
    private static Matlab sMatlab;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.util.resources.RES_UIFileUtils");

    // Matlab is only created when it is available; it is needed to close models.
    static {
        if (Matlab.isMatlabAvailable()) {
            sMatlab = new Matlab();
        }
    }

    /**
     * Interface to be notified about file deletion events. client supplies this
     * interface to deleteOrRecycleFiles(..)
     */
    public interface RecycleBinObserver {

        /**
         * Notifies the client of file deletions/moves into the recycle bin with
         * a delete event.
         */
        void fileDeleted(final FileEvent e);

        /**
         * Notifies the client when the recycle bin operation has completed.
         */
        void update();

        /**
         * Notifies the client when a dialog to the user is shown or closed.
         */
        void alertingUser(boolean alertStatus);
    }

    /**
     * Sentinel for the "Yes to all" choice, kept apart from the JOptionPane result codes.
     */
    private static final int YES_TO_ALL = 100;

    /**
     * Deletes files (simple and directory). On Windows the files are moved to the
     * recycle bin unless deletion is forced or there are multiple monitors.
     * <p/>
     * Otherwise the files are deleted one by one after confirming with the user.
     */
    public static boolean deleteOrRecycleFiles(final java.awt.Component parentComponent,
                                               String title,
                                               final File[] files,
                                               final RecycleBinObserver fileDeletedObs,
                                               boolean forceDelete) {
        int result = JOptionPane.NO_OPTION;
        boolean success = true;
        if (title == null)
            title = sRes.getString("dialogDelete.Title");

        // Recycling runs on a background thread and returns at once, so success stays true here
        // whatever the native call does.
        if ((files.length > 0) && (PlatformInfo.isWindows()) && (!forceDelete) && (!MJUtilities.hasMultipleMonitors())) {
            if (parentComponent != null)
                setWaitCursorOnEventThread(true, parentComponent);
            // send strings with filenames to JNI
            String tempStr;
            StringBuffer stringBuf = new StringBuffer();
            for (int i = 0; i < files.length; i++) {
                stringBuf.append(files[i].getAbsolutePath());
                // Each path ends with '\0', and the extra '\0' after the loop ends the list, e.g.
                // "C:\a.m\0C:\b\0\0".
                stringBuf.append('\0');
                // Models are closed before their files are handed to the recycle bin.
                if (files[i].getName().endsWith(".mdl")) {
                    closeModelSystem(files[i].getName());
                }
            }
            stringBuf.append('\0');
            tempStr = stringBuf.toString();
            recycleFiles(parentComponent, tempStr, fileDeletedObs);
        } else {
            // get user input and individually delete the files.  When the
            // directories are not empty, delete files in the respective
            // directories and make sure that the user is asked for permission.
            if (files.length > 0) {
                if (parentComponent != null)
                    setWaitCursorOnEventThread(true, parentComponent);
                boolean changePermission = false;
                for (int i = 0; i < files.length; i++) {
                    if (!sCancelDelete) {
                        if (files[i].exists()) {
                            // After "Yes to all" the prompt is skipped and result stays YES_TO_ALL
                            // for the rest of the loop.
                            if (!changePermission) {
                                if (fileDeletedObs != null)
                                    fileDeletedObs.alertingUser(true);
                                final Object[] args = {files[i].getName()};
                                final String strMsg = MessageFormat.format(sRes.getString("dialog.Delete"), args);
                                final String[] options = {sRes.getString("dialog.Yes"),
                                        sRes.getString("dialog.YesToAll"),
                                        sRes.getString("dialog.No"),
                                        sRes.getString("dialog.Cancel")};
                                result = MJOptionPane.showOptionDialog(SwingUtilities.windowForComponent(parentComponent),
                                        strMsg,
                                        title,
                                        JOptionPane.YES_NO_CANCEL_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        null, options,
                                        sRes.getString("dialog.Yes"));
                                // Maps the index of the chosen button in options to a result code;
                                // closing the dialog (-1) falls into the final branch as cancel.
                                if (result == 0) {
                                    result = JOptionPane.YES_OPTION;
                                } else if (result == 1) {
                                    result = YES_TO_ALL;
                                } else if (result == 2) {
                                    result = JOptionPane.NO_OPTION;
                                } else {
                                    result = JOptionPane.CANCEL_OPTION;
                                }

                                if (fileDeletedObs != null)
                                    fileDeletedObs.alertingUser(false);

                            }
                            if ((!changePermission && (result == JOptionPane.NO_OPTION)) || (result == JOptionPane.CANCEL_OPTION)) {
                                success = false;
                            } else {
                                // A directory that still has contents fails delete, so it falls
                                // through to deleteDirectory; unwritable entries go to the
                                // read-only prompt.
                                if (files[i].canWrite() && files[i].delete()) {
                                    success = true;
                                } else {
                                    if (files[i].isDirectory() && files[i].canWrite()) {
                                        success = deleteDirectory(files[i], fileDeletedObs, parentComponent, title);
                                    } else {
                                        success = deleteReadOnlyFile(files[i], fileDeletedObs, parentComponent, title);
                                    }
                                }
                            }
                            if (success) {
                                if (files[i].getName().endsWith(".mdl")) {
                                    closeModelSystem(files[i].getName());
                                }
                                if (fileDeletedObs != null)
                                    fileDeletedObs.fileDeleted(new FileEvent(parentComponent, 6, files[i].getAbsolutePath()));
                            }
                        }
                        // Once YES_TO_ALL is set, no later file is prompted; cancel stops all
                        // remaining files.
                        if (result == YES_TO_ALL) {
                            changePermission = true;
                        } else if (result == JOptionPane.CANCEL_OPTION || result == -1) //-1 -> if dialog is closed directly then cancel is invoked.
                        {
                            sCancelDelete = true;
                        }
                        // The wait cursor is cleared after each file, since each prompt may be
                        // followed by slow deletion.
                        if (parentComponent != null)
                            setWaitCursorOnEventThread(false, parentComponent);
                    }
                }
            }
        }
        // Reset so the next call prompts again from scratch.
        sChangeAll = false;
        sCancelDelete = false;
        return success;
    }

    // this defines a little runnable that calls the native function to move the
    // files to the recycle bin off the event thread.
    private static class WindowsRecycleBin implements Runnable {
        private Component fComponent = null;
        private long fhWnd = 0;
        private String fFiles = null;
        private RecycleBinObserver fObs;

        private WindowsRecycleBin(final Component component, final String files,
                                  final RecycleBinObserver obs) {
            fComponent = component;
            // The window handle is looked up on the calling thread; if it is 0 nothing is
            // recycled, but observers are still notified.
            fhWnd = NativeJava.hWndFromComponent(component);
            fFiles = files;
            fObs = obs;
        }

        public void run() {
            if (0 != fhWnd) {
                NativeJava.recycleFile(fhWnd, fFiles);
            }
            // must put the next call on the event queue when done.
            QueueEvent.postQueueEvent(new QueueEvent() {
                public void dispatch() {
                    if (fObs != null)
                        fObs.update();
                    if (fComponent != null)
                        fComponent.setCursor(Cursor.getDefaultCursor());
                }
            });

            // once that's done, check if any files were deleted, and if they were,
            // notify the client to do appropriate things.
            StringTokenizer tok = new StringTokenizer(fFiles, "\0");
            while (tok.hasMoreTokens()) {
                String path = tok.nextToken();
                // see if it was deleted by looking at the file system.
                File f = new File(path);
                if (!f.exists()) {
                    if (fObs != null)
                        fObs.fileDeleted(new FileEvent(this, 6, path));
                }
            }
        }
    }

    private static void recycleFiles(final Component component, final String files, final RecycleBinObserver obs) {
        WindowsRecycleBin wrb = new WindowsRecycleBin(component, files, obs);
        new Thread(wrb).start();
    }

    /**
     * Deletes read only files after acknowledgement from the user.
     */
    private static boolean deleteReadOnlyFile(File file, RecycleBinObserver obs, Component component, String title) {
        boolean success = true;
        // Cleared only when the file stays unwritable after the attribute change, which adds the
        // permission error.
        boolean changePermission = true;

        int result = JOptionPane.NO_OPTION;
        // A cancel seen earlier in this run answers NO without prompting; sChangeAll answers YES.
        if (sChangeAll) {
            result = JOptionPane.YES_OPTION;
        } else if (sCancelDelete) {
            result = JOptionPane.NO_OPTION;
        } else {
            final Object[] args = {file.getPath()};
            final String strMsg = MessageFormat.format(sRes.getString("error.NoWritePermissionToDelete"), args);
            result = alertUser(strMsg,
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, component, title, obs);
        }
        if (result == JOptionPane.NO_OPTION) {
            success = false;
        } else if (result == JOptionPane.CANCEL_OPTION || result == -1) //-1 -> if dialog is closed directly then cancel is invoked.
        {
            success = false;
            sCancelDelete = true;
        } else {
            // Any accepting answer other than plain YES sets sChangeAll, so later read-only files
            // are not asked about until the outer call resets it.
            if (result != JOptionPane.YES_OPTION) {
                sChangeAll = true;
            }

            // try to make the file writable
            NativeJava.changeFileAttribute(file.getPath(), "w");

            if (file.canWrite()) {
                boolean isEmpty = false;
                int numberFilesInDir = 0;

                if (file.isDirectory()) {
                    isEmpty = true;
                    numberFilesInDir = file.list().length;
                }

                // isEmpty is true for any directory, so a directory with entries is recursed into
                // and other files are deleted directly.
                if (isEmpty && (numberFilesInDir > 0)) {
                    success = deleteDirectory(file, obs, component, title);
                } else {
                    success = file.delete();
                    if (success && obs != null) {
                        obs.fileDeleted(new FileEvent(component, 6, file.getAbsolutePath()));
                    }
                }
            } else {
                changePermission = false;
            }

            // if the file is in use display proper msg, and skip it
            if (!(success)) {
                final String strMsg = MessageFormat.format(sRes.getString("error.CannotDeleteInUse"), new Object[]{file.getPath()});
                alertUser(strMsg, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, component, title, obs);
            }

            // if the file is unable to change the write permission the msg
            // box should be shown and it doesnt have to progress further
            if (!changePermission) {
                final Object[] args = {file.getPath()};
                final String strMsg = MessageFormat.format(sRes.getString("error.NotAbleToChangePermission"), args);
                alertUser(strMsg, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, component, title, obs);
                success = false;
            }
        }
        return success;
    }

    /**
     * Deletes the directory and its contents, asking the user about read-only files.
     */
    public static boolean deleteDirectory(File dir, RecycleBinObserver obs, Component component, String title) {
        boolean success = true;
        String dirName = dir.getPath();
        String[] fileNames = dir.list();
        int count = fileNames.length;
        // A file that fails delete is retried as a directory, or as read-only after a prompt; any
        // failure, including in a subdirectory, clears success.
        if ((count > 0) && (dir.canWrite())) {
            for (int i = 0; i < count; i++) {
                File temp = new File(dirName, fileNames[i]);
                //check if the file is already deleted
                if ((temp.exists()) && (temp.canWrite())) {
                    if (!temp.delete()) {
                        if (temp.isDirectory()) {
                            success &= deleteDirectory(temp, obs, component, title);
                        } else {
                            success &= deleteReadOnlyFile(temp, obs, component, title);
                        }
                    } else {
                        if (obs != null)
                            obs.fileDeleted(new FileEvent(component, 6, temp.getAbsolutePath()));
                    }
                } else if ((temp.exists()) && (!temp.canWrite())) {
                    success &= deleteReadOnlyFile(temp, obs, component, title);
                }
            }
            // The directory is removed only when every read-only entry was handled.
            if (success) {
                success = dir.delete();
            }
        } else if (dir.canWrite()) {
            dir.delete();
        } else {
            success = deleteReadOnlyFile(dir, obs, component, title);
        }
        return success;
    }

    /**
     * Sets the wait or default cursor on the component, always on the event
     * dispatch thread.
     */
    private static void setWaitCursorOnEventThread(final boolean wait, final Component component) {
        // Re-posts itself to the event thread when called from elsewhere, so the cursor is only
        // changed there.
        if (SwingUtilities.isEventDispatchThread()) {
            if (wait) {
                component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            } else {
                component.setCursor(Cursor.getDefaultCursor());
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setWaitCursorOnEventThread(wait, component);
                }
            });
        }
    }

    /**
     * Close system if a system is being deleted.
     */
    public static void closeModelSystem(String model) {
        // Strips the four-character ".mdl" suffix, e.g. "vdp.mdl" becomes "vdp". Needs sMatlab,
        // which is set only when MATLAB is available.
        assert model.endsWith(".mdl");
        String system = model.substring(0, model.length() - 4);
        sMatlab.evalNoOutput("close_system('" + StringUtils.quoteSingleQuotes(system) + "');");
    }

    /**
     * Returns the dialog result, -1 when the dialog is closed directly, and brackets the dialog
     * with alertingUser calls.
     */
    private static int alertUser(final Object strMsg, final int OptionSelect, final int MessageSelect, Component component, String title, final RecycleBinObserver obs) {
        // tell the observer that we're showing a message, so it can ignore some events.
        if (obs != null)
            obs.alertingUser(true);

        int x = MJOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(component), strMsg, title, OptionSelect, MessageSelect);
        // tell the observer we're done showing the message so it can start respecting events again
        if (obs != null)
            obs.alertingUser(false);

        return x;
    }
}
