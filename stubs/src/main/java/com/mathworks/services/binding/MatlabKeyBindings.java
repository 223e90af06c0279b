// Stand-in for the platform's key binding sets (com.mathworks.services.binding), written from its callers.
package com.mathworks.services.binding;

public class MatlabKeyBindings {

    private static final com.mathworks.mwswing.binding.KeyBindingManager sManager = new com.mathworks.mwswing.binding.KeyBindingManager();

    public static com.mathworks.mwswing.binding.KeyBindingManager getManager() {
        return sManager;
    }

    private static KeyBindingPreferences sPreferences;

    public static synchronized KeyBindingPreferences getKeyBindingPreferences() {
        if (sPreferences == null) sPreferences = new KeyBindingPreferences(sManager);
        return sPreferences;
    }

    static {
        // at start: the user's sets (custom and modified defaults), then the set the preferences chose as current
        java.util.List<String> files = new java.util.ArrayList<String>(getKeyBindingPreferences().getCustomSetFiles());
        for (String key : com.mathworks.services.Prefs.getKeysStartingWith("KeyBindingSet.ModifiedDefault.")) files.add(com.mathworks.services.Prefs.getStringPref(key, null));
        for (String file : files) {
            try {
                sManager.addCustomKeyBindingSet(com.mathworks.mwswing.binding.CustomKeyBindingSetUtils.readFromFile(new java.io.File(file), sManager));
            } catch (com.mathworks.mwswing.binding.ReadWriteException e) {
                com.mathworks.util.Log.logThrowable(e);
            }
        }
        sManager.setCurrentKeyBindingSet(getKeyBindingPreferences().getCurrentSetID());
    }
}
