// Stand-in for the platform's com.mathworks.help.helpui class DocSetItemsMissingIndexes, written from its callers.
package com.mathworks.help.helpui;

/** The documentation set items that have no search index, by item type. */
public class DocSetItemsMissingIndexes {
    private final java.util.List<com.mathworks.helpsearch.product.DocSetItem> fItems = new java.util.ArrayList<com.mathworks.helpsearch.product.DocSetItem>();
    public DocSetItemsMissingIndexes() {}
    public DocSetItemsMissingIndexes(java.util.Collection<? extends com.mathworks.helpsearch.product.DocSetItem> items) { fItems.addAll(items); }
    public java.util.Collection<com.mathworks.helpsearch.product.DocSetItem> get(com.mathworks.helpsearch.product.DocSetItemType type) {
        java.util.List<com.mathworks.helpsearch.product.DocSetItem> result = new java.util.ArrayList<>();
        for (com.mathworks.helpsearch.product.DocSetItem item : fItems) if (item.getDocSetItemType() == type) result.add(item);
        return result;
    }
}
