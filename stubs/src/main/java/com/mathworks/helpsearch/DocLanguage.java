// Stand-in for the platform's com.mathworks.helpsearch class DocLanguage, written from its callers.
package com.mathworks.helpsearch;

public class DocLanguage {
    public java.lang.String getDirectory() { return null; }
    public static final DocLanguage ENGLISH = new DocLanguage();
    public static com.mathworks.helpsearch.DocLanguage getDefault() { return null; }
    public java.util.Locale getLocale() { return null; }
}
