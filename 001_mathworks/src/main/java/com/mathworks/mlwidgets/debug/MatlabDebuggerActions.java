/*
 * Fulfils the editor's debugger-actions contract for the desktop. It reports support for the stack
 * combo box and for conditional and disabled breakpoints, and says it is not a dummy. Every action
 * it returns is one of the shared instances held by DebugActions. Instances carry no state of
 * their own.
 */
package com.mathworks.mlwidgets.debug;

import com.mathworks.matlab.api.editor.actions.DebuggerActions;

import javax.swing.Action;

/**
 * <code>MatlabDebuggerActions</code> provides access to editor-specific implementation of the
 * continue, step, step in, step out, and exit debugging actions.
 * @see DebuggerActions
 * @see DebugActions
 */
public class MatlabDebuggerActions implements DebuggerActions {

    public boolean supportsStackComboBox() {
        return true;
    }

    public boolean supportsConditionalBreakpoints ()  {
        return true;
    }

    public boolean supportsDisabledBreakpoints ()  {
        return true;
    }

    public boolean isDummy() {
        return false;
    }

    /**
     * Each call returns the same shared action, so enabled-state changes that DebugActions makes
     * on debug mode reach every holder.
     */
    public Action getStepActionNoEcho() {
        return DebugActions.getStepNoEchoAction();
    }

    public Action getStepAction() {
        return DebugActions.getStepAction();
    }

    public Action getStepInActionNoEcho() {
        return DebugActions.getStepInNoEchoAction();
    }

    public Action getStepInAction() {
        return DebugActions.getStepInAction();
    }

    public Action getStepOutActionNoEcho() {
        return DebugActions.getStepOutNoEchoAction();
    }

    public Action getStepOutAction() {
        return DebugActions.getStepOutAction();
    }

    public Action getContinueActionNoEcho() {
        return DebugActions.getContinueNoEchoAction();
    }

    public Action getContinueAction() {
        return DebugActions.getContinueAction();
    }

    public Action getExitDebugAction() {
        return DebugActions.getExitDebugAction();
    }


}
