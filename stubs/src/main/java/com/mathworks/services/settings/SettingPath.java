// Stand-in for the platform's settings tree (com.mathworks.services.settings), written from its callers.
package com.mathworks.services.settings;

public class SettingPath {
    /** The names of the settings and nodes stored directly under this node. */
    public String[] getChildNames() {
        String prefix = "settings." + (toString().isEmpty() ? "" : toString() + ".");
        java.util.Set<String> names = new java.util.LinkedHashSet<String>();
        for (String key : com.mathworks.services.Prefs.getKeysStartingWith(prefix)) {
            String rest = key.substring(prefix.length());
            names.add(rest.contains(".") ? rest.substring(0, rest.indexOf('.')) : rest);
        }
        return names.toArray(new String[0]);
    }
    public SettingPath() { }
    public SettingPath(com.mathworks.mvm.MVM context, String a, String b, String c) throws SettingNotFoundException {
        this(new String[] {a, b, c});
    }

    private final java.util.List<String> fNodes = new java.util.ArrayList<String>();

    public SettingPath(String[] nodes) {
        fNodes.addAll(java.util.Arrays.asList(nodes));
    }

    public SettingPath(SettingPath parent, String... nodes) throws SettingNotFoundException {
        fNodes.addAll(parent.fNodes);
        fNodes.addAll(java.util.Arrays.asList(nodes));
    }

    /** The root of the settings tree of an engine context (one tree in this stand-in). */
    public SettingPath(Object context) {
    }

    public String toString() {
        return String.join(".", fNodes);
    }

    /** The settings stored directly under this node. */
    public java.util.List<Setting<?>> getChildSettings() {
        String prefix = "settings." + (toString().isEmpty() ? "" : toString() + ".");
        java.util.List<Setting<?>> result = new java.util.ArrayList<Setting<?>>();
        for (String key : com.mathworks.services.Prefs.getKeysStartingWith(prefix)) {
            String name = key.substring(prefix.length());
            if (!name.contains(".")) {
                try {
                    result.add(new Setting<String>(this, String.class, name));
                } catch (SettingException e) {
                    // a setting that cannot be made is left out
                }
            }
        }
        return result;
    }

    /** Adds a setting of the type under this node. */
    public <T> Setting<T> addSetting(String name, Class<T> type, SettingLevel level) {
        try {
            return new Setting<T>(this, type, name);
        } catch (SettingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The node of the name at the top of the settings tree (e.g. "matlab"). */
    public SettingPath(String node) {
        this(new String[] {node});
    }

    public SettingPath(String a, String b, String c) {
        this(new String[] {a, b, c});
    }

    /** The node under the root of the engine context's settings tree (one tree in this stand-in). */
    public SettingPath(com.mathworks.mvm.MVM context, String[] nodes) throws SettingNotFoundException {
        this(nodes);
    }

    /** Adds a boolean setting under this node, set to the default unless it already has a value. */
    public Setting<Boolean> addSetting(String name, boolean defaultValue) {
        Setting<Boolean> s = addSetting(name, Boolean.class, SettingLevel.USER);
        try {
            if (s.get() == null) s.set(defaultValue);
        } catch (SettingException e) {
            try {
                s.set(defaultValue);
            } catch (SettingException e2) {
                throw new IllegalStateException(e2);
            }
        }
        return s;
    }

    /** Adds a new setting (made with its name and default value) under this path and returns it placed here. */
    public <T> Setting<T> addSetting(Setting<T> setting) {
        try {
            return setting.placeAt(this);
        } catch (SettingException e) {
            return null;
        }
    }
}
