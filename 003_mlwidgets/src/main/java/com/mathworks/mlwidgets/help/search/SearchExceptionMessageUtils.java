/*
 * Maps a search exception to two strings: a localized error message and a help topic key. Both
 * methods check the same cases in the same order: a parse error by its type, then an
 * unavailable-search error by its type. Anything else gets a general fallback key, so a new case
 * has to be added to both methods to keep message and topic in step. getMapPath returns the map
 * file name that MLHelpServices gives for a fixed pair of arguments.
 */
package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchStringParseException;

public class SearchExceptionMessageUtils
{
    public static String getMapPath()
    {
        return MLHelpServices.getMapfileName("matlab", "matlab_env_csh");
    }

    public static String getErrorMessage(SearchException error)
    {
        // Starts from the general key, so an unlisted exception class, or a type with no case
        // below, still gets a message.
        String key = "search.general_error";

        if (error instanceof SearchStringParseException) {
            SearchStringParseException.Type type = ((SearchStringParseException)error).getType();
            // A parse type with no matching case keeps the general key; a null type from getType
            // would throw NullPointerException from the switch.
            switch(type) {
                case STARTS_WITH_WILDCARD:
                    key = "search.error_starts_with_wildcard";
                    break;
                case MISMATCHED_QUOTES:
                    key = "search.error_mismatched_quotes";
                    break;
                case TOO_FEW_CHARS:
                    key = "search.error_too_few_chars";
                    break;
                case WILDCARD_IN_EXACT_PHRASE:
                    key = "search.error_wildcard_in_exact_phrase";
                    break;
                case TOO_FEW_NONWILDCARD_CHARS:
                    key = "search.error_too_few_nonwildcard_chars";
                    break;
            }
        }
        else if (error instanceof SearchUnavailableException) {
            SearchUnavailableException.Type type = ((SearchUnavailableException)error).getType();
            // Only NO_SEARCH_DB has its own key; any other unavailable type keeps the general
            // message.
            switch(type){
                case NO_SEARCH_DB:
                    key = "search.no_db_found";
                    break;
            }
        }
        // The chosen key becomes display text only here, through HelpUtils.
        return HelpUtils.getLocalizedString(key);
    }

    public static String getTopicKey(SearchException error)
    {
        // Default topic for anything not matched below, paired with the general message in
        // getErrorMessage.
        String topicKey = "matlab_env_helpsearch_unknown_error";

        if (error instanceof SearchStringParseException) {
            SearchStringParseException.Type type = ((SearchStringParseException)error).getType();
            // Cases match getErrorMessage one for one, e.g. MISMATCHED_QUOTES gives message key
            // search.error_mismatched_quotes and topic matlab_env_helpsearch_unmatched_quote.
            switch(type) {
                case STARTS_WITH_WILDCARD:
                    topicKey = "matlab_env_helpsearch_wildcard_initialerror";
                    break;
                case MISMATCHED_QUOTES:
                    topicKey = "matlab_env_helpsearch_unmatched_quote";
                    break;
                case TOO_FEW_CHARS:
                    topicKey = "matlab_env_helpsearch_invalid_term";
                    break;
                case WILDCARD_IN_EXACT_PHRASE:
                    topicKey = "matlab_env_helpsearch_wildcards_exact";
                    break;
                case TOO_FEW_NONWILDCARD_CHARS:
                    topicKey = "matlab_env_helpsearch_wildcard_error";
                    break;
            }
        }
        else if (error instanceof SearchUnavailableException) {
            SearchUnavailableException.Type type = ((SearchUnavailableException)error).getType();
            switch(type){
                case NO_SEARCH_DB:
                    topicKey = "matlab_env_helpsearch_missing_database";
                    break;
            }
        }
        return topicKey;
    }
}
