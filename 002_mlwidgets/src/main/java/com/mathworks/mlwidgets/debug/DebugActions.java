package com.mathworks.mlwidgets.debug;

import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.EventListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPopupMenu;
import javax.swing.event.EventListenerList;

/**
 * Static utilities to manage Actions relating to debugging in the MATLAB Desktop.
 */
public class DebugActions {

    /**
     * Listener interface to be notified when all breakpoints have been cleared.
     */
    public interface ClearBkptListener extends EventListener {
        /**
         * This method will be called when all breakpoints have been (attempted to be) cleared.
         */
        void clearBkpts();
    }

    private DebugActions() {}

    public static Action getStepAction() {
        return DebugAction.STEP.getAction();
    }

    public static Action getStepNoEchoAction() {
        return DebugAction.STEP_NO_ECHO.getAction();
    }

    public static Action getStepInAction() {
        return DebugAction.STEP_IN.getAction();
    }

    public static Action getStepInNoEchoAction() {
        return DebugAction.STEP_IN_NO_ECHO.getAction();
    }

    public static Action getStepOutAction() {
        return DebugAction.STEP_OUT.getAction();
    }

    public static Action getStepOutNoEchoAction() {
        return DebugAction.STEP_OUT_NO_ECHO.getAction();
    }

    public static Action getContinueAction() {
        return DebugAction.CONTINUE.getAction();
    }

    public static Action getContinueNoEchoAction() {
        return DebugAction.CONTINUE_NO_ECHO.getAction();
    }

    public static Action getExitDebugAction() {
        return DebugAction.EXIT_DEBUG.getAction();
    }

    public static Action getClearAllBkptsAction() {
        return DebugAction.CLEAR_BREAKPOINTS.getAction();
    }

    public static Action getEnableGraphicalDebugAction() {
        // Note that this particular Action will probably never be in an InputMap or ActionMap,
        // in which case it will never be perform.  But it needs to be accessable to allow a
        // menu and/or toolbar to use it.
        return DebugAction.TOGGLE_GRAPHICAL_DEBUG.getAction();
    }

    public static Action getSetErrorBkptsAction() {
        // Note that this particular Action will probably never be in an InputMap or ActionMap,
        // in which case it will never be perform.  But it needs to be accessable to allow a
        // menu and/or toolbar to use it.
        return DebugAction.SET_ERROR_BREAKPOINTS.getAction();
    }

    /**
     * Adds listeners to be notified when breakpoints are requested to be cleared.  Some clients
     * need to update other UI elements if breakpoints are cleared, and this is an entry point for
     * them.
     *
     * @param listener the ClearBkptListener to add
     */
    public static void addClearBkptsListener(ClearBkptListener listener) {
        sClearBkptsListenerList.add(ClearBkptListener.class, listener);
    }

    public static void removeClearBkptsListener(ClearBkptListener listener) {
        sClearBkptsListenerList.remove(ClearBkptListener.class, listener);
    }

    /**
     * Add the actions to the InputMap.  Typically the MATLAB Command Window will have
     * <tt>addEchoSuppressingActions</tt> set to true.
     *
     * @param inputMap the InputMap to which the actions should be added for use in a keybinding
     * @param addEchoSuppressingActions whether to add actions that will suppress commanding the the
     *                                  MATLAB engine
     */
    public static void addDebugActionsToInputMap(ExtendedInputMap inputMap,
                                                 boolean addEchoSuppressingActions) {
        // Only the key-binding IDs are registered here; the Action objects themselves go into an
        // ActionMap through addDebugActionsToActionMap. An echo and a no-echo pair share one ID,
        // so only one member of each pair passes the filter.
        for (DebugAction debugAction : DebugAction.values()) {
            if (debugAction.shouldAddAction(addEchoSuppressingActions)) {
                MatlabKeyBindings.getManager().addKeyBindings("MATLABDesktop",
                    debugAction.getActionID(), inputMap);
            }
        }
    }

    /**
     * Add the actions to the ActionMap.  Typically the MATLAB Command Window will have
     * <tt>addEchoSuppressingActions</tt> set to true.
     *
     * @param actionMap the ActionMap to which the actions should be added for use in a keybinding
     * @param addEchoSuppressingActions whether to add actions that will suppress commanding the the
     *                                  MATLAB engine
     */
    public static void addDebugActionsToActionMap(ActionMap actionMap,
                                                  boolean addEchoSuppressingActions) {
        // Echo and no-echo variants share an action ID. Each pair therefore goes through
        // shouldAddAction, so that only one of them ever occupies the key in a given ActionMap.
        for (DebugAction debugAction : DebugAction.values()) {
            if (debugAction.shouldAddAction(addEchoSuppressingActions)) {
                actionMap.put(debugAction.getActionID(), debugAction.getAction());
            }
        }
    }

    //
    //  Internal details
    //

    // The possible debug actions
    private enum DebugAction {
        STEP("debug-step", true, AddPolicy.ADD_ONLY_IF_ECHO) {
            // Issue a 'dbstep' to MATLAB
            protected void doActionPerformed(ActionEvent event) {
                MatlabDebugServices.dbCommand(1);
            }
        },
        STEP_NO_ECHO("debug-step", true, AddPolicy.ADD_ONLY_IF_NO_ECHO) {
            protected void doActionPerformed(ActionEvent event) {
                MatlabDebugServices.dbCommandNoEcho(1);
            }
        },
        STEP_IN("debug-step-in", true, AddPolicy.ADD_ONLY_IF_ECHO) {
            // Issue a 'dbstep in' to MATLAB
            protected void doActionPerformed(ActionEvent event) {
                MatlabDebugServices.dbCommand(2);
            }
        },
        STEP_IN_NO_ECHO("debug-step-in", true, AddPolicy.ADD_ONLY_IF_NO_ECHO) {
            protected void doActionPerformed(ActionEvent event) {
                MatlabDebugServices.dbCommandNoEcho(2);
            }
        },
        STEP_OUT("debug-step-out", true, AddPolicy.ADD_ONLY_IF_ECHO) {
            // Issue a 'dbstep out' to MATLAB
            protected void doActionPerformed(ActionEvent event) {
                MatlabDebugServices.dbCommand(3);
            }
        },
        STEP_OUT_NO_ECHO("debug-step-out", true, AddPolicy.ADD_ONLY_IF_NO_ECHO) {
            protected void doActionPerformed(ActionEvent event) {
                MatlabDebugServices.dbCommandNoEcho(3);
            }
        },
        CONTINUE("debug-continue", true, AddPolicy.ADD_ONLY_IF_ECHO) {
            // Issue a 'dbcont' to MATLAB
            protected void doActionPerformed(ActionEvent event) {
                MatlabDebugServices.dbCommand(4);
            }
        },
        CONTINUE_NO_ECHO("debug-continue", true, AddPolicy.ADD_ONLY_IF_NO_ECHO) {
            protected void doActionPerformed(ActionEvent event) {
                MatlabDebugServices.dbCommandNoEcho(4);
            }
        },
        EXIT_DEBUG("exit-debug", true, AddPolicy.ALWAYS_ADD) {
            // Issue a 'dbquit' to MATLAB
            protected void doActionPerformed(ActionEvent event) {
                MatlabDebugServices.dbCommand(5);
            }
        },
        CLEAR_BREAKPOINTS("clear-all-breakpoints", false, AddPolicy.ALWAYS_ADD) {
            // Issue a 'dbclear all' to MATLAB
            protected void doActionPerformed(ActionEvent event) {
                // The listeners are notified right after the command is issued, whether or not
                // clearing succeeded, which matches the interface's "attempted to be" wording.
                MatlabDebugServices.dbCommand(8);
                // Notify the listeners that this event occurred
                Object listeners[] = sClearBkptsListenerList.getListenerList();
                // EventListenerList stores listeners as alternating (class, listener) pairs.
                // Walking backwards two at a time visits the most recently added listener first,
                // and skips entries registered under any other class.
                for (int index = listeners.length - 2; index >= 0; index -= 2) {
                    if (listeners[index] != ClearBkptListener.class) {
                        continue;
                    }
                    ((ClearBkptListener) listeners[index + 1]).clearBkpts();
                }
            }
        },
        SET_ERROR_BREAKPOINTS("show-stop-if-dialog", false, AddPolicy.ALWAYS_ADD) {
            protected void doActionPerformed(ActionEvent event) {
                StopIfDialog stopIfDialog;
                if (event.getSource() instanceof Component) {
                    MJFrame parentFrame;
                    // When the action comes from a popup menu item, the item's parent is the
                    // popup, which sits outside the frame hierarchy. The frame is found through
                    // the popup's invoker instead.
                    if (((Component) event.getSource()).getParent() instanceof JPopupMenu) {
                        parentFrame = MJFrame.getFrame(((JPopupMenu) ((Component) event.getSource()).getParent()).getInvoker());
                    } else {
                        parentFrame = MJFrame.getFrame((Component) event.getSource());
                    }
                    stopIfDialog = new StopIfDialog(parentFrame);
                } else {
                    // Without a component source there is no parent frame to use
                    stopIfDialog = new StopIfDialog( (MJFrame) null );
                }
                stopIfDialog.showDialog();
            }
        },
        TOGGLE_GRAPHICAL_DEBUG("toggle-graphical-debugging", false, AddPolicy.ALWAYS_ADD) {

            // This runs from the enum constructor, so it relies on fAction already being assigned
            // there. The selected state mirrors the preference, and the action stays enabled even
            // outside debug mode.
            protected void intializeActionState() {
                final MJAbstractAction action = getAction();
                action.setSelected(MatlabDebugServices.isGraphicalDebuggingEnabled());
                action.setEnabled(true);

                // The listener keeps the checkbox state in sync when the preference is changed
                // elsewhere, for example by doActionPerformed below.
                Prefs.addListener(new PrefListener() {
                    public void prefChanged(PrefEvent prefEvent) {
                        // Inside this constant body, sGraphicalDebugKey is read only at runtime,
                        // after class initialization has finished. Enum constructors cannot read
                        // static fields during construction, but these reads come later, so it
                        // works.
                        if (prefEvent.getPrefKey().equals(sGraphicalDebugKey)) {
                            action.setSelected(MatlabDebugServices.isGraphicalDebuggingEnabled());
                        }
                    }
                }, sGraphicalDebugKey);
            }

            protected void doActionPerformed(ActionEvent event) {
                // This only flips the preference. The selected state is updated afterwards by the
                // preference listener registered in intializeActionState.
                Prefs.setBooleanPref(sGraphicalDebugKey, !MatlabDebugServices.isGraphicalDebuggingEnabled());
            }
        };
        /**
         * This is a compile-time constant, so using it from within the constant bodies is legal.
         */
        private static final String sGraphicalDebugKey = "EditorGraphicalDebugging";
        /**
         * The static block of DebugActions calls this so that every constant is constructed, and
         * its key binding registered, before any debug-mode notification arrives.
         */
        private static void initialize() {}  // Calling this forces the enum's static initialization to run

        // States for when the action should be added to the input/action maps
        private enum AddPolicy {
            ALWAYS_ADD,
            ADD_ONLY_IF_NO_ECHO,
            ADD_ONLY_IF_ECHO
        }

        // Member fields
        private final String fActionID;
        private final GenericDebugAction fAction;
        private final boolean fEnableInDebugModeOnly;
        private final AddPolicy fAddPolicy;

        // Private helper class.  This generically executes the logic in the enclosing DebugAction.
        private class GenericDebugAction extends MJAbstractAction {
            public void actionPerformed(ActionEvent event) {
                doActionPerformed(event);
            }

            public String toString() {
                return "DebugAction '" + fActionID + "' with add policy " + fAddPolicy;
            }
        }

        // Private Constructor
        private DebugAction(String actionID,
                            boolean enableInDebugModeOnly,
                            AddPolicy addPolicy) {
            // Member fields
            fEnableInDebugModeOnly = enableInDebugModeOnly;
            // The fields are assigned before the action is created and before intializeActionState
            // runs. Overrides and toString read them, so this order must be kept.
            fAddPolicy = addPolicy;
            fActionID = actionID;

            // The action can be instantiated directly
            fAction = new GenericDebugAction();

            // Bind the anction in the action/keystroke map
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop",
                fActionID, fAction);

            // Initialize the Action state
            intializeActionState();
        }

        // Returns a handle to the Action itself.
        protected MJAbstractAction getAction() {
            return fAction;
        }

        // Returns the ID of this Action, for use in an ActionMap or InputMap
        private String getActionID() {
            return fActionID;
        }

        // Initialize the state of the action.  Can be overridden if necessary for sub-classes.
        protected void intializeActionState() {
            // Debug-only actions start disabled. debugModeChanged enables them later, when MATLAB
            // enters debug mode.
            fAction.setEnabled(!fEnableInDebugModeOnly);
        }

        /**
         * Notification mechanism when the debug state changes.
         */
        private void debugModeChanged(boolean inDebugMode) {
            // Actions not restricted to debug mode keep whatever state they were given at
            // initialization.
            if (fEnableInDebugModeOnly) {
                getAction().setEnabled(inDebugMode);
            }
        }

        // Returns true if this action should be added to the InputMap/ActionMap
        private boolean shouldAddAction(boolean addEchoSuppressingActions) {
            // Example: with addEchoSuppressingActions true, STEP_NO_ECHO is added and STEP is not.
            // With false, the reverse holds. ALWAYS_ADD entries are added in both cases.
            return fAddPolicy == AddPolicy.ALWAYS_ADD ||
                (addEchoSuppressingActions && fAddPolicy == AddPolicy.ADD_ONLY_IF_NO_ECHO) ||
                (!addEchoSuppressingActions && fAddPolicy == AddPolicy.ADD_ONLY_IF_ECHO);
        }

        // Should be overridden by subclasses to implement the action as necessary
        protected abstract void doActionPerformed(ActionEvent event);
    }

    // Fields/methods supporting notification on debugging state changes.
    private static EventListenerList sClearBkptsListenerList = new EventListenerList();
    static {
        // Make sure all debug actions are created and bound
        DebugAction.initialize();
        // Register to hear about when MATLAB enters/exits debugging
        // Use a MatlabDebugAdapter, so we can hook into the observer list, but only implement
        // the method that we care about.
        MatlabDebugServices.addDefaultObserverListener(new MatlabDebugAdapter() {
            public void doWorkspaceChange(MatlabDebugServices.StackInfo stackInfo) {
            }

            public void doDebugMode(boolean inDebugMode) {
                debugModeChanged(inDebugMode);
            }

            public void doDbupDbdownChange(String event, int index) {
            }
        });
    }
    /**
     * Debug notifications can arrive off the Swing thread, and Action state must only change on
     * the event dispatch thread.
     */
    private static void debugModeChanged(final boolean inDebugMode) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                for (DebugAction debugAction : DebugAction.values()) {
                    debugAction.debugModeChanged(inDebugMode);
                }
            }
        });
    }
}
