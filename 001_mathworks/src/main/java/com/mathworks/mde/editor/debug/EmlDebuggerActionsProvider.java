/*
 * Decides whether a debug loop event belongs to the embedded MATLAB debugger and hands out a
 * lazily created EmlDebuggerActions for it.
 */
package com.mathworks.mde.editor.debug;

import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.mvm.eventmgr.prompt.DebugLoopEvent;
import com.mathworks.mvm.eventmgr.prompt.InputRequester;

/**
 * DebuggerActionsProvider for embedded MATLAB.
 * See {@link com.mathworks.matlab.api.editor.actions.DebuggerActions}
 * for applicable method documentation
 */
public class EmlDebuggerActionsProvider implements DebuggerActionsProvider {

    private EmlDebuggerActions fEmlDebuggerActions;

    public boolean isApplicable(DebugLoopEvent dle) {
        // Only the SF_EML_DEBUG_PROMPT loop matches; any other loop, such as KEYBOARD_PROMPT,
        // gives false.
        return (InputRequester.SF_EML_DEBUG_PROMPT == dle.getWhichLoop());
    }

    public DebuggerActions getActions() {
        // Created on the first call and cached, so one provider always returns the same actions
        // object.
        if (fEmlDebuggerActions == null) {
            fEmlDebuggerActions = new EmlDebuggerActions();
        }
        return fEmlDebuggerActions;
    }
}
