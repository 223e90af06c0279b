/*
 * Action that runs its stored MATLAB callback string when performed, with output going to the
 * console.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/*
 * Action that evaluates the MATLAB callback of a user-favorite item
 */
class UserFavoriteAction extends MJAbstractAction
{
    private final String fCallback;
    /**
     * Shared by every instance and created on first use.
     */
    private static MatlabMCR sMatlab;

    UserFavoriteAction(String name, String callback, Icon icon)
    {
        super(name, icon);
        fCallback = callback;
        setComponentName("help_favorite:" + name);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        if (sMatlab == null) sMatlab = new MatlabMCR();
        sMatlab.evalConsoleOutput(fCallback);
    }
}
