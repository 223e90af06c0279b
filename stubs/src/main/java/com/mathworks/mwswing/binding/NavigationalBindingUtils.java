// Stand-in for the platform's keypad navigation binding utilities (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

import java.awt.event.KeyEvent;

/** The keypad navigation keys, whose bindings the sets add behind the scenes next to the plain keys. */
public class NavigationalBindingUtils {

    private static final int[][] KEYPAD = {
        {KeyEvent.VK_KP_UP, KeyEvent.VK_UP}, {KeyEvent.VK_KP_DOWN, KeyEvent.VK_DOWN},
        {KeyEvent.VK_KP_LEFT, KeyEvent.VK_LEFT}, {KeyEvent.VK_KP_RIGHT, KeyEvent.VK_RIGHT},
    };

    /** The plain navigation key code for a keypad one; any other code unchanged. */
    static int plainCodeOf(int code) {
        for (int[] pair : KEYPAD) if (pair[0] == code) return pair[1];
        return code;
    }

    /** True when a stroke of the binding is on a keypad navigation key. */
    public static boolean hasKeypadNavigationalStrokes(KeyStrokeList binding) {
        for (javax.swing.KeyStroke k : binding.getKeyStrokes())
            if (plainCodeOf(k.getKeyCode()) != k.getKeyCode()) return true;
        return false;
    }
}
