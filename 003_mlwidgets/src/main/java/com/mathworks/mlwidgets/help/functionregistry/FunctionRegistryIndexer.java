/*
 * Builds a Lucene index of non-MATLAB functions on the file system. create wires a
 * FunctionDataRetriever over the doc center reference retriever to a batch indexer using English.
 * buildRegistry first fetches the full function list, closing the retriever, and only then opens
 * the index, adds one document per function and closes the index. Because the retriever is closed
 * after the first fetch, each instance is set up for one build.
 */
package com.mathworks.mlwidgets.help.functionregistry;

import com.mathworks.helpsearch.reference.ReferenceDataRetriever;
import com.mathworks.mlwidgets.help.DocCenterReferenceRetrievalStrategy;
import com.mathworks.search.IndexDocument;
import com.mathworks.search.Indexer;
import com.mathworks.search.SearchLanguage;
import com.mathworks.search.lucene.FileSystemIndexLocation;
import com.mathworks.search.lucene.LuceneBatchIndexer;
import com.mathworks.search.lucene.LuceneIndexer;

import java.io.IOException;
import java.util.Collection;

public class FunctionRegistryIndexer {

    private final FunctionDataRetriever fFuncRetriever;
    private final Indexer fIndexer;

    /**
     * 
     * @param location
     *            the location of the function registry
     */
    public static FunctionRegistryIndexer create(final String location) throws IOException {

        // Reference entries come from the doc center retrieval strategy.
        final ReferenceDataRetriever refDataRetriever = DocCenterReferenceRetrievalStrategy.createDataRetriever();
        final FunctionDataRetriever functionRegistryRetriever = new FunctionDataRetriever(refDataRetriever);

        final FileSystemIndexLocation indexLocation = new FileSystemIndexLocation(location);
        // The batch indexer wraps a plain Lucene indexer at the given directory.
        final LuceneBatchIndexer indexer = new LuceneBatchIndexer(new LuceneIndexer(indexLocation, SearchLanguage.ENGLISH));

        final FunctionRegistryIndexer refIndexer = new FunctionRegistryIndexer(functionRegistryRetriever, indexer);

        return refIndexer;
    }

    public FunctionRegistryIndexer(final FunctionDataRetriever funcRetriever, final Indexer indexer) {
        fFuncRetriever = funcRetriever;
        fIndexer = indexer;
    }

    /**
     * Synchronized so two builds on the same instance cannot interleave their open, add and close
     * steps.
     */
    public synchronized void buildRegistry() throws IOException {
        // The list is fetched before the index is opened, so a failed fetch throws before the
        // index is touched.
        final Collection<UnlicensedFunction> functions = getFunctionsToIndex();

        fIndexer.openIndex();
        try {
            for (final UnlicensedFunction function : functions) {
                final IndexDocument referenceDocument = createIndexDocument(function);
                if (referenceDocument != null) {
                    fIndexer.addDocument(referenceDocument);
                }
            }
        } finally {
            // Closed in finally so the index is released even if adding a document throws.
            fIndexer.closeIndex();
        }
    }

    /**
     * Protected so a subclass can supply its own list; the finally closes the retriever even when
     * the fetch throws.
     */
    protected Collection<UnlicensedFunction> getFunctionsToIndex() throws IOException {
        try {
            return fFuncRetriever.getFunctionsForRegistry();
        } finally {
            fFuncRetriever.close();
        }
    }

    /*
     * Converts an UnlicensedFunction object into an IndexDocument object.
     */
    private static IndexDocument<FunctionRegistrySearchField> createIndexDocument(final UnlicensedFunction function) {
        // Each function becomes one document with three fields; per FunctionRegistrySearchField,
        // only the name is searchable while all three are stored for display.
        final IndexDocument<FunctionRegistrySearchField> doc = new IndexDocument<FunctionRegistrySearchField>();
        doc.addFieldValue(FunctionRegistrySearchField.FUNCTION_NAME, function.getName());
        doc.addFieldValue(FunctionRegistrySearchField.PRODUCT_NAME, function.getProductName());
        doc.addFieldValue(FunctionRegistrySearchField.RELATIVE_PATH, function.getHelpPath());

        return doc;
    }
}
