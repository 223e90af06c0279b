// Stand-in for the comparison framework's merge mode (com.mathworks.comparisons.merge), written from its callers.
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.exception.ComparisonException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Whether a report is merging; tells its listeners when a merge starts and ends. */
public class MergeModeNotifier {
    public interface Listener {
        void startMerge();

        void completeMerge(boolean userMadeEditChoice) throws ComparisonException;

        void mergeCompleted();
    }

    private volatile boolean mergeMode;
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public MergeModeNotifier(boolean mergeMode) {
        this.mergeMode = mergeMode;
    }

    public boolean isMergeMode() { return mergeMode; }

    public void addListener(Listener listener) { listeners.add(listener); }

    public void startMerge() {
        mergeMode = true;
        for (Listener listener : listeners) {
            listener.startMerge();
        }
    }

    public void completeMerge(boolean useMergeResult) throws ComparisonException {
        for (Listener listener : listeners) {
            listener.completeMerge(useMergeResult);
        }
        mergeMode = false;
        for (Listener listener : listeners) {
            listener.mergeCompleted();
        }
    }
}
