package com.mathworks.mlwidgets;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.Log;
import com.mathworks.widgets.HyperlinkTextLabel;

/**
 * A hyperlink handler that processes any hyperlinks of the form:
 * 
 * matlab:_command_
 * 
 * by submitting the _command_ to the MATLAB Command Window.
 */
public class MatlabHyperlinkHandler implements HyperlinkTextLabel.HyperlinkHandler
{
    /**
     * Processes the hyperlink, if it requests a MATLAB Command Window execution.
     * @param aHyperlink The hyperlink to process.
     */
    public void processHyperlink(String aHyperlink)
    {
        // split drops trailing empty strings, so "matlab:" alone yields one part and is ignored,
        // and a trailing colon on the command is lost. The scheme check ignores case.
        String[] parts = aHyperlink.split(":");
        if ((parts.length >= 2) && (parts[0].equalsIgnoreCase("matlab"))) {
            // Handle the entire case, in which a : may appear in part 2 or higher part too.
            try {
                // Rejoins the pieces with ':' so colons inside the command survive:
                // "matlab:disp('a:b')" splits into three parts and becomes "disp('a:b')".
                final StringBuilder command = new StringBuilder(parts[1]);
                if (parts.length > 2) {
                    for (int i = 2; i < parts.length; i++) {
                        command.append(':').append(parts[i]);
                    }
                }
                (new Matlab()).evalConsoleOutput(command.toString());
            } catch (Exception e) {
                Log.logException(e);
            }
        }
    }
}
