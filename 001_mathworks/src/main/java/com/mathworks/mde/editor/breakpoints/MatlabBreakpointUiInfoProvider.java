package com.mathworks.mde.editor.breakpoints;

import com.mathworks.matlab.api.debug.BreakpointStyle;
import com.mathworks.matlab.api.debug.BreakpointUiInfoProvider;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.editor.breakpoints.DefaultBreakpointStyle;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;

/**
 * Provides breakpoint UI information for a {@link MatlabBreakpoint}.
 * 
 * @see {@link BreakpointUiInfoProvider}
 * 
 */
public class MatlabBreakpointUiInfoProvider implements BreakpointUiInfoProvider<MatlabBreakpoint> {

    /**
     * {@inheritDoc}
     */
    public BreakpointStyle getBreakpointStyle(Collection<MatlabBreakpoint> breakpoints, boolean synchronized_) {
        DefaultBreakpointStyle style = null;
        
        // Order matters: this branch comes first, so a synchronized collection shows SINGLE even
        // when its breakpoints carry expressions or there are several of them.
        if (!DebuggerManager.getInstance().supportsConditionalBreakpoints() && synchronized_) {
            // If conditional breakpoints are not supported and the breakpoint is synchronized show no expression style.
            style = DefaultBreakpointStyle.SINGLE;
        } else if (!synchronized_) {
            // If the breakpoint is not synchronized show out of sync style.
            style = DefaultBreakpointStyle.OUT_OF_SYNC;
        } else {
            // Only reached when synchronized and conditional breakpoints are supported.
            if (breakpoints.size() == 1) {
                MatlabBreakpoint breakpoint = breakpoints.iterator().next();
                
                // A lone breakpoint shows CONDITIONAL only when it has an expression.
                style = (breakpoint.hasExpression() ? DefaultBreakpointStyle.CONDITIONAL : DefaultBreakpointStyle.SINGLE);
            } else if (breakpoints.size() > 1) {
                // If conditional breakpoints are supported, there are multiple breakpoints, and the breakpoint is synchronized show the multiple style
                style = DefaultBreakpointStyle.MULTIPLE;
            } else {
                // An empty collection falls back to SINGLE, so this method never returns null.
                style = DefaultBreakpointStyle.SINGLE;
            }
        }
        
        
        return style;
    }

    /**
     * {@inheritDoc}
     */
    public String generateToolTipText(Collection<MatlabBreakpoint> breakpoints, boolean saved, boolean resolvable) {
        String toolTipText;
        
        if (resolvable) {
            // When resolvable is true this header replaces the save-file header, and saved is not
            // consulted.
            toolTipText = "<b>" + MatlabBreakpointUtils.lookup("tooltip.resolveErrorsToSynch") + "</b>\n";
        } else {
            toolTipText = (saved ? "" : "<b>" + MatlabBreakpointUtils.lookup("tooltip.saveFileSynch") + "</b>\n");
        }
             
        int i = 0;
        // i counts iterations so that entries are separated by newlines with none after the last.
        // Three breakpoints give two newlines.
        for (Iterator<MatlabBreakpoint> iterator = breakpoints.iterator(); iterator.hasNext(); i++) {
            MatlabBreakpoint breakpoint = iterator.next();
            toolTipText += generateToolTipText(breakpoint);

            boolean shouldAddNewLine = (i < breakpoints.size() - 1);
            toolTipText += (shouldAddNewLine ? "\n" : "");
        }
        
        // Text is empty only when saved is true, resolvable is false and the collection is empty.
        // In that case null is returned instead of "".
        return (toolTipText.length() == 0 ? null : toolTipText);
    }

    /**
     * Generates the tool tip text for the given {@link MatlabBreakpoint} element.
     * 
     * @param breakpoint the given breakpoint to generate text from
     * 
     * @return the generated tooltip text
     */
    private static String generateToolTipText(MatlabBreakpoint breakpoint) {
        String toolTipText = generateLinePartToolTipText(breakpoint) + " " + generateEnabledPartToolTipText(breakpoint)
                             + " " + generateExpressionPartToolTipTextIfNeccessary(breakpoint);
        
        // trim drops the trailing space left when the expression part is empty.
        return toolTipText.trim();
    }

    /**
     * Generates the line part of the tooltip text for the given {@link MatlabBreakpoint} element.
     * 
     * @param breakpoint
     *            the breakpoint to build text from.
     * 
     * @return string of the format : "Line : 45" or "Line 72 Anonymous Function @1" depending on if the breakpoint is for an anonymous
     *         function or not.
     */
    private static String generateLinePartToolTipText(MatlabBreakpoint breakpoint) {
        // Get the line number starting from 1 to display to the user.
        int lineNumberPart = breakpoint.getZeroBasedLineNumber() + 1;
        
        // The tooltip shows 1-based lines, so zero-based line 44 displays as 45.
        return (breakpoint.isAnonymous() ? MessageFormat.format(MatlabBreakpointUtils.lookup("tooltip.lineAnonymousN"), lineNumberPart, breakpoint.getAnonymousIndex()) : MessageFormat.format(MatlabBreakpointUtils.lookup("tooltip.line"), lineNumberPart));
    }

    /**
     * Generates the enabled part of the tooltip text for the given {@link MatlabBreakpoint} element.
     * 
     * @param breakpoint
     *            the breakpoint to build text from.
     * 
     * @return string of the format : "enabled" or "disabled".
     */
    private static String generateEnabledPartToolTipText(MatlabBreakpoint breakpoint) {
        return (breakpoint.isEnabled() ? MatlabBreakpointUtils.lookup("tooltip.statusEnabled") : MatlabBreakpointUtils.lookup("tooltip.statusDisabled"));
    }

    /**
     * Generates the expression part of the tooltip text for the given {@link MatlabBreakpoint} element if this breakpoint has an
     * expression.
     * 
     * @param breakpoint
     *            the breakpoint to build text from.
     * 
     * @return string of the format : "if : 'someExpression'" or "".
     */
    private static String generateExpressionPartToolTipTextIfNeccessary(MatlabBreakpoint breakpoint) {
        // The expression is wrapped in single quotes before it is formatted into the condition
        // text.
        return (breakpoint.hasExpression() ? MessageFormat.format(MatlabBreakpointUtils.lookup("tooltip.condition"), "'" + breakpoint.getExpression() + "'") : "");
    }
}
