package com.mathworks.mde.editor.debug;

import com.mathworks.jmi.Matlab;

/**
 * Debugger commands for generated (integrated) code: each one sends the matching debugger command
 * to the engine, off the event dispatch thread.
 */
final class EmlMan {

    private EmlMan() {
    }

    static void debugger_step() {
        send("dbstep");
    }

    static void debugger_step_in() {
        send("dbstep in");
    }

    static void debugger_step_out() {
        send("dbstep out");
    }

    static void debugger_continue() {
        send("dbcont");
    }

    static void debugger_stop() {
        send("dbquit");
    }

    /**
     * Each command runs on its own daemon thread, so the caller does not wait for the engine and
     * the thread never keeps the JVM alive. Failures are only printed to standard error.
     */
    private static void send(final String command) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Matlab.mtEval(command, 0);
                } catch (Exception e) {
                    System.err.println(command + ": " + e.getMessage());
                }
            }
        }, "EmlMan " + command);
        t.setDaemon(true);
        t.start();
    }
}
