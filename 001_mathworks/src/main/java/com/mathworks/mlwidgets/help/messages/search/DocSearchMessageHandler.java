/*
 * Answers Help Browser "doc search" messages. handle builds a HelpMessageDocSearchRequest from the
 * message and the connector's in-product search config, and wraps the message and listener in a
 * responder. handleSearch then lets DocSearchHandler run the search and call back the responder.
 * The responder publishes results, a no-results entity or an error to the listener. After results
 * or no results, it passes the query, hit count and resolved source map to DocSearchDduxHandler.
 * Results are paged ten at a time.
 */
package com.mathworks.mlwidgets.help.messages.search;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.help.helpui.InProductSearchConfig;
import com.mathworks.help.helpui.ProductNoResultsJsonEntity;
import com.mathworks.help.helpui.ProductSearchResultsJsonEntity;
import com.mathworks.help.helpui.ProductSearchSourceType;
import com.mathworks.help.helpui.search.DocSearchHandler;
import com.mathworks.help.helpui.search.DocSearchRequest;
import com.mathworks.help.helpui.search.DocSearchResponder;
import com.mathworks.help.helpui.search.ProductSearchMessages;
import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.json.search.SearchErrorJsonEntity;
import com.mathworks.helpsearch.json.search.SearchJsonRequest;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;
import com.mathworks.search.SearchSpellCheck;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Handle 'doc search' messages from the Help Browser.
 */
public class DocSearchMessageHandler implements BrowserMessageHandler {
    /**
     * These are keys read from the message data map; HelpMessageDocSearchRequest reads the same
     * constants, and DocSearchDduxHandler uses the same strings.
     */
    static final String SEARCH_TEXT_PARAM = "qdoc";
    static final String PAGE_PARAM = "page";
    static final String SOURCE_PARAM = "source";
    static final String SELECTED_SOURCE_PARAM = "selectedsource";
    static final String NEW_SOURCE_PARAM = "newsource";
    static final int NUM_RESULTS_PER_PAGE = 10;

    @Override
    public void handle(HtmlRequestMessage message, final BrowserMessageResponseListener listener) {
        final InProductSearchConfig inProdSearchConfig = ((DocConfig)DocCenterDocConfig.getConnectorConfig()).getSearchConfig();
        HelpMessageDocSearchRequest request = new HelpMessageDocSearchRequest(message, inProdSearchConfig);
        MessageSubscriberDocSearchResponder responder =
            new MessageSubscriberDocSearchResponder(message, listener);

        handleSearch(request, responder);
    }

    /**
     * Protected so a subclass can replace how the request and responder are run; handle itself
     * only builds those two objects.
     */
    protected void handleSearch(DocSearchRequest request, DocSearchResponder responder) {
        DocCenterDocConfig config = DocCenterDocConfig.getConnectorConfig();
        new DocSearchHandler(config, request).doSearch(responder);
    }

    /**
     * Each instance serves one message. Its source map is resolved once in the constructor and
     * handed on as unmodifiable views to both the JSON entities and the usage logger.
     */
    private class MessageSubscriberDocSearchResponder implements DocSearchResponder {

        private final HtmlRequestMessage iMessage;
        private final BrowserMessageResponseListener iResponseListener;
        private final Map<String, ProductSearchSourceType> iSearchSourceMap = new HashMap<String, ProductSearchSourceType>();
        private final DocSearchDduxHandler iDduxHandler = new DocSearchDduxHandler();

        private MessageSubscriberDocSearchResponder(HtmlRequestMessage message, BrowserMessageResponseListener listener) {
            iMessage = message;
            iResponseListener = listener;
            iSearchSourceMap.putAll(populateSourceMap(message));
        }

        public void handleSearchResults(DocumentationQuery query, SearchJsonRequest searchRequest) {
            ProductSearchResultsJsonEntity results = new ProductSearchResultsJsonEntity(
                    searchRequest,
                    new ProductSearchMessages(),
                    Collections.unmodifiableMap(iSearchSourceMap)
            );

            // The browser gets its reply before usage logging runs.
            iResponseListener.publishResponse(iMessage, results);
            iDduxHandler.handleDdux(query, results.getResultsListEntity().getSearchResults().getFullResultCount(),
                    Collections.unmodifiableMap(iSearchSourceMap));
        }

        public void handleNoResults(DocumentationQuery documentationQuery, SearchSpellCheck spellCheck) {
            ProductSearchMessages messages = new ProductSearchMessages();
            ProductNoResultsJsonEntity noResultsEntity = new ProductNoResultsJsonEntity(
                    messages,
                    documentationQuery,
                    spellCheck,
                    Collections.unmodifiableMap(iSearchSourceMap)
            );

            iResponseListener.publishResponse(iMessage, noResultsEntity);
            // No-results searches are logged with a count of zero, so no SOURCE_CHANGE_AVAILABLE
            // event is raised for them.
            iDduxHandler.handleDdux(documentationQuery, 0, Collections.unmodifiableMap(iSearchSourceMap));
        }

        /**
         * Errors are only published; no usage data is logged for them.
         */
        public void handleError(DocumentationQuery documentationQuery, SearchErrorJsonEntity errorEntity) {
            iResponseListener.publishResponse(iMessage, errorEntity);
        }
    }

    /**
     * "source" falls back to the doc-location default, "selectedsource" falls back to whatever
     * "source" resolved to, and "newsource" is added only when present and recognized. Example: a
     * message with only a recognized "source" yields both keys set to that type and no "newsource"
     * entry.
     */
    private Map<String, ProductSearchSourceType> populateSourceMap(final HtmlRequestMessage message) {
        final Map<String, ProductSearchSourceType> sourceMap = new HashMap<String, ProductSearchSourceType>();
        ProductSearchSourceType searchSource = getProductSearchSourceType(message, SOURCE_PARAM, getDefaultProductSearchSourceType());
        sourceMap.put(SOURCE_PARAM, searchSource);

        ProductSearchSourceType selectedSource = getProductSearchSourceType(message, SELECTED_SOURCE_PARAM, searchSource);
        sourceMap.put(SELECTED_SOURCE_PARAM, selectedSource);

        ProductSearchSourceType newSource = getProductSearchSourceTypeSilently(message, NEW_SOURCE_PARAM);
        if(newSource != null) {
            sourceMap.put(NEW_SOURCE_PARAM, newSource);
        }

        return Collections.unmodifiableMap(sourceMap);
    }
    
    // Note: this data is duplicated in SearchSuggestionHandler
    private static ProductSearchSourceType getDefaultProductSearchSourceType() {
        ProductSearchSourceType defaultSearchSourceType;

        // Installed documentation defaults to MATH_WORKS, and any other location defaults to
        // CUSTOM_DOC.
        if (HelpPrefs.getDocCenterLocationSilently() == DocLocation.INSTALLED) {
            defaultSearchSourceType = ProductSearchSourceType.MATH_WORKS;
        } else {
            defaultSearchSourceType = ProductSearchSourceType.CUSTOM_DOC;
        }

        return defaultSearchSourceType;
    }

    /**
     * Returns null instead of a fallback, so the caller can leave an absent or unrecognized
     * parameter out of the map.
     */
    private static ProductSearchSourceType getProductSearchSourceTypeSilently(HtmlRequestMessage message, String param) {
        try {
            return getProductSearchSourceType(message, param);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Catches Throwable, so both the missing-parameter exception below and any failure of the
     * identifier lookup yield the fallback.
     */
    private static ProductSearchSourceType getProductSearchSourceType(HtmlRequestMessage message, String param, ProductSearchSourceType fallback) {
        try {
            return getProductSearchSourceType(message, param);
        } catch (Throwable t) {
            return fallback;
        }
    }

    /**
     * Non-map message data counts as empty, so the parameter is reported missing. Values are
     * converted with toString and upper-cased under the English locale before lookup.
     */
    private static ProductSearchSourceType getProductSearchSourceType(HtmlRequestMessage message, String param) {
        Map<?, ?> messageDataMap = getMessageDataMap(message.getData());
        if (messageDataMap.containsKey(param)){
            String searchSourceParam = messageDataMap.get(param).toString().toUpperCase(Locale.ENGLISH);
            return ProductSearchSourceType.fromIdentifier(searchSourceParam);
        }

        throw new IllegalArgumentException("HtmlRequestMessage does not contain param: " + param);
    }

     private static Map<?, ?> getMessageDataMap( Object data ) {
        if (data instanceof Map<?, ?>) {
            return (Map<?, ?>) data;
        } else {
            return Collections.emptyMap();
        }
    }
}
