// Stand-in for the platform's grid classes (com.jidesoft.grid), written from their callers.
package com.jidesoft.grid;

public class CellEditorManager {
    public static void initDefaultEditor() {  }
    public static void registerEditor(java.lang.Class a0, com.jidesoft.grid.CellEditorFactory a1) {  }
    public static void unregisterEditor(java.lang.Class a0) {  }
    public static java.lang.Object registerEditor(java.lang.Class a0, com.jidesoft.grid.CellEditorFactory a1, com.jidesoft.grid.EditorContext a2) { return null; }
    public static void unregisterEditor(java.lang.Class a0, com.jidesoft.grid.EditorContext a1) {  }
}
