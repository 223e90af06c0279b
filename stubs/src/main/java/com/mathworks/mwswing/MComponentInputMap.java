// Stand-in for the platform's MComponentInputMap (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

/** The extended input map for bindings that act while the component's window has the focus. */
public class MComponentInputMap extends javax.swing.ComponentInputMap implements ExtendedInputMap {

    public MComponentInputMap(javax.swing.JComponent component) {
        super(component);
    }
}
