// Stand-in for the platform's com.mathworks.helpsearch.index class SingleDocumentHandler, written from its callers.
package com.mathworks.helpsearch.index;

/** Reads one page of a toolbox's documentation and makes its index document (title, body, path, toolbox). */
public class SingleDocumentHandler<T> {
    private com.mathworks.helpsearch.product.DocCustomToolbox fToolbox;
    public SingleDocumentHandler() {}
    public SingleDocumentHandler(java.lang.Object a0, com.mathworks.helpsearch.product.DocCustomToolbox toolbox, java.lang.Object a2, com.mathworks.helpsearch.index.DomDocumentBuilder domBuilder, com.mathworks.helpsearch.index.DocumentParser parser, java.lang.Object sectionBuilder) { fToolbox = toolbox; }

    public com.mathworks.helpsearch.index.DocumentTracker<com.mathworks.helpsearch.DocumentationSearchField> createDocumentTracker(java.lang.String relativePath) {
        return new DocumentTracker<com.mathworks.helpsearch.DocumentationSearchField>(new DocumentationDocument(fToolbox, relativePath));
    }

    /** The page's file: the path relative to the toolbox's doc folder. */
    protected java.io.File getHelpFile(com.mathworks.helpsearch.index.DocumentTracker<com.mathworks.helpsearch.DocumentationSearchField> tracker) {
        com.mathworks.helpsearch.product.ToolboxHelpLocation l = fToolbox.getToolboxHelpLocation(com.mathworks.helpsearch.product.ToolboxContentType.DOC);
        java.io.File dir = l == null ? null : l.getHelpLocation().getDirectory();
        return new java.io.File(dir, tracker.getDocumentationDocument().getRelativePath());
    }

    /** Reads the HTML page: its title (the file name when it has none) and its text become the document's. */
    protected void parseDocument(com.mathworks.helpsearch.index.DocumentTracker<com.mathworks.helpsearch.DocumentationSearchField> tracker) throws java.lang.Exception {
        java.io.File file = getHelpFile(tracker);
        final StringBuilder body = new StringBuilder();
        final StringBuilder title = new StringBuilder();
        try (java.io.Reader in = new java.io.InputStreamReader(new java.io.FileInputStream(file), java.nio.charset.StandardCharsets.UTF_8)) {
            new javax.swing.text.html.parser.ParserDelegator().parse(in, new javax.swing.text.html.HTMLEditorKit.ParserCallback() {
                private boolean inTitle;
                @Override public void handleStartTag(javax.swing.text.html.HTML.Tag t, javax.swing.text.MutableAttributeSet a, int pos) { if (t == javax.swing.text.html.HTML.Tag.TITLE) inTitle = true; }
                @Override public void handleEndTag(javax.swing.text.html.HTML.Tag t, int pos) { if (t == javax.swing.text.html.HTML.Tag.TITLE) inTitle = false; }
                @Override public void handleText(char[] data, int pos) { (inTitle ? title : body).append(data).append(' '); }
            }, true);
        }
        DocumentationDocument doc = tracker.getDocumentationDocument();
        if (doc.getTitle() == null) doc.setTitle(title.length() > 0 ? title.toString().trim() : file.getName());
        doc.setBody(body.toString().trim());
    }

    /** Tracks, reads and indexes the page at a relative path; a page that can't be read gets a failure message and no index document. */
    public com.mathworks.helpsearch.index.DocumentTracker<com.mathworks.helpsearch.DocumentationSearchField> handleDocument(String relativePath) {
        DocumentTracker<com.mathworks.helpsearch.DocumentationSearchField> tracker = createDocumentTracker(relativePath);
        try {
            parseDocument(tracker);
        } catch (Exception e) {
            tracker.setFailureMessage(String.valueOf(e.getMessage()));
            return tracker;
        }
        DocumentationDocument doc = tracker.getDocumentationDocument();
        if (doc.getBody() == null) {
            tracker.setFailureMessage("No content");
            return tracker;
        }
        com.mathworks.search.IndexDocument<com.mathworks.helpsearch.DocumentationSearchField> index = new com.mathworks.search.IndexDocument<com.mathworks.helpsearch.DocumentationSearchField>();
        index.addFieldValue(com.mathworks.helpsearch.DocumentationSearchField.RELATIVE_PATH, doc.getRelativePath());
        if (doc.getTitle() != null) index.addFieldValue(com.mathworks.helpsearch.DocumentationSearchField.TITLE, doc.getTitle());
        index.addFieldValue(com.mathworks.helpsearch.DocumentationSearchField.BODY, doc.getBody());
        if (fToolbox != null && fToolbox.getShortName() != null) index.addFieldValue(com.mathworks.helpsearch.DocumentationSearchField.PRODUCT, fToolbox.getShortName());
        tracker.getIndexDocuments().add(index);
        return tracker;
    }

    public java.lang.String getMdlDesc(java.lang.String filename, boolean plainText, java.lang.Object charset) { return null; }
}
