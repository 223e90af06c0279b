// Stand-in for the platform's widgets (com.mathworks.widgets): an unchangeable set of files and folders, written from its callers.
package com.mathworks.widgets;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A set of files and folders that is never changed: add and remove return a new set. In the
 * AUTO_INCLUDE_FOLDER_FILES mode a folder of the set brings in the files directly inside it; in
 * the EXPLICIT mode the set holds only what was added.
 */
public final class FileHierarchy
{
    public enum Mode { AUTO_INCLUDE_FOLDER_FILES, EXPLICIT }

    private final Mode fMode;
    private final Set<File> fEntries;

    public FileHierarchy(Mode mode)
    {
        this(mode, new LinkedHashSet<File>());
    }

    private FileHierarchy(Mode mode, Set<File> entries)
    {
        fMode = mode;
        fEntries = entries;
    }

    private FileHierarchy with(Set<File> entries)
    {
        return new FileHierarchy(fMode, entries);
    }

    public FileHierarchy add(File file)
    {
        return add(new File[] { file });
    }

    public FileHierarchy add(File[] files)
    {
        Set<File> entries = new LinkedHashSet<File>(fEntries);
        for (File f : files)
            entries.add(f.getAbsoluteFile());
        return with(entries);
    }

    public FileHierarchy remove(File file)
    {
        Set<File> entries = new LinkedHashSet<File>(fEntries);
        entries.remove(file.getAbsoluteFile());
        return with(entries);
    }

    /** True for a file of the set, and in the auto mode also for a file directly in a folder of it. */
    public boolean contains(File file)
    {
        File f = file.getAbsoluteFile();
        if (fEntries.contains(f))
            return true;
        return fMode == Mode.AUTO_INCLUDE_FOLDER_FILES && f.getParentFile() != null
                && fEntries.contains(f.getParentFile()) && !f.isDirectory();
    }

    /** The files and folders of the set, then (auto mode) the files of its folders. */
    public File[] getAll()
    {
        Set<File> all = new LinkedHashSet<File>(fEntries);
        if (fMode == Mode.AUTO_INCLUDE_FOLDER_FILES) {
            for (File entry : fEntries) {
                File[] children = entry.isDirectory() ? entry.listFiles() : null;
                if (children == null)
                    continue;
                Arrays.sort(children);
                for (File child : children)
                    if (!child.isDirectory())
                        all.add(child);
            }
        }
        return all.toArray(new File[all.size()]);
    }

    public File[] getAllFolders()
    {
        List<File> folders = new ArrayList<File>();
        for (File f : getAll())
            if (f.isDirectory())
                folders.add(f);
        return folders.toArray(new File[folders.size()]);
    }

    /** The files of this set (as getAll lists them) that the filter accepts, as a set of the given mode. */
    public FileHierarchy filter(Mode mode, FileFilter filter)
    {
        Set<File> entries = new LinkedHashSet<File>();
        for (File f : getAll())
            if (filter == null || filter.accept(f))
                entries.add(f);
        return new FileHierarchy(mode, entries);
    }

    public FileHierarchy getWithOnlyExistingFiles()
    {
        Set<File> entries = new LinkedHashSet<File>();
        for (File f : fEntries)
            if (f.exists())
                entries.add(f);
        return with(entries);
    }
}
