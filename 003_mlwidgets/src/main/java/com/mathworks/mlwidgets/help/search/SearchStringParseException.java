/*
 * Turns an integer parse-error code into a localized message and a help-topic key, and passes both
 * to the SearchException constructors. Each constructor resolves the code through two static
 * switches that share the same five explicit cases. UNKNOWN_ERROR, ILLEGAL_FIELD_WEIGHT,
 * UNKNOWN_SEARCH_FIELD and any other int fall through to the general message and the
 * getDefaultTopicKey() topic.
 */
package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.HelpUtils;

/**
 * The code values are not in declaration order: UNKNOWN_ERROR is 3, and the others run from 0 to
 * 7. A new code needs a case in both switches, or it silently gets the general message and the
 * default topic.
 */
public class SearchStringParseException extends SearchException {
    /** An "unknown" error. */
    public static final int UNKNOWN_ERROR = 3;
    /** Mismatched quotes. */
    public static final int MISMATCHED_QUOTES = 0;
    /** Search string too short. */
    public static final int TOO_FEW_CHARS = 1;
    /** Search term with wildcards too short. */
    public static final int TOO_FEW_NONWILDCARD_CHARS = 2;
    /** Wildcards in exact phrase. */
    public static final int WILDCARD_IN_EXACT_PHRASE = 4;
    /** Search term begins with wildcard. */
    public static final int STARTS_WITH_WILDCARD = 5;
    /** Search field weighting was illegal format. */
    public static final int ILLEGAL_FIELD_WEIGHT = 6;
    /** Search field is unknown. */
    public static final int UNKNOWN_SEARCH_FIELD = 7;

    public SearchStringParseException(final int aError) {
        // The helpers must be static because they run before the superclass constructor. For
        // example, code 1 (TOO_FEW_CHARS) yields the "search.error_too_few_chars" message key and
        // the "matlab_env_helpsearch_invalid_term" topic key.
        super(getErrorMessage(aError), getTopicKey(aError));
    }

    public SearchStringParseException(final int aError, final Throwable e) {
        // Same mapping as the one-argument constructor, with the underlying cause kept; for
        // example, the cause is the float parse failure for ILLEGAL_FIELD_WEIGHT.
        super(getErrorMessage(aError), getTopicKey(aError), e);
    }

    /**
     * Picks a resource key for the code, and HelpUtils.getLocalizedString turns it into the
     * displayed text.
     */
    private static String getErrorMessage(final int aError) {
        String key;
        switch (aError) {
            case MISMATCHED_QUOTES:
                key = "search.error_mismatched_quotes";
                break;
            case TOO_FEW_CHARS:
                key = "search.error_too_few_chars";
                break;
            case TOO_FEW_NONWILDCARD_CHARS:
                key = "search.error_too_few_nonwildcard_chars";
                break;
            case WILDCARD_IN_EXACT_PHRASE:
                key = "search.error_wildcard_in_exact_phrase";
                break;
            case STARTS_WITH_WILDCARD:
                key = "search.error_starts_with_wildcard";
                break;
            // Codes 3, 6 and 7 all land here, so an illegal field weight and an unknown field show
            // the same general message.
            default:
                key = "search.general_error";
         }

        return HelpUtils.getLocalizedString(key);
    }

    /**
     * Keeps the same case set as getErrorMessage, so every code with a specific message also has a
     * specific topic.
     */
    private static String getTopicKey(final int aError) {
        String key;
        switch (aError) {
            case MISMATCHED_QUOTES:
                key = "matlab_env_helpsearch_unmatched_quote";
                break;
            case TOO_FEW_CHARS:
                key = "matlab_env_helpsearch_invalid_term";
                break;
            case TOO_FEW_NONWILDCARD_CHARS:
                key = "matlab_env_helpsearch_wildcard_error";
                break;
            case WILDCARD_IN_EXACT_PHRASE:
                key = "matlab_env_helpsearch_wildcards_exact";
                break;
            case STARTS_WITH_WILDCARD:
                key = "matlab_env_helpsearch_wildcard_initialerror";
                break;
            default:
                // For other errors, don't require a specific topic.
                key = getDefaultTopicKey();
        }
        return key;
    }
}
