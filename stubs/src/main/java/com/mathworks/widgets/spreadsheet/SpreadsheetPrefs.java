// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import com.mathworks.services.Prefs;

/** The spreadsheet's preferences: the decimal separator used on the clipboard. */
public class SpreadsheetPrefs {

    private static final String DECIMAL_SEPARATOR_KEY = "SpreadsheetDecimalSeparator";

    private SpreadsheetPrefs() {
    }

    public static String getDecimalSeparatorKey() {
        return DECIMAL_SEPARATOR_KEY;
    }

    public static char getDecimalSeparator() {
        String s = Prefs.getStringPref(DECIMAL_SEPARATOR_KEY, ".");
        return s.isEmpty() ? '.' : s.charAt(0);
    }

    public static void setDecimalSeparator(char c) {
        Prefs.setStringPref(DECIMAL_SEPARATOR_KEY, String.valueOf(c));
    }
}
