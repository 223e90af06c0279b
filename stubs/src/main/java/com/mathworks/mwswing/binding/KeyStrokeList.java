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
    public boolean isEmpty() { return false; }
    public java.lang.Object toKeyStrokeArray() { return null; }
    public KeyStrokeList() { this(new javax.swing.KeyStroke[0]); }
}
