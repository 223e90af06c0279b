// Stand-in for the platform's actions classes (com.mathworks.matlab.api.editor.actions), written from its callers.
package com.mathworks.matlab.api.editor.actions;

public interface DebuggerActions {

    /** Debuggers show the stack combo box unless they say otherwise. */
    default boolean supportsStackComboBox() {
        return true;
    }

    default boolean supportsConditionalBreakpoints() {
        return true;
    }

    default boolean supportsDisabledBreakpoints() {
        return true;
    }

    /** A dummy stands in while no real debugger is active. */
    default boolean isDummy() {
        return false;
    }

    javax.swing.Action getStepAction();

    javax.swing.Action getStepActionNoEcho();

    javax.swing.Action getStepInAction();

    javax.swing.Action getStepInActionNoEcho();

    javax.swing.Action getStepOutAction();

    javax.swing.Action getStepOutActionNoEcho();

    javax.swing.Action getContinueAction();

    javax.swing.Action getContinueActionNoEcho();

    javax.swing.Action getExitDebugAction();
}
