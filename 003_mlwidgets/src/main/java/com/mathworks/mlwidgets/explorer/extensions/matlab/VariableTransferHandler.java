/*
 * Takes workspace variables transferred onto the file table and writes them into MAT-files. accept
 * admits only transfers carrying the simple variable list flavor, and then only onto a writable
 * current folder (no target) or a writable .mat file. transfer returns a Status that is marked
 * completed when the write ends. With no target, it creates a new file through a template whose
 * transactional write saves the variables and then starts a rename of that file. With a target, it
 * saves into the existing file once overwriting is confirmed.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.widgets.grouptable.transfer.Transfer;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Handler for transferring variables from the workspace to the file browser, for creating
 * MAT-files for the variables.
 */
public final class VariableTransferHandler
    implements ReceiveHandler<FileSystemEntry>
{
    /**
     * Supplies the current folder's location, its entry and its file system, all used when the
     * transfer has no target entry.
     */
    private final NavigationContext fContext;

    public VariableTransferHandler(final NavigationContext context)
    {
        fContext = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(final FileSystemEntry entry, final Transfer data, final boolean isDrop)
    {
        // The flavor check comes first, so a transfer without a variable list is refused whatever
        // the target is.
        if (!data.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor)) {
            return false;
        }
        else if (entry == null) {
            // Null target means the current directory
            return FileSystemUtils.checkWritePermission(fContext.getLocationEntry());
        }
        else {
            // A folder target is refused even when writable, so only a writable file ending in
            // .mat can receive the variables.
            return !entry.isFolder() &&
                   entry.getLocation().checkExtension(new String[]{".mat"}) &&
                   FileSystemUtils.checkWritePermission(entry);
        }
    }

    public boolean shouldForceCopy(final Transfer data)
    {
        // Copying is never forced for a variable transfer.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Status transfer(final GroupingTable<FileSystemEntry> table,
                           final FileSystemEntry target,
                           final Transfer data,
                           final boolean isDrop,
                           final boolean isCopy,
                           final boolean isMove)
    {
        // The status starts as not completed; each branch marks it completed, in the no-target
        // branch only from the success or failure callback, so it can be returned while the write
        // is still pending.
        final Status status = new Status(ExplorerResources.getString("progress.writingmat"), false);
        if (target == null) {
            final FileLocation location = fContext.getLocation();
            final NewFileTemplate template =  new NewFileTemplate()
            {
                // Ensures the variables are saved at most once per template, even if the
                // transactional write is invoked again.
                private boolean fWritten;
                public String getName()
                {
                    return ExplorerResources.getString("template.matfile");
                }

                public String getDefaultFileName(final FileSystem system, final FileLocation location)
                {
                    return "Untitled.mat";
                }

                public void writeDefaultContent(final Writer writer, final FileLocation location)
                {
                    // Only the transaction-based write is supported, because the MAT data is saved
                    // through MATFileUtils to a File rather than streamed to a Writer.
                    throw new UnsupportedOperationException();
                }
                
                public void writeDefaultContent(final FileSystemTransaction transaction, final FileLocation location)
                    throws IOException
                {
                    if (fWritten) {
                        return;
                    }
                    // The variable list is read from the transfer when the file is written, not
                    // when the drop is accepted.
                    final List<com.mathworks.widgets.datatransfer.SimpleVariableDefinition> variables = data.getTransferList(MLDataFlavor.simpleVariableListFlavor);
                    final File newFile = new File(location.toString());
                    MATFileUtils.save(table, newFile,MATFileUtils.getVariableNames(variables), true);
                    fWritten = true;
                }
            };

            // Marks the status completed, then defers the rename until the table's pending
            // transactions finish. Both casts require the table passed to transfer to be a
            // FileTable.
            final ParameterRunnable<FileSystemEntry> success = new ParameterRunnable<FileSystemEntry>()
            {
                @Override
                public void run(final FileSystemEntry x)
                {
                    status.markCompleted();
                    ((FileTable) table).continueAfterPendingTransactions(new Runnable()
                    {
                        public void run()
                        {
                            ((FileTable) table).renameNewFile(x, template);
                        }
                    });
                }
            };

            // On failure the status is only marked completed; the IOException is not reported
            // here.
            final ParameterRunnable<IOException> failure = new ParameterRunnable<IOException>()
            {
                public void run(final IOException x)
                {
                    status.markCompleted();
                }
            };
            
            // Starts the creation and returns without waiting, so exactly one of the two callbacks
            // settles the status later.
            UiFileSystemUtils.createNewFile(template, fContext.getSystem(), location, success, failure);
        }
        else {
            final File targetFile = new File(target.getLocation().toString());
            if (data.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor)) {
                final List<com.mathworks.widgets.datatransfer.SimpleVariableDefinition> variables = data.getTransferList(MLDataFlavor.simpleVariableListFlavor);
                // If the user declines the overwrite, the file is left unchanged, but the status
                // is still marked completed below.
                if (MATFileUtils.confirmOverwriteFileIfNecessary(table, variables, targetFile)) {
                    MATFileUtils.save(table, targetFile, MATFileUtils.getVariableNames(variables), false);
                }
            }
            status.markCompleted();
        }
        return status;
    }
}
