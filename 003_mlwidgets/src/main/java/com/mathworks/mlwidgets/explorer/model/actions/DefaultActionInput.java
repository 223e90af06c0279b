/*
 * Supplies an action's input outside the File Browser: a fixed selection of file entries, an
 * owning component, and an extension registry used to read file decorations. The selection is
 * copied on the way in and again on the way out. The location is not stored; every getLocation
 * call reads the current folder from MatlabPathModel.
 */
package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A basic implementation of ActionInput so that actions can be executed without
 * going via the FileBrowser framework.
 */
public class DefaultActionInput implements ActionInput
{
    /**
     * May be null; it is stored and returned without checks.
     */
    private final JComponent fComponent;
    private final ExtensionRegistry fExtensions;
    private final List<FileSystemEntry> fSelection;

    /**
     * Resolves each file through RealFileSystem and uses the shared registry. A file whose lookup
     * throws IOException is left out, so the selection can be shorter than the files passed in.
     */
    public DefaultActionInput(JComponent component, File... files)
    {
        this(component, ExplorerExtensionRegistry.getInstance(), getEntries(files));
    }

    public DefaultActionInput(JComponent component, ExtensionRegistry extensions, List<FileSystemEntry> selection)
    {
        if (extensions == null) {
            throw new IllegalArgumentException("The extension registry cannot be null.");
        }
        if (selection == null) {
            throw new IllegalArgumentException("The selection cannot be null.");
        }

        fComponent = component;
        fExtensions = extensions;
        // Copied so that later changes to the caller's list do not alter this input.
        fSelection = new ArrayList<FileSystemEntry>(selection);
    }

    @Override
    public boolean isSearching()
    {
        // Always reports true, whatever the selection or location.
        return true;
    }

    @Override
    public FileSystemEntry getLocation()
    {
        final FileLocation location = MatlabPathModel.getInstance().getCurrentFolder();
        if (location != null) {
            try {
                return RealFileSystem.getInstance().getEntry(location);
            }
            catch (IOException iox) {
                // If reading the entry fails, a basic entry for the same location is built
                // instead, with all boolean flags true and the three long fields zero, so a known
                // folder still yields a non-null result.
                return FileSystemEntryFactory.createBasicFileSystemEntry(RealFileSystem.getInstance(), location, true,
                        true, 0L, 0L, 0L, true);
            }
        }
        else {
            // Null only when MatlabPathModel has no current folder.
            return null;
        }
    }

    @Override
    public List<FileSystemEntry> getSelection()
    {
        // A fresh copy on each call keeps callers from changing the stored selection.
        return new ArrayList<FileSystemEntry>(fSelection);
    }

    @Override
    public FileSystemEntry[] getSelectionArray()
    {
        return fSelection.toArray(new FileSystemEntry[fSelection.size()]);
    }

    public <T> T getDecoration(final FileSystemEntry file, final FileDecoration<T> decoration)
    {
        // Goes through UiFileSystemUtils with this input's own registry.
        return UiFileSystemUtils.getDecorationSynchronously(file, decoration, fExtensions);
    }

    @Override
    public JComponent getComponent()
    {
        return fComponent;
    }

    private static List<FileSystemEntry> getEntries(File[] files)
    {
        final List<FileSystemEntry> result = new ArrayList<FileSystemEntry>(files.length);
        for (File next : files) {
            try {
                result.add(RealFileSystem.getInstance().getEntry(new FileLocation(next)));
            }
            catch (IOException iox) {
                // Ignore
            }
        }

        return result;
    }
}
