// Stand-in for the platform's util classes (com.mathworks.util), written from their callers.
package com.mathworks.util;

public class AbsoluteFile {
    public java.io.File toFile() { return null; }
    public java.lang.String getPath() { return null; }
    public AbsoluteFile() { }
    public AbsoluteFile(java.io.File a0) { }
    public java.lang.Object getName() { return null; }
    public boolean exists() { return false; }
    public boolean isDirectory() { return false; }
    public boolean createNewFile() { return false; }
}
