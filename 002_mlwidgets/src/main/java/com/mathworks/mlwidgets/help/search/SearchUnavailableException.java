/*
 * Signals that search cannot run, mapping a code to a localized message and a help topic key for
 * the SearchException base. NO_SEARCH_DB gets its own message and topic; any other code, including
 * UNKNOWN_ERROR, falls back to the general message and getDefaultTopicKey(). The lookups are
 * static because they run inside the super(...) call.
 */
package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.HelpUtils;

public class SearchUnavailableException extends SearchException {

    public static final int NO_SEARCH_DB = 0;
    public static final int UNKNOWN_ERROR = 1;


    public SearchUnavailableException(int errorCode) {
        super(getErrorMessage(errorCode), getTopicKey(errorCode));
    }

    private static String getErrorMessage(int errorCode) {
        String resource;
        switch (errorCode) {
            case NO_SEARCH_DB:
                resource = "search.no_db_found";
                break;
            default:
                //UNKNOWN_ERROR
                resource = "search.general_error";
        }
        return HelpUtils.getLocalizedString(resource);
    }

    private static String getTopicKey(int errorCode) {
        switch (errorCode) {
            case NO_SEARCH_DB:
                return "matlab_env_helpsearch_missing_database";
            default:
                return getDefaultTopicKey();
        }
    }

}
