// Stand-in for the platform's data model widgets (com.mathworks.widgets.datamodel): a storage location that is a file.
package com.mathworks.widgets.datamodel;

public class FileStorageLocation implements com.mathworks.matlab.api.datamodel.StorageLocation {
    private final java.io.File fFile;

    public FileStorageLocation(java.io.File file) { fFile = file.getAbsoluteFile(); }
    public FileStorageLocation(String path) { this(new java.io.File(path)); }

    public java.io.File getFile() { return fFile; }

    public boolean isTheSameAs(Object other) {
        if (!(other instanceof FileStorageLocation)) return false;
        java.io.File o = ((FileStorageLocation) other).fFile;
        try {
            return fFile.getCanonicalFile().equals(o.getCanonicalFile());
        } catch (java.io.IOException e) {
            return fFile.equals(o);
        }
    }

    public boolean equals(Object o) { return o instanceof FileStorageLocation && isTheSameAs(o); }
    public int hashCode() { return fFile.hashCode(); }
    public String toString() { return fFile.getPath(); }
}
