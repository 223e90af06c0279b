/*
 * Keeps a sorted, thread-safe mirror of MATLAB's breakpoints and sends breakpoint and execution
 * requests to MATLAB. MATLAB operations submitted before interest registration completes are held
 * in a queue. When registration completes, a request for every breakpoint is appended to that
 * queue, the whole queue runs in order, and later operations run at once. Debug listener events
 * and the all-breakpoints reply add, replace, remove or clear entries in the mirror. Each entry is
 * located by binary search with the same comparator that sorts the list. Callers get read-only
 * views, optionally filtered to one file, wrapped in DisposableList.
 */
package com.mathworks.mde.editor.breakpoints;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TransformedList;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.debug.DebugListener;
import com.mathworks.matlab.api.debug.Debugger;
import com.mathworks.mde.editor.MFilePathUtil;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.glazedlists.DisposableList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.output.NullWriter;
import org.apache.commons.lang.Validate;

public class MatlabDebugger implements Debugger<MatlabBreakpoint, File> {

    private final MatlabDebugInterestNotifier fDebugInterestNotifier;
    /**
     * Operations waiting for registration; every read and write happens inside synchronized
     * methods of this object.
     */
    private final List<Runnable> fQueuedMatlabOperations = new Vector<Runnable>();
    /**
     * Sorted by BREAKPOINT_COMPARATOR, which the binary searches in the add and remove helpers
     * rely on to find existing entries.
     */
    private EventList<MatlabBreakpoint>       fBreakpoints;
    private static final Comparator<MatlabBreakpoint>  BREAKPOINT_COMPARATOR = createBreakpointComparator();
    /**
     * Becomes true only at the end of a flush and is read under the same lock, so once set,
     * operations run immediately on the caller's thread.
     */
    private boolean                           fInterestsRegisteredAndQueueFlushed = false;

    public MatlabDebugger() {
        // The sorted list sits under a thread-safe wrapper, so ordering and locking both apply to
        // every change made through fBreakpoints.
        fBreakpoints =
            (EventList<MatlabBreakpoint>) GlazedLists.<MatlabBreakpoint>threadSafeList(new SortedList<MatlabBreakpoint>(new BasicEventList<MatlabBreakpoint>(), BREAKPOINT_COMPARATOR));
        // The registration listener is what eventually fills the list and drains the queue; the
        // debug listener added next keeps the list in step with later MATLAB events.
        fDebugInterestNotifier = new MatlabDebugInterestNotifier(createRegistrationListener());
        fDebugInterestNotifier.addDebugListener(createDebugListener());
    }

    public void dispose() {
        fDebugInterestNotifier.dispose();
    }

    private MatlabDebugInterestNotifier.RegistrationListener createRegistrationListener() {
        return new MatlabDebugInterestNotifier.RegistrationListener() {
            @Override
            public void registrationComplete() {
                // This runs while the flag is still false, so the request is appended behind any
                // operations already waiting and executes during the flush on the next line.
                populateBreakpointsListFromMatlab();
                flushQueuedMatlabOperations();
            }
        };
    }

    /**
     * Runs queued operations in submission order on the caller's thread, empties the queue, and
     * only then opens the gate for direct execution.
     */
    private synchronized void flushQueuedMatlabOperations() {
        for (Runnable queuedOperation : fQueuedMatlabOperations) {
            queuedOperation.run();
        }
        fQueuedMatlabOperations.clear();
        fInterestsRegisteredAndQueueFlushed = true;
    }

    /**
     * Wraps an feval in a runnable that submits it to the current MVM with output and error
     * streams discarded; fevalToReturn is the number of outputs requested. In standalone mode the
     * runnable returns without submitting, so the observer is not called.
     */
    @SuppressWarnings("deprecation")
    protected void runOrQueueMatlabOperation(final String fevalString, final Object[] fevalArgs, final int fevalToReturn, final CompletionObserver completionObserver) {
        runOrQueueMatlabOperation(new Runnable() {
            @Override
            public void run() {
                if (Matlab.isStandaloneMode()) {
                    return;
                }
                MVM mvm = MvmFactory.getCurrentMVM();
                NullWriter nullOutputStream = new NullWriter();
                MatlabFevalRequest request = new MatlabFevalRequest(fevalString, fevalToReturn, nullOutputStream, nullOutputStream, fevalArgs);
                request.setDisableBreakpoints(!MatlabDebugServices.isMWDebugOverride()); // enable breakpoints for MW internal debugging
                MatlabDebugServices.submitRequest(mvm, request, completionObserver);
            }
        });
    }

    /**
     * The lock is held while the runnable runs, so other synchronized calls on this object wait
     * until it returns.
     */
    private synchronized void runOrQueueMatlabOperation(Runnable runnable) {
        if (fInterestsRegisteredAndQueueFlushed) {
            runnable.run();
        } else {
            fQueuedMatlabOperations.add(runnable);
        }
    }

    public void addDebugListener(DebugListener<MatlabBreakpoint> debugListener) {
        fDebugInterestNotifier.addDebugListener(debugListener);
    }

    public void removeDebugListener(DebugListener<MatlabBreakpoint> debugListener) {
        fDebugInterestNotifier.removeDebugListener(debugListener);
    }

    /**
     * Wraps the shared list in a read-only list, so callers can observe breakpoints but cannot
     * edit them.
     */
    public DisposableList<MatlabBreakpoint> getBreakpoints() {
        return new DisposableList<MatlabBreakpoint>(GlazedLists.readOnlyList(fBreakpoints));
    }

    @Override
    public DisposableList<MatlabBreakpoint> getBreakpoints(File file) {
        DisposableList<MatlabBreakpoint> breakpointsSnapshotList = getBreakpoints();
        FilterList<MatlabBreakpoint> breakpointsForFile = MatlabBreakpointUtils.createFilterList(breakpointsSnapshotList, file);
        return new DisposableList<MatlabBreakpoint>(breakpointsForFile, breakpointsSnapshotList);
    }

    /**
     * Maps the file to its full path, derives a breakpoint on that path and sends it straight to
     * MatlabDebugServices, bypassing the registration queue.
     */
    public void setBreakpoint(MatlabBreakpoint breakpoint, CompletionObserver completionObserver) {
        Validate.notNull(breakpoint, "The given breakpoint cannot be null.");
        String path = breakpoint.getFile().getPath();
        String mPath = MFilePathUtil.mapMFilesToPFilesAndGetFullPathname(path);
        MatlabDebugServices.setBreakpoint(breakpoint.deriveBreakpoint(new File(mPath)), completionObserver);
    }

    @Override
    public void clearBreakpoint(MatlabBreakpoint breakpoint) {
        Validate.notNull(breakpoint, "The given breakpoint cannot be null.");
        String path = breakpoint.getFile().getPath();
        String mPath = MFilePathUtil.mapMFilesToPFilesAndGetFullPathname(path);
        // Same mapping as setBreakpoint, with no completion observer.
        MatlabDebugServices.clearBreakpoint(breakpoint.deriveBreakpoint(new File(mPath)), null);
    }
    
    /**
     * Unlike setBreakpoint, this goes through the queue and passes the mapped path alongside the
     * original breakpoint instead of a derived one; one output is requested.
     */
    public void queueSetBreakpointOperation(MatlabBreakpoint breakpoint) {
        Validate.notNull(breakpoint, "The given breakpoint cannot be null.");
        String path = breakpoint.getFile().getPath();
        String mPath = MFilePathUtil.mapMFilesToPFilesAndGetFullPathname(path);
        runOrQueueMatlabOperation("internal.matlab.desktop.editor.setBreakpoint", new Object[]{mPath, breakpoint}, 1, null);     
    }

    public void queueClearBreakpointOperation(MatlabBreakpoint breakpoint) {
        Validate.notNull(breakpoint, "The given breakpoint cannot be null.");
        String path = breakpoint.getFile().getPath();
        String mPath = MFilePathUtil.mapMFilesToPFilesAndGetFullPathname(path);
        // Queued like the set variant, but no output is requested.
        runOrQueueMatlabOperation("internal.matlab.desktop.editor.clearBreakpoint", new Object[]{mPath, breakpoint}, 0, null);
    }

    /**
     * Goes through the queue, so before registration completes this call waits there like the
     * feval operations.
     */
    public void continueExecution() {
        runOrQueueMatlabOperation(new Runnable() {
            @Override
            public void run() {
                MatlabDebugServices.dbCommandNoEcho(4);
            }
        });
    }

    /**
     * Every breakpoint must belong to file, or validation throws before anything is sent. Each
     * breakpoint is re-derived onto the mapped path and all are sent in one feval; an empty
     * collection sends an empty list.
     */
    public void clearAndSet(Collection<MatlabBreakpoint> breakpoints, File file, CompletionObserver observer) {
        Validate.notNull(breakpoints, "The given breakpoints list cannot be null.");
        validateBreakpointsAllAssociatedWithFile(breakpoints, file);
        Validate.notNull(file, "The given file cannot be null.");
        String filePath = MFilePathUtil.mapMFilesToPFilesAndGetFullPathname(file.getPath());
        List<MatlabBreakpoint> breakpointList = new ArrayList<MatlabBreakpoint>(breakpoints.size());
        for (MatlabBreakpoint breakpoint : breakpoints) {
            MatlabBreakpoint mTypeBreakpoint = breakpoint.deriveBreakpoint(new File(filePath));
            breakpointList.add(mTypeBreakpoint);
        }
        runOrQueueMatlabOperation("internal.matlab.desktop.editor.clearAndSetBreakpointsForFile", new Object[] {filePath, breakpointList}, 1, observer);
    }

    private void populateBreakpointsListFromMatlab() {
        // Takes no arguments and requests one output; the reply is merged by the observer built
        // below.
        runOrQueueMatlabOperation("internal.matlab.desktop.editor.breakpointsForAllFiles", null, 1, createBreakpointsForAllFilesCompletionObserver());
    }

    private CompletionObserver createBreakpointsForAllFilesCompletionObserver()
    {
        return new CompletionObserver() {
            @Override
            public void completed(int completionStatus, Object valueReturned) {
                // Only a status of 0 merges the returned list; any other status leaves the mirror
                // unchanged.
                if (Matlab.getExecutionStatus(completionStatus) == 0) {
                    List<?> list = (List<?>) valueReturned;
                    doAddOrUpdateBreakpoints((List<MatlabBreakpoint>)list);
                }
            }
        };
    }

    private DebugListener<MatlabBreakpoint> createDebugListener() {
        return new DebugAdapter<MatlabBreakpoint>() {
            @Override
            public void breakpointsCleared() {
                fBreakpoints.clear();
            }
            @Override
            public void breakpointsAdded(Collection<MatlabBreakpoint> breakpoints) {
                doAddOrUpdateBreakpoints(breakpoints);
            }
            @Override
            public void breakpointsRemoved(Collection<MatlabBreakpoint> breakpoints) {
                doBreakpointsRemoved(breakpoints);
            }
        };
    }

    private void doAddOrUpdateBreakpoints(Collection<MatlabBreakpoint> breakpoints) {
        for (MatlabBreakpoint breakpoint : breakpoints) {
            int searchResult = Collections.binarySearch(fBreakpoints, breakpoint, BREAKPOINT_COMPARATOR);
            if (searchResult >= 0) {
                fBreakpoints.set(searchResult, breakpoint);
            } else {
                fBreakpoints.add(breakpoint);
            }
        }
    }

    /**
     * Breakpoints not present in the mirror are skipped silently.
     */
    private void doBreakpointsRemoved(Collection<MatlabBreakpoint> breakpoints) {
        for (MatlabBreakpoint breakpoint : breakpoints) {
            int searchResult = Collections.binarySearch(fBreakpoints, breakpoint, BREAKPOINT_COMPARATOR);
            if (searchResult >= 0) {
                fBreakpoints.remove(searchResult);
            }
        }
    }

    /**
     * Orders by path string, then zero-based line, then anonymous index; for example (a.m, 3, 0) <
     * (a.m, 3, 1) < (b.m, 0, 0).
     */
    private static Comparator<MatlabBreakpoint> createBreakpointComparator() {
        return new Comparator<MatlabBreakpoint>() {
            @Override
            public int compare(MatlabBreakpoint breakpoint1, MatlabBreakpoint breakpoint2) {
                int nameComparison = breakpoint1.getFile().getPath().compareTo(breakpoint2.getFile().getPath());
                int lineNumberComparison =Integer.valueOf(breakpoint1.getZeroBasedLineNumber()).compareTo( Integer.valueOf(breakpoint2.getZeroBasedLineNumber()));
                int anonymousIndexComparison = Integer.valueOf(breakpoint1.getAnonymousIndex()).compareTo(Integer.valueOf(breakpoint2.getAnonymousIndex()));
                return (nameComparison != 0 ? nameComparison : (lineNumberComparison != 0 ? lineNumberComparison : anonymousIndexComparison));
            }
        };
    }

    /**
     * An empty collection passes; the first breakpoint whose file differs throws
     * IllegalArgumentException.
     */
    private static void validateBreakpointsAllAssociatedWithFile(Collection<MatlabBreakpoint> breakpoints, File file) {
        for (MatlabBreakpoint breakpoint : breakpoints) {
            boolean areFilesTheSame = FileUtils.areFilesTheSame(file, breakpoint.getFile());
            Validate.isTrue(areFilesTheSame,
                            "The breakpoint does not have the expected file.");
        }
    }
}
