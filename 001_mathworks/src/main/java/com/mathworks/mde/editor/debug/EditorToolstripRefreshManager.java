/*
 * Keeps a registry of toolstrip refreshers and pushes a fresh EditorToolstripOptions (busy flag,
 * debugging flag) to all of them when MATLAB goes busy or idle, debug mode changes, a debugger
 * other than MatlabDebuggerActions is pushed or popped, or the stop-if-caught-error setting
 * changes. The instance is built by getInstance, and its constructor registers one listener with
 * each of those four sources plus a shutdown listener that unregisters them. Each listener moves
 * to the event dispatch thread and then calls refreshToolstrips, which walks the registry under
 * the instance lock shared with the add and remove methods. It also supplies the stack combo box
 * tool for the toolstrip.
 */
package com.mathworks.mde.editor.debug;

import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.mde.editor.BusyIdleStateManager;
import com.mathworks.mde.editor.EditorStartup;
import com.mathworks.mde.editor.ErrorHandlingGroupFactory;
import com.mathworks.mde.editor.MatlabBatchedBusyIdleStateManager;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.debug.MatlabDebuggerActions;
import com.mathworks.mlwidgets.stack.StackComboBox;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingListener;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.Disposable;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;
import com.mathworks.widgets.debug.DebuggerManager;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Singleton manager for handling the refresh of toolstrips of the Editor.
 *
 * This includes the Editor toolstrip belonging to the MATLAB desktop, as well as any attached
 * toolstrips. The refresh of the toolstrips is required when the editor is in a busy state, during
 * a debugging session, or when debuggers are pushed onto or popped from the DebuggerManager.
 *
 *
 */
public class EditorToolstripRefreshManager {
    
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static EditorToolstripRefreshManager sSingleton = null;

    /**
     * Registered refreshers, kept free of duplicates by addDebugToolstripRefreshObserver and only
     * read or changed inside synchronized methods.
     */
    private final List<ToolstripRefresher> toolstripRefresherListeners;

    private MatlabDebugObserver debugStateListener;

    private DebuggerManager.DebuggerManagerStateListener debuggerPushPopListener;

    private BusyIdleListener busyIdleListener;

    private MatlabBatchedBusyIdleStateManager busyIdleManager;

    private SettingListener fSettingListener;

    private EditorToolstripRefreshManager() {
        this.toolstripRefresherListeners = new ArrayList<ToolstripRefresher>();
        this.debugStateListener = new DebugStateListener();
        this.busyIdleListener = new BusyIdleListener();
        this.debuggerPushPopListener = new DebuggerPushPopListener();
        this.fSettingListener = new EditorSettingListener();
        this.busyIdleManager = MatlabBatchedBusyIdleStateManager.getInstance();
        EditorStartup.addDebugObserver(this.debugStateListener);

        DebuggerManager.addDebugManagerStateListener(this.debuggerPushPopListener);

        this.busyIdleManager.addListener(busyIdleListener);

        //Listen for changes to stop if caught error settings

        final Setting stopIfCaughtErrorSetting = ErrorHandlingGroupFactory.getDbStopIfCaughtErrorSetting();
        // If the setting cannot be found, the exception is swallowed and setting changes never
        // trigger a refresh; removal at shutdown is handled the same way.
        try {
            stopIfCaughtErrorSetting.addListener(fSettingListener);
        } catch (SettingNotFoundException e) {
            //Ignored
        }

        // On the global shutdown event, detaches each listener attached above so this instance
        // stops receiving callbacks; the refresher list itself is left as it is.
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            public void actionPerformed(String actionId) {
                EditorStartup.removeDebugObserver(EditorToolstripRefreshManager.this.debugStateListener);
                DebuggerManager.removeDebugManagerStateListener(EditorToolstripRefreshManager.this.debuggerPushPopListener);
                EditorToolstripRefreshManager.this.busyIdleManager.removeListener(EditorToolstripRefreshManager.this.busyIdleListener);
                try {
                    stopIfCaughtErrorSetting.removeListener(fSettingListener);
                } catch (SettingNotFoundException e) {
                    //Ignored
                }
            }
        });
    }

    public synchronized void addDebugToolstripRefreshObserver(ToolstripRefresher toolstripRefresher) {
        // Adding a refresher that is already registered does nothing, so each one is refreshed
        // once per event.
        if (!toolstripRefresherListeners.contains(toolstripRefresher)) {
            toolstripRefresherListeners.add(toolstripRefresher);
        }
    }

    public synchronized void removeDebugToolstripRefreshObserver(ToolstripRefresher toolstripRefresher) {
        // Removing a refresher that was never registered is a no-op.
        toolstripRefresherListeners.remove(toolstripRefresher);
    }

    /**
     * Holding the same lock as add and remove keeps the list from changing while it is iterated;
     * every caller in this class reaches it from the event dispatch thread.
     */
    private synchronized void refreshToolstrips(EditorToolstripOptions options) {
        for (ToolstripRefresher refresher : toolstripRefresherListeners) {
            refresher.refreshToolstrip(options);
        }
    }

    private class BusyIdleListener implements BusyIdleStateManager.BusyIdleListener {

        /**
         * Reports the new busy state together with the debug state read at run time; for example,
         * going busy during a debug session yields options (busy = true, debugging = true).
         */
        public void handleBusyIdleStateChange(final boolean busyState) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    refreshToolstrips(new EditorToolstripOptions(busyState, MatlabDebugServices.isDebugging()));
                }
            });
        }

    }

    private class DebugStateListener extends MatlabDebugAdapter {
        //Override the method which indicates that the debug state has changed
        public void doDebugMode(final boolean isInDebugMode) {
            //We have to run this method on the event dispatch thread
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // Busy is always reported as false here, so leaving debug mode yields options
                    // (false, false) even if the batched manager still reports busy.
                    refreshToolstrips(new EditorToolstripOptions(false /* not busy */, isInDebugMode));
                }
            });
        }
    }

    private class DebuggerPushPopListener implements DebuggerManager.DebuggerManagerStateListener {

        public void stateUpdated(DebuggerManager.DebuggerTransition debuggerTransition, Class<? extends DebuggerActions> debuggerActionsClass) {
            // Pushes or pops of MatlabDebuggerActions are skipped; any other class, such as
            // EmlDebuggerActions, triggers a refresh whose options are read from the current state
            // rather than from the transition.
            if (!debuggerActionsClass.equals(MatlabDebuggerActions.class)) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        refreshToolstrips(getToolstripOptionsForCurrentState());
                    }
                });
            }
        }
    }

    private class EditorSettingListener extends SettingAdapter {

        @Override
        public void settingChanged(SettingChangeEvent changeEvent) {
            // Any change to the watched setting refreshes with the current busy and debug state;
            // the event contents are not inspected.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    refreshToolstrips(getToolstripOptionsForCurrentState());
                }
            });
        }
    }

    /**
     * The first call builds the instance and with it every listener registration made in the
     * constructor.
     */
    public static EditorToolstripRefreshManager getInstance() {
        if (sSingleton == null) {
            sSingleton = new EditorToolstripRefreshManager();
        }
        return sSingleton;
    }

    /**
     * Both flags are queried at call time, so the result reflects the busy manager and debug
     * services at that moment.
     */
    public EditorToolstripOptions getToolstripOptionsForCurrentState() {
        return new EditorToolstripOptions(busyIdleManager.isBusy(),
                                          MatlabDebugServices.isDebugging());
    }

    public static TSToolSet.ToolSupplier createStackToolSupplier() {
        return new TSToolSet.ToolSupplier() {
            // Each call builds a new combo box; only the preferred width is forced to 150 pixels,
            // while the preferred height is kept.
            public JComponent createTool(TSToolSet.ToolLocation toolLocation) {
                StackComboBox stackComboBox = createDisposableStack();
                Dimension prefDims = stackComboBox.getPreferredSize();
                prefDims.width = 150;
                stackComboBox.setPreferredSize(prefDims);

                return stackComboBox;
            }
        };
    }

    private static StackComboBox createDisposableStack() {
        final StackComboBox stackCombo = new StackComboBox();
        // Stores a Disposable under the "disposable" client property whose dispose releases this
        // combo box, so code holding only the JComponent can release it.
        stackCombo.putClientProperty("disposable", new Disposable() {
            public void dispose() {
                stackCombo.dispose();
            }
        });
        return stackCombo;
    }
}
