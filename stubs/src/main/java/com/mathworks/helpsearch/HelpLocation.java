// Stand-in for the platform's com.mathworks.helpsearch class HelpLocation, written from its callers.
package com.mathworks.helpsearch;

public class HelpLocation extends com.mathworks.helpsearch.AbsoluteHelpLocation {
    /** The folder of this help location in the file system (null when it is not a local folder). */
    private java.io.File fDirectory;
    public HelpLocation() {}
    public HelpLocation(java.io.File directory) { fDirectory = directory; }
    public java.io.File getDirectory() { return fDirectory; }
    @Override public String toString() { return fDirectory == null ? super.toString() : fDirectory.getPath(); }
    /** With a file path builder: the file at the relative path pathParts (its parts) under this location's folder; null where this location has no folder or the builder makes no files. */
    @SuppressWarnings("unchecked")
    public <T> T buildHelpPath(java.lang.Object docRoot, com.mathworks.helpsearch.HelpPathBuilder pathBuilder, java.lang.String... pathParts) {
        if (!(pathBuilder instanceof FileHelpPathBuilder) || fDirectory == null) return null;
        java.io.File f = fDirectory;
        if (pathParts != null) for (String part : pathParts) if (part != null && !part.isEmpty()) f = new java.io.File(f, part);
        return (T) f;
    }
}
