// Stand-in for the platform's com.mathworks.helpsearch class DocumentationSearchField, written from its callers.
package com.mathworks.helpsearch;

/** The fields of a documentation search index. */
public class DocumentationSearchField implements com.mathworks.search.SearchField<DocumentationSearchField> {
    public static final DocumentationSearchField BODY = new DocumentationSearchField("body", true, false, true);
    public static final DocumentationSearchField PRODUCT = new DocumentationSearchField("product", true, true, false);
    public static final DocumentationSearchField TITLE = new DocumentationSearchField("title", true, true, true);
    public static final DocumentationSearchField RELATIVE_PATH = new DocumentationSearchField("relpath", false, true, false);

    private final String fName;
    private final boolean fIndexed, fStored, fAnalyzed;

    public DocumentationSearchField() { this("body", true, false, true); }
    private DocumentationSearchField(String name, boolean indexed, boolean stored, boolean analyzed) {
        fName = name; fIndexed = indexed; fStored = stored; fAnalyzed = analyzed;
    }
    @Override public String getFieldName() { return fName; }
    @Override public boolean isIndexed() { return fIndexed; }
    @Override public boolean isStored() { return fStored; }
    @Override public boolean isAnalyzed() { return fAnalyzed; }
    @Override public DocumentationSearchField getSearchField() { return this; }
    @Override public String toString() { return fName; }
}
