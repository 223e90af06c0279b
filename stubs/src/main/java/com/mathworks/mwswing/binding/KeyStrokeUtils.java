// Stand-in for the platform's KeyStrokeUtils (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class KeyStrokeUtils {
    /** The binding as the user reads it: its strokes, separated by spaces (e.g. "Ctrl+X Ctrl+S"). */
    public static java.lang.String translateKeyStrokes(com.mathworks.mwswing.binding.KeyStrokeList a0) {
        StringBuilder sb = new StringBuilder();
        for (javax.swing.KeyStroke k : a0.getKeyStrokes()) sb.append(sb.length() > 0 ? " " : "").append(translateKeyStroke(k));
        return sb.toString();
    }
    /** The text with the action's key after it in parentheses, when the action has one. */
    public static java.lang.String appendShortcut(java.lang.String a0, java.lang.Object a1) {
        Object key = a1 instanceof javax.swing.Action ? ((javax.swing.Action) a1).getValue(javax.swing.Action.ACCELERATOR_KEY) : null;
        return key instanceof javax.swing.KeyStroke ? a0 + " (" + translateKeyStroke((javax.swing.KeyStroke) key) + ")" : a0;
    }
    /** The key stroke of the key code with the modifiers that are on (alt, alt graph, on release, ctrl, meta, shift). */
    public static javax.swing.KeyStroke createKeyStroke(int a0, boolean a1, boolean a2, boolean a3, boolean a4, boolean a5, boolean a6) {
        int m = (a1 ? java.awt.event.InputEvent.ALT_DOWN_MASK : 0) | (a2 ? java.awt.event.InputEvent.ALT_GRAPH_DOWN_MASK : 0)
                | (a4 ? java.awt.event.InputEvent.CTRL_DOWN_MASK : 0) | (a5 ? java.awt.event.InputEvent.META_DOWN_MASK : 0) | (a6 ? java.awt.event.InputEvent.SHIFT_DOWN_MASK : 0);
        return javax.swing.KeyStroke.getKeyStroke(a0, m, a3);
    }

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
