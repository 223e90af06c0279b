/*
 * Supplies explorer decorations and action settings for entries inside a mounted zip archive,
 * except in MATLAB Online. isApplicable lets an entry through only when isInZip finds a zip mount
 * point among its parent locations. configureDecorations adds a tooltip naming the closest real
 * ancestor. On Mac it also adds type-name and icon retrievers, which take those decorations from a
 * temporary real file or folder with the same extension. configureActions disables running, path,
 * disk-location and creation actions, and puts Open under a selection predicate.
 */
package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorationThreadingMode;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.FileDecorationModel;
import com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.util.DeferrableRetriever;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RequestQueue;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * {@link FileInfoProvider} for files inside zip files.
 */
public final class ZipFileContentInfoProvider implements FileInfoProvider, ActionProvider
{
    /**
     * Each FileDecorationModel built for a temporary file is handed this queue, so all of this
     * provider's temporary decoration requests share it.
     */
    private final RequestQueue fRequestQueue = new RequestQueue("Zip content decoration request queue");

    public boolean isApplicable(FileSystemEntry file)
    {
        // In MATLAB Online this provider never applies, whatever the entry.
        if (MatlabPlatformUtil.isMatlabOnline())
            return false;
        else
            return isInZip(file);
    }

    public void configureDecorations(final FileSystemEntry file,
                                     FileDecorators decorators,
                                     FileDecorations decorations)
    {
        // These two calls set something only on Mac for entries in a zip; on other platforms the
        // type name and icon are left to other decorators.
        addTempDecorationRetrieverIfNecessary(file, decorators, CoreFileDecoration.TYPE_NAME);
        addTempDecorationRetrieverIfNecessary(file, decorators, CoreFileDecoration.ICON);

        decorators.set(CoreFileDecoration.SPECIAL_PATH_TOOLTIP_TEXT, new DeferrableRetriever<String>()
        {
            public void run(ParameterRunnable<String> runnable, Runnable failureRunnable)
            {
                // If there is no real ancestor, the failure runnable runs and no tooltip text is
                // produced; otherwise the resource message is formatted with the ancestor's name,
                // for example "data.zip".
                File ancestor = FileSystemUtils.getClosestRealAncestor(file, true);

                if (ancestor == null)
                {
                    failureRunnable.run();
                }
                else
                {
                    runnable.run(MessageFormat.format(
                            ExplorerResources.getString("tooltip.notOnPath.zip"),
                            ancestor.getName()));
                }
            }
        });
    }

    public void configureActions(ActionRegistry registry)
    {
        // Entries inside an archive cannot be run, added to the path or located on disk, so these
        // actions are turned off outright.
        registry.getAction(CoreActionID.RUN).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.ADD_SELECTED_FOLDERS_RECURSIVE).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.ADD_SELECTED_FOLDERS_TO_PATH).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.LOCATE_ON_DISK).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.SHOW_FOLDER_IN_FILESYSTEM).setEnabled(ActionConfiguration.NEVER);
        // Open is not disabled outright; it follows a selection predicate instead.
        registry.getAction(CoreActionID.OPEN).setEnabled(ActionPredicates.NOT_ALL_DIRECTORIES_SELECTED);

        // Both creation actions are hidden from the context menu and also disabled, so neither
        // route can create files or folders inside the archive.
        registry.getAction(CoreActionID.NEW_FILE_MENU).setVisibleOnContextMenu(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.NEW_FILE_MENU).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.NEW_FOLDER).setVisibleOnContextMenu(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.NEW_FOLDER).setEnabled(ActionConfiguration.NEVER);
    }

    /**
     * Starts at the parent, so the mount point itself does not count as inside a zip; for
     * a/b.zip/c/d.m it checks a/b.zip/c and then a/b.zip, which has the zip extension and is a
     * mount point, giving true. Only the "zip" extension is tested here.
     */
    private static boolean isInZip(FileSystemEntry file)
    {
        if (!(file.getSystem() instanceof VirtualFileSystem))
            return false;

        // Entries backed by a real file are excluded even on a virtual file system.
        if (file.isReal())
            return false;

        VirtualFileSystem vfs = (VirtualFileSystem) file.getSystem();

        FileLocation currentAncestor = file.getLocation().getParent();
        while (currentAncestor != null)
        {
            if (currentAncestor.checkExtension("zip") && vfs.isMountPoint(currentAncestor))
                return true;

            currentAncestor = currentAncestor.getParent();
        }

        return false;
    }


    /**
     * Replaces the decoration's retriever with one that builds a real temporary entry and reads
     * the decoration from a fresh FileDecorationModel over it.
     */
    private <T> void addTempDecorationRetrieverIfNecessary(final FileSystemEntry file, final FileDecorators decorators, final FileDecoration<T> decoration)
    {
        if (PlatformInfo.isMacintosh() && isInZip(file))
        {
            decorators.set(decoration, new DeferrableRetriever<T>()
            {
                public void run(final ParameterRunnable<T> out, Runnable fallback)
                {
                    final Holder<File> temp = new Holder<File>();

                    try
                    {
                        // The suffix carries the entry's extension, so report.pdf gives a
                        // temporary name ending in ".pdf" and gets decorations matched to that
                        // extension.
                        temp.set(File.createTempFile("temp", "." + file.getLocation().getExtension()));
                        if (file.isFolder())
                        {
                            // For a folder entry, the temporary file is swapped for a directory of
                            // the same name, so folder decorations are produced.
                            temp.get().delete();
                            temp.get().mkdirs();
                        }

                        // The model uses the same extensions as the caller and this provider's
                        // queue, and computes the value on a background thread; the callback
                        // forwards it and then deletes the temporary entry.
                        new FileDecorationModel(decorators.getExtensions(), fRequestQueue, RealFileSystem.getInstance().getEntry(new FileLocation(temp.get())))
                                .getDecorations()
                                .get(decoration, false, new ParameterRunnable<T>()
                                {
                                    public void run(T o)
                                    {
                                        out.run(o);
                                        temp.get().delete();
                                    }
                                },
                                        FileDecorationThreadingMode.BACKGROUND_THREAD
                                );
                    }
                    catch (IOException e)
                    {
                        // The fallback runs on I/O failure; temp is still empty if createTempFile
                        // itself threw, hence the null check before deleting.
                        fallback.run();
                        if (temp.get() != null)
                            temp.get().delete();
                    }
                }
            });
        }
    }
}
