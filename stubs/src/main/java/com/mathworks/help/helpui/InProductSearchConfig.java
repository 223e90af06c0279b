// Stand-in for the platform's com.mathworks.help.helpui class InProductSearchConfig, written from its callers.
package com.mathworks.help.helpui;

public class InProductSearchConfig extends com.mathworks.helpsearch.SearchConfig {
    /** The folder, under a custom toolbox's help location, that holds the toolbox's search index. */
    public static final String CUSTOM_TOOLBOX_INDEX_DIR = "helpsearch-v3";
    private final com.mathworks.helpsearch.product.DocumentationSet fDocSet;
    public InProductSearchConfig() { this(null); }
    public InProductSearchConfig(com.mathworks.helpsearch.product.DocumentationSet docSet) { fDocSet = docSet; }
    /** The search indexes of the documentation set's custom toolboxes that have one. */
    public java.util.Collection<java.io.File> getIndexDirectories(com.mathworks.help.helpui.ProductSearchSourceType sourceType) {
        java.util.List<java.io.File> dirs = new java.util.ArrayList<java.io.File>();
        if (fDocSet != null)
            for (com.mathworks.helpsearch.product.DocCustomToolbox t : fDocSet.getAllCustomToolboxes()) {
                java.io.File dir = t.getHelpLocation() == null ? null : t.getHelpLocation().getDirectory();
                if (dir != null && new java.io.File(dir, CUSTOM_TOOLBOX_INDEX_DIR).isDirectory()) dirs.add(new java.io.File(dir, CUSTOM_TOOLBOX_INDEX_DIR));
            }
        return dirs;
    }
    public java.io.File getPrimarySynonymDirectory() { return null; }
    public java.util.Collection<com.mathworks.help.helpui.ProductSearchSourceType> getProductSearchSourceTypes() { return new java.util.ArrayList<>(); }
    /** The custom toolboxes of the documentation set whose help location has no search index yet. */
    public com.mathworks.help.helpui.DocSetItemsMissingIndexes getDocSetItemsMissingIndexes() {
        java.util.List<com.mathworks.helpsearch.product.DocSetItem> missing = new java.util.ArrayList<com.mathworks.helpsearch.product.DocSetItem>();
        if (fDocSet != null) {
            for (com.mathworks.helpsearch.product.DocCustomToolbox t : fDocSet.getAllCustomToolboxes()) {
                com.mathworks.helpsearch.HelpLocation l = t.getHelpLocation();
                java.io.File dir = l == null ? null : l.getDirectory();
                if (dir != null && !new java.io.File(dir, CUSTOM_TOOLBOX_INDEX_DIR).isDirectory()) missing.add(t);
            }
        }
        return new com.mathworks.help.helpui.DocSetItemsMissingIndexes(missing);
    }
}
