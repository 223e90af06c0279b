// Stand-in for the platform's Meta-key binding utilities (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

/** Bindings that use the Meta key. */
public class MetaBindingUtils {

    /** True when a stroke of the binding holds the Meta key. */
    public static boolean hasMeta(KeyStrokeList binding) {
        for (javax.swing.KeyStroke k : binding.getKeyStrokes())
            if ((k.getModifiers() & (java.awt.event.InputEvent.META_DOWN_MASK | java.awt.event.InputEvent.META_MASK)) != 0) return true;
        return false;
    }
}
