/*
 * Runs each registered daemon periodically on one shared Timer and always against one shared
 * context. registerDaemon builds two tasks per daemon. The trigger task does the work and lives in
 * fDaemonTasks. The task handed to the timer looks up the current trigger task on every tick, so
 * removing the map entry stops runs even before the timer task is cancelled. unregisterDaemon
 * removes both entries and cancels the timer task. trigger holds the context's monitor, so daemon
 * runs never overlap.
 */
package com.mathworks.mlwidgets.explorertree.control;

import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeDaemon;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeDaemonContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Maintain a collection of daemons.
 */
public final class DaemonController
{
    /**
     * Maps each registered daemon to the task that calls trigger for it. Whether a key is present
     * decides whether a timer tick does any work.
     */
    private final Map<ExplorerTreeDaemon, TimerTask> fDaemonTasks;
    /**
     * Each registered daemon maps to the task scheduled on the timer for it.
     */
    private final Map<ExplorerTreeDaemon, TimerTask> fScheduledTasks;
    private final ExplorerTreeDaemonContext fDaemonContext;
    private Timer fDaemonTimer;

    public DaemonController(final ExplorerTree argTree)
    {
        // The true argument makes the timer thread a daemon thread, so it does not keep the JVM
        // running.
        fDaemonTimer = new Timer(true);
        fDaemonTasks = new HashMap<ExplorerTreeDaemon, TimerTask> ();
        fScheduledTasks = new HashMap<ExplorerTreeDaemon, TimerTask> ();
        fDaemonContext = new ExplorerTreeDaemonContext(argTree);
    }

    public void registerDaemon(final ExplorerTreeDaemon argDaemon)
    {
        final TimerTask triggerTask = new TimerTask()
        {
            public void run()
            {
                // Checked again at run time because a tick can fire after unregisterDaemon has
                // removed the daemon.
                if(fDaemonTasks.containsKey(argDaemon))
                {
                    trigger(argDaemon);
                }
            }
        };

        final TimerTask scheduledTask = new TimerTask()
        {
            public void run()
            {
                final TimerTask currentTask = fDaemonTasks.get(argDaemon);
                if(null != currentTask)
                {
                    currentTask.run();
                }
            }
        };

        // put returns null only on a daemon's first registration. A repeat registration replaces
        // the trigger task but schedules no second timer task, so the daemon still runs once per
        // interval.
        if(null == fDaemonTasks.put(argDaemon, triggerTask))
        {
            fScheduledTasks.put(argDaemon, scheduledTask);
            // The first run comes one interval after registration and later runs follow at that
            // period; for 500 ms the runs fall at 500, 1000, 1500 ms. Timer rejects a period of
            // zero or less with IllegalArgumentException.
            fDaemonTimer.scheduleAtFixedRate(scheduledTask, argDaemon.getIntervalInMilliseconds(), argDaemon.getIntervalInMilliseconds());
        }
    }

    public void unregisterDaemon(final ExplorerTreeDaemon argDaemon)
    {
        // Both maps are changed and the task is cancelled inside this one block, which holds the
        // monitor of fDaemonTasks.
        synchronized(fDaemonTasks)
        {
            fDaemonTasks.remove(argDaemon);
            final TimerTask scheduledTask = fScheduledTasks.remove(argDaemon);
            if(null != scheduledTask)
            {
                // Cancelling prevents later executions. A run already in progress finishes
                // normally.
                scheduledTask.cancel();
            }
        }
    }

    /**
     * Run a daemon against the shared daemon context.
     */
    public void trigger(final ExplorerTreeDaemon argDaemon)
    {
        // Runs are serialized on the context, whether they come from the timer thread or from a
        // direct call.
        synchronized(fDaemonContext)
        {
            argDaemon.run(fDaemonContext);
        }
    }
}
