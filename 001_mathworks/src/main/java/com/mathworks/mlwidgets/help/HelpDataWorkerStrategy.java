package com.mathworks.mlwidgets.help;

/**
 * The steps a HelpDataWorker runs: before and after on the EDT, populate on a separate thread.
 */
abstract class HelpDataWorkerStrategy<T> {
    abstract void beforePopulateEdt();

    /**
     * Runs off the EDT and reports its result through the observer.
     */
    abstract void populate(HelpDataObserver<T> observer);

    abstract void afterPopulateEdt(T data);
}
