// Stand-in for the commercial grid library's enum cell editor (com.jidesoft.grid): a combo box cell editor.
package com.jidesoft.grid;

public class EnumCellEditor extends javax.swing.DefaultCellEditor {
    public EnumCellEditor() { super(new javax.swing.JComboBox<Object>()); }
    /**
     * The converter is ignored and the list stays empty, unlike the library's.
     */
    public EnumCellEditor(Object converter) { this(); }
}
