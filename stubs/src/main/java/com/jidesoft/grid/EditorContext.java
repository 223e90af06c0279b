// Stand-in for the platform's grid classes (com.jidesoft.grid), written from their callers.
package com.jidesoft.grid;

public class EditorContext {
    public EditorContext() { }
    /**
     * The name is dropped here; the library keeps it.
     */
    public EditorContext(java.lang.String name) { }
}
