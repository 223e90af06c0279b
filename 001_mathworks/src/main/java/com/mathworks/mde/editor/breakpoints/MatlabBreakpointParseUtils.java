package com.mathworks.mde.editor.breakpoints;

import java.util.StringTokenizer;

public class MatlabBreakpointParseUtils {
    private static final String LINE_STRING_IN_ENGLISH = "Line:"; //NON-NLS

    private MatlabBreakpointParseUtils() {
    }

    /**
     * @param message - The error message that may contain a line number
     * @return true if the given error message contains a line number.
     */
    public static boolean doesErrorMessageContainLineNumber(String message) {
        int lineIndex = findStringInErrorMessage(MatlabBreakpointUtils.lookup("errorMessage.line"), //NON-NLS
                LINE_STRING_IN_ENGLISH, message);
        return lineIndex >= 0;
    }

    /**
     * Extracts the line number from the given error message.
     * @param errorMessage - The error message that contains line number information
     * @return The line number from the given error message.
     * @Precondition doesErrorMessageContainLineNumber(errorMessage) == true.
     */
    public static int getLineNumberFromErrorMessage(String errorMessage) {
        checkErrorMessageHasLineAndColumnNumber(errorMessage);
        // Starts at the marker, so the first token is the marker word and the second is the
        // number.
        String lineSegment = errorMessage.substring(findStringInErrorMessage(
                MatlabBreakpointUtils.lookup("errorMessage.line"), LINE_STRING_IN_ENGLISH, errorMessage)); //NON-NLS
        //Example strings: "Line: 5 Column: 6", "Line 5 Column: 6", "Line: 5, Column: 6"
        StringTokenizer st = new StringTokenizer(lineSegment, " \t\n\r\f,");
        st.nextToken(); // Line, Line: or Line:, Column:, etc
        // Example: "Line: 5 Column: 6" splits into "Line:" then "5", giving 5. A comma is also
        // a delimiter, so "Line: 5, Column: 6" gives 5 as well.
        return Integer.valueOf(st.nextToken()); //e.g. 5 or 5, etc
    }

    /**
     * @return the start index of the line segment in the given errorMessage, or -1 if there is none.
     */
    private static int findStringInErrorMessage(String localizedString,
                                                String englishString,
                                                String errorMessage) {
        int lineSegmentStartIndex;
        // The localized marker is tried first and English is used only when it is absent, so a
        // message with both is parsed at the localized one.
        lineSegmentStartIndex = errorMessage.indexOf(localizedString);
        if (lineSegmentStartIndex < 0) { //Search pattern wasn't in errorMessage. Try the English.
            lineSegmentStartIndex = errorMessage.indexOf(englishString);
        }
        return lineSegmentStartIndex;
    }

    private static void checkErrorMessageHasLineAndColumnNumber(String errorMessage) {
        if (!doesErrorMessageContainLineNumber(errorMessage)) {
            throw new IllegalArgumentException("The given string does not contain a line number.");
        }
    }
}
