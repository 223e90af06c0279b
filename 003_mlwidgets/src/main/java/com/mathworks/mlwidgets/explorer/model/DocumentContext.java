package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Context / document manager class which keeps track of previous and future locations,
 * provides document listing facilities and context based search.
 */
public final class DocumentContext {
    private final DocumentNamespace fNamespace;
    private final List<DocumentListListener> fChangeListeners = new ArrayList<DocumentListListener>();
    private final List<DocumentNavigationListener> fNavigationListeners = new ArrayList<DocumentNavigationListener>();
    private DocumentListing fListing;
    private SearchResults fSearchResults;
    private final boolean fMonitoringRequired;

    /*
     * Back behavior is implemented through fPastLocations and
     * fFutureLocations collections.
     *
     * Whenever current directory is about to be changed, old
     * directory is pushed to fPastLocations collection. Later, it
     * may be retrieved by "goBack()" method.
     *
     * Whenever "goBack" is called, current directory must be stored
     * to fFutureLocations collection. But if current directory is
     * changed through setLocation, invalidation of fFutureLocations
     * is required. Otherwise, "Future" location won't represent the
     * real "Back" direction history.
     */
    private final Stack<DocumentLocation> fPastLocations;
    private final Stack<DocumentLocation> fFutureLocations;

    /**
     * CONSTRUCTOR. Creates initial document, current document is assumed to be specified by
     * <code>initialLocation</code>.
     *
     * @param namespace                namespace to use for all operations.
     * @param initialLocation          initial <code>DocumentLocation</code>.
     * @param requireChangeMonitoring  whether to be notified of document changes.
     */
    public DocumentContext (final DocumentNamespace namespace,
                            final DocumentLocation initialLocation,
                            final boolean requireChangeMonitoring) throws InvalidLocationException{
        // Both history stacks start empty, so there is no back or forward location until the first
        // navigation.
        fPastLocations = new Stack<DocumentLocation>();
        fFutureLocations = new Stack<DocumentLocation>();
        fMonitoringRequired = requireChangeMonitoring;
        fNamespace = namespace;
        // The listing for the initial location must open before the context exists. An
        // InvalidLocationException here aborts construction.
        fListing = namespace.openListing(initialLocation, fMonitoringRequired);
        // Each listing gets its own multicaster tied to its location, so events from stale
        // listings are ignored.
        fListing.addChangeListener(new ChangeMulticaster(initialLocation));
    }

    /** @return document namespace. */
    public DocumentNamespace getNamespace() {
        return fNamespace;
    }

    /**
     * Get listing object corresponding to current document.
     *
     * @return pointer to listing. returned listing shall not be cached as current listing may be changed by subsequent
     * calls to this handle.
     */
    public synchronized DocumentListing getListing() {
        return fListing;
    }

    /**
     * @param listener
     *            listener to be added.
     */
    public synchronized void addNavigationListener(final DocumentNavigationListener listener) {
        fNavigationListeners.add(listener);
    }

    /**
     * @param listener
     *            listener to be removed
     */
    public synchronized void removeNavigationListener(final DocumentNavigationListener listener) {
        fNavigationListeners.remove(listener);
    }

    /**
     * @param listener
     *            listener to be added.
     * @note do not addChangeListener / removeChangeListener during notification.
     */
    public synchronized void addChangeListener(final DocumentListListener listener) {
        fChangeListeners.add(listener);
    }

    /**
     * @param listener
     *            listener to be removed
     */
    public synchronized void removeChangeListener(final DocumentListListener listener) {
        fChangeListeners.remove(listener);
    }

    /**
     * @return current location.
     */
    public synchronized DocumentLocation getLocation() {
        return fListing.getLocation();
    }
    
    /**
     * Sets current location based on <code>pathString</code> and notifies navigation listeners. Use <code>getLastLocation()</code> to
     * go to previous location.
     * @param pathString locationString.
     * @throws InvalidLocationException if specified location string does not represent a valid location.
     */
    public synchronized void setByPathString(final String pathString) throws InvalidLocationException{
        setLocation(fNamespace.getLocationByPath(pathString));
    }

    /**
     * Sets current location and notifies navigation listeners. Use <code>getLastLocation()</code> to
     * go to previous location.
     * @param location location to show,
     * @throws InvalidLocationException if specified location does not represent a valid location.
     */
    public synchronized void setLocation(final DocumentLocation location) throws InvalidLocationException{
        setLocation(location, false);
    }

    /* goBack is true when navigating back; the back / future history is then left untouched. */
    private synchronized void setLocation(final DocumentLocation location, final boolean goBack) throws InvalidLocationException{
        // Captured before the listing is replaced, because getLocation reads from the current
        // listing.
        final DocumentLocation previousLocation = getLocation();
        // Null or the current location is a no-op: no history change, no close and no
        // notification.
        if (location == null || getLocation().equals(location)){
            return;
        }

        final DocumentListing newListing = fNamespace.openListing(location, fMonitoringRequired);
        // Any active search is dropped, because navigation replaces the search listing.
        fSearchResults = null;
        fListing.close();
        // Skips the push when the top already equals the previous location, to avoid consecutive
        // duplicates in back history.
        if (!goBack && (fPastLocations.empty() || !fPastLocations.peek().equals(previousLocation))){
            fPastLocations.push(previousLocation);
        }

        if (!goBack) {
            // Going to a location other than the next forward entry invalidates forward history.
            // Going to exactly that entry consumes it.
            if (!fFutureLocations.empty() && !fFutureLocations.peek().equals(location)) {
                fFutureLocations.clear();
            } else if (!fFutureLocations.empty()){
                fFutureLocations.pop();
            }
        }

        fListing = newListing;
        fListing.addChangeListener(new ChangeMulticaster(location));

        // Iterates over a copy so listeners may add or remove navigation listeners during
        // notification.
        for (DocumentNavigationListener l : new ArrayList<DocumentNavigationListener>(fNavigationListeners)){
            l.navigationChange(previousLocation, location);
        }
    }

    /**
     * Performs search, switches context to search results.
     * <pre>
     * 1. Retrieves current location. and closes current listing.
     * 2. Opens search results using current location and search criteria.
     * 3. Updates current listing to search results listing.
     * 4. Notifies navigation listeners about search status change.
     * </pre>
     * @param criteria  search criteria: filter part for search results contents.
     * @return current search results.
     */
    public synchronized SearchResults search(final SearchCriteria criteria) throws InvalidLocationException{
        final DocumentLocation location = getLocation();
        // Closes the folder listing and uses the search listing as current. The location stays the
        // searched folder, and no history is recorded.
        fListing.close();
        fSearchResults = fNamespace.openSearch(location, criteria, fMonitoringRequired);
        fListing = fSearchResults.getListing();
        for (DocumentNavigationListener l : new ArrayList<DocumentNavigationListener>(fNavigationListeners)){
            l.searchStarted(criteria);
        }
        return fSearchResults;
    }

    /**
     * @return current search results. null, if current location is not a search results.
     */
    public synchronized SearchResults getSearchResults() {
        return fSearchResults;
    }

    /**
     * Ends search, switches back to listing of the current location and notifies listeners.
     * <pre>
     * 1. Retrieves current location. and closes current listing.
     * 2. Opens listing using current location.
     * 3. Updates current listing to current location listing.
     * 4. Notifies navigation listeners about search status change.
     * </pre>
     */
    public synchronized void endSearch() throws InvalidLocationException{
        // With no active search this is a no-op and sends no searchEnded notification.
        if (fSearchResults == null ){
            return;
        }
        final DocumentLocation location = getLocation();
        fSearchResults = null;
        fListing.close();
        fListing = fNamespace.openListing(location, fMonitoringRequired);
        fListing.addChangeListener(new ChangeMulticaster(location));

        for (DocumentNavigationListener l : new ArrayList<DocumentNavigationListener>(fNavigationListeners)){
            l.searchEnded();
        }
    }

    /**
     * @return get previous location if it exists, null otherwise.
     */
    public synchronized DocumentLocation getLastLocation() {
        // Discards back entries equal to the current location before peeking, so the returned
        // location differs from the current one.
        popInvalidLocations(fPastLocations);
        return fPastLocations.empty()? null: fPastLocations.peek();
    }

    /**
     * Method sets current location from fPastLocations if exists.
     * It works with fPastLocations and fFutureLocations in the following way:
     *
     * 1. If current location is not equal to peek of fFutureLocations, push current location in fFutureLocations.
     * 2. Remove all invalid locations from fPastLocations e.g. same as current location
     * 3. Call setLocation(location, true) where location is result of getLastLocation() call.
     */
    public synchronized void goBack() throws InvalidLocationException {
        // Records the current location for forward navigation unless it is already on top.
        if (fFutureLocations.empty() || !fFutureLocations.peek().equals(getLocation())){
            fFutureLocations.push(getLocation());
        }
        final DocumentLocation location = getLastLocation();
        if (location != null){
            // Passing true leaves both history stacks unchanged during the move. The back entry
            // stays on the stack and is discarded by a later popInvalidLocations once it is
            // current.
            setLocation(location, true);
        }

    }
    /**
     * @return next location in the forward history. null if there is none.
     */
    public synchronized DocumentLocation getNextLocation() {
        popInvalidLocations(fFutureLocations);
        return fFutureLocations.empty()? null: fFutureLocations.peek();
    }

    /*
      * 'Invalid' stands for 'equals current location'.
      * In other words, it removes all duplicates of current location
      * from the top of provided stack.
    */
    private synchronized void popInvalidLocations(final Stack<DocumentLocation> stack){
        while (!stack.empty() && stack.peek().equals(getLocation())){
            stack.pop();
        }
    }

    @Override
    public String toString(){
        // fListing is null only while the constructor is still running.
        return fListing == null? super.toString()
                : fListing.getLocation().toString();
    }

    private class ChangeMulticaster implements DocumentListListener{
        private final DocumentLocation fLocationToListenTo;
        ChangeMulticaster(final DocumentLocation locationToListenTo){
            fLocationToListenTo = locationToListenTo;
        }
        public void structureChanged(final List<DocumentLocation> added,
                                     final List<DocumentLocation> removed,
                                     final List<DocumentLocation> changed){
            synchronized (DocumentContext.this){
                // Only forwards events while its location is still current, so late events from
                // closed listings are dropped.
                if (getLocation().equals(fLocationToListenTo)){
                    // Iterated directly under the context lock, so change listeners must not be
                    // added or removed from inside a callback.
                    for (DocumentListListener l: fChangeListeners){
                        l.structureChanged(added, removed, changed);
                    }
                }
            }
        }
        public void documentsChanged(final List<Document> added,
                                     final List<Document> removed,
                                     final List<Document> changed){
            synchronized (DocumentContext.this){
                if (getLocation().equals(fLocationToListenTo)){
                    for (DocumentListListener l: fChangeListeners){
                        l.documentsChanged(added, removed, changed);
                    }
                }
            }
        }
    }
}
