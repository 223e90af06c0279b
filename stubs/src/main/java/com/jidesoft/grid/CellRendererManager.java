// Stand-in for the platform's grid classes (com.jidesoft.grid), written from their callers.
package com.jidesoft.grid;

public class CellRendererManager {
    public static java.lang.Object initDefaultRenderer() { return null; }
    public static void registerRenderer(java.lang.Class a0, java.lang.Object a1) {  }
    public static void unregisterRenderer(java.lang.Class a0) {  }
    public static void registerRenderer(java.lang.Class a0, java.lang.Object a1, com.jidesoft.grid.EditorContext a2) {  }
    public static void unregisterRenderer(java.lang.Class a0, com.jidesoft.grid.EditorContext a1) {  }
}
