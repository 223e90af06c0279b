// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import com.mathworks.cfbutils.FileSystemNotificationUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FileSystemUtils {
    private static final Notifier sNotifier = new Notifier();

    private FileSystemUtils() {
    }

    /** The one notifier through which the desktop tells its parts about file changes it made. */
    public static Notifier getFileSystemNotifier() {
        return sNotifier;
    }

    /** Passes each reported change on to the registered listeners. */
    public static final class Notifier {
        private final List<FileSystemListener> fListeners = new CopyOnWriteArrayList<FileSystemListener>();

        private Notifier() {
        }

        public void addFileSystemListener(FileSystemListener listener) {
            fListeners.add(listener);
        }

        public void removeFileSystemListener(FileSystemListener listener) {
            fListeners.remove(listener);
        }

        public void created(File file) {
            for (FileSystemListener listener : fListeners) {
                listener.fileCreated(file);
            }
        }

        public void moved(File from, File to) {
            for (FileSystemListener listener : fListeners) {
                listener.fileMoved(from, to);
            }
        }

        public void deleted(File file) {
            for (FileSystemListener listener : fListeners) {
                listener.fileDeleted(file);
            }
        }

        public void changed(File file) {
            for (FileSystemListener listener : fListeners) {
                listener.fileChanged(file);
            }
        }

        /** Passes the files that a polling pass found changed on to the polling listeners. */
        public void pollingDetectedChange(PollingChangeNotification notification) {
            if (notification != null) {
                FileSystemNotificationUtils.firePollingChange(notification.getChangedFiles());
            }
        }
    }
}
