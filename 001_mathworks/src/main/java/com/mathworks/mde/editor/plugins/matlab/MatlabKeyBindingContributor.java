/*
 * Contributes debugging and run key bindings to editors holding M-code. For such an editor,
 * buildInputMap makes five actions bound to it and registers each in the caller's action map under
 * its action ID. It also has the shared key binding manager add that action's bindings for the
 * "MATLABEditor" context into a new input map, which it returns.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.actions.KeyBindingContributor;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import javax.swing.ActionMap;

public class MatlabKeyBindingContributor implements KeyBindingContributor
{
    @Override
    public boolean isApplicable(final Editor editor)
    {
        return editor.isMCode();
    }

    @Override
    public MInputMap buildInputMap(final Editor editor, final ActionMap actionMap)
    {
        MInputMap mInputMap = new MInputMap();
        for (MJAbstractAction action : getActionsToContribute(editor))
        {
            actionMap.put(action.getActionID(), action);
            MatlabKeyBindings.getManager().addKeyBindings("MATLABEditor", action.getActionID(), mInputMap);
        }
        return mInputMap;
    }

    private static MJAbstractAction[] getActionsToContribute(Editor editor)
    {
        // New action instances are built on each call, so each editor's input map and action map
        // hold actions tied to that editor.
        return new MJAbstractAction[]{
                MatlabDebugActions.createSetClearBreakpointAction(editor),
                MatlabDebugActions.createSetConditionalBreakpointAction(editor),
                MatlabDebugActions.createEnableDisableBreakpointAction(editor),
                MatlabMenuContributor.createRunOrContinueAction(editor),
                MatlabMenuContributor.createGoUntilAction(editor)
        };
    }
}
