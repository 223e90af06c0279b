// Stand-in for the platform's preferences dialog framework (com.mathworks.widgets.prefs), written from its callers.
package com.mathworks.widgets.prefs;

/** A page of the preferences dialog made with a constructor that takes the page's size (java.awt.Dimension). */
public interface PrefsEditorPanelV1 extends PrefsEditorPanel {
}
