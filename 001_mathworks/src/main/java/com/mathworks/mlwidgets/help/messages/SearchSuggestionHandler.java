/*
 * Answers Help Browser requests for search suggestions. handle reads the "q" text and
 * "selectedsource" from the message data. getRequestForSearchText splits an optional word-and-bar
 * term prefix off the text, picks index directories for the resolved search source, and asks
 * SuggestionRequestBuilder for a request whose JSON is published back. Any failure along the way,
 * including a missing or empty "q", is caught in handle and answered with an empty object. The
 * static debug flag is shared by every instance and only controls whether those failures print
 * stack traces.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.help.helpui.ProductSearchSourceType;
import com.mathworks.help.helpui.suggestions.SuggestionRequest;
import com.mathworks.help.helpui.suggestions.SuggestionRequestBuilder;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handle 'search suggestions' messages from the Help Browser.
 */
public class SearchSuggestionHandler implements BrowserMessageHandler {
    /**
     * Group 1 is an optional run of word characters ending in a bar, and group 2 is the remainder;
     * for "fn|plot" the prefix is "fn|" and the text is "plot", while "plot" gives a null prefix
     * and the text "plot".
     */
    private static final Pattern SUGGESTION_STRING_PATTERN = Pattern.compile("^(\\w+\\|)?(.*)");

    private static boolean sIsDebug = false;

    @Override
    public void handle(HtmlRequestMessage message, BrowserMessageResponseListener listener) {
        // Absent keys leave these as empty strings, so a missing "q" reaches the empty-string
        // check and ends in the catch below.
        String searchString = "";
        String selectedSource = "";
        Map map = message.getDataMap();
        if (map.containsKey("q")) {
            searchString = (String) map.get("q");
        }

        if (map.containsKey("selectedsource")) {
            selectedSource = (String) map.get("selectedsource");
        }

        try {
            SuggestionRequest request = getRequestForSearchText(searchString, selectedSource);
            // A null request publishes nothing, so the browser gets no reply for that message.
            if (request != null) {
                listener.publishResponse(message, request.getJsonResponse());
            }
        } catch (Exception ex) {
            // returns empty object if suggestions fail
            if (sIsDebug) {
                ex.printStackTrace();
            }

            listener.publishResponse(message, new Object());
        }
    }

    private static SuggestionRequest getRequestForSearchText(String searchString, String chosenSearchSource) throws IOException, IllegalArgumentException {
        if (searchString == null || searchString.isEmpty()) {
            throw new IllegalArgumentException("Cannot retrieve suggestions for empty string");
        }

        Matcher matcher = SUGGESTION_STRING_PATTERN.matcher(searchString);
        if (!matcher.find()) {
            throw new IllegalArgumentException("Invalid suggestion string: " + searchString);
        }

        String prefix = matcher.group(1); // term prefix is optional; may be null
        String searchText = matcher.group(2);

        DocConfig docApi = DocCenterDocConfig.getConnectorConfig();
        Collection<File> indexDirs = docApi.getSearchConfig().getIndexDirectories(getSearchSource(chosenSearchSource));

        return SuggestionRequestBuilder.getRequest(docApi, indexDirs, prefix, searchText);
    }

    private static ProductSearchSourceType getSearchSource(String chosenSearchSource) {
        ProductSearchSourceType searchSourceType;

        // An empty source, or one whose upper-cased identifier lookup throws, falls back to the
        // default. Upper-casing with the English locale keeps the mapping the same under locales
        // such as Turkish.
        if (chosenSearchSource.length() > 0) {
            try {
                String sourceIdentifier = chosenSearchSource.toUpperCase(Locale.ENGLISH);
                searchSourceType = ProductSearchSourceType.fromIdentifier(sourceIdentifier);
            } catch (Throwable e) {
                searchSourceType = getDefaultProductSearchSourceType();
            }
        } else {
            searchSourceType = getDefaultProductSearchSourceType();
        }

        return searchSourceType;
    }

    // Note: this data is duplicated in DocSearchMessageHandler
    private static ProductSearchSourceType getDefaultProductSearchSourceType() {
        ProductSearchSourceType defaultSearchSourceType;

        // Installed documentation searches the MATH_WORKS source; any other location searches
        // CUSTOM_DOC.
        if (HelpPrefs.getDocCenterLocationSilently() == DocLocation.INSTALLED) {
            defaultSearchSourceType = ProductSearchSourceType.MATH_WORKS;
        } else {
            defaultSearchSourceType = ProductSearchSourceType.CUSTOM_DOC;
        }

        return defaultSearchSourceType;
    }


    /**
     * Set the debugger flag. No stack traces will be printed if the flag is false.
     *
     * @param debug whether exceptions should be printed
     */
    public static void setDebuggerFlag(boolean debug) {
        sIsDebug = debug;
    }
}
