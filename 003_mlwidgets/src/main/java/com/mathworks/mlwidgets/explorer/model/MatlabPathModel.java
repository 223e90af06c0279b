/*
 * Mirrors the MATLAB search path and current folder as FileLocation values for a single shared
 * instance. Both are loaded lazily and refreshed whenever MatlabPath fires an action event, and
 * each refresh tells property change listeners under "path" or "current-folder". prepend and
 * remove send the request to MatlabPath and run the caller's runnable on completion; they never
 * touch the cached set, which changes only through updatePath.
 */
package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.FileLocation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class provides access to read and write the MATLAB path. The path returned
 * from this model is a copy, so it is not changed later by this model.
 */
public final class MatlabPathModel implements WritablePathModel {
    private final PropertyChangeSupport fPropertySupport;
    /**
     * Held as a set, so getPath's list has no duplicates and no defined order.
     */
    private final Set<FileLocation> fPath;
    private FileLocation fCurrentFolder;

    /**
     * Created eagerly, which registers the MatlabPath listener as soon as the class initializes.
     */
    private final static MatlabPathModel sInstance = new MatlabPathModel();

    public static MatlabPathModel getInstance() {
        return sInstance;
    }

    private MatlabPathModel() {
        fPath = new HashSet<FileLocation>();

        fPropertySupport = new PropertyChangeSupport(this);
        MatlabPath.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                // A "CWD_CHANGE" command refreshes only the current folder; any other command
                // reloads the whole path.
                if (actionEvent.getActionCommand().equals("CWD_CHANGE")) {
                    updateCurrentFolder();
                } else {
                    updatePath();
                }
            }
        });
    }

    public boolean isActive() {
        // Active only while MATLAB reports a non-empty current folder.
        return MatlabPath.getCWD() != null && MatlabPath.getCWD().length() > 0;
    }

    public synchronized boolean contains(final FileLocation location, final boolean includeCurrentFolder) {
        // The current folder counts only when the caller asks for it; otherwise only path entries
        // match.
        return (includeCurrentFolder && getCurrentFolder() != null
                    && getCurrentFolder().equals(location)) || fPath.contains(location);
    }

	public synchronized FileLocation getCurrentFolder() {
        // Lazy load: while inactive the field stays null, so each call tries again.
        if (fCurrentFolder == null && isActive()) {
            updateCurrentFolder();
        }
        return fCurrentFolder;
    }

	public synchronized List<FileLocation> getPath() {
        // An empty set is treated as not loaded yet, so a path that really is empty is reloaded on
        // every call.
        if (fPath.isEmpty()) {
            updatePath();
        }
        return new ArrayList<FileLocation>(fPath);
    }

	public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }

	public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(propertyName, listener);
    }

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(propertyName, listener);
    }

	private synchronized void updatePath() {
        final ArrayList<FileLocation> oldPath = new ArrayList<FileLocation>(fPath);
        fPath.clear();
        for (MatlabPath.PathEntry e : MatlabPath.getPathEntries()) {
            fPath.add(new FileLocation(e.getCurrentlyResolvedPath()));
        }

        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so a reload that yields the same list in the same order sends no event.
        fPropertySupport.firePropertyChange("path", oldPath, new ArrayList<FileLocation>(fPath));
    }

	private synchronized void updateCurrentFolder() {
        final FileLocation oldCurrentFolder = fCurrentFolder;
        final String newCurrentFolderString = MatlabPath.getCWD();
        if (newCurrentFolderString == null || newCurrentFolderString.length() == 0) {
            fCurrentFolder = null;
        } else {
            fCurrentFolder = new FileLocation(newCurrentFolderString);
        }

        // An unchanged non-null folder sends no event, but a change from null to null still fires.
        fPropertySupport.firePropertyChange("current-folder", oldCurrentFolder, fCurrentFolder);
    }

    /**
     * Converts in the collection's iteration order, one string per location, sized by the
     * collection.
     */
    private static String[] toStrings(final Collection<FileLocation> collection) {
        final String[] strings = new String[collection.size()];

        final Iterator<FileLocation> iterator = collection.iterator();
        for (int i = 0; i < strings.length; i++) {
            strings[i] = iterator.next().toString();
        }
        
        return strings;
    }

    /**
     * The runnable runs when MatlabPath reports completion; the completion arguments are ignored.
     */
    public void prepend(final Collection<FileLocation> fileLocations, final Runnable runnable) {
        MatlabPath.prepend(toStrings(fileLocations), new CompletionWrapper(runnable));
    }

    public void remove(final Collection<FileLocation> fileLocations, final Runnable runnable) {
        MatlabPath.remove(toStrings(fileLocations), new CompletionWrapper(runnable));
    }

    /**
     * Adapts a plain Runnable to the CompletionObserver callback that MatlabPath expects.
     */
    private static class CompletionWrapper implements CompletionObserver {
        private final Runnable fCompletion;

        CompletionWrapper(final Runnable runnable) {
            fCompletion = runnable;
        }

        public void completed(final int i, final Object o) {
            fCompletion.run();
        }
    }
}
