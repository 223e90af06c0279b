/*
 * Builds the localized text that describes a breakpoint. Each DisplayStringGenerator constant
 * holds one combination of three flags: anonymous, enabled and has an expression. getDisplayString
 * walks the constants and lets the first one whose flags all match the breakpoint produce its
 * text. It does so through a resource key and MessageFormat. The eight constants cover every
 * combination of the three flags.
 */
package com.mathworks.mde.editor.breakpoints;

import java.text.MessageFormat;

import org.apache.commons.lang.Validate;

/**
 * This class contains functionality that can be used to convert breakpoints into display strings.
 */
public class BreakpointDisplayUtils
{

    private BreakpointDisplayUtils()
    {
    }

    /**
     * Takes a {@code breakpoint} and creates a formatted
     * {@code String} of a line, anonymous, and conditional breakpoint.
     * 
     * @param breakpoint The {@code Breakpoint} to turn into a
     *            {@code String}.
     * @return A formatted {@code String} based on the breakpoint.
     */
    public static String createBreakpointDisplayString(final MatlabBreakpoint breakpoint)
    {
        // Validate.notNull throws IllegalArgumentException with this message for a null
        // breakpoint.
        Validate.notNull(breakpoint, "The Breakpoint cannot be null.");
        return DisplayStringGenerator.getDisplayString(breakpoint);
    }

    /**
     * Defines the various ways to display
     * {@code Breakpoint}s.
     */
    private enum DisplayStringGenerator
    {
        /**
         * The constructor arguments come in this order: isAnonymous, isEnabled, hasExpression.
         */
        LINE_ENABLED(false, true, false)
        {
            @Override
            String generateDisplayString(MatlabBreakpoint breakpoint)
            {
                return MatlabBreakpointUtils.lookup("string.enabled");
            }
        },
        LINE_ENABLED_CONDITIONAL(false, true, true)
        {
            @Override
            String generateDisplayString(MatlabBreakpoint breakpoint)
            {
                return MessageFormat.format(MatlabBreakpointUtils.lookup("string.enabledWithExpression"),
                    getQuotedNormalizedExpression(breakpoint));
            }
        },
        LINE_DISABLED(false, false, false)
        {
            @Override
            String generateDisplayString(MatlabBreakpoint breakpoint)
            {
                return MatlabBreakpointUtils.lookup("string.disabled");
            }
        },
        LINE_DISABLED_CONDITIONAL(false, false, true)
        {
            @Override
            String generateDisplayString(MatlabBreakpoint breakpoint)
            {
                return MessageFormat.format(MatlabBreakpointUtils.lookup("string.disabledWithExpression"),
                    getQuotedNormalizedExpression(breakpoint));
            }
        },
        ANONYMOUS_ENABLED(true, true, false)
        {
            @Override
            String generateDisplayString(MatlabBreakpoint breakpoint)
            {
                // The index is passed as a String, so MessageFormat inserts it as is. Passed as a
                // number, it would get locale grouping, and 1000 would show as "1,000".
                return MessageFormat.format(MatlabBreakpointUtils.lookup("string.enabledAnonymous"),
                    Integer.toString(breakpoint.getAnonymousIndex()));
            }
        },
        ANONYMOUS_ENABLED_CONDITIONAL(true, true, true)
        {
            @Override
            String generateDisplayString(MatlabBreakpoint breakpoint)
            {
                return MessageFormat.format(
                    MatlabBreakpointUtils.lookup("string.enabledAnonymousWithExpression"),
                    Integer.toString(breakpoint.getAnonymousIndex()),
                    getQuotedNormalizedExpression(breakpoint));
            }
        },
        ANONYMOUS_DISABLED(true, false, false)
        {
            @Override
            String generateDisplayString(MatlabBreakpoint breakpoint)
            {
                return MessageFormat.format(MatlabBreakpointUtils.lookup("string.disabledAnonymous"),
                    Integer.toString(breakpoint.getAnonymousIndex()));
            }
        },
        ANONYMOUS_DISABLED_CONDITIONAL(true, false, true)
        {
            @Override
            String generateDisplayString(MatlabBreakpoint breakpoint)
            {
                return MessageFormat.format(
                    MatlabBreakpointUtils.lookup("string.disabledAnonymousWithExpression"),
                    Integer.toString(breakpoint.getAnonymousIndex()),
                    getQuotedNormalizedExpression(breakpoint));
            }
        };

        /**
         * The flag pattern this constant handles. shouldGenerate compares all three flags with the
         * breakpoint.
         */
        private final boolean fIsAnonymous;
        private final boolean fIsEnabled;
        private final boolean fHasExpression;

        private DisplayStringGenerator(boolean isAnonymous, boolean isEnabled, boolean hasExpression)
        {
            fIsAnonymous = isAnonymous;
            fIsEnabled = isEnabled;
            fHasExpression = hasExpression;
        }

        private boolean shouldGenerate(final MatlabBreakpoint breakpoint)
        {
            return breakpoint.isAnonymous() == fIsAnonymous
                && breakpoint.isEnabled() == fIsEnabled
                && breakpoint.hasExpression() == fHasExpression;
        }

        abstract String generateDisplayString(final MatlabBreakpoint breakpoint);

        /**
         * Wraps the expression in single quotes without changing it, so x > 3 becomes 'x > 3'.
         */
        private static String getQuotedNormalizedExpression(final MatlabBreakpoint breakpoint)
        {
            final String quoteChar = "'";
            return quoteChar + breakpoint.getExpression() + quoteChar;
        }

        private static String getDisplayString(final MatlabBreakpoint breakpoint)
        {
            for (DisplayStringGenerator generator : DisplayStringGenerator.values()) {
                if (generator.shouldGenerate(breakpoint)) {
                    return generator.generateDisplayString(breakpoint);
                }
            }
            // Since the constants cover all eight flag combinations, this is reached only if the
            // breakpoint's flags change while the loop is running.
            throw new IllegalStateException("A generator should have been found for the given breakpoint.");
        }
    }
}
