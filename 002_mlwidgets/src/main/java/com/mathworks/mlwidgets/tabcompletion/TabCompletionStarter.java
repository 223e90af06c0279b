package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.util.Log;

/**
 * Passes the string to tab complete on into the embedded MATLAB engine.
 */
public class TabCompletionStarter {
    /**
     * One engine connection is shared by every starter.
     */
    private static MatlabMCR sMatlab = new MatlabMCR();
    private TabCompletionStarter.TabResultHandler fHandler;

    /**
     * Always call the constructor with the observer who needs to be apprised when completions occur
     * @param stringObserver receives the found completions
     */
    public TabCompletionStarter (CompletionObserver stringObserver) {
        fHandler = new TabResultHandler (stringObserver);
    }

    /**
     * Force the handler to remove the string observer (more of a disconnect mechanism).
     */
    void removeTabResultHandler () {
        fHandler.removeCompletionObserver();
        fHandler = null;
    }

    /**
     * Requests the completions for the given string once MATLAB is ready.
     */
    void getStringCompletions (String matcher) {
        fHandler.setString (matcher);
        sMatlab.whenMatlabReady (fHandler);
    }                

    /**
     * Collects all completions for the current string and hands them to
     * the observer.
     */
    class TabResultHandler implements java.lang.Runnable {
        private CompletionObserver fObserver;
        private String fTabString = null;

        TabResultHandler (CompletionObserver stringObserver) {
            fObserver = stringObserver;
        }

        /**
         * Drops the observer that receives the completions.
         */
        void removeCompletionObserver () {
            fObserver = null;
        }

        /**
         * Sets the string to complete on.
         * @param matcher the string to complete on
         */
        public void setString (String matcher) {
            fTabString = matcher;
        }

        /**
         * Fetches completions in batches until no more are returned or the
         * warning level is exceeded.
         */
        public void run () {
            try {
                // Results are fetched in batches; the second argument is the number already
                // received, so each call continues where the previous one stopped.
                String[] result = sMatlab.mtFindAllTabCompletions(fTabString, 0);
                String[] temp = result;
                // The loop ends when a batch comes back empty; an empty first batch yields an
                // empty array.
                while (result.length > 0) {
                    result = sMatlab.mtFindAllTabCompletions(fTabString, temp.length);
                    String[] comb = new String[temp.length + result.length];
                    System.arraycopy(temp, 0, comb, 0, temp.length);
                    System.arraycopy(result, 0, comb, temp.length, result.length);
                    temp = comb;
                    if (temp.length > TabCompletionPrefs.getTabCompletionWarningLevel()) {
                        // Above the warning level, the TOO_MANY marker is stored and the observer
                        // gets null instead of a list.
                        CWTabContext.setNumberOfMatches(CWTabContext.TOO_MANY);
                        fObserver.completed(0, null);
                        return;
                    }
                }
                fObserver.completed(0, temp);
            } catch (Exception e) {
                // On an exception the observer is never called.
                Log.logException(e);
            }
        }
    }
}
