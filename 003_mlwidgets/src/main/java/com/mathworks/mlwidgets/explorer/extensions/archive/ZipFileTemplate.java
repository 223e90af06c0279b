/*
 * Offers a new zip archive as a file template, with a display name from the explorer resources, an
 * unused untitled name ending in .zip, and nothing written as content.
 */
package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.matlab.api.explorer.AbstractNewFileTemplate;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;

import java.io.Writer;

public class ZipFileTemplate extends AbstractNewFileTemplate
{
    @Override
    public String getName()
    {
        return ExplorerResources.getString("template.zip");
    }

    @Override
    public String getDefaultFileName(FileSystem system, FileLocation folder)
    {
        // The utility picks the next untitled file in the folder with the .zip extension, and only
        // its name is returned.
        return FileSystemUtils.getNextUntitledFile(system, folder, ".zip").getName();
    }

    public void writeDefaultContent(Writer writer, FileLocation file)
    {
        // No default content.
    }
}
