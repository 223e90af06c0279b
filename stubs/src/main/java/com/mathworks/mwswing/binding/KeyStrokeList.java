// Stand-in for the platform's key binding manager (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class KeyStrokeList {

    private final java.util.List<javax.swing.KeyStroke> fKeyStrokes;

    public KeyStrokeList(javax.swing.KeyStroke[] keyStrokes) {
        fKeyStrokes = java.util.Arrays.asList(keyStrokes.clone());
    }

    public KeyStrokeList(java.util.List<javax.swing.KeyStroke> keyStrokes) {
        fKeyStrokes = new java.util.ArrayList<javax.swing.KeyStroke>(keyStrokes);
    }

    public java.util.List<javax.swing.KeyStroke> getKeyStrokes() {
        return java.util.Collections.unmodifiableList(fKeyStrokes);
    }

    public javax.swing.KeyStroke get(int index) {
        return fKeyStrokes.get(index);
    }

    public int size() {
        return fKeyStrokes.size();
    }

    public boolean equals(Object o) {
        return o instanceof KeyStrokeList && ((KeyStrokeList) o).fKeyStrokes.equals(fKeyStrokes);
    }

    public int hashCode() {
        return fKeyStrokes.hashCode();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (javax.swing.KeyStroke k : fKeyStrokes) {
            if (sb.length() > 0) sb.append(' ');
            String mods = java.awt.event.InputEvent.getModifiersExText(k.getModifiers());
            sb.append(mods.length() > 0 ? mods + "+" : "").append(java.awt.event.KeyEvent.getKeyText(k.getKeyCode()));
        }
        return sb.toString();
    }
    public boolean isEmpty() { return fKeyStrokes.isEmpty(); }
    public javax.swing.KeyStroke[] toKeyStrokeArray() { return fKeyStrokes.toArray(new javax.swing.KeyStroke[0]); }
    public KeyStrokeList() { this(new javax.swing.KeyStroke[0]); }

    /** True when the binding is a sequence of more than one key stroke. */
    public boolean isMultiStroke() {
        return fKeyStrokes.size() > 1;
    }

    /** Writes the strokes as text that {@link #parse} reads back (strokes separated by ", "). */
    public String toParseableString() {
        StringBuilder sb = new StringBuilder();
        for (javax.swing.KeyStroke k : fKeyStrokes) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(k.toString());
        }
        return sb.toString();
    }

    public static KeyStrokeList parse(String text) {
        java.util.List<javax.swing.KeyStroke> keys = new java.util.ArrayList<javax.swing.KeyStroke>();
        for (String part : text.split(", ")) {
            javax.swing.KeyStroke k = javax.swing.KeyStroke.getKeyStroke(part.trim());
            if (k == null) throw new IllegalArgumentException("Not a key stroke: " + part);
            keys.add(k);
        }
        return new KeyStrokeList(keys);
    }
}
