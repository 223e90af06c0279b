// Stand-in for the platform's debug classes (com.mathworks.widgets.debug), written from its callers.
package com.mathworks.widgets.debug;

import com.mathworks.matlab.api.editor.actions.DebuggerActions;

/**
 * The debugger stack of the text tools: debuggers are pushed when a debug loop is entered and popped
 * when it is left; a disabled dummy stays at the bottom. The actions handed out are shells that keep
 * one identity and forward to the debugger on top; their enablement follows it. State listeners hear
 * each push and pop with the class of the debugger then on top.
 */
public class DebuggerManager {
    public interface DebuggerManagerStateListener {
        void stateUpdated(com.mathworks.widgets.debug.DebuggerManager.DebuggerTransition transition, java.lang.Class<? extends com.mathworks.matlab.api.editor.actions.DebuggerActions> actionsClass);
}
    public static class DebuggerTransition {
    }

    private static final java.util.Deque<DebuggerActions> DEBUGGERS = new java.util.concurrent.ConcurrentLinkedDeque<DebuggerActions>();
    private static final java.util.List<DebuggerManagerStateListener> LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<DebuggerManagerStateListener>();

    static {
        DEBUGGERS.push(new Dummy());
    }

    public static void addDebugManagerStateListener(com.mathworks.widgets.debug.DebuggerManager.DebuggerManagerStateListener listener) { LISTENERS.add(listener); }
    public static void removeDebugManagerStateListener(com.mathworks.widgets.debug.DebuggerManager.DebuggerManagerStateListener listener) { LISTENERS.remove(listener); }
    private static final com.mathworks.widgets.debug.DebuggerManager INSTANCE = new com.mathworks.widgets.debug.DebuggerManager();
    public static com.mathworks.widgets.debug.DebuggerManager getInstance() { return INSTANCE; }

    private final Shell fStep = new Shell("debug-step") { javax.swing.Action target(DebuggerActions d) { return d.getStepAction(); } };
    private final Shell fStepNoEcho = new Shell("debug-step") { javax.swing.Action target(DebuggerActions d) { return d.getStepActionNoEcho(); } };
    private final Shell fStepIn = new Shell("debug-step-in") { javax.swing.Action target(DebuggerActions d) { return d.getStepInAction(); } };
    private final Shell fStepInNoEcho = new Shell("debug-step-in") { javax.swing.Action target(DebuggerActions d) { return d.getStepInActionNoEcho(); } };
    private final Shell fStepOut = new Shell("debug-step-out") { javax.swing.Action target(DebuggerActions d) { return d.getStepOutAction(); } };
    private final Shell fStepOutNoEcho = new Shell("debug-step-out") { javax.swing.Action target(DebuggerActions d) { return d.getStepOutActionNoEcho(); } };
    private final Shell fContinue = new Shell("debug-continue") { javax.swing.Action target(DebuggerActions d) { return d.getContinueAction(); } };
    private final Shell fContinueNoEcho = new Shell("debug-continue") { javax.swing.Action target(DebuggerActions d) { return d.getContinueActionNoEcho(); } };
    private final Shell fExitDebug = new Shell("exit-debug") { javax.swing.Action target(DebuggerActions d) { return d.getExitDebugAction(); } };
    private final Shell[] fShells = {fStep, fStepNoEcho, fStepIn, fStepInNoEcho, fStepOut, fStepOutNoEcho, fContinue, fContinueNoEcho, fExitDebug};

    public javax.swing.Action getStepActionNoEcho() { return fStepNoEcho; }
    public javax.swing.Action getStepInActionNoEcho() { return fStepInNoEcho; }
    public javax.swing.Action getStepOutActionNoEcho() { return fStepOutNoEcho; }
    public javax.swing.Action getExitDebugAction() { return fExitDebug; }
    public javax.swing.Action getContinueActionNoEcho() { return fContinueNoEcho; }

    /** True while a debugger other than the bottom dummy is on top. */
    public static boolean isDebugging() { return !(DEBUGGERS.peek() instanceof Dummy); }

    public static void addDebuggerToTop(com.mathworks.matlab.api.editor.actions.DebuggerActions debugger) {
        DEBUGGERS.push(debugger);
        stateChanged();
    }

    /** Pops the top debugger, which should be of the class given; the dummy is never popped. */
    public static java.lang.Object removeTopDebugger(java.lang.Class actionsClass) {
        if (DEBUGGERS.size() == 1) throw new IllegalStateException("No debugger on stack");
        DebuggerActions removed = DEBUGGERS.pop();
        stateChanged();
        return removed;
    }

    public java.lang.Class<?> classOfActiveDebugger() { return DEBUGGERS.peek().getClass(); }
    public boolean supportsConditionalBreakpoints() { return DEBUGGERS.peek().supportsConditionalBreakpoints(); }
    public boolean supportsStackComboBox() { return DEBUGGERS.peek().supportsStackComboBox(); }

    public javax.swing.Action getStepAction() { return fStep; }
    public javax.swing.Action getStepInAction() { return fStepIn; }
    public javax.swing.Action getStepOutAction() { return fStepOut; }
    public javax.swing.Action getContinueAction() { return fContinue; }

    private static void stateChanged() {
        final Class<? extends DebuggerActions> active = DEBUGGERS.peek().getClass();
        Runnable update = () -> {
            for (Shell s : INSTANCE.fShells) s.update();
            for (DebuggerManagerStateListener l : LISTENERS) l.stateUpdated(new DebuggerTransition(), active);
        };
        if (javax.swing.SwingUtilities.isEventDispatchThread()) update.run();
        else javax.swing.SwingUtilities.invokeLater(update);
    }

    /** One action of the debugger on top: runs it, and is enabled as it is. */
    private abstract static class Shell extends com.mathworks.mwswing.MJAbstractAction {
        /** Registers under the key binding id, which gives it its label and keys. */
        Shell(String id) {
            setEnabled(false);
            com.mathworks.services.binding.MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", id, this);
        }

        abstract javax.swing.Action target(DebuggerActions debugger);

        void update() {
            setEnabled(target(DEBUGGERS.peek()).isEnabled());
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            javax.swing.Action a = target(DEBUGGERS.peek());
            if (a.isEnabled()) a.actionPerformed(e);
        }
    }

    /** The bottom of the stack while no debugger is active: its actions are disabled and do nothing. */
    private static final class Dummy implements DebuggerActions {
        private final javax.swing.Action fNone = new javax.swing.AbstractAction() {
            { setEnabled(false); }
            public void actionPerformed(java.awt.event.ActionEvent e) { }
        };
        public boolean isDummy() { return true; }
        public javax.swing.Action getStepAction() { return fNone; }
        public javax.swing.Action getStepActionNoEcho() { return fNone; }
        public javax.swing.Action getStepInAction() { return fNone; }
        public javax.swing.Action getStepInActionNoEcho() { return fNone; }
        public javax.swing.Action getStepOutAction() { return fNone; }
        public javax.swing.Action getStepOutActionNoEcho() { return fNone; }
        public javax.swing.Action getContinueAction() { return fNone; }
        public javax.swing.Action getContinueActionNoEcho() { return fNone; }
        public javax.swing.Action getExitDebugAction() { return fNone; }
    }
}
