// Stand-in for the platform's KeyStrokeUtils (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class KeyStrokeUtils {
    public static java.lang.String translateKeyStrokes(com.mathworks.mwswing.binding.KeyStrokeList a0) { return null; }
    public static java.lang.String appendShortcut(java.lang.String a0, java.lang.Object a1) { return null; }
    public static javax.swing.KeyStroke createKeyStroke(int a0, boolean a1, boolean a2, boolean a3, boolean a4, boolean a5, boolean a6) { return null; }

    /** The key code of the menu shortcut modifier: Command on the Mac, Control elsewhere. */
    public static final int MENU_SHORTCUT_KEY_MASK = System.getProperty("os.name", "").startsWith("Mac")
            ? java.awt.event.KeyEvent.VK_META : java.awt.event.KeyEvent.VK_CONTROL;

    /** The key stroke as the user reads it, e.g. "Ctrl+Shift+F". */
    public static String translateKeyStroke(javax.swing.KeyStroke key) {
        if (key == null) return "";
        String mods = java.awt.event.InputEvent.getModifiersExText(key.getModifiers());
        String name = key.getKeyCode() == java.awt.event.KeyEvent.VK_UNDEFINED ? String.valueOf(key.getKeyChar())
                : java.awt.event.KeyEvent.getKeyText(key.getKeyCode());
        return mods.isEmpty() ? name : mods + "+" + name;
    }

    /** The binding as plain ASCII text: its strokes, separated by spaces. */
    public static String translateKeyStrokesToAscii(KeyStrokeList keys) {
        StringBuilder sb = new StringBuilder();
        for (javax.swing.KeyStroke k : keys.getKeyStrokes()) {
            if (sb.length() > 0) sb.append(' ');
            for (char c : translateKeyStroke(k).toCharArray()) sb.append(c < 128 ? c : '?');
        }
        return sb.toString();
    }

    /** Adds the binding and, for a keypad navigation key, the same binding on the plain navigation key. */
    public static void addAllBindingVariations(KeyStrokeList binding, java.util.List<KeyStrokeList> out) {
        out.add(binding);
        java.util.List<javax.swing.KeyStroke> plain = new java.util.ArrayList<javax.swing.KeyStroke>();
        boolean changed = false;
        for (javax.swing.KeyStroke k : binding.getKeyStrokes()) {
            int code = NavigationalBindingUtils.plainCodeOf(k.getKeyCode());
            changed |= code != k.getKeyCode();
            plain.add(javax.swing.KeyStroke.getKeyStroke(code, k.getModifiers(), k.isOnKeyRelease()));
        }
        KeyStrokeList variant = new KeyStrokeList(plain);
        if (changed && !out.contains(variant)) out.add(variant);
    }
}
