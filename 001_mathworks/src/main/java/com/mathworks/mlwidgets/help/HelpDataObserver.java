package com.mathworks.mlwidgets.help;

/**
 * Receives help data once a HelpDataWorker strategy has populated it (called on the populating thread).
 */
interface HelpDataObserver<T> {
    /**
     * Runs on the populating thread, not the EDT; Swing work must go back to the EDT.
     */
    void dataPopulated(T data);
}
