// Stand-in for the platform's com.mathworks.helpsearch class HelpLocation, written from its callers.
package com.mathworks.helpsearch;

public class HelpLocation extends com.mathworks.helpsearch.AbsoluteHelpLocation {
    public java.lang.Object buildHelpPath(java.io.File a0, com.mathworks.helpsearch.FileHelpPathBuilder a1) { return null; }
    public java.lang.String buildHelpPath(java.lang.String a0, com.mathworks.helpsearch.HelpPathBuilder<java.lang.String> a1) { return null; }
    public java.lang.Object buildHelpPath(java.lang.Object a0, com.mathworks.helpsearch.FileHelpPathBuilder a1, java.lang.String[] a2) { return null; }
    public java.lang.Object buildHelpPath(java.lang.Object a0, com.mathworks.helpsearch.FileHelpPathBuilder a1) { return null; }
}
