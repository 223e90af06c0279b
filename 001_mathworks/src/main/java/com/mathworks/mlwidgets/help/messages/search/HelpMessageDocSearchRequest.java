/*
 * Adapts a Help Browser search message to the DocSearchRequest interface. The constructor resolves
 * the "source" parameter, using MATH_WORKS when it is absent or unrecognized. It copies that
 * source's index directories and the primary synonym directory from the search config, and records
 * the "selectedsource" identifier as an extra query parameter. The getters read search text and
 * page from the message data on each call, so a missing "qdoc" only fails when
 * getDocumentationQuery is called.
 */
package com.mathworks.mlwidgets.help.messages.search;

import com.mathworks.help.helpui.ContentFormatManager;
import com.mathworks.help.helpui.InProductSearchConfig;
import com.mathworks.help.helpui.ProductSearchSourceType;
import com.mathworks.help.helpui.search.DocSearchRequest;
import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class HelpMessageDocSearchRequest implements DocSearchRequest {
    private final HtmlRequestMessage fMessage;
    private final Collection<File> fIndexDirs = new ArrayList<File>();
    private final File fPrimarySynonymDirectory;
    private final Map<String, String> fQueryParams = new HashMap<String, String>();

    /**
     * fMessage is set first because getSearchSource reads the message data.
     */
    HelpMessageDocSearchRequest(final HtmlRequestMessage message, final InProductSearchConfig inProdSearchConfig) {
        fMessage = message;
            ProductSearchSourceType searchSource = getSearchSource();
        final Collection<File> indexDirs = inProdSearchConfig.getIndexDirectories(searchSource);
        // A null or empty directory collection leaves fIndexDirs empty rather than null.
        if (indexDirs != null && !indexDirs.isEmpty()) {
            fIndexDirs.addAll(indexDirs);
        }
        fPrimarySynonymDirectory = inProdSearchConfig.getPrimarySynonymDirectory();
        populateQueryParams(searchSource);
    }

    private ProductSearchSourceType getSearchSource() {
        Map<?, ?> messageDataMap = getMessageDataMap(fMessage.getData());
        if ( messageDataMap.containsKey(DocSearchMessageHandler.SOURCE_PARAM) ) {
            return getProductSearchSourceType(messageDataMap.get(DocSearchMessageHandler.SOURCE_PARAM).toString(),
                    ProductSearchSourceType.MATH_WORKS);
        }
        return ProductSearchSourceType.MATH_WORKS;
    }


    /**
     * An unrecognized "selectedsource" falls back to the resolved source, while an absent one is
     * recorded as MATH_WORKS regardless of "source".
     */
    private void populateQueryParams(ProductSearchSourceType defaultSourceType) {
        final Map<?, ?> messageDataMap = getMessageDataMap( fMessage.getData() );
         if ( messageDataMap.containsKey(DocSearchMessageHandler.SELECTED_SOURCE_PARAM) ) {
            final ProductSearchSourceType chosenSourceType = getProductSearchSourceType(messageDataMap.get(DocSearchMessageHandler.SELECTED_SOURCE_PARAM).toString(), defaultSourceType);
            fQueryParams.put(DocSearchMessageHandler.SELECTED_SOURCE_PARAM, chosenSourceType.getIdentifier());
        }else{
            fQueryParams.put(DocSearchMessageHandler.SELECTED_SOURCE_PARAM, ProductSearchSourceType.MATH_WORKS.getIdentifier());
        }
    }

    private ProductSearchSourceType getProductSearchSourceType(String sourceName, ProductSearchSourceType fallback) {
        try {
            return getProductSearchSourceType(sourceName);
        } catch (Throwable t) {
            return fallback;
        }
    }

    private ProductSearchSourceType getProductSearchSourceType(String searchSourceParam) {
        return ProductSearchSourceType.fromIdentifier(searchSourceParam.toUpperCase(Locale.ENGLISH));
    }

    @Override
    public DocumentationQuery getDocumentationQuery() {
        return getDocQuery(getMessageDataMap(fMessage.getData()));
    }

    private DocumentationQuery getDocQuery(final Map<?,?> map) throws IllegalArgumentException {
        if (map.containsKey(DocSearchMessageHandler.SEARCH_TEXT_PARAM)) {
            final String query = map.get(DocSearchMessageHandler.SEARCH_TEXT_PARAM).toString();
            // The query copies these parameters, so it always carries the "selectedsource"
            // identifier set in the constructor.
            return new HelpMessageDocumentationQuery(query, ContentFormatManager.CURRENT_CONTENT_FORMAT, Collections.unmodifiableMap(fQueryParams));
        }

        throw new IllegalArgumentException("No query provided.");
    }

    @Override
    public int getStartPosition() {
        return getStartPosition(getMessageDataMap(fMessage.getData()));
    }

    private int getStartPosition(final Map<?, ?> map) {
        if (map.containsKey(DocSearchMessageHandler.PAGE_PARAM)) {
            try {
                final String page = map.get(DocSearchMessageHandler.PAGE_PARAM).toString();
                // Pages are numbered from 1: page "3" gives (3 - 1) * 10 = 20, the index of the
                // first result on that page. Text that does not parse as an integer starts at 0.
                return (Integer.parseInt(page) - 1) * DocSearchMessageHandler.NUM_RESULTS_PER_PAGE;
            } catch (Throwable t) {
                // fall through and start at the first result when the page cannot be parsed
            }
        }

        return 0;
    }

    @Override
    public boolean isAlreadySpellChecked() {
        return false;
    }

    @Override
    public Collection<File> getIndexDirs() {
        return Collections.unmodifiableCollection(fIndexDirs);
    }

    @Override
    public File getPrimarySynonymDirectory() {
        return fPrimarySynonymDirectory;
    }

    /**
     * Non-map message data acts like an empty map, so every parameter counts as absent and the
     * defaults above apply.
     */
    private Map<?, ?> getMessageDataMap( Object data ) {
        if ( data instanceof Map<?, ?> ) {
            return (Map<?, ?>) data;
        }
        return Collections.emptyMap();
    }
}
