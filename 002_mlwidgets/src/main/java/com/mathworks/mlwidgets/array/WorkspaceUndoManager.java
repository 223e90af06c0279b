/*
 * Shares one undo manager per variable name and counts its users. getUndoManager returns the
 * existing instance or creates one limited to a single edit, and each call raises the count;
 * release lowers it, and the last release removes the entry, stops watching the workspace,
 * discards edits and clears stored keys. fHonor gates edits: while it is true an incoming undoable
 * edit throws, receiveNextUndoableEdit clears it, and the next workspace update sets it again.
 * While it is true, array change events from the workspace drop the undo history. UndoKey names
 * values stored on the MATLAB side through arrayviewfunc, and the manager clears its keys whenever
 * a new one is requested and on cleanup.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;
import com.mathworks.mwswing.undo.MUndoManager;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.UndoableEditEvent;

public class WorkspaceUndoManager extends MUndoManager
{
    private static final Map<String,WorkspaceUndoManager> sVarnameManagerMap = new Hashtable<String,WorkspaceUndoManager>();
    private static final Map<String,Integer> sVarnameCountMap = new Hashtable<String,Integer>();
    private WO fWO = new WO();
    /**
     * True means edits are rejected; the constructor sets it, so a new manager refuses edits until
     * receiveNextUndoableEdit.
     */
    private boolean fHonor = false;

    /**
     * Keys are "key_" plus a random integer below ten million; Math.random() of 0.1234567 gives
     * "key_1234567".
     */
    private static final double KEY_MULTIPLIER = 10000000;

    /**
     * Keys handed out by this manager that still have MATLAB-side values to clear.
     */
    private List<UndoKey> fCreatedKeys = new Vector<UndoKey>();

    private String fVariableName;


    public static WorkspaceUndoManager getUndoManager(String varName)
    {
        WorkspaceUndoManager wum = null;
        if (sVarnameManagerMap.containsKey(varName))
        {
            wum = sVarnameManagerMap.get(varName);
        }
        else
        {
            wum = new WorkspaceUndoManager(varName);
            sVarnameManagerMap.put(varName,wum);
            // A limit of 1 keeps only the most recent edit undoable.
            wum.setLimit(1);
        }
        // Counted for both new and existing managers, so every getUndoManager call needs a
        // matching release.
        incrementKeyCount(varName);
        return wum;
    }

    private static void incrementKeyCount(String varName)
    {
        if (sVarnameCountMap.containsKey(varName))
        {
            // Two callers for "x" give a count of 2; one release brings it to 1, the next removes
            // the manager.
            int count = sVarnameCountMap.get(varName).intValue();
            count++;
            sVarnameCountMap.put(varName, count);
        }
        else
        {
            sVarnameCountMap.put(varName,1);
        }
    }

    private WorkspaceUndoManager(String varName)
    {
        fHonor = true;
        fVariableName = varName;
        registerForWorkspaceUpdates();
    }

    private void registerForWorkspaceUpdates()
    {
        MatlabWorkspaceListener.addWorkspaceChangeObserver(fWO);
    }

    private void unregisterForWorkspaceUpdates()
    {
        MatlabWorkspaceListener.removeWorkspaceChangeObserver(fWO);
    }

    public synchronized void receiveNextUndoableEdit()
    {
        fHonor = false;
    }

    public synchronized void doNotReceiveUndoableEdits()
    {
        fHonor = true;
    }

    @Override
    public synchronized void undoableEditHappened(UndoableEditEvent e)
    {
        // Any edit arriving outside the window opened by receiveNextUndoableEdit fails loudly
        // instead of entering the history.
        if (fHonor)
        {
            //An UndoableEditEvent was received when we were not prepared to receive it.
            //This is not a normal part of the workflow, so signal an error by throwing
            //an exception.
            throw new IllegalStateException("UndoableEditEvent received when not ready to receive.");
        }
        else
        {
            super.undoableEditHappened(e);
        }
    }

    public void release()
    {
        // A name with no count entry, for example one already fully released, is ignored.
        Object obj = sVarnameCountMap.get(fVariableName);
        if (obj != null)
        {
            int count = ((Integer) obj).intValue();
            if (count == 1)
            {
                WorkspaceUndoManager wum = sVarnameManagerMap.get(fVariableName);
                sVarnameManagerMap.remove(fVariableName);
                sVarnameCountMap.remove(fVariableName);
                wum.cleanup();
            }
            else
            {
                sVarnameCountMap.put(fVariableName,count - 1);
            }
        }
    }

    private void cleanup()
    {
        // Rejecting edits first, then unregistering, means no later workspace event can clear
        // edits or reopen the window.
        doNotReceiveUndoableEdits();
        unregisterForWorkspaceUpdates();
        discardAllEdits();
        cleanupAllKeys();
    }

    @Override
    public synchronized void discardAllEdits()
    {
        //Ensure that discarding edits will always work.
        //Save current hear state, allow the receipt of UndoableEditEvents,
        //get rid of all edits, and restore the hear state.

        boolean tempHonor = fHonor;
        // Edits are accepted only for the duration of the discard, and the previous gate state is
        // restored afterwards.
        receiveNextUndoableEdit();
        super.discardAllEdits();
        fHonor = tempHonor;
    }

    private void cleanupAllKeys()
    {
        for (UndoKey key : fCreatedKeys)
        {
            // Each key clears its stored value in MATLAB before the list is emptied.
            key.cleanup();
        }
        fCreatedKeys.clear();
    }

    private class WO implements WorkspaceObserver {

        /**
         * This synchronizes on the observer, not on the manager. The event's variable is not
         * checked, so any array-all or array-change event clears this history while edits are
         * rejected.
         */
        public synchronized void workspaceUpdate(WorkspaceChange event, WhosInformation currentInfo)
        {
            if (fHonor)
            {
                //Something other than a discardAllEdits or an undo or redo has happend to the variable
                //that this UndoManager maintains. Throw away the undo history
                if (event.isArrayAllEvent() || event.isArrayChangeEvent())
                {
                    discardAllEdits();
                }
            }
            else
            {
                //Revert to default behaviour
                doNotReceiveUndoableEdits();
            }
        }
    }

    private UndoKey getNewKey()
    {
        UndoKey key = UndoKey.valueOf("key_" + Integer.toString((int) Math.floor ( Math.random() * KEY_MULTIPLIER)));
        fCreatedKeys.add(key);
        return key;
    }

    public static UndoKey getNewKey(WorkspaceUndoManager wum)
    {
        if (wum != null)
        {
            // Clearing first leaves at most one live key per manager; a null manager yields a null
            // key.
            wum.cleanupAllKeys();
        }
        return (wum != null) ? wum.getNewKey() : null;
    }


    /**
     * A key used to pass values from Java to MATLAB and back again.
     */
    public static class UndoKey
    {
        /**
         * Each key has its own Matlab instance, used only by cleanup.
         */
        private Matlab lMatlab = new Matlab();
        private String lKeyString;

        static UndoKey valueOf(String keyString)
        {
            return new UndoKey(keyString);
        }

        private UndoKey(String keyString)
        {
            lKeyString = keyString;
        }

        public final String stringValue()
        {
            return lKeyString;
        }

        public final String toString()
        {
            return getClass() + ": " + lKeyString;
        }

        public final String getStorageString(String value)
        {
            // For key "key_42" and value "x" this yields arrayviewfunc('storeValue', 'key_42', x);
            return "arrayviewfunc('storeValue', '" + stringValue() + "', " + value + ");";
        }

        public final String getRetrieveAndClearValueString(String variableName)
        {
            return variableName + " = arrayviewfunc('retrieveAndClearValue', '" + stringValue() + "');";

        }

        public static String translateKeyForMatlab(UndoKey key)
        {
            // A null key becomes MATLAB's empty array literal; otherwise the key string is
            // single-quoted.
            return (key != null ) ? '\'' + key.stringValue() + '\'' : "[]";
        }

        public static String getStorageString(UndoKey key, String value)
        {
            // A null key gives a lone semicolon, an empty statement, so callers can splice the
            // result into a command without checking.
            return (key != null) ? key.getStorageString(value) : ";";
        }

        public static String getRetrieveAndClearValueString(UndoKey key, String variableName)
        {
            return (key != null) ? key.getRetrieveAndClearValueString(variableName) : ";";
        }

        private void cleanup()
        {
            lMatlab.evalNoOutput("arrayviewfunc('clearValueSafely', '" + stringValue() + "');");
        }
    }

}
