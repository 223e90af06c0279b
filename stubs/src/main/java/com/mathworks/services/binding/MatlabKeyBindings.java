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
}
