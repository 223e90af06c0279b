// Stand-in for the host engine itself: one lazily started GNU Octave process (octave-cli) driven through pipes on a single engine thread.
package com.mathworks.jmi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The engine behind the jmi.Matlab, MatlabMCR, NativeMatlab and MVM stand-ins. Each command runs on
 * the one engine thread: it is written to Octave's standard input wrapped in try/catch, then a
 * sentinel line is printed on stdout and on stderr; everything before the sentinels is the
 * command's output and error text. Values of feval calls are written by a small Octave function
 * (jmi_put) in a tagged text form and turned into Java values (String, double[], boolean[],
 * String[], Object[]).
 *
 * For the Command Window: run typed input with consoleEval (on the engine thread, e.g. through
 * post), show what addConsoleListener's listeners receive, and take busy/idle from
 * addStateListener (that is where MLExecutionEvents come from). Matlab.evalConsoleOutput and the
 * MVM requests without writers print to the same console listeners.
 */
public final class OctaveEngine {

    /** Receives the text that a console command prints (the Command Window shows it). */
    public interface ConsoleListener {
        void consoleOutput(String text, boolean isError);
    }

    /** Told when the engine starts a console command and when it is back at the prompt after it. */
    public interface StateListener {
        void busy(String command);
        void idle();
    }

    /** The outcome of one command. */
    public static final class Result {
        public final String output;
        public final String error;
        public final boolean failed;
        public final Object[] values;

        Result(String output, String error, boolean failed, Object[] values) {
            this.output = output;
            this.error = error;
            this.failed = failed;
            this.values = values;
        }

        /** The error message without Octave's "error: " prefix. */
        public String errorMessage() {
            String e = error;
            int i = e.indexOf("error: ");
            if (i >= 0) e = e.substring(i + 7);
            int code = e.indexOf("\n>>> ");
            if (code >= 0) e = e.substring(0, code);
            return e.trim().replaceAll("\\s*\n\\s*", " ");
        }

        public Object value() {
            if (values == null || values.length == 0) return null;
            return values.length == 1 ? values[0] : values;
        }
    }

    /** An object that lives in the engine (a classdef instance that engine code returned); passed back, it is that object. */
    public static final class EngineObject {
        final int fId;

        EngineObject(int id) {
            fId = id;
        }

        @Override
        public String toString() {
            return "engine object " + fId;
        }
    }

    private static final String RESULT_MARK = "<<jmi-result>>";
    private static final String FAILED_MARK = "<<jmi-failed>>";
    private static final LinkedBlockingQueue<Runnable> sQueue = new LinkedBlockingQueue<>();
    private static final List<ConsoleListener> sConsoleListeners = new CopyOnWriteArrayList<>();
    private static final List<StateListener> sStateListeners = new CopyOnWriteArrayList<>();
    private static final List<Runnable> sIdleRunnables = new ArrayList<>();
    private static volatile Thread sThread;
    private static volatile boolean sBusy;
    private static volatile Boolean sAvailable;
    private static String sExecutable;

    private static Process sProcess;
    private static Writer sIn;
    private static StreamPump sOut;
    private static StreamPump sErr;
    private static int sCounter;

    private OctaveEngine() {
    }

    // ---------------------------------------------------------------- availability

    /** The octave-cli program, from the property octave.cli, the variable OCTAVE_CLI or the PATH. */
    public static synchronized String executable() {
        if (sExecutable == null) {
            String p = System.getProperty("octave.cli", System.getenv("OCTAVE_CLI"));
            if (p == null || p.isEmpty()) {
                p = "octave-cli";
                String path = System.getenv("PATH");
                if (path != null) {
                    for (String dir : path.split(File.pathSeparator)) {
                        File f = new File(dir, "octave-cli");
                        if (f.canExecute()) {
                            p = f.getPath();
                            break;
                        }
                    }
                }
            }
            sExecutable = p;
        }
        return sExecutable;
    }

    /** True when octave-cli can be found (an absolute path that runs, or a program on the PATH). */
    public static boolean isAvailable() {
        Boolean a = sAvailable;
        if (a == null) {
            File f = new File(executable());
            a = f.isAbsolute() && f.canExecute();
            sAvailable = a;
        }
        return a;
    }

    // ---------------------------------------------------------------- listeners

    public static void addConsoleListener(ConsoleListener l) {
        sConsoleListeners.add(l);
    }

    public static void removeConsoleListener(ConsoleListener l) {
        sConsoleListeners.remove(l);
    }

    public static void addStateListener(StateListener l) {
        sStateListeners.add(l);
    }

    public static void removeStateListener(StateListener l) {
        sStateListeners.remove(l);
    }

    /** Shows a console command's output and errors to the console listeners; the workspace may have changed. */
    public static void toConsole(Result r) {
        if (!r.output.isEmpty()) {
            for (ConsoleListener l : sConsoleListeners) l.consoleOutput(r.output, false);
        }
        if (!r.error.isEmpty()) {
            for (ConsoleListener l : sConsoleListeners) l.consoleOutput(r.error, true);
        }
        Interests.workspaceChanged();
        MatlabPath.refresh();
    }

    public static boolean isBusy() {
        return sBusy;
    }

    /** Fires an event on the MVM event manager (to the listeners of its class). */
    public static void fire(Object event) {
        com.mathworks.mvm.eventmgr.EventMgr.get().fire(event);
    }

    /** The engine is back at its prompt: the idle event, then the input request event. */
    public static void fireIdle() {
        fire(new com.mathworks.jmi.idlebusy.MatlabIdleBusyStatusEvent(false));
        fire(new com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent(
                com.mathworks.mvm.eventmgr.prompt.InputRequester.COMMAND_PROMPT));
    }

    /** A desktop start begins: work given to whenMatlabReady waits for {@link #ready()}. */
    public static void startup() {
        Matlab.setStarting();
    }

    /**
     * The engine's ready event (fired once by the start): what waited in whenMatlabReady runs, the
     * state listeners hear the engine idle, the idle/busy and input request listeners likewise.
     */
    public static void ready() {
        Matlab.setReady();
        for (StateListener l : sStateListeners) l.idle();
        fireIdle();
    }

    // ---------------------------------------------------------------- the engine thread

    public static boolean isEngineThread() {
        return Thread.currentThread() == sThread;
    }

    private static synchronized void ensureThread() {
        if (sThread != null) return;
        Thread t = new Thread(() -> {
            while (true) {
                Runnable r;
                try {
                    r = sQueue.take();
                } catch (InterruptedException e) {
                    continue;
                }
                try {
                    r.run();
                } catch (Throwable x) {
                    x.printStackTrace();
                }
                if (sQueue.isEmpty()) runIdleRunnables();
            }
        }, "Engine thread (octave-cli)");
        t.setDaemon(true);
        sThread = t;
        t.start();
    }

    /**
     * On the engine thread: runs the queued engine work until done says so (so code that the
     * engine thread waits for, e.g. on the Swing thread, may itself call the engine meanwhile).
     * Elsewhere: just waits until done.
     */
    public static void pumpUntil(java.util.function.BooleanSupplier done) {
        while (!done.getAsBoolean()) {
            try {
                if (isEngineThread()) {
                    Runnable r = sQueue.poll(10, java.util.concurrent.TimeUnit.MILLISECONDS);
                    if (r != null) r.run();
                } else {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (Throwable x) {
                x.printStackTrace();
            }
        }
    }

    /** On the engine thread: runs the engine work queued so far. */
    public static void runPending() {
        if (!isEngineThread()) return;
        Runnable r;
        while ((r = sQueue.poll()) != null) {
            try {
                r.run();
            } catch (Throwable x) {
                x.printStackTrace();
            }
        }
    }

    /** Posts a task to the engine thread. */
    public static void post(Runnable r) {
        ensureThread();
        sQueue.add(r);
    }

    /** Runs a task on the engine thread and waits for it (directly when already on it). */
    public static <T> T call(Callable<T> c) throws Exception {
        if (isEngineThread()) return c.call();
        FutureTask<T> f = new FutureTask<>(c);
        post(f);
        try {
            return f.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) throw (Exception) cause;
            throw e;
        }
    }

    /** Runs r once the engine has no more queued work (at once, on the engine thread, if idle). */
    public static void whenIdle(Runnable r) {
        synchronized (sIdleRunnables) {
            sIdleRunnables.add(r);
        }
        post(() -> { });
    }

    private static void runIdleRunnables() {
        List<Runnable> todo;
        synchronized (sIdleRunnables) {
            todo = new ArrayList<>(sIdleRunnables);
            sIdleRunnables.clear();
        }
        for (Runnable r : todo) {
            try {
                r.run();
            } catch (Throwable x) {
                x.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------- commands

    /**
     * Runs a command as typed at the console, on the engine thread (the caller waits): the state
     * listeners hear busy and idle, the console listeners get its output and errors.
     */
    public static Result consoleEval(String command) {
        try {
            return call(() -> {
                for (StateListener l : sStateListeners) l.busy(command);
                try {
                    Result r = run(command, liveFunctions(command) + "eval(" + literal(command) + ");", 0, true);
                    toConsole(r);
                    return r;
                } finally {
                    for (StateListener l : sStateListeners) l.idle();
                }
            });
        } catch (Exception e) {
            return new Result("", "error: " + e.getMessage() + "\n", true, null);
        }
    }

    /**
     * Octave looks in no .mlx file: the definitions of the live functions (.mlx files holding a
     * function) that the command or a defined live function's code names, each found first in the current folder or on
     * the path, from their files.
     */
    private static String liveFunctions(String command) {
        StringBuilder definitions = new StringBuilder();
        List<String> folders = new ArrayList<>(java.util.Arrays.asList(MatlabPath.getPath()));
        folders.add(0, MatlabPath.getCWD());
        List<String> names = new ArrayList<>(java.util.Arrays.asList(command.split("\\W+")));
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            for (String folder : name.matches("[A-Za-z]\\w*") && names.indexOf(name) == i ? folders : new ArrayList<String>()) {
                File live = new File(folder, name + ".mlx");
                if (new File(folder, name + ".m").isFile()) break;
                if (!live.isFile()) continue;
                try {
                    String code = com.mathworks.services.mlx.OpcUtils.getMATLABCode(com.mathworks.services.mlx.MlxFileUtils.read(live));
                    if (!code.trim().startsWith("function")) break;
                    definitions.append("eval(").append(literal(code)).append(");");
                    names.addAll(java.util.Arrays.asList(code.split("\\W+")));
                } catch (IOException e) {
                    // an unreadable file defines nothing: the command answers as without it
                }
                break;
            }
        }
        return definitions.toString();
    }

    /** Evaluates a command string as typed at the prompt; its output is returned. */
    public static Result eval(String command) {
        return run(command, "eval(" + literal(command) + ");", 0);
    }

    /** Evaluates an expression and returns up to nargout of its values. */
    public static Result evalValue(String expression, int nargout) {
        if (nargout <= 0) return eval(expression);
        // Embedded rather than eval'd: Octave's "r = eval(...)" would also set ans.
        return run(expression, outputs(nargout) + " = " + statement(expression) + "\n;", nargout);
    }

    /**
     * An expression without its closing semicolons, ended by a line break in the command (so a
     * trailing comment ends there too).
     */
    private static String statement(String expression) {
        String e = expression.trim();
        while (e.endsWith(";")) e = e.substring(0, e.length() - 1).trim();
        return e.replace("\r\n", "\n");
    }

    /** Calls a function with Java arguments and returns nargout values. */
    public static Result feval(String function, Object[] args, int nargout) {
        // Octave's feval finds no package function by its dotted name: the call is made directly.
        if ("feval".equals(function) && args != null && args.length > 0 && args[0] instanceof String && ((String) args[0]).contains("."))
            return feval((String) args[0], java.util.Arrays.copyOfRange(args, 1, args.length), nargout);
        // The host answers a publish with the published document's file, which its caller opens.
        if (nargout <= 0 && "mdbpublish".equals(function)) return feval(function, args, 1);
        Object[] method = JavaValues.callMethod(function, args);
        if (method != null) return new Result("", "", false, method);
        String helper = HostFunctions.helperExpression(function, args);
        if (helper != null) return HostFunctions.run(helper, args, nargout);
        if ("eval".equals(function) && nargout > 0 && args != null && (args.length == 1 || args.length == 2)
                && args[0] instanceof String && (args.length == 1 || args[1] instanceof String)) {
            // Embedded rather than eval'd: Octave's "r = eval(...)" would also set ans.
            String outs = outputs(nargout);
            String body = outs + " = " + statement((String) args[0]) + "\n;";
            if (args.length == 2) body = "try, " + body + " catch, " + outs + " = " + statement((String) args[1]) + "\n; end;";
            return run((String) args[0], body, nargout);
        }
        StringBuilder call = new StringBuilder(function).append('(');
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) call.append(", ");
                call.append(toOctave(args[i]));
            }
        }
        call.append(')');
        // A value that the desktop asks for leaves the workspace's ans as it was, whether or not the call fails (Octave's which, for one, sets the caller's ans);
        // not while stopped, where the statements around the call would move the stopped frame.
        String body = nargout > 0 ? outputs(nargout) + " = " + call + ";" : call + ";";
        if (nargout > 0 && sDebugLoop == null) body = "jmi_ans__ = exist('ans', 'var'); if jmi_ans__, jmi_ansv__ = ans; end; unwind_protect, " + body
                + " unwind_protect_cleanup, if jmi_ans__, ans = jmi_ansv__; elseif exist('ans', 'var'), clear ans; end; clear jmi_ans__ jmi_ansv__; end_unwind_protect;";
        // A call without outputs shows its answer the way the prompt does (ans = ...).
        if (nargout <= 0) body = "eval(" + literal(call.toString()) + ");";
        return run(call.toString(), body, nargout);
    }

    private static String outputs(int n) {
        StringBuilder b = new StringBuilder("[");
        for (int i = 1; i <= n; i++) b.append(i > 1 ? ", " : "").append("jmi_r").append(i).append("__");
        return b.append(']').toString();
    }

    private static Result run(String label, String body, int nargout) {
        return run(label, body, nargout, false);
    }

    private static Result run(String label, String body, int nargout, boolean console) {
        try {
            return call(() -> {
                Result r = runOnThread(label, body, nargout, console);
                if (BREAKPOINT_COMMAND.matcher(body).find()) Interests.breakpointsChanged();
                return r;
            });
        } catch (Exception e) {
            return new Result("", "error: " + e.getMessage() + "\n", true, null);
        }
    }

    /** A command that may set or clear breakpoints (the debug interests hear of the change). */
    private static final java.util.regex.Pattern BREAKPOINT_COMMAND =
            java.util.regex.Pattern.compile("\\b(dbstop|dbclear)\\b|internal\\.matlab\\.desktop\\.editor\\.");

    private static final java.util.regex.Pattern STOP_IF_COMMAND = java.util.regex.Pattern.compile("\\bdb(stop|clear|status)\\b");

    private static Result runOnThread(String label, String body, int nargout, boolean console) {
        java.util.regex.Matcher javaCall = JAVA_STATEMENT.matcher(label);
        if (javaCall.matches()) {
            // A statement that names a Java static method is that Java call, as jmi_call makes it; posted, it runs once its
            // poster has returned, as the host's queue takes it (the Swing thread's event that posted it ends first).
            java.awt.EventQueue.invokeLater(() -> post(() -> {
                try {
                    JavaValues.invoke(javaCall.group(1), javaCall.group(2), new Object[0]);
                } catch (RuntimeException e) {
                    toConsole(new Result("", "error: " + e.getMessage() + "\n", true, null));
                }
            }));
            return new Result("", "", false, null);
        }
        // The desktop is asked before an exit runs; when it refuses, the exit is dropped.
        if (isExitCommand(label) && !Matlab.requestExit()) return new Result("", "", false, null);
        if (!isAvailable()) {
            return new Result("", "error: the engine (octave-cli) is not installed; cannot run: " + label + "\n", true, null);
        }
        sBusy = true;
        fire(new com.mathworks.jmi.idlebusy.MatlabIdleBusyStatusEvent(true));
        try {
            ensureProcess();
            StringBuilder put = new StringBuilder();
            if (nargout > 0) {
                put.append(" fprintf(1, '\\n%s\\n', '").append(RESULT_MARK).append("');");
                for (int i = 1; i <= nargout; i++) put.append(" jmi_put(jmi_r").append(i).append("__);");
                put.append(" clear");
                for (int i = 1; i <= nargout; i++) put.append(" jmi_r").append(i).append("__");
                put.append(';');
            }
            String tried = "try, " + body + put + " catch, fprintf(2, 'error: %s\\n%s\\n', lasterr(), '" + FAILED_MARK + "'); end";
            // Under dbstop if error (or warning) a console command runs outside the try, so an uncaught error stops where
            // it happened (not at the debug prompt, where a compound statement would move the stopped frame's line).
            boolean untried = console && sDebugLoop == null;
            // A try restores dbstop if error (and warning) at its end, so dbstop and dbclear run outside it (and dbstatus,
            // which inside a try lists neither).
            boolean stopIf = nargout <= 0 && STOP_IF_COMMAND.matcher(label).find();
            String[] raw = exchange(stopIf ? body : untried ? "if debug_on_error() || debug_on_warning(), " + body + " else, " + tried + " end" : tried);
            String out = raw[0];
            String err = raw[1];

            boolean failed = err.contains(FAILED_MARK + "\n") || err.trim().startsWith("error: parse error")
                    || ((stopIf || (untried && sDebugLoop == null)) && ("\n" + err).contains("\nerror: "));
            if (failed) err = err.replace(FAILED_MARK + "\n", "");
            Object[] values = null;
            int mark = out.indexOf("\n" + RESULT_MARK + "\n");
            if (mark >= 0) {
                String tagged = out.substring(mark + RESULT_MARK.length() + 2);
                out = out.substring(0, mark);
                if (!failed) values = ValueReader.readAll(tagged, nargout);
            }
            return new Result(out, err, failed, values);
        } catch (IOException e) {
            Process ended = sProcess;
            stopProcess();
            if (ended != null && isExitCommand(label)) {
                // The user ended the engine (exit/quit), which the desktop allowed: the host ends with it.
                try {
                    ended.waitFor(5, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException x) {
                    Thread.currentThread().interrupt();
                }
                System.exit(ended.isAlive() ? 0 : ended.exitValue());
            }
            return new Result("", "error: the engine (octave-cli) stopped: " + e.getMessage() + "\n", true, null);
        } finally {
            sBusy = false;
            fireIdle();
        }
    }

    /** Writes one command line and reads stdout and stderr up to the sentinels. */
    private static String[] exchange(String line) throws IOException {
        String sentinel = "<<jmi-done-" + (++sCounter) + ">>";
        sIn.write(line + "\n");
        // No if/while here: at the debug prompt a compound statement moves the stopped frame's line (dbstack).
        // jmi_bpcond gives the frame back the ans that a breakpoint's condition replaced.
        sIn.write("jmi_bpcond(); fprintf(1, '\\n%s\\n', '" + sentinel + "'); fprintf(2, '\\n%s\\n', '" + sentinel
                + "'); jmi_f__ = fflush(stdout) + fflush(stderr); clear jmi_f__\n");
        sIn.flush();
        String out = sOut.readUntil("\n" + sentinel + "\n");
        String err = sErr.readUntil("\n" + sentinel + "\n");
        java.util.regex.Matcher stop = STOPPED.matcher(out + "\n" + err);
        boolean stopped = stop.find();
        if (stopped) {
            sStopFile = stop.group(3);
            sStopLine = Integer.parseInt(stop.group(2));
        }
        // The Java calls that the engine code posted are made before a stop is told.
        StringBuilder failures = new StringBuilder();
        out = ValueReader.runPosted(out, failures);
        // A stop in a live script's run file (forwarded to the live script) is told as a stop in the live script, without the runner's frame.
        String forwarded = stopped ? com.mathworks.mlservices.MatlabDebugServices.stopFile() : sStopFile;
        if (!forwarded.equals(sStopFile)) {
            err = LIVE_SCRIPT_RUNNER.matcher(err.replace(sStopFile, forwarded)).replaceAll("");
        }
        return new String[] {debugPrompts(out, stopped), err + failures};
    }

    private static final java.util.regex.Pattern LIVE_SCRIPT_RUNNER =
            java.util.regex.Pattern.compile("(?m)^\\s+evaluateLiveScript at line \\d+.*\n");

    private static final String KEYBOARD_PROMPT = "keyboard> ";
    private static final String DEBUG_PROMPT = "debug> ";
    private static volatile com.mathworks.mvm.eventmgr.prompt.InputRequester sDebugLoop;
    private static final java.util.regex.Pattern NESTED_PROMPT = java.util.regex.Pattern.compile("^\\[\\d+\\](?=(debug|keyboard)> )|\\[\\d+\\](?=(debug|keyboard)> $)");

    /**
     * At a breakpoint or keyboard() Octave prints its own prompt before each line it reads: the
     * prompts are taken out of the output, and entering or leaving that loop fires a DebugLoopEvent
     * (a step that stops at another line leaves and enters it).
     */
    private static String debugPrompts(String out, boolean stopped) {
        com.mathworks.mvm.eventmgr.prompt.InputRequester loop = null;
        // A file run again while stopped gives a nested debug level, whose prompt is "[1]debug> ": the same debug loop.
        out = NESTED_PROMPT.matcher(out).replaceAll("");
        for (String prompt : new String[] {KEYBOARD_PROMPT, DEBUG_PROMPT}) {
            if (out.endsWith(prompt)) {
                out = out.substring(0, out.length() - prompt.length());
                loop = prompt == KEYBOARD_PROMPT ? com.mathworks.mvm.eventmgr.prompt.InputRequester.KEYBOARD_PROMPT
                        : com.mathworks.mvm.eventmgr.prompt.InputRequester.DEBUG_PROMPT;
            }
            if (out.startsWith(prompt)) out = out.substring(prompt.length());
        }
        com.mathworks.mvm.eventmgr.prompt.InputRequester before = sDebugLoop;
        sDebugLoop = loop;
        // A step stops again at another line: the loop is left and entered anew.
        if (before != loop || (loop != null && stopped)) {
            if (before != null) {
                fire(new com.mathworks.mvm.eventmgr.prompt.DebugLoopEvent(
                        com.mathworks.mvm.eventmgr.prompt.DebugLoopEvent.LoopState.EXITED, before));
            }
            if (loop != null) {
                fire(new com.mathworks.mvm.eventmgr.prompt.DebugLoopEvent(
                        com.mathworks.mvm.eventmgr.prompt.DebugLoopEvent.LoopState.ENTERED, loop));
            }
        }
        return out;
    }

    private static final java.util.regex.Pattern STOPPED =
            java.util.regex.Pattern.compile("stopped in (\\S+) at line (\\d+) \\[([^\\]]*)\\]");
    private static volatile String sStopFile = "";
    private static volatile int sStopLine;

    /** The file in which the engine last stopped (breakpoint or keyboard), as Octave reported it. */
    public static String getStopFile() {
        return sStopFile;
    }

    /** The line at which the engine last stopped. */
    public static int getStopLine() {
        return sStopLine;
    }

    /** The debug or keyboard loop the engine waits in, or null at its normal prompt. */
    public static com.mathworks.mvm.eventmgr.prompt.InputRequester getDebugLoop() {
        return sDebugLoop;
    }

    private static void ensureProcess() throws IOException {
        if (sProcess != null && sProcess.isAlive()) return;
        File dir = Files.createTempDirectory("jmi-octave").toFile();
        dir.deleteOnExit();
        copyResourceFolder("octave", dir);
        HostFunctions.writeFiles(dir);
        ProcessBuilder pb = new ProcessBuilder(executable(), "--interactive", "--quiet", "--norc",
                "--no-history");
        pb.directory(new File(System.getProperty("user.dir")));
        pb.environment().put("ENGINE_PREFS_DIR", com.mathworks.services.Prefs.getPropertyDirectory());
        pb.environment().put("ENGINE_ROOT", root());
        pb.environment().put("APPS_DIR", com.mathworks.appmanagement.AppManagementApi.getAppsFolder().getPath());
        // web.m asks it before it hands a page to the system's browser
        pb.environment().put("SYSTEM_BROWSER", String.valueOf(java.awt.Desktop.isDesktopSupported()
                && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)));
        sProcess = pb.start();
        sIn = new OutputStreamWriter(sProcess.getOutputStream(), StandardCharsets.UTF_8);
        sOut = new StreamPump(sProcess.getInputStream(), "stdout");
        sErr = new StreamPump(sProcess.getErrorStream(), "stderr");
        // The stored numeric format and line spacing (the Command Window's preferences) apply from the start.
        sIn.write(formatCommand());
        sIn.write("PS1(''); PS2(''); more off; page_screen_output(false); addpath(" + literal(dir.getPath()) + "); restorepath(" + literal(dir.getPath()) + "); addpath(" + literal(new File(root(), "toolbox/plots").getPath()) + ", '-end'); clear ans;\n");
        exchange("");
        // The start-up banner and first prompt are dropped by the exchange above.
    }

    /** The engine's commands for the stored numeric format and line spacing. */
    private static String formatCommand() {
        String format = com.mathworks.services.Prefs.getStringPref("GeneralNumFormat2", "short");
        return "format('" + ("rational".equals(format) ? "rat" : format) + "'); format('"
                + com.mathworks.services.Prefs.getStringPref("GeneralNumDisplay", "loose") + "'); ";
    }

    static {
        // A format or spacing stored later (the preferences' OK) applies to the running engine at once.
        com.mathworks.services.Prefs.addListener(e -> { if (sProcess != null) post(() -> eval(formatCommand())); }, "GeneralNum");
    }

    /**
     * Copies every file of a resource folder beside this class (octave/: the engine's functions, +pkg
     * folders and data; root/: the root folder's files) into dir, from the jar or from the class folder;
     * each is removed at exit before its folder.
     */
    private static synchronized void copyResourceFolder(String name, File dir) throws IOException {
        java.net.URI folder;
        try {
            folder = OctaveEngine.class.getResource(name).toURI();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        java.nio.file.FileSystem jar = folder.getScheme().equals("jar")
                ? java.nio.file.FileSystems.newFileSystem(folder, java.util.Collections.emptyMap()) : null;
        java.nio.file.Path root = jar == null ? java.nio.file.Paths.get(folder) : jar.getPath("/com/mathworks/jmi/" + name);
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(root)) {
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) files::iterator) {
                File f = new File(dir, root.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    f.mkdirs();
                } else {
                    Files.copy(p, f.toPath());
                }
                f.deleteOnExit();
            }
        } finally {
            if (jar != null) jar.close();
        }
    }

    private static String sRoot;

    /** The engine's root folder, of its own: made at the first call, with the data files that the desktop reads under it. */
    static synchronized String root() {
        if (sRoot == null) {
            try {
                File dir = Files.createTempDirectory("jmi-root").toFile();
                dir.deleteOnExit();
                copyResourceFolder("root", dir);
                writeTexFonts(dir);
                sRoot = dir.getPath();
            } catch (IOException e) {
                sRoot = "";
            }
        }
        return sRoot;
    }

    /**
     * The Computer Modern TrueType fonts that TeX output is drawn with (sys/fonts/ttf/cm of the root):
     * copies of those that Debian's fonts-lyx installs that map TeX's character codes, written by texfonts.py.
     */
    private static void writeTexFonts(File root) {
        File cm = new File(root, "sys/fonts/ttf/cm");
        for (String d : new String[] {"sys/fonts", "sys/fonts/ttf", "sys/fonts/ttf/cm"}) {
            new File(root, d).mkdir();
            new File(root, d).deleteOnExit();
        }
        try (InputStream script = OctaveEngine.class.getResourceAsStream("texfonts.py")) {
            new ProcessBuilder("/usr/bin/python3", "-c", new String(script.readAllBytes(), StandardCharsets.UTF_8),
                    cm.getPath()).inheritIO().start().waitFor();
        } catch (IOException | InterruptedException e) {
            System.err.println("The TeX fonts were not written: " + e);
        }
        for (File f : cm.listFiles()) f.deleteOnExit();
    }

    /** A command that is an exit: exit or quit (with arguments or none), or builtin('exit'). */
    private static boolean isExitCommand(String command) {
        return command.matches("(?s)\\s*(builtin\\s*\\(\\s*['\"])?(exit|quit)\\b(?!\\s*=).*");
    }

    private static final java.util.regex.Pattern JAVA_STATEMENT =
            java.util.regex.Pattern.compile("\\s*(com\\.mathworks(?:\\.\\w+)+)\\.(\\w+)\\s*(?:\\(\\s*\\))?\\s*;?\\s*");

    private static void stopProcess() {
        if (sProcess != null) sProcess.destroy();
        sProcess = null;
    }

    /** Interrupts the running command (SIGINT to Octave, which returns to its prompt). */
    public static void interrupt() {
        Process p = sProcess;
        if (p == null || !p.isAlive()) return;
        try {
            new ProcessBuilder("kill", "-INT", Long.toString(p.pid())).start();
        } catch (IOException e) {
            // nothing to interrupt with
        }
    }

    // ---------------------------------------------------------------- Octave text

    /** An Octave single-quoted string expression for s (lines joined with char(10)). */
    public static String literal(String s) {
        String[] lines = s.replace("\r\n", "\n").split("\n", -1);
        if (lines.length == 1) return "'" + lines[0].replace("'", "''") + "'";
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) b.append(" char(10) ");
            b.append('\'').append(lines[i].replace("'", "''")).append('\'');
        }
        return b.append(']').toString();
    }

    /** An Octave expression for a Java argument of an feval call. */
    public static String toOctave(Object o) {
        if (o == null) return "[]";
        if (o instanceof String) return literal((String) o);
        if (o instanceof EngineObject) return "jmi_object(" + ((EngineObject) o).fId + ")";
        if (o instanceof Character) return literal(o.toString());
        if (o instanceof Boolean) return ((Boolean) o) ? "true" : "false";
        if (o instanceof Number) return number(((Number) o).doubleValue());
        if (o instanceof File) return literal(((File) o).getPath());
        if (o instanceof double[]) {
            StringBuilder b = new StringBuilder("[");
            for (double d : (double[]) o) b.append(number(d)).append(' ');
            return b.append(']').toString();
        }
        if (o instanceof float[]) {
            StringBuilder b = new StringBuilder("[");
            for (float d : (float[]) o) b.append(number(d)).append(' ');
            return b.append(']').toString();
        }
        if (o instanceof int[]) {
            StringBuilder b = new StringBuilder("[");
            for (int d : (int[]) o) b.append(d).append(' ');
            return b.append(']').toString();
        }
        if (o instanceof boolean[]) {
            StringBuilder b = new StringBuilder("logical([");
            for (boolean d : (boolean[]) o) b.append(d ? 1 : 0).append(' ');
            return b.append("])").toString();
        }
        if (o instanceof char[]) return literal(new String((char[]) o));
        if (o instanceof java.util.Collection) return toOctave(((java.util.Collection<?>) o).toArray());
        if (o instanceof com.mathworks.mlservices.debug.breakpoint.PositionalBreakpoint) {
            // A breakpoint reaches engine code as a struct of its file, one-based line, condition and anonymous index.
            com.mathworks.mlservices.debug.breakpoint.PositionalBreakpoint b = (com.mathworks.mlservices.debug.breakpoint.PositionalBreakpoint) o;
            Object cond = "";
            Object anonymous = 0;
            try {
                cond = b.getClass().getMethod("getWrappedExpression").invoke(b);
                anonymous = b.getClass().getMethod("getAnonymousIndex").invoke(b);
            } catch (ReflectiveOperationException e) {
                // a plain breakpoint at a line
            }
            return "struct ('file', " + toOctave(b.getFile()) + ", 'line', " + b.getOneBasedLineNumber() + ", 'cond', "
                    + toOctave(cond) + ", 'anonymous', " + toOctave(anonymous) + ")";
        }
        if (o instanceof Object[]) {
            StringBuilder b = new StringBuilder("{");
            for (Object e : (Object[]) o) b.append(toOctave(e)).append(", ");
            return b.append('}').toString();
        }
        return literal(o.toString());
    }

    private static String number(double d) {
        if (Double.isNaN(d)) return "NaN";
        if (Double.isInfinite(d)) return d > 0 ? "Inf" : "-Inf";
        if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
        return Double.toString(d);
    }

    // ---------------------------------------------------------------- pipes

    /** Reads one of Octave's output streams on its own thread, so neither pipe fills up. */
    private static final class StreamPump implements Runnable {
        private final InputStream fIn;
        private final StringBuilder fText = new StringBuilder();
        private final java.io.ByteArrayOutputStream fBytes = new java.io.ByteArrayOutputStream();
        private boolean fClosed;

        StreamPump(InputStream in, String name) {
            fIn = in;
            Thread t = new Thread(this, "octave-cli " + name);
            t.setDaemon(true);
            t.start();
        }

        @Override
        public void run() {
            byte[] buf = new byte[8192];
            try {
                int n;
                while ((n = fIn.read(buf)) > 0) {
                    synchronized (this) {
                        fBytes.write(buf, 0, n);
                        // Decode only whole lines so a multi-byte character is never split.
                        byte[] all = fBytes.toByteArray();
                        int end = all.length;
                        while (end > 0 && all[end - 1] != '\n') end--;
                        if (end > 0) {
                            fText.append(new String(all, 0, end, StandardCharsets.UTF_8));
                            fBytes.reset();
                            fBytes.write(all, end, all.length - end);
                        }
                        notifyAll();
                    }
                }
            } catch (IOException e) {
                // the process ended
            }
            synchronized (this) {
                fClosed = true;
                notifyAll();
            }
        }

        /** Waits for the marker; returns the text before it and drops both. */
        synchronized String readUntil(String marker) throws IOException {
            while (true) {
                int i = fText.indexOf(marker);
                if (i >= 0) {
                    String s = fText.substring(0, i);
                    fText.delete(0, i + marker.length());
                    return s;
                }
                if (fClosed) throw new IOException("octave-cli ended: " + fText);
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new IOException("interrupted");
                }
            }
        }
    }
}
