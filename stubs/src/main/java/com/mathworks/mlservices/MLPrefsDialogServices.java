// Stand-in for the desktop services layer (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

/** Static entry to the preferences dialog of the registrar com.mathworks.mlwidgets.prefs.PrefsDialogRegistrar. */
public class MLPrefsDialogServices {
    private static final String REGISTRAR = "com.mathworks.mlwidgets.prefs.PrefsDialogRegistrar";

    static MLPrefsDialog getDialog() {
        try {
            Object r = Class.forName(REGISTRAR).getDeclaredConstructor().newInstance();
            return ((MLPrefsDialogRegistrar) r).getMLPrefsDialog();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    public static void showPrefsDialog() {
        MLPrefsDialog d = getDialog();
        if (d != null) d.showPrefsDialog();
    }

    public static void showPrefsDialog(String area) {
        MLPrefsDialog d = getDialog();
        if (d != null) d.showPrefsDialog(area);
    }

    public static void showLastPrefsDialog(String area) {
        MLPrefsDialog d = getDialog();
        if (d != null) d.showLastPrefsDialog(area);
    }

    public static void registerPanel(String id, String className, boolean isPlugin) throws ClassNotFoundException {
        MLPrefsDialog d = getDialog();
        if (d != null) d.registerPanel(id, className, isPlugin);
    }

    public static void unregisterPanel(String id, String className) {
        MLPrefsDialog d = getDialog();
        if (d != null) d.unregisterPanel(id, className);
    }
}
