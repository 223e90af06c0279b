// Stand-in for the host engine's event interests (workspace change notices), part of the Octave-backed engine stand-in.
package com.mathworks.jmi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Observers registered through registerInterest; category 3 (workspace) is told after each console command. */
final class Interests {
    static final int WORKSPACE = 3;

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
        return i;
    }

    static void unregister(Object cookie) {
        sInterests.remove(cookie);
    }

    /** A console command may have changed variables: every workspace interest hears of it. */
    static void workspaceChanged() {
        for (Interest i : sInterests) {
            if (i.category == WORKSPACE) i.observer.completed(0, i.events);
        }
    }
}
