// Stand-in for the comparison framework's merge listener (com.mathworks.comparisons.merge), written from its callers.
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.exception.ComparisonException;

import java.util.concurrent.atomic.AtomicReference;

/** Passes merge events to the listener the reference holds at the time, if any. */
public class DelegatingMergeListener implements MergeModeNotifier.Listener {
    private final AtomicReference<MergeModeNotifier.Listener> delegate;

    public DelegatingMergeListener(AtomicReference<MergeModeNotifier.Listener> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void startMerge() {
        MergeModeNotifier.Listener l = delegate.get();
        if (l != null) l.startMerge();
    }

    @Override
    public void completeMerge(boolean userMadeEditChoice) throws ComparisonException {
        MergeModeNotifier.Listener l = delegate.get();
        if (l != null) l.completeMerge(userMadeEditChoice);
    }

    @Override
    public void mergeCompleted() {
        MergeModeNotifier.Listener l = delegate.get();
        if (l != null) l.mergeCompleted();
    }
}
