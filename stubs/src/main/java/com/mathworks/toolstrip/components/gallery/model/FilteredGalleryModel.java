// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components.gallery.model;

import java.util.ArrayList;
import java.util.List;
import com.mathworks.util.Predicate;

/** A gallery model that shows only the items of another model that a filter accepts. */
public class FilteredGalleryModel extends GalleryModel {
    private final GalleryModel fSource;
    private Predicate<Item> fFilter;

    public FilteredGalleryModel(GalleryModel source) {
        fSource = source == null ? new GalleryModel() : source;
        updateFilter();
    }

    public GalleryModel getSource() { return fSource; }
    public void setFilter(Predicate<Item> filter) { fFilter = filter; updateFilter(); }

    /** Builds the shown categories again from the source. */
    public void updateFilter() {
        for (Category c : getCategories()) removeCategory(c);
        for (Category c : fSource.getCategories()) {
            List<Item> kept = new ArrayList<Item>();
            for (Item i : fSource.getItems(c)) if (fFilter == null || fFilter.accept(i)) kept.add(i);
            if (kept.isEmpty()) continue;
            addCategory(c);
            for (Item i : kept) addItem(c, i);
        }
    }
}
