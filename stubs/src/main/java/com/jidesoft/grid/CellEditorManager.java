// Stand-in for the platform's grid classes (com.jidesoft.grid), written from their callers.
package com.jidesoft.grid;

/**
 * Every method here does nothing, so no editor is registered, whereas JIDE keeps the factory for
 * the type.
 */
public class CellEditorManager {
    public static void initDefaultEditor() {  }
    public static void registerEditor(java.lang.Class type, com.jidesoft.grid.CellEditorFactory factory) {  }
    public static void unregisterEditor(java.lang.Class type) {  }
    public static java.lang.Object registerEditor(java.lang.Class type, com.jidesoft.grid.CellEditorFactory factory, com.jidesoft.grid.EditorContext context) { return null; }
    public static void unregisterEditor(java.lang.Class type, com.jidesoft.grid.EditorContext context) {  }
}
