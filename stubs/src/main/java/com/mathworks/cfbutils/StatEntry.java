// Stand-in for the platform's file-system access layer for the Current Folder (com.mathworks.cfbutils), written from its callers.
package com.mathworks.cfbutils;

/** What a stat call found about one file: name, folder flag, size, date, mode bits, hidden flag. */
public class StatEntry {
    public boolean s_isdir;
    public long st_size;
    public long st_mtime;
    public long st_mode;
    private final String fName;
    private final boolean fHidden;

    public StatEntry(String name, boolean isDir, long size, long mtime, long mode, boolean hidden) {
        fName = name;
        s_isdir = isDir;
        st_size = size;
        st_mtime = mtime;
        st_mode = mode;
        fHidden = hidden;
    }

    public String getName() {
        return fName;
    }

    public boolean isHidden() {
        return fHidden;
    }
}
