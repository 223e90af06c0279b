/*
 * Holds the message-service channel paths for the editor's debugger bridge, grouped by direction.
 * DebuggerInstaller subscribes to the Requests and Actions paths and publishes on the Events
 * paths.
 */
package com.mathworks.mde.editor.plugins.editordataservice.debug;

/*
 * 
 * Container for debug channel name mapping
 */
public class DebugChannels {
    /**
     * Queries that make the installer republish the current debugger state, call stack or stop-if
     * conditions.
     */
    public static class Requests
    {
        public static final String DEBUGGER_STATE_REQUEST = "/editor/debugger/debugger-state-request";
        public static final String STACK_REQUEST = "/editor/debugger/stack-request";
        public static final String DEBUG_STOP_IF_STATUS_REQUEST = "/editor/debugger/debug-stop-if-status-request";
    }
    
    /**
     * Published payloads: the state change carries isDebugging, the stack change carries stack,
     * currentIndex, lineNumbers and fullFileNames, dbstop carries fileName and lineNumber, and the
     * stop-if event carries dbStopConditions.
     */
    public static class Events
    {
        public static final String DEBUGGER_STATE_CHANGE = "/editor/debugger/debugger-state-change";
        public static final String STACK_CHANGE = "/editor/debugger/stack-change";
        public static final String DBSTOP_EVENT = "/editor/debugger/dbstop";
        public static final String DBCONT_EVENT = "/editor/debugger/dbcont";
        public static final String DEBUG_STOP_CONDITIONS_EVENT = "/editor/debugger/debug-stop-if";
    }
    
    public static class Actions
    {
        public static final String CONTINUE = "/editor/debugger/debug-continue";
        public static final String PAUSE = "/editor/debugger/debug-pause";
        public static final String STEP = "/editor/debugger/debug-step";
        public static final String STEP_IN = "/editor/debugger/debug-step-in";
        public static final String STEP_OUT = "/editor/debugger/debug-step-out";
        public static final String EXIT = "/editor/debugger/debug-exit";
        public static final String STACK_UPDOWN = "/editor/debugger/stack-up-down";
        public static final String STOP_IF_ERROR = "/editor/debugger/debug-stop-if-error";
        public static final String STOP_IF_WARNING = "/editor/debugger/debug-stop-if-warning";
        public static final String STOP_IF_NAN_INF = "/editor/debugger/debug-stop-if-nan-inf";
    }
}
