// Stand-in for the platform's impl classes (com.mathworks.comparisons.source.impl), written from their callers.
package com.mathworks.comparisons.source.impl;

public class LocalFileSource {
    public LocalFileSource() { }
    public LocalFileSource(java.io.File a0, java.lang.String a1) { }
}
