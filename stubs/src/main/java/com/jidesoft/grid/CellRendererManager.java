// Stand-in for the platform's grid classes (com.jidesoft.grid), written from their callers.
package com.jidesoft.grid;

/**
 * Registering does nothing here, whereas JIDE keeps the renderer for the type and context.
 */
public class CellRendererManager {
    public static java.lang.Object initDefaultRenderer() { return null; }
    public static void registerRenderer(java.lang.Class type, java.lang.Object renderer) {  }
    public static void unregisterRenderer(java.lang.Class type) {  }
    public static void registerRenderer(java.lang.Class type, java.lang.Object renderer, com.jidesoft.grid.EditorContext context) {  }
    public static void unregisterRenderer(java.lang.Class type, com.jidesoft.grid.EditorContext context) {  }
}
