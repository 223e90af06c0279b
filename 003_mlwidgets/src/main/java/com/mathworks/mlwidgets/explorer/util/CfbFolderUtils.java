/*
 * Creates a subfolder with an unused "New Folder" name inside the given entry's location and
 * returns it as an entry of the same file system.
 */
package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.io.File;
import java.io.IOException;

public class CfbFolderUtils {
    public static FileSystemEntry createNewFolder(FileSystemEntry entry) throws IOException {
        FileSystem system = entry.getSystem();
        FileLocation location = entry.getLocation();

        // find a folder name which does not exist
        String name = "New Folder";
        // Tries "New Folder", then "New Folder (2)", "(3)" and so on; if the first two exist, the
        // result is "New Folder (3)".
        for (int i = 2; system.exists(new FileLocation(location, name)) && i < Integer.MAX_VALUE; i++) {
            name = "New Folder (" + i + ")";
        }

        FileLocation newFolder = new FileLocation(location, name);
        File file = newFolder.toFile();
        // mkdirs also returns false when the folder already exists, so a name taken after the
        // check still raises IOException.
        if (!file.mkdirs()) {
            throw new IOException("Could not create " + newFolder);
        }
        return system.getEntry(newFolder);
    }
}
