// Stand-in for the platform's utilities (com.mathworks.util): a file named by its absolute path.
package com.mathworks.util;

public class AbsoluteFile {
    private final java.io.File fFile;

    public AbsoluteFile(java.io.File file) { fFile = file.getAbsoluteFile(); }
    public AbsoluteFile(String path) { this(new java.io.File(path)); }

    public java.io.File toFile() { return fFile; }
    public java.lang.String getPath() { return fFile.getPath(); }
    public java.lang.String getName() { return fFile.getName(); }
    public boolean exists() { return fFile.exists(); }
    public boolean isDirectory() { return fFile.isDirectory(); }
    public boolean createNewFile() throws java.io.IOException { return fFile.createNewFile(); }
    public boolean equals(Object o) { return o instanceof AbsoluteFile && ((AbsoluteFile) o).fFile.equals(fFile); }
    public int hashCode() { return fFile.hashCode(); }
    public String toString() { return fFile.getPath(); }
}
