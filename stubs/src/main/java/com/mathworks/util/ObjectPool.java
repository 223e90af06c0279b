// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A pool of reusable objects: acquire takes an idle object that the predicate finds usable (or
 * makes a new one), release gives it back (kept while fewer than the limit are idle), flush hands
 * every idle object to the flush handler.
 */
public class ObjectPool<T> {
    private final ReturnRunnable<T> fFactory;
    private final Predicate<T> fUsable;
    private final ParameterRunnable<T> fFlusher;
    private final int fLimit;
    private final List<T> fIdle = new ArrayList<T>();

    public ObjectPool(ReturnRunnable<T> factory, Predicate<T> usable, ParameterRunnable<T> flusher, int limit) {
        fFactory = factory;
        fUsable = usable;
        fFlusher = flusher;
        fLimit = limit;
    }

    public T acquire() {
        synchronized (fIdle) {
            for (int i = 0; i < fIdle.size(); i++) {
                if (fUsable.accept(fIdle.get(i))) {
                    return fIdle.remove(i);
                }
            }
        }
        return fFactory.run();
    }

    public void release(T object) {
        synchronized (fIdle) {
            if (fIdle.size() < fLimit && !fIdle.contains(object)) {
                fIdle.add(object);
            }
        }
    }

    public void flush() {
        List<T> idle;
        synchronized (fIdle) {
            idle = new ArrayList<T>(fIdle);
            fIdle.clear();
        }
        for (T object : idle) {
            fFlusher.run(object);
        }
    }
}
