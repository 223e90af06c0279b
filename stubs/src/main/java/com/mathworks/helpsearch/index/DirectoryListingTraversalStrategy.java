// Stand-in for the platform's com.mathworks.helpsearch.index class DirectoryListingTraversalStrategy, written from its callers.
package com.mathworks.helpsearch.index;

/** Finds the pages to index by listing a folder and its subfolders: every .html file, by path relative to the folder. */
public class DirectoryListingTraversalStrategy {
    private java.io.File fRoot;
    public DirectoryListingTraversalStrategy() {}
    public DirectoryListingTraversalStrategy(java.io.File root) { fRoot = root; }
    /** The relative paths ('/'-separated) of the HTML pages under the folder, sorted. */
    public java.util.List<String> listDocuments() {
        java.util.List<String> paths = new java.util.ArrayList<String>();
        if (fRoot != null) collect(fRoot, "", paths);
        java.util.Collections.sort(paths);
        return paths;
    }
    private static void collect(java.io.File dir, String prefix, java.util.List<String> paths) {
        java.io.File[] files = dir.listFiles();
        if (files == null) return;
        for (java.io.File f : files) {
            if (f.isDirectory()) collect(f, prefix + f.getName() + "/", paths);
            else if (f.getName().toLowerCase(java.util.Locale.ENGLISH).endsWith(".html") || f.getName().toLowerCase(java.util.Locale.ENGLISH).endsWith(".htm")) paths.add(prefix + f.getName());
        }
    }
}
