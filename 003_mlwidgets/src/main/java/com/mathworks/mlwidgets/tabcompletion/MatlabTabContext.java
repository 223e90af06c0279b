package com.mathworks.mlwidgets.tabcompletion;

/**
 * When a tab is completed, the global information here is correct for that tab completion. This
 * may need to change with multiple tabcompletions going at once.
 * 
 */
public class MatlabTabContext {

    private static MatchStatus sStatus = MatchStatus.NONE;

    private static int sNumberOfMatches = 0;

    private static String sFound = null;

    private static com.mathworks.jmi.tabcompletion.CompletionResult sCompletionResult = null;

    private MatlabTabContext() {

    }

    // Transition function
    public static void setMatchList(String[] matchList) {
    }

    public static void setNumberOfMatches(int numberOfMatches) {
        sNumberOfMatches = numberOfMatches;
    }

    // Integer status codes are accepted but ignored
    public static void setStatus(int matchStatus) {
    }

    public static void setFoundCompletion(String foundCompletion) {
        sFound = foundCompletion;
    }

    public static void setTabCompletionResult(com.mathworks.jmi.tabcompletion.CompletionResult result) {
        sCompletionResult = result;
    }

    public static com.mathworks.jmi.tabcompletion.CompletionResult getTabCompletionResult() {
        return sCompletionResult;
    }

    static int getNumMatches() {
        return sNumberOfMatches;
    }

    static String getFoundString() {
        return sFound;
    }

    public enum MatchStatus {
        NONE, OK, ERROR, TOO_MANY
    }

    public static MatchStatus getStatus() {
        return sStatus;
    }

    public static void setStatus(MatchStatus statusMessage) {
        sStatus = statusMessage;
    }

}
