// Stand-in for the platform's grid classes (com.jidesoft.grid), written from their callers.
package com.jidesoft.grid;

public class PropertyTableModel<T> {
    public void setOriginalProperties(java.util.ArrayList a0) {  }
    public com.jidesoft.grid.Property getPropertyAt(java.lang.Object a0) { return null; }
}
