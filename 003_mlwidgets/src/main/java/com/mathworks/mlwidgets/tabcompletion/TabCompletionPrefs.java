package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.services.Prefs;

public class TabCompletionPrefs
{
    static final String TAB_COMPLETION_PREF = "TabCompletion"; //NON-NLS

    static final String WARNING_MINIMUM = "WarningMin"; //NON-NLS

    private TabCompletionPrefs()
    {
    }

    static int getTooManyTabResultsWarning()
    {
        // The preference key is "TabCompletionWarningMin". It defaults to 10000 when unset.
        return Prefs.getIntegerPref(TAB_COMPLETION_PREF + WARNING_MINIMUM, 10000);
    }

    // The name the older tab completion starter reads the same preference by.
    static int getTabCompletionWarningLevel()
    {
        return getTooManyTabResultsWarning();
    }
}
