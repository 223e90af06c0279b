// Stand-in for the platform's com.mathworks.search.lucene class IndexLocation, written from its callers.
package com.mathworks.search.lucene;

/** Where an index is kept. */
public class IndexLocation {
    /** The folder of the index, or null when it is not kept in a folder. */
    public java.io.File getIndexDirectory() { return null; }
}
