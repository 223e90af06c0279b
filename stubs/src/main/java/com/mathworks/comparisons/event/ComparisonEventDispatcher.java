// Stand-in for the comparison framework's event dispatcher (com.mathworks.comparisons.event), written from its callers.
package com.mathworks.comparisons.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Passes comparison events to its listeners. */
public class ComparisonEventDispatcher {
    private final List<Consumer<ComparisonEvent>> listeners = new CopyOnWriteArrayList<Consumer<ComparisonEvent>>();

    public void addListener(Consumer<ComparisonEvent> listener) {
        listeners.add(listener);
    }

    public void fireComparisonEvent(ComparisonEvent event) {
        for (Consumer<ComparisonEvent> listener : listeners) {
            listener.accept(event);
        }
    }
}
