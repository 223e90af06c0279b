// Stand-in for the platform's text widgets (com.mathworks.widgets.text): gives the NetBeans editor library its per-type settings, kept in memory.
package com.mathworks.widgets.text;

public class EditorPreferencesLookup implements org.netbeans.spi.editor.mimelookup.MimeDataProvider {
    private static final java.util.Map<String, java.util.prefs.Preferences> PREFS = new java.util.concurrent.ConcurrentHashMap<>();

    public org.openide.util.Lookup getLookup(org.netbeans.api.editor.mimelookup.MimePath mimePath) {
        return org.openide.util.lookup.Lookups.singleton(PREFS.computeIfAbsent(mimePath.getPath(), k -> new MemoryPreferences()));
    }

    /** A document of the given content type. */
    public static javax.swing.text.Document newDocument(String type) {
        return new org.netbeans.editor.BaseDocument(false, type == null ? "text/plain" : type);
    }

    /** Preferences held in memory only. */
    static final class MemoryPreferences extends java.util.prefs.AbstractPreferences {
        private final java.util.Map<String, String> fValues = new java.util.concurrent.ConcurrentHashMap<>();
        MemoryPreferences() { super(null, ""); }
        protected void putSpi(String key, String value) { fValues.put(key, value); }
        protected String getSpi(String key) { return fValues.get(key); }
        protected void removeSpi(String key) { fValues.remove(key); }
        protected void removeNodeSpi() { }
        protected String[] keysSpi() { return fValues.keySet().toArray(new String[0]); }
        protected String[] childrenNamesSpi() { return new String[0]; }
        protected java.util.prefs.AbstractPreferences childSpi(String name) { return new MemoryPreferences(); }
        protected void syncSpi() { }
        protected void flushSpi() { }
    }
}
