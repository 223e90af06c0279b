// Stand-in for the platform's KeyStrokeUtils (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class KeyStrokeUtils {
    /** The binding as the user reads it: its strokes, separated by spaces (e.g. "Ctrl+X Ctrl+S"). */
    public static java.lang.String translateKeyStrokes(com.mathworks.mwswing.binding.KeyStrokeList keyStrokes) {
        StringBuilder sb = new StringBuilder();
        for (javax.swing.KeyStroke k : keyStrokes.getKeyStrokes()) sb.append(sb.length() > 0 ? " " : "").append(translateKeyStroke(k));
        return sb.toString();
    }
    /** The text with the action's key after it in parentheses, when the action has one. */
    public static java.lang.String appendShortcut(java.lang.String text, java.lang.Object action) {
        Object key = action instanceof javax.swing.Action ? ((javax.swing.Action) action).getValue(javax.swing.Action.ACCELERATOR_KEY) : null;
        return key instanceof javax.swing.KeyStroke ? text + " (" + translateKeyStroke((javax.swing.KeyStroke) key) + ")" : text;
    }
    /** The key stroke of the key code with the modifiers that are on (alt, alt graph, on release, ctrl, meta, shift). */
    public static javax.swing.KeyStroke createKeyStroke(int keyCode, boolean alt, boolean altGraph, boolean onKeyRelease, boolean control, boolean meta, boolean shift) {
        int m = (alt ? java.awt.event.InputEvent.ALT_DOWN_MASK : 0) | (altGraph ? java.awt.event.InputEvent.ALT_GRAPH_DOWN_MASK : 0)
                | (control ? java.awt.event.InputEvent.CTRL_DOWN_MASK : 0) | (meta ? java.awt.event.InputEvent.META_DOWN_MASK : 0) | (shift ? java.awt.event.InputEvent.SHIFT_DOWN_MASK : 0);
        return javax.swing.KeyStroke.getKeyStroke(keyCode, m, onKeyRelease);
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
