/*
 * Keeps one shared Pause action for the Editor toolstrip, a ChildAction built on the debugger's
 * pause action, whose enabled state, label and tooltip follow MATLAB's state. initialize, run
 * first from the static block, loads the resource bundle, then creates the action disabled and
 * registers two listeners: the busy/idle listener enables it only while MATLAB is busy, and the
 * pause observer relabels it as pausing and disables it. Both listeners apply their changes on the
 * event dispatch thread, and getAction returns the same instance to every caller.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlservices.MatlabPauseObserver;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ToolTipProvider;
import com.mathworks.mwswing.binding.KeyStrokeUtils;

import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

/**
 *  This class maintains the Pause action for the MATLAB Editor.
 */
public class EditorPauseAction
{
    private static ChildAction sPauseAction = null;
    private static MatlabPauseObserver sPauseObserver;
    private static BusyIdleStateManager.BusyIdleListener sBusyIdleListener;
    private static ResourceBundle BUNDLE = null;

    static {
        initialize();
    }

    public static void initialize()
    {
        // The guard turns repeat calls into no-ops, so the listeners are registered only once even
        // though the static block has already run initialize.
        if (sPauseAction != null) {
            return;
        }
        
        // Loaded before anything reads BUNDLE, because the tooltip and both listeners look up
        // their text in it.
        BUNDLE = ResourceBundle.getBundle(EditorToolSetFactory.class.getPackage().getName() +
                                          ".resources.RES_Editor_Toolstrip");

        sPauseAction = new ChildAction(DebugActions.getPauseAction(), false);
        // Starts disabled until the first busy notification enables it.
        sPauseAction.setEnabled(false);
        sPauseAction.putValue("toolTipProvider", createTooltipProvider());
        sBusyIdleListener = createBusyIdleObserver(sPauseAction);
        MatlabBatchedBusyIdleStateManager.getInstance().addListener(sBusyIdleListener);
        sPauseObserver = createPauseObserver(sPauseAction);
        MatlabDebugServices.addDefaultPauseObserverListener(sPauseObserver);
    }

    public static ChildAction getAction() {
        return sPauseAction;
    }

    private static ToolTipProvider createTooltipProvider() 
    {
        return new ToolTipProvider() {
            public String getToolTipText()
            {
                if (MatlabDebugServices.isMatlabPausing()) {
                    return BUNDLE.getString("Tool.pausing_execution.Description");
                }
                else {
                    // Appends the shortcut bound to this action, so the tooltip shows the key that
                    // triggers pause.
                    return KeyStrokeUtils.appendShortcut(BUNDLE.getString("Tool.pause_execution.Description"),
                                                         sPauseAction);
                }
            }
            public String getToolTipText(MouseEvent event)
            {
                return getToolTipText();
            }
        };
    }


    private static MatlabPauseObserver createPauseObserver(final ChildAction pauseAction) {
        return new MatlabPauseObserver() {
                public void doPause() {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                // Shows the pausing label and disables the action, so it stays
                                // unavailable while MATLAB is pausing.
                                pauseAction.putValue(ChildAction.NAME, BUNDLE.getString("Tool.pausing_execution.Label"));
                                pauseAction.setEnabled(false);
                            }
                        });
                }
            };
    }
    
    private static BusyIdleStateManager.BusyIdleListener createBusyIdleObserver(final ChildAction pauseAction) {
        return new BusyIdleStateManager.BusyIdleListener() {
            public void handleBusyIdleStateChange(final boolean isBusy) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            // Enabled follows isBusy, and both branches restore the normal pause
                            // label, undoing the pausing label set by the pause observer; for
                            // example, a busy notification after a pause shows the pause label
                            // again with the action enabled.
                            if (isBusy) {
                                pauseAction.setEnabled(true);
                                pauseAction.putValue(ChildAction.NAME, BUNDLE.getString("Tool.pause_execution.Label"));
                            } else {
                                pauseAction.setEnabled(false);
                                pauseAction.putValue(ChildAction.NAME, BUNDLE.getString("Tool.pause_execution.Label"));
                            }
                        }
                    });
            }
        };
    }


}
