// Stand-in for the platform's file-system access layer for the Current Folder (com.mathworks.cfbutils), written from its callers.
package com.mathworks.cfbutils;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Where the desktop's parts report the file changes they make, and listen for them. */
public final class FileSystemNotificationUtils {
    private static final List<FileSystemListener> sListeners = new CopyOnWriteArrayList<FileSystemListener>();
    private static final List<FileSystemPollingChangeListener> sPollingListeners =
            new CopyOnWriteArrayList<FileSystemPollingChangeListener>();

    private FileSystemNotificationUtils() {
    }

    public static void addFileSystemListener(FileSystemListener listener) {
        sListeners.add(listener);
    }

    public static void removeFileSystemListener(FileSystemListener listener) {
        sListeners.remove(listener);
    }

    public static void addPollingChangeListener(FileSystemPollingChangeListener listener) {
        sPollingListeners.add(listener);
    }

    public static void removePollingChangeListener(FileSystemPollingChangeListener listener) {
        sPollingListeners.remove(listener);
    }

    public static void created(File file) {
        for (FileSystemListener listener : sListeners) {
            listener.fileCreated(file);
        }
    }

    public static void deleted(File file) {
        for (FileSystemListener listener : sListeners) {
            listener.fileDeleted(file);
        }
    }

    public static void changed(File file) {
        for (FileSystemListener listener : sListeners) {
            listener.fileChanged(file);
        }
    }

    public static void moved(File from, File to) {
        for (FileSystemListener listener : sListeners) {
            listener.fileMoved(from, to);
        }
    }

    /** Tells the polling listeners which files a polling pass found changed. */
    public static void firePollingChange(List<Path> changedFiles) {
        if (changedFiles.isEmpty()) {
            return;
        }
        FileSystemPollingChangeNotification notification = new FileSystemPollingChangeNotification(changedFiles);
        for (FileSystemPollingChangeListener listener : sPollingListeners) {
            listener.pollingDetectedChange(notification);
        }
    }
}
