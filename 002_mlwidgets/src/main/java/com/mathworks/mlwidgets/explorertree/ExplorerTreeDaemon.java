package com.mathworks.mlwidgets.explorertree;

/**
 * This class runs a task in the background at a specified interval. No guarantees of execution
 * are made. The interval is how long since the task was last run. The interval can change and should
 * be read after every run.
 * <p>
 * <strong>You must cause the event dispatch thread to run a repaint operation and or repaint the tree after mutating the content:</strong>
 * <ul>
 *    <li>{@link com.mathworks.mwswing.MJUtilities#runOnEventDispatchThread(Runnable)} and {@link ExplorerTreeDaemonContext#refreshTree()} for manually causing the entire tree to refresh synchronously.</li>
 * </ul>
 * </p>
 */
public interface ExplorerTreeDaemon {
    /**
     * Get the interval for running the daemon next.
     *
     * @return get default interval of this daemon run.
     */
    public long getIntervalInMilliseconds();
    
    /**
     * Run the daemon's task.
     *
     * @param pContext the context giving access to the tree.
     */
    public void run(ExplorerTreeDaemonContext pContext);
}
