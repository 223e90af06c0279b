package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;
import com.mathworks.mwswing.undo.MUndoManager;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.UndoableEditEvent;

/**
 * A customized MUndoManager for arrays edited from the array editor.
 * 
 * One instance is shared per variable name and reference counted.  Its undo
 * limit is set to 1.  By default it does not receive undoable edits; they are
 * left to MATLAB.
 * 
 * It listens for workspace updates and reacts to those caused by an undo trigger.
 */
public class WorkspaceUndoManager extends MUndoManager {

    /** Static store for the various instances of this class that are representing an array being edited. */
    private static final Map<String, WorkspaceUndoManager> sVarnameManagerMap = new Hashtable<String, WorkspaceUndoManager>();
    /**
     * Reference counts per variable name. A manager is removed only when its count drops from 1.
     */
    private static final Map<String, Integer> sVarnameCountMap = new Hashtable<String, Integer>();

    /** The Workspace observer listening for workspace updates */
    private WorkspaceObserver fWO = new WSObserver();

    /**
     * If true, the undoable edits are not listened to.  The MATLAB handler can listen in and
     * respond to the edits.  
     */
    private boolean fHonor = false;

    /** A constant multiplier applied when generating random keys */
    private final static double KEY_MULTIPLIER = 10000000;

    /**
     * Keys issued by this manager. Their MATLAB-side values are cleared on cleanup or when a new
     * key is issued.
     */
    private List<UndoKey> fCreatedKeys = new Vector<UndoKey>();
    private String fVariableName;


    static public WorkspaceUndoManager getUndoManager(String varName) {
        WorkspaceUndoManager undoManager;

        // Each call, including for an existing name, adds one reference. Callers must pair every
        // call with release().
        if (sVarnameManagerMap.containsKey(varName)) {
            undoManager = sVarnameManagerMap.get(varName);
        } else {
            undoManager = new WorkspaceUndoManager(varName);
            sVarnameManagerMap.put(varName, undoManager);
            // Holds at most one edit.
            undoManager.setLimit(1);
        }

        // The check-then-put in getUndoManager and incrementKeyCount spans several map calls, so
        // it is not atomic even though Hashtable locks each call.
        incrementKeyCount(varName);

        return undoManager;
    }

    private static void incrementKeyCount(String varName) {
        if (sVarnameCountMap.containsKey(varName)) {
            sVarnameCountMap.put(varName, sVarnameCountMap.get(varName) + 1);
        } else {
            sVarnameCountMap.put(varName, 1);
        }
    }

    /**
     * Constructor for this customized MUndoManager.
     * By default, it is set NOT to listen to undoable edits
     * 
     * The workspace observer is created and set to listen.
     * @param varName
     */
    private WorkspaceUndoManager(String varName) {
        // Default is to honor
        fHonor = true;
        // Every new instance registers a workspace observer. cleanup() removes it when the last
        // reference is released.
        fVariableName = varName;
        registerForWorkspaceUpdates();
    }


    private void registerForWorkspaceUpdates() {
        if (Matlab.isMatlabAvailable()) {
            MatlabWorkspaceListener.addWorkspaceChangeObserver(fWO);
        }
    }

    private void unregisterForWorkspaceUpdates() {
        if (Matlab.isMatlabAvailable()) {
            MatlabWorkspaceListener.removeWorkspaceChangeObserver(fWO);
        }
    }


    /**
     * Indicate to the undo manager that it should receive the
     * next possible undoable edit.
     */
    synchronized public void receiveNextUndoableEdit() {
        fHonor = false;
    }

    /**
     * Indicate to the undo manager that it should NOT
     * receive the next possible undoable edit.
     * The MATLAB undo stack should just attempt to handle the undos 
     */
    synchronized public void doNotReceiveUndoableEdits() {
        fHonor = true;
    }


    @Override
    public synchronized void undoableEditHappened(UndoableEditEvent undoableEditEvent) {
        // While honoring, edits are left to Matlab
        if (fHonor) {
            return;
        }
        super.undoableEditHappened(undoableEditEvent);
    }


    /**
     * Decrements the reference count for this variable. At 1, the manager is unregistered and
     * cleaned up. With no count recorded, nothing happens.
     */
    public void release() {
        // Only disassociate the variable if there is only 1 key associated with it
        final Integer count = sVarnameCountMap.get(fVariableName);
        if (count != null) {
            int countVal = count;
            if (countVal == 1) {
                WorkspaceUndoManager managerForRemoval = sVarnameManagerMap.get(fVariableName);
                sVarnameManagerMap.remove(fVariableName);
                sVarnameCountMap.remove(fVariableName);
                managerForRemoval.cleanup();
            } else {
                sVarnameCountMap.put(fVariableName, --countVal);
            }
        }
    }


    /**
     * Stops receiving edits before discarding them, then unhooks from the workspace and clears any
     * values stored in MATLAB.
     */
    private void cleanup() {
        doNotReceiveUndoableEdits();
        unregisterForWorkspaceUpdates();
        discardAllEdits();
        cleanupAllKeys();
    }

    /**
     * Overrides method in MUndoManager.  Edits are received while discarding,
     * and the previous honor state is restored afterwards.
     */
    public synchronized void discardAllEdits() {
        boolean oldHonorUndoables = fHonor;
        // Honoring is switched off for the duration of the super call, then the previous state is
        // restored.
        receiveNextUndoableEdit();
        super.discardAllEdits();
        fHonor = oldHonorUndoables;
    }

    private void cleanupAllKeys() {
        for (UndoKey key: fCreatedKeys) {
            key.cleanup();
        }
        fCreatedKeys.clear();
    }



    /**
     * The observer class which observes workspace changes.  It only reacts to
     * changes caused by an undo trigger.
     */
    private class WSObserver implements WorkspaceObserver {

        public synchronized void workspaceUpdate(WorkspaceChange wc, WhosInformation wi) {
            // On an undo trigger, discard the edits if honoring, otherwise
            // stop receiving undoable edits
            if (wc.isUndoTrigger()) {
                // While honoring, an undo trigger drops the local edits. Otherwise it switches
                // back to honoring.
                if (fHonor) {
                    discardAllEdits();
                } else {
                    doNotReceiveUndoableEdits();
                }
            }
        }
    }


    private UndoKey getNewKey() {
        // Random key in the range 0 to 9999999. Uniqueness is not checked.
        UndoKey newKey = UndoKey.valueOf("key_" + Integer.toString((int)Math.floor(Math.random() * KEY_MULTIPLIER)));
        fCreatedKeys.add(newKey);
        return newKey;
    }

    public static UndoKey getNewKey(WorkspaceUndoManager manager) {
        if (manager != null) {
            // Keys issued earlier are cleared first, so each manager has at most one live key. A
            // null manager yields a null key.
            manager.cleanupAllKeys();
        }
        return (manager != null ? manager.getNewKey() : null);
    }


    public static class UndoKey {

        private String iKeyString;

        static UndoKey valueOf(String key) {
            return new UndoKey(key);
        }

        private UndoKey(String key) {
            this.iKeyString = key;
        }

        public final String stringValue() {
            return iKeyString;
        }

        @Override
        public final String toString() {
            return getClass() + ": " + iKeyString;
        }

        public final String getStorageString(String varName) {
            return "arrayviewfunc('storeValue', '" + stringValue() + "', " + varName + ");"; 
        }

        public final String getRetrieveAndClearValueString(String varName) {
            return varName + " = " + "arrayviewfunc('retrieveAndClearValue', '" + stringValue() + "');";
        }

        public static String translateKeyForMatlab(UndoKey key) {
            // A null key becomes the MATLAB empty value [].
            return (key != null ? ("'" + key.stringValue() + "'") : "[]");
        }

        public static String getStorageString(UndoKey key, String varName) {
            // A null key yields a bare ";" statement, which does nothing.
            return (key != null ? key.getStorageString(varName) : ";");
        }

        public static String getRetrieveAndClearValueString(UndoKey key, String varName) {
            return (key != null ? key.getRetrieveAndClearValueString(varName) : ";");
        }

        /**
         * Clear the value without retrieving it
         */
        private void cleanup() {
            // Runs through the user-action MCR and does not wait for a result.
            WorkspaceMCRProvider.getMCRForUserActions()
                    .feval("arrayviewfunc", new Object[] {"clearValueSafely", stringValue()}, null);
        }
    }
}
