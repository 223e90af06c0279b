// Stand-in for the platform's ExtendedInputMap (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

/** An input map whose bindings follow the key binding manager (MInputMap, MComponentInputMap). */
public interface ExtendedInputMap {
    void put(javax.swing.KeyStroke keyStroke, Object actionMapKey);

    Object get(javax.swing.KeyStroke keyStroke);

    void remove(javax.swing.KeyStroke keyStroke);

    javax.swing.KeyStroke[] allKeys();
}
