/*
 * Wraps a Swing action so that it is registered with the MATLAB key binding manager under the HTML
 * renderer context, and forwards both invocation and enabled state to the wrapped action.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;

import javax.swing.Action;

class MatlabHtmlAction extends MJAbstractAction
{
    private final Action fUnderlyingAction;

    MatlabHtmlAction(Action action, String bindingActionId)
    {
        // The field must be set before setEnabled runs below, because the override writes through
        // to it.
        this.fUnderlyingAction = action;
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(MatlabHtmlActionUtils.HTML_RENDERER_CONTEXT, bindingActionId, this);
        setEnabled(action.isEnabled());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        fUnderlyingAction.actionPerformed(e);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The wrapped action is updated first and this wrapper second, so both report the same
        // enabled state.
        fUnderlyingAction.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
