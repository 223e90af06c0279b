/*
 * Loads the contributed toolbox tools once, on a background daemon thread, and hands the result to
 * listeners on the event dispatch thread. The public entry points re-post themselves to that
 * thread, so all static state except the cancel flag is read and written only there. When loading
 * finishes, the toolsets are registered with the desktop toolstrip, the result is cached and every
 * queued listener is called. Listeners that arrive after that are called at once with the cached
 * result.
 */
package com.mathworks.mde.desk;

import com.mathworks.mlwidgets.favoritecommands.FavoriteCommands;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

/**
 * ContributedToolsLoader kicks off the loading of the tools contributed by toolboxes on a separate thread.
 * The sole responsibility of this class is to organize the loading and handoff the loaded class
 */
public class ContributedToolsLoader
{
    private ContributedToolsLoader()
    {
    }

    private static boolean sLoadInitiated = false;
    private static volatile boolean sLoadCancelled = false;
    private static ContributedTools sContributedTools = null;
    /**
     * Listeners waiting for the first load to finish; calls made after that never go into this
     * list.
     */
    private static List<DoneListener> sDoneListeners = new ArrayList<DoneListener>();

    /**
     * Register a listener to be notified when the contributed tools have been loaded.
     * Calls from other threads are redispatched to the event dispatch thread.
     */
    public static void addDoneListener(final DoneListener doneListener)
    {
        if (!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(new Runnable() {
                public void run()
                {
                    addDoneListener(doneListener);
                }
            });
        }
        else
        {
            if (sContributedTools != null)
            {
                doneListener.loadingDone(sContributedTools);
            }
            else
            {
                // Adding a listener does not start a load; queued listeners wait until load is
                // called and completes.
                sDoneListeners.add(doneListener);
            }
        }
    }

    /**
     * Start loading contributed tools, and call DoneListener with the loaded tools when done.
     */
    public static void load(final DoneListener doneListener)
    {
        if (!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(new Runnable() {
                public void run()
                {
                    load(doneListener);
                }
            });
        }
        else if (sContributedTools != null)
        {
            doneListener.loadingDone(sContributedTools);
        }
        else
        {
            // The listener is queued before the initiated check, so every caller during one load
            // is notified when that single load finishes.
            sDoneListeners.add(doneListener);
            if (!sLoadInitiated)
            {
                // Read and set only on the dispatch thread, so at most one loader thread is ever
                // started.
                sLoadInitiated = true;
                Thread thread = new Thread(new Runnable() {
                        public void run()
                        {
                            // The path scan and XML parsing run here, off the dispatch thread.
                            final ContributedTools contributedTools = new ContributedTools();
                            // This flag is read on the worker thread, hence volatile. If it is
                            // set, nothing is registered, the cache stays null and queued
                            // listeners are not called; later load calls only queue more
                            // listeners.
                            if (!sLoadCancelled)
                            {
                                EventQueue.invokeLater(new Runnable() {
                                    public void run()
                                    {
                                        TSRegistry registry = MLDesktop.getInstance().getToolstripRegistry();
                                        for (TSToolSetContents contents : contributedTools.getContentList())
                                        {
                                            registry.addToolSetContents(contents);
                                        }
                                        for (TSToolSet toolSet : contributedTools.getToolSetList())
                                        {
                                            registry.addToolSet(toolSet);
                                        }
                                        // Cached after registration, so any listener called from
                                        // now on sees the tools already in the registry.
                                        sContributedTools = contributedTools;

                                        notifyDoneListeners();
                                    }
                                });
                            }
                        }
                    }, "ContributedToolsLoader");
                // Daemon, so a load still running does not keep the JVM alive on exit.
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    /**
     * Assuming that load has been called, cause the notifyDoneListeners to not be called.
     */
    static void cancelLoad()
    {
        // Takes effect only if it is set before the worker finishes building the tools; after that
        // check the dispatch has already been posted.
        sLoadCancelled = true;
    }

    private static void notifyDoneListeners()
    {
        for (DoneListener doneListener : sDoneListeners)
        {
            doneListener.loadingDone(sContributedTools);
        }

        // After all listeners have run, favorites are told the factory set is loaded, but only
        // when favorites are enabled.
        if (FavoriteCommands.isEnabled())
        {
            FavoriteCommands.getInstance().setFactoryFavoritesLoaded();
        }
    }

    public interface DoneListener
    {
        void loadingDone(ContributedTools contributedTools); 
    }
}
