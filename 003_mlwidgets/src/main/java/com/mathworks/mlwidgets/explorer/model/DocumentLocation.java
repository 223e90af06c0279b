package com.mathworks.mlwidgets.explorer.model;

import javax.swing.Icon;

/**
 * Place holder for the location of a document. The location contains enough information for the
 * parts needed when populating the location field using document locations.
 */
public interface DocumentLocation {
    Icon getIcon();

    String getName();

    String getPath();

    /**
     * Return the parent location or null if there is none.
     */
    DocumentLocation getParent();
}
