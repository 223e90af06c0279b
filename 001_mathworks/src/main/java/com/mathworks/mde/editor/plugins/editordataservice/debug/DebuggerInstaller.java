/*
 * Connects the MATLAB debugger to the message service so that editor clients can follow and drive
 * debugging. The first instance constructed installs debugger listeners and channel subscriptions
 * under a static lock; later instances install nothing while it stays installed, and only the
 * installing instance tears them down in dispose. Request channels cause state to be republished,
 * and action channels run debugger actions, stack moves or stop-if toggles. The listeners publish
 * events when the debug mode, stack, stop location or stop conditions change. Debug mode from the
 * observer is kept in a static flag and combined with DebuggerManager's own state.
 */
package com.mathworks.mde.editor.plugins.editordataservice.debug;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.mde.editor.EditorPauseAction;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlservices.debug.breakpoint.GlobalBreakpoint;
import com.mathworks.mlservices.debug.breakpoint.GlobalBreakpointState;
import com.mathworks.mlwidgets.debug.MatlabDebuggerActions;
import com.mathworks.mlwidgets.stack.StackInfoRegistry;
import com.mathworks.util.Disposable;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;
import com.mathworks.widgets.debug.DebuggerManager;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/*
 * 
 * Installs live debugger for editor
 */
public class DebuggerInstaller implements Disposable {

    /**
     * Set by the static shutdown listener; once it is true, new instances skip installation. It is
     * volatile so that constructors on other threads see the listener's write.
     */
    private static volatile boolean sIsShutdown = false;

    static {
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            public void actionPerformed(String eventName) {
                sIsShutdown = true;
            }
        });
    }

    private MessageService fMessageService;
    /**
     * Key names placed in published event maps, which clients read by these exact strings.
     */
    private static final String IS_DEBUGGING_KEY = "isDebugging";
    private static final String FILENAME_KEY = "fileName";
    private static final String LINE_NUMBER_KEY = "lineNumber";
    private static final String DEBUG_STOP_CONDITIONS_KEY = "dbStopConditions";
    private static final String STACK_WORKSPACE_NAMES_KEY = "stack";
    private static final String STACK_CURRENT_INDEX_KEY = "currentIndex";
    private static final String STACK_LINE_NUMBERS_KEY = "lineNumbers";
    private static final String STACK_FILE_NAMES_KEY = "fullFileNames";

    /**
     * True while some instance has its listeners installed; it is read and written only under
     * sLock.
     */
    private static boolean sInitialized = false;
    private static final Object sLock = new Object();
    /**
     * Guarded by sLock; true only for the instance that installed the listeners and subscriptions.
     */
    private boolean fInstalled = false;
    /**
     * Shared evaluator that runs stack-level change commands.
     */
    private static MatlabMCR sMatlab = new MatlabMCR();

    /**
     * Debug mode from the last doDebugMode call, kept separately from DebuggerManager's state.
     */
    private static volatile boolean sDebugging = false;
    
    private final DebuggerManager.DebuggerManagerStateListener fDebuggerManagerStateListener = 
            createDebuggerManagerStateListener();
    /**
     * Listener objects are made for every instance but registered only by the installing one, so
     * dispose must remove these same objects.
     */
    private final StackInfoRegistry.StackInfoChange fDebuggerStackInfoListener = new StackCallback();
    private final MatlabDebugObserver fDebugStateListener = new DebugStateListener(); 
    
    /**
     * Maps each channel path to its subscriber. It is filled and subscribed at install and
     * unsubscribed and cleared in dispose, and it stays empty for instances that never install.
     */
    private final HashMap<String, Subscriber> fSubscribers = new HashMap<String, Subscriber>();
    
    public DebuggerInstaller() {
        // no listeners during shutdown or in standalone mode
        if (!sIsShutdown && !Matlab.isStandaloneMode()) {
            // If an ExceptionInInitializerError escapes before installation finishes, sInitialized
            // stays false, so a later instance can try again.
            try {
                initializeListeners();
            } catch (ExceptionInInitializerError e) {
                // ignored; the listeners stay uninstalled
            }
        }
    }
    
    private void initializeListeners() {
        // The static flag allows only one installation across all instances until the installing
        // instance is disposed.
        synchronized (sLock) {
            if (sInitialized == false) {
                // The service must be fetched first, because the subscribe loop and every publish
                // method use this field.
                fMessageService = MessageServiceFactory.getMessageService();
                DebuggerManager.addDebugManagerStateListener(fDebuggerManagerStateListener);
                MatlabDebugServices.addDefaultObserverListener(fDebugStateListener);
                StackInfoRegistry.addListener(fDebuggerStackInfoListener);
            
                fSubscribers.put(DebugChannels.Requests.DEBUGGER_STATE_REQUEST, debuggerStateRequestSubscriber());
                fSubscribers.put(DebugChannels.Requests.STACK_REQUEST, debuggerStackRequestSubscriber());
                fSubscribers.put(DebugChannels.Requests.DEBUG_STOP_IF_STATUS_REQUEST, createDBStopIfStatusRequestSubscriber());

                // Set up subscribers for debugger actions
                fSubscribers.put(DebugChannels.Actions.CONTINUE, createDebuggerActionSubscriber(DebuggerManager.getInstance().getContinueActionNoEcho()));
                // Pause uses the editor's own pause action; the other step actions are
                // DebuggerManager's no-echo variants.
                fSubscribers.put(DebugChannels.Actions.PAUSE, createDebuggerActionSubscriber(EditorPauseAction.getAction()));
                fSubscribers.put(DebugChannels.Actions.STEP, createDebuggerActionSubscriber(DebuggerManager.getInstance().getStepActionNoEcho()));
                fSubscribers.put(DebugChannels.Actions.STEP_IN, createDebuggerActionSubscriber(DebuggerManager.getInstance().getStepInActionNoEcho()));
                fSubscribers.put(DebugChannels.Actions.STEP_OUT, createDebuggerActionSubscriber(DebuggerManager.getInstance().getStepOutActionNoEcho()));
                fSubscribers.put(DebugChannels.Actions.EXIT, createDebuggerActionSubscriber(DebuggerManager.getInstance().getExitDebugAction()));
                fSubscribers.put(DebugChannels.Actions.STACK_UPDOWN, debuggerStackUpDownSubscriber());
                fSubscribers.put(DebugChannels.Actions.STOP_IF_ERROR, createToggleDBStopIfErrorSubscriber());
                fSubscribers.put(DebugChannels.Actions.STOP_IF_WARNING, createToggleDBStopIfWarningSubscriber());
                fSubscribers.put(DebugChannels.Actions.STOP_IF_NAN_INF, createToggleDBStopIfNanInfSubscriber());
                
                for (String subscriberName : fSubscribers.keySet()) {
                    fMessageService.subscribe(subscriberName, fSubscribers.get(subscriberName));
                }
                
                // Publishes the initial state after the subscriptions exist, so clients learn
                // whether debugging is already active.
                publishDebuggerChange();
                sInitialized = true;
                fInstalled = true;
            }
        }
    }
    
    public void dispose() {
        synchronized (sLock) {
            // fInstalled limits teardown to the installing instance, so disposing any other
            // instance does nothing.
            if (sInitialized && fInstalled) {
                MatlabDebugServices.removeDefaultObserverListener(fDebugStateListener);
                DebuggerManager.removeDebugManagerStateListener(fDebuggerManagerStateListener);
                StackInfoRegistry.removeListener(fDebuggerStackInfoListener);

                for (String subscriberName : fSubscribers.keySet()) {
                    fMessageService.unsubscribe(subscriberName, fSubscribers.get(subscriberName));
                }

                // Clearing the map and both flags lets a later instance reinstall.
                fSubscribers.clear();

                sInitialized = false;
                fInstalled = false;
            }
        }
    }
    
    private Subscriber createDebuggerActionSubscriber(final Action debugAction)
    {
        return new Subscriber()
        {
            @Override
            public void handle(Message message)
            {
                // The message content is ignored, and the action runs with a null event.
                debugAction.actionPerformed(null);
            }
        };
    }
    
    private Subscriber debuggerStateRequestSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                publishDebuggerChange();
            }
        };
    }
    
    private void publishDebuggerChange() {
        Map<String, Object> debuggingState = new HashMap<String, Object>();
        // Debugging is reported as true if either DebuggerManager or the last doDebugMode call
        // says so.
        debuggingState.put(IS_DEBUGGING_KEY, DebuggerManager.isDebugging() || DebuggerInstaller.isDebugging());
        fMessageService.publish(DebugChannels.Events.DEBUGGER_STATE_CHANGE, debuggingState);
    }
    
    private void publishDBStop(String fileName, int lineNumber) {
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(FILENAME_KEY, fileName);
        eventData.put(LINE_NUMBER_KEY, lineNumber);
        fMessageService.publish(DebugChannels.Events.DBSTOP_EVENT, eventData);
    }
    
    private void publishDBCont() {
        HashMap<String, Object> eventData = new HashMap<String, Object>();
        fMessageService.publish(DebugChannels.Events.DBCONT_EVENT, eventData);
    }
    
    private Subscriber debuggerStackUpDownSubscriber() {
        return new Subscriber() {

            @Override
            public void handle(Message message) {
                final Map<String, Object> data = (Map<String, Object>) message.getData();
                // The delta arrives as a Double and intValue truncates it, so 1.0 becomes 1 and
                // 0.7 becomes 0. A zero delta sends no command; a nonzero one becomes a
                // stack-level change command evaluated in MATLAB.
                final int deltaValue = ((Double) data.get("deltaValue")).intValue();
                if (deltaValue != 0) {
                    final String stackLevelChangeCommand = MatlabDebugServices.getStackLevelChangeCommand(deltaValue);
                    sMatlab.evalNoOutput(stackLevelChangeCommand, 1024);
                }
            }
        };
    }
    
    private Subscriber debuggerStackRequestSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                MatlabDebugServices.StackInfo stackInfo = StackInfoRegistry.getLastStackInfo();
                formatAndPublishStackInfo(stackInfo);
            }
        };
    }
    
    /**
     * Sends each stack change through the same formatting path as explicit stack requests.
     */
    private class StackCallback implements StackInfoRegistry.StackInfoChange {
        public void stackChanged(MatlabDebugServices.StackInfo stackInfo) {
            formatAndPublishStackInfo(stackInfo);
        }
    }
    
    private void formatAndPublishStackInfo(MatlabDebugServices.StackInfo stackInfo) {
        String[] workspaceNames;
        int currentIndex;
        int[] lineNumbers;
        String[] fullFileNames;
        
        // With no stack info, clients get empty arrays and a current index of -1.
        if (stackInfo == null) {
            publishStackChange(new String[0], -1, new String[0], new int[0]);
            return;
        }

        // The rename below reads the last element of workspaceNames, so non-null stack info is
        // expected to hold at least one name.
        workspaceNames = stackInfo.getWorkspaceNames();
        fullFileNames = stackInfo.getFullFilenames();
        currentIndex = stackInfo.getCurrentEntryIndex();
        lineNumbers = stackInfo.getLineNumbers();
        
        // callstack returns base workspace that is encased in angle brackets.
        // MATLAB calls this stack/ws "Base"
        if (workspaceNames[workspaceNames.length - 1].equals("<Base>")) {
            workspaceNames[workspaceNames.length - 1] = "Base";
        }
        
        publishStackChange(workspaceNames, currentIndex, fullFileNames, lineNumbers);
    }
    
    private void publishStackChange(String [] workspaceNames, int currentIndex, 
                                    String [] fullFileNames, int[] lineNumbers) {
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(STACK_WORKSPACE_NAMES_KEY, workspaceNames);
        eventData.put(STACK_CURRENT_INDEX_KEY, currentIndex);
        eventData.put(STACK_LINE_NUMBERS_KEY, lineNumbers);
        eventData.put(STACK_FILE_NAMES_KEY, fullFileNames);
        fMessageService.publish(DebugChannels.Events.STACK_CHANGE, eventData);
    }
    
    private void publishDBStopConditions(int dbStopConditions) {
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(DEBUG_STOP_CONDITIONS_KEY, dbStopConditions);
        fMessageService.publish(DebugChannels.Events.DEBUG_STOP_CONDITIONS_EVENT, eventData);
    }
    
    private Subscriber createToggleDBStopIfErrorSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                // The Boolean payload is passed straight to apply; any other payload type throws a
                // ClassCastException. The two sibling toggles follow the same pattern.
                final boolean dbStopIfErrorStatus = ((Boolean) message.getData()).booleanValue();
                GlobalBreakpoint.createIfError().apply(dbStopIfErrorStatus, null);
            }
        };
    }
    
    private Subscriber createToggleDBStopIfWarningSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                final boolean dbStopIfWarningStatus = ((Boolean) message.getData()).booleanValue();
                GlobalBreakpoint.createIfWarning().apply(dbStopIfWarningStatus, null);
            }
        };
    }
    
    private Subscriber createToggleDBStopIfNanInfSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                final boolean dbStopIfNanInf = ((Boolean) message.getData()).booleanValue();
                GlobalBreakpoint.createIfNanInf().apply(dbStopIfNanInf, null);
            }
        };
    }
    
    private Subscriber createDBStopIfStatusRequestSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                // The request gets no reply until the breakpoint state is initialized; after that,
                // all stop-if flags are published as one bitwise int.
                if (GlobalBreakpointState.isInitialized()) {
                    publishDBStopConditions(GlobalBreakpointState.getBitwiseState());
                }
            }
        };
    }
    
    private DebuggerManager.DebuggerManagerStateListener createDebuggerManagerStateListener() {
        return new DebuggerManager.DebuggerManagerStateListener() {
            @Override
            public void stateUpdated(
                DebuggerManager.DebuggerTransition transition, Class<? extends DebuggerActions> clazz) 
            {
                // Transitions reported for MatlabDebuggerActions are skipped; every other actions
                // class republishes the debugging state.
                if (MatlabDebuggerActions.class.equals(clazz)) {
                    return;
                }
                publishDebuggerChange();
            }
        };
    }

    /**
     * Turns MATLAB debug-observer callbacks into published events.
     */
    private class DebugStateListener extends MatlabDebugAdapter {
        @Override
        public void doDebugMode(boolean status) {
            // The static flag is updated before publishing so that the published state includes
            // the new mode.
            DebuggerInstaller.setInDebugMode(status);
            publishDebuggerChange();
        }

        @Override
        public void doDBStop(String fileName, int lineNumber) {
            publishDBStop(fileName, lineNumber);
        }

        @Override
        public void doDBCont() {
            publishDBCont();
        }
        
        @Override
        public void doStopConditions(int stopConditions) {
            // Publishes in the same bitwise form that the status request sends.
            publishDBStopConditions(stopConditions);
        }
    }
    
    /**
     * Reflects only doDebugMode reports, not DebuggerManager's state.
     */
    public static boolean isDebugging() {
        return sDebugging;
    }

    private static void setInDebugMode(final boolean debugMode) {
        sDebugging = debugMode;
    }
}
