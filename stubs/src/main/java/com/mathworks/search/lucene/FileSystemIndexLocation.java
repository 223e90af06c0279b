// Stand-in for the platform's com.mathworks.search.lucene class FileSystemIndexLocation, written from its callers.
package com.mathworks.search.lucene;

public class FileSystemIndexLocation extends com.mathworks.search.lucene.IndexLocation {
    public FileSystemIndexLocation() {}
    public FileSystemIndexLocation(java.lang.String a0) {}
}
