// Stand-in for the host engine's Java interface (com.mathworks.jmi.Matlab): runs each command through GNU Octave (octave-cli).
package com.mathworks.jmi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static calls whose names start with "mt" run synchronously on the engine thread (the caller waits)
 * and throw MatlabException when the command fails. Instance calls (eval, feval, ...) are
 * asynchronous: they are queued to the engine thread and tell their CompletionObserver or
 * MatlabListener the status (0 = success) and the result (the output text, or the value(s) when
 * nargout &gt; 0, or the error message on failure).
 */
public class Matlab {

    public static final int ERROR = 1;

    private static final List<MatlabListener> sListeners = new CopyOnWriteArrayList<>();
    private static final List<Runnable> sQuitListeners = new CopyOnWriteArrayList<>();
    private static final List<Callable<Boolean>> sExitStartPredicates = new CopyOnWriteArrayList<>();
    private static final List<Callable<Boolean>> sExitPredicates = new CopyOnWriteArrayList<>();
    private static final List<Callable<Boolean>> sExitCanceledPredicates = new CopyOnWriteArrayList<>();
    private static final List<Runnable> sReadyRunnables = new ArrayList<>();
    // Ready unless a desktop start is under way (OctaveEngine.startup until OctaveEngine.ready).
    private static volatile boolean sReady = true;

    public Matlab() {
    }

    // ------------------------------------------------------------------ questions

    public static boolean isMatlabAvailable() {
        return OctaveEngine.isAvailable();
    }

    public static boolean isStandaloneMode() {
        return false;
    }

    public static boolean isStudentVersion() {
        return false;
    }

    public static boolean isSimulinkAvailable() {
        return false;
    }

    /** The engine's root folder (the stand-in's own, with the data files read under it), or "" without an engine. */
    public static String matlabRoot() {
        return isMatlabAvailable() ? OctaveEngine.root() : "";
    }

    /** Memory options in megabytes, taken from this Java VM. */
    public static double nativeGetMemOpt(String option) {
        Runtime rt = Runtime.getRuntime();
        long mb = 1024L * 1024L;
        if (option != null && option.contains("Ini")) return rt.totalMemory() / mb;
        if (option != null && option.contains("MinMax")) return 64;
        return rt.maxMemory() / mb;
    }

    /** The status part of a completion code: 0 means the request succeeded. */
    public static int getExecutionStatus(int code) {
        int low = code & 0xFFFF;
        return low != 0 ? low : (code != 0 ? ERROR : 0);
    }

    // ------------------------------------------------------------------ threads and readiness

    public static void whenMatlabIdle(Runnable r) {
        OctaveEngine.whenIdle(r);
    }

    /** Runs r on the engine thread once the engine is ready (at once, except while the desktop starts). */
    public static void whenMatlabReady(Runnable r) {
        synchronized (sReadyRunnables) {
            if (!sReady) {
                sReadyRunnables.add(r);
                return;
            }
        }
        OctaveEngine.post(r);
    }

    /** The engine's ready event (fired by the start): runs everything that waited for it. */
    public static void setReady() {
        List<Runnable> todo;
        synchronized (sReadyRunnables) {
            sReady = true;
            todo = new ArrayList<>(sReadyRunnables);
            sReadyRunnables.clear();
        }
        for (Runnable r : todo) OctaveEngine.post(r);
    }

    public static boolean isReady() {
        return sReady;
    }

    /** A start is under way: whenMatlabReady work waits for setReady. */
    static void setStarting() {
        synchronized (sReadyRunnables) {
            sReady = false;
        }
    }

    // ------------------------------------------------------------------ listeners and exit

    public static void addListener(MatlabListener l) {
        sListeners.add(l);
    }

    static void fireEvent(MatlabEvent e) {
        for (MatlabListener l : sListeners) l.matlabEvent(e);
    }

    public static void registerQuitListener(Runnable r) {
        sQuitListeners.add(r);
    }

    public static void registerExitStartPredicate(Callable<Boolean> c) {
        sExitStartPredicates.add(c);
    }

    public static void registerExitPredicate(Callable<Boolean> c) {
        sExitPredicates.add(c);
    }

    public static void registerExitCanceledPredicate(Callable<Boolean> c) {
        sExitCanceledPredicates.add(c);
    }

    /**
     * Asks the exit predicates (start, then exit); when all agree runs the quit listeners and
     * returns true, else tells the canceled predicates and returns false.
     */
    public static boolean requestExit() {
        boolean ok = all(sExitStartPredicates) && all(sExitPredicates);
        if (!ok) {
            all(sExitCanceledPredicates);
            return false;
        }
        for (Runnable r : sQuitListeners) r.run();
        return true;
    }

    private static boolean all(List<Callable<Boolean>> predicates) {
        boolean ok = true;
        for (Callable<Boolean> c : predicates) {
            try {
                ok &= !Boolean.FALSE.equals(c.call());
            } catch (Exception e) {
                ok = false;
            }
        }
        return ok;
    }

    public static void nativeFastExit(String reason) {
        System.err.println(reason);
        Runtime.getRuntime().halt(0);
    }

    // ------------------------------------------------------------------ licensing (always refuses)

    /** The licensing stand-in: no product license is ever granted. */
    public static boolean mtSendLicenseCheck(String[] products) {
        return false;
    }

    public static void LMKeepAlive() {
    }

    // ------------------------------------------------------------------ synchronous calls

    public static Object mtEval(String command) throws Exception {
        return mtEval(command, 0);
    }

    public static Object mtEval(String command, int nargout) throws Exception {
        OctaveEngine.Result r = OctaveEngine.evalValue(command, nargout);
        if (nargout <= 0) Interests.workspaceChanged();
        return value(r);
    }

    public static Object mtEvalNoBreakpoints(String command, int nargout) throws Exception {
        return mtEval(command, nargout);
    }

    public static Object mtFeval(String function, Object[] args, int nargout) throws Exception {
        OctaveEngine.Result r = OctaveEngine.feval(function, args, nargout);
        if (nargout <= 0) Interests.workspaceChanged();
        return value(r);
    }

    public static Object mtFevalNoBreakpoints(String function, Object[] args, int nargout) throws Exception {
        return mtFeval(function, args, nargout);
    }

    public static Object mtFevalForDebug(String function, Object[] args, int nargout) throws Exception {
        return mtFeval(function, args, nargout);
    }

    /** As mtFeval, and what the call prints goes to the console (the Command Window). */
    public static Object mtFevalConsoleOutput(String function, Object[] args, int nargout) throws Exception {
        OctaveEngine.Result r = OctaveEngine.feval(function, args, nargout);
        OctaveEngine.toConsole(r);
        return value(r);
    }

    static Object value(OctaveEngine.Result r) throws MatlabException {
        if (r.failed) throw new MatlabException(r.errorMessage());
        return r.values == null ? r.output : r.value();
    }

    // ------------------------------------------------------------------ asynchronous calls

    public void eval(String command) {
        command(() -> OctaveEngine.eval(command), false, null, null);
    }

    /** A command (a Variables editor's Insert, say): the workspace interests hear of it; an empty statement (a wait for the engine) tells none. */
    public void eval(String command, CompletionObserver observer) {
        if (command.matches("[\\s;]*")) request(() -> OctaveEngine.eval(command), false, observer, null);
        else command(() -> OctaveEngine.eval(command), false, observer, null);
    }

    public void eval(String command, MatlabListener listener) {
        request(() -> OctaveEngine.eval(command), false, null, listener);
    }

    public void evalConsoleOutput(String command) {
        request(() -> OctaveEngine.eval(command), true, null, null);
    }

    public void evalConsoleOutput(String command, CompletionObserver observer) {
        request(() -> OctaveEngine.eval(command), true, observer, null);
    }

    public void evalConsoleOutput(String command, MatlabListener listener) {
        request(() -> OctaveEngine.eval(command), true, null, listener);
    }

    public void evalNoOutput(String command) {
        command(() -> OctaveEngine.eval(command), false, null, null);
    }

    public void evalNoOutput(String command, int flags) {
        command(() -> OctaveEngine.eval(command), false, null, null);
    }

    public void evalNoOutput(String command, CompletionObserver observer) {
        command(() -> OctaveEngine.eval(command), false, observer, null);
    }

    public void feval(String function, Object[] args, CompletionObserver observer) {
        request(() -> OctaveEngine.feval(function, args, 1), false, observer, null);
    }

    public void feval(String function, Object[] args, int nargout, CompletionObserver observer) {
        request(() -> OctaveEngine.feval(function, args, nargout), false, observer, null);
    }

    public void feval(String function, Object[] args, int nargout, MatlabListener listener) {
        request(() -> OctaveEngine.feval(function, args, nargout), false, null, listener);
    }

    public void fevalConsoleOutput(String function, Object[] args) {
        request(() -> OctaveEngine.feval(function, args, 0), true, null, null);
    }

    public void fevalConsoleOutput(String function, Object[] args, int nargout, CompletionObserver observer) {
        request(() -> OctaveEngine.feval(function, args, nargout), true, observer, null);
    }

    public void fevalConsoleOutput(String function, Object[] args, int nargout, MatlabListener listener) {
        request(() -> OctaveEngine.feval(function, args, nargout), true, null, listener);
    }

    public void fevalNoOutput(String function, Object[] args) {
        command(() -> OctaveEngine.feval(function, args, 0), false, null, null);
    }

    /** Registers an observer for engine events of a category (3 = workspace); returns the cookie for unregisterInterest. */
    public Object registerInterest(int category, int events, CompletionObserver observer) {
        return Interests.register(category, events, observer);
    }

    public void unregisterInterest(Object cookie) {
        Interests.unregister(cookie);
    }

    public void interrupt() {
        OctaveEngine.interrupt();
        fireEvent(new MatlabEvent(1, 0, null));
    }

    /**
     * A request that runs a command (rather than asking for a value): the workspace interests hear
     * of it afterwards, since its variables may have changed. Queries don't tell them, so the
     * Workspace browser's own whos query does not set off another one.
     */
    static void command(Callable<OctaveEngine.Result> call, boolean console, CompletionObserver observer,
                        MatlabListener listener) {
        request(() -> {
            OctaveEngine.Result r = call.call();
            Interests.workspaceChanged();
            return r;
        }, console, observer, listener);
    }

    /** Queues a request on the engine thread and reports its end to the observer or listener. */
    static void request(Callable<OctaveEngine.Result> call, boolean console, CompletionObserver observer,
                        MatlabListener listener) {
        OctaveEngine.post(() -> {
            OctaveEngine.Result r;
            try {
                r = call.call();
            } catch (Exception e) {
                r = null;
            }
            if (r == null) return;
            if (console) OctaveEngine.toConsole(r);
            int status = r.failed ? ERROR : 0;
            Object result = r.failed ? r.errorMessage() : (r.values == null ? r.output : r.value());
            if (observer != null) observer.completed(status, result);
            if (listener != null) listener.matlabEvent(new MatlabEvent(MatlabEvent.COMPLETION, status, result));
        });
    }
}
