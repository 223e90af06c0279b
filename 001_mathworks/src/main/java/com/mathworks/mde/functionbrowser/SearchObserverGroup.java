package com.mathworks.mde.functionbrowser;

import com.mathworks.mlwidgets.help.search.DocSearchResult;
import com.mathworks.mlwidgets.help.search.SearchCompletionObserver;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.search.SearchException;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks wrapped search observers so all pending searches can be cancelled at once; a wrapper
 * leaves the group when its search finishes.
 */
class SearchObserverGroup {

	private final List<CancellableSearchObserver> fObserverArray = new ArrayList();
	
	/**
	 * SearchObserverGroup constructor.
	 */
	SearchObserverGroup() {
	}

	/**
	 * Add observer to the group, and return a CancellableSearchObserver
	 * that wraps the observer.
	 * If observer is already in the group, return its existing wrapper.
	 * If observer is null, return null.
	 * 
	 * @param observer
	 * @return cancellableSearchObserver that wraps the observer
	 */
	CancellableSearchObserver addObserver(final SearchCompletionObserver observer) {
		// Callers must handle null, since no wrapper is made or stored for a null observer.
		if (observer == null) {
			return null;
		} else {
			synchronized(fObserverArray) {
				for (final CancellableSearchObserver existingObserver : fObserverArray) {
					// Matches by identity, so one observer always maps to one wrapper while its
					// search is pending.
					if (existingObserver.getObserver() == observer) {
						return existingObserver;
					}
				}
				
				final CancellableSearchObserver searchObserver = new CancellableSearchObserver(observer);
				fObserverArray.add(searchObserver);
				return searchObserver;
			}
		}
	}
	
	/**
	 * Cancel all observers in the group.
	 */
	void cancel() {
		// Cancelling only sets flags; wrappers stay in the list until their search reports back.
		synchronized(fObserverArray) {
			for (final CancellableSearchObserver searchObserver : fObserverArray) {
				searchObserver.cancel();
			}
		}
	}
	
	int getObserverCount() {
		// Read without the lock, so the count may already be stale when used.
		return fObserverArray.size();
	}
	
	class CancellableSearchObserver implements SearchCompletionObserver<DocSearchResult> {
		/**
		 * Whether the observer has been cancelled.
		 */
		private volatile boolean fCancelled = false;
		private final SearchCompletionObserver<DocSearchResult> fObserver;
		
		/**
		 * CancellableSearchObserver constructor.
		 * 
		 * @param observer
		 */
		public CancellableSearchObserver(final SearchCompletionObserver<DocSearchResult> observer) {
			fObserver = observer;
		}

		/**
		 * Returns fObserver
		 */
		SearchCompletionObserver getObserver() {
			return fObserver;
		}
		
		/**
		 * Cancel the observer.
		 */
		private void cancel() {
			// Volatile so a cancel from one thread is seen by the thread delivering results.
			fCancelled = true;
		}

		/**
		 * Whether the observer has been cancelled.
		 * 
		 * @return fCancelled
		 */
		private boolean isCancelled() {
			return fCancelled;
		}
		
		/**
		 * Remove itself from the CancellableSearchObserver list. 
		 * Called when search is completed (whether it is cancelled or not).
		 * Invoked on searchComplete() and searchFailed()
		 */
		private void completed() {
			synchronized(fObserverArray) {
				// Runs before notifying, so the group no longer holds this wrapper when the
				// observer is called.
				fObserverArray.remove(this);
			}
		}
		
		public void searchComplete(final SearchResults<DocSearchResult> results) {
			completed();

			// if cancelled, don't notify the wrapped observer
			if (isCancelled()) {
				return;
			}
			
			fObserver.searchComplete(results);
		}
		
		public void searchFailed(final SearchException e) {
			completed();
			fObserver.searchFailed(e);
		}
	}
	
}
