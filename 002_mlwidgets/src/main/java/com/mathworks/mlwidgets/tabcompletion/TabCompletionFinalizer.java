package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.util.Log;

/**
 * This takes in an int from the TabCompletionView and asks MATLAB for the
 * string that completes the selected match.
 */
public class TabCompletionFinalizer {
    private TabCompletionFinalizer.TabFinishHandler fHandler;
    /**
     * One engine connection is shared by all finalizers.
     */
    private static MatlabMCR sMatlab = new MatlabMCR();

    /**
     * @param stringObserver receives the completion string
     */
    public TabCompletionFinalizer (CompletionObserver stringObserver) {
        fHandler = new TabFinishHandler (stringObserver);
    }

    /**
     * Force the handler to remove the string observer (more of a disconnect mechanism).
     */
    void removeTabResultHandler () {
        fHandler.removeCompletionObserver();
        fHandler = null;
    }

    /**
     *
     * @param index returned by the selection in the popup window for a string to add.
     */
    public void finishCompletion (int index) {
        fHandler.setIndex(index);
        // The index is stored before the request is queued; a second call before MATLAB runs the
        // handler overwrites it.
        sMatlab.whenMatlabReady (fHandler);
    }

    /**
     * Once MATLAB is ready, find the final string to paste in
     * and give it to the observer.
     */
    private class TabFinishHandler implements Runnable {
        private int fIndex;
        private CompletionObserver fObserver;

        TabFinishHandler (CompletionObserver observer) {
            fObserver = observer;
        }

        /**
         * Drops the observer that receives the completion string.
         */
        void removeCompletionObserver () {
            fObserver = null;
        }

        public void run () {
            String match = null;
            try {
                // On failure match stays null and the observer still receives it.
                match = sMatlab.mtFormTabCompletion (fIndex).getCompletion();
            }
            catch (Exception e) {
                Log.logException(e);
            }
            // Skipped if removeTabResultHandler has already dropped the observer.
            CompletionObserver observer = fObserver;
            if (observer != null) {
                observer.completed (0, match);
            }
        }

        void setIndex (int index) {
            fIndex = index;
        }
    }
}
