/*
 * Supplies the embedded MATLAB debugger's action set: one instance of each EmlActionManager
 * action, created with the object and returned by the getters. Echo and no-echo getters return the
 * same action, and the capability flags report conditional and disabled breakpoint support but no
 * stack combo box.
 */
package com.mathworks.mde.editor.debug;

import com.mathworks.matlab.api.editor.actions.DebuggerActions;

import javax.swing.Action;

/**
 * DebuggerActions implementation for embedded MATLAB.
 * See {@link com.mathworks.matlab.api.editor.actions.DebuggerActions}
 * for applicable methods documentation
 */ 
public class EmlDebuggerActions implements DebuggerActions {

    /**
     * Each field holds one action per EmlDebuggerActions instance, so repeated getter calls return
     * the same object.
     */
    private EmlActionManager.IntegDebugStepAction fIntegDebugStepAction = new EmlActionManager.IntegDebugStepAction();
    private EmlActionManager.IntegDebugStepInAction fIntegDebugStepInAction = new EmlActionManager.IntegDebugStepInAction();
    private EmlActionManager.IntegDebugStepOutAction fIntegDebugStepOutAction = new EmlActionManager.IntegDebugStepOutAction();
    private EmlActionManager.IntegDebugRunAction fIntegDebugRunAction = new EmlActionManager.IntegDebugRunAction();
    private EmlActionManager.IntegDebugExitAction fIntegDebugExitAction = new EmlActionManager.IntegDebugExitAction();
    
    public boolean supportsStackComboBox() {
        return false;
    }

    public boolean supportsConditionalBreakpoints() {
        return true;
    }

    public boolean supportsDisabledBreakpoints() {
        return true;
    }

    public boolean isDummy() {
        return false;
    }

    public Action getStepActionNoEcho() {
        return fIntegDebugStepAction;
    }

    /**
     * There is no separate echoing variant; the plain getter delegates to the no-echo one, so both
     * give the same action, and step in, step out and continue follow the same pattern.
     */
    public Action getStepAction() {
        return getStepActionNoEcho();
    }

    public Action getStepInActionNoEcho() {
        return fIntegDebugStepInAction;
    }

    public Action getStepInAction() {
        return getStepInActionNoEcho();
    }

    public Action getStepOutActionNoEcho() {
        return fIntegDebugStepOutAction;
    }

    public Action getStepOutAction() {
        return getStepOutActionNoEcho();
    }

    public Action getContinueActionNoEcho() {
        return fIntegDebugRunAction;
    }

    public Action getContinueAction() {
        return getContinueActionNoEcho();
    }

    /**
     * Exit has a single getter, which returns the stop action.
     */
    public Action getExitDebugAction() {
        return fIntegDebugExitAction;
    }

}
