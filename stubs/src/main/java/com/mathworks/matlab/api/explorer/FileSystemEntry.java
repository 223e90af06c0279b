// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import java.util.Date;

/** One file or folder of a FileSystem, with the attributes read when it was listed. */
public interface FileSystemEntry {
    FileSystem getSystem();

    FileLocation getLocation();

    String getName();

    boolean isFolder();

    /** True for a folder of the operating system (not a folder made up by a virtual system). */
    boolean isOSDirectory();

    /** True for an entry that is a file on the local disk. */
    boolean isReal();

    /** True for a zip or jar archive that can be browsed like a folder. */
    boolean isZipOrJar();

    long getSize();

    Date getDateModified();

    long getMode();

    /** True when the other entry has the same location and the same attributes. */
    boolean matches(FileSystemEntry other);
}
