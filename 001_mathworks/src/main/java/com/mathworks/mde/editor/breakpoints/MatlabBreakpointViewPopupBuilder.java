/*
 * Builds the right-click menu for a breakpoint margin line, choosing its items from how many
 * breakpoints the line holds and how many more it allows. It then appends file-wide items: enable
 * all, disable all, clear all, and clear all in file. buildPopupMenu validates its arguments,
 * records the line, starts a fresh menu, and picks one of five layouts through the single- and
 * multiple-breakpoint helpers. Each item is an anonymous action whose click is forwarded to the
 * margin given at construction. Items that work on a line read the shared line field when clicked,
 * not when they are built.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.matlab.api.debug.BreakpointMarginPopUpMenu;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.glazedlists.DisposableList;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;

import javax.swing.JPopupMenu;

import org.apache.commons.lang.Validate;

/**
 * This class builds the right-click popup menu for the given breakpoint margin.
 */
public class MatlabBreakpointViewPopupBuilder implements BreakpointMarginPopUpMenu<MatlabBreakpoint> {

    /**
     * Replaced by a new menu on each successful buildPopupMenu call, so the helpers that add items
     * always write to the menu being built now.
     */
    private MJPopupMenu fBreakpointContextMenu = new MJPopupMenu();
    /**
     * Set by buildPopupMenu and read by the set, add, conditional and edit-existing actions when
     * clicked. A menu built earlier therefore acts on the line of the most recent build, not the
     * line it was built for.
     */
    private int fActionedLineNumber = -1;
    private final MatlabBreakpointMargin fBreakpointMargin;
    private final File fFile;

    private static final String ELLIPSIS = "...";

    /**
     * Constructs a PopupMenuBuilder.
     *
     * @param breakpointMargin the non-null breakpoint margin whose breakpoints should be rendered
     * @param file the non-null file associated with the breakpoints
     */
    public MatlabBreakpointViewPopupBuilder(MatlabBreakpointMargin breakpointMargin, File file) {
        // Both checks throw IllegalArgumentException at construction, so later code never needs to
        // test these fields for null.
        Validate.notNull(breakpointMargin, "The given BreakpointMargin cannot be null.");
        Validate.notNull(file,"The given file cannot be null.");

        fBreakpointMargin = breakpointMargin;
        fFile = file;
    }

    /**
     * Builds a PopupMenu that is appropriate for the given action context.
     *
     * @param lineNumber any integer greater than or equal to zero
     * @param breakpointsOnLine a non-null Collection of Breakpoints, all of which are on the given line number
     * @param maxNumBreakpointsOnLine any integer greater than or equal to zero
     *
     * @return the appropriate JPopupMenu or null if conditional breakpoints aren't supported
     *
     * @throws IllegalArgumentException if the given line number is negative, if any of the given breakpoints aren't on
     * the given line, or if the given number of possible breakpoints is negative
     */
    public JPopupMenu buildPopupMenu(final int lineNumber,
                                   final Collection<MatlabBreakpoint> breakpointsOnLine,
                                   final int maxNumBreakpointsOnLine) {

        // The checks run in order, so a negative line is reported before a null collection, and
        // the per-breakpoint line check runs only after both pass.
        Validate.isTrue(lineNumber >= 0, "The given line number must be greater than or equal to zero.");
        Validate.notNull(breakpointsOnLine, "The given list of breakpoints cannot be null.");
        Validate.isTrue(maxNumBreakpointsOnLine >= 0,
                        "The number of possible in line breakpoints must be greater than or equal to zero.");
        validateBreakpointsAreAllOnGivenLine(lineNumber, breakpointsOnLine);
        
        // Returns before any state changes, so the line field and the previous menu stay as they
        // were when the debugger has no conditional breakpoint support.
        if (!DebuggerManager.getInstance().supportsConditionalBreakpoints()) {
            return null;
        }

        fActionedLineNumber = lineNumber;
        fBreakpointContextMenu = new MJPopupMenu();

        //computing the number of breakpoints + additional breakpoints possible on line
        int numBreakpointsPlusAdditional = maxNumBreakpointsOnLine + 1;

        // if the line holds maxNumBreakpointsOnLine + 1 breakpoints, the user may only Edit existing.
        boolean manyAdditionalBreakpointsPossible = maxNumBreakpointsOnLine > 0;
        // True only when the line already holds one more breakpoint than maxNumBreakpointsOnLine.
        // For example, with a maximum of 2 the line must hold 3 breakpoints; with 2 breakpoints
        // the add item is still offered.
        boolean userMayOnlyEditExistingBreakpoints = breakpointsOnLine.size() == numBreakpointsPlusAdditional;

        // An empty line gets set and set-conditional items. One breakpoint gets items for that
        // breakpoint, plus add if the maximum is above zero. Two or more get edit-existing, plus
        // add unless the line is full.
        if (breakpointsOnLine.isEmpty()) {
            buildPopupMenuForLineWithoutBreakpoints(manyAdditionalBreakpointsPossible);
        } else if (breakpointsOnLine.size() == 1) {
            buildPopupForSingleBreakpoint(manyAdditionalBreakpointsPossible, breakpointsOnLine.iterator().next());
        } else {
            buildPopupForMultipleBreakpoints(userMayOnlyEditExistingBreakpoints);
        }

        // The file-wide items are appended after the per-line items in every layout, so the menu
        // always ends with the clear-all entries.
        buildGroupBreakpointModifierItems();
        return fBreakpointContextMenu;
    }

    private void buildGroupBreakpointModifierItems() {
        // The list is disposed at the end of this method, so all reads from it must come before
        // the final line.
        DisposableList<MatlabBreakpoint> breakpointsInFile = MatlabBreakpointUtils.getDebugger()
                                                                                  .getBreakpoints(fFile);
        boolean fDisableAllBreakpointEnabled = fileHasDisabledBreakpoints(breakpointsInFile);
        boolean fEnableAllBreakpointEnabled = fileHasEnabledBreakpoints(breakpointsInFile);

        // The enable-all item appears when any breakpoint in the file is disabled, and disable-all
        // appears when any is enabled. A file with both kinds shows both items; a file with no
        // breakpoints shows neither and skips this separator.
        if (fDisableAllBreakpointEnabled || fEnableAllBreakpointEnabled) {
            fBreakpointContextMenu.addSeparator();
            if (fDisableAllBreakpointEnabled) {
                MJAbstractAction enableAll = createEnableAllBreakpointsInFileAction();
                enableAll.setEnabled(fDisableAllBreakpointEnabled);
                fBreakpointContextMenu.add(enableAll);
            }

            if (fEnableAllBreakpointEnabled) {
                MJAbstractAction disableAll = createDisableAllBreakpointsInFileAction();
                disableAll.setEnabled(fEnableAllBreakpointEnabled);
                fBreakpointContextMenu.add(disableAll);
            }
        }

        // The separator and the clear-all item are added whatever the file holds, so clear-all
        // appears even when this file has no breakpoints.
        fBreakpointContextMenu.addSeparator();

        MJAbstractAction clearAll = createClearAllBreakpointsAction();
        fBreakpointContextMenu.add(clearAll);

        // Clear-all-in-file is offered only when this file has at least one breakpoint.
        if (!breakpointsInFile.isEmpty()) {
            MJAbstractAction clearAllInFile = createClearAllBreakpointsInFileAction();
            clearAllInFile.setEnabled(!breakpointsInFile.isEmpty());
            fBreakpointContextMenu.add(clearAllInFile);
        }
        breakpointsInFile.dispose();
    }

    /**
     * Stops at the first enabled breakpoint. An empty list returns false.
     */
    private boolean fileHasEnabledBreakpoints(DisposableList<MatlabBreakpoint> lineBreakpoints) {
        for (MatlabBreakpoint matlabBreakpoint : lineBreakpoints) {
            if (matlabBreakpoint.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of the check above: stops at the first disabled breakpoint, and an empty list returns
     * false.
     */
    private boolean fileHasDisabledBreakpoints(DisposableList<MatlabBreakpoint> lineBreakpoints) {
        for (MatlabBreakpoint matlabBreakpoint : lineBreakpoints) {
            if (!matlabBreakpoint.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag is true when maxNumBreakpointsOnLine is above zero. Only then is an add item
     * appended below the edit items for the one breakpoint.
     */
    private void buildPopupForSingleBreakpoint(boolean manyAdditionalBreakpointsPossible, MatlabBreakpoint singleBreakpoint) {
        if (manyAdditionalBreakpointsPossible) {
            buildPopupMenuForLineWithSingleBreakpointAndMultipleBreakpointsPossible(singleBreakpoint);
        } else {
            buildPopupMenuForLineWithSingleBreakpointAndSingleBreakpointPossible(singleBreakpoint);
        }
    }

    /**
     * The flag is true only when the line is full, and in that case the add item is left out.
     */
    private void buildPopupForMultipleBreakpoints(boolean userMayOnlyEditExistingBreakpoints) {
        if (userMayOnlyEditExistingBreakpoints) {
            buildPopupMenuForLineWithMultipleBreakpointsAndNoMorePossible();
        } else {
            buildPopupMenuForLineWithMultipleBreakpointsAndMorePossible();
        }
    }

    private void buildPopupMenuForLineWithoutBreakpoints(boolean manyAdditionalBreakpointsPossible) {
        // When more breakpoints are possible the set label gets a trailing ellipsis. The
        // conditional item is added with no such check.
        fBreakpointContextMenu.add(createSetBreakpointAction(manyAdditionalBreakpointsPossible));
        fBreakpointContextMenu.add(createSetConditionalBreakpointAction());
    }

    /**
     * The modify, toggle and remove actions each hold the breakpoint given here, not the line, so
     * they act on that breakpoint object when clicked.
     */
    private void buildPopupMenuForLineWithSingleBreakpointAndSingleBreakpointPossible(final MatlabBreakpoint singleBreakpoint) {
        fBreakpointContextMenu.add(createModifyConditionAction(singleBreakpoint));
        fBreakpointContextMenu.add(createToggleEnabledStateAction(singleBreakpoint));
        fBreakpointContextMenu.add(createRemoveBreakpointAction(singleBreakpoint));
    }

    private void buildPopupMenuForLineWithSingleBreakpointAndMultipleBreakpointsPossible(final MatlabBreakpoint singleBreakpoint) {
        fBreakpointContextMenu.add(createModifyConditionAction(singleBreakpoint));
        fBreakpointContextMenu.add(createToggleEnabledStateAction(singleBreakpoint));
        fBreakpointContextMenu.add(createRemoveBreakpointAction(singleBreakpoint));
        fBreakpointContextMenu.addSeparator();
        fBreakpointContextMenu.add(createAddBreakpointAction());
    }

    private void buildPopupMenuForLineWithMultipleBreakpointsAndNoMorePossible() {
        fBreakpointContextMenu.add(createEditExistingBreakpointsAction());
    }

    private void buildPopupMenuForLineWithMultipleBreakpointsAndMorePossible() {
        fBreakpointContextMenu.add(createEditExistingBreakpointsAction());
        fBreakpointContextMenu.addSeparator();
        fBreakpointContextMenu.add(createAddBreakpointAction());
    }

    private MJAbstractAction createSetConditionalBreakpointAction() {
        // Each action's label comes from a lookup key, and each action gets its own fixed
        // component name.
        final MJAbstractAction setCondition = new MJAbstractAction(MatlabBreakpointUtils.lookup("contextMenu.SetConditional")) {
            public void actionPerformed(ActionEvent e) {
                fBreakpointMargin.setConditionalBreakpoint(fActionedLineNumber);
            }
        };
        setCondition.setComponentName("setConditionalBreakpointContext");
        return setCondition;
    }

    private MJAbstractAction createModifyConditionAction(final MatlabBreakpoint singleBreakpoint) {
        final MJAbstractAction modifyCondition = new MJAbstractAction(MatlabBreakpointUtils.lookup("contextMenu.SetModifyCondition")) {
            public void actionPerformed(ActionEvent e) {
                fBreakpointMargin.modifyBreakpointsExpression(singleBreakpoint);
            }
        };
        modifyCondition.setComponentName("SetModifyConditionContext");
        return modifyCondition;
    }

    private MJAbstractAction createEditExistingBreakpointsAction() {
        // Works on the whole line through the shared line field, because with several breakpoints
        // no single one is chosen.
        final MJAbstractAction editExisting = new MJAbstractAction(MatlabBreakpointUtils.lookup("contextMenu.EditExisting")) {
            public void actionPerformed(ActionEvent e) {
                fBreakpointMargin.editAllBreakpointsOnLine(fActionedLineNumber);
            }
        };
        editExisting.setComponentName("editExistingBreakpointContext");
        return editExisting;
    }

    private MJAbstractAction createToggleEnabledStateAction(final MatlabBreakpoint singleBreakpoint) {
        // The label reflects the breakpoint's state when the menu is built. The click calls
        // toggleEnablement, which acts on whatever state the breakpoint has by then.
        boolean breakpointIsEnabled = singleBreakpoint.isEnabled();
        String enableDisableText;
        if (breakpointIsEnabled) {
            enableDisableText = MatlabBreakpointUtils.lookup("contextMenu.DisableBreakpoint");
        } else {
            enableDisableText = MatlabBreakpointUtils.lookup("contextMenu.EnableBreakpoint");
        }
        final MJAbstractAction enableDisableBreakpoint = new MJAbstractAction(enableDisableText) {
            public void actionPerformed(ActionEvent e) {
                fBreakpointMargin.toggleEnablement(singleBreakpoint);
            }
        };
        enableDisableBreakpoint.setComponentName("enableDisableBreakpointContext");
        return enableDisableBreakpoint;
    }

    private MJAbstractAction createRemoveBreakpointAction(final MatlabBreakpoint singleBreakpoint) {
        final MJAbstractAction removeBreakpoint = new MJAbstractAction(MatlabBreakpointUtils.lookup("contextMenu.RemoveBreakpoint")) {
            public void actionPerformed(ActionEvent e) {
                fBreakpointMargin.clearBreakpoint(singleBreakpoint);
            }
        };
        removeBreakpoint.setComponentName("removeBreakpointContext");
        return removeBreakpoint;
    }

    /**
     * Shares the click handler with the add action below. The two differ only in label, ellipsis
     * and component name.
     */
    private MJAbstractAction createSetBreakpointAction(boolean manyAdditionalBreakpointsPossible) {
        String setBreakpointText = MatlabBreakpointUtils.lookup("contextMenu.SetBreakpoint");
        if (manyAdditionalBreakpointsPossible) {
            setBreakpointText = setBreakpointText + ELLIPSIS;
        }
        final MJAbstractAction setBreakpoint = new MJAbstractAction(setBreakpointText) {
            public void actionPerformed(ActionEvent e) {
                fBreakpointMargin.setBreakpoint(fActionedLineNumber);
            }
        };
        setBreakpoint.setComponentName("setBreakpointContext");
        return setBreakpoint;
    }

    private MJAbstractAction createAddBreakpointAction() {
        String addBreakpointText = MatlabBreakpointUtils.lookup("contextMenu.AddBreakpoint");
        final MJAbstractAction addBreakpoint = new MJAbstractAction(addBreakpointText) {
            public void actionPerformed(ActionEvent e) {
                // Adds to the line recorded by the latest build through the same margin call used
                // for an empty line.
                fBreakpointMargin.setBreakpoint(fActionedLineNumber);
            }
        };
        addBreakpoint.setComponentName("addBreakpointContext");
        return addBreakpoint;
    }

    private MJAbstractAction createEnableAllBreakpointsInFileAction() {
        String enableAllInFileText = MatlabBreakpointUtils.lookup("contextMenu.EnableAllBreakpoints");
        final MJAbstractAction enableAllInFile = new MJAbstractAction(enableAllInFileText) {
            public void actionPerformed(ActionEvent e) {
                // Enable-all, disable-all and both clear-all actions take no argument, so they do
                // not depend on the recorded line.
                fBreakpointMargin.enableAllInFile();
            }
        };
        enableAllInFile.setComponentName("enableAllBreakpointsContext");
        return enableAllInFile;
    }

    private MJAbstractAction createDisableAllBreakpointsInFileAction() {
        String disableAllInFileText = MatlabBreakpointUtils.lookup("contextMenu.DisableAllBreakpoints");
        final MJAbstractAction disableAllInFile = new MJAbstractAction(disableAllInFileText) {
            public void actionPerformed(ActionEvent e) {
                fBreakpointMargin.disableAllInFile();
            }
        };
        disableAllInFile.setComponentName("disableAllBreakpointsContext");
        return disableAllInFile;
    }

    private MJAbstractAction createClearAllBreakpointsInFileAction() {
        String clearAllInFileText = MatlabBreakpointUtils.lookup("contextMenu.ClearAllBreakpointsInFile");
        final MJAbstractAction clearAllInFile = new MJAbstractAction(clearAllInFileText) {
            public void actionPerformed(ActionEvent e) {
                fBreakpointMargin.clearAllInFile();
            }
        };
        clearAllInFile.setComponentName("clearAllInFileContext");
        return clearAllInFile;
    }

    private MJAbstractAction createClearAllBreakpointsAction() {
        String clearAllText = MatlabBreakpointUtils.lookup("contextMenu.ClearAllBreakpoints");
        final MJAbstractAction clearAll = new MJAbstractAction(clearAllText) {
            public void actionPerformed(ActionEvent e) {
                fBreakpointMargin.clearAllBreakpoints();
            }
        };
        clearAll.setComponentName("clearAllBreakpointsContext");
        return clearAll;
    }

    /**
     * Compares against the breakpoint's zero-based line number, so lineNumber is treated as
     * zero-based. An empty collection passes without any check.
     */
    private static void validateBreakpointsAreAllOnGivenLine(int lineNumber, Collection<MatlabBreakpoint> breakpoints) {
        for (MatlabBreakpoint breakpoint : breakpoints) {
            if (breakpoint.getZeroBasedLineNumber() != lineNumber) {
                throw new IllegalArgumentException("The given breakpoints is not on the given line.");
            }
        }
    }
}
