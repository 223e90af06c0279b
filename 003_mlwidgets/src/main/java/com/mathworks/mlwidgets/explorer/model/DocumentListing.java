package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.util.AsyncReceiver;

import java.util.List;

/**
 * Gives access to the listing of a particular document location.
 *
 * {@link com.mathworks.mlwidgets.explorer.model.SearchResults} keeps
 * a pointer to DocumentListing representing search result.
 */
public interface DocumentListing {
    /**
     * @return whether the listed document has children.
     */
    boolean hasChildren();

    /**
     * Get the up to date children for the document synchronously.
     *
     * @return children
     */
    List<DocumentLocation> getChildrenSynchronously();

    /**
     * Get the up to date children for the document asynchronously.
     *
     * @param visitor visitor
     */
    void getChildrenAsynchronously(AsyncReceiver<DocumentLocation> visitor);

    /**
     * Get children as documents asynchronously.
     */
    void getDocumentsAsynchronously (AsyncReceiver<Document> visitor);

    /**
     * Install change listener.
     */
    void addChangeListener(DocumentListListener l);

    /**
     * Remove change listener.
     */
    void removeChangeListener(DocumentListListener l);

    /**
     * Refreshes the listing.
     */
    void refresh();

    /**
     * Closes the listing.
     */
    void close();

    /**
     * @return location of the listed element.
     */
    DocumentLocation getLocation();
}
