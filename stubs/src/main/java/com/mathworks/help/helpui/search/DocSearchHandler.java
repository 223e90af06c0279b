// Stand-in for the platform's com.mathworks.help.helpui.search class DocSearchHandler, written from its callers.
package com.mathworks.help.helpui.search;

public class DocSearchHandler {
    private com.mathworks.help.helpui.search.DocSearchRequest fRequest;
    public DocSearchHandler() {}
    public DocSearchHandler(com.mathworks.help.helpui.AbstractDocConfig<?, ?> docConfig, com.mathworks.help.helpui.search.DocSearchRequest request) { fRequest = request; }
    /** Searches the request's indexes for its words and gives the responder the pages found (their relative paths), or tells it none were. */
    public java.lang.Object doSearch(com.mathworks.help.helpui.search.DocSearchResponder responder) {
        com.mathworks.helpsearch.DocumentationQuery query = fRequest.getDocumentationQuery();
        final java.util.List<String> pages = new java.util.ArrayList<String>();
        try {
            for (java.io.File index : fRequest.getIndexDirs()) {
                com.mathworks.search.lucene.LuceneSearchEngine engine = new com.mathworks.search.lucene.LuceneSearchEngine(null,
                        java.util.Collections.singletonList(com.mathworks.helpsearch.DocumentationSearchField.BODY),
                        new com.mathworks.search.lucene.IndexLocation[] {new com.mathworks.search.lucene.FileSystemIndexLocation(index.getPath())});
                try {
                    engine.search(new com.mathworks.search.SearchCriteria(new com.mathworks.search.SimpleSearchExpression(query.getSearchText())),
                            new com.mathworks.search.SearchResultCollector() {
                                public void collect(com.mathworks.search.SearchResult hit) {
                                    pages.add(hit.getFieldValue(com.mathworks.helpsearch.DocumentationSearchField.RELATIVE_PATH.getFieldName()));
                                }
                            });
                } finally {
                    engine.closeIndex();
                }
            }
        } catch (Exception e) {
            responder.handleError(query, new com.mathworks.helpsearch.json.search.SearchErrorJsonEntity());
            return null;
        }
        if (pages.isEmpty()) responder.handleNoResults(query, new com.mathworks.search.SearchSpellCheck());
        else responder.handleSearchResults(query, new com.mathworks.helpsearch.json.search.SearchJsonRequest(new com.mathworks.search.SearchResults<String>(pages, fRequest.getStartPosition(), pages.size())));
        return null;
    }
}
