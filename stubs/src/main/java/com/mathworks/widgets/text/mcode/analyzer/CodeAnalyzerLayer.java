// Stand-in for the platform's CodeAnalyzerLayer (com.mathworks.widgets.text.mcode.analyzer), written from its callers.
package com.mathworks.widgets.text.mcode.analyzer;

public class CodeAnalyzerLayer {

    private boolean fFollowingPreference;
    private boolean fEnabled = true;
    private com.mathworks.widgets.text.mcode.MLintConfiguration fConfiguration;

    /** When following, the layer is on exactly when the "show Code Analyzer messages" preference is. */
    public void setFollowingMLintPreference(boolean following) { fFollowingPreference = following; }

    public boolean isEnabled() {
        return fFollowingPreference ? com.mathworks.services.Prefs.getBooleanPref("Editormlint-display", true) : fEnabled;
    }

    /** The message settings the layer shows messages by. */
    public void setConfiguration(com.mathworks.widgets.text.mcode.MLintConfiguration configuration) { fConfiguration = configuration; }
}
