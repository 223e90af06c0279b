// Stand-in for the platform's com.mathworks.helpsearch class ResultCategory, written from its callers.
package com.mathworks.helpsearch;

public class ResultCategory {
    public java.lang.String getLabel() { return null; }
    public java.lang.String getRelativePath() { return null; }
    public com.mathworks.helpsearch.ResultCategory getParent() { return null; }
}
