// Stand-in for the platform's preferences dialog framework (com.mathworks.widgets.prefs), written from its callers.
package com.mathworks.widgets.prefs;

/** Makes the page of a preferences node when it is first shown. */
public interface PrefsEditorPanelFactory {
    PrefsEditorPanel createPanel() throws Exception;
}
