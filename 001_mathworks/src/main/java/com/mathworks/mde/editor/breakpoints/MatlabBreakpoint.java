package com.mathworks.mde.editor.breakpoints;

import com.mathworks.matlab.api.debug.Breakpoint;
import com.mathworks.mlservices.debug.breakpoint.PositionalBreakpoint;
import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.Validate;

/**
 * Object to represent a MATLAB breakpoint.
 * 
 * Internally the complex expression of a breakpoint (i.e. disabled state and condition)
 * is represented as a single String.
 * 
 * MatlabBreakpoint objects are immutable.
 */
public final class MatlabBreakpoint extends PositionalBreakpoint {
    /**
     * Holds the condition and the disabled marker together; getExpression strips the marker and
     * isEnabled tests for it.
     */
    private final String fExpression;
    /**
     * LINE_BREAKPOINT (0) marks a line breakpoint; anonymous breakpoints use indices from 1 up,
     * enforced by checkAnonymousIndex.
     */
    private final int fAnonymousIndex;

    /**
     * Used as the anonymous value for a line breakpoint. I.e. a non-anonymous breakpoint.
     */
    public static final int LINE_BREAKPOINT = 0;

    private MatlabBreakpoint(int lineNumber, int anonymousIndex, String expression, File file) {
        super(lineNumber, file);
        // Null is rejected because equals and hashCode call methods on the expression; use the
        // empty string for no condition.
        Validate.notNull(expression, "The expression cannot be null.");
        fAnonymousIndex = anonymousIndex;
        fExpression = expression;
    }

    public static MatlabBreakpoint create(int lineNumber, File file) {
        return new MatlabBreakpoint(lineNumber, LINE_BREAKPOINT, "", file);
    }

    /**
     * Builds the same kind of breakpoint as createConditional.
     */
    public static MatlabBreakpoint create(int lineNumber, String expression, File file) {
        return new MatlabBreakpoint(lineNumber, LINE_BREAKPOINT, expression, file);
    }

    public static MatlabBreakpoint createAnonymous(int lineNumber, int anonymousIndex, File file) {
        checkAnonymousIndex(anonymousIndex);
        return new MatlabBreakpoint(lineNumber, anonymousIndex, "", file);
    }

    public static MatlabBreakpoint createConditional(int lineNumber, String expression, File file) {
        return new MatlabBreakpoint(lineNumber, LINE_BREAKPOINT, expression, file);
    }

    public static MatlabBreakpoint createAnonymousConditional(int lineNumber, int anonymousIndex,
            String expression, File file) {
        checkAnonymousIndex(anonymousIndex);
        return new MatlabBreakpoint(lineNumber, anonymousIndex, expression, file);
    }

    public boolean isEnabled() {
        return !MatlabBreakpointUtils.expressionIncludesDisabled(fExpression);
    }

    public String getWrappedExpression() {
        return fExpression;
    }

    public String getExpression() {
        return MatlabBreakpointUtils.stripDisabled(fExpression);
    }

    public boolean hasExpression() {
        // Tests the stripped text, so a disabled breakpoint with no condition reports false.
        return getExpression().length() != 0;
    }

    public boolean isAnonymous() {
        return fAnonymousIndex != LINE_BREAKPOINT;
    }

    public int getAnonymousIndex() {
        return fAnonymousIndex;
    }

    public String toString() {
        return BreakpointDisplayUtils.createBreakpointDisplayString(this);
    }

    /**
     * Compares the wrapped expression, so an enabled and a disabled copy of the same breakpoint
     * are not equal.
     */
    public boolean equals(Object obj) {
        return obj != null
        && obj instanceof MatlabBreakpoint
        && ((Breakpoint)obj).getZeroBasedLineNumber() == fZeroBasedLineNumber
        && ((MatlabBreakpoint)obj).getAnonymousIndex() == fAnonymousIndex
        && ((MatlabBreakpoint)obj).getWrappedExpression().equals(fExpression)
        && FileUtils.areFilesTheSame(((MatlabBreakpoint)obj).getFile(), fFile);
    }

    public int hashCode() {
        int result = 17;
        result = 37 * result + fZeroBasedLineNumber;
        result = 37 * result + fAnonymousIndex;
        result = 37 * result + fExpression.hashCode();
        // Hashes the canonical file, as equals compares files with areFilesTheSame, so the same
        // file reached by different paths hashes the same.
        try {
            result = 37 * result + fFile.getCanonicalFile().hashCode();
        } catch (IOException e) {
            result = 37 * result + fFile.hashCode();
        }
        return result;
    }

    public MatlabBreakpoint deriveBreakpoint(int zeroBasedLineNumber) {
        return new MatlabBreakpoint(zeroBasedLineNumber, fAnonymousIndex, fExpression, fFile);
    }

    /**
     * Enabling strips the disabled marker; disabling adds it only if absent, so repeated calls do
     * not stack markers.
     */
    public MatlabBreakpoint deriveBreakpoint(boolean enable) {
        String derivedExpression = enable ? MatlabBreakpointUtils.stripDisabled(fExpression) :
            MatlabBreakpointUtils.createDisabledExpressionIfNecessary(fExpression);
        return new MatlabBreakpoint(fZeroBasedLineNumber, fAnonymousIndex,
            derivedExpression, fFile);
    }

    public MatlabBreakpoint deriveBreakpoint(String newExpression) {
        // Keeps the current enablement: setting a new condition on a disabled breakpoint leaves it
        // disabled.
        newExpression = isEnabled() ? newExpression :
            MatlabBreakpointUtils.createDisabledExpressionIfNecessary(newExpression);
        return new MatlabBreakpoint(fZeroBasedLineNumber, fAnonymousIndex,
                MatlabBreakpointUtils.cleanupExpression(newExpression), fFile);
    }

    /**
     * Keeps line, index and expression and changes only the file; the new file is not checked.
     */
    public MatlabBreakpoint deriveBreakpoint(File file) {
        return new MatlabBreakpoint(fZeroBasedLineNumber, fAnonymousIndex, fExpression, file);
    }

    private static void checkAnonymousIndex(int anonymousIndex) {
        if (anonymousIndex < 1) {
            throw new IllegalArgumentException("The cannot be less than 1.");
        }
    }

    /**
     * Convenience method for determining if an anonymousIndex is for an anonymous breakpoint
     * or a line breakpoint.
     * @param anonymousIndex - The anonymous index of an anonymous or line breakpoint.
     * @return true if the given anonymous index represents a line breakpoint.
     */
    public static boolean isLineBreakpoint(int anonymousIndex) {
        return anonymousIndex == LINE_BREAKPOINT;
    }

    /**
     * Convenience method for determining if an MatlabBreakpoint is anonymous or a line breakpoint.
     * @param breakpoint - The breakpoint to check.
     * @return true if the given breakpoint is a line breakpoint.
     */
    public static boolean isLineBreakpoint(MatlabBreakpoint breakpoint) {
        return isLineBreakpoint(breakpoint.getAnonymousIndex());
    }
}
