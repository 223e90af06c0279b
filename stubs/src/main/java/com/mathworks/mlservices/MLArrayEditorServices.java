// Stand-in for the desktop services layer (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

import javax.swing.SwingUtilities;

/**
 * Opens variables in the Variables editor that the desktop registers
 * (com.mathworks.mde.array.ArrayEditorRegistrar, found by name as the services layer finds its
 * registrars).
 */
public final class MLArrayEditorServices {

    private static final String REGISTRAR = "com.mathworks.mde.array.ArrayEditorRegistrar";
    private static MLArrayEditor sEditor;

    private MLArrayEditorServices() {
    }

    static synchronized MLArrayEditor getArrayEditor() {
        if (sEditor == null) {
            try {
                sEditor = ((MLArrayEditorRegistrar) Class.forName(REGISTRAR).getDeclaredConstructor().newInstance())
                        .getArrayEditor();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No Variables editor is registered", e);
            }
        }
        return sEditor;
    }

    public static void openVariable(String name) {
        getArrayEditor().openVariable(name);
    }

    public static void openVariable(WorkspaceVariable variable) {
        getArrayEditor().openVariable(variable);
    }

    /** Opens the variable on the Swing thread, after the events already queued there. */
    public static void openVariableLater(final WorkspaceVariable variable) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                openVariable(variable);
            }
        });
    }
}
