// Stand-in for the platform's com.mathworks.helpsearch.index class DocumentBody, written from its callers.
package com.mathworks.helpsearch.index;

public class DocumentBody {
    public void appendText(java.lang.String text) {}
    public java.lang.Object getBody() { return null; }
    public void appendTagReplacement(java.lang.String replacement) {}
}
