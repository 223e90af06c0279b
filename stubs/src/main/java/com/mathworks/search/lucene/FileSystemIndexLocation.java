// Stand-in for the platform's com.mathworks.search.lucene class FileSystemIndexLocation, written from its callers.
package com.mathworks.search.lucene;

/** An index kept in a folder of the file system. */
public class FileSystemIndexLocation extends com.mathworks.search.lucene.IndexLocation {
    private java.io.File fDirectory;
    public FileSystemIndexLocation() {}
    public FileSystemIndexLocation(java.lang.String directoryPath) { fDirectory = new java.io.File(directoryPath); }
    @Override
    public java.io.File getIndexDirectory() { return fDirectory; }
}
