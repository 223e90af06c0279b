package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class provides a gateway to the mtFindAllTabCompletions(String, int) matlab implementation
 * via the single instance of the matlab process held by the static variable, MATLAB. Asynchronous
 * access to the function is allowed via whenMatlabReady.
 * 
 */

public class MatlabTabCompletionStarter {

    private static final MatlabMCR MATLAB = new MatlabMCR();
    private final TabResultHandler fHandler;

    /**
     * Does not do any matlab evaluation in the constructor.
     * 
     * @param callBackMethod
     *            - The Callback method for when the request is complete. Not guaranteed to be in
     *            the event dispatch thread.
     */
    public MatlabTabCompletionStarter(CompletionObserver callBackMethod) {
        fHandler = new TabResultHandler(callBackMethod);
    }

    void getStringCompletions(String tabString) {
        fHandler.setString(tabString);
        MATLAB.whenMatlabReady(fHandler);
    }

    /**
     * One handler per starter, so a new request overwrites the string of any request not yet run.
     */
    private static class TabResultHandler implements Runnable {
        private String fTabString = null;
        private final CompletionObserver fObserver;

        TabResultHandler(CompletionObserver observer) {
            fObserver = observer;
        }

        public void setString(String tabString) {
            fTabString = tabString;
        }

        public void run() {
            try {
                // Get any additional completions in a batch.
                String[] nextBatch = MATLAB.mtFindAllTabCompletions(fTabString, 0);
                String[] allCompletions = nextBatch;
                while (nextBatch.length > 0) {
                    nextBatch = MATLAB.mtFindAllTabCompletions(fTabString, allCompletions.length);
                    // Transform array to include the next batch of values
                    String[] combinedCompletions = new String[allCompletions.length + nextBatch.length];
                    System.arraycopy(allCompletions, 0, combinedCompletions, 0, allCompletions.length);
                    System.arraycopy(nextBatch, 0, combinedCompletions, allCompletions.length, nextBatch.length);
                    allCompletions = combinedCompletions;
                    // Once the running total exceeds the preference limit, an empty list is
                    // reported with TOO_MANY status and no more batches are fetched.
                    if (allCompletions.length > TabCompletionPrefs.getTooManyTabResultsWarning())  {
                        MatlabTabContext.setStatus(MatlabTabContext.MatchStatus.TOO_MANY);
                        fObserver.completed(0, Collections.<TabCompletionResult> emptyList()); 
                        return;
                    }
                }

                MatlabTabContext
                        .setStatus(allCompletions.length > 0 ? MatlabTabContext.MatchStatus.OK
                                : MatlabTabContext.MatchStatus.NONE);

                List<TabCompletionResult> completionList = convertResults(allCompletions);
                fObserver.completed(0, completionList);
            } catch (Exception e) {
                // On failure the observer gets an empty result, so the caller stops waiting.
                Log.logException(e);
                MatlabTabContext.setStatus(MatlabTabContext.MatchStatus.NONE);
                fObserver.completed(0, Collections.<TabCompletionResult> emptyList());
            }
        }
    }

    private static List<TabCompletionResult> convertResults(String[] allCompletions) {
        List<TabCompletionResult> tabCompletions = new ArrayList<TabCompletionResult>();
        if (allCompletions != null) {
            for (int i = 0; i < allCompletions.length; i++) {
                // The position in the MATLAB result list is kept because mtFormTabCompletion later
                // formats the completion by that index.
                tabCompletions.add(new SystemTabCompletionResult(allCompletions[i], i));
            }
        }
        return tabCompletions;
    }

    public static class SystemTabCompletionResult extends TabCompletionResult {

        private final int fOriginalIndex;

        public SystemTabCompletionResult(String name, int originalIndex) {
            super(name);
            fOriginalIndex = originalIndex;
        }

        @Override
        public void complete(CompletionObserver observer) {
            new MatlabTabCompletionStringFormatter(observer).finishCompletion(getOriginalIndex());
        }

        @Override
        public String getRestOfWord() {
            return MatlabTabContext.getFoundString();
        }

        public int getOriginalIndex() {
            return fOriginalIndex;
        }
    }
}
