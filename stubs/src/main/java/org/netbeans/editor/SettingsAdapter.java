// Stand-in for the patched NetBeans editor library's settings adapter (org.netbeans.editor), which the served library lacks; written from its callers.
package org.netbeans.editor;

import java.util.HashMap;
import java.util.Map;

/** Keeps the colorings that the preferences give to each editor kit, by name. */
public class SettingsAdapter {
    private static final Map<String, Coloring> sColorings = new HashMap<String, Coloring>();

    public static synchronized void setColoring(Object settingsManager, Class<?> kitClass, String name, Coloring coloring) {
        sColorings.put(kitClass.getName() + "#" + name, coloring);
    }

    public static synchronized Coloring getColoring(Class<?> kitClass, String name) {
        return sColorings.get(kitClass.getName() + "#" + name);
    }
}
