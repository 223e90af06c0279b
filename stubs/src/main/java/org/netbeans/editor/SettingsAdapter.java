// Stand-in for the patched NetBeans editor library's settings adapter (org.netbeans.editor), which the served library lacks; written from its callers.
package org.netbeans.editor;

import java.util.HashMap;
import java.util.Map;

/** Keeps the colorings that the preferences give to each editor kit, by name, and tells the listeners of each one set. */
public class SettingsAdapter {
    private static final Map<String, Coloring> sColorings = new HashMap<String, Coloring>();
    private static final java.beans.PropertyChangeSupport sListeners = new java.beans.PropertyChangeSupport(SettingsAdapter.class);

    public static synchronized void setColoring(Object settingsManager, Class<?> kitClass, String name, Coloring coloring) {
        sColorings.put(kitClass.getName() + "#" + name, coloring);
        sListeners.firePropertyChange(kitClass.getName() + "#" + name, null, coloring);
    }

    public static synchronized Coloring getColoring(Class<?> kitClass, String name) {
        return sColorings.get(kitClass.getName() + "#" + name);
    }

    public static void addPropertyChangeListener(java.beans.PropertyChangeListener l) { sListeners.addPropertyChangeListener(l); }
    public static void removePropertyChangeListener(java.beans.PropertyChangeListener l) { sListeners.removePropertyChangeListener(l); }
}
