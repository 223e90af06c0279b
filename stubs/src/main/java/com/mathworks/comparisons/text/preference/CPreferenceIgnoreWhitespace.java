// Stand-in for the comparison framework's text comparison preference (com.mathworks.comparisons.text.preference), written from its callers.
package com.mathworks.comparisons.text.preference;

public class CPreferenceIgnoreWhitespace extends CPreference<Boolean> {
    private static final CPreferenceIgnoreWhitespace INSTANCE = new CPreferenceIgnoreWhitespace();

    private CPreferenceIgnoreWhitespace() {
        super("ComparisonIgnoreWhitespace", false);
    }

    public static CPreferenceIgnoreWhitespace getInstance() { return INSTANCE; }
}
