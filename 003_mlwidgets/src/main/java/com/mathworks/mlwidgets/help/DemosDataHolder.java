/*
 * Holds one set of demo items grouped by product category, plus the list of demos XML files they
 * came from. Items are added one category at a time, and the lookups scan every category in turn,
 * so the first match in category order wins.
 */
package com.mathworks.mlwidgets.help;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One set of demos found by DemosData: the demos XML files it was built from and the top-level
 * items of each product category.
 */
class DemosDataHolder {
    /**
     * Null until setDemosXmlFiles is called; the list passed in is stored as given, not copied.
     */
    private List<String> fDemosXmlFiles = null;
    /**
     * LinkedHashMap keeps categories in the order their first item was added, which fixes the
     * search order of the lookups below.
     */
    private final Map<String, List<DemoTreeItem>> fProductItems = new LinkedHashMap<String, List<DemoTreeItem>>();

    List<String> getDemosXmlFiles() {
        return fDemosXmlFiles;
    }

    void setDemosXmlFiles(final List<String> inXmlFiles) {
        fDemosXmlFiles = inXmlFiles;
    }

    void addProductItem(final String inCategory, final DemoTreeItem inItem) {
        List<DemoTreeItem> items = fProductItems.get(inCategory);
        // The first item of a category creates its list.
        if (items == null) {
            items = new ArrayList<DemoTreeItem>();
            fProductItems.put(inCategory, items);
        }
        items.add(inItem);
    }

    /** The demos of no product category (the "default" one), the user's own. */
    List<DemoTreeItem> getUserDemos() {
        final List<DemoTreeItem> items = fProductItems.get("default");
        // With no default demos this is a new empty list, so adding to it changes nothing held
        // here.
        return items != null ? items : new ArrayList<DemoTreeItem>();
    }

    DemoTreeItem getDemoTreeItem(final String inTitle, final String inXmlFilepath) {
        for (DemoTreeItem item : allItems()) {
            // A null title or path matches any item, so with both null the first item is returned.
            if ((inTitle == null || inTitle.equals(item.getLabel()))
                    && (inXmlFilepath == null || inXmlFilepath.equals(item.getXmlFilename()))) {
                return item;
            }
        }
        return null;
    }

    DemoTreeItem getDemoTreeItemById(final String inId) {
        for (DemoTreeItem item : allItems()) {
            if (inId != null && inId.equals(item.getProduct())) { // a demo item is known by its product
                return item;
            }
        }
        return null;
    }

    DemoTreeItem getDemoTreeItemForXmlFile(final String inXmlFile) {
        for (DemoTreeItem item : allItems()) {
            if (inXmlFile != null && inXmlFile.equals(item.getXmlFilename())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds a new flat list on each call, categories in map order and items in the order they
     * were added.
     */
    private List<DemoTreeItem> allItems() {
        final List<DemoTreeItem> all = new ArrayList<DemoTreeItem>();
        for (List<DemoTreeItem> items : fProductItems.values()) {
            all.addAll(items);
        }
        return all;
    }
}
