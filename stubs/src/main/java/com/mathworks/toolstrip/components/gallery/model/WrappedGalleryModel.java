// Stand-in for the platform's toolstrip gallery (com.mathworks.toolstrip.components.gallery), written from its callers.
package com.mathworks.toolstrip.components.gallery.model;

import java.util.List;

/** A gallery model that shows another model's categories and items; subclasses narrow what shows. */
public class WrappedGalleryModel extends GalleryModel {
    private final GalleryModel fParent;
    protected final java.beans.PropertyChangeSupport fPropertySupport = new java.beans.PropertyChangeSupport(this);

    public WrappedGalleryModel(GalleryModel parent) {
        fParent = parent;
        parent.addChangeListener(e -> {
            fire();
            fPropertySupport.firePropertyChange("categories", null, null);
        });
    }

    public GalleryModel getParentModel() {
        return fParent;
    }

    public List<Category> getCategories() {
        return fParent.getCategories();
    }

    public Category getCategory(String name) {
        return fParent.getCategory(name);
    }

    public List<Item> getItems(Category c) {
        return fParent.getItems(c);
    }

    public Item getItem(String name) {
        return fParent.getItem(name);
    }

    public void addPropertyChangeListener(java.beans.PropertyChangeListener l) {
        fPropertySupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(java.beans.PropertyChangeListener l) {
        fPropertySupport.removePropertyChangeListener(l);
    }
}
