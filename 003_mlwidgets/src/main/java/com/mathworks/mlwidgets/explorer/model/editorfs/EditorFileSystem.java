/*
 * Presents the files open in the editor, together with every folder above them, as a file system.
 * One shared instance maps each open file's location to an EditorConnection. The connection tracks
 * that editor's dirty flag and last state-change time, and re-keys itself when the editor is
 * renamed. Editor open and close events add and remove map entries, and each change clears a
 * cached set of files and folders, which getCompleteSetOfFilesAndFolders rebuilds lazily. All of
 * this state is guarded by fLock. File contents and lengths come from the open editor when it can
 * be locked, and from the real file system otherwise.
 */
package com.mathworks.mlwidgets.explorer.model.editorfs;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplication;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.explorer.model.DefaultRecursiveSearchList;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.util.Predicate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

public final class EditorFileSystem implements FileSystem {

    /**
     * May be null when no editor application is available, and every use checks for that.
     */
    private static final EditorApplication EDITOR = MLEditorServices.getEditorApplication();

    private final Map<FileLocation, EditorConnection> fEditorConnections = new HashMap<FileLocation, EditorConnection>();
    /**
     * Built when the class loads. The constructor only posts work to the event dispatch thread, so
     * the map stays empty until that work runs.
     */
    private static final EditorFileSystem EDITOR_FILE_SYSTEM = new EditorFileSystem();

    /**
     * Guards the connection map, the cached set and each connection's location, dirty flag and
     * timestamp.
     */
    private final Object fLock = new Object();

    /**
     * Cache of the files open in the editor together with their ancestor folders;
     * null when it has to be rebuilt.
     */
    private Set<FileLocation> fCompleteSetOfFilesAndFolders;

    private EditorFileSystem() {
        initializeEditorFileMap();
    }

    public static EditorFileSystem getInstance() {
        return EDITOR_FILE_SYSTEM;
    }

    /*
     * Registers the editors that are currently open and listens for editors being
     * opened or closed, on the event dispatch thread.
     */
    private void initializeEditorFileMap() {

        // Running later on the event dispatch thread means that callers who arrive before this
        // runs see only ROOT.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                List<Editor> openEditors = (EDITOR == null) ? new ArrayList<Editor>() : EDITOR.getOpenEditors();
                for (Editor editor : openEditors) {
                    addToMapOfOpenEditors(editor);
                }

                if (EDITOR != null) {
                    EDITOR.addEditorApplicationListener(new EditorApplicationListener() {

                        public void editorOpened(Editor editor) {
                            addToMapOfOpenEditors(editor);
                        }

                        public void editorClosed(Editor editor) {
                            removeFromSetOfOpenEditors(editor);
                        }
                    });
                }
            }
        });
    }

    /**
     * The connection is keyed by the editor's current long name. Opening a path that is already
     * mapped replaces the old connection.
     */
    private void addToMapOfOpenEditors(Editor editor) {
        synchronized (fLock) {
            EditorConnection value = new EditorConnection(editor);
            fEditorConnections.put(value.getLocation(), value);
            invalidateFileListCache();
        }
    }

    /**
     * Returns null when the location has no open editor.
     */
    private Editor getEditor(FileLocation file) {
        final Editor rv;
        synchronized (fLock) {
            EditorConnection cxn = fEditorConnections.get(file);
            rv = (cxn == null) ? null : cxn.getEditor();
        }
        return rv;
    }

    /**
     * Every caller holds fLock. The next call to getCompleteSetOfFilesAndFolders rebuilds the set.
     */
    private void invalidateFileListCache() {
        fCompleteSetOfFilesAndFolders = null;
    }

    private void removeFromSetOfOpenEditors(FileLocation file) {
        synchronized (fLock) {
            fEditorConnections.remove(file);
            invalidateFileListCache();
        }
    }

    private void removeFromSetOfOpenEditors(Editor editor) {
        // The key is the editor's long name at close time. A renamed editor was already re-keyed
        // to that name, so the removal finds it.
        removeFromSetOfOpenEditors(new FileLocation(editor.getLongName()));
    }

    @Override
    public boolean exists(FileLocation location) {
        boolean rv;
        try {
            // Any failure while building the set is treated as the location not existing.
            rv = location.equals(FileLocation.ROOT) || getCompleteSetOfFilesAndFolders().contains(location);
        }
        catch (Exception e) {
            rv = false;
        }

        return rv;
    }

    @Override
    public FileSystemEntry getEntry(FileLocation file) throws IOException {
        // A location in the set that is an open file gets the file form, with the editor's text
        // length and last change time. Any other member of the set is an ancestor folder.
        synchronized (fLock) {
            if (file.equals(FileLocation.ROOT)) {
                return FileSystemEntryFactory.createBasicFileSystemEntry(
                        this, file, false, true, 0l, 0l, 0l, true);

            }
            else if (!getCompleteSetOfFilesAndFolders().contains(file)) {
                throw new IOException(file + " does not exist");
            }
            else if (getOpenEditorFileLocations().contains(file)) {
                return FileSystemEntryFactory.createBasicFileSystemEntry(
                        this, file, true, false, getEditorTextLength(file),
                        getDateOfLastStateChange(file), 0l, false);
            }
            else {
                return FileSystemEntryFactory.createBasicFileSystemEntry(
                        this, file, true, true, 0l, 0l, 0l, true);
            }
        }
    }

    private Set<FileLocation> getOpenEditorFileLocations() {
        synchronized (fLock) {
            // Returns a copy, so callers can iterate over it without holding fLock.
            return new HashSet<FileLocation>(this.fEditorConnections.keySet());
        }
    }

    /**
     * Gives 0 when the file is not open, or when its state has not changed since the editor was
     * opened, because the timestamp is set only by updateState.
     */
    private long getDateOfLastStateChange(FileLocation file) {
        synchronized (fLock) {
            EditorConnection rv = this.fEditorConnections.get(file);
            return (rv == null) ? 0l : rv.getLastStateChangeTime();
        }
    }

    /**
     * If the editor is gone or cannot be locked, this falls back to the size of the file on disk,
     * and that lookup can throw IOException.
     */
    private long getEditorTextLength(FileLocation file) throws IOException {
        final Editor editor = getEditor(file);
        if (editor != null && editor.lockIfOpen()) {
            try {
                return editor.getLength();
            }
            finally {
                editor.unlock();
            }
        }

        return RealFileSystem.getInstance().getEntry(file).getSize();
    }

    /**
     * Returns null when there is no editor application, the file is not open, or the lock fails.
     * getInputStream then reads from disk.
     */
    private String getEditorText(FileLocation file) {
        if (EDITOR != null) {
            final Editor editor = getEditor(file);
            if (editor != null && editor.lockIfOpen()) {

                try {
                    return editor.getText();
                }
                finally {
                    editor.unlock();
                }
            }
        }

        return null;
    }

    @Override
    public InputStream getInputStream(FileLocation file) throws IOException {
        final String editorText = getEditorText(file);
        if (editorText == null) {
            return RealFileSystem.getInstance().getInputStream(file);

        }
        else {
            // Uses the platform default charset, so the stream's bytes can differ from the file on
            // disk.
            byte[] bytes = editorText.getBytes();
            return new ByteArrayInputStream(bytes, 0, bytes.length);
        }
    }

    /**
     * The {@link EditorFileSystem} does not contains any shortcuts or links.
     */
    @Override
    public FileSystemEntry followShortcutOrLink(FileSystemEntry entry) throws IOException {
        return entry;
    }

    @Override
    public FileList getList(FileLocation location) throws IOException {
        // A location outside the editor set is wrapped as a real-file-system entry. EditorFileList
        // then finds that location missing and lists nothing.
        return new EditorFileList(this, exists(location) ? getEntry(location) : RealFileSystem.getInstance().getEntry(location));
    }

    @Override
    public FileList search(FileLocation location, SearchCriteria criteria, Predicate<FileSystemEntry> filter) throws IOException {
        // Resolves the starting entry the same way getList does before searching recursively.
        return new DefaultRecursiveSearchList(this, exists(location) ? getEntry(location) : RealFileSystem.getInstance().getEntry(location), criteria, filter);
    }

    @Override
    public boolean isReadOnly(FileLocation file) {
        return false;
    }

    @Override
    public FileSystemTransaction createTransaction() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public String encodeName(String name) {
        return name;
    }

    @Override
    public String decodeName(String name) {
        return name;
    }

    /**
     * Only a location with a live connection can be dirty. Ancestor folders and unknown locations
     * report false.
     */
    public boolean isDirty(FileLocation file) {
        if (!exists(file)) {
            return false;
        }
        else {
            synchronized (fLock) {
                EditorConnection cxn = fEditorConnections.get(file);
                return (cxn != null) && cxn.isDirty();
            }
        }
    }

    /**
     * Rebuilds only after an invalidation. Each open file is added, followed by its parents
     * upward, until a location has no parent or a location is already present. Example: opening
     * /a/b/c.m then /a/b/d.m adds c.m, /a/b and the folders above them for the first file, but
     * adds only d.m for the second, because adding /a/b fails. A copy is returned so callers never
     * see later rebuilds.
     */
    Set<FileLocation> getCompleteSetOfFilesAndFolders() {
        synchronized (fLock) {
            if (fCompleteSetOfFilesAndFolders == null) {
                fCompleteSetOfFilesAndFolders = new HashSet<FileLocation>();
                fCompleteSetOfFilesAndFolders.add(FileLocation.ROOT);
                for (FileLocation location : getOpenEditorFileLocations()) {
                    while (true) {
                        if (location.getParent() == null) {
                            break;
                        }
                        else if (!fCompleteSetOfFilesAndFolders.add(location)) {
                            break;
                        }
                        else {
                            location = location.getParent();
                        }
                    }
                }
            }

            return new HashSet<FileLocation>(fCompleteSetOfFilesAndFolders);
        }
    }

    /**
     * The predicate calls isDirty on each test, so it reflects the editor state at the moment it
     * is evaluated.
     */
    public Predicate<FileLocation> getDirtyPredicate() {
        return new Predicate<FileLocation>() {
            @Override
            public boolean accept(FileLocation location) {
                return isDirty(location);
            }
        };
    }

    /**
     * Ties one editor to its current location and caches its dirty flag and time of last state
     * change. Its listener keeps these up to date.
     */
    private class EditorConnection {

        private final Editor iEditor;
        private FileLocation iLocation;
        private boolean iDirty;
        private long iLastStateChangeTime;

        EditorConnection(Editor editor) {
            iEditor = editor;

            // The location and dirty flag are captured under fLock, so readers of the map see a
            // consistent pair.
            synchronized (fLock) {
                iLocation = new FileLocation(iEditor.getLongName());
                iDirty = iEditor.isDirty();
            }

            iEditor.addEventListener(new EditorEventListener() {

                public void eventOccurred(EditorEvent eventType) {
                    // A dirty-state change refreshes the flag and stamps the current time, which
                    // getEntry reports as the modification date.
                    if (eventType.equals(EditorEvent.DIRTY_STATE_CHANGED)) {

                        updateState();
                    }
                    else if (eventType.equals(EditorEvent.RENAMED)) {

                        // A rename moves this connection from its old key to the new long name and
                        // clears the cached set, all under the lock.
                        synchronized (fLock) {
                            FileLocation previous = iLocation;
                            iLocation = new FileLocation(iEditor.getLongName());

                            // Only drop the old entry if it still belongs to this connection.
                            if (fEditorConnections.containsKey(previous) &&
                                fEditorConnections.get(previous).equals(EditorConnection.this)) {
                                fEditorConnections.remove(previous);
                            }

                            // If another connection already used the new location, this put
                            // replaces it.
                            fEditorConnections.put(iLocation, EditorConnection.this);
                            invalidateFileListCache();
                            updateState();
                        }
                    }
                }
            });
        }

        private void updateState() {
            synchronized (fLock) {
                iDirty = iEditor.isDirty();
                // Milliseconds since the epoch.
                iLastStateChangeTime = new Date().getTime();
            }
        }

        /**
         * Read without the lock. addToMapOfOpenEditors calls this while it already holds fLock.
         */
        FileLocation getLocation() {
            return iLocation;
        }

        Editor getEditor() {
            return iEditor;
        }

        long getLastStateChangeTime() {
            synchronized (fLock) {
                return iLastStateChangeTime;
            }
        }

        boolean isDirty() {
            synchronized (fLock) {
                return iDirty;
            }
        }
    }
}
