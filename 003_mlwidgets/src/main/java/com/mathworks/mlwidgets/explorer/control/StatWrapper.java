package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.util.NativeJava;

import java.io.File;

/**
* LIFECYCLE: this helper is replicated for all FileDocuments *ADD FIELDS SPARINGLY*
*/
final class StatWrapper
{
    private final NativeJava.StatEntry fStat;

    StatWrapper(NativeJava.StatEntry stat)
    {
        fStat = stat;
    }

    /**
     * EFFECTS: Returns a native stat of the document described by 'file'. For a file without a parent (a path like
     * X:\ in windows), it returns a stat built from java.io.File, or an empty stat if the file does not exist.
     */
    StatWrapper(File file)
    {
        // A root such as X:\ is stat'd through java.io.File; a root that does not exist becomes a
        // null stat, which reads as nonexistent.
        if (file.getParentFile() == null) {
            fStat = !file.exists() ? null : new NativeJava.StatEntry(
                (file.getName() == null ? file.toString() : file.getName()), 0,
                0, 0, 0, 0, 0, 0,
                file.length(), 0, file.lastModified() / 1000, 0, file.isDirectory(), file.isHidden());
        } else {
            fStat = NativeJava.getStat(file.getAbsolutePath());
        }
    }

    /**
     * Keeps every field except the name, so copies compared by equals ignore the name.
     */
    public StatWrapper withoutName()
    {
        if (fStat == null) {
            return new StatWrapper(fStat);
        } else {
            return new StatWrapper(new NativeJava.StatEntry(
                fStat.st_dev, fStat.st_ino, fStat.st_mode, fStat.st_nlink, fStat.st_uid,
                fStat.st_gid, fStat.st_rdev, fStat.st_size, fStat.st_atime, fStat.st_mtime,
                fStat.st_ctime, fStat.s_isdir, fStat.isHidden()));
        }
    }

    /**
     * EFFECTS: Returns the nix time when this file was last modified in millis.
     */
    @SuppressWarnings({"RedundantIfStatement"})
    public long getDateModified()
    {
        // st_mtime is in seconds; for example, 1700 gives 1700000 ms. For a missing file this
        // returns 0, matching the size reported for one.
        return fStat != null ? fStat.st_mtime * 1000 : 0;
    }

    public long getSize()
    {
        return fStat != null ? fStat.st_size : 0;
    }

    public boolean exists()
    {
        return fStat != null;
    }

    public boolean isDirectory()
    {
        return fStat != null && fStat.s_isdir;
    }

    /**
     * EFFECTS: Two file documents are declared to be the same iff they share the same last modified date, size,
     * existence and directory property. Unlike Java's 'File.equals', it does not require the files to point to the
     * same location.
     */
    @SuppressWarnings({"RedundantIfStatement"})
    public boolean equals(Object rhs)
    {
        // Compares only time, size, existence and directory flag, so two different files with
        // matching stats count as equal.
        return rhs instanceof StatWrapper &&
               ((StatWrapper)rhs).getDateModified() == getDateModified() &&
                ((StatWrapper)rhs).getSize() == getSize() &&
                ((StatWrapper)rhs).exists() == exists() &&
               ((StatWrapper)rhs).isDirectory() == isDirectory();
    }

    public int hashCode()
    {
        // Hashes on size alone, which stays consistent with equals because equal stats always have
        // equal sizes.
        return (int)getSize();
    }
}
