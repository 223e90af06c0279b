package com.mathworks.mde.appdesigner;

/**
 * Java JavaServices-based startup code for App Designer
 */
public class AppDesignerStartup {

    private AppDesignerStartup() {

    }

    public static String[] getClassNames() {
        return new String[0];
    }

    /**
     * Registers the App Designer debug adapter when this class is loaded.
     */
    static {
        // Runs once, on first use of this class, so the listener is registered only once per class
        // loader.
        AppDesignerDebugServices.addDebugAdapter();
    }
}
