/*
 * Defines Swing actions for the embedded MATLAB debugger, each of which forwards its action event
 * to a static EmlMan call: step, step in, step out, continue or stop. A shared abstract base
 * enables every action when it is constructed, and EmlDebuggerActions creates one instance of
 * each.
 */
package com.mathworks.mde.editor.debug;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

/**
 * Class containing the implementations of embedded MATLAB debug actions.
 */
public class EmlActionManager {

    /**
     * Actions start enabled and nothing in these classes disables them, so availability is
     * governed by whether the debugger set holding them is active.
     */
    private abstract static class IntegDebugAction extends MJAbstractAction {
        IntegDebugAction() {
            this.setEnabled(true);
        }
    }

    static class IntegDebugStepAction extends IntegDebugAction {
        @Override
        public void actionPerformed(ActionEvent ae) {
            EmlMan.debugger_step();
        }
    }
    static class IntegDebugStepInAction extends IntegDebugAction {
        @Override
        public void actionPerformed(ActionEvent ae) {
            EmlMan.debugger_step_in();
        }
    }
    static class IntegDebugStepOutAction extends IntegDebugAction {
        @Override
        public void actionPerformed(ActionEvent ae) {
            EmlMan.debugger_step_out();
        }
    }
    static class IntegDebugRunAction extends IntegDebugAction {
        @Override
        public void actionPerformed(ActionEvent ae) {
            EmlMan.debugger_continue();
        }
    }
    static class IntegDebugExitAction extends IntegDebugAction {
        @Override
        public void actionPerformed(ActionEvent ae) {
            EmlMan.debugger_stop();
        }
    }
}
