/*
 * Tracks the explorer's current folder as a swappable State that holds the open file list and,
 * while a search runs, its criteria, alongside back and forward stacks of locations. setLocation,
 * search and endSearch each build the replacement list from the FileSystem, close the old list,
 * install the new State and then notify listeners. The methods that change state are synchronized,
 * while the getters read the volatile State without the lock. goBack pushes the current location
 * onto the forward stack and revisits the top of the back stack. Stack entries equal to the
 * current location are dropped lazily, just before each peek.
 */
package com.mathworks.mlwidgets.explorer.model.navigation;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.table.ExplorerRefreshDaemon;
import com.mathworks.mlwidgets.explorer.model.table.RefreshDaemon;
import com.mathworks.util.Predicate;
import com.mathworks.util.RequestQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public final class NavigationContext {

    /**
     * Pairs an open file list with the criteria that produced it; the criteria are null for a
     * plain directory listing, which is what isSearching tests.
     */
    private static class State {
        private FileList fList;
        private SearchCriteria fCriteria;

        State(FileList fileList) {
            this(fileList, null);
        }

        State(FileList fileList,
              SearchCriteria criteria) {
            fList = fileList;
            fCriteria = criteria;
        }

        FileList getList() {
            return fList;
        }

        SearchCriteria getCriteria() {
            return fCriteria;
        }
    }

    private final FileSystem fSystem;
    private final boolean fSupportsAsyncFileSystemAccess;
    private final ExtensionRegistry fExtensions;
    private final Stack<FileLocation> fPastLocations;
    private final Stack<FileLocation> fFutureLocations;
    private final List<NavigationListener> fNavigationListeners;
    private final RequestQueue fRequestQueue;
    private final RefreshDaemon fRefreshDaemon;
    private final boolean fSimulinkProject;

    /**
     * Replaced whole rather than mutated, and volatile so the unsynchronized getters see the
     * latest list and criteria together.
     */
    private volatile State fState;
    /**
     * Incremented under the lock by each search with a non-empty pattern and read without locking.
     */
    private volatile int iCurrentSearchId;
    
    /**
     * Defaults to asynchronous file-system access, the shared ExplorerRefreshDaemon and a
     * non-project table.
     */
    public NavigationContext(FileSystem fileSystem,
                             ExtensionRegistry extensions,
                             FileLocation initialLocation) throws InvalidLocationException {
        this(fileSystem, true, extensions, 
                initialLocation,
                ExplorerRefreshDaemon.getInstance(),
                false);
    }
    
    public NavigationContext(FileSystem fileSystem,
            boolean supportsAsyncFileSystemAccess,
            ExtensionRegistry extensions,
            FileLocation initialLocation) throws InvalidLocationException {
        this(fileSystem, supportsAsyncFileSystemAccess, extensions, 
                initialLocation,
                ExplorerRefreshDaemon.getInstance(),
                false);
    }

    public NavigationContext(FileSystem fileSystem,                             
                             boolean supportsAsyncFileSystemAccess,
                             ExtensionRegistry extensions,
                             FileLocation initialLocation,                             
                             RefreshDaemon refreshDaemon , 
                             boolean inProject) throws InvalidLocationException {
        fSupportsAsyncFileSystemAccess = supportsAsyncFileSystemAccess; 
        fNavigationListeners = new ArrayList<NavigationListener>();
        fPastLocations = new Stack<FileLocation>();
        fFutureLocations = new Stack<FileLocation>();
        fSystem = fileSystem;
        fExtensions = extensions;
        fRefreshDaemon = refreshDaemon;
        fSimulinkProject = inProject;
        fRequestQueue = new RequestQueue("Explorer NavigationContext request queue");

        // The initial list must load, so a context never exists without a State; the IOException
        // is rethrown with the location.
        try {
            fState = new State(fileSystem.getList(initialLocation));
        } catch (IOException e) {
            throw new InvalidLocationException(initialLocation, e);
        }
    }


    public RefreshDaemon getRefreshDaemon() {
        return fRefreshDaemon;
    }
    
    public RequestQueue getRequestQueue() {
        return fRequestQueue;
    }
    
    public FileSystem getSystem() {
        return fSystem;
    }
    
    public boolean supportsAsyncFileSystemAccess() {
        return fSupportsAsyncFileSystemAccess;
    }

    public ExtensionRegistry getExtensions() {
        return fExtensions;
    }

    public FileList getList() {
        return fState.getList();
    }

    public boolean isSearching() {
        return getSearchCriteria() != null;
    }

    public SearchCriteria getSearchCriteria() {
        return fState.getCriteria();
    }

    public synchronized void addNavigationListener(NavigationListener listener) {
        fNavigationListeners.add(listener);
    }

    public synchronized void removeNavigationListener(NavigationListener listener) {
        fNavigationListeners.remove(listener);
    }

    public FileLocation getLocation() {
        return fState.getList().getLocationEntry().getLocation();
    }

    public FileSystemEntry getLocationEntry() {
        return fState.getList().getLocationEntry();
    }

    public void setLocation(FileLocation location) throws InvalidLocationException {
        setLocation(location, false);
    }

    private synchronized void setLocation(FileLocation location, boolean isHistoryLocation) throws InvalidLocationException {
        final FileLocation previousLocation = getLocation();

        // Navigating to null or to the current location does nothing: history is untouched and no
        // listener is called.
        if (location == null || getLocation().equals(location)) {
            return;
        }

        // The new list is read first, so a location that can't be listed leaves the current one.
        final State newState;
        try {
            newState = new State(fSystem.getList(location));
        } catch (IOException e) {
            throw new InvalidLocationException(location,e);
        }

        // The old list is closed only after the new one has opened.
        fState.getList().close();

        // History moves skip this step; otherwise the previous location is pushed unless it
        // already tops the back stack, so repeated entries do not pile up.
        if (!isHistoryLocation && (fPastLocations.empty() || !fPastLocations.peek().equals(previousLocation))) {
            fPastLocations.push(previousLocation);
        }
        // A plain move to the location on top of the forward stack consumes that entry and so acts
        // as forward, while a move anywhere else discards the whole forward stack. Example: with
        // future [C], setLocation(C) pops C, but setLocation(D) clears it.
        if (!isHistoryLocation) {
            if (!fFutureLocations.empty() && !fFutureLocations.peek().equals(location)) {
                fFutureLocations.clear();
            } else if (!fFutureLocations.empty() ) {
                fFutureLocations.pop();
            }
        }

        // The State is swapped before listeners run, so getLocation inside a callback already
        // returns the new location.
        fState = newState;

        // Iterating over a copy lets a listener add or remove listeners during the callback
        // without a ConcurrentModificationException.
        for (NavigationListener listener : new ArrayList<NavigationListener>(fNavigationListeners)) {
            listener.navigationChange(previousLocation, location);
        }
    }

    public int getSearchId() {
        return this.iCurrentSearchId;
    }

    public boolean isSimulinkProjectTable (){
        return fSimulinkProject;
    }
    
    /**
     * An empty simple pattern returns the current list unchanged: no new search id, no state
     * change and no searchStarted event.
     */
    public synchronized FileList search(SearchCriteria criteria, Predicate<FileSystemEntry> entryFilter) throws InvalidLocationException {
        if (criteria.getSimplePattern().equalsIgnoreCase("")) {
            return fState.getList();
        }
        
        this.iCurrentSearchId++;

        FileLocation location = getLocation();

        fState.getList().close();

        try {
            // The search starts from the current location and stores the criteria, which makes
            // isSearching true.
            fState = new State(fSystem.search(location, criteria,entryFilter), criteria);
        } catch (IOException e) {
            throw new InvalidLocationException(location,e);
        }

        for (NavigationListener listener : new ArrayList<NavigationListener>(fNavigationListeners)) {
            listener.searchStarted(criteria);
        }
        return fState.getList();
    }

    /**
     * Restores the plain listing of the location that was being searched, and does nothing when no
     * search is active.
     */
    public synchronized void endSearch() throws InvalidLocationException {
        if (!isSearching()) {
            return;
        }

        FileLocation location = getLocation();

        fState.getList().close();

        try {
            fState = new State(fSystem.getList(location));
        } catch (IOException e) {
            throw new InvalidLocationException(location,e);
        }

        for (NavigationListener listener : new ArrayList<NavigationListener>(fNavigationListeners)) {
            listener.searchEnded();
        }
    }

    /**
     * Peeks without popping; popInvalidLocations removes the entry later, once it equals the
     * current location.
     */
    public synchronized FileLocation getLastLocation() {
        popInvalidLocations(fPastLocations);
        return fPastLocations.empty() ? null : fPastLocations.peek();
    }

    /**
     * Example: with back stack [A] while at B, B is pushed onto the forward stack, getLastLocation
     * returns A, and setLocation(A, true) moves there without pushing B onto the back stack. The
     * next getLastLocation pops A, because it now equals the current location, and returns null.
     */
    public synchronized void goBack() throws InvalidLocationException {
        // The current location is pushed even when there is no back entry, unless it already tops
        // the forward stack.
        if (fFutureLocations.empty() || !fFutureLocations.peek().equals(getLocation())) {
            fFutureLocations.push(getLocation());
        }

        FileLocation lastLocation = getLastLocation();
        if (lastLocation != null) {
            setLocation(lastLocation, true);
        }
    }

    /**
     * Returns the forward target without consuming it; a plain setLocation to it pops it.
     */
    public synchronized FileLocation getNextLocation() {
        popInvalidLocations(fFutureLocations);
        return fFutureLocations.empty() ? null : fFutureLocations.peek();
    }

    /**
     * Removes only entries equal to the current location, and only from the top, so deeper
     * duplicates stay until they surface.
     */
    private synchronized void popInvalidLocations(Stack<FileLocation> stack) {
        while (!stack.empty() && stack.peek().equals(getLocation())) {
            stack.pop();
        }
    }

    @Override
    public String toString() {
        return getList() == null ? super.toString() : getLocation().toString();
    }
    
}
