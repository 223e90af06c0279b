// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MInputMap extends javax.swing.InputMap implements ExtendedInputMap {

    /** Called when the keys of an action change: the old keys of the action leave the map and the new ones enter. */
    public void keyBindingChanged(String context, String actionData, java.util.List<com.mathworks.mwswing.binding.KeyStrokeList> pendingEntries,
                                  java.util.List<com.mathworks.mwswing.binding.KeyStrokeList> existingBindings) {
        rebind(this, actionData, existingBindings);
    }

    /** The old keys of the action leave the map and its single-key bindings enter. */
    public static void rebind(javax.swing.InputMap map, String actionData, java.util.List<com.mathworks.mwswing.binding.KeyStrokeList> bindings) {
        javax.swing.KeyStroke[] keys = map.keys();
        if (keys != null) for (javax.swing.KeyStroke k : keys) if (actionData.equals(map.get(k))) map.remove(k);
        for (com.mathworks.mwswing.binding.KeyStrokeList l : bindings) if (l.size() == 1) map.put(l.get(0), actionData);
    }

    /** An input map for a component whose parent is the component's current focused-state map. */
    public static MInputMap createMInputMap(javax.swing.JComponent component) {
        MInputMap map = new MInputMap();
        map.setParent(component.getInputMap(javax.swing.JComponent.WHEN_FOCUSED));
        return map;
    }
    /** Binds each of the key strokes to the action. */
    public void put(javax.swing.KeyStroke[] keyStrokes, java.lang.Object actionMapKey) {
        for (javax.swing.KeyStroke k : keyStrokes) put(k, actionMapKey);
    }
}
