package com.mathworks.mlwidgets.explorer.model.genericfs;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.Predicate;
import com.mathworks.util.ReturnRunnable;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The RecursiveAdapter class transforms a non-recursive definition of a
 * single directory into a recursive definition of a file hierarchy.
 */
public final class RecursiveAdapter extends SimpleFileList
{
    private final FileLocation fRoot;
    private final Converter<FileLocation, SimpleFileList> fSearchListFactory;
    private final Converter<FileLocation, SimpleFileList> fSubFolderListFactory;
    private final Predicate<FileSystemEntry> fRecursionPredicate;

    /**
     * Constructs a new RecursiveAdapter.
     * @param root the location acting as the root of the virtual hierarchy.
     * @param recursionPredicate a test applied to each folder to determine whether that
     * folder is to be explored recursively or not.
     * @param searchListFactory the factory from which file lists may be created to retrieve
     * files in any given folder in the hierarchy. From this list all files and folders are
     * gathered.
     * @param subFolderListFactory the factory from which file lists may be created to retrieve
     * files in any given folder in the hierarchy. From this list all matching subfolders are
     * gathered.
     */
    public RecursiveAdapter(final FileLocation root, final Predicate<FileSystemEntry> recursionPredicate, final Converter<FileLocation, SimpleFileList> searchListFactory, final Converter<FileLocation, SimpleFileList> subFolderListFactory)
    {
        fSearchListFactory = searchListFactory;
        fSubFolderListFactory = subFolderListFactory;
        fRoot = root;
        fRecursionPredicate = recursionPredicate;
    }

    @Override
    public void readFilesAndFolders(final ReturnRunnable<Boolean> terminator, final AsyncReceiver<FileSystemEntry> receiver) throws IOException //NOPMD
    {
        // Breadth-first traversal: folders are processed in FIFO order, starting from the root.
        final Queue<FileLocation> queue = new LinkedList<FileLocation>();
        final Holder<Boolean> stopped = new Holder<Boolean>();

        queue.offer(fRoot);

        // The terminator is checked before each folder, so a stop takes effect between folders as
        // well as inside them.
        while (queue.isEmpty() == false && terminator.run() == false && Boolean.TRUE.equals(stopped.get()) == false) {
            final FileLocation location = queue.poll();
            final SimpleFileList searchList = fSearchListFactory.convert(location);

            // Every file and folder of this location goes to the caller unchanged.
            searchList.readFilesAndFolders(terminator, new AsyncReceiver<FileSystemEntry>()
            {
                @Override

                public boolean receive(final FileSystemEntry entry)
                {
                    if (receiver.receive(entry) == false) {
                        stopped.set(true);
                        return false;
                    }
                    return true;
                }
            });

            // The second list is used only to find subfolders to descend into. Its entries are
            // never passed to the receiver.
            final SimpleFileList subfolderList = fSubFolderListFactory.convert(location);

            subfolderList.readFilesAndFolders(terminator, new AsyncReceiver<FileSystemEntry>()
            {
                @Override
                public boolean receive(final FileSystemEntry entry)
                {
                    // Stops scanning for subfolders once terminated, which ends the loop at its
                    // next check.
                    if (terminator.run()) {
                        return false;
                    }

                    // Folders that the predicate rejects may still appear in the search results,
                    // but are not descended into.
                    if (entry.isFolder() && fRecursionPredicate.accept(entry)) {
                        queue.offer(entry.getLocation());
                    }
                    return true;
                }
            });
        }

        // Called exactly once, after the whole traversal, also when it was terminated early.
        receiver.finished();
    }
}
