/*
 * Tree item backed by a File, whose equality, ordering and hash all come from the file's absolute
 * path. The hash is computed when the file is set, and the directory flag is read from disk on
 * first use and cached. setFile recomputes the hash and clears the cached flag.
 */
package com.mathworks.mlwidgets.explorertree;

import java.io.File;

/**
 * ExplorerTreeItem that uses a File object as its model.
 */
public class FileTreeItem extends ExplorerTreeItem implements Comparable<FileTreeItem> {

    private File fFile;
    private int fHashCode;
    private Boolean fIsDirectory;

    public FileTreeItem(ExplorerTreeItem parent, final File argFile) {
        this (parent, new DefaultFileTreeItemManager(), argFile);
    }

    public FileTreeItem(ExplorerTreeItem parent, final DefaultFileTreeItemManager.LabelMode argLabelMode, final File argFile) {
        this(parent, new DefaultFileTreeItemManager(argLabelMode), argFile);
    }

    public FileTreeItem(ExplorerTreeItem parent, final ExplorerTreeItemManager argManager, final File argFile) {
        // The item is added to the parent only after its file and hash are set.
        super(null, argManager);
        fFile = argFile;
        // The hash of the absolute path, or 0 with no file, agrees with equals, which compares
        // absolute paths.
        fHashCode = fFile == null ? 0 : fFile.getAbsolutePath().hashCode();
        if (parent != null) {
            parent.addChild(this);
        }
    }

    public final File getFile() {
        return fFile;
    }

    public void setFile(final File argFile) {
        fFile = argFile;
        fHashCode = fFile == null ? 0 : fFile.getAbsolutePath().hashCode();
        // Clearing the cache makes isDirectory check the new file.
        fIsDirectory = null;
    }

    public boolean isDirectory() {
        // The disk is checked once and the result is kept, so later changes on disk are not seen;
        // a missing file gives false without caching.
        if (fIsDirectory == null) {
            if (fFile == null) {
                return false;
            }
            fIsDirectory = fFile.isDirectory();
        }
        return fIsDirectory;
    }

    public String toString() {
        return fFile.getAbsolutePath();
    }

    public int compareTo(final FileTreeItem argOther) {
        // The XOR is true when exactly one side has no file; the item without a file sorts after.
        if (getFile() == null ^ argOther.getFile() == null) {
            // only one of us has a file - sort the one with no file later
            return getFile() == null ? 1 : -1;
        }
        if (getFile() == null && argOther.getFile() == null) {
            return 0;
        }
        return getFile().getAbsolutePath().compareTo(argOther.getFile().getAbsolutePath());
    }

    public boolean equals(Object arg) {
        if (arg instanceof FileTreeItem) {
            // Equal means the same absolute path, or both without a file. Arguments of other types
            // fall back to the superclass.
            return compareTo((FileTreeItem) arg) == 0;
        }
        return super.equals(arg);
    }

    public int hashCode() {
        return fHashCode;
    }
}
