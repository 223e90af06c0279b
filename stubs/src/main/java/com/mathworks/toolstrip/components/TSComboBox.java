// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

import javax.swing.JComboBox;

/** A toolstrip combo box. */
public class TSComboBox<E> extends JComboBox<E> {
    public TSComboBox() { }
    public TSComboBox(E[] items) { super(items); }
    public TSComboBox(javax.swing.ComboBoxModel<E> model) { super(model); }
}
