package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.array.ArrayDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Timer;

public class MatlabWorkspaceListener {
    
    private static final MatlabMCR MATLAB = new MatlabMCR("MatlabWorkspaceListener");
    
    private static Object sInterestCookieScope = null;
    private static Object sInterestCookieAdd = null;
    private static Object sInterestCookieClear = null;
    private static Object sInterestCookieDelete = null;
    private static Object sInterestCookieArrayAll = null;
    private static Object sInterestCookieArrayChange = null;
    
    private static boolean sReceivedScope = false;
    private static boolean sReceivedAdd = false;
    private static boolean sReceivedClear = false;
    private static boolean sReceivedDelete = false;
    private static boolean sReceivedArrayAll = false;
    private static boolean sReceivedArrayChange = false;
    private static boolean sReceivedFake = false;
    private static boolean sReceivedANYTHING = false;
    
    private static final int SIMULINK_RUNNING_DELAY = 1000; // 1s delay requesting new info while simulation running
    private static final int LONG_DELAY = 160; // delay from last workspace push -- increase if seeing too many WHOS requests
    private static final int SHORT_DELAY = 80; // delay from last workspace push -- decrease if seeing too many WHOS requests
    private static final int INTERPRETER_DELAY = 40; // delay from interpreter becoming free -- decrease if seeing too many WHOS requests
    
    private static boolean sRegistered = false;
    private static final Timer WORKSPACE_CHANGE_TIMER = new Timer(SHORT_DELAY, null);
    private static final Timer INTERPRETER_FREE_TIMER = new Timer(INTERPRETER_DELAY, null);
    private static volatile WhosInformation sWhosInformation = null;
    
    private static volatile WhosObserver sLatestWhosObserver = null;
    
    private static WorkspaceChange sPreviousWorkspaceChange = null;
    
    /**
     * One above the array-change code (134217728 + 1); it never comes from MATLAB and is only
     * raised internally by doWSChangeReport.
     */
    private static final int FAKE_WS_ARRAY_CHANGE = 134217729; // Not actually passed to MATLAB
    
    
    
    /**
     * Set once MATLAB is shutting down so that no further timer requests
     * are queued up.
     */
    private static volatile boolean sIsMATLABShuttingDown = false;
    
    
    private static long sTimeOfLastUpdate = 0;
    private static int sNumSkippedUpdates = 0;
    
    
    /**
     * Weak references let observers be collected without unregistering; notifyListeners prunes the
     * dead entries.
     */
    private static final List<WeakReference<WorkspaceObserver>> sWorkspaceObservers = new Vector<WeakReference<WorkspaceObserver>>(1);

    private static boolean sSuspended = false;
    
    private static boolean sSimulationRunning = false;


    /**
     * Hide the default constructor; this class only has static members.
     */
    protected MatlabWorkspaceListener() {
    }
    
    
    
    /**
     * Tests that none of the timers in this class are running.
     * This should normally be the case, so we can gracefully exit.
     * 
     * @return true if neither timer is running
     */
    public static boolean testForInactiveTimers() {
        return !WORKSPACE_CHANGE_TIMER.isRunning() && !INTERPRETER_FREE_TIMER.isRunning();
    }
    
    
    
    /**
     * The following words are reserved for communication between the
     * MATLAB worker and this Java class.  If any of these words are
     * used as variables, no WHOS information is requested.
     * 
     * @return words reserved for communication
     */
    public static List<String> getReservedWords() {
        List<String> reservedWords = new ArrayList<String>();
        reservedWords.add("builtin");
        reservedWords.add("workspacefunc");
        return reservedWords;
    }
    
    
    
    /**
     * Registers the observer for notification of workspace changes
     * and immediately forces the workspace to be enqueued for formatting.
     */
    public static void addWorkspaceChangeObserver(WorkspaceObserver observer) {
        if (Matlab.isStandaloneMode()) {
            return;
        }
        addWorkspaceChangeObserverNoUpdate(observer);
        
        // If workspace doesn't exist yet, force a query
        if (sWhosInformation == null) {
            // No WHOS result is cached yet, so a full-workspace query is queued; the observer gets
            // it through the normal notification path.
            waitForInterpreterForWhos(WorkspaceChange.getArrayAllInstance());
        } else {
            // With a cached result, only the new observer is told at once, as a full change.
            observer.workspaceUpdate(WorkspaceChange.getArrayAllInstance(), sWhosInformation);
        }
    }
    
    
    
    /**
     * Registers the observer for notification of workspace changes after
     * the first one without forcing the workspace to be enqueued for
     * formatting.
     */
    public static void addWorkspaceChangeObserverNoUpdate(WorkspaceObserver observer) {
        if (Matlab.isStandaloneMode()) {
            return;
        }
        synchronized (sWorkspaceObservers) {
            boolean wasEmpty = sWorkspaceObservers.isEmpty();
            sWorkspaceObservers.add(new WeakReference<WorkspaceObserver>(observer));
            // Event interests are registered only on the first observer, so they are never
            // registered twice.
            if (wasEmpty) {
                startListeningForWorkspaceEvents();
            }
        }
    }
    
    
    
    /**
     * Unregisters the observer.
     */
    public static void removeWorkspaceChangeObserver(WorkspaceObserver observer) {
        if (Matlab.isStandaloneMode()) {
            return;
        }
        synchronized (sWorkspaceObservers) {
            if (observer != null) {
                for (WeakReference<WorkspaceObserver> observerRef : sWorkspaceObservers) {
                    // Only the first matching entry is removed; a second registration of the same
                    // observer stays.
                    if (observer.equals(observerRef.get())) {
                        sWorkspaceObservers.remove(observerRef);
                        break;
                    }
                }
            }
            // Runs even when nothing was removed, so removing from an empty list stops listening
            // again.
            if (sWorkspaceObservers.isEmpty()) {
                stopListeningForWorkspaceEvents();
            }
        }
    }
    
    
    
    /**
     * Resume listening to and reporting workspace notifications.
     */
    private static void resumeWorkspaceInterests() {
        // Does nothing if not suspended, so repeated resumes never queue extra evals.
        if (!sSuspended || Matlab.isStandaloneMode()) {
            return;
        }
        
        final Runnable runnable = new Runnable() {
            public void run() {
                // Stop if some other thread has already unsuspended.
                if (!sSuspended) {
                    return;
                }
                
                // This must be done first
                sSuspended = false;
                doWSChangeReport();
            }
        };
        
        if (Matlab.isMatlabAvailable() && !sIsMATLABShuttingDown) {
            MatlabMCR lMCR = WorkspaceMCRProvider.getMCRForWorkspaceRefresh();
            // The empty eval ";" completes only once the interpreter is idle, so the resume waits
            // until MATLAB is free.
            lMCR.eval(";", new CompletionObserver() {
                public void completed(int var, Object object) {
                    runnable.run();
                }
            });
        } else {
            runnable.run();
        }
    }
    
    
    
    /**
     * Suspend listening to and reporting workspace notifications.
     */
    private static void suspendWorkspaceInterests() {
        sSuspended = true;
    }
    
    
    
    /**
     * Returns whether workspace listening is suspended or not.
     * 
     * @return suspended or not.
     */
    public static boolean isSuspended() {
        return sSuspended;
    }
    
    
    
    /**
     * Mark whether or not a simulation is underway.
     * Choose longer timer durations if so.
     */
    public static void setSimulationRunning(boolean iSimulationRunning) {
        sSimulationRunning = iSimulationRunning;
    }
    
    
    
    /**
     * Suspend (or restart if false) workspace interests.
     * 
     * @return whether or not interests were suspended before changing state
     */
    public static boolean swl(boolean isSuspended) {
        // Captured before changing state so the caller can restore the earlier setting.
        boolean wasSuspended = sSuspended;
        if (isSuspended) {
            suspendWorkspaceInterests();
        } else {
            resumeWorkspaceInterests();
        }
        return wasSuspended;
    }
    
    
    
    /**
     * Establish listeners for workspace events.
     */
    private static void startListeningForWorkspaceEvents() {
        if (!Matlab.isMatlabAvailable() || Matlab.isStandaloneMode()) {
            return;
        }
        
        // If this is a change in state, we need to register our timer.
        if (!sRegistered) {
            // Listeners and the quit hook are added only once per registration;
            // stopListeningForWorkspaceEvents removes the timer listeners and clears this flag.
            sRegistered = true;
            WORKSPACE_CHANGE_TIMER.setRepeats(false);
            WORKSPACE_CHANGE_TIMER.addActionListener(new WorkspaceChangeTimerCallback());

            INTERPRETER_FREE_TIMER.setRepeats(false);
            INTERPRETER_FREE_TIMER.addActionListener(new InterpreterFreeTimerCallback());

            // Register callback for when MATLAB is going down.
            Runnable quitRunnable = new Runnable() {
                public void run() {
                    sIsMATLABShuttingDown = true;
                    WORKSPACE_CHANGE_TIMER.stop();
                    INTERPRETER_FREE_TIMER.stop();
                }
            };
            Matlab.registerQuitListener(quitRunnable);
        }

        // Each interest is paired with an observer carrying the same code, so recordReceiptOfType
        // can tell the event types apart.
        sInterestCookieScope = MATLAB.registerInterest(3, Integer.MIN_VALUE, new LocalWorkspaceEventObserver(Integer.MIN_VALUE));
        sInterestCookieAdd = MATLAB.registerInterest(3, 1073741824, new LocalWorkspaceEventObserver(1073741824));
        sInterestCookieClear = MATLAB.registerInterest(3, 536870912, new LocalWorkspaceEventObserver(536870912));
        sInterestCookieDelete = MATLAB.registerInterest(3, 268435456, new LocalWorkspaceEventObserver(268435456));
        sInterestCookieArrayChange = MATLAB.registerInterest(3, 134217728, new LocalWorkspaceEventObserver(134217728));
        sInterestCookieArrayAll = MATLAB.registerInterest(3, 1, new LocalWorkspaceEventObserver(1));
    }
    
    
    
    /**
     * Private class for handling workspace change time events.
     */
    private static class WorkspaceChangeTimerCallback implements ActionListener {
        public void actionPerformed(ActionEvent action) {
            workspaceChangeTimerCallback();
        }
    }
    
    
    
    /**
     * Stop listening for workspace notifications.
     */
    private static void stopListeningForWorkspaceEvents() {
        if (MATLAB == null) {
            return;
        }
        
        // Unregister event type request
        MATLAB.unregisterInterest(sInterestCookieScope);
        MATLAB.unregisterInterest(sInterestCookieAdd);
        MATLAB.unregisterInterest(sInterestCookieClear);
        MATLAB.unregisterInterest(sInterestCookieDelete);
        MATLAB.unregisterInterest(sInterestCookieArrayChange);
        MATLAB.unregisterInterest(sInterestCookieArrayAll);
        
        // Stop any timer currently running.
        ActionListener[] listeners = WORKSPACE_CHANGE_TIMER.getActionListeners();
        for (ActionListener listener : listeners) {
            WORKSPACE_CHANGE_TIMER.removeActionListener(listener);
        }
        WORKSPACE_CHANGE_TIMER.stop();
        
        ActionListener[] listeners2 = INTERPRETER_FREE_TIMER.getActionListeners();
        for (ActionListener listener : listeners2) {
            INTERPRETER_FREE_TIMER.removeActionListener(listener);
        }
        INTERPRETER_FREE_TIMER.stop();
        
        sRegistered = false;
    }
    
    
    
    /**
     * Private class for handling workspace change events.
     */
    private static class LocalWorkspaceEventObserver implements CompletionObserver {
        
        private int fType;
        
        LocalWorkspaceEventObserver(int iType) {
            fType = iType;
        }
        
        public void completed(int var, Object object) {
           recordReceiptOfType(fType);
        }
    }
    
    
    
    private static void startWhosQueryForTimer() {
        if (Matlab.isStandaloneMode()) {
            return;
        }
        // Resets the starvation counters that recordReceiptOfType uses to force a query during a
        // burst of events.
        sNumSkippedUpdates = 0;
        sTimeOfLastUpdate = System.currentTimeMillis();
        
        if (hasRecordedReceipts()) {
            WorkspaceLog.println("MatlabWorkspaceListener: starting WHOS request timer");
            
            // Take the received flags and reset them
            boolean tmpADD = sReceivedAdd;
            sReceivedAdd = false;
            boolean tmpALL = sReceivedArrayAll;
            sReceivedArrayAll = false;
            
            boolean tmpSCANGE = sReceivedArrayChange;
            sReceivedArrayChange = false;
            
            boolean tmpCLEAR = sReceivedClear;
            sReceivedClear = false;
            boolean tmpDELETE = sReceivedDelete;
            sReceivedDelete = false;
            boolean tmpSCOPE = sReceivedScope;
            sReceivedScope = false;
            
            boolean tmpFAKE = sReceivedFake;
            sReceivedFake = false;
            
            // A synthetic report is treated as an array change but is marked not to trigger undo.
            if (tmpFAKE) {
                tmpSCANGE = true;
            }
            
            sReceivedANYTHING = false;
        
            WorkspaceChange lChange = WorkspaceChange.getInstance(tmpADD, tmpALL, tmpSCANGE, tmpCLEAR, tmpDELETE, tmpSCOPE);
            if (tmpFAKE) {
                lChange.setUndoTrigger(false);
            }
        
            waitForInterpreterForWhos(lChange);
        }
    }

    
    
    /**
     * Records a workspace event of the given type and (re)starts the change timer.
     */
    private static void recordReceiptOfType(int iType) {
        
        if (sSuspended) {
            WorkspaceLog.println("MatlabWorkspaceListener: ignoring: " + WorkspaceCommands.getEventNameFromCode(iType));
            return;
        }

        String eventName = WorkspaceCommands.getEventNameFromCode(iType);
        if (iType == FAKE_WS_ARRAY_CHANGE) {
            eventName = "FAKE_WS_ARRAY_CHANGE";
       }
        WorkspaceLog.println("MatlabWorkspaceListener: receiving: " + eventName);
        
        // During simulation the delay is fixed at 1 s; otherwise the first event waits 80 ms and
        // later events push it to 160 ms.
        if (sSimulationRunning) {
            // Update only every 1s when Simulink simulation is running
            // in order to keep from slowing down the overall simulation.
            WORKSPACE_CHANGE_TIMER.setDelay(SIMULINK_RUNNING_DELAY);
            WORKSPACE_CHANGE_TIMER.setInitialDelay(SIMULINK_RUNNING_DELAY);
        } else if (WORKSPACE_CHANGE_TIMER.isRunning()) {
            //
            // If the timer is running when we receive a request then increase the delay
            // a bit more, and re-trigger the timer. But, if the delay between now and
            // the last update has gone too long, then try to reset it.
            //
            WorkspaceLog.println("MatlabWorkspaceListener: WORKSPACE_CHANGE_TIMER running, setting LONG_DELAY");
            WORKSPACE_CHANGE_TIMER.setDelay(LONG_DELAY);
            WORKSPACE_CHANGE_TIMER.setInitialDelay(LONG_DELAY);
            // Repeated events keep restarting the timer, so it could be held off forever. After
            // more than 30 skips and over 1 s since the last query, a query is forced.
            sNumSkippedUpdates++;
            long elapsedMillis = System.currentTimeMillis() - sTimeOfLastUpdate;
            if ((elapsedMillis > 1000) && (sNumSkippedUpdates > 30)) {
                // This is an attempt to not starve for updates indefinitely...
                WorkspaceLog.println("MatlabWorkspaceListener: timeDiff (" + eventName + ") = " + elapsedMillis + ", sNumSkippedUpdates = " + sNumSkippedUpdates);
                startWhosQueryForTimer();
            }
        } else {
            //
            // If the timer is not yet running then use the shorter DELAY interval
            // and start the timer.
            //
            WorkspaceLog.println("MatlabWorkspaceListener: WORKSPACE_CHANGE_TIMER not running, setting SHORT_DELAY");
            WORKSPACE_CHANGE_TIMER.setDelay(SHORT_DELAY);
            WORKSPACE_CHANGE_TIMER.setInitialDelay(SHORT_DELAY);
        }
        // Restarted even after a forced query, so a batch still follows once the events settle.
        WORKSPACE_CHANGE_TIMER.restart();
        
        switch (iType) {
        case 1:
            sReceivedArrayAll = true;
            break;
        case 134217728:
            sReceivedArrayChange = true;
            break;
        case 1073741824:
            sReceivedAdd = true;
            break;
        case 268435456:
            sReceivedDelete = true;
            break;
        case 536870912:
            sReceivedClear = true;
            break;
        case Integer.MIN_VALUE:
            sReceivedScope = true;
            break;
        case FAKE_WS_ARRAY_CHANGE:
            sReceivedFake = true;
            break;
        // The timer has already been restarted before an unknown code is found.
        default:
            System.err.println("MatlabWorkspaceListener: Unknown switch case.");
            break;
        }
        sReceivedANYTHING = true;
    }
    
    
    
    /**
     * Timer callback that only fires after some time delay.
     */
    public static void workspaceChangeTimerCallback() {
        if (Matlab.isStandaloneMode()) {
            return;
        }
        // The delay is reset here so the next burst starts from the short interval again, or from
        // 1 s while simulating.
        if (sSimulationRunning) {
            WORKSPACE_CHANGE_TIMER.setDelay(SIMULINK_RUNNING_DELAY);
            WORKSPACE_CHANGE_TIMER.setInitialDelay(SIMULINK_RUNNING_DELAY);
        } else {
            WORKSPACE_CHANGE_TIMER.setDelay(SHORT_DELAY);
            WORKSPACE_CHANGE_TIMER.setInitialDelay(SHORT_DELAY);
        }
        startWhosQueryForTimer();
    }
    
    
    
    /**
     * Find out if any notifications have been recorded.
     * 
     * @return true if some type of notification has been received
     */
    private static boolean hasRecordedReceipts() {
        return sReceivedANYTHING;
    }
    
    
    
    
    
    /*
     * Members for requesting whos information from the interpreter.
     * Callback = WORKSPACE_CHANGE_TIMER ---> INTERPRETER_FREE_TIMER
     */
    
    private static final Object WHOS_COUNT_LOCK = new Object();
    private static int sWaitingForWhosCount = 0;
    protected static final int MAX_WHOS_COUNT = 10;
    
    
    
    /**
     * Returns the number of whos requests issued while waiting for the
     * interpreter to become free.
     * 
     * @return waiting request count
     */
    protected static int getWaitingForWhosCount() {
        synchronized (WHOS_COUNT_LOCK) {
            return sWaitingForWhosCount;
        }
    }
    
    
    
    /**
     * Increment the count recording the number of whos queries that have requested
     * but not yet returned.  Also return if the count has not yet hit the threshold.
     * 
     * @return true if OK to request whos information, false otherwise
     */
    private static boolean incrementAndCheckWaitingForWhosCount() {
        synchronized (WHOS_COUNT_LOCK) {
            sWaitingForWhosCount++;
            // The counter keeps rising past the limit; only InterpreterObserver resets it to zero.
            // Until then, the 11th and later requests issue no eval.
            if (sWaitingForWhosCount > MAX_WHOS_COUNT) {
                return false;
            }
        }
        return true;
    }
    
    
    
    /**
     * Wait until the interpreter is free (i.e. eval() has returned) before issuing the
     * WHOS request.
     */
    private static void waitForInterpreterForWhos(WorkspaceChange lChange) {
        // Merge changes from previous requests not yet serviced.
        sPreviousWorkspaceChange = lChange.merge(sPreviousWorkspaceChange);
        if (!incrementAndCheckWaitingForWhosCount()) {
            return;
        }
        sPostWhosRequestCount++;
        
        // Issue eval() that returns immediately.  When MATLAB finishes this
        // it calls back to our InterpreterObserver to indicate it is finished.
        if (Matlab.isMatlabAvailable() && !sIsMATLABShuttingDown) {
            MatlabMCR lMCR = WorkspaceMCRProvider.getMCRForWorkspaceRefresh();
            // Observer is null, so the WHOS result goes to every registered observer.
            lMCR.eval(";", new InterpreterObserver(new WhosObserver(null, sPreviousWorkspaceChange)));
        }
    }
    
    
    
    /*
     * To assist in unit testing, make it so we can ask how many WHOS requests
     * have been posted.
     */
    private static int sPostWhosRequestCount = 0;

    
    
    /**
     * To assist in unit testing.
     */
    protected static void resetPostWhosRequestCount() {
        sPostWhosRequestCount = 0;
    }

    
    
    /**
     * To assist in unit testing.
     */
    protected static int getPostWhosRequestCount() {
        return sPostWhosRequestCount;
    }
    
    
    
    /**
     * Resets the request counter so that the next workspace notification
     * will be able to start a WHOS request again if it should be so
     * permitted.
     */
    protected static void resetWaitingForWhosCount() {
        synchronized (WHOS_COUNT_LOCK) {
            sWaitingForWhosCount = 0;
        }
    }
    
    
    
    /**
     * When we have detected that the interpreter is free to evaluate our commands,
     * store the whos observer and restart the interpreter-free timer.
     */
    private static class InterpreterObserver implements CompletionObserver {
        
        private WhosObserver whosObserver = null;
        
        InterpreterObserver(WhosObserver iWhosObserver) {
            whosObserver = iWhosObserver;
        }
        
        public void completed(int var, Object object) {
            // The interpreter answered, so requests held back by the limit may proceed again.
            resetWaitingForWhosCount();
            sLatestWhosObserver = whosObserver;
            // Restarting debounces several idle signals into one WHOS request after 40 ms. Only
            // the latest observer, which carries the merged change, is used.
            INTERPRETER_FREE_TIMER.restart();
        }
    }
    
    
    
    /**
     * Requests the WHOS information once the interpreter-free timer fires.
     */
    private static class InterpreterFreeTimerCallback implements ActionListener {
        
        /**
         * Set while the error dialog is open so that no further request
         * is started in the meantime.
         */
        private volatile boolean iShadowedErrorDialogOpen = false;
        
        public void actionPerformed(ActionEvent action) {
            assert Matlab.isMatlabAvailable() : "Timer should not be running in unit tests - refactor if desired.";
            
            // Avoid queuing up requests when MATLAB is going down.
            if (sIsMATLABShuttingDown) {
                return;
            }
            WorkspaceLog.println("MatlabWorkspaceListener: requesting WHOS information from MATLAB");
            
            final WhosObserver localWhosObserver = sLatestWhosObserver;
            sLatestWhosObserver = null;
            // Later events start a new merged change from empty.
            sPreviousWorkspaceChange = null; // will query full workspace
            
            // Runs on the MATLAB thread to check whether a reserved word is used
            // as a variable before requesting the whos information.
            MatlabWorker<Boolean> worker = new MatlabWorker<Boolean>(WorkspaceMCRProvider.getMCRForWorkspaceRefresh()) {
                public Boolean runOnMatlabThread() {
                    return evaluateWorkspace(localWhosObserver);
                }
                public void runOnAWTEventDispatchThread(Boolean errFlag) {
                    // The flag suppresses new workers only while the dialog call is open, and only
                    // if that call blocks.
                    if (errFlag) {
                        // Only allow one error dialog at a time.
                        iShadowedErrorDialogOpen = true;
                        ArrayDialog.showErrorDialog(WorkspaceResources.getBundle().getString("error.variable-corrupts-workspace"));
                        iShadowedErrorDialogOpen = false;
                    }
                }
            };
            // If a dialog is open do not try opening another...
            if (!iShadowedErrorDialogOpen) {
                worker.start();
            }
        }
    }
    
    
    
    /**
     * Checks whether any reserved word is used as a variable; if none is,
     * requests the whos information, which is delivered to the given observer.
     * 
     * @return true if a reserved word is used as a variable
     */
    private static Boolean evaluateWorkspace(CompletionObserver whosObserver) {
        
        boolean illegalTypeFound = false;
        
        try {
            // Check if any of the reserved words(variables) are used by the user.
            List<String> reservedWords = getReservedWords();
            // A reserved name used as a variable would shadow the built-ins in the query command
            // below, so the WHOS request is skipped.
            for (int i = 0; (i < reservedWords.size()) && !sIsMATLABShuttingDown; i++) {
                double lResult[] = (double[]) Matlab.mtFeval("feval", new Object[] { "exist", reservedWords.get(i), "var" }, 1);
                int lExist = (int) lResult[0];
                // exist(...,'var') returns 1 when a variable with that name exists.
                if (lExist == 1) {
                    illegalTypeFound = true;
                    break;
                }
            }
            
        } catch (Exception e) {
        }
        
        if (!illegalTypeFound && Matlab.isMatlabAvailable() && !sIsMATLABShuttingDown) {
            MatlabMCR lMCR = WorkspaceMCRProvider.getMCRForWorkspaceRefresh();
            String lOutput = "workspacefunc('getwhosinformation', builtin('whos'));";  
            // The eval form with "lasterr" as the catch string makes a failing query return its
            // error text, which WhosObserver shows as a String.
            String[] lCommandArray = { lOutput, "lasterr" }; 
            lMCR.feval("eval", lCommandArray, 1, whosObserver);
        }
        
        return illegalTypeFound;
    }
    
    
    
    /**
     * Start up the WHOS request by reporting a workspace change.
     */
    protected static void startWhosQuery() {
        WorkspaceLog.println("MatlabWorkspaceListener: receiving: startWhosQuery request");
        reportWSChange();
    }
    
    
    
    // Force a report only if a change has come in.
    private static boolean sChangeReportPending = false;
    
    
    /**
     * Records a pending change report unless listening is suspended.
     */
    private static void doWSChangeReport() {
        if (sSuspended) {
            return;
        }
        // Reports only when reportWSChange has marked a change; a report deferred by suspension is
        // sent on resume.
        if (!sChangeReportPending) {
            return;
        }
        sChangeReportPending = false;
        recordReceiptOfType(FAKE_WS_ARRAY_CHANGE);
    }
    
    
    
    /**
     * Called to indicate a change has occurred.
     */
    public static void reportWSChange() {
        // Any number of reports before delivery collapse into one synthetic event.
        if (sChangeReportPending) {
            return;
        }
        sChangeReportPending = true;
        doWSChangeReport();
    }

    
    
    /**
     * Called after a call to whos is finished.
     */
    private static class WhosObserver implements CompletionObserver {
        
        private WorkspaceObserver observer = null;
        private WorkspaceChange change = null;
        
        WhosObserver(WorkspaceObserver iObserver, WorkspaceChange iChange) {
            observer = iObserver;
            change = iChange;
        }
        
        public void completed(int var, Object object) {
            // Check to see if get variable command failed and displays
            // the error using the workspace-specific mechanism
            if (object instanceof String) {
                // A String result is the error text from the eval catch branch; the cached
                // workspace is left unchanged.
                ArrayDialog.showErrorDialog((String) object);
                return;
            } else if (object != null && object instanceof WhosInformation) {
                sWhosInformation = (WhosInformation) object;
                WorkspaceLog.println("MatlabWorkspaceListener: received " + sWhosInformation + " from MATLAB");
                notifyListeners(observer, change);
            }
        }
    }
    
    
    
    /**
     * Notifies all listeners of a full workspace change; for use by unit tests.
     */
    public static void notifyListenersForTesting() {
        notifyListeners(null, WorkspaceChange.getArrayAllInstance());
    }
    
    
    
    /**
     * Normally the iObserver is null and all listeners are notified (this is the
     * expected usage).  Otherwise only the given observer is notified.
     * Observers that have been garbage collected are dropped.
     */
    private static void notifyListeners(WorkspaceObserver iObserver, WorkspaceChange iWorkspaceChange) {
        WorkspaceLog.println("MatlabWorkspaceListener: notifying any listeners: " + iWorkspaceChange.toString());
        if (iObserver != null) {
            iObserver.workspaceUpdate(iWorkspaceChange, sWhosInformation);
        } else {
            // Observers are called while the lock is held, so an observer that adds or removes
            // itself on another thread would block until this finishes.
            synchronized(sWorkspaceObservers) {
                Iterator<WeakReference<WorkspaceObserver>> iter = sWorkspaceObservers.iterator();
                while (iter.hasNext()) {
                    WeakReference<WorkspaceObserver> observerRef = iter.next();
                    if (observerRef.get() == null) {
                        iter.remove();
                    } else {
                        observerRef.get().workspaceUpdate(iWorkspaceChange, sWhosInformation);
                    }
                }
            }
        }
    }
}
