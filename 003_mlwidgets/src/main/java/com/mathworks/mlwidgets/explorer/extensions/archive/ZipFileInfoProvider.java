/*
 * Makes zip and jar files themselves extractable in the explorer, except in MATLAB Online.
 * configureActions defines an Extract action placed relative to Open and routes both Extract and
 * Open to extractArchives. extractArchives creates one pending Status per selected archive and
 * starts an ArchiveExtractor thread with those statuses. It returns a combined Status at once,
 * while the extraction runs in the background. No decorations are configured for archives.
 */
package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link FileInfoProvider} for zip files.
 */
public class ZipFileInfoProvider implements FileInfoProvider, ActionProvider
{
    /**
     * Identified as "extract-archive", placed in the Open menu section and labelled from the
     * resource bundle.
     */
    private static final ActionDefinition EXTRACT
            = new ActionDefinition("extract-archive", true, CoreMenuSection.OPEN.getSection(), ExplorerResources.getString("context.extract"));

    public boolean isApplicable(FileSystemEntry file)
    {
        if (MatlabPlatformUtil.isMatlabOnline())
            return false;
        else
            return file.isZipOrJar();
    }

    public void configureDecorations(FileSystemEntry file, FileDecorators decorators, FileDecorations decorations)
    {
    }

    public void configureActions(ActionRegistry registry)
    {
        // Archives are binary, so Open as Text is disabled for them.
        registry.getAction(CoreActionID.OPEN_AS_TEXT).setEnabled(ActionConfiguration.NEVER);

        // One runnable is shared, so Extract and Open both perform the same extraction on the
        // explicit multiple selection.
        StatusRunnable<ActionInput> runnable = new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                return extractArchives(input);
            }
        };

        registry.defineAction(EXTRACT).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION,
                                               runnable);
        registry.getAction(CoreActionID.OPEN).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, runnable);
        // Places Extract relative to Open's definition in the menu.
        registry.setActionPosition(EXTRACT, registry.getAction(CoreActionID.OPEN).getDefinition());

        // Open is hidden from the context menu, where Extract takes its place, but stays always
        // enabled, so opening an archive by other means still extracts it.
        registry.getAction(CoreActionID.OPEN).setVisibleOnContextMenu(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.OPEN).setEnabled(ActionConfiguration.ALWAYS);

        registry.getAction(CoreActionID.NEW_FILE_MENU).setVisibleOnContextMenu(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.NEW_FILE_MENU).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.NEW_FOLDER).setVisibleOnContextMenu(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.NEW_FOLDER).setEnabled(ActionConfiguration.NEVER);
    }

    private static Status extractArchives(ActionInput input)
    {
        List<Status> status = new ArrayList<Status>();

        // Extraction works on the underlying entries of the selection, not on the selection
        // objects themselves.
        List<FileSystemEntry> archives = FileSystemUtils.getUnderlyingEntries(input.getSelection());

        FileSystemEntry selectedZip = null;
        // With exactly one archive the progress text names it, for example "data.zip"; with zero
        // or several the generic multiple-archive text is used.
        if (archives.size() == 1)
            selectedZip = archives.get(0);

        String progressString = (selectedZip != null) ? MessageFormat.format(
                ExplorerResources.getString("progress.extract"), selectedZip.getName())
                : ExplorerResources.getString("progress.extract.multiple");
        // One status per archive, all with the same text, so the status list lines up with the
        // archive list by index.
        for (int i = 0; i < archives.size(); i++)
        {
            status.add(new Status(progressString, true));
        }
        // The same status list goes to the extractor and into the returned Status, so the caller
        // gets its result without waiting for the thread.
        new Thread(new ArchiveExtractor(archives, status, input), "ZipFileInfoProvider A").start();

        return new Status(status);
    }
}
