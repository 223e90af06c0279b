package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.matlab.api.explorer.AutoMounter;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MountLevel;

import java.io.IOException;

/**
 * Provides access to files within zip and jar files.
 */
public final class ZipFileMounter implements AutoMounter
{
    public FileSystem open(FileSystem parent, FileLocation location, MountLevel mountLevel)
    {
        try
        {
            // Only consider files that end with .zip or .jar, and which exist
            if (!location.checkExtension("zip", "jar") || !parent.exists(location))
                return null;

            FileSystemEntry entry = parent.getEntry(location);

            // Don't consider directories that end with .zip or .jar
            if (entry.isFolder())
                return null;

            return new ZipFileSystem(entry, mountLevel);
        }
        catch (IOException e)
        {
            // An IOException while reading the entry or opening the archive means no mount, not an
            // error.
            return null;
        }
    }

    public void close(FileSystem fileSystem)
    {
        ((ZipFileSystem) fileSystem).close();
    }
}
