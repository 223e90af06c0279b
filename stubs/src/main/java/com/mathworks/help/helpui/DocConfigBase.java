// Stand-in for the platform's com.mathworks.help.helpui class DocConfigBase, written from its callers.
package com.mathworks.help.helpui;

public class DocConfigBase {
    /** The doc data root (where the documentation set lies), the doc content root, the language. */
    private java.io.File fDocDataRoot;
    private java.io.File fDocContentRoot;
    private com.mathworks.helpsearch.DocLanguage fLanguage = com.mathworks.helpsearch.DocLanguage.getDefault();
    public DocConfigBase() {}
    /** A null language is the default language. */
    public DocConfigBase(java.io.File docDataRoot, java.io.File docContentRoot, com.mathworks.helpsearch.DocLanguage language) {
        fDocDataRoot = docDataRoot;
        fDocContentRoot = docContentRoot;
        if (language != null) fLanguage = language;
    }
    public void addDocAddOns(java.util.Collection<com.mathworks.help.helpui.addon.InProductDocAddOn> addOns) {}
    /** The custom toolboxes added to the documentation set, in the order added. */
    private final java.util.List<com.mathworks.helpsearch.product.DocCustomToolbox> fCustomToolboxes = new java.util.concurrent.CopyOnWriteArrayList<com.mathworks.helpsearch.product.DocCustomToolbox>();
    private com.mathworks.help.helpui.InProductSearchConfig fSearchConfig;
    public void addDocCustomToolboxes(java.util.Collection<com.mathworks.helpsearch.product.DocCustomToolbox> customToolboxes) {
        if (customToolboxes != null) fCustomToolboxes.addAll(customToolboxes);
    }
    /** The search configuration of this documentation set, built once until invalidated. */
    public synchronized com.mathworks.help.helpui.InProductSearchConfig getSearchConfig() {
        if (fSearchConfig == null) fSearchConfig = new com.mathworks.help.helpui.InProductSearchConfig(getDocumentationSet());
        return fSearchConfig;
    }
    /** The installed documentation: its products are the toolboxes added with their documentation; it is in the language given. */
    private final com.mathworks.helpsearch.product.DocumentationSet fDocumentationSet = new com.mathworks.helpsearch.product.DocumentationSet() {
        @Override
        public com.mathworks.helpsearch.DocLanguage getLanguage() { return fLanguage; }
        @Override
        public java.util.List<com.mathworks.helpsearch.product.DocProduct> getAllProducts() {
            java.util.List<com.mathworks.helpsearch.product.DocProduct> products = new java.util.ArrayList<com.mathworks.helpsearch.product.DocProduct>();
            for (com.mathworks.helpsearch.product.DocCustomToolbox t : fCustomToolboxes) products.add(new com.mathworks.helpsearch.product.DocProduct(t.getShortName(), t.getDisplayName(), t.getHelpLocation()));
            return products;
        }
        @Override
        public java.util.List<com.mathworks.helpsearch.product.DocCustomToolbox> getAllCustomToolboxes() { return new java.util.ArrayList<com.mathworks.helpsearch.product.DocCustomToolbox>(fCustomToolboxes); }
        @Override
        public com.mathworks.helpsearch.product.DocCustomToolbox getCustomToolboxByUniqueId(java.lang.String id) {
            for (com.mathworks.helpsearch.product.DocCustomToolbox t : fCustomToolboxes)
                if (id != null && id.equals(t.getUniqueId())) return t;
            return null;
        }
        @Override
        public com.mathworks.helpsearch.product.DocCustomToolbox getCustomToolboxByUniqueId(java.lang.Object id) { return id == null ? null : getCustomToolboxByUniqueId(id.toString()); }
    };
    public com.mathworks.helpsearch.product.DocumentationSet getDocumentationSet() { return fDocumentationSet; }
    public synchronized void invalidateSearchConfig() { fSearchConfig = null; }
    public java.io.File getDocContentDir() { return fDocContentRoot; }
    /** The folder of the documentation set: the doc data root. */
    public java.io.File getDocSetDir() { return fDocDataRoot; }
}
