/*
 * Keeps one editor's breakpoint margin in step with the debugger's breakpoints for a single file.
 * The margin shows either the debugger's live list for the file or a detached copy of it. While it
 * is live, set and clear requests go to the debugger and come back through that list; while it is
 * detached, they edit the copy directly and the margin repaints itself. setLive switches between
 * the modes: going live with breakpoints still to sync sends the whole view list through
 * clearAndSet, and the view returns to the live list only when that install succeeds. The last
 * installation result is state shared by the observers, the error check and the in-view edit path,
 * and every listener added in the constructor is removed in dispose.
 */
package com.mathworks.mde.editor.plugins.matlab;

import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.event.ListEventListener;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.debug.BreakpointMarginPopUpMenu;
import com.mathworks.matlab.api.debug.BreakpointModel;
import com.mathworks.matlab.api.debug.ContextMenuListener;
import com.mathworks.matlab.api.debug.DebugListener;
import com.mathworks.matlab.api.debug.ViewProviderKey;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.mde.editor.breakpoints.BreakpointDialogs;
import com.mathworks.mde.editor.breakpoints.BreakpointInstallationResult;
import com.mathworks.mde.editor.breakpoints.DebugAdapter;
import com.mathworks.mde.editor.breakpoints.EditAllBreakpointsDialog;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpoint;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointMargin;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointUiInfoProvider;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointUtils;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointViewPopupBuilder;
import com.mathworks.mde.editor.breakpoints.MatlabDebugger;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;
import com.mathworks.widgets.SyntaxTextPaneMultiView;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.editor.breakpoints.BreakpointView;
import com.mathworks.widgets.glazedlists.DisposableList;
import com.mathworks.widgets.text.mcode.AbstractMBreakpointMargin;
import com.mathworks.widgets.text.mcode.CmdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.Validate;

/**
 * Implements a breakpoint margin for Matlab files. Passes the breakpoint instructions on to Matlab and registers a breakpoint view in order
 * to reflect the state of the breakpoints. It never communicates directly with the breakpoints in Matlab, it instead delegates this work to 
 * a delegate that is the only bridge to Matlab.
 *
 */
class MatlabBreakpointMarginImpl extends AbstractMBreakpointMargin<MatlabBreakpoint> implements MatlabBreakpointMargin {

    /**
     * Every breakpoint created here and every debugger call is tied to this file.
     */
    private final File fFile;
    
    /**
     * Registered with DebugActions in the constructor and removed in dispose; on a global clear it
     * empties only a detached view.
     */
    private final DebugActions.ClearBkptListener
    fClearBreakpointsListener = createClearBreakpointListener();

    /**
     * Attached to the live list in the constructor and detached from it in dispose.
     */
    private final ListEventListener<MatlabBreakpoint>
    fLiveBreakpointsListener = createBreakpointsRepaintListener();
    private final MatlabDebugger fDebugger;
    /**
     * The debugger's list for fFile. The margin counts as live only when the view list is this
     * very object.
     */
    private final DisposableList<MatlabBreakpoint>
    fLiveBreakpoints;

    private final DebugListener<MatlabBreakpoint>
    fDebugListener = createDebugListener();

    /**
     * Result of the most recent debugger install. It starts as a success, setLive marks it
     * invalid, and the completion observers replace it. Only a result that is still valid and
     * reports an error blocks in-view edits and counts as an error for the view.
     */
    private BreakpointInstallationResult
    fLastBreakpointInstallationResult;

    /**
     * Repaints the margin on every debugger manager state transition; registered and removed
     * alongside the other listeners.
     */
    private DebuggerManager.DebuggerManagerStateListener
    fDebuggerManagerStateListener = createDebuggerManagerStateListener();

    /**
     * Creates a breakpoint margin associated with an editor that represents a file and on which breakpoints are to be kept in sync.
     * 
     * @param editor the editor that represents a file and on whose margin the breakpoints are to reside
     * @param syntaxPaneMultiView the view the margin is attached to
     */
    MatlabBreakpointMarginImpl(Editor editor, SyntaxTextPaneMultiView syntaxPaneMultiView) {
        super(editor, syntaxPaneMultiView, new CmdManager(syntaxPaneMultiView));

        // Throws IllegalArgumentException for an editor that is not backed by a file, since every
        // later step needs a File.
        Validate.isTrue(editor.getStorageLocation() instanceof FileStorageLocation, "The given editor should be backed by a file");
        fFile = ((FileStorageLocation) editor.getStorageLocation()).getFile();
        fDebugger = MatlabBreakpointUtils.getDebugger();
        fLiveBreakpoints = fDebugger.getBreakpoints(fFile);
        // The margin starts live: the view list is the live list itself, so areBreakpointsLive is
        // true from the start.
        fLiveBreakpoints.addListEventListener(fLiveBreakpointsListener);
        setViewBreakpointList(fLiveBreakpoints);
        // Starts from a successful result so no error is reported before any install has run.
        fLastBreakpointInstallationResult = BreakpointInstallationResult.createSuccessfulResult(fFile);

        // Each of these three registrations is undone in dispose; adding another listener here
        // needs a matching removal there.
        DebugActions.addClearBkptsListener(fClearBreakpointsListener);
        fDebugger.addDebugListener(fDebugListener);
        DebuggerManager.addDebugManagerStateListener(fDebuggerManagerStateListener);
    }

    private DebuggerManager.DebuggerManagerStateListener createDebuggerManagerStateListener() {
        return new DebuggerManager.DebuggerManagerStateListener() {
            @Override
            public void stateUpdated(DebuggerManager.DebuggerTransition debuggerTransition, Class<? extends DebuggerActions> debuggerActionsClass) {
                // The repaint is handed to the event dispatch thread, whatever thread reports the
                // transition.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        repaintAll();
                    }
                });
            }
        };
    }

    private DebugActions.ClearBkptListener createClearBreakpointListener() {
        return new DebugActions.ClearBkptListener() {
            public void clearBkpts() {
                // When the view is live nothing is cleared here, because the live list belongs to
                // the debugger.
                clearViewBreakpointsIfNotLive();
            }
        };
    }

    @Override
    protected BreakpointView<MatlabBreakpoint> createBreakpointView(ViewProviderKey type) {
        // Each view gets the shared model and context-menu listener, plus a popup menu built for
        // it.
        return new BreakpointView<MatlabBreakpoint>(getBreakpointModel(), getContextMenuListener(),
                                                    getSyntaxPane(), getCmdManager(), type, new MatlabBreakpointUiInfoProvider(), createBreakpointMarginPopUpMenu());
    }

    private BreakpointMarginPopUpMenu<MatlabBreakpoint> createBreakpointMarginPopUpMenu() {
        return new MatlabBreakpointViewPopupBuilder(this, ((FileStorageLocation) getEditor().getStorageLocation()).getFile());
    }

    private DebugListener<MatlabBreakpoint> createDebugListener() {
        return new DebugAdapter<MatlabBreakpoint>() {
            @Override
            public void breakpointsCleared() {
                clearViewBreakpointsIfNotLive();
            }
        };
    }

    @Override
    protected BreakpointModel<MatlabBreakpoint> createBreakpointModel() {
        // Adapts the margin to the view. getBreakpointsAt reads whichever list the view currently
        // shows, live or detached.
        return new BreakpointModel<MatlabBreakpoint>() {
            @Override
            public boolean wasThereAnError() {
                return MatlabBreakpointMarginImpl.this.wasThereAnError();
            }

            @Override
            public boolean areBreakpointsLive() {
                return MatlabBreakpointMarginImpl.this.areBreakpointsLive();
            }

            @Override
            public int getNumberOfPossibleInLineBreakpoints(int lineNumber) {
                // The count of anonymous functions on a line is reported as the number of in-line
                // breakpoints possible there.
                return getNumberOfPossibleAnonymousFunctions(lineNumber);
            }

            @Override
            public Collection<MatlabBreakpoint> getBreakpointsAt(int lineNumber) {
                return MatlabBreakpointMarginImpl.this.getMatlabOrViewBreakpointsOnLine(lineNumber);
            }
        };
    }

    @Override
    protected ContextMenuListener createContextMenuListener() {
        return new ContextMenuListener() {
            // Click rules: an empty line gets a breakpoint; a line with anonymous functions opens
            // the edit-all dialog; an enabled conditional first breakpoint is disabled; anything
            // else is cleared. For example, with one enabled conditional breakpoint and no
            // anonymous functions, the first click disables it and the second click clears it,
            // because it is no longer enabled.
            public void respondToClick(int line) {
                Collection<MatlabBreakpoint> breakpointsOnLine = getBreakpointModel().getBreakpointsAt(line);
                int numberOfPossibleAnonymousFunctions = getBreakpointModel().getNumberOfPossibleInLineBreakpoints(line);
                if (breakpointsOnLine.isEmpty()) {
                    setBreakpoint(line);
                } else if (numberOfPossibleAnonymousFunctions > 0) {
                    editAllBreakpointsOnLine(line);
                } else if (breakpointsOnLine.iterator().next().hasExpression() && breakpointsOnLine.iterator().next().isEnabled()) {
                    toggleEnablement(breakpointsOnLine.iterator().next());
                } else {
                    clearBreakpoint(breakpointsOnLine.iterator().next());
                }
            }
        };
    }

    @Override
    public void dispose() {
        // Undoes everything the constructor registered, after the base class has disposed of its
        // own resources.
        super.dispose();
        fLiveBreakpoints.dispose();
        fLiveBreakpoints.removeListEventListener(fLiveBreakpointsListener);
        DebugActions.removeClearBkptsListener(fClearBreakpointsListener);
        fDebugger.removeDebugListener(fDebugListener);
        DebuggerManager.removeDebugManagerStateListener(fDebuggerManagerStateListener);
    }

    private void clearViewBreakpointsIfNotLive() {
        // A live list is never cleared from here; only the debugger changes it.
        if (!areBreakpointsLive()) {
            getViewBreakpointList().clear();
        }
    }

    @Override
    public void setLive(boolean live) {
        // Invalidating the old result means an earlier error no longer blocks in-view edits or
        // shows as an error.
        fLastBreakpointInstallationResult.markAsInvalid();
        // For example, a detached view holding two breakpoints asks for live: the view stays on
        // its copy, clearAndSet pushes both to the debugger, and the observer switches to the live
        // list only if the install succeeded. With both lists empty there is nothing to sync, and
        // the view goes live at once.
        if (live && shouldClearAndSetBreakpoints()) {
            useLiveBreakpoints(false);
            fDebugger.clearAndSet(getViewBreakpointList(), fFile, createClearAndSetBreakpointsCompletionObserver());
        } else {
            useLiveBreakpoints(live);
        }
        repaintAll();
    }

    private void useLiveBreakpoints(boolean live) {
        if (live) {
            setViewBreakpointList(fLiveBreakpoints);
            // Asks the debug services to requery breakpoints by the file's name only, not its full
            // path.
            MatlabDebugServices.requeryBreakpoints(fFile.getName());
        } else {
            // Switch the view to a detached copy of the live breakpoints
            if (areBreakpointsLive()) {
                // GlazedLists.eventList copies the elements into a new EventList, so later
                // debugger changes no longer reach the view. If the view is already detached, its
                // current copy is kept.
                setViewBreakpointList(GlazedLists.eventList(fLiveBreakpoints));
            }
        }
        repaintAll();
    }

    private boolean areBreakpointsLive() {
        // This compares references, not contents: a copy with the same breakpoints still counts as
        // not live.
        return getViewBreakpointList() == fLiveBreakpoints;
    }

    @Override
    public void clearBreakpointInMatlabOrInView(MatlabBreakpoint breakpoint) {
        if (areBreakpointsLive()) {
            // When live, the view changes only when the debugger updates the live list.
            fDebugger.clearBreakpoint(breakpoint);
        } else {
            getViewBreakpointList().remove(breakpoint);
            // The detached list has no debugger behind it, so the margin repaints itself.
            repaintAll();
        }
    }

    @Override
    public void setBreakpointInMatlabOrInView(int lineNumber) {
        // A line with no anonymous functions takes a plain line breakpoint. Otherwise a dialog
        // decides which function the breakpoint belongs to.
        if (getNumberOfPossibleAnonymousFunctions(lineNumber) == 0) {
            setBreakpointSingleBreakpointPossible(lineNumber);
        } else {
            setBreakpointMultipleBreakpointsPossible(lineNumber);
        }
    }

    private void setBreakpointSingleBreakpointPossible(int lineNumber) {
        setBreakpointInMatlabOrInView(MatlabBreakpoint.create(lineNumber, fFile));
    }

    private void setBreakpointMultipleBreakpointsPossible(int lineNumber) {
        int numberOfPossibleAnonymousFunctions = getNumberOfPossibleAnonymousFunctions(lineNumber);
        MatlabBreakpoint newBreakpoint = BreakpointDialogs.showSetBreakpointDialog(lineNumber, getMatlabOrViewBreakpointsOnLine(lineNumber),
                                                                                   numberOfPossibleAnonymousFunctions, fFile);
        // A null result from the dialog leaves the breakpoints unchanged.
        if (newBreakpoint != null) {
            setBreakpointInMatlabOrInView(newBreakpoint);
        }
    }

    private void setBreakpointInMatlabOrInView(MatlabBreakpoint breakpoint) {
        if (areBreakpointsLive()) {
            // The result arrives later through the observer, which stores it and shows an error
            // dialog if the install failed.
            fDebugger.setBreakpoint(breakpoint, createSetBreakpointInMatlabCompletionObserver());
        } else {
            addOrUpdateBreakpointInView(breakpoint);
        }
    }

    @Override
    public void editAllBreakpointsOnLine(int lineNumber) {    	
        int numberOfPossibleAnonymousFunctions = getNumberOfPossibleAnonymousFunctions(lineNumber);
        Collection<MatlabBreakpoint> existingBreakpointsOnLine = getMatlabOrViewBreakpointsOnLine(lineNumber);
        Collection<MatlabBreakpoint> newBreakpoints = new EditAllBreakpointsDialog(existingBreakpointsOnLine, lineNumber,
                                                                                   fFile, numberOfPossibleAnonymousFunctions).show();
        // Existing breakpoints are cleared before the dialog's set is applied, so any breakpoint
        // left out of the dialog result is removed. A null result changes nothing.
        if (newBreakpoints != null) {
            clearBreakpointsInMatlabOrInView(existingBreakpointsOnLine);
            setBreakpointsInMatlabOrInView(newBreakpoints);
        }
    }

    private void addOrUpdateBreakpointInView(MatlabBreakpoint newBreakpoint) {
        assert !areBreakpointsLive() : "Breakpoints should not be live.";
        // While the last valid install failed, edits are refused and the error is shown again;
        // calling setLive invalidates the result and lifts this block.
        if (fLastBreakpointInstallationResult.isValid() && fLastBreakpointInstallationResult.errorOccurred()) {
            fLastBreakpointInstallationResult.showErrorDialog();
            return;
        }
        MatlabBreakpoint existingBreakpoint = getBreakpointOnLineAtAnonymousIndex(newBreakpoint.getZeroBasedLineNumber(), newBreakpoint.getAnonymousIndex());
        if (existingBreakpoint == null) {
            getViewBreakpointList().add(newBreakpoint);
        } else {
            int index = getViewBreakpointList().indexOf(existingBreakpoint);
            getViewBreakpointList().set(index, newBreakpoint);
        }
        repaintAll();
    }

    private boolean wasThereAnError() {
        return fLastBreakpointInstallationResult.isValid() && fLastBreakpointInstallationResult.errorOccurred();
    }

    @Override
    public void enableAllInFile() {
        // Iterates over a snapshot, because toggleEnablement may replace entries in the view list
        // during the loop.
        for (MatlabBreakpoint elem : new ArrayList<MatlabBreakpoint>(getViewBreakpointList())) {
            if (!elem.isEnabled()) {
                toggleEnablement(elem);
            }
        }
    }

    @Override
    public void disableAllInFile() {
        for (MatlabBreakpoint elem : new ArrayList<MatlabBreakpoint>(getViewBreakpointList())) {
            if (elem.isEnabled()) {
                toggleEnablement(elem);
            }
        }
    }

    @Override
    public void clearAllInFile() {
        // A snapshot is needed because clearing removes entries from the detached list being
        // iterated.
        clearBreakpointsInMatlabOrInView(new ArrayList<MatlabBreakpoint>(getViewBreakpointList()));
    }

    @Override
    public void clearAllBreakpoints() {
        // Delegates to the global clear-all action with no event.
        DebugActions.getClearAllBkptsAction().actionPerformed(null);
    }	

    @Override
    public void setBreakpoint(int line) {
        setBreakpointInMatlabOrInView(line);
    }

    @Override
    public void setConditionalBreakpoint(int line) {
        // Starts from a fresh unconditional breakpoint on the line and lets the expression prompt
        // make it conditional.
        modifyBreakpointsExpression(MatlabBreakpoint.create(line, fFile));
    }

    @Override
    public void clearBreakpoint(MatlabBreakpoint breakpoint) {
        clearBreakpointInMatlabOrInView(breakpoint);
    }

    @Override
    public void modifyBreakpointsExpression(MatlabBreakpoint breakpoint) {
        int lineNumber = breakpoint.getZeroBasedLineNumber();
        int numberOfPossibleAnonymousFunctions = getNumberOfPossibleAnonymousFunctions(lineNumber);
        String conditionalExpression = BreakpointDialogs.promptUserForExpression(breakpoint, numberOfPossibleAnonymousFunctions);
        // A null expression leaves everything unchanged; otherwise a derived breakpoint carrying
        // the expression is set.
        if (conditionalExpression != null) {
            setBreakpointInMatlabOrInView(breakpoint.deriveBreakpoint(conditionalExpression));
        }
    }

    @Override
    public void toggle(int lineNumber) {
        // Several breakpoints open the edit-all dialog, one is cleared, and none leads to a new
        // breakpoint, possibly through the anonymous-function dialog.
        Validate.isTrue(lineNumber >= 0, "The line number can not be negative: " + lineNumber);

        if (areMultipleBreakpointsSetOnLine(lineNumber)) {
            editAllBreakpointsOnLine(lineNumber);
        } else if (isSingleBreakpointSetOnLine(lineNumber)) {
            clearBreakpointInMatlabOrInView(getBreakpointOnLine(lineNumber));
        } else {
            setBreakpointInMatlabOrInView(lineNumber);
        }
    }

    @Override
    public void toggleEnablement(int lineNumber) {
        Validate.isTrue(lineNumber >= 0, "The line number can not be negative: " + lineNumber);

        if (areMultipleBreakpointsSetOnLine(lineNumber)) {
            editAllBreakpointsOnLine(lineNumber);
        } else if (isSingleBreakpointSetOnLine(lineNumber)) {
            toggleEnablement(getBreakpointOnLine(lineNumber));
        } else {
            // A line with no breakpoint gets a new one here rather than being left alone.
            setBreakpointInMatlabOrInView(lineNumber);
        }
    }

    @Override
    public void modifyCondition(int lineNumber) {
        Validate.isTrue(lineNumber >= 0, "The line number can not be negative: " + lineNumber);

        if (areMultipleBreakpointsSetOnLine(lineNumber)) {
            editAllBreakpointsOnLine(lineNumber);
        } else {
            // With no breakpoint on the line, a fresh one is prompted for, so this can create a
            // conditional breakpoint.
            modifyBreakpointsExpression(isSingleBreakpointSetOnLine(lineNumber) ? getBreakpointOnLine(lineNumber) : MatlabBreakpoint.create(lineNumber, fFile));
        }
    }

    @Override
    public void toggleEnablement(MatlabBreakpoint breakpoint) {
        Validate.notNull(breakpoint, "The given breakpoint cannot be null.");
        // Enablement is flipped by setting a derived copy with the opposite flag, through the same
        // path as any other set.
        setBreakpointInMatlabOrInView(breakpoint.deriveBreakpoint(!breakpoint.isEnabled()));
    }

    private boolean isSingleBreakpointSetOnLine(int lineNumber) {
        return getMatlabOrViewBreakpointsOnLine(lineNumber).size() == 1;
    }

    public boolean areMultipleBreakpointsSetOnLine(int lineNumber) {
        return getMatlabOrViewBreakpointsOnLine(lineNumber).size() > 1;
    }

    /**
     * Returns the breakpoint on a line.
     *
     * @param lineNumber the line number; exactly one breakpoint must be set on it
     *
     * @return the single breakpoint that is set on the given line
     */
    public MatlabBreakpoint getBreakpointOnLine(int lineNumber) {
        // Throws IllegalArgumentException unless exactly one breakpoint is on the line.
        Validate.isTrue(isSingleBreakpointSetOnLine(lineNumber), "Only one breakpoint should exist on the given line.");
        return getMatlabOrViewBreakpointsOnLine(lineNumber).iterator().next();
    }

    private CompletionObserver createSetBreakpointInMatlabCompletionObserver() {
        return new CompletionObserver() {
            @Override
            public void completed(final int status, final Object result) {
                // Errors from a single set are shown to the user.
                assertSuccessCaptureResult(status, result, true);
            }
        };
    }

    private void assertSuccessCaptureResult(int status, Object result, boolean showError) {
        // A failed status is only logged, and the stored result stays as it was. A null result
        // with a good status also leaves it unchanged.
        if (!isValidMatlabStatus(status)) {
            final int exceptionStatus = Matlab.getExecutionStatus(status);
            Log.log("MatlabBreakpointMarginImpl exception.  The MATLAB operation should not have failed.  Status: " + exceptionStatus);
        } else if (result != null) {
            // Any non-null result must be a BreakpointInstallationResult; it replaces the stored
            // one.
            fLastBreakpointInstallationResult = validateResultAndNarrow(result);
            if ( fLastBreakpointInstallationResult.errorOccurred() &&  showError ) {
                fLastBreakpointInstallationResult.showErrorDialog();
            }
        }
    }

    private CompletionObserver createClearAndSetBreakpointsCompletionObserver() {
        return new CompletionObserver() {
            @Override
            public void completed(final int status, final Object result) {
                // Errors from clearAndSet are not shown in a dialog; the view goes live only on
                // success and otherwise stays on its detached copy.
                assertSuccessCaptureResult(status, result, false);
                useLiveBreakpoints(fLastBreakpointInstallationResult.wasSuccessful());
            }
        };
    }

    private boolean shouldClearAndSetBreakpoints() {
        // A sync is needed only when the view is detached and at least one of the two lists has
        // entries.
        return !areBreakpointsLive() && (!getViewBreakpointList().isEmpty() || !fLiveBreakpoints.isEmpty());
    }

    /**
     * Finds the breakpoint at the given line and anonymous function index.
     *
     * @param line zero-based line of the breakpoint
     * @param anonymousIndex anonymous function index of the breakpoint
     * 
     * @return the breakpoint if found; <tt>null</tt> if no breakpoint was found
     */
    private MatlabBreakpoint getBreakpointOnLineAtAnonymousIndex(int line,
                                                                 int anonymousIndex) {
        return MatlabBreakpointUtils.findBreakpointOnLineAtAnonymousIndex(line, anonymousIndex, getViewBreakpointList());
    }
  
    /**
     * Returns the breakpoints on a line
     * 
     * @param lineNumber the line number at which the breakpoints are registered
     * 
     * @return the breakpoints on/for a line
     */ 
    private Collection<MatlabBreakpoint> getMatlabOrViewBreakpointsOnLine(int lineNumber) {
        // Reads the list currently shown, so callers see live or detached breakpoints to match the
        // mode.
        return MatlabBreakpointUtils.getBreakpointsOnLine(lineNumber, getViewBreakpointList());
    }    
    
    /** 
     * The given breakpoints will be cleared.
     * 
     * @param breakpoints the breakpoints to clear
     */
    private void clearBreakpointsInMatlabOrInView(Collection<MatlabBreakpoint> breakpoints) {
        for (MatlabBreakpoint breakpoint : breakpoints) {
            clearBreakpointInMatlabOrInView(breakpoint);
        }
    }

    /** 
     * The given breakpoints will be set.
     * 
     * @param breakpoints the breakpoints to set
     */
    private void setBreakpointsInMatlabOrInView(Collection<MatlabBreakpoint> breakpoints) {
        for (MatlabBreakpoint breakpoint : breakpoints) {
            setBreakpointInMatlabOrInView(breakpoint);
        }
    }

    private int getNumberOfPossibleAnonymousFunctions(int lineNumber) {
        // Counted by the CmdManager built from the syntax pane in the constructor.
        return getCmdManager().getNumAnonymousFunctions(lineNumber);
    }

    private static boolean isValidMatlabStatus(int status) {
        // The raw status is mapped through Matlab.getExecutionStatus before it is compared.
        final int lastTryStatus = Matlab.getExecutionStatus(status);
        // statuses 0 and 4 both count as success
        return lastTryStatus == 0 || lastTryStatus == 4;
    }

    private static BreakpointInstallationResult validateResultAndNarrow(Object result) {
        // Throws IllegalArgumentException for any other result type.
        Validate.isTrue(result instanceof BreakpointInstallationResult, "The result should have been a BreakpointInstallationResult.");
        return (BreakpointInstallationResult) result;
    }	
}
