/*
 * Turns a parse-error code into a SearchException that carries a localized message and a help
 * topic key. The two lookups are static because they run in the super(...) argument list, before
 * the instance exists. Any code without its own case, including UNKNOWN_ERROR, gets the general
 * error message and the default topic key.
 */
package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.HelpUtils;

public class SearchStringParseException extends SearchException {

    /**
     * These are the codes SearchExpressionBuilder throws, e.g. WILDCARD_IN_EXACT_PHRASE for
     * "\"plo*t x\"" and STARTS_WITH_WILDCARD for "*plot".
     */
    public static final int MISMATCHED_QUOTES = 0;
    public static final int TOO_FEW_CHARS = 1;
    public static final int TOO_FEW_NONWILDCARD_CHARS = 2;
    public static final int UNKNOWN_ERROR = 3;
    public static final int WILDCARD_IN_EXACT_PHRASE = 4;
    public static final int STARTS_WITH_WILDCARD = 5;


    public SearchStringParseException(int errorCode) {
        super(getErrorMessage(errorCode), getTopicKey(errorCode));
    }

    private static String getErrorMessage(int errorCode) {
        String resource;

        switch (errorCode) {
            case MISMATCHED_QUOTES:
                resource = "search.error_mismatched_quotes";
                break;
            case TOO_FEW_CHARS:
                resource = "search.error_too_few_chars";
                break;
            case TOO_FEW_NONWILDCARD_CHARS:
                resource = "search.error_too_few_nonwildcard_chars";
                break;
            case WILDCARD_IN_EXACT_PHRASE:
                resource = "search.error_wildcard_in_exact_phrase";
                break;
            case STARTS_WITH_WILDCARD:
                resource = "search.error_starts_with_wildcard";
                break;
            default:
                //UNKNOWN_ERROR
                resource = "search.general_error";
        }

        // The resource key is turned into display text through HelpUtils.
        return HelpUtils.getLocalizedString(resource);
    }

    /**
     * Each code maps to its own topic key, so a new code needs a case here and in getErrorMessage.
     */
    private static String getTopicKey(int errorCode) {
        switch (errorCode) {
            case MISMATCHED_QUOTES:
                return "matlab_env_helpsearch_unmatched_quote";
            case TOO_FEW_CHARS:
                return "matlab_env_helpsearch_invalid_term";
            case TOO_FEW_NONWILDCARD_CHARS:
                return "matlab_env_helpsearch_wildcard_error";
            case WILDCARD_IN_EXACT_PHRASE:
                return "matlab_env_helpsearch_wildcards_exact";
            case STARTS_WITH_WILDCARD:
                return "matlab_env_helpsearch_wildcard_initialerror";
            default:
                return getDefaultTopicKey();
        }
    }

}
