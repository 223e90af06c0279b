/*
 * Runs text selected in a help page as a MATLAB command, taking it from the "evalselection" entry
 * of a browser message. Each request starts its own thread, so handle returns at once and never
 * sends a response. Messages without that entry are ignored.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.util.Map;

public class EvaluateSelectionHandler
    implements BrowserMessageHandler
{
    public EvaluateSelectionHandler()
    {
    }
    
    public void handle(HtmlRequestMessage msg, BrowserMessageResponseListener responseListener)
    {
        Map dataMap = msg.getDataMap();
        if (dataMap.containsKey("evalselection"))
        {
            final String selectedText = (String)dataMap.get("evalselection");
            Runnable evalRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    executeCommand(selectedText);
                }
            };
            Thread evalThread = new Thread(evalRunnable);
            evalThread.start();
        }
    }
    
    /**
     * Executes a MATLAB command
     *
     * @param cmd the command to execute
     */
    protected void executeCommand(String cmd)
    {
        // Surrounding whitespace is trimmed first, so "  disp(1)\n" runs as "disp(1)". Subclasses
        // can override this method to change how the command runs.
        MLExecuteServices.executeCommand(cmd.trim());
    }
}
