package com.mathworks.mde.editor.debug;

import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.mlwidgets.debug.MatlabDebuggerActions;
import com.mathworks.mvm.eventmgr.prompt.DebugLoopEvent;
import com.mathworks.mvm.eventmgr.prompt.InputRequester;

import java.util.EnumSet;

/**
 * DebuggerActionsProvider for MATLAB and keyboard debugging.
 * See {@link com.mathworks.matlab.api.editor.actions.DebuggerActions}
 * for applicable method documentation
 */
public class MatlabDebuggerActionsProvider implements DebuggerActionsProvider {

    private MatlabDebuggerActions fMatlabDebuggerActions;

    /**
     * Matches both the debug prompt and the keyboard prompt, so both loops push the same MATLAB
     * actions.
     */
    public boolean isApplicable(DebugLoopEvent dle) {
        //The set here contains the kinds of debugging relating to MATLAB
        EnumSet<InputRequester> applicableDebugLoops = EnumSet.of(InputRequester.DEBUG_PROMPT,
                InputRequester.KEYBOARD_PROMPT);
        return applicableDebugLoops.contains(dle.getWhichLoop());
    }

    public DebuggerActions getActions() {
        // Cached so the same actions instance is returned on every call from this provider.
        if (fMatlabDebuggerActions == null){
            fMatlabDebuggerActions = new MatlabDebuggerActions();
        }
        return fMatlabDebuggerActions;
    }
}
