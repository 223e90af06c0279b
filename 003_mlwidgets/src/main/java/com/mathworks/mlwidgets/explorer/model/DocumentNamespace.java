package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.DocumentLocation;

/**
 * Namespace providing locations, listings and searches.
 */
public interface DocumentNamespace {
    /**
     * @return whether path strings uniquely identify locations in this namespace.
     */
    public boolean hasUniquePathStrings();

    /**
     * Return a location corresponding to the path string.
     *
     * @param path string representing path
     * @return location for the path.
     */
    DocumentLocation getLocationByPath(String path) throws InvalidLocationException;

    /**
     * Open listing corresponding to <code>location</code>.
     *
     * @throws InvalidLocationException if listing could not be opened.
     */
    DocumentListing openListing(DocumentLocation location, boolean monitoringRequired) throws InvalidLocationException;

    /**
     *
     * Open search results corresponding to doc.
     *
     * @param doc         doc to start search from
     * @param criteria  filter part for search results contents.
     * @throws InvalidLocationException if search could not be opened.
     */
    SearchResults openSearch(DocumentLocation doc, SearchCriteria criteria, boolean monitoringRequired)
        throws InvalidLocationException;
}
