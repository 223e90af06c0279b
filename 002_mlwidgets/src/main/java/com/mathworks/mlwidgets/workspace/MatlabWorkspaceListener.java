package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Timer;

/**
 * MatlabWorkspaceListener: listens for workspace events from MATLAB, collects them for a
 * short time, then requests the WHOS information and passes it on to the registered
 * observers.
 */
public class MatlabWorkspaceListener {
    
    /**
     * One Matlab handle serves every registration, eval and feval in this class.
     */
    private static Matlab sMatlab = new Matlab();
    
    /**
     * These hold the cookies from registerInterest so that stopListeningForWorkspaceEvents can
     * unregister the same registrations.
     */
    private static Object sInterestCookieScope = null;
    private static Object sInterestCookieAdd = null;
    private static Object sInterestCookieClear = null;
    private static Object sInterestCookieDelete = null;
    private static Object sInterestCookieArrayAll = null;
    private static Object sInterestCookieArrayChange = null;
    
    /**
     * The per-event flags are read and cleared when a WHOS query starts, so events arriving during
     * a query count toward the next one.
     */
    private static boolean sReceivedScope = false;
    private static boolean sReceivedAdd = false;
    private static boolean sReceivedClear = false;
    private static boolean sReceivedDelete = false;
    private static boolean sReceivedArrayAll = false;
    private static boolean sReceivedArrayChange = false;
    private static boolean sReceivedANYTHING = false;
    
    private static Timer sWorkspaceChangeTimer = null;
    private static Timer sInterpreterFreeTimer = null;
    
    /**
     * The other delays derive from this one: 160 / 2 = 80 ms and 160 / 4 = 40 ms.
     */
    private static final int LONG_DELAY = 160; // 160 milliseconds
    private static final int SHORT_DELAY = LONG_DELAY / 2; // 80 milliseconds
    private static final int INTERPRETER_DELAY = LONG_DELAY / 4; // 40 milliseconds
    
    /**
     * This holds the last WHOS reply. It is never cleared here, so an observer added later gets
     * the last reply received.
     */
    private static WhosInformation sWhosInformation = null;
    
    /**
     * Only one pending WHOS request is kept; a newer one replaces it.
     */
    private static WhosObserver sLatestWhosObserver = null;
    /**
     * Change flags accumulated since the last WHOS request was actually sent to MATLAB.
     */
    private static WorkspaceChange sPreviousWorkspaceChange = null;
    
    /**
     * A Vector keeps duplicates, so an observer added twice is notified twice and must be removed
     * twice.
     */
    private static List<Object> sCompletionObservers = new Vector<Object>(1);
    
    private MatlabWorkspaceListener() {
        
    }
    
    /**
     * Add CompletionObserver to list of classes that want to get notified based on Matlab events.
     * Notification begins only when the first CompletionObserver is added.
     * Notification ends only when the last CompletionObserver is removed.
     * @param observer CompletionObserver
     */
    private static void addObserver(final Object observer) {
        // Listening starts only when the list goes from empty to non-empty.
        boolean first = sCompletionObservers.isEmpty();
        sCompletionObservers.add(observer);
        if (first) {
            startListeningForWorkspaceEvents();
        }
        
        // A new observer is answered at once from the cached reply, reported as an array-all
        // change, or else gets its own WHOS query.
        if (sWhosInformation == null) {
            startWhosQueryForNewObserver(observer);
        } else {
            notifyListener(observer, WorkspaceChange.getArrayAllInstance(), sWhosInformation);
        }
    }
    
    public static void addCompletionObserver(final CompletionObserver observer) {
        addObserver(observer);
    }
    
    
    public static void addWorkspaceChangeObserver(final WorkspaceObserver observer) {
        addObserver(observer);
    }
    
    /**
     * Remove CompletionObserver from list of classes that want to get notified based on
     * Matlab events.  Notification ends only when the last CompletionObserver is removed.
     * @param observer CompletionObserver
     */
    
    private static void removeObserver(final Object observer) {
        // remove drops one occurrence; listening stops only once the list is empty.
        sCompletionObservers.remove(observer);
        if (sCompletionObservers.isEmpty()) {
            stopListeningForWorkspaceEvents();
        }
    }
    
    public static void removeCompletionObserver(final CompletionObserver observer) {
        removeObserver(observer);
    }
    
    
    public static void removeWorkspaceChangeObserver(final WorkspaceObserver observer) {
        removeObserver(observer);
    }
    
    /**
     * Start listening to the MATLAB workspace events. Called when the first observer
     * is added.
     */
    private static void startListeningForWorkspaceEvents() {
        // Timers are created lazily and set to null on stop, so each start after a stop builds
        // fresh ones. Both fire once per restart.
        if (sWorkspaceChangeTimer == null) {
            sWorkspaceChangeTimer = new Timer(SHORT_DELAY, new WorkspaceChangeTimerCallback());
            sWorkspaceChangeTimer.setRepeats(false);
            
            sInterpreterFreeTimer = new Timer(INTERPRETER_DELAY, new InterpreterFreeTimerCallback());
            sInterpreterFreeTimer.setRepeats(false);
        }
        
        // Register interest in all workspace events from Matlab.
        
        // scope change
        sInterestCookieScope = sMatlab.registerInterest(3,
                                                        Integer.MIN_VALUE,
                                                        new LocalWorkspaceEventObserver(Integer.MIN_VALUE));
        
        // add
        sInterestCookieAdd = sMatlab.registerInterest(3,
                                                      1073741824,
                                                      new LocalWorkspaceEventObserver(1073741824));
        
        // clear
        sInterestCookieClear = sMatlab.registerInterest(3,
                                                        536870912,
                                                        new LocalWorkspaceEventObserver(536870912));
        
        // delete
        sInterestCookieDelete = sMatlab.registerInterest(3,
                                                         268435456,
                                                         new LocalWorkspaceEventObserver(268435456));
        
        // array change
        sInterestCookieArrayChange = sMatlab.registerInterest(3,
                                                              134217728,
                                                              new LocalWorkspaceEventObserver(134217728));
        
        // array all
        sInterestCookieArrayAll = sMatlab.registerInterest(3,
                                                           1,
                                                           new LocalWorkspaceEventObserver(1));
        
    }
    
    /**
     * When the WorkspaceChangeTimer times out, we need to wait for MATLAB to finish
     * processing all of the commands we sent to the interpreter. Queue the WHOS
     * request: wait until the interpreter is free before sending the request.
     */
    private static class WorkspaceChangeTimerCallback implements ActionListener {
        
        public void actionPerformed(final ActionEvent evt) {
            workspaceChangeTimerCallback();
        }
    }
    
    /**
     * Unregister interest, tell the Matlab engine that you no longer want to know about
     * changes to the workspace. Called when the last observer is removed.
     */
    private static void stopListeningForWorkspaceEvents() {
        if (sMatlab != null) {
            sMatlab.unregisterInterest(sInterestCookieScope);
            sMatlab.unregisterInterest(sInterestCookieAdd);
            sMatlab.unregisterInterest(sInterestCookieClear);
            sMatlab.unregisterInterest(sInterestCookieDelete);
            sMatlab.unregisterInterest(sInterestCookieArrayChange);
            sMatlab.unregisterInterest(sInterestCookieArrayAll);
            // The timers are stopped after unregistering, so no pending tick starts a WHOS query
            // once listening has ended.
            sWorkspaceChangeTimer.stop();
            sWorkspaceChangeTimer = null;
            sInterpreterFreeTimer.stop();
            sInterpreterFreeTimer = null;
        }
    }
    
    
    /**
     * Observer registered with MATLAB for one type of workspace event; records its receipt.
     */
    private static class LocalWorkspaceEventObserver implements CompletionObserver {
        
        private int fType;
        
        LocalWorkspaceEventObserver(final int type) {
            fType = type;
        }
        
        /**
         * Invoked by MATLAB when the event occurs.
         */
        public void completed(final int witem, final Object arg) {
            // The item code passed by MATLAB is ignored; the type fixed at registration is
            // recorded instead.
            recordReceiptOfType(fType);
        }
    }
    
    
    /**
     * Ask MATLAB for the WHOS information on behalf of a new listener.
     * @param observer
     */
    private static void startWhosQueryForNewObserver(final Object observer) {
        waitForInterpreterForWhos(observer, WorkspaceChange.getArrayAllInstance());
    }
    
    /**
     * Start the ball rolling on getting WHOS information for MATLAB for the
     * time-out callback.
     */
    private static void startWhosQueryForTimer() {
        
        // Does nothing unless an event arrived since the last query started.
        if (hasRecordedReceipts()) {
            WorkspaceLog.println("MatlabWorkspaceListener: starting WHOS request timer");
            
            boolean add = sReceivedAdd;
            sReceivedAdd = false;
            
            boolean arrayAll = sReceivedArrayAll;
            sReceivedArrayAll = false;
            
            boolean arrayChange = sReceivedArrayChange;
            sReceivedArrayChange = false;
            
            boolean clear = sReceivedClear;
            sReceivedClear = false;
            
            boolean delete = sReceivedDelete;
            sReceivedDelete = false;
            
            boolean scope = sReceivedScope;
            sReceivedScope = false;
            
            sReceivedANYTHING = false;
            
            // A null observer means the reply is broadcast to all observers.
            waitForInterpreterForWhos(null, WorkspaceChange.getInstance(add, arrayAll, arrayChange, clear, delete, scope));
        }
        
    }
    
    /**
     * Recording the receipt of a message from MATLAB.
     */
    private static void recordReceiptOfType(final int witem) {
        WorkspaceLog.println("MatlabWorkspaceListener: receiving: " +
                             WorkspaceCommands.getEventNameFromCode(witem));
        
        // Reset the timeout again -- we're still getting messages!
        if (sWorkspaceChangeTimer.isRunning()) {
            sWorkspaceChangeTimer.setDelay(LONG_DELAY);
        }
        // Every event restarts the single-shot timer, so a burst of events produces one WHOS query
        // after the burst goes quiet.
        sWorkspaceChangeTimer.restart();
        
        // Codes other than these six still set sReceivedANYTHING, so they trigger a query with no
        // specific flag set.
        switch (witem) {
            case 1 : { // array all
                sReceivedArrayAll = true;
                break;
            }
            case 134217728 : { // array change
                sReceivedArrayChange = true;
                break;
            }
            case 1073741824 : { // add
                sReceivedAdd = true;
                break;
            }
            case 536870912 : { // clear
                sReceivedClear = true;
                break;
            }
            case 268435456 : { // delete
                sReceivedDelete = true;
                break;
            }
            case Integer.MIN_VALUE : { // scope change
                sReceivedScope = true;
                break;
            }
        }
        
        sReceivedANYTHING = true;
    }
    
    /**
     * When the WorkspaceChangeTimer times out, we need to wait for MATLAB to finish
     * processing all of the commands we sent to the interpreter. Queue the WHOS
     * request: wait until the interpreter is free before sending the request.
     */
    public static void workspaceChangeTimerCallback() {
        // Puts the delay back to SHORT_DELAY for the next burst.
        sWorkspaceChangeTimer.setDelay(SHORT_DELAY);
        startWhosQueryForTimer();
    }
    
    /**
     * Checks to see if we've received any messages from MATLAB since the WHOS
     * request was last sent.
     * @return <b>true</b> if we have received notification of changes to the
     *         workspace in MATLAB; <b>false</b> otherwise.
     */
    private static boolean hasRecordedReceipts() {
        return sReceivedANYTHING;
    }
    
    /**
     * In order to request WHOS information from MATLAB, we need to wait for the
     * interpreter to be free before we request it.
     */
    private static void waitForInterpreterForWhos(final Object completionObserver,
                                                  final WorkspaceChange workspaceChange) {
        // Merging keeps the flags of a request whose WHOS was not sent yet, because its
        // WhosObserver may be replaced before the timer fires.
        sPreviousWorkspaceChange = workspaceChange.merge(sPreviousWorkspaceChange);
        // ";" is a no-op command queued behind pending interpreter work, so its completion means
        // earlier commands have run.
        sMatlab.eval(";", new InterpreterObserver(new WhosObserver(completionObserver,
                                                          sPreviousWorkspaceChange)));
    }
    
    /**
     * Called once the interpreter has processed ";"; remembers the pending WHOS
     * observer and restarts the interpreter-free timer.
     */
    private static class InterpreterObserver implements CompletionObserver {
        
        private WhosObserver lWO;
        
        InterpreterObserver(final WhosObserver whosObserver) {
            lWO = whosObserver;
        }
        
        public void completed(final int witem, final Object arg) {
            sLatestWhosObserver = lWO;
            // Each completion restarts the 40 ms timer, so only the last stored WhosObserver is
            // used.
            if (sInterpreterFreeTimer != null) {
                sInterpreterFreeTimer.restart();
            }
        }
    }
    
    /**
     * When ";" has caused the interpreter to be free, we can fire off a request for
     * the WHOS information from MATLAB.
     */
    private static class InterpreterFreeTimerCallback implements ActionListener {
        
        public void actionPerformed(final ActionEvent evt) {
            WorkspaceLog.println("MatlabWorkspaceListener: requesting WHOS information from MATLAB");
            
            // The observer and the merged change are cleared together, so the next request starts
            // a fresh accumulation.
            WhosObserver whos = sLatestWhosObserver;
            sLatestWhosObserver = null;
            sPreviousWorkspaceChange = null;
            // The single return value reaches the WhosObserver's completed method and is cast
            // there to WhosInformation.
            sMatlab.feval("eval",
                          new String[] {"workspacefunc('getwhosinformation', builtin('whos'));"},
                          1,
                          whos);
        }
    }
    
    /**
     * Sometimes, we just want to ask MATLAB for the workspace changes even when
     * none have officially occurred for fault tolerance in case we actually
     * missed some messages and the code is still out of sync.
     */
    static void startWhosQuery() {
        WorkspaceLog.println("MatlabWorkspaceListener: receiving: startWhosQuery request");
        // This goes through the same debounce timer as a real event and is reported as array all.
        recordReceiptOfType(1);
    }
    
    /**
     * Receives the WHOS information from MATLAB, stores it and notifies either the
     * given observer or all installed listeners.
     */
    private static class WhosObserver implements CompletionObserver {
        
        private Object fCO;
        private WorkspaceChange fWC;
        
        WhosObserver(final Object completionObserver,
                     final WorkspaceChange workspaceChange) {
            fCO = completionObserver;
            fWC = workspaceChange;
        }
        
        public void completed(final int witem, final Object obj) {
            // The reply is cached before notifying, so observers added afterwards receive it too.
            sWhosInformation = (WhosInformation) obj;
            WorkspaceLog.println("MatlabWorkspaceListener: received " + sWhosInformation +
                                 " from MATLAB");
            
            if (fCO == null) {
                notifyListeners(null, fWC, sWhosInformation);
            } else {
                notifyListeners(fCO, fWC, sWhosInformation);
            }
        }
    }
    
    /**
     * Tell the listeners about the change. If a specific completion observer is set, then
     * the completion observer only is notified of the change; otherwise, it is broadcasted
     * to all or the notification list.
     *
     * @param observer if not <b>null</b> then only this completion observer will be notified;
     *                 otherwise, all of the completion observers will be notified.
     * @param workspaceChange a workspace change object
     * @param whos the whos information.
     */
    private static void notifyListeners(final Object observer,
                                        final WorkspaceChange workspaceChange,
                                        final WhosInformation whos) {
        
        WorkspaceLog.println("MatlabWorkspaceListener: notifying any listeners: " +
                             workspaceChange.toString());
        
        // A non-null observer is notified alone; null broadcasts to every registered observer.
        if (observer != null) {
            notifyListener(observer, workspaceChange, whos);
        } else {
            for (final Object o : sCompletionObservers) {
                notifyListener(o, workspaceChange, whos);
            }
        }
    }
    
    private static void notifyListener(final Object observer,
                                       final WorkspaceChange workspaceChange,
                                       final WhosInformation whos) {
        // A WorkspaceObserver receives the full change. Any other observer must be a
        // CompletionObserver and receives the change summarized as an int, with an empty string as
        // its argument.
        if (observer instanceof WorkspaceObserver) {
            ((WorkspaceObserver) observer).workspaceUpdate(workspaceChange, whos);
        } else {
            ((CompletionObserver) observer).completed(workspaceChange.summarizeAsInt(), "");
        }
    }
    
}
