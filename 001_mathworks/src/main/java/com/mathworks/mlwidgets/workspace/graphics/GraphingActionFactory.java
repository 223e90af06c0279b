package com.mathworks.mlwidgets.workspace.graphics;

import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.graphics.ModelStateFactory;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.DebugUtils;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GraphingActionFactory
{
    /**
     * Listeners are held weakly, so a listener nobody else references drops out silently; cleared
     * references stay in the list until removed.
     */
    private static Collection<WeakReference<IGraphingActionListener>> sGraphingActionListeners = new Vector<WeakReference<IGraphingActionListener>>();
    private static String[] sCachedVariableNamesForGraphingActions;
    private static MJAbstractAction[] sCachedGraphingActions = new GraphingAction[0];
    private static final Object GAL_LOCK = new Object();

    
    /**
     * Default private constructor for this factory class.
     */
    private GraphingActionFactory()
    {
    }

    public static MJAbstractAction getNewFigureAction()
    {
        GraphingAction action = new GraphingAction("new-figure","figure;", "NewFigure"); //NewFigureAction
        action.setName(WorkspaceResources.getBundle().getString("Action.new-figure.Label"));
        return action;
    }

    public static void addGraphingActionListener(IGraphingActionListener listener)
    {
        synchronized (GAL_LOCK) {
            sGraphingActionListeners.add(new WeakReference<IGraphingActionListener>(listener));
        }
    }

    public static void removeGraphingActionListener(IGraphingActionListener listener)
    {
        //As I iterate over the weak refs
        // - listener.get() will be null if it's garbage collected
        // - listener.get() may not be garbage collected, and I may need to remove it.
        Collection<WeakReference<IGraphingActionListener>> listeners;

        //Get a handle (just a copy for using) to list while in lock. 
        //This is thread safe toward other threads removing listeners, but the remove MAY fail in some rare cases (where someone else removed before I did)
        synchronized (GAL_LOCK) {
            // Iterating a copy keeps the loop free of the lock while other threads add, remove or
            // fire.
            listeners = new Vector<WeakReference<IGraphingActionListener>>(sGraphingActionListeners);
        }

        for (WeakReference<IGraphingActionListener> thisListener : listeners) {
            if (thisListener.get() != null) {
                // Matching uses equals, so every live reference to an equal listener is removed,
                // not just the first.
                if (thisListener.get().equals(listener)) {
                    synchronized (GAL_LOCK) {
                        sGraphingActionListeners.remove(thisListener); //Listener found, remove it. This STILL needs to be in the SYNC lock because I dom't want add/removes to modify the underlying list while in another thread's fire.
                    }
                }
            }
        }
    }

    public static void fireGraphingActionsChanged() 
    {
        //Fire request to all graphing action listeners that have not been garbage collected.

        Collection<WeakReference<IGraphingActionListener>> listeners;

        //Get a handle (just a copy for using) to list while in lock. 
        //This is thread safe toward other threads adding/removing listeners 
        //while iterating over the copy. 
        synchronized (GAL_LOCK) {
            listeners = new Vector<WeakReference<IGraphingActionListener>>(sGraphingActionListeners);
        }

        for (WeakReference<IGraphingActionListener> listener : listeners) {
            // get() is called twice, so a listener collected between the two calls would make the
            // second one return null.
            if (listener.get() != null) {
                listener.get().graphingActionsChanged();
            }
        }
    }


    public static MJAbstractAction getNewPlotToolAction()
    {
        return new GraphingAction("plot-tools","figure; plottools;", "NewPlotTool"); //NewPlotToolAction
    }

    public static MJAbstractAction[] getGraphingActions(final String[] varNames, boolean forceRefresh)
    {

        if (varNames == null || varNames.length == 0) {
            return new GraphingAction[0];
        }

        // The cache is keyed by array contents, so an equal array rebuilt by the caller still hits
        // it; forceRefresh bypasses it. Both cached fields are plain statics with no lock.
        if (!forceRefresh && Arrays.equals(varNames, sCachedVariableNamesForGraphingActions)) {
            return sCachedGraphingActions;
        }


        Future<List<String[]>> future = MatlabEventQueue.invoke(new MatlabCallable<List<String[]>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<String[]> call() throws Exception {
                return ModelStateFactory.getGraphingPlotActions(varNames);
            }
            @Override
            public void callOnEdt(List<String[]> result, boolean timedOut) {
            }
        }
        );

        try {
            // Waits at most 3000 ms for the MATLAB-side query; on timeout, interruption,
            // cancellation or failure the caller gets an empty array and the cache is left
            // unchanged.
            Object result = future.get(3000, TimeUnit.MILLISECONDS); // Check for interrupted...
            // A null result fails this check and also yields an empty array without touching the
            // cache.
            if (result instanceof List) {
                List<String[]> actions = (List<String[]>) result;
                GraphingAction[] toReturn = new GraphingAction[actions.size()];
                for (int i=0; i<toReturn.length; i++) {
                    String[] thisAction = actions.get(i);
                    // Each entry is read as {name, command}; an entry shorter than two elements
                    // throws ArrayIndexOutOfBoundsException here.
                    toReturn[i] = new GraphingAction(thisAction[0], thisAction[1]);
                    toReturn[i].setComponentName(thisAction[0]); //Use the name as the component name
                }

                sCachedGraphingActions = toReturn;
                // The caller's own array is stored as the cache key, so later changes to it by the
                // caller alter what the next lookup compares against.
                sCachedVariableNamesForGraphingActions = varNames;

                return toReturn;
            }
        } catch (InterruptedException | CancellationException  e) {
            //Legit. No assert.
        } catch (ExecutionException e) {
            assert DebugUtils.outputException(new ExecutionException(e));
        } catch (TimeoutException e) {
            //Nothing to do; fall through to an empty result.
        }

        return new GraphingAction[0];
    }

    /**
     * An action that runs a fixed command string in MATLAB when triggered.
     */
    private static class GraphingAction extends MJAbstractAction
    {
        private String fCommand = null;

        private GraphingAction(String name, String command)
        {
            setName(name);
            setTip(name);
            fCommand = command;
        }

        /**
         * This form registers the action under the given key in the WorkspaceBrowser key bindings
         * rather than setting a name or tip.
         */
        private GraphingAction(String key, String command, String componentName)
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("WorkspaceBrowser", key, this);
            setComponentName(componentName);
            fCommand = command;
        }

        public void actionPerformed(ActionEvent e)
        {
            MLExecuteServices.executeCommand(fCommand);
        }
    }
}
