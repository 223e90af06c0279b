/*
 * Holds the latest tab-completion state in static fields, with no instances since the constructor
 * is private. Until set, the match count is 0, the status is NO_MATCHES and the completion result
 * is null.
 */
package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.tabcompletion.CompletionResult;
import com.mathworks.jmi.tabcompletion.TabCompletionResults;

public class MatlabTabContext
{
    private static TabCompletionResults.Status sStatus = TabCompletionResults.Status.NO_MATCHES;
    private static int sNumberOfMatches = 0;
    private static CompletionResult sCompletionResult = null;

    private MatlabTabContext()
    {
    }

    public static void setMatchList(String names[])
    {
    }

    public static void setNumberOfMatches(int num)
    {
        sNumberOfMatches = num;
    }

    public static void setStatus(int intStatus)
    {
    }

    public static void setTabCompletionResult(CompletionResult c)
    {
        sCompletionResult = c;
    }

    static int getNumMatches()
    {
        return sNumberOfMatches;
    }

    public static CompletionResult getTabCompletionResult()
    {
        // Returns null until setTabCompletionResult has been called.
        return sCompletionResult;
    }

    public static TabCompletionResults.Status getStatus()
    {
        return sStatus;
    }

    public static void setStatus(TabCompletionResults.Status aStatus)
    {
        sStatus = aStatus;
    }
}
