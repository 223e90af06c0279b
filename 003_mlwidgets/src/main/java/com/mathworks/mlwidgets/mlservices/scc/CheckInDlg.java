package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJOptionPane;

import java.util.ResourceBundle;

/**
 * Asks for the check-in comments of the files, then checks them in through the engine's checkin
 * command. Cancelling checks nothing in.
 */
class CheckInDlg
{
    private static final ResourceBundle sResources = ResourceBundle.getBundle("com.mathworks.mlwidgets.mlservices.scc.resources.RES_MWSCC");

    CheckInDlg(String[] files, boolean modal)
    {
        String comments = MJOptionPane.showInputDialog(null, sResources.getString("checkin.comments"),
                sResources.getString("checkin.title"), MJOptionPane.QUESTION_MESSAGE);
        // Null means the dialog was cancelled. An empty comment still checks the files in.
        if (comments != null)
        {
            // The comments are passed as the "comments" name-value pair.
            new Matlab().fevalConsoleOutput("checkin", new Object[]{files, "comments", comments});
        }
    }
}
