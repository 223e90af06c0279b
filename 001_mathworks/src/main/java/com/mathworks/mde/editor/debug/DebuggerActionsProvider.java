package com.mathworks.mde.editor.debug;

import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.mvm.eventmgr.prompt.DebugLoopEvent;

/**
 * Interface for classes which provide
 * {@link com.mathworks.matlab.api.editor.actions.DebuggerActions} instances
 * under certain conditions
 *
 */
public interface DebuggerActionsProvider {
    /**
     * Called with every debug loop event; at most one provider across all of them should return
     * true for a given event.
     */
    boolean isApplicable(DebugLoopEvent dle);
    DebuggerActions getActions();
}
