package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;

/**
 * Filters decide from the file system and the location alone, without an entry.
 */
public interface FileSystemFilter
{
    /**
     * Returns true if the specified file should be included.
     */
    public boolean accept(FileSystem fileSystem, FileLocation location);
}
