/*
 * Maps a SearchException to a localized message or to a help topic key, using parallel switches
 * over the same parse-error and unavailable-search cases. Both methods start from a general
 * fallback and replace it only for the listed SearchStringParseException types and the
 * NO_SEARCH_DB type of SearchUnavailableException; any other exception or type keeps the fallback.
 */
package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchStringParseException;

/**
 * Helper class for generating search error messages.
 * 
 */
public class SearchExceptionMessageUtils {

    /**
     *  Converts an exception thrown by the search db to a human readable
     *  localized error message.
     * @param e search exception needing error message
     * @return the localized error message
     */
    public static String getErrorMessage(final SearchException e){

        // Fallback id for any exception or type not matched below; the id chosen is a resource key
        // handed to HelpUtils.getLocalizedString at the end.
        String id = "search.general_error";

        if (e instanceof SearchStringParseException){
            final SearchStringParseException ssp = (SearchStringParseException) e;
            final SearchStringParseException.Type type = ssp.getType();
            // Switching on a null type throws NullPointerException; unlisted parse types leave the
            // general id.
            switch (type){
            case MISMATCHED_QUOTES:
                id = "search.error_mismatched_quotes";
                break;
            case TOO_FEW_CHARS:
                id = "search.error_too_few_chars";
                break;
            case TOO_FEW_NONWILDCARD_CHARS:
                id = "search.error_too_few_nonwildcard_chars";
                break;
            case WILDCARD_IN_EXACT_PHRASE:
                id = "search.error_wildcard_in_exact_phrase";
                break;
            case STARTS_WITH_WILDCARD:
                id = "search.error_starts_with_wildcard";
                break;
            default:
                break;
            }
        }else if (e instanceof SearchUnavailableException){
            final SearchUnavailableException su = (SearchUnavailableException) e;
            final SearchUnavailableException.Type type = su.getType();
            switch (type) {
            case NO_SEARCH_DB:
                id = "search.no_db_found";
                break;
            default:
                break;
            }
        }

        return HelpUtils.getLocalizedString(id);
    }
    
    public static String getTopicKey(final SearchException e) {
        // Same fallback pattern as getErrorMessage, but the key itself is returned without
        // localizing; a TOO_FEW_NONWILDCARD_CHARS parse error yields
        // matlab_env_helpsearch_wildcard_error.
        String key = "matlab_env_helpsearch_unknown_error";
        if (e instanceof SearchStringParseException) {
            final SearchStringParseException ssp = (SearchStringParseException) e;
            final SearchStringParseException.Type type = ssp.getType();

            switch (type) {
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
                break;
            }
        } else if (e instanceof SearchUnavailableException) {
            final SearchUnavailableException su = (SearchUnavailableException) e;
            final SearchUnavailableException.Type type = su.getType();

            switch (type) {
                case NO_SEARCH_DB:
                    key = "matlab_env_helpsearch_missing_database";
                break;
                default:
                break;
            }
        }

        return key;
    }
}
