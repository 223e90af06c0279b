package com.mathworks.mlwidgets.help;

import javax.swing.SwingUtilities;

/**
 * Execute operations on some help data in a safe way, and then execute some other operations on the EDT.
 * The worker will ensure that any more up to date strategies pre-empt older ones, so if the current strategy is no longer valid,
 * the operations will not be executed.
 * <p/>
 * To execute a worker, create and populate a strategy that extends HelpDataWorkerStrategy and call populate() on it.
 */
class HelpDataWorker<T> {
    /**
     * Only the most recent strategy may run; null means idle. Read and written only under this
     * object's lock.
     */
    private HelpDataWorkerStrategy<T> fCurrentStrategy = null;

    /**
     * Use this worker to populate data with the specified strategy. This is safe to be called on ANY THREAD including the EDT.
     * beforePopulateEdt runs on the EDT, populate runs on a separate daemon thread, and afterPopulateEdt runs on the EDT
     * again once the data has been populated.
     * <p/>
     * Each step is skipped if the strategy has been replaced by a newer one in the meantime.
     *
     * @param helpDataWorkerStrategy strategy to populate data
     */
    void populate(HelpDataWorkerStrategy<T> helpDataWorkerStrategy) {
        setCurrentStrategy(helpDataWorkerStrategy);
        // Calling populate again before this runs replaces the strategy, so the older one is
        // skipped at every later check.
        SwingUtilities.invokeLater(new BeforePopulateRunnable(helpDataWorkerStrategy));
    }

    private synchronized void setCurrentStrategy(HelpDataWorkerStrategy<T> helpDataWorkerStrategy) {
        fCurrentStrategy = helpDataWorkerStrategy;
    }

    /**
     * Returns true if the specified strategy is the current strategy and hence can be executed. The check is atomic,
     * so calling this method atomically determines whether or not a strategy can safely be executed.
     *
     * @param helpDataWorkerStrategy strategy to query
     * @return true if the strategy is the current one
     */
    synchronized boolean isCurrentStrategy(HelpDataWorkerStrategy<T> helpDataWorkerStrategy) {
        // Uses equals, so two strategies that compare equal both count as current.
        return fCurrentStrategy != null && fCurrentStrategy.equals(helpDataWorkerStrategy);
    }

    private class BeforePopulateRunnable implements Runnable {
        private final HelpDataWorkerStrategy<T> iStrategy;

        private BeforePopulateRunnable(HelpDataWorkerStrategy<T> strategy) {
            iStrategy = strategy;
        }

        @Override
        public void run() {
            if (isCurrentStrategy(iStrategy)) {
                iStrategy.beforePopulateEdt();

                PopulateRunnable populateRunnable = new PopulateRunnable(iStrategy);
                // A daemon thread does not keep the JVM alive if population is still running at
                // exit.
                Thread t = new Thread(populateRunnable, "PopulateRunnable");
                t.setDaemon(true);
                t.start();
            }
        }
    }

    private class PopulateRunnable implements Runnable {
        private final HelpDataWorkerStrategy<T> iStrategy;

        private PopulateRunnable(HelpDataWorkerStrategy<T> strategy) {
            iStrategy = strategy;
        }

        @Override
        public void run() {
            if (isCurrentStrategy(iStrategy)) {
                HelpDataObserver<T> helpDataObserver = new PopulationCompleteObserver(iStrategy);
                iStrategy.populate(helpDataObserver);
            }
        }
    }

    /**
     * Hands the populated data back to the EDT. WARNING be careful with threads here - this is one place where we
     * handle the data on a non-EDT thread.
     */
    private class PopulationCompleteObserver implements HelpDataObserver<T> {
        private final HelpDataWorkerStrategy<T> iStrategy;

        private PopulationCompleteObserver(HelpDataWorkerStrategy<T> iStrategy) {
            this.iStrategy = iStrategy;
        }

        @Override
        public void dataPopulated(T data) {
            // Runs on the populating thread, so the check is repeated on the EDT before the data
            // is used.
            if (isCurrentStrategy(iStrategy)) {
                SwingUtilities.invokeLater(new AfterPopulateRunnable(iStrategy, data));
            }
        }
    }

    private class AfterPopulateRunnable implements Runnable {
        private final HelpDataWorkerStrategy<T> iStrategy;
        private final T iData;

        private AfterPopulateRunnable(HelpDataWorkerStrategy<T> iStrategy, T data) {
            this.iStrategy = iStrategy;
            iData = data;
        }

        @Override
        public void run() {
            if (isCurrentStrategy(iStrategy)) {
                iStrategy.afterPopulateEdt(iData);
                // Clears the current strategy only if it is still this one, so a newer one queued
                // meanwhile keeps running.
                populationComplete(iStrategy);
            }
        }
    }

    /**
     * Marks the strategy as completed. After this method is called, the worker will start behaving like
     * it has not been used
     *
     * @param helpDataWorkerStrategy strategy to mark as complete
     */
    private synchronized void populationComplete(HelpDataWorkerStrategy<T> helpDataWorkerStrategy) {
        if (isCurrentStrategy(helpDataWorkerStrategy)) {
            setCurrentStrategy(null);
        }
    }
}
