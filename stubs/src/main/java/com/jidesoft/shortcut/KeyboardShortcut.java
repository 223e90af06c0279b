// Stand-in for the commercial JIDE shortcut field's keyboard shortcut (com.jidesoft.shortcut), written from its callers.
package com.jidesoft.shortcut;

import java.util.ArrayList;
import java.util.List;
import javax.swing.KeyStroke;

/** A keyboard shortcut: one key stroke or a sequence of them. */
public class KeyboardShortcut {
    private final List<KeyStroke> fKeyStrokes = new ArrayList<KeyStroke>();

    public KeyboardShortcut() { }

    public List<KeyStroke> getKeyStrokes() { return new ArrayList<KeyStroke>(fKeyStrokes); }
    void add(KeyStroke k) { fKeyStrokes.add(k); }
    void clear() { fKeyStrokes.clear(); }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (KeyStroke k : fKeyStrokes) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(k);
        }
        return sb.toString();
    }

    /** The number of key strokes. */
    public int getCount() { return fKeyStrokes.size(); }
}
