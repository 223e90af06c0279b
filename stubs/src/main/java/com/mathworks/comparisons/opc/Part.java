// Stand-in for the comparison framework's package part description (com.mathworks.comparisons.opc), written from its callers.
package com.mathworks.comparisons.opc;

/** One part of a package file: its id, its path inside the package and its parent's id. */
public class Part {
    private final String id;
    private final String path;
    private final String parent;

    Part(String id, String path, String parent) {
        this.id = id;
        this.path = path;
        this.parent = parent;
    }

    public String getID() { return id; }
    public String getPath() { return path; }
    public String getParent() { return parent; }

    @Override
    public String toString() { return path; }
}
