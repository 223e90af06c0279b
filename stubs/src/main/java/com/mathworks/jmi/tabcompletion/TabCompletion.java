// Stand-in for the host engine's tab completion service (com.mathworks.jmi.tabcompletion), written from its callers.
package com.mathworks.jmi.tabcompletion;

import java.util.concurrent.Future;

public interface TabCompletion {
    /** The completions of the text before offset in matchString. */
    Future<TabCompletionResults> getCompletions(String matchString, int offset);

    void setMaxResultsBeforeWarning(int max);
}
