// Stand-in for the comparison framework's text comparison preference (com.mathworks.comparisons.text.preference), written from its callers.
package com.mathworks.comparisons.text.preference;

public class CPreferenceColumnsVisible extends CPreference<Boolean> {
    private static final CPreferenceColumnsVisible INSTANCE = new CPreferenceColumnsVisible();

    private CPreferenceColumnsVisible() {
        super("ComparisonColumnsVisible", true);
    }

    public static CPreferenceColumnsVisible getInstance() { return INSTANCE; }
}
