// Stand-in for the platform's com.mathworks.helpsearch.index class LocalizedFileLocator, written from its callers.
package com.mathworks.helpsearch.index;

public class LocalizedFileLocator {
    public java.io.File findLocalizedFile(java.io.File file) { return null; }
}
