// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

/** An extension that defines or configures actions for the entries it applies to. */
public interface ActionProvider {
    boolean isApplicable(FileSystemEntry entry);

    void configureActions(ActionRegistry registry);

    /** Installs the key bindings of the provider's actions on the component; none by default. */
    default void installKeyBindings(javax.swing.JComponent component, int instances) {
    }
}
