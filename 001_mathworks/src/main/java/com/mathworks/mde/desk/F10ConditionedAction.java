package com.mathworks.mde.desk;

import com.mathworks.widgets.debug.DebuggerManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

//
// Delegating action that is disabled while the debugger's step action
// is enabled and bound to a plain F10 accelerator.
//
public class F10ConditionedAction extends AbstractAction
{
    private Action fAction = null;

    public F10ConditionedAction(Action action)
    {
        fAction = action;
    }

    public void actionPerformed(ActionEvent event)
    {
        fAction.actionPerformed(event);
    }

    /**
     * Evaluated on every query, so enablement follows the step action's current state and
     * shortcut.
     */
    public boolean isEnabled()
    {
        // Determine shortcut of step toolstrip button
        //
        Action stepAction = DebuggerManager.getInstance().getStepAction();
        KeyStroke ks = (KeyStroke)stepAction.getValue(Action.ACCELERATOR_KEY);

        // Shortcuts of toolstrip controls are not a fixed value,
        // so test for them explicitly
        //
        boolean shortcutActive = false;

		// The step action may have no accelerator, in which case this action is never blocked.
		if (ks != null)
		{
			// Only an unmodified F10 counts; Shift+F10 or other keys leave this action enabled.
			shortcutActive = (stepAction.isEnabled() &&
								ks.getKeyCode() == KeyEvent.VK_F10 &&
								ks.getModifiers() == 0);
		}

        // Disable if the step shortcut is active
        //
        if (shortcutActive)
        {
            // Yields F10 to the debugger step while both are bound to it.
            return false;
        }

        return super.isEnabled();
    }
}
