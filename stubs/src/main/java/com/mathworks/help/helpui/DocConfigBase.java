// Stand-in for the platform's com.mathworks.help.helpui class DocConfigBase, written from its callers.
package com.mathworks.help.helpui;

public class DocConfigBase {
    public DocConfigBase() {}
    public DocConfigBase(java.io.File a0, java.io.File a1, com.mathworks.helpsearch.DocLanguage a2) {}
    public void addDocAddOns(java.util.Collection<com.mathworks.help.helpui.addon.InProductDocAddOn> a0) {}
    public void addDocCustomToolboxes(java.util.Collection<com.mathworks.helpsearch.product.DocCustomToolbox> a0) {}
    public com.mathworks.help.helpui.InProductSearchConfig getSearchConfig() { return null; }
    /** The documentation installed under the doc data root: this installation has none, so the set is empty. */
    private final com.mathworks.helpsearch.product.DocumentationSet fDocumentationSet = new com.mathworks.helpsearch.product.DocumentationSet() { };
    public com.mathworks.helpsearch.product.DocumentationSet getDocumentationSet() { return fDocumentationSet; }
    public void invalidateSearchConfig() {}
    public java.io.File getDocContentDir() { return null; }
    public java.io.File getDocSetDir() { return null; }
}
