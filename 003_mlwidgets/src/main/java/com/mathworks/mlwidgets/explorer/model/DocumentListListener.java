package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;

import java.util.List;

/**
 * Listener interface used to monitor structure and element change of DocumentListing.
 */
public interface DocumentListListener {
    /**
     * Notifies listeners about changes in structure of the list.
     *
     * @param added added locations.
     * @param removed removed locations.
     * @param changed changed locations.
     */
    void structureChanged(List<DocumentLocation> added,
                          List<DocumentLocation> removed,
                          List<DocumentLocation> changed);

    /**
     * Notifies listeners about changes in actual document objects.
     *
     * @param added added documents.
     * @param removed removed documents.
     * @param changed changed documents.
     */
    void documentsChanged(List<Document> added,
                          List<Document> removed,
                          List<Document> changed);
}
