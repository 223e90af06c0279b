/*
 * Wraps a reference retrieval strategy chosen from a DocConfig. When the config passes validation
 * it uses a search-engine strategy, and otherwise one that finds nothing. getInstance builds the
 * inner strategy from the config's search config, documentation set and product-filter expression.
 * Each getReferenceData and close call is then forwarded to that inner strategy.
 * createDataRetriever wraps an instance in a retriever that turns any failed lookup into an empty
 * list, so callers get results rather than exceptions.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.InProductSearchConfig;
import com.mathworks.helpsearch.ReferenceSearchField;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataRetriever;
import com.mathworks.helpsearch.reference.ReferenceRequest;
import com.mathworks.helpsearch.reference.ReferenceRetrievalStrategy;
import com.mathworks.helpsearch.reference.SearchEngineReferenceStrategy;
import com.mathworks.html.Url;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class DocCenterReferenceRetrievalStrategy implements
        ReferenceRetrievalStrategy {

    /**
     * Fixed at construction and never null, because getInstance always picks either the search
     * strategy or the empty one.
     */
    private final ReferenceRetrievalStrategy fRealStrategy;

    private DocCenterReferenceRetrievalStrategy(final ReferenceRetrievalStrategy referenceStrategy) {
        fRealStrategy = referenceStrategy;
    }

    /**
     * Uses the default doc center configuration.
     */
    public static DocCenterReferenceRetrievalStrategy getInstance() {
        final DocConfig docConfig = DocCenterDocConfig.getInstance();
        return getInstance(docConfig);
    }

    /**
     * It provides a method to set a custom DocConfig to use
     * when retrieving reference data using a DocCenterReferenceRetrievalStrategy
     * instead of default DocConfig (DocCenterDocConfig).
     */
    public static DocCenterReferenceRetrievalStrategy getInstance(final DocConfig docConfig) {
        final ReferenceRetrievalStrategy strategy;
        // When validation fails, this falls back to the empty strategy instead of throwing.
        if (isDocConfigValid(docConfig)) {
            final InProductSearchConfig config = docConfig.getSearchConfig();
            final DocumentationSet docSet = docConfig.getDocumentationSet();

            // The product filter is turned into a search expression on the PRODUCT field, which
            // limits reference hits to the filtered products.
            strategy = new SearchEngineReferenceStrategy(config, docSet,
                    docConfig.getProductFilter().getSearchExpressionFilter(ReferenceSearchField.PRODUCT));
        } else {
            strategy = new EmptyReferenceRetrievalStrategy();
        }
        return new DocCenterReferenceRetrievalStrategy(strategy);
    }

    public static ReferenceDataRetriever createDataRetriever() {
        return new SilentReferenceDataRetriever(getInstance());
    }

    public static ReferenceDataRetriever createDataRetriever(final DocConfig docConfig) {
        return new SilentReferenceDataRetriever(getInstance(docConfig));
    }

    @Override
    public List<ReferenceData> getReferenceData(final ReferenceRequest request) {
        return fRealStrategy.getReferenceData(request);
    }

    @Override
    public void close() throws IOException {
        fRealStrategy.close();
    }

    /**
     * Used when searching is not possible: every request gets an empty list, and close does
     * nothing.
     */
    private static class EmptyReferenceRetrievalStrategy implements ReferenceRetrievalStrategy {

        @Override
        public List<ReferenceData> getReferenceData(final ReferenceRequest request) {
            return Collections.emptyList();
        }

        @Override
        public void close() throws IOException {
        }

    }

    private static boolean isDocConfigValid(final DocConfig<? extends Url> docConfig) {
        // Searching requires Lucene on the class path
        try {
            // The class is loaded by name only as a probe. Catching Throwable covers both
            // ClassNotFoundException and linkage errors such as NoClassDefFoundError.
            Class.forName("org.apache.lucene.queryparser.classic.QueryParser");
        } catch (Throwable e) {
            return false;
        }

        // The documentation set and the search config must both be non-null; if either is null the
        // config is invalid.
        DocumentationSet docSet = docConfig.getDocumentationSet();
        if (docSet == null) {
            return false;
        }

        final InProductSearchConfig searchConfig = docConfig.getSearchConfig();
        if (searchConfig == null) {
            return false;
        }

        return true;
    }

    /**
     * A retriever whose lookups never fail toward the caller.
     */
    private static class SilentReferenceDataRetriever extends ReferenceDataRetriever {

        private SilentReferenceDataRetriever(final ReferenceRetrievalStrategy referenceStrategy) {
            super(referenceStrategy);
        }

        @Override
        public List<ReferenceData> getReferenceData(final ReferenceRequest request) {
            try {
                // Any Throwable from the lookup, errors included, is swallowed and becomes an
                // empty list.
                return super.getReferenceData(request);
            } catch (final Throwable t) {
                return Collections.emptyList();
            }
        }

        @Override
        public void close() throws IOException {
            try {
                super.close();
            } catch (final Throwable t) {
                // Only an IOException is passed back from close; every other Throwable is dropped.
                if (t instanceof IOException) {
                    throw (IOException) t;
                }
            }
        }

    }
}
