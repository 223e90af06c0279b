/*
 * A tab-completion entry that keeps its match index and, when completed, finishes it in MATLAB
 * through a new formatter.
 */
package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.CompletionObserver;

public class SystemTabCompletionResult extends TabCompletionResult
{
    private final int fOriginalIndex;

    public SystemTabCompletionResult(String shownString, int originalIndex)
    {
        super(shownString);
        fOriginalIndex = originalIndex;
    }

    public void complete(CompletionObserver callback)
    {
        final MatlabTabCompletionStringFormatter stringFormatter = new MatlabTabCompletionStringFormatter(callback);
        stringFormatter.finishCompletion(fOriginalIndex);
    }

    public String getRestOfWord()
    {
        // Reads the result last stored in MatlabTabContext, not anything held by this entry.
        return MatlabTabContext.getTabCompletionResult().getCompletion();
    }
}
