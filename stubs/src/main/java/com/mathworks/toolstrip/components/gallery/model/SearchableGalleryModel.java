// Stand-in for the platform's toolstrip gallery (com.mathworks.toolstrip.components.gallery), written from its callers.
package com.mathworks.toolstrip.components.gallery.model;

import java.util.ArrayList;
import java.util.List;

/** Shows the items of another model whose label holds the search text (all with no text); empty categories hide. */
public class SearchableGalleryModel extends WrappedGalleryModel {
    private String fSearch;

    public SearchableGalleryModel(GalleryModel parent) {
        super(parent);
    }

    public void search(String text) {
        String s = text == null || text.trim().isEmpty() ? null : text.trim().toLowerCase();
        if (s == null ? fSearch == null : s.equals(fSearch)) return;
        fSearch = s;
        fire();
        fPropertySupport.firePropertyChange("search", null, s);
    }

    public String getSearchText() {
        return fSearch;
    }

    public List<Item> getItems(Category c) {
        List<Item> all = super.getItems(c);
        if (fSearch == null) return all;
        List<Item> out = new ArrayList<Item>();
        for (Item i : all) if (String.valueOf(i.getLabel()).toLowerCase().contains(fSearch)) out.add(i);
        return out;
    }

    public List<Category> getCategories() {
        if (fSearch == null) return super.getCategories();
        List<Category> out = new ArrayList<Category>();
        for (Category c : super.getCategories()) if (!getItems(c).isEmpty()) out.add(c);
        return out;
    }
}
