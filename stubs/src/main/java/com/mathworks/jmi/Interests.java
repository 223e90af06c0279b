// Stand-in for the host engine's event interests (workspace change notices), part of the Octave-backed engine stand-in.
package com.mathworks.jmi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers registered through registerInterest; category 3 (workspace) is told after each console
 * command; category 1 (debugger) is acknowledged at once and told of breakpoints set or cleared.
 */
final class Interests {
    static final int WORKSPACE = 3;
    static final int DEBUG = 1;
    private static final int BREAKPOINTS_ADDED = Integer.MIN_VALUE;
    private static final int BREAKPOINTS_REMOVED = 536870912;

    private static final class Interest {
        final int category;
        final int events;
        final CompletionObserver observer;

        Interest(int category, int events, CompletionObserver observer) {
            this.category = category;
            this.events = events;
            this.observer = observer;
        }
    }

    private static final List<Interest> sInterests = new CopyOnWriteArrayList<>();

    private Interests() {
    }

    static Object register(int category, int events, CompletionObserver observer) {
        Interest i = new Interest(category, events, observer);
        sInterests.add(i);
        if (category == DEBUG) {
            com.mathworks.services.message.MWMessage ack = new com.mathworks.services.message.MWMessage();
            ack.put("eventid", -8);
            observer.completed(0, ack);
        }
        return i;
    }

    static void unregister(Object cookie) {
        sInterests.remove(cookie);
    }

    /** A console command may have changed variables: every workspace interest hears of it. */
    public static void workspaceChanged() {
        for (Interest i : sInterests) {
            if (i.category == WORKSPACE) i.observer.completed(0, i.events);
        }
    }

    /** The engine's breakpoints when the debug interests last heard of them ("file TAB line TAB condition"). */
    private static java.util.Set<String> sBreakpoints = new java.util.LinkedHashSet<>();

    /** On the engine thread, after a command that may set or clear breakpoints: the debug interests hear what changed. */
    static void breakpointsChanged() {
        boolean wanted = false;
        for (Interest i : sInterests) wanted |= i.category == DEBUG;
        if (!wanted) return;
        Object v = OctaveEngine.evalValue("arrayfun (@(b) sprintf ('%s\t%d\t%s', b.file, b.line, b.cond), jmi_breakpoints (), 'UniformOutput', false)", 1).value();
        java.util.Set<String> now = new java.util.LinkedHashSet<>();
        if (v instanceof String) now.add((String) v);
        if (v instanceof Object[]) for (Object o : (Object[]) v) now.add(String.valueOf(o));
        java.util.Set<String> added = new java.util.LinkedHashSet<>(now);
        added.removeAll(sBreakpoints);
        java.util.Set<String> removed = new java.util.LinkedHashSet<>(sBreakpoints);
        removed.removeAll(now);
        sBreakpoints = now;
        tell(BREAKPOINTS_REMOVED, removed);
        tell(BREAKPOINTS_ADDED, added);
    }

    private static void tell(int event, java.util.Set<String> breakpoints) {
        if (breakpoints.isEmpty()) return;
        java.util.List<com.mathworks.services.message.MWMessage> list = new java.util.ArrayList<>();
        for (String b : breakpoints) {
            String[] p = b.split("\t", -1);
            com.mathworks.services.message.MWMessage m = new com.mathworks.services.message.MWMessage();
            m.put("string", p[0]);
            m.put("lineno", Integer.valueOf(p[1]));
            m.put("value", p.length > 2 ? p[2] : "");
            m.put("anonymous", 0);
            list.add(m);
        }
        com.mathworks.services.message.MWMessage message = new com.mathworks.services.message.MWMessage();
        message.put("eventid", event);
        message.put("result", list.toArray(new com.mathworks.services.message.MWMessage[0]));
        for (Interest i : sInterests) {
            if (i.category == DEBUG && i.events == event) i.observer.completed(0, message);
        }
    }
}
