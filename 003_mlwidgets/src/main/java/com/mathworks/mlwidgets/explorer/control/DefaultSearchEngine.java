/*
 * Searches breadth-first from location. Each folder is taken off a queue, reported to
 * folderReceiver, then listed natively. Subfolders are added to the queue, and entries that
 * criteria accepts are sent to results with an icon set. A false from folderReceiver, or a false
 * return from NativeJava.listFiles, ends the search. Both receivers are told finished once the
 * loop ends.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.SearchCriteria;
import com.mathworks.mlwidgets.util.MatlabFileIconUtils;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.NativeJava;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

final class DefaultSearchEngine implements SearchEngine {

    public void search(File location, final SearchCriteria criteria, AsyncReceiver<DocumentLocation> folderReceiver, final AsyncReceiver<Document> results) {
        // A FIFO queue gives breadth-first order; the listing callback adds to it while the loop
        // drains it.
        final Queue<File> toSearch = new LinkedList<File>();
        toSearch.add(location);

        while (!toSearch.isEmpty()) {
            final File directory = toSearch.poll();

            DocumentLocation documentLocation = FileNamespace.getInstance().getLocation(directory);
            // A false answer ends the search before this folder is listed.
            boolean continueSearch = folderReceiver.receive(documentLocation);

            if (!continueSearch) {
                break;
            }

            boolean ok = NativeJava.listFiles(directory.getAbsolutePath(), new AsyncReceiver<NativeJava.StatEntry>() {
                public boolean receive(NativeJava.StatEntry entry) {
                    File archivedFile = new File(directory, entry.getName());
                    DocumentImpl document = new DocumentImpl(archivedFile, new StatWrapper(entry));

                    // Subfolders are queued whether or not criteria accepts them, so the search
                    // still reaches matches below folders that do not match.
                    if (document.isDirectory()) {
                        toSearch.add(document.getFile());
                    }

                    if (criteria.accept(document)) {
                        // getIcon is tried first; the generic file icon is set only if no icon is
                        // loaded after that.
                        document.getIcon();
                        if (!document.isIconLoaded()) {
                            document.setIcon(MatlabFileIconUtils.getFileIcon(archivedFile, document.isDirectory()));
                        }

                        // The results receiver's answer is passed back to the listing callback.
                        return results.receive(document);
                    }

                    return true;
                }
            });

            // A false result ends the whole search, not only the listing of this folder.
            if (!ok) {
                break;
            }
        }

        // Reached after the queue empties or after either break.
        folderReceiver.finished();
        results.finished();
    }
}
