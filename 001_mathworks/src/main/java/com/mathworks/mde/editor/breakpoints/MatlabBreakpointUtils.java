package com.mathworks.mde.editor.breakpoints;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.matchers.Matcher;

import com.mathworks.mde.editor.MFilePathUtil;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.glazedlists.DisposableList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang.Validate;

/**
 * Utility class for breakpoint manipulation in the Editor.
 * 
 */
public final class MatlabBreakpointUtils {
    /** The text that will make an expression evaluate to false. */
    private static final String DISABLED_CONDITION = "false";
    /** The prefix placed on an expression that will make it evaluate to false. */
    private static final String DISABLED_PREFIX = DISABLED_CONDITION + "&&(";
    /** The suffix placed on an expression that will make it evaluate to false. */
    private static final String DISABLED_SUFFIX = ")";
    /** The debugger to forward debugging requests to. */
    private static MatlabDebugger sDebugger = new MatlabDebugger();
    /** ResourceBundle to lookup localized strings. */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(MatlabBreakpointUtils.class.getPackage().getName() + ".resources.RES_Breakpoints");
    
    /**
     * Default private constructor to prevent class to be instantiated.
     */
    private MatlabBreakpointUtils() {
        
    }
    
    /**
     * Returns the debugger to forward debugging requests to.
     * 
     * @return the debugger to forward debugging requests to
     */
    public static MatlabDebugger getDebugger() {
        // One shared instance, created when this class loads.
        return sDebugger;
    }
    
    /**
     * Returns the localized string associated with the key.
     * 
     * @param key the given character key
     * 
     * @return the matching localized string associated with the key
     */
    public static String lookup(String key) {
        // ResourceBundle.getString throws MissingResourceException for an unknown key, and no
        // fallback text is provided.
        return BUNDLE.getString(key);
    }
    
    /**
     * Returns the anonymous tag with the given anonymous index added. For example, a index of "5" would result in "@5" being returned. If the
     * given anonymous index is less than or equal to 0, then the empty string will be returned.
     * 
     * @param anonymousIndex
     *            the given anonymous index to use.
     * 
     * @return the anonymous tag with the given index
     */
    public static String createAnonymousTag(int anonymousIndex) {
        // An index of 0 or less means a line breakpoint, so it gets no tag. An index of 3 gives
        // "@3".
        return (anonymousIndex > 0 ? "@" + anonymousIndex : "");
    }
    
    /**
     * Returns whether the given string expression includes the "disabled" code to make the expression evaluate to false. If the given
     * expression is empty or the only thing it holds is whitespace, then {@code false} will be returned.
     * 
     * @param expression
     *            the expression to check
     * 
     * @return whether the expression includes the disabled code
     */
    public static boolean expressionIncludesDisabled(String expression) {
        // Null is rejected with IllegalArgumentException. Empty or blank input matches neither
        // disabled form, so it is never reported as disabled.
        Validate.notNull(expression, "The expression cannot be null.");
        // Recognises both forms that makeExpressionDisabled produces: the bare "false" for an
        // empty expression, and "false&&(" + expression + ")".
        return (expression.equals(DISABLED_CONDITION) || (expression.startsWith(DISABLED_PREFIX) && expression.endsWith(DISABLED_SUFFIX)));
    }
    
    /**
     * Strips the given expression of any disabled code. If this expression does not have the disabled code, it is returned. If it is the
     * disabled code, then the empty string is returned.
     * 
     * @param expression
     *            the given expression to strip
     * 
     * @return the expression without the disabled code (if it exists)
     */
    public static String stripDisabled(String expression) {
        Validate.notNull(expression, "The expression cannot be null.");
        String strippedExpression = expression;
        
        // If the expression is only the false condition, remove it.
        if (expression.equals(DISABLED_CONDITION)) {
            // This is checked before the wrapped form because "false" is shorter than
            // DISABLED_PREFIX, and the substring below would throw on it.
            strippedExpression = "";
        } else if (expressionIncludesDisabled(expression)) {
            // Removes exactly one prefix and suffix, so "false&&(x>3)" becomes "x>3". A doubly
            // wrapped expression keeps its inner wrapper.
            strippedExpression = expression.substring(DISABLED_PREFIX.length(), expression.length() - DISABLED_SUFFIX.length());
        }
        
        return strippedExpression;
    }
    
    /**
     * Creates an expression that will evaluate to false, if the given expression is not already disabled. If the given expression is disabled
     * then the given expression is returned. If the given expression is empty, then {@code false} is returned. The purpose of this method is
     * to allow callers to create expressions that will evaluate to false on the debugger.
     * 
     * @param expression
     *            the given expression make evaluate to false. If the expression is empty, {@code false} is returned.
     * 
     * @return the expression that will evaluate to false
     */
    public static String createDisabledExpressionIfNecessary(String expression) {
        Validate.notNull(expression, "The given expression cannot be null.");
        
        // An already disabled expression is returned unchanged, so disabling twice never nests the
        // wrapper.
        return (expressionIncludesDisabled(expression) ? expression : makeExpressionDisabled(expression));
    }
    
    /**
     * Makes the given expression evaluate to {@code false}. The given expression must not already be disabled. If the given expression is
     * empty, then the expression {@code false} is returned.
     * 
     * @param expression
     *            the given expression that will evaluate to false
     * 
     * @return the given expression in a form that will evaluate to false
     */
    private static String makeExpressionDisabled(String expression) {
        // Callers must check first. With assertions enabled, an already wrapped input fails here.
        assert !expressionIncludesDisabled(expression);
        
        // "" becomes "false" and "x>3" becomes "false&&(x>3)". The parentheses keep an operand
        // such as "a||b" inside the false short-circuit.
        return (expression.length() == 0 ? DISABLED_CONDITION : DISABLED_PREFIX + expression + DISABLED_SUFFIX);
    }
    
    /**
     * Cleans up the given expression. Removes any trailing commas, trailing semicolons and trailing white-space. Leading white-space will
     * also be removed. If the given expression is null, then the cleaned up expression will simply be "".
     * 
     * @param expression
     *            the given expression to cleanup
     * 
     * @return the cleaned up expression
     */
    public static String cleanupExpression(String expression) {
        String safeExpression = (expression == null ? "" : expression);
        // \Z anchors at the end of input, so only the final run of semicolons, commas and
        // whitespace goes. "a, b;; " becomes "a, b", and the inner comma stays.
        String cleanedExpression = safeExpression.replaceAll("[;,\\s]*\\Z", "");
        // Trailing whitespace is already gone, so this only removes leading whitespace.
        cleanedExpression = cleanedExpression.trim();
        
        return cleanedExpression;
    }
    
    /**
     * Continues execution until the given line number. <br>
     * 
     * <strong> A temp breakpoint will be inserted programmatically and afterwards cleared, or replaced by the breakpoint that was already on
     * that line. </strong>
     * 
     * @param zeroBasedlineNumber
     *            the line number to run to
     * @param file
     *            the given file to put the breakpoint in
     * @param debugger
     *            the debugger to look up existing breakpoints in
     * @throws IllegalArgumentException
     *             if the given file or debugger is {@code null}.
     */
    public static void runUntil(int zeroBasedlineNumber, File file, MatlabDebugger debugger) {
        Validate.notNull(file, "The given File cannot be null.");
        Validate.notNull(debugger, "The given Debugger cannot be null.");
        
        /* Try to find an existing breakpoint that may be on that line. */
        MatlabBreakpoint originalRealBreakpoint = findLineBreakpointOnLine(zeroBasedlineNumber, file, debugger);
        MatlabBreakpoint tempBreakpoint = MatlabBreakpoint.create(zeroBasedlineNumber, file);
        
        // The temp breakpoint is set before continuing, so execution can stop at the target line.
        sDebugger.setBreakpoint(tempBreakpoint, null);
        
        // Then continue executing.
        sDebugger.continueExecution();
        
        // When it gets there, delete the temp breakpoint and restore the final
        // state of the breakpoints.
        // If there was not an original real breakpoint, just clear the temp.
        if (originalRealBreakpoint == null) {
            // The restore steps are queued rather than run now, because the temp breakpoint has to
            // remain until execution reaches the line.
            sDebugger.queueClearBreakpointOperation(tempBreakpoint);
        } else {
            // Otherwise, set the original breakpoint to override the temp.
            sDebugger.queueSetBreakpointOperation(originalRealBreakpoint);
        }
    }
    
    /**
     * Converts the given {@link File} reference to a String for debugging. The file reference is also converted from a p-file to a string if
     * and only if it is a p-file.
     * 
     * @param file
     *            the given file to convert to a String.
     * 
     * @return the String path associated with the given String path.
     * 
     * @throws IllegalArgumentException
     *             if the given file is {@code null}.
     */
    public static String convertFileToStringPath(File file) {
        Validate.notNull(file, "The given File cannot be null.");
        // Uses the same mapping as convertStringPathToFile, so both conversions agree on p-file
        // paths.
        return MFilePathUtil.mapPFilesToMFilesAndGetFullPathname(file.getPath());
        
    }
    
    /**
     * Converts the given String path to a File reference. The path reference is also converted to a p-file string to a non-p-file filepath if
     * and only if the given path is a p-file.
     * 
     * @param path
     *            the given String path
     * 
     * @return the {@link File} path associated with the given String path.
     * 
     * @throws IllegalArgumentException
     *             if the given String path is {@code null},
     */
    public static File convertStringPathToFile(String path) {
        Validate.notNull(path, "The given path cannot be null.");
        return new File(MFilePathUtil.mapPFilesToMFilesAndGetFullPathname(path));
    }
    
    /**
     * Extracts matlab breakpoints from the MWMessage data.
     * 
     * @param messages
     *            the MWMessages that hold the breakpoint info.
     * 
     * @return A collection of matlab breakpoint objects constructed from the MWMessage array.
     * 
     * @throws IllegalArgumentException
     *             if the given messages is {@code null} or empty.
     */
    public static Collection<MatlabBreakpoint> extractBreakpoints(MWMessage[] messages) {
        Validate.notNull(messages, "The MWMessage array should not be null.");
        // An empty array is rejected rather than mapped to an empty collection, so callers must
        // check the length first.
        Validate.isTrue(messages.length > 0, "The number of messages should be greater than 0.");
        
        Collection<MatlabBreakpoint> breakpoints = new ArrayList<MatlabBreakpoint>();
        
        // Entries with a negative zero-based line are dropped, so the result can be empty even
        // though the input array was not.
        for (MWMessage message : messages) {
            // If the line number is < 0 then we will throw out the breakpoint because it has been cleared.
            if (getLineNumberFromMessage(message) >= 0) {
                MatlabBreakpoint breakpoint = extractBreakpoint(message);
                breakpoints.add(breakpoint);
            }
        }
        
        return breakpoints;
    }
    
    /**
     * Extracts the line number from the given message. Converts from 1-based to 0-based in the process.
     * 
     * @param message
     *            the message to extract the line number from.
     * 
     * @return the line number.
     */
    private static int getLineNumberFromMessage(MWMessage message) {
        // Converts MATLAB's 1-based line to zero-based: lineno 12 gives 11, and 0 or less gives a
        // negative value. A missing "lineno" fails on unboxing.
        return ((Integer) message.get("lineno")).intValue() - 1;
    }
    
    /**
     * Extracts a single matlab breakpoint from the given message.
     * 
     * @param message
     *            the message that holds the breakpoint info.
     * 
     * @return a matlab breakpoint object constructed from the data on the message.
     * 
     * @throws NullPointerException
     *             if the given message is {@code null}
     */
    private static MatlabBreakpoint extractBreakpoint(MWMessage message) {
        File file = convertStringPathToFile(((String) message.get("string")));
        // Note: row numbers in MATLAB are 1-based.
        // Subtract 1 so that the row is zero-based.
        Integer zeroBasedLineNumber = getLineNumberFromMessage(message);
        // If there is no condition, then use an empty string for the condition.
        String value = (String) message.get("value");
        // A missing condition becomes "", so later expression handling never sees null.
        String expression = (value == null ? "" : value);
        // This may be null. isLineBreakpoint decides which factory method builds the breakpoint.
        Integer anonymousIndex = (Integer) message.get("anonymous");
        
        return MatlabBreakpoint.isLineBreakpoint(anonymousIndex) ? MatlabBreakpoint.create(zeroBasedLineNumber, expression, file)
                : MatlabBreakpoint.createAnonymousConditional(zeroBasedLineNumber, anonymousIndex, expression, file);
    }
    
    /**
     * Returns a collection of {@link MatlabBreakpoint} whose zero based line number are the same as the given line number.
     * 
     * @param zeroBasedLineNumber
     *            the given line number to get breakpoint on
     * @return the breakpoints on the given line
     */
    public static Collection<MatlabBreakpoint> getBreakpointsOnLine(int zeroBasedLineNumber, Collection<MatlabBreakpoint> breakpoints) {
        Validate.notNull(breakpoints, "The given collection of Breakpoints cannot be null.");
        List<MatlabBreakpoint> breakpointsOnLine = new ArrayList<MatlabBreakpoint>();
        
        // Collect the breakpoints on the given line.
        for (MatlabBreakpoint breakpoint : breakpoints) {
            // Matches on line only, so every anonymous index on that line is included.
            if (breakpoint.getZeroBasedLineNumber() == zeroBasedLineNumber) {
                breakpointsOnLine.add(breakpoint);
            }
        }
        
        return breakpointsOnLine;
    }
    
    /**
     * Tries to find the one and only breakpoint from the given {@link MatlabDebugger}. If no breakpoint is found on the given line, then
     * {@code null} is returned.
     * 
     * 
     * @param zeroBasedLineNumber
     *            the given zero based line number
     * @param file
     *            the given file where the breakpoint to search for maybe maybe in. If the breakpoint is not in this file, then it's not
     *            found.
     * @param debugger
     *            the given debugger to find the breakpoint in
     * 
     * @return the only {@link MatlabBreakpoint} on the given line or {@code null} if there isn't one.
     */
    private static MatlabBreakpoint findLineBreakpointOnLine(int zeroBasedLineNumber, File file, MatlabDebugger debugger) {
        MatlabBreakpoint breakpointForLine = null;
        
        // Find any breakpoints that match.
        DisposableList<MatlabBreakpoint> breakpoints = debugger.getBreakpoints();
        // Restricts the debugger's list to this file before matching by line and index.
        FilterList<MatlabBreakpoint> breakpointsForFile = createFilterList(breakpoints, file);
        
        // Get the line breakpoint if there is one.
        int lineBreakpointAnonymousIndex = 0;
        // Index 0 selects the line breakpoint itself, not one inside an anonymous function on that
        // line.
        breakpointForLine = findBreakpointOnLineAtAnonymousIndex(zeroBasedLineNumber, lineBreakpointAnonymousIndex, breakpointsForFile);
        
        // The filter list is disposed before its source because it listens to that source. Both
        // are released before returning.
        breakpointsForFile.dispose();
        breakpoints.dispose();
        
        return breakpointForLine;
    }
    
    /**
     * <p>
     * Returns the {@link MatlabBreakpoint} from the given collection of breakpoints whose zero based line number and anonymous index match the
     * given criteria. If such line number and anonymous index match is found, the breakpoint is returned. Otherwise {@code null} is returned.
     * </p>
     * <p>
     * <strong>NOTE: You must hold the read lock on the collection.</strong>
     * </p>
     * 
     * @param zeroBasedLineNumber
     *            the line number to search for
     * @param anonymousIndex
     *            the anonymous index to search for
     * @param breakpoints
     *            the breakpoints to search
     * @return the breakpoint if there is any, otherwise {@code null}
     */
    public static MatlabBreakpoint findBreakpointOnLineAtAnonymousIndex(int zeroBasedLineNumber, int anonymousIndex,
            Collection<MatlabBreakpoint> breakpoints) {
        Validate.notNull(breakpoints, "Collection of breakpoints cannot be null.");
        MatlabBreakpoint originalBreakpointOnLine = null;
        
        // Ask each breakpoint if it's in the target range.
        for (MatlabBreakpoint breakpoint : breakpoints) {
            boolean onTargetLine = breakpoint.getZeroBasedLineNumber() == zeroBasedLineNumber;
            boolean atTargetAnonymousIndex = breakpoint.getAnonymousIndex() == anonymousIndex;
            
            // We have found a breakpoint on the given line and anonymous index
            if (onTargetLine && atTargetAnonymousIndex) {
                originalBreakpointOnLine = breakpoint;
                // The first match wins, and later entries with the same line and index are
                // ignored.
                break;
            }
        }
        
        return originalBreakpointOnLine;
    }
    
    /**
     * Returns a collection of anonymous function indices that are on the given line. The collection returned does not contain anonymous
     * function indices that are already inside the given collection of breakpoints.
     * 
     * @param numberOfAnonymousFunctions
     *            the total number of anonymous functions indices on the given line
     * @param breakpoints
     *            the all the breakpoints, that potentially have the anonymous function indices somewhere in them
     * @return a collection of anonymous function indices that are on the given line. The collection returned does not contain anonymous
     *         function indices that are already inside the given collection of breakpoints.
     * @throws IllegalArgumentException
     *             if the given breakpoints do not all have the same zero-based line number..
     */
    public static Collection<Integer> getAnonymousFunctionIndciesWithoutBreakpoints(int numberOfAnonymousFunctions,
            Collection<MatlabBreakpoint> breakpoints) {
        Validate.notNull(breakpoints, "Collection of breakpoints cannot be null.");
        // Start with all the indices
        Collection<Integer> newAnonymousIndices = new ArrayList<Integer>();
        
        // Candidate indices are 1-based: 3 functions give [1, 2, 3]. A count of zero or less gives
        // an empty list.
        for (int i = 1; i <= numberOfAnonymousFunctions; i++) {
            newAnonymousIndices.add(i);
        }
        
        Integer lineNumber = null;
        // Remove the ones that already have breakpoints
        for (MatlabBreakpoint breakpoint : breakpoints) {
            int anonymousIndex = breakpoint.getAnonymousIndex();
            
            // anonymousIndex autoboxes, so removal is by value. A line breakpoint's index 0 is
            // never a candidate and removes nothing. For example, 3 functions with breakpoints at
            // 0 and 2 leave [1, 3].
            if (newAnonymousIndices.contains(anonymousIndex)) {
                // Remove breakpoints with anonymous indices that already have breakpoints
                newAnonymousIndices.remove(anonymousIndex);
            }
            
            // Assert all breakpoints have the same line number.
            if (lineNumber == null) {
                lineNumber = breakpoint.getZeroBasedLineNumber();
            }
            
            // The first breakpoint fixes the expected line. A later mismatch throws after earlier
            // removals have already happened, and an empty collection skips the check entirely.
            if (lineNumber != breakpoint.getZeroBasedLineNumber()) {
                throw new IllegalArgumentException("The given breakpoints should all have the same line number.");
            }
        }
        
        return newAnonymousIndices;
    }
    
    /**
     * <p>
     * Parses client message content map into a {@link MatlabBreakpoint} and returns it.
     * </p>
     * 
     * @param breakpointInfo
     *            map of client data message content. This is expected to be for a breakpoint message.
     * 
     * @return the parsed {@link MatlabBreakpoint}.
     * 
     * @throws ClassCastException
     *             if the given content map does not have the expected values for the expected keys.
     */
    public static MatlabBreakpoint parseClientMessageContentToBreakpoint(Map<String, Object> breakpointInfo) {
        // Parse all the info from the map.
        int lineNumber = ((Double) breakpointInfo.get("zeroBasedLineNumber")).intValue();
        // The enabled flag is unboxed below, so a missing "isEnabled" fails with
        // NullPointerException.
        Boolean enabled = (Boolean) breakpointInfo.get("isEnabled");
        // A missing expression reaches expressionIncludesDisabled as null and is rejected there
        // with IllegalArgumentException.
        String expression = (String) breakpointInfo.get("expression");
        String path = (String) breakpointInfo.get("fileName");
        // Numbers in the client map arrive as Double, and intValue truncates them, so 2.0 gives 2.
        int anonymousIndex = ((Double) breakpointInfo.get("anonymousIndex")).intValue();
        
        // Figure out if the expression includes the "disabled" code.
        boolean disabledInExpression = MatlabBreakpointUtils.expressionIncludesDisabled(expression);
        
        // If either mean it is disabled, then it's disabled.
        boolean isEnabled = (enabled && !disabledInExpression);
        
        // If it is an anonymous breakpoint, then create one.
        MatlabBreakpoint newBreakpoint = null;
        // A positive index builds an anonymous-function breakpoint, while 0 or negative builds a
        // line breakpoint. Either way the expression is kept as given, including any disabled
        // wrapper, and only the enabled flag reflects that wrapper.
        if (anonymousIndex > 0) {
            newBreakpoint = MatlabBreakpoint.createAnonymousConditional(lineNumber, anonymousIndex, expression, new File(path)).deriveBreakpoint(
                    isEnabled);
        } else {
            newBreakpoint = MatlabBreakpoint.create(lineNumber, expression, new File(path)).deriveBreakpoint(isEnabled);
        }
        
        return newBreakpoint;
    }
    
    /**
     * <p>
     * Creates a filter list from the given event list that exposes only objects from the given list that have the same
     * file as the given file. This filter list can have many different listeners each interested in different aspects of the
     * breakpoints.
     * </p>
     * 
     * <strong>While not required, it helps to dispose() the return values when you're done with them.</strong>
     * 
     * @param breakpoints
     *            the event list to filter.
     * 
     * @param forFile
     *            the file to filter for.
     * 
     * @return the filter list that exposes on the breakpoints for the given {@link File}.
     */
    public static FilterList<MatlabBreakpoint> createFilterList(EventList<MatlabBreakpoint> breakpoints, File forFile) {
        
        // The read lock is held while FilterList reads its source during construction. It is
        // released in finally even if construction throws.
        breakpoints.getReadWriteLock().readLock().lock();
        FilterList<MatlabBreakpoint> filterList = null;
        
        try {
            filterList = new FilterList<MatlabBreakpoint>(breakpoints, createBreakpointsForFileMatcher(forFile));
        } finally {
            breakpoints.getReadWriteLock().readLock().unlock();
        }
        
        // The caller owns this list. It stays attached to the source list until it is disposed.
        return filterList;
    }
    
    /**
     * Matches all {@link MatlabBreakpoint}s that have the same file as the given file.
     * 
     * @param file
     *            the given file to check.
     * 
     * @return the matcher object.
     */
    private static Matcher<MatlabBreakpoint> createBreakpointsForFileMatcher(final File file) {
        return new Matcher<MatlabBreakpoint>() {
            
            /**
             * {@inheritDoc}
             */
            public boolean matches(MatlabBreakpoint breakpoint) {
                return FileUtils.areFilesTheSame(file, breakpoint.getFile());
            }
            
        };
        
    }
}
