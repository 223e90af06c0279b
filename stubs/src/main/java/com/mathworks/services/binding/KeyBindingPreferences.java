// Stand-in for the platform's KeyBindingPreferences (com.mathworks.services.binding), written from its callers.
package com.mathworks.services.binding;

public class KeyBindingPreferences {

    private static final String CURRENT = "KeyBindingSet.Current";
    private static final String MODIFIED_DEFAULT = "KeyBindingSet.ModifiedDefault.";
    private static final String CUSTOM = "KeyBindingSet.CustomFiles";

    private final com.mathworks.mwswing.binding.KeyBindingManager fManager;

    public KeyBindingPreferences() {
        this(MatlabKeyBindings.getManager());
    }

    public KeyBindingPreferences(com.mathworks.mwswing.binding.KeyBindingManager manager) {
        fManager = manager;
    }

    /** Remembers the set as the current one. */
    public void storeCurrentSetInPrefs(com.mathworks.mwswing.binding.KeyBindingSet set) {
        com.mathworks.services.Prefs.setStringPref(CURRENT, set.getID());
    }

    /** The id of the set that was stored as current, or null. */
    public String getCurrentSetID() {
        return com.mathworks.services.Prefs.getStringPref(CURRENT, null);
    }

    /** Writes the modified copy of the default set to its file in the preferences folder, records it, and returns it as read back. */
    public com.mathworks.mwswing.binding.CustomKeyBindingSet addModifiedDefaultSetToPrefs(com.mathworks.mwswing.binding.CustomKeyBindingSet set, com.mathworks.mwswing.binding.KeyBindingSet parent) throws com.mathworks.mwswing.binding.ReadWriteException {
        if (parent.isModifiedDefault()) parent = com.mathworks.mwswing.binding.CustomKeyBindingSetUtils.getParentSetFromModifiedDefault(parent);
        java.io.File file = MatlabKeyBindingPreferenceUtils.resolveToPrefDir("Modified" + parent.getID().replaceAll("[^A-Za-z0-9]", "") + "KeyBindingSet.xml");
        com.mathworks.mwswing.binding.CustomKeyBindingSetUtils.writeToFile(file, set, parent, true);
        com.mathworks.services.Prefs.setStringPref(MODIFIED_DEFAULT + parent.getID(), file.getAbsolutePath());
        return com.mathworks.mwswing.binding.CustomKeyBindingSetUtils.readFromFile(file, fManager);
    }

    /** Forgets the modified copy of the default set and deletes its file. */
    public void clearModifiedDefaultSetFromPrefs(com.mathworks.mwswing.binding.KeyBindingSet parent) {
        String path = com.mathworks.services.Prefs.getStringPref(MODIFIED_DEFAULT + parent.getID(), null);
        if (path == null) return;
        com.mathworks.services.Prefs.remove(MODIFIED_DEFAULT + parent.getID());
        new java.io.File(path).delete();
    }

    /** True when the file holds a modified default set that the preferences record. */
    public boolean isModifiedDefaultFile(java.io.File file) {
        for (String key : com.mathworks.services.Prefs.getKeysStartingWith(MODIFIED_DEFAULT))
            if (file.getAbsolutePath().equals(com.mathworks.services.Prefs.getStringPref(key, null))) return true;
        return false;
    }

    /** Records the custom set's file among the user's sets. */
    public void addCustomSetToPrefs(java.io.File file) {
        java.util.List<String> files = getCustomSetFiles();
        if (files.contains(file.getAbsolutePath())) return;
        files.add(file.getAbsolutePath());
        com.mathworks.services.Prefs.setStringPref(CUSTOM, String.join(java.io.File.pathSeparator, files));
    }

    /** The files of the user's custom sets. */
    public java.util.List<String> getCustomSetFiles() {
        String s = com.mathworks.services.Prefs.getStringPref(CUSTOM, "");
        java.util.List<String> out = new java.util.ArrayList<String>();
        for (String f : s.split(java.util.regex.Pattern.quote(java.io.File.pathSeparator))) if (!f.isEmpty()) out.add(f);
        return out;
    }
}
