// Stand-in for the platform's preferences dialog framework (com.mathworks.widgets.prefs), written from its callers.
package com.mathworks.widgets.prefs;

/** A page of the preferences dialog. */
public interface PrefsEditorPanel {
    void commitChanges(PrefsNode node);
    boolean validateChanges(PrefsNode node);
    void cancelChanges(PrefsNode node);
    default boolean canDetectPendingEdits(PrefsNode node) { return false; }
    default boolean hasPendingEdits(PrefsNode node) { return false; }
    default PrefsHelp getHelp() { return null; }
    default void doHelp() { }
    javax.swing.JComponent getComponent(PrefsNode node);
    default void dispose() { }
}
