package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJOptionPane;

import java.util.ResourceBundle;

/**
 * Asks whether to lock the files, then checks them out through the engine's checkout command.
 * Cancelling checks nothing out.
 */
class CheckOutDlg
{
    private static final ResourceBundle sResources = ResourceBundle.getBundle("com.mathworks.mlwidgets.mlservices.scc.resources.RES_MWSCC");

    CheckOutDlg(String[] files, boolean modal)
    {
        // Locking is selected by default.
        MJCheckBox lock = new MJCheckBox(sResources.getString("checkout.lock"), true);
        int answer = MJOptionPane.showConfirmDialog(null, lock, sResources.getString("checkout.title"),
                MJOptionPane.OK_CANCEL_OPTION);
        // Any answer other than OK, including closing the dialog, checks nothing out.
        if (answer == MJOptionPane.OK_OPTION)
        {
            // The lock choice is sent to the engine as "on" or "off".
            new Matlab().fevalConsoleOutput("checkout", new Object[]{files, "lock", lock.isSelected() ? "on" : "off"});
        }
    }
}
