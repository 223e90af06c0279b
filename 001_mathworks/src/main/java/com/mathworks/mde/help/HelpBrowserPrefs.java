package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.services.Prefs;

/**
 * User-specified Preferences for Help Browser.
 */

public class HelpBrowserPrefs {

    /*
     * Properties
     */
    static final String SEARCH_HISTORY_MAXIMUM_SIZE = "SearchHistoryMaximumSize";

    /*
     * Default size of UI search history.
     */
    static final int SEARCH_HISTORY_DEFAULT_SIZE = 500;

    /*
     * Minimum allowed size of UI search history.
     */
    static final int SEARCH_HISTORY_MIN_ALLOWED_SIZE = 0;

    /*
     * Maximum allowed size of UI search history.
     */
    static final int SEARCH_HISTORY_MAX_ALLOWED_SIZE = 10000;

    /*
     * Static methods only.
     */
    private HelpBrowserPrefs() {
    }

    /**
     * Set the maximum size of the UI help search history
     *
     * @param size the maximum size
     */
    static void setSearchHistoryMaximumSize(final int size) {
        // Without a running MATLAB the value is dropped silently, so a later read returns the
        // default of 500.
        if (Matlab.isMatlabAvailable()) {
            // This key is not the SEARCH_HISTORY_MAXIMUM_SIZE constant; changing either one alone
            // splits readers from writers.
            Prefs.setIntegerPref("HelpSearchHistoryMaximumSize",
                                 size);
        }
    }

    /**
     * Retrieve the maximum size of the UI help search history
     *
     * @return the maximum size
     */
    static int getSearchHistoryMaximumSize() {
        // The allowed range 0 to 10000 is not enforced here, so a stored value outside it comes
        // back unchanged.
        return Matlab.isMatlabAvailable() ?
               Prefs.getIntegerPref("HelpSearchHistoryMaximumSize",
                                    HelpBrowserPrefs.SEARCH_HISTORY_DEFAULT_SIZE) :
               HelpBrowserPrefs.SEARCH_HISTORY_DEFAULT_SIZE;
    }
}
