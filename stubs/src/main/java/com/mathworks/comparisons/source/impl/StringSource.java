// Stand-in for the platform's impl classes (com.mathworks.comparisons.source.impl), written from their callers.
package com.mathworks.comparisons.source.impl;

public class StringSource {
    public StringSource() { }
    public StringSource(java.lang.String a0, java.lang.String a1, java.lang.Object a2) { }
}
