// Stand-in for the platform's debug classes (com.mathworks.widgets.debug), written from its callers.
package com.mathworks.widgets.debug;

public class DebuggerManager {
    public interface DebuggerManagerStateListener {
        void stateUpdated(com.mathworks.widgets.debug.DebuggerManager.DebuggerTransition a0, java.lang.Class<? extends com.mathworks.matlab.api.editor.actions.DebuggerActions> a1);
}
    public static class DebuggerTransition {
    }
    public static void addDebugManagerStateListener(com.mathworks.widgets.debug.DebuggerManager.DebuggerManagerStateListener a0) {  }
    public static void removeDebugManagerStateListener(com.mathworks.widgets.debug.DebuggerManager.DebuggerManagerStateListener a0) {  }
    private static final com.mathworks.widgets.debug.DebuggerManager INSTANCE = new com.mathworks.widgets.debug.DebuggerManager();
    public static com.mathworks.widgets.debug.DebuggerManager getInstance() { return INSTANCE; }
    public javax.swing.Action getStepActionNoEcho() { return null; }
    public javax.swing.Action getStepInActionNoEcho() { return null; }
    public javax.swing.Action getStepOutActionNoEcho() { return null; }
    public javax.swing.Action getExitDebugAction() { return null; }
    public javax.swing.Action getContinueActionNoEcho() { return null; }
    public static boolean isDebugging() { return false; }
    public static void addDebuggerToTop(com.mathworks.matlab.api.editor.actions.DebuggerActions a0) {  }
    public static java.lang.Object removeTopDebugger(java.lang.Class a0) { return null; }
    public java.lang.Class<?> classOfActiveDebugger() { return null; }
    public boolean supportsConditionalBreakpoints() { return false; }

    public javax.swing.Action getStepAction() { return getStepActionNoEcho(); }
    public javax.swing.Action getStepInAction() { return getStepInActionNoEcho(); }
    public javax.swing.Action getStepOutAction() { return getStepOutActionNoEcho(); }
    public javax.swing.Action getContinueAction() { return getContinueActionNoEcho(); }
}
