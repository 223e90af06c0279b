// Stand-in for the desktop services layer (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

public class MatlabDebugServices {
    /** The call stack where the engine stopped: its frames, innermost first, then the base workspace. */
    public static class StackInfo {
        private final String[] fFiles, fNames;
        private final int[] fLines;
        private final int fCurrent;
        public StackInfo() { this(null, null, null, 0); }
        StackInfo(String[] files, int[] lines, String[] names, int current) { fFiles = files; fLines = lines; fNames = names; fCurrent = current; }
        public int getCurrentEntryIndex() { return fCurrent; }
    public java.lang.String[] getFullFilenames() { return fFiles; }
    public int[] getLineNumbers() { return fLines; }
    public java.lang.String[] getWorkspaceNames() { return fNames; }
}
    /** True while the engine waits at its keyboard or debug prompt. */
    public static boolean isDebugging() { return com.mathworks.jmi.OctaveEngine.getDebugLoop() != null; }
    /** Runs a debugger command (1 step, 2 step in, 3 step out, 4 continue, 5 quit, 8 clear all, 11 quit all) without showing it; its output goes to the console. */
    public static void dbCommandNoEcho(int code) {
        final String command = dbCommandText(code);
        if (command != null) com.mathworks.jmi.OctaveEngine.post(() -> com.mathworks.jmi.OctaveEngine.consoleEval(command));
    }

    /** Runs a debugger command as if typed in the Command Window. */
    public static void dbCommand(int code) {
        String command = dbCommandText(code);
        if (command != null) MLExecuteServices.executeCommand(command);
    }

    private static String dbCommandText(int code) {
        switch (code) {
            case 1: return "dbstep";
            case 2: return "dbstep in";
            case 3: return "dbstep out";
            case 4: return "dbcont";
            case 5: return "dbquit";
            case 8: return "dbclear all";
            case 11: return "dbquit all";
            default: return null;
        }
    }
    public static boolean isMWDebugOverride() { return false; }
    private static final java.util.List<MatlabDebugObserver> sObservers = new java.util.concurrent.CopyOnWriteArrayList<MatlabDebugObserver>();
    private static boolean sEngineHooked;

    /**
     * The observer hears the engine's debugger: entering it (at a breakpoint or keyboard) gives
     * doDebugMode(true) and doDBStop(file, line); leaving it gives doDBCont and doDebugMode(false).
     */
    public static synchronized void addDefaultObserverListener(com.mathworks.mlservices.MatlabDebugObserver observer) {
        if (!sEngineHooked) {
            sEngineHooked = true;
            com.mathworks.mvm.eventmgr.EventMgr.get().addMvmListener(
                    new com.mathworks.mvm.eventmgr.MvmListener<com.mathworks.mvm.eventmgr.prompt.DebugLoopEvent>() {
                        public void mvmChanged(com.mathworks.mvm.eventmgr.prompt.DebugLoopEvent e) {
                            boolean entered = e.getState() == com.mathworks.mvm.eventmgr.prompt.DebugLoopEvent.LoopState.ENTERED;
                            for (MatlabDebugObserver o : sObservers) {
                                if (entered) {
                                    o.doDebugMode(true);
                                    o.doDBStop(stopFile(), com.mathworks.jmi.OctaveEngine.getStopLine());
                                } else {
                                    o.doDBCont();
                                    o.doDebugMode(false);
                                }
                            }
                        }
                    }, com.mathworks.mvm.eventmgr.prompt.DebugLoopEvent.class);
        }
        if (observer != null) sObservers.add(observer);
    }

    private static volatile DebugEventTranslator sTranslator;

    /** The engine hands over the translator that its debugger's events pass through (a live script's run forwards its file's). */
    public static void setDebugEventTranslator(DebugEventTranslator translator) { sTranslator = translator; }

    public static DebugEventTranslator getDebugEventTranslator() { return sTranslator; }

    /** The file the engine stopped in, as the translator forwards the stop event (its path in "string"). */
    public static String stopFile() {
        DebugEventTranslator t = sTranslator;
        if (t == null) return com.mathworks.jmi.OctaveEngine.getStopFile();
        com.mathworks.services.message.MWMessage stop = new com.mathworks.services.message.MWMessage();
        stop.put("eventid", STOP_EVENT);
        stop.put("string", com.mathworks.jmi.OctaveEngine.getStopFile());
        return (String) t.translate(stop).get("string");
    }

    /** The id of the debugger's stop event. */
    private static final int STOP_EVENT = 16777216;

    public static void removeDefaultObserverListener(com.mathworks.mlservices.MatlabDebugObserver observer) { sObservers.remove(observer); }
    /** The preference that the Debug menu toggles (on unless turned off). */
    public static boolean isGraphicalDebuggingEnabled() { return com.mathworks.services.Prefs.getBooleanPref("EditorGraphicalDebugging", true); }
    /** True while the engine waits at the prompt of a keyboard statement (not at a breakpoint). */
    public static boolean isMatlabKeyboardMode() { return com.mathworks.jmi.OctaveEngine.getDebugLoop() == com.mathworks.mvm.eventmgr.prompt.InputRequester.KEYBOARD_PROMPT; }
    private static final java.util.List<MatlabPauseObserver> sPauseObservers = new java.util.concurrent.CopyOnWriteArrayList<MatlabPauseObserver>();

    public static void addDefaultPauseObserverListener(com.mathworks.mlservices.MatlabPauseObserver observer) { if (observer != null) sPauseObservers.add(observer); }

    public static void removeDefaultPauseObserverListener(MatlabPauseObserver observer) { sPauseObservers.remove(observer); }

    /** Tells the pause observers that a pause was asked for. */
    public static void firePause() { for (MatlabPauseObserver o : sPauseObservers) o.doPause(); }
    private static volatile boolean sPausing;

    /** True from a pause request until the engine starts its next command. */
    public static boolean isMatlabPausing() { return sPausing; }
    /** Queues the request on the engine; the observer hears 0 and the value, or 1 and the error message. */
    @SuppressWarnings("unchecked")
    public static java.lang.Object submitRequest(com.mathworks.mvm.MVM mvm, com.mathworks.mvm.exec.MatlabFevalRequest request, com.mathworks.jmi.CompletionObserver observer) {
        final com.mathworks.mvm.exec.FutureFevalResult<Object> f = mvm.getExecutor().submit((com.mathworks.mvm.exec.MatlabFevalRequest<Object>) request);
        f.runWhenDone(() -> {
            if (observer == null) return;
            try {
                observer.completed(0, f.get());
            } catch (Exception e) {
                observer.completed(com.mathworks.jmi.Matlab.ERROR, e.getMessage());
            }
        });
        return f;
    }
    /**
     * Sets a breakpoint (a PositionalBreakpoint; its condition, disabled marker included, from its
     * getWrappedExpression when it has one) in the engine: dbstop at its line of its file's function,
     * which must be on the engine's path. The observer hears 0, or the error status and message.
     */
    public static void setBreakpoint(java.lang.Object breakpoint, com.mathworks.jmi.CompletionObserver observer) {
        breakpointCommand("dbstop", breakpoint, observer);
    }

    /** Clears a breakpoint (a PositionalBreakpoint) in the engine; observer, when a CompletionObserver, hears the outcome. */
    public static java.lang.Object clearBreakpoint(java.lang.Object breakpoint, java.lang.Object observer) {
        breakpointCommand("dbclear", breakpoint, observer instanceof com.mathworks.jmi.CompletionObserver ? (com.mathworks.jmi.CompletionObserver) observer : null);
        return null;
    }

    private static void breakpointCommand(String verb, Object breakpoint, final com.mathworks.jmi.CompletionObserver observer) {
        com.mathworks.mlservices.debug.breakpoint.PositionalBreakpoint b = (com.mathworks.mlservices.debug.breakpoint.PositionalBreakpoint) breakpoint;
        String name = b.getFile().getName();
        if (name.lastIndexOf('.') > 0) name = name.substring(0, name.lastIndexOf('.'));
        String condition = "";
        if (verb.equals("dbstop")) {
            try {
                Object c = b.getClass().getMethod("getWrappedExpression").invoke(b);
                if (c != null) condition = c.toString().trim();
            } catch (ReflectiveOperationException e) {
                // a breakpoint without a condition
            }
        }
        // Octave's dbstop answers the lines it set, which at the prompt would become ans: it is called with an output.
        // The condition runs through jmi_bpcond, which gives the frame back the ans that the condition's value replaced.
        final String command = verb.equals("dbstop") ? "jmi_b__ = dbstop ('in', '" + name + "', 'at', '" + b.getOneBasedLineNumber() + "'"
                + (condition.isEmpty() ? "" : ", 'if', '" + ("jmi_bpcond ('" + condition.replace("'", "''") + "')").replace("'", "''") + "'") + "); clear jmi_b__"
                : verb + " in " + name + " at " + b.getOneBasedLineNumber();
        com.mathworks.jmi.OctaveEngine.post(() -> {
            com.mathworks.jmi.OctaveEngine.Result r = com.mathworks.jmi.OctaveEngine.eval(command);
            if (observer != null) observer.completed(r.failed ? com.mathworks.jmi.Matlab.ERROR : 0, r.failed ? r.errorMessage() : null);
        });
    }
    public static java.lang.Object requeryBreakpoints(java.lang.String fileName) { return null; }
    /** The engine answers for its stops when it is there and not busy with another command. */
    public static boolean isInitialized() { return com.mathworks.jmi.OctaveEngine.isAvailable() && !com.mathworks.jmi.OctaveEngine.isBusy(); }
    /** The engine's stop if error (Octave's dbstatus): 0 never, 1 always, 2 only for its identifiers. */
    public static int getStopIfErrorState() { return stopIfState("error"); }
    public static int getStopIfWarningState() { return stopIfState("warning"); }
    /** The engine has no NaN/Inf stop. */
    public static int getStopIfNanInfState() { return 0; }
    public static int getStopIfCaughtErrorState() { return stopIfState("caught error"); }

    /** From the lines of dbstatus: "stop if error" alone, or followed by an identifier; a busy engine can't answer. */
    private static int stopIfState(String condition) {
        if (!isInitialized()) throw new IllegalStateException("the engine is busy");
        String listed = "\n" + com.mathworks.jmi.OctaveEngine.eval("dbstatus").output + "\n";
        return listed.contains("\nstop if " + condition + "\n") ? 1 : listed.contains("\nstop if " + condition + " ") ? 2 : 0;
    }
    /** The command that moves the engine's workspace levels frames up the stack (down when negative); "" for 0. */
    public static java.lang.String getStackLevelChangeCommand(int levels) { return levels > 0 ? "dbup " + levels : levels < 0 ? "dbdown " + (-levels) : ""; }
    public static boolean isBlacklisted(java.lang.Object fileName) { return false; }

    /** The engine's call stack where a debugger stops; null while it is not stopped in a function. */
    /** The stack from the engine's dbstack frames ("file TAB line TAB name" each); the current one is where the engine last stopped. */
    public static StackInfo createStackInfo(Object origin) {
        Object[] frames = origin instanceof String ? new Object[] {origin} : origin instanceof Object[] ? (Object[]) origin : null;
        if (frames == null || frames.length == 0) return null;
        int n = frames.length + 1, current = 0;
        String[] files = new String[n], names = new String[n];
        int[] lines = new int[n];
        for (int i = frames.length - 1; i >= 0; i--) {
            String[] f = String.valueOf(frames[i]).split("\t", 3);
            files[i] = f[0];
            lines[i] = Integer.parseInt(f[1].trim());
            names[i] = f.length > 2 ? f[2] : f[0];
            if (files[i].equals(com.mathworks.jmi.OctaveEngine.getStopFile()) && lines[i] == com.mathworks.jmi.OctaveEngine.getStopLine()) current = i;
        }
        files[n - 1] = "";
        names[n - 1] = "<Base>";
        return new StackInfo(files, lines, names, current);
    }

    private static final java.util.Map<String, String[]> sStopIfIds = new java.util.concurrent.ConcurrentHashMap<String, String[]>();

    /** Nothing needs preparing before the debug services answer. */
    public static void initialize() {
    }

    /** Asks the engine for the call stack; the observer gets it (null when the engine is not stopped in the debugger). */
    public static void executeDBStack(Object mvm, final com.mathworks.jmi.CompletionObserver observer) {
        com.mathworks.jmi.OctaveEngine.post(() -> observer.completed(0, isDebugging() ? com.mathworks.jmi.OctaveEngine.evalValue(
                "arrayfun (@(f) sprintf ('%s\t%d\t%s', f.file, f.line, f.name), dbstack (), 'UniformOutput', false)", 1).value() : null));
    }

    /** Asks the running command to pause: the pause observers hear it, then the engine is interrupted. */
    public static void doPause() {
        if (!sPausing) {
            com.mathworks.jmi.OctaveEngine.addStateListener(new com.mathworks.jmi.OctaveEngine.StateListener() {
                public void busy(String command) { sPausing = false; com.mathworks.jmi.OctaveEngine.removeStateListener(this); }
                public void idle() { }
            });
        }
        sPausing = true;
        firePause();
        com.mathworks.jmi.OctaveEngine.interrupt();
    }

    public static String[] getStopIfErrorIdentifiers() {
        return sStopIfIds.getOrDefault("error", new String[0]).clone();
    }

    public static String[] getStopIfWarningIdentifiers() {
        return sStopIfIds.getOrDefault("warning", new String[0]).clone();
    }

    public static String[] getStopIfCaughtErrorIdentifiers() {
        return sStopIfIds.getOrDefault("caught error", new String[0]).clone();
    }

    /** The owner of a stop-if request (none is needed here). */
    public MatlabDebugServices(Object owner) {
    }

    /**
     * The "stop if" settings to send to the engine together: for errors, caught errors and warnings a
     * state (0 never, 1 always, 2 only for the identifiers) and the identifiers; for NaN or Inf a state.
     */
    public class MatlabStopIf {
        private final java.util.List<String> fCommands = new java.util.ArrayList<String>();

        private void add(String condition, int state, String[] ids) {
            fCommands.add("dbclear if " + condition);
            sStopIfIds.put(condition, state == 2 && ids != null ? ids.clone() : new String[0]);
            if (state == 1) fCommands.add("dbstop if " + condition);
            else if (state == 2 && ids != null) for (String id : ids) fCommands.add("dbstop if " + condition + " " + id);
        }

        public void setStopIfError(int state, String[] ids) {
            add("error", state, ids);
        }

        public void setStopIfCaughtError(int state, String[] ids) {
            add("caught error", state, ids);
        }

        public void setStopIfWarning(int state, String[] ids) {
            add("warning", state, ids);
        }

        /** The engine has no NaN/Inf stop: the request is kept out. */
        public void setStopIfNanInf(int state) {
        }

        public void sendToMATLAB() {
            for (String c : fCommands) MLExecuteServices.consoleEval(c);
        }
    }

    /** Forwards the debugger's events for one file to another (implemented by the live editor). */
    public interface DebugEventTranslator {
        /** The event with its file path forwarded (the same message, changed in place, or another). */
        com.mathworks.services.message.MWMessage translate(com.mathworks.services.message.MWMessage message);
    }

    /** A breakpoint as the debugger reports it: its line, the index of an anonymous function on that line (0 for none) and its condition. */
    public static class BreakpointInfo {
        private final int lineNumber;
        private final int anonIndex;
        private final String condition;

        public BreakpointInfo(int lineNumber, int anonIndex, String condition) {
            this.lineNumber = lineNumber;
            this.anonIndex = anonIndex;
            this.condition = condition;
        }

        public int getLineNumber() { return lineNumber; }
        public int getAnonIndex() { return anonIndex; }
        public String getCondition() { return condition; }
    }
}
