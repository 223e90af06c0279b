// Stand-in for the desktop services layer (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

/** Static entry to the desktop of the registrar com.mathworks.mde.desk.MLDesktopRegistrar. */
public class MatlabDesktopServices {
    private static final String REGISTRAR = "com.mathworks.mde.desk.MLDesktopRegistrar";

    /** The desktop, or null when no desktop class is there. */
    public static com.mathworks.widgets.desk.Desktop getDesktop() {
        try {
            Object r = Class.forName(REGISTRAR).getDeclaredConstructor().newInstance();
            Object d = ((MatlabDesktopRegistrar) r).getDesktop();
            return d instanceof com.mathworks.widgets.desk.Desktop ? (com.mathworks.widgets.desk.Desktop) d : null;
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    /** Shows and selects the Command Window of the desktop. */
    public static void showCommandWindow() {
        com.mathworks.widgets.desk.Desktop d = getDesktop();
        if (d != null) d.showClient("Command Window");
    }

    /** Shows and selects the Workspace browser of the desktop. */
    public static void showWorkspaceBrowser() {
        com.mathworks.widgets.desk.Desktop d = getDesktop();
        if (d != null) d.showClient("Workspace");
    }
}
