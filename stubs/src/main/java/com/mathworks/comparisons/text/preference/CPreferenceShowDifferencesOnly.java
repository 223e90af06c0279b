// Stand-in for the comparison framework's text comparison preference (com.mathworks.comparisons.text.preference), written from its callers.
package com.mathworks.comparisons.text.preference;

public class CPreferenceShowDifferencesOnly extends CPreference<Boolean> {
    private static final CPreferenceShowDifferencesOnly INSTANCE = new CPreferenceShowDifferencesOnly();

    private CPreferenceShowDifferencesOnly() {
        super("ComparisonShowDifferencesOnly", false);
    }

    public static CPreferenceShowDifferencesOnly getInstance() { return INSTANCE; }
}
