/*
 * Lets a file table act as both drag source and drop target for file system entries. `wrap` packs
 * the selected entries into a standard file list and a same-JVM `TransferFileGroup` reference that
 * also records the source location. `accept` resolves the real drop folder and rejects drops onto
 * a non-folder, onto a dragged item, into a dragged folder's subtree, or back into the items' own
 * folder by drag. `transfer` recovers or rebuilds the entry group, may downgrade a move to a copy,
 * checks source control for moves, then hands the work to `PasteActionCode` with a receiver that
 * can select the pasted rows. `shouldForceCopy` keeps state across calls in `fForeignAction`.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.SourceControlManager;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.StatusReceiver;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.widgets.grouptable.transfer.SendHandler;
import com.mathworks.widgets.grouptable.transfer.Transfer;
import com.mathworks.widgets.grouptable.transfer.TransferUtils;

import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.TransferHandler;

public class FileTransferHandler implements SendHandler<FileSystemEntry>,
                                            ReceiveHandler<FileSystemEntry>
{
    private final NavigationContext fContext;
    /**
     * Holds -1 until `shouldForceCopy` first runs on Windows, then `TransferHandler.COPY`; only
     * `shouldForceCopy` reads or writes it.
     */
    private int fForeignAction = -1;

    public static final DataFlavor sTransferDocumentGroupFlavor;
    static {
        try {
            // A local object reference flavor passes the `TransferFileGroup` instance itself
            // within the same JVM, so `transfer` gets the original entries back rather than a
            // conversion of the file list.
            sTransferDocumentGroupFlavor = new DataFlavor("application/x-java-jvm-local-objectref;" +
                    "class=com.mathworks.mlwidgets.explorer.extensions.basic.TransferFileGroup");
        } catch (Exception x) {
            throw new IllegalStateException(x);  // Should always succeed
        }
    }

    public FileTransferHandler(NavigationContext context)
    {
        fContext = context;
    }

    /**
     * Called when we are a drag source.
     */
    public boolean accept(List<FileSystemEntry> data)
    {
        // Any selection may be dragged, including an empty one.
        return true;
    }

    /**
    * Indicates if move is the default behavior for drag-n-drop for this UI.
    */
    public boolean moveByDefault()
    {
        return true;
    }

    /**
     * When we act as a drag source
     */
    public boolean supportsMove()
    {
        return true;
    }

    /**
     * When we act as a drag source
     */
    public boolean supportsCopy()
    {
        return true;
    }

    /**
     * Called when drag operation begins and needs to pack data into a Transferable.
     */
    public Transferable wrap(GroupingTable<FileSystemEntry> documentGroupingTable, List<FileSystemEntry> data, boolean move)
    {
        // We package up these selected data in several Transferable flavors ...
        List<File> files = entriesToFiles(data);

        // Combines two flavors: a plain file list that any drop target reading
        // `javaFileListFlavor` can use, and the in-process group that `transfer` prefers when the
        // drop lands in this JVM.
        return TransferUtils.combineFlavors(new Transferable[]{
            MJDataFlavor.encodeJavaFileListFlavor(files.toArray(new File[files.size()])),
            new MJTransferable(new TransferFileGroup(fContext.getLocation(), data), sTransferDocumentGroupFlavor)
        });
    }

    public boolean accept(FileSystemEntry target, Transfer data, boolean paste)
    {
        try {
            PasteActionCode pasteActionCode = new PasteActionCode();
            // The target may be swapped for the folder the paste really goes into; null means
            // there is no usable destination.
            target = pasteActionCode.getRealTarget(target, paste, fContext.getLocationEntry());
            if (target == null)
            {
                return false;
            }
            // The file list flavor is required even for in-process drags, because the containment
            // checks below read `getFileTransferList`.
            if (!data.isDataFlavorAvailable(DataFlavor.javaFileListFlavor))
            {
                return false;
            }

            boolean targetIsDirectory = target.isFolder();
            // With target folder /a/b, a transferred /a/b makes this true, a transferred /a/b/c.m
            // makes the next check true, and a transferred /a makes the third true.
            boolean targetIsSource = transferContains(target, data);
            boolean targetIsSourceLocation = transferContainsAnyChildren(target, data);
            boolean targetIsSubdirectoryOfSource = transferContainsAncestor(target, data);

            if (!targetIsDirectory || targetIsSource || targetIsSubdirectoryOfSource)
            {
                return false;
            }
            else if (targetIsSourceLocation && !paste)
            { // Don't allow dnd into the current view (drag and drop) only (cut and paste is ok).
                return false;
            }
        } catch (IOException iox) {
            // Any failure reading the transfer data counts as a refusal.
            return false;
        }
        return true;
    }

    public Status transfer(GroupingTable<FileSystemEntry> table,
                   FileSystemEntry target,
                   Transfer data,
                   boolean move,
                   boolean external,
                   boolean explicit)
    {
        try {
            PasteActionCode pasteActionCode = new PasteActionCode();
            // Unlike `accept`, this always resolves as a paste; the assert only fires when
            // assertions are enabled.
            FileSystemEntry realTarget = pasteActionCode.getRealTarget(target, true, fContext.getLocationEntry());
            assert realTarget != null;

            boolean targetIsCurrentView = fContext.getLocation().equals(realTarget.getLocation());
            // The row is looked up with the unresolved target; -1 means it is not in the model, so
            // it is treated as not expanded.
            int rowIndex = table.getGroupingModel().rowIndexOf(target);
            boolean targetIsExpanded = rowIndex > -1 && table.getRowAt(rowIndex).isExpanded();

            TransferFileGroup documents = null;
            if (data.isDataFlavorAvailable(sTransferDocumentGroupFlavor))
            {
                // Present only when the drag started from a handler in this JVM.
                documents = (TransferFileGroup)data.getTransferData(sTransferDocumentGroupFlavor);
            }
            if (documents == null)
            {
                //A conversion is required if it does not come from us ...
                List<File> files = data.getFileTransferList();
                // External drops carry only files, so they are turned into entries; the
                // real/non-real check below is skipped for them.
                documents = new TransferFileGroup(PasteActionCode.filesToEntries(files));
            }
            else if (!explicit)
            {
                // If the destination type and source type were different
                // for an implicit drag/drop (where the user was allowed to
                // move by default) then force an implicit copy
                if ((!documents.isAllReal() && (target == null || target.isReal())) ||
                    (documents.isAllReal() && target != null && !target.isReal()))
                {
                        move = false;
                }
            }

            Vector<FileSystemEntry> fileSystemEntries = documents.getFiles();

            // Only moves are checked; a nonzero result abandons the operation and reports it as
            // already finished.
            if (move && SourceControlManager.warnIfUnderSourceControl(fileSystemEntries) != 0) {
                // File is under source control, but operation is not authorized.
                return Status.COMPLETED;
            }

            Status status = new Status(ExplorerResources.getString(move ? "progress.move" : "progress.copy"), true);

            AsyncReceiver<FileLocation> receiver;
            // When the pasted items will show in the table (current folder or an expanded row),
            // they are selected on arrival; this path requires `table` to be a `FileTable`.
            if (targetIsCurrentView || targetIsExpanded)
            {
                receiver = new SelectOnFinishReceiver((FileTable)table, status);
            }
            else
            {
               receiver = new StatusReceiver<FileLocation>(status);

            }

            return pasteActionCode.paste(table,
                                         move,
                                         realTarget,
                                         fileSystemEntries,
                                         receiver,
                                         status);
        } catch (IOException iox) {
            // A failure reading the transfer ends the operation as completed with nothing pasted.
            return Status.COMPLETED;
        }
    }

    private static boolean transferContains(FileSystemEntry target, Transfer data)
    {
        if (target.isFolder())
        {
            // Both sides are `File` objects so `File.equals` compares their abstract paths; two
            // differently written paths to the same folder do not match.
            File folder = new File(target.getLocation().toString());
            // A null list means nothing to compare, so the result is false.
            List<File> files = data.getFileTransferList();

            if(files != null)
            {
                for (Iterator iter = files.iterator(); iter.hasNext();)
                {
                    File file = (File)iter.next();
                    File parent = file.getParentFile();
                    // A filesystem root in the list never matches, because its parent is null.
                    if ((parent != null && file.equals(folder)))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private static boolean transferContainsAnyChildren(FileSystemEntry target, Transfer data)
    {
        if (target.isFolder())
        {
            File folder = new File(target.getLocation().toString());
            List<File> files = data.getFileTransferList();

            if(files != null)
            {
                for (Iterator iter = files.iterator(); iter.hasNext();)
                {
                    File file = (File)iter.next();
                    File parent = file.getParentFile();
                    // True when any transferred item sits directly in the target folder.
                    if ((parent != null && parent.equals(folder)))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean transferContainsAncestor(FileSystemEntry target, Transfer data)
    {
        if (target.isFolder())
        {
            File targetLocation = new File(target.getLocation().toString());
            List<File> files = data.getFileTransferList();

            if(files != null)
            {
                for (Iterator iterator = files.iterator(); iterator.hasNext();)
                {
                    File location= (File)iterator.next();
                    // Checks each transferred item against the target's chain of parents.
                    if (isAncestor(location, targetLocation)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param ancestor The parent, or ancestor of child.
     *
     */
    private static boolean isAncestor(File ancestor, File child)
    {
        // Walks up the child's parents recursively. Ancestor /a with child /a/b/c: /a/b differs,
        // so recurse on /a/b, whose parent /a matches. A path is not its own ancestor.
        return ancestor != null && child != null &&
                child.getParentFile() != null &&
                (ancestor.equals(child.getParentFile()) || isAncestor(ancestor, child.getParentFile()));
    }

    private class SelectOnFinishReceiver
        extends StatusReceiver<FileLocation>
    {
        /**
         * Counts rows handled so far; the first one clears the old selection, so only pasted items
         * end up selected.
         */
        private int iIndex;
        private final FileTable iTable;

        SelectOnFinishReceiver(FileTable table,
                               Status status)
        {
            super(status);
            iTable = table;
        }

        public boolean receive(final FileLocation x)
        {
            try
            {
                // If the location cannot be mapped to an entry, the exception is swallowed and
                // that item is just not selected.
                FileSystemEntry entry = fContext.getSystem().getEntry(x);
                // Selection and scrolling change Swing state, so they run on the event dispatch
                // thread.
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    public void run()
                    {
                        iTable.doWhenReady(entry, new ParameterRunnable<Integer>()
                        {
                            public void run(final Integer row)
                            {
                                if (iIndex++ == 0)
                                    iTable.clearSelection();

                                iTable.getSelectionModel().addSelectionInterval(row,row);
                                // Make sure the whole row is visible, including the outline
                                Rectangle scrollToRect = iTable.getVisibleRect();
                                Rectangle rowRect = iTable.getCellRect(row, 0, true);
                                // Keeps the current horizontal offset and visible width and takes
                                // only the row's y and height, so the view scrolls vertically
                                // without shifting sideways.
                                iTable.scrollRectToVisible(new Rectangle((int)scrollToRect.getX(), (int)rowRect.getY(),(int)scrollToRect.getWidth(), (int)rowRect.getHeight()));
                            }
                        });
                    }
                });
            }
            catch (IOException ignore) { }
            // Reports success for every location, even when it could not be selected.
            return true;
        }
    }
    public boolean shouldForceCopy(Transfer data)
    {
        boolean shouldCopy = false;

        // On other platforms a copy is never forced.
        if (PlatformInfo.isWindows())
        {
            // On windows, we want to force copy if we know that the source and the destination are on different drives
            if (fForeignAction == -1)
            {
                // this is the first time we've been asked to do a transfer,
                // and we are on windows, make this a forced copy.
                fForeignAction = TransferHandler.COPY;
                shouldCopy = true;
            }
            else
            {
                // See if the current path is on the same drive as the drop.
                List<File> files = data.getFileTransferList();

                // Only the first dropped file is checked. For example, D:\data\x.png has root D:\
                // and current folder C:\work has root C:\, so a copy is forced. An empty list
                // forces nothing.
                if (!files.isEmpty() && !getParentDrive(files.get(0)).equals(getParentDrive(new File(fContext.getLocation().toString()))))
                {
                    shouldCopy = true;
                }
            }
        }
        return shouldCopy;
    }

    private static File getParentDrive(File file)
    {
        File parentDrive = file;
        // Walks up to the topmost parent, e.g. C:\a\b gives C:\. A relative path gives its first
        // name component.
        while (parentDrive.getParentFile() != null)
        {
            parentDrive = parentDrive.getParentFile();
        }
        return parentDrive;
    }

    private static List<File> entriesToFiles(List<FileSystemEntry> entries)
    {
        List<File> result = new ArrayList<File>();
        for (FileSystemEntry entry : entries)
        {
            // Keeps the entries' order, so the file list matches the selection.
            result.add(entry.getLocation().toFile());
        }
        return result;
    }
}
