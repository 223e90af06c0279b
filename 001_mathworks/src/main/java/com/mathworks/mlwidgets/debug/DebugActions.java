/*
 * Builds a fixed set of desktop debugger Swing actions, one per enum constant, and hands them out
 * through static getters. Each constant creates its action once and registers it with the
 * key-binding manager under the desktop context. A static initializer forces the enum to load and
 * subscribes to debug-mode changes, which are forwarded onto the event dispatch thread to enable
 * or disable the actions that only apply while debugging. Echo and no-echo variants share an
 * action ID, so callers filling input or action maps pass whether debugging is active to pick one
 * per ID. Clearing all breakpoints notifies listeners registered here after issuing the command.
 */
package com.mathworks.mlwidgets.debug;

import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;
import java.util.EventListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.event.EventListenerList;

public class DebugActions {
    /**
     * Static, so registrations are shared by every caller; the list is read only when the
     * CLEAR_BREAKPOINTS action fires.
     */
    private static EventListenerList sClearBkptsListenerList = new EventListenerList();

    private DebugActions() {}
    static {
        // Calling this empty method forces DebugAction's class initialization, so every constant
        // is built and its key binding registered before any getter is used or a mode change
        // arrives.
        DebugAction.initialize();

        // Registered once per class load; each mode change is passed to debugModeChanged, which
        // moves the work to the event dispatch thread.
        MatlabDebugServices.addDefaultObserverListener(new MatlabDebugAdapter(){
            public void doDebugMode(final boolean inDebugMode) {
                debugModeChanged(inDebugMode);
            }
        });
    }

    public static Action getStepAction() { return DebugAction.STEP.getAction(); }
    public static Action getStepNoEchoAction() { return DebugAction.STEP_NO_ECHO.getAction(); }
    public static Action getStepInAction() { return DebugAction.STEP_IN.getAction(); }
    public static Action getStepInNoEchoAction() { return DebugAction.STEP_IN_NO_ECHO.getAction(); }
    public static Action getStepOutAction() { return DebugAction.STEP_OUT.getAction(); }
    public static Action getStepOutNoEchoAction() { return DebugAction.STEP_OUT_NO_ECHO.getAction(); }
    public static Action getContinueAction() { return DebugAction.CONTINUE.getAction(); }
    public static Action getContinueNoEchoAction() { return DebugAction.CONTINUE_NO_ECHO.getAction(); }
    public static Action getPauseAction() { return DebugAction.PAUSE.getAction(); }
    public static Action getExitDebugAction() { return DebugAction.EXIT_DEBUG.getAction(); }
    public static Action getClearAllBkptsAction() { return DebugAction.CLEAR_BREAKPOINTS.getAction(); }
    public static Action getEnableGraphicalDebugAction() { return DebugAction.TOGGLE_GRAPHICAL_DEBUG.getAction(); }

    public interface ClearBkptListener extends EventListener {
        public void clearBkpts();
    }

    public static void addClearBkptsListener(final ClearBkptListener listener) {
        sClearBkptsListenerList.add(ClearBkptListener.class, listener);
    }
    public static void removeClearBkptsListener(final ClearBkptListener listener) {
        sClearBkptsListenerList.remove(ClearBkptListener.class, listener);
    }

    /**
     * Adds key bindings rather than actions: the manager writes the desktop bindings for each
     * selected ID into map. Because echo and no-echo constants share an ID, shouldAddAction lets
     * only one of them through per mode, so each ID is added once.
     */
    public static void addDebugActionsToInputMap(final ExtendedInputMap map, final boolean inDebugMode) {
        for (final DebugAction action : DebugAction.values()) {
            if(action.shouldAddAction(inDebugMode)){
                MatlabKeyBindings.getManager().addKeyBindings("MATLABDesktop", action.getActionID(), map);
            }
        }
    }

    /**
     * Uses the same selection as addDebugActionsToInputMap. For example, with inDebugMode true
     * "debug-step" maps to STEP_NO_ECHO's action, and with false it maps to STEP's.
     */
    public static void addDebugActionsToActionMap(final ActionMap map, final boolean inDebugMode) {
        for (final DebugAction action : DebugAction.values()) {
            if(action.shouldAddAction(inDebugMode)){
                map.put(action.getActionID(), action.getAction());
            }
        }
    }

    /**
     * Runs on the event dispatch thread because it changes the enabled state of Swing actions.
     * Constants built with enableInDebugModeOnly false ignore the call.
     */
    public static void debugModeChanged(final boolean inDebugMode) {
        MJUtilities.runOnEventDispatchThread(new Runnable(){
            public void run() {
                final DebugAction[] actions = DebugAction.values();
                for (final DebugAction action : actions) {
                    action.debugModeChanged(inDebugMode);
                }
            }
        });
    }

    /**
     * Each constant owns one GenericDebugAction whose actionPerformed delegates to that constant's
     * doActionPerformed. The constructor flag sets the initial enabled state and whether the
     * action follows debug mode, and the AddPolicy decides map selection.
     */
    private enum DebugAction {
        STEP("debug-step", true, AddPolicy.ADD_ONLY_IF_ECHO){
            protected void doActionPerformed(ActionEvent e) {
                MatlabDebugServices.dbCommand(1);
            }
        },
        STEP_NO_ECHO("debug-step", true, AddPolicy.ADD_ONLY_IF_NO_ECHO){
            protected void doActionPerformed(ActionEvent e) {
                MatlabDebugServices.dbCommandNoEcho(1);
            }
        },
        STEP_IN("debug-step-in", true, AddPolicy.ADD_ONLY_IF_ECHO){
            protected void doActionPerformed(ActionEvent e) {
                MatlabDebugServices.dbCommand(2);
            }
        },
        STEP_IN_NO_ECHO("debug-step-in", true, AddPolicy.ADD_ONLY_IF_NO_ECHO){
            protected void doActionPerformed(ActionEvent e) {
                MatlabDebugServices.dbCommandNoEcho(2);
            }
        },
        STEP_OUT("debug-step-out", true, AddPolicy.ADD_ONLY_IF_ECHO){
            protected void doActionPerformed(ActionEvent e) {
                MatlabDebugServices.dbCommand(3);
            }
        },
        STEP_OUT_NO_ECHO("debug-step-out", true, AddPolicy.ADD_ONLY_IF_NO_ECHO){
            protected void doActionPerformed(ActionEvent e) {
                MatlabDebugServices.dbCommandNoEcho(3);
            }
        },
        CONTINUE("debug-continue", true, AddPolicy.ADD_ONLY_IF_ECHO){
            protected void doActionPerformed(ActionEvent e) {
                MatlabDebugServices.dbCommand(4);
            }
        },
        CONTINUE_NO_ECHO("debug-continue", true, AddPolicy.ADD_ONLY_IF_NO_ECHO){
            protected void doActionPerformed(ActionEvent e) {
                MatlabDebugServices.dbCommandNoEcho(4);
            }
        },
        /**
         * The false flag keeps PAUSE enabled from the start and unaffected by debug-mode changes.
         */
        PAUSE("pause-execution", false, AddPolicy.ALWAYS_ADD){
            protected void doActionPerformed(ActionEvent e) {
                MatlabDebugServices.doPause();
            }
        },
        EXIT_DEBUG("exit-debug", true, AddPolicy.ALWAYS_ADD){
            protected void doActionPerformed(ActionEvent e) {
                MatlabDebugServices.dbCommand(5);
            }
        },
        CLEAR_BREAKPOINTS("clear-all-breakpoints", false, AddPolicy.ALWAYS_ADD){
            protected void doActionPerformed(ActionEvent e) {
                MatlabDebugServices.dbCommand(8);
                
                // fire event
                final Object[] listeners = sClearBkptsListenerList.getListenerList();
                // The array holds pairs, the listener class in even slots and the listener in odd
                // slots. Walking it from the end in steps of two notifies the most recently added
                // listener first.
                for (int i = listeners.length-2; i>=0; i-=2) {
                    if (listeners[i] == ClearBkptListener.class) {
                        ((ClearBkptListener)listeners[i+1]).clearBkpts();
                    }
                }
            }
        },
        TOGGLE_GRAPHICAL_DEBUG("toggle-graphical-debugging", false, AddPolicy.ALWAYS_ADD){
            // Overrides the default initial state. The action is selected when graphical debugging
            // is on, stays enabled whatever the debug mode, and a preference listener keeps the
            // selection in step whenever the key changes.
            protected void intializeActionState() {
                final MJAbstractAction action = getAction();
                action.setSelected(MatlabDebugServices.isGraphicalDebuggingEnabled());
                action.setEnabled(true);
                Prefs.addListener(new PrefListener() {
                    public void prefChanged(PrefEvent event) {
                        if (event.getPrefKey().equals(sGraphicalDebugKey)) {
                            action.setSelected(MatlabDebugServices.isGraphicalDebuggingEnabled());
                        }
                    }
                }, sGraphicalDebugKey);
            }
            protected void doActionPerformed(ActionEvent e) {
                // Flips the preference rather than the selection; the preference listener
                // registered above then updates the selected state.
                Prefs.setBooleanPref(sGraphicalDebugKey, !MatlabDebugServices.isGraphicalDebuggingEnabled());
            }
        };

        /**
         * This is a compile-time constant, so it already holds its value when
         * TOGGLE_GRAPHICAL_DEBUG's constructor calls intializeActionState during enum
         * construction.
         */
        private final static String sGraphicalDebugKey = "EditorGraphicalDebugging";

        /**
         * ALWAYS_ADD puts the action into maps in both modes. The other two policies select the
         * no-echo variant while debugging and the echo variant otherwise.
         */
        private static enum AddPolicy{ALWAYS_ADD, ADD_ONLY_IF_NO_ECHO, ADD_ONLY_IF_ECHO};

        private final String fActionID;
        private final GenericDebugAction fAction;
        private final boolean fEnableInDebugModeOnly;
        private final AddPolicy fAddPolicy;

        private static void initialize() {
            //the static initializations have already been invoked by enum creation
        }

        /**
         * Echo and no-echo constants both register their own action under the same ID.
         * intializeActionState runs last because overrides reach fAction through getAction.
         */
        private DebugAction(final String actionID, final boolean enableInDebugModeOnly, AddPolicy addPolicy) {
            fEnableInDebugModeOnly = enableInDebugModeOnly;
            fAddPolicy = addPolicy;
            fActionID = actionID;
            fAction = new GenericDebugAction();
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", fActionID, fAction);
            intializeActionState();
        }
        
        protected MJAbstractAction getAction() { return fAction; }
        protected abstract void doActionPerformed(final ActionEvent e);
        
        private String getActionID() { return fActionID; }

        protected void intializeActionState() {
            // Debug-only actions start disabled until debugModeChanged enables them; all other
            // actions start enabled.
            fAction.setEnabled(!fEnableInDebugModeOnly);
        }
        
        /**
         * Only debug-only actions track the mode; the others keep whatever enabled state they
         * already have.
         */
        private void debugModeChanged(final boolean inDebugMode) {
            if(fEnableInDebugModeOnly)
                getAction().setEnabled(inDebugMode);
        }

        /**
         * For example, STEP (ADD_ONLY_IF_ECHO) passes only when inDebugMode is false, STEP_NO_ECHO
         * passes only when it is true, and PAUSE always passes.
         */
        private boolean shouldAddAction(final boolean inDebugMode) {
            return fAddPolicy == AddPolicy.ALWAYS_ADD ||
                (inDebugMode && fAddPolicy == AddPolicy.ADD_ONLY_IF_NO_ECHO) ||
                (!inDebugMode && fAddPolicy == AddPolicy.ADD_ONLY_IF_ECHO);
        }


        /**
         * Non-static inner class, so each instance can reach its owning constant's
         * doActionPerformed and fields.
         */
        private class GenericDebugAction extends MJAbstractAction{
            public void actionPerformed(final ActionEvent e) { doActionPerformed(e); }
            /**
             * Includes the ID and policy, which tells apart the echo and no-echo actions that
             * share an ID.
             */
            public String toString() { return "DebugAction '"+fActionID+"' with add policy "+fAddPolicy; }
        }
        
    }


}
