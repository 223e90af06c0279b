/*
 * Builds a Lucene index that records each function's name, product name and help path. create
 * wires a local-file doc configuration to a reference retriever, and wraps an English
 * LuceneIndexer at the given directory in a batch indexer. buildRegistry fetches all functions
 * first, closing the retriever as it does, and only then opens the index. It adds one document per
 * function and closes the index even if adding fails.
 */
package com.mathworks.mlwidgets.help.functionregistry;

import com.mathworks.helpsearch.reference.ReferenceDataRetriever;
import com.mathworks.mlwidgets.help.DocCenterReferenceRetrievalStrategy;
import com.mathworks.mlwidgets.help.docconfig.LocalFileDocConfig;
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
    
    public static FunctionRegistryIndexer create(String rootIndex) throws IOException {
        LocalFileDocConfig docConfig = new LocalFileDocConfig();
        ReferenceDataRetriever retriever = DocCenterReferenceRetrievalStrategy.createDataRetriever(docConfig);
        FunctionDataRetriever funcRetriever = new FunctionDataRetriever(retriever);
        
        FileSystemIndexLocation location = new FileSystemIndexLocation(rootIndex);
        Indexer batchIndexer = new LuceneBatchIndexer(new LuceneIndexer(location, SearchLanguage.ENGLISH));

        return new FunctionRegistryIndexer(funcRetriever, batchIndexer);
    }
    
    public FunctionRegistryIndexer(FunctionDataRetriever funcRetriever, Indexer batchIndexer) {
        fFuncRetriever = funcRetriever;
        fIndexer = batchIndexer;
    }
    
    /**
     * Synchronized so that two builds on one instance cannot interleave their open, add and close
     * calls. Because functions are fetched before openIndex, a retrieval failure never opens the
     * index.
     */
    public synchronized void buildRegistry() throws IOException {
        Collection<UnlicensedFunction> functions = getFunctionsToIndex();
        
        fIndexer.openIndex();
        try {
            for (UnlicensedFunction function: functions) {
                IndexDocument document = createIndexDocument(function);
                if (document != null)
                    fIndexer.addDocument(document);
            }
        } finally {
            fIndexer.closeIndex();
        }
    }
    
    /**
     * Closes the function retriever whether retrieval succeeds or throws, so the retriever is
     * closed after the first build.
     */
    protected Collection<UnlicensedFunction> getFunctionsToIndex() throws IOException {
        try {
            return fFuncRetriever.getFunctionsForRegistry();
        } finally {
            fFuncRetriever.close();
        }
    }
    
    /**
     * RELATIVE_PATH receives the full help path built by FunctionDataRetriever, not a relative
     * one.
     */
    private static IndexDocument<FunctionRegistrySearchField> createIndexDocument(UnlicensedFunction function) {
        IndexDocument<FunctionRegistrySearchField> doc = new IndexDocument<FunctionRegistrySearchField>();
        doc.addFieldValue(FunctionRegistrySearchField.FUNCTION_NAME, function.getName());
        doc.addFieldValue(FunctionRegistrySearchField.PRODUCT_NAME, function.getProductName());
        doc.addFieldValue(FunctionRegistrySearchField.RELATIVE_PATH, function.getHelpPath());
        return doc;
    }
}
