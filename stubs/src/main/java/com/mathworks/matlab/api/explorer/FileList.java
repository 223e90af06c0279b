// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.ParameterRunnable;

import java.io.IOException;

/**
 * The contents of one folder (or a search result), read asynchronously. The default methods fit a
 * list that is read afresh each time: it has nothing cached to refresh, never changes while
 * listened to, and is complete and idle at once.
 */
public interface FileList {
    FileSystemEntry getLocationEntry();

    boolean exists(FileLocation location);

    boolean hasFolders() throws IOException;

    boolean isEmpty() throws IOException;

    void readFilesAndFolders(AsyncReceiver<FileSystemEntry> receiver) throws IOException;

    void readFolders(AsyncReceiver<FileSystemEntry> receiver) throws IOException;

    void close();

    default boolean isSuitableForPollingNotifications() {
        return false;
    }

    /** Pauses reading; the handler receives the runnable that resumes it. */
    default void pause(ParameterRunnable<Runnable> restartReceiver) {
        restartReceiver.run(new Runnable() {
            public void run() {
            }
        });
    }

    default void refresh() {
    }

    /** The decorations of an entry of this list; null when the list keeps none. */
    default FileDecorations getDecorations(FileSystemEntry entry, ExtensionRegistry registry) {
        return null;
    }

    default void addChangeListener(FileListListener listener) {
    }

    default void removeChangeListener(FileListListener listener) {
    }

    default void setPaused(boolean pause) {
    }

    default boolean isPaused() {
        return false;
    }

    default void addCompletionOrCloseListener(Runnable runnable) {
        runnable.run();
    }

    default void runWhenIdle(Runnable runnable) {
        runnable.run();
    }
}
