package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.matlab.api.explorer.DetailPanelReceiver;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.matlab.api.explorer.ExtraInfo;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

import java.io.File;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import javax.swing.Icon;

/**
 * Wrapper for search results.
 * Additionally to regular document list allows pausing the search.
 */
public final class SearchResults implements Document, DocumentLocation{

    private final SearchCriteria fCriteria;
    private final DocumentListing fListing;
    private final Status fStatus;
    private final String fName;
    private CountDownLatch fPauseLatch;

    /** Constructor. Creates new SearchResults, for searching in listing <code>fListing</code> and specified search criteria. */
    public SearchResults(DocumentListing fListing, SearchCriteria fCriteria, Status status) {
        this.fCriteria = fCriteria;
        this.fListing = fListing;
        this.fStatus = status;
        // Needs fListing assigned first, since getLocation reads through it.
        this.fName = MessageFormat.format(ExplorerResources.getString("search.address"), getLocation().getName());

        // When the search completes or is cancelled, it is unpaused so no waiting thread stays
        // blocked.
        fStatus.addCompletionOrCancellationRunnable(new Runnable(){
            public void run() {
                setPaused(false);
            }
        });
    }

    /** @return true if search is paused, false otherwise. */
    public synchronized boolean isPaused() {
        return fPauseLatch != null;
    }

    /** Manually sets paused status for the current search.*/
    public synchronized void setPaused(boolean pause) {
        // Repeated pause or resume calls are idempotent. Only the first pause creates a latch.
        if (pause && fPauseLatch == null)
            fPauseLatch = new CountDownLatch(1);
        else if (!pause && fPauseLatch != null){
            // Releases every thread waiting on this latch. A later pause gets a fresh latch.
            fPauseLatch.countDown();
            fPauseLatch = null;
        }
    }

    /** Takes no effect if search isn't paused, otherwise waits until search is unpaused. */
    public void waitWhilePaused() {
        CountDownLatch latch;
        synchronized(this){//get local reference for latch, to avoid locking during wait
            // The latch is read under the lock but awaited outside it, so setPaused can still take
            // the lock to release waiters.
            latch = fPauseLatch;
        }
        if (latch != null){
            try {
                latch.await();
            } catch (InterruptedException e) {
                // Interruption is rethrown as an unchecked exception, and the interrupt flag is
                // not restored.
                throw new IllegalStateException(e);
            }
        }
    }

    /** @return listing for search. */
    public DocumentListing getListing() {
        return fListing;
    }


    /** @return status of search. */
    public Status getStatus() {
        return fStatus;
    }

    /** {@inheritDoc} */
    public Icon getIcon() {
        return DocumentIcon.FOLDER.getIcon();
    }

    /** @return display name of this search result. */
    public String getName(){
        return fName;
    }

    /** {@inheritDoc} */
    public Icon getOpenIcon() {
        return DocumentIcon.FOLDER.getIcon();
    }

    /** {@inheritDoc} */
    public int hashCode() {
        // Hashes the location only. This is consistent with equals, which also requires the
        // location to match.
        return getLocation().hashCode();
    }

    /**
     * Returns the location of the search results.
     */
    public DocumentLocation getLocation(){
        return fListing.getLocation();
    }

    /**
     * Returns the criteria of this search results.
     */
    public SearchCriteria getCriteria() {
        return fCriteria;
    }

    /**
     * @param obj object to be compared,  <code>SearchResults</code> or whatever.
     * @return true, if obj and this instance share the same location and criteria.
     */
    public boolean equals(Object obj) {
        return obj instanceof SearchResults && 
                getLocation().equals(((SearchResults) obj).getLocation()) &&
                fCriteria.equals(((SearchResults) obj).getCriteria());
    }

    public String getPath() {
        return getLocation().getPath();
    }
    
    /**
     * Returns the topmost ancestor of the searched location.
     */
    public DocumentLocation getParent() {
        // Climbs to the root rather than returning the immediate parent.
        DocumentLocation root = getLocation();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /** @return null. */
    public String getDescription() {
        return null;
    }

    /** @return current date and time. */
    public Date getDateModified() {
        // Always the time of the call, so it changes on every call.
        return Calendar.getInstance().getTime();
    }

    /** @return 0. */
    public long getSize() {
        return 0;
    }

    /** @return null. */
    public String getTypeName() {
        return null;
    }

    /**
     * Invokes <code>receiver</code> with <code>(null, Status.COMPLETED)</code>.
     */
    public void getDetailPanel(DetailPanelReceiver receiver) {
        receiver.receive(null, Status.COMPLETED);
    }

    /** @return null. */
    public File getFile() {
        return null;
    }

    /** @return null. */
    public FileWithAttributes getFileWithAttributes() {
        return null;
    }

    /** @return null. */
    public ExtraInfo getExtraInfo() {
        return null;
    }

    /** @return true. */
    public boolean isDirectory() {
        return true;
    }

    /** @return true. */
    public boolean exists() {
        return true;
    }

    /** @return false. */
    public boolean isAppropriateOnPath() {
        return false;
    }

    /** @return null. */
    public String getSpecialPathToolTipText() {
        return null;
    }
}
