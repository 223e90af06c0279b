/*
 * Base class for search engines. It rebuilds its index on a background refresh thread and makes
 * searches wait until that refresh ends. When MATLAB is available, the constructor registers
 * listeners: a help-info change restarts the refresh as a docroot change, and a product-filter
 * preference change restarts it without one. It then starts the first refresh. Every state change
 * goes through the synchronized updateRefreshState, which clears the thread and wakes waiters
 * whenever the state becomes inactive. Subclasses supply the search, the refresh thread and the
 * cleanup, and they report products that cannot be searched.
 */
package com.mathworks.mlwidgets.help.search;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Super class for all search engine implementations.
 * <p>
 * 
 * @hidden  
 */
public abstract class SearchEngine {

	/**
	 * Becomes null whenever the refresh state turns inactive.
	 */
	private RefreshThread fRefreshThread;

    /**
     * Only STARTED and STOPPING are active, meaning a refresh thread is still expected to report a
     * new state.
     */
    protected enum RefreshState {
        REFRESH_NOT_STARTED(false),
        REFRESH_STARTED(true),
        REFRESH_FAILED(false),
        REFRESH_STOPPING(true),
        REFRESH_STOPPED(false),
        REFRESH_COMPLETE(false);

        private final boolean iActive;

        RefreshState(boolean active) {
            iActive = active;
        }

        private boolean isActiveState() {
            return iActive;
        }
    }
	private RefreshState fRefreshState = RefreshState.REFRESH_NOT_STARTED;
				
    /**
     * Maps a product short name to its UnavailableProduct, as filled in by setUnavailableProducts.
     */
    private Map fUnavailableProducts = new HashMap();

    protected SearchEngine() {
        if (Matlab.isMatlabAvailable()) {
            HelpInfo.addHelpInfoChangedListener(new HelpInfoListener());
            HelpPrefsListener prefsListener = new HelpPrefsListener();
            Prefs.addListener(prefsListener, "HelpSelectedProducts");
            Prefs.addListener(prefsListener, "HelpFilterEnabled");
            refresh(true);
        }
    }
    
    /**
     * Do the search synchronously and return the results. <code>doSearch()</code> is
     * implemented by subclasses.
     */
    public final synchronized SearchResults search(SearchCriteria crit)
            throws SearchException {
        // Returns only once the state is COMPLETE or FAILED.
        waitUntilReady();

        if (fRefreshState == RefreshState.REFRESH_COMPLETE) {
            SearchResults results = doSearch(crit);
            // If the criteria name products, only those that are also unavailable are reported.
            // For example, products {A,B} with unavailable {B,C} adds only B. If the products are
            // null, every unavailable product is added.
            String[] products = crit.getProducts();
            if (products != null) {
                for (int i = 0; i < products.length; i++) {
                    if (fUnavailableProducts.containsKey(products[i])) {
                        results
                                .addUnavailableProduct((UnavailableProduct)fUnavailableProducts
                                        .get(products[i]));
                    }
                }
            } else {
                for (Iterator it = fUnavailableProducts.values().iterator(); it.hasNext();) {
                    results.addUnavailableProduct((UnavailableProduct)it.next());
                }
            }
            return results;
        } else {
            // The refresh ended in REFRESH_FAILED, so the search is refused.
            throw new SearchUnavailableException(0);
        }
    }

    /**
     * Do the search asynchronously and inform the observer when the results are
     * complete by calling the observer's <code>searchComplete()</code> method.
     * If a failure occurs, call observer's <code>searchFailed()</code> method
     * instead.
     */
    public void search(final SearchCriteria criteria, final SearchCompletionObserver observer) {
        // Each call starts its own thread, and the synchronized search runs these calls one at a
        // time. The observer is called on that worker thread. Exceptions other than
        // SearchException are wrapped so that searchFailed always receives a SearchException.
        Runnable run = new Runnable() {
            public void run() {
                try {
                    SearchResults results = search(criteria);
                    observer.searchComplete(results);
                } catch (SearchException e) {
                    observer.searchFailed(e);
                } catch (Exception e) {
                    SearchUnavailableException ex = new SearchUnavailableException(1);
                    observer.searchFailed(ex);
                }
            }
        };
        Thread t = new Thread(run);
        t.start();
    }

    /**
     * A failed or never-started refresh is restarted first. wait() releases this monitor, so the
     * refresh thread can call updateRefreshState. An interrupt marks the refresh as failed, which
     * ends the loop.
     */
    protected synchronized void waitUntilReady() {
        if (fRefreshState == RefreshState.REFRESH_FAILED || fRefreshState == RefreshState.REFRESH_NOT_STARTED)
            refresh(true);

        while (fRefreshState != RefreshState.REFRESH_COMPLETE && fRefreshState != RefreshState.REFRESH_FAILED) {
            try {
                wait();
            } catch (InterruptedException e) {
                updateRefreshState(RefreshState.REFRESH_FAILED);
            }
        }
    }

	protected abstract SearchResults doSearch(SearchCriteria crit) throws SearchException;

	/**
	 * If a thread exists and the docroot changed, the state goes to STOPPING and the thread is
	 * asked to stop. If the state is still active, the method waits once for that thread to
	 * report. A new thread is always started afterwards.
	 */
	public final synchronized void refresh(boolean docrootChanged) {
		if (fRefreshThread != null) {
			if (docrootChanged) {
				updateRefreshState(RefreshState.REFRESH_STOPPING);

				fRefreshThread.stopRefresh();
			}
            if (fRefreshState.isActiveState()) {
				// An old thread hasn't yet updated my state.
				// Give it a chance to do so.
				try {
					wait();
	    			} catch (InterruptedException e) {
					}
			}
		}

		// The new thread's start sets STARTED before the thread runs, so a waitUntilReady call
		// right after refresh blocks until this thread reports.
		fRefreshThread = createRefreshThread(docrootChanged);
		fRefreshThread.start();	
	}

	protected abstract RefreshThread createRefreshThread(boolean docrootChanged);

	protected abstract class RefreshThread extends Thread {
		private boolean iDocrootChanged;

		protected RefreshThread(boolean docrootChanged) {
			iDocrootChanged = docrootChanged;
		}

		public void start() {
			updateRefreshState(RefreshState.REFRESH_STARTED);
			super.start();
		}

		/**
		 * Only SearchException becomes FAILED here. Nothing in this class sets COMPLETE, so
		 * doRefresh must report completion itself or searches keep waiting.
		 */
		public void run() {
			try {
				doRefresh();
			} catch (SearchException e) {
				updateRefreshState(RefreshState.REFRESH_FAILED);
			}
		}

		protected abstract void doRefresh() throws SearchException;

		/**
		 * By default this does nothing, so a stopping thread runs until its doRefresh returns.
		 */
		protected void stopRefresh() {
			// Subclasses should override if they have a
			// way to do this short of directly interrupting
			// the thread.
		}

		protected boolean isDocrootChanged() {
			return iDocrootChanged;
		}
	}

    /**
     * Only a STARTED refresh is asked to stop. The final NOT_STARTED state wakes any waiters, and
     * the next search restarts the refresh through waitUntilReady.
     */
    public synchronized void cleanup() {
        if (fRefreshState == RefreshState.REFRESH_STARTED) {
            updateRefreshState(RefreshState.REFRESH_STOPPING);
            
            if (fRefreshThread != null) {
				fRefreshThread.stopRefresh();
            }
        }

        doCleanup();

        updateRefreshState(RefreshState.REFRESH_NOT_STARTED);
    }

    protected abstract void doCleanup();

    /**
     * @return true if the search engine implementation knows how to find
     *         reference pages for a given product and search term. Useful for
     *         developing UI based on what's available.
     */
    public boolean canFindReferencePages() {
        // This default goes with findReferencePages, which returns null here.
        return false;
    }

    public synchronized SearchResults findReferencePages(String refPage, String productKey)
            throws SearchException {
        // By default, don't do much.
        return null;
    }

    private class HelpInfoListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // A help-info change stops the running refresh before a new one starts.
            refresh(true /* docrootChanged */);
        }
    }

    private class HelpPrefsListener implements PrefListener {
        public void prefChanged(PrefEvent e) {
            // The running refresh is not stopped. If it is still active, refresh waits for it
            // before starting a new thread.
            refresh(false /* docrootChanged */);
        }
    }

    /**
     * Replaces all earlier entries. If two products share a short name, the later one is kept.
     */
    protected void setUnavailableProducts(Collection unavailableProducts) {
        fUnavailableProducts.clear();
        for (Iterator it = unavailableProducts.iterator(); it.hasNext();) {
            UnavailableProduct product = (UnavailableProduct)it.next();
            fUnavailableProducts.put(product.getHelpInfo().getShortName(), product);
        }
    }

    protected Map getUnavailableProducts() {
        // Returns the live map itself, not a copy.
        return fUnavailableProducts;
    }

    /**
     * Inactive states null the thread and call notifyAll, which wakes both waitUntilReady and
     * refresh. Active states wake no one.
     */
    protected synchronized void updateRefreshState(RefreshState newState) {
        fRefreshState = newState;
        if (!newState.isActiveState()) {
            fRefreshThread = null;
            notifyAll();
        }
    }

    protected synchronized RefreshState getRefreshState() {
        return fRefreshState;
    }
}
