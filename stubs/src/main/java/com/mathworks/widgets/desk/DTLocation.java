// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** Where a client or group goes: a docked path (letters such as C, N, E, T) or an external window. */
public class DTLocation {
    private final String fPath;
    private final java.awt.Rectangle fBounds;

    private DTLocation(String path, java.awt.Rectangle bounds) {
        fPath = path;
        fBounds = bounds;
    }

    public static DTLocation create(String path) { return new DTLocation(path == null ? "" : path, null); }
    public static DTLocation createExternal(int x, int y, int w, int h) { return new DTLocation("", new java.awt.Rectangle(x, y, w, h)); }
    public static DTLocation createExternal(java.awt.Rectangle r) { return new DTLocation("", new java.awt.Rectangle(r)); }
    public boolean isDocked() { return fBounds == null; }
    public String getPath() { return fPath; }
    public java.awt.Rectangle getFrameBounds() { return fBounds == null ? null : new java.awt.Rectangle(fBounds); }
    public String toString() { return isDocked() ? "docked:" + fPath : "external:" + fBounds; }
}
