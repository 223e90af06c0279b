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
import java.util.TreeSet;

/**
 * SearchEngine for Windows OS. Uses the Windows specific native methods in NativeJava.
 */
final class WindowsSearchEngine implements SearchEngine {
    /**
     * Walks the tree breadth first from root. Either receiver returning false stops the walk, and
     * both receivers are told finished in every case.
     */
    @Override
    public void search(final File root,
                       final SearchCriteria criteria,
                       final AsyncReceiver<DocumentLocation> treeReceiver,
                       final AsyncReceiver<Document> searchReceiver) {
        // Folders are visited in the order they were queued, so each level is published before the
        // next one.
        final Queue<File> queue = new LinkedList<File>();
        queue.add(root);

        // Traverse all subfolders under the selected folder and search for documents matching the pattern.
        while (!queue.isEmpty()) {
            final File directory = queue.poll();
            // Publish the folder to the navigation tree
            if (!treeReceiver.receive(FileNamespace.getInstance().getLocation(directory))) {
                // A false return from the tree receiver means it wants no more folders, so the
                // search stops.
                break;
            }
            final String normalizedPath = NativeJava.getNormalizedWindowsPath(directory);
            // Find the matching files in this folder and publish them as search results.
            if (!NativeJava.findFilesWindows(normalizedPath, criteria.getSimplePattern(),
                new AsyncReceiver<NativeJava.StatEntry>() {
                        @Override
                        public boolean receive(final NativeJava.StatEntry stats) {
                            // Result files are built from the folder being scanned plus the name
                            // reported by the native stat entry.
                            final File childFile = new File(directory, stats.getName());
                            final DocumentImpl document = new DocumentImpl(childFile, new StatWrapper(stats));
                            // search results document must have icon loaded
                            document.getIcon();
                            if(!document.isIconLoaded()) {
                                document.setIcon( MatlabFileIconUtils.getFileIcon(childFile, document.isDirectory()));
                            }
                            return searchReceiver.receive(document);
                        }                    
                    })) {
                // A false return from the search receiver ends the whole traversal, not just this
                // folder.
                break;
            }
            // Add the child subfolders to the traversal queue.
            final TreeSet<File> subdirectories = new TreeSet<File>();
            NativeJava.findSubdirectoriesWindows(normalizedPath, subdirectories);
            queue.addAll(subdirectories);
        }
        // Runs after a normal end or after either break, so listeners always see completion.
        treeReceiver.finished();
        searchReceiver.finished();
    }
}
