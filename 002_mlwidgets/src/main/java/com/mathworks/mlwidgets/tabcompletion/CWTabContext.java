package com.mathworks.mlwidgets.tabcompletion;

/** A CW tab context is a set of data needed for completion of a tab */
public class CWTabContext {
    private CWTabContext() {}

    /*** Return values from tab completion ***/
    final static int NONE = 0;
    /**
     * Negative marker stored as the match count when more matches exist than the warning level
     * allows.
     */
    final static int TOO_MANY = -4;

    /*** Hold the static members of the context. ***/

    static String []sMatch_list = null;
    /**
     * These fields are static and shared across every tab completion, so they hold only the most
     * recent context.
     */
    static int sNum_matches;
    static int sLast_status;
    static int sOffset;
    static String sFound = null;      /* string that was found */

    /**
     * Sets the list of matches available for Tab-completion.
     * @param matchList The array of matches.
     */
    public static void setMatchList(String[] matchList) {
        sMatch_list = matchList;
    }

    /**
     * Sets the number of available Tab-completion matches.
     * @param numMatches Number of matches found.
     */
    public static void setNumberOfMatches(int numMatches) {
        sNum_matches = numMatches;
    }

    /**
     * Sets the status of the last completion search.
     * @param status Status of the last completion search.
     */
    public static void setStatus(int status) {
        sLast_status = status;
    }

    /**
     * Sets the completion that was found.
     * @param foundCompletion Value of completion found.
     */
    public static void setFoundCompletion(String foundCompletion) {
        sFound = foundCompletion;
    }

    /**
     * Sets the offset of the returned completions, relative to the start of
     * the TAB context region.
     * @param offset Offset from the start of the string being matched.
     */
    public static void setCompletionOffset(int offset) {
        sOffset = offset;
    }

    //------NO PUBLIC APIS BEYOND THIS POINT-------//

    static String[] getMatchList() {
        return sMatch_list;
    }

    static int getNumMatches() {
        return sNum_matches;
    }

    static int getStatus() {
        return sLast_status;
    }

    static String getFoundString() {
        return sFound;
    }
}
