// Stand-in for the platform's com.mathworks.helpsearch class HelpLocation, written from its callers.
package com.mathworks.helpsearch;

public class HelpLocation extends com.mathworks.helpsearch.AbsoluteHelpLocation {
    /** The folder of this help location in the file system (null when it is not a local folder). */
    private java.io.File fDirectory;
    public HelpLocation() {}
    public HelpLocation(java.io.File directory) { fDirectory = directory; }
    public java.io.File getDirectory() { return fDirectory; }
    @Override public String toString() { return fDirectory == null ? super.toString() : fDirectory.getPath(); }
    public <T> T buildHelpPath(java.lang.Object a0, com.mathworks.helpsearch.HelpPathBuilder a1, java.lang.String... a2) { return null; }
}
