// Stand-in for the desktop services layer's Command Window entry point (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

/** Static entry to the Command Window service of the registrar com.mathworks.mde.cmdwin.CommandWindowRegistrar. */
public class MLCommandWindowServices {
    private static MLCommandWindow getService() {
        try {
            Object r = Class.forName("com.mathworks.mde.cmdwin.CommandWindowRegistrar").getDeclaredConstructor().newInstance();
            return ((MLCommandWindowRegistrar) r).getMLCommandWindow();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    public static boolean isJavaCWInitialized() {
        MLCommandWindow w = getService();
        return w != null && w.isJavaCWInitialized();
    }

    public static boolean hasFocus() {
        MLCommandWindow w = getService();
        return w != null && w.isJavaCWInitialized() && w.hasFocus();
    }
}
