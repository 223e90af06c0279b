package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.services.Prefs;

public class TabCompletionPrefs {
    /*@NotNull*/ static final String TAB_COMPLETION_PREF = "TabCompletion";
    static final /*@NotNull*/ String WARNING_MINIMUM = "WarningMin";

    private TabCompletionPrefs() {
    }

    /**
     * Tab completion will show an error message if there are more completions than the value stored under
     * the preference <tt>TabCompletionWarningMin</tt>. Default value is 10000.
     * @return the warning limit
     */
    public static int getTooManyTabResultsWarning() {
        // The preference key is the concatenation "TabCompletionWarningMin"; 10000 is used when it
        // is unset.
        return Prefs.getIntegerPref(TAB_COMPLETION_PREF + WARNING_MINIMUM, 10000);
    }
}
