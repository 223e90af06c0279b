package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.services.Prefs;

/**
 * Defines Tab Completion Preferences.
 */
public class TabCompletionPrefs {
    /**
     * Enclosing tab completion preference.
     */
    final static String TAB_COMPLETION_PREF = "TabCompletion";
    /**
     * Suffix of the preference holding the number of matches above which
     * no completions are shown.
     */
    static final String WARNING_MINIMUM = "WarningMin";
        
    /**
    * Returns the tab completion warning minimum level from the number of
    * matches found by MATLAB.
    * @return The warning level for number tab completion matches.
    */
    static int getTabCompletionWarningLevel() {
        // Defaults to 10000 when the preference is not set.
        return Prefs.getIntegerPref(TAB_COMPLETION_PREF + WARNING_MINIMUM, 10000);
    }
    
}
