// Stand-in for the platform's settings tree (com.mathworks.services.settings), written from its callers.
package com.mathworks.services.settings;

public class Setting<T> {
    private static final java.util.Map<Object, com.mathworks.services.PrefListener> sListeners = new java.util.concurrent.ConcurrentHashMap<Object, com.mathworks.services.PrefListener>();
    private static java.util.Properties sFactory;

    /** The listener (a SettingListener) hears each change of this setting's value. */
    public void addListener(java.lang.Object listener) throws SettingNotFoundException {
        final SettingListener l = (SettingListener) listener;
        final String key = key();
        com.mathworks.services.PrefListener pl = new com.mathworks.services.PrefListener() {
            public void prefChanged(com.mathworks.services.PrefEvent e) {
                if (key.equals(e.getPrefKey())) l.settingChanged(new SettingChangeEvent(Setting.this));
            }
        };
        sListeners.put(listener, pl);
        com.mathworks.services.Prefs.addListener(pl, key);
    }

    public void removeListener(com.mathworks.services.settings.SettingListener listener) throws SettingNotFoundException {
        com.mathworks.services.PrefListener pl = sListeners.remove(listener);
        if (pl != null) com.mathworks.services.Prefs.removeListener(pl);
    }

    /** The factory value of the setting (resources/factory.properties beside this class), or null. */
    private static synchronized String factoryValue(String key) {
        if (sFactory == null) {
            sFactory = new java.util.Properties();
            try (java.io.InputStream in = Setting.class.getResourceAsStream("resources/factory.properties")) {
                if (in != null) sFactory.load(in);
            } catch (java.io.IOException e) {
                // no factory values
            }
        }
        return sFactory.getProperty(key);
    }

    private final SettingPath fPath;
    private final Class<T> fType;
    private final String fName;

    private SettingKeyConverter<T, ?> fConverter;

    /** A setting whose values a converter stores as an array of numbers. */
    public Setting(SettingPath path, SettingKeyConverter<T, ?> converter, String name) {
        fPath = path;
        fType = null;
        fName = name;
        fConverter = converter;
    }

    public Setting(SettingPath path, Class<T> type, String name) throws SettingNotFoundException {
        fPath = path;
        fType = type;
        fName = name;
    }

    /** The default values of settings added with SettingPath.addSetting, by key. */
    private static final java.util.Map<String, Object> sDefaults = new java.util.concurrent.ConcurrentHashMap<String, Object>();

    /** A new setting with its default value, not yet placed: SettingPath.addSetting places it. */
    @SuppressWarnings("unchecked")
    public Setting(String name, T defaultValue) {
        fPath = new SettingPath(new String[0]);
        fType = defaultValue == null ? null : (Class<T>) defaultValue.getClass();
        fName = name;
        if (defaultValue != null) sDefaults.put(fName, defaultValue);
    }

    /** The setting of the name under the path; its type is that of the default it was added with. */
    @SuppressWarnings("unchecked")
    public Setting(SettingPath path, String name) {
        fPath = path;
        fName = name;
        Object def = sDefaults.get(key());
        fType = def == null ? null : (Class<T>) def.getClass();
    }

    /** This setting placed under a path, with its default value stored there when none is set. */
    @SuppressWarnings("unchecked")
    Setting<T> placeAt(SettingPath path) throws SettingException {
        Object def = sDefaults.get(fName);
        Setting<T> placed = new Setting<T>(path, fType, fName);
        if (def != null) {
            sDefaults.put(placed.key(), def);
            if (com.mathworks.services.Prefs.getStringPref(placed.key(), null) == null) placed.set((T) def);
        }
        return placed;
    }

    private String key() {
        String p = fPath.toString();
        return "settings." + (p.isEmpty() ? "" : p + ".") + fName;
    }

    /** The stored value (in the preference store), else the factory value, converted to the setting's type; null if neither. */
    public T get() throws SettingNotFoundException, SettingTypeException {
        String v = com.mathworks.services.Prefs.getStringPref(key(), null);
        if (v == null) v = factoryValue(key().substring("settings.".length()));
        if (v == null) return null;
        if (fConverter != null) return fConverter.toObject(v);
        if (fType == null) {
            // a setting looked up by name in a new session, before its default was given: a stored
            // true or false reads as a Boolean, anything else as its text
            Object value = v.equals("true") || v.equals("false") ? (Object) Boolean.valueOf(v) : v;
            @SuppressWarnings("unchecked") T typed = (T) value;
            return typed;
        }
        try {
            if (fType == Boolean.class) return fType.cast(Boolean.valueOf(v));
            if (fType == Integer.class) return fType.cast(Integer.valueOf(v));
            if (fType == Double.class) return fType.cast(Double.valueOf(v));
            if (fType == String.class) return fType.cast(v);
            if (fType == String[].class) return fType.cast(decodeStrings(v));
            if (fType == java.awt.Color.class) return fType.cast(new java.awt.Color(Integer.parseInt(v), true));
        } catch (NumberFormatException e) {
            throw new SettingTypeException("Bad value for " + fName + ": " + v);
        }
        if (fType != null && Number.class.isAssignableFrom(fType)) {
            try {
                return fType.getConstructor(int.class).newInstance(Integer.parseInt(v));
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new SettingTypeException("Bad value for " + fName + ": " + v);
            }
        }
        throw new SettingTypeException("Unsupported setting type " + fType.getName());
    }

    /** The value at the level: FACTORY gives the factory value (null if none), another level the value in force. */
    public T get(SettingLevel level) throws SettingNotFoundException, SettingTypeException {
        if (level != SettingLevel.FACTORY) return get();
        String v = factoryValue(key().substring("settings.".length()));
        if (v == null) return null;
        if (fConverter != null) return fConverter.toObject(v);
        if (fType == null) return null;
        try {
            if (fType == Boolean.class) return fType.cast(Boolean.valueOf(v));
            if (fType == Integer.class) return fType.cast(Integer.valueOf(v));
            if (fType == Double.class) return fType.cast(Double.valueOf(v));
            if (fType == String.class) return fType.cast(v);
            if (fType == String[].class) return fType.cast(decodeStrings(v));
        } catch (NumberFormatException e) {
            throw new SettingTypeException("Bad factory value for " + fName + ": " + v);
        }
        throw new SettingTypeException("Unsupported setting type " + fType.getName());
    }

    public void set(T value) throws SettingTypeException, SettingNotFoundException, SettingAccessException, SettingValidationException {
        if (value == null) throw new SettingValidationException("A setting takes no null value: " + fName);
        String stored = fConverter != null ? fConverter.toStored(value)
                : value instanceof String[] ? encodeStrings((String[]) value)
                : value instanceof java.awt.Color ? String.valueOf(((java.awt.Color) value).getRGB()) : value.toString();
        com.mathworks.services.Prefs.setStringPref(key(), stored);
    }

    /** A list of texts stored as one text: each item's length, a colon, then the item. */
    private static String encodeStrings(String[] items) {
        StringBuilder stored = new StringBuilder();
        for (String item : items) {
            String text = item == null ? "" : item;
            stored.append(text.length()).append(':').append(text);
        }
        return stored.toString();
    }

    private static String[] decodeStrings(String stored) {
        java.util.List<String> items = new java.util.ArrayList<String>();
        int i = 0;
        while (i < stored.length()) {
            int colon = stored.indexOf(':', i);
            if (colon < 0) {
                throw new NumberFormatException("Not a stored list: " + stored);
            }
            int length = Integer.parseInt(stored.substring(i, colon));
            items.add(stored.substring(colon + 1, colon + 1 + length));
            i = colon + 1 + length;
        }
        return items.toArray(new String[0]);
    }

    public String getName() {
        return fName;
    }
    /** Whether a value is stored at the level; this stand-in stores values at the user level only. */
    public boolean isSet(SettingLevel level) { return level == SettingLevel.USER && com.mathworks.services.Prefs.exists(key()); }
    /** Removes the value stored at the level, so that the default shows again. */
    public void unset(SettingLevel level) throws SettingException {
        if (level == SettingLevel.USER) com.mathworks.services.Prefs.remove(key());
    }

    public Class<T> getType() {
        return fType;
    }

    /** Sets the value at the level (session, user...); this stand-in keeps one value per setting. */
    public void set(T value, SettingLevel level) throws SettingException {
        set(value);
    }
    /** The folder of the factory settings files: the engine root's toolbox folder. */
    public String getFactoryDir() {
        return com.mathworks.jmi.Matlab.matlabRoot() + java.io.File.separator + "toolbox";
    }
}
