// Stand-in for the platform's com.mathworks.search.lucene class FileSystemIndexLocation, written from its callers.
package com.mathworks.search.lucene;

public class FileSystemIndexLocation {
    public FileSystemIndexLocation() {}
    public FileSystemIndexLocation(java.lang.String a0) {}
}
