package com.mathworks.mlwidgets.inspector.guiutils;

import javax.swing.Action;

/**
 * <p>No-Op {@link IFader} implementation used on systems where fading
 * is <i>not</i> supported.</p>
 */
class NoOpFader implements IFader {

    private final Action onStopAction;

    NoOpFader(final Action onStopAction) {
        this.onStopAction = onStopAction;
    }

    @Override
    public void start() {
        // The action runs synchronously on each call to start, with a null event; unlike
        // AbstractFader, repeated calls are not rejected.
        if (onStopAction != null) {
            onStopAction.actionPerformed(null);
        }
    }
}
