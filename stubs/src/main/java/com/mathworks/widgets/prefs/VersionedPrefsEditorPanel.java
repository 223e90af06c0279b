// Stand-in for the platform's preferences dialog framework (com.mathworks.widgets.prefs), written from its callers.
package com.mathworks.widgets.prefs;

/** A preferences page of the current version of the page interface. */
public interface VersionedPrefsEditorPanel extends PrefsEditorPanel {
}
