/*
 * Takes dropped workspace variables, carried in the simple variable list flavor, and writes them
 * to a MAT file. accept decides whether the drop target can take them. transfer either creates a
 * new MAT file in the listing's location and then starts renaming it, or saves into an existing
 * .mat file after an overwrite check. The returned Status completes at once for an existing file,
 * but only later, through the creation callbacks, for a new one.
 */
package com.mathworks.mlwidgets.explorer;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.control.DocumentActionManager;
import com.mathworks.mlwidgets.explorer.control.DocumentManager;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.mlwidgets.explorer.model.DocumentContext;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.widgets.grouptable.transfer.Transfer;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public final class VariableTransferHandler implements ReceiveHandler<Document> {

    private final DocumentContext fContext;
    
    public VariableTransferHandler(DocumentContext context) {
        fContext = context;
    }
    
    /**
     * A null target means the drop went onto the listing itself, so the listing's root folder must
     * be writable. Otherwise the target must be a writable file, not a folder, whose name ends in
     * .mat; a drop onto a writable data.txt is refused.
     */
    public boolean accept(Document toTarget, Transfer transfer,
                          boolean shouldForceCopy) {
        if (!transfer.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor)) {
            return false;
        } else {
            if (toTarget == null) {
                final File listingRoot = DocumentUtils.getFile(fContext.getLocation());
                return DocumentActionManager.checkWritePermission(listingRoot);
            } else {
                if (DocumentUtils.isDirectory(toTarget.getFile())
                    || !toTarget.getFile().getName().endsWith(".mat"))
                    return false;
                return DocumentActionManager.checkWritePermission(toTarget.getFile());
            }
        }
    }

    public boolean shouldForceCopy(Transfer transfer) {
        return false;
    }

    public Status transfer(final GroupingTable<Document> table,
                           Document target, final Transfer transfer, final boolean shouldForceCopy,
                           boolean isAnotherSourceTableDisposed) {
        final Status status = new Status(ExplorerResources.getString("progress.writingmat"),
            false);
        
        // Dropping onto the listing creates a new file from a template whose content is the
        // dropped variables.
        if (target == null) {
            DocumentLocation targetLocation = fContext.getLocation();
            final NewFileTemplate template = new NewFileTemplate() {
                private boolean fWritten = false;

                public String getName() {
                    return ExplorerResources.getString("template.matfile");
                }

                public String getDefaultFileName(File directory) {
                    return "Untitled.mat"; //NON-NLS
                }

                public void writeDefaultContent(final File file, String encoding)
                    throws IOException {
                    // Prevents the variables from being written a second time if the template is
                    // asked for its content again.
                    if (fWritten) {
                        return;
                    }
                    List<Object> vars = (List<Object>) transfer.getTransferList(MLDataFlavor.simpleVariableListFlavor);
                    final List<String> varNames = MATFileUtils.getVariableNames(vars);
                    MATFileUtils.save(table, file, varNames, true);
                    fWritten = true;
                }

                // Only the File-based overload writes content; this one throws.
                public void writeDefaultContent(Writer writer, String string) {
                    throw new UnsupportedOperationException();
                }
            };
            // On success the status completes, and once the table's pending transactions finish
            // the table starts renaming the new file. The table must be a DocumentTable here.
            final ParameterRunnable<Document> renameCallback = new ParameterRunnable<Document>() {
                public void run(final Document document) {
                    status.markCompleted();
                    ((DocumentTable)table).continueAfterPendingTransactions(new Runnable() {
                        public void run() {
                            ((DocumentTable)table).renameNewFile(document, template);
                        }
                    });
                }
            };
            // On failure only the status is completed, so the operation ends without a rename.
            ParameterRunnable<IOException> failureCallback = new ParameterRunnable<IOException>() {
                public void run(IOException parameter) {
                    status.markCompleted();
                }
            };
            DocumentManager.createNewFile(template, targetLocation, renameCallback, failureCallback);
            
        } else {
            final File targetFile = target.getFile();
            if (transfer.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor)) {
                List<Object> variables = (List<Object>) transfer.getTransferList(MLDataFlavor.simpleVariableListFlavor);
                // Saves only when the overwrite check returns true; a declined check leaves the
                // file untouched but still completes the status.
                if (MATFileUtils.confirmOverwriteIfNecessary(table, variables, targetFile)) {
                    final List<String> varNames = MATFileUtils.getVariableNames(variables);
                    MATFileUtils.save(table, targetFile, varNames, false);
                }
            }
            status.markCompleted();
        }
        return status;
    }
}
