/*
 * Routes the desktop's step, step-in, step-out, continue and exit-debug commands to whichever
 * debugger is on top of a static stack, so key bindings and buttons stay attached to one fixed set
 * of shell actions while the real handler changes underneath them. The singleton's constructor
 * puts a placeholder at the bottom of the stack whose actions are never enabled. It also registers
 * a MATLAB debug-mode listener that pushes a MatlabDebuggerActions when debugging starts and pops
 * it when debugging ends. Every push or pop calls fireStateUpdate, which copies each delegate's
 * enabled state onto its shell action on the event dispatch thread.
 */
package com.mathworks.mlwidgets.debug;

import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;
import java.util.Stack;

import javax.swing.Action;

public class DebuggerManager implements DebuggerActions {
    /**
     * The top entry is the active debugger and the bottom entry is the placeholder. This field is
     * declared before INSTANCE so the stack already exists when the constructor runs during class
     * initialization; swapping the two declarations would make the constructor push onto null.
     */
    private static final Stack<DebuggerActions> DEBUGGERS = new Stack<DebuggerActions>();
    /**
     * Eagerly created, so loading the class is what seeds the stack and registers the debug-mode
     * listener.
     */
    private static final DebuggerManager INSTANCE = new DebuggerManager();

    public static DebuggerManager getInstance() {
        return INSTANCE;
    }

    /**
     * The pushed debugger receives every shell action's calls until it is popped, and the shells'
     * enablement is refreshed to match it.
     */
    public static void addDebuggerToTop(final DebuggerActions debugger) {
        DEBUGGERS.push(debugger);
        fireStateUpdate();
    }

    /**
     * A size of one means only the placeholder is left, so this throws rather than empty the
     * stack, which would make peek fail. The class argument is checked only by the assert, so with
     * assertions off the top entry is popped whatever its class.
     */
    public static void removeTopDebugger(final Class<? extends DebuggerActions> topDebugger) {
        if (DEBUGGERS.size() == 1) {
            throw new IllegalStateException("No debugger on stack");
        }
        final DebuggerActions removed = DEBUGGERS.pop();
        assert topDebugger.equals(removed.getClass()) : "unexpected debugger removed";
        fireStateUpdate();
    }

    public static Class<? extends DebuggerActions> classOfActiveDebugger() {
        return getActiveDebugger().getClass();
    }

    private DebuggerManager() {
        DEBUGGERS.push(new DummyDebugManager());
        MatlabDebugServices.addDefaultObserverListener(createMatlabDebuggerListener());
    }

    /**
     * Uses peek, not pop, so reading the active debugger leaves the stack unchanged.
     */
    private static DebuggerActions getActiveDebugger() {
        return DEBUGGERS.peek();
    }

    /**
     * Each constant wraps one ActionShell registered under a key-binding target; the echo and
     * no-echo variants of a command register the same target name, for example STEP and
     * STEP_NO_ECHO both use "debug-step".
     */
    private enum DebuggerShellActions {
        STEP(new ActionShell("debug-step") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getStepAction();
            }
        }),
        STEP_NO_ECHO(new ActionShell("debug-step") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getStepActionNoEcho();
            }
        }),
        STEP_IN(new ActionShell("debug-step-in") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getStepInAction();
            }
        }),
        STEP_IN_NO_ECHO(new ActionShell("debug-step-in") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getStepInActionNoEcho();
            }
        }),
        STEP_OUT(new ActionShell("debug-step-out") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getStepOutAction();
            }
        }),
        STEP_OUT_NO_ECHO(new ActionShell("debug-step-out") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getStepOutActionNoEcho();
            }
        }),
        CONTINUE(new ActionShell("debug-continue") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getContinueAction();
            }
        }),
        CONTINUE_NO_ECHO(new ActionShell("debug-continue") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getContinueActionNoEcho();
            }
        }),
        EXIT_DEBUG(new ActionShell("exit-debug") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getExitDebugAction();
            }
        });

        private final MJAbstractAction iAction;

        /**
         * The cast is needed because the field is typed as MJAbstractAction, while every constant
         * is built with an ActionShell.
         */
        private void reevaluateEnablement() {
            ((ActionShell) getAction()).reevaluateEnablement();
        }

        MJAbstractAction getAction() {
            return iAction;
        }

        DebuggerShellActions(MJAbstractAction action) {
            iAction = action;
        }

    }

    /**
     * Looks up its delegate through getAction on every call, so a later push or pop changes where
     * the action goes without rebinding any key or button.
     */
    private static abstract class ActionShell extends MJAbstractAction {
        private ActionShell(String bindingTarget) {
            // Starts disabled and stays so until the first fireStateUpdate copies a delegate's
            // state.
            setEnabled(false);
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", bindingTarget, this);
        }

        protected abstract Action getAction();

        @Override
        public void actionPerformed(ActionEvent e) {
            // Forwards to the current delegate without checking the delegate's own enabled state.
            getAction().actionPerformed(e);
        }

        private void reevaluateEnablement() {
            // Takes a snapshot; if a delegate changes its enablement without anyone calling
            // fireStateUpdate, the shell keeps the old value.
            setEnabled(getAction().isEnabled());
        }
    }

    /**
     * Public so that active debuggers can request a refresh. The work is posted to the event
     * dispatch thread because setEnabled fires Swing property-change events.
     */
    public static void fireStateUpdate() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                for (DebuggerShellActions action : DebuggerShellActions.values()) {
                    action.reevaluateEnablement();
                }
            }
        });
    }

    /**
     * Returns the stable shell, not the active debugger's action, so callers can keep the object
     * across debugger changes.
     */
    public Action getStepActionNoEcho() {
        return DebuggerShellActions.STEP_NO_ECHO.getAction();
    }

    public Action getStepAction() {
        return DebuggerShellActions.STEP.getAction();
    }

    public Action getStepInActionNoEcho() {
        return DebuggerShellActions.STEP_IN_NO_ECHO.getAction();
    }

    public Action getStepInAction() {
        return DebuggerShellActions.STEP_IN.getAction();
    }

    public Action getStepOutActionNoEcho() {
        return DebuggerShellActions.STEP_OUT_NO_ECHO.getAction();
    }

    public Action getStepOutAction() {
        return DebuggerShellActions.STEP_OUT.getAction();
    }

    public Action getContinueActionNoEcho() {
        return DebuggerShellActions.CONTINUE_NO_ECHO.getAction();
    }

    public Action getContinueAction() {
        return DebuggerShellActions.CONTINUE.getAction();
    }

    public Action getExitDebugAction() {
        return DebuggerShellActions.EXIT_DEBUG.getAction();
    }

    private static MatlabDebugAdapter createMatlabDebuggerListener() {
        return new MatlabDebugAdapter() {
            // Each entry into debug mode pushes a fresh MatlabDebuggerActions. On exit, the pop
            // happens only if one is on top; if another debugger was pushed above it, the stack is
            // left unchanged.
            public void doDebugMode(boolean inDebug) {
                if (inDebug) {
                    addDebuggerToTop(new MatlabDebuggerActions());
                } else {
                    if (classOfActiveDebugger().equals(MatlabDebuggerActions.class)) {
                        removeTopDebugger(MatlabDebuggerActions.class);
                    }
                }
            }
        };
    }

    /**
     * Returns a new action on each call. isEnabled is overridden to return false whatever
     * setEnabled was given, so shells that copy from it become disabled, and clicking it does
     * nothing.
     */
    private static Action createDummyAction() {
        return new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }

            @Override
            public boolean isEnabled() {
                return false;
            }
        };
    }

    /**
     * Bottom-of-stack placeholder whose actions are all inert, so the shells have a delegate even
     * when nothing is being debugged.
     */
    public static class DummyDebugManager implements DebuggerActions {
        public Action getStepActionNoEcho() {
            return createDummyAction();
        }

        public Action getStepAction() {
            return createDummyAction();
        }

        public Action getStepInActionNoEcho() {
            return createDummyAction();
        }

        public Action getStepInAction() {
            return createDummyAction();
        }

        public Action getStepOutActionNoEcho() {
            return createDummyAction();
        }

        public Action getStepOutAction() {
            return createDummyAction();
        }

        public Action getContinueActionNoEcho() {
            return createDummyAction();
        }

        public Action getContinueAction() {
            return createDummyAction();
        }

        public Action getExitDebugAction() {
            return createDummyAction();
        }
    }

    /**
     * Compares the exact class, so any debugger on top other than DummyDebugManager itself,
     * including a subclass of it, counts as debugging.
     */
    public static boolean isDebugging() {
        return !DummyDebugManager.class.equals(classOfActiveDebugger());
    }

}
