/*
 * Turns a link sent by a help page into a MATLAB web command that opens it in the system browser.
 * handle checks the link and starts a thread; that thread builds the command and, when MATLAB is
 * available, queues it to run once MATLAB is ready.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.util.Map;

public class HelpPanelOpenWindow implements BrowserMessageHandler
{

    private static final String URL = "link";

    @Override
    public void handle(HtmlRequestMessage message, BrowserMessageResponseListener responseListener)
    {
        Map params = message.getDataMap();
        // A missing, null or empty link does nothing and publishes no response.
        if (params.containsKey(URL)) {
            String openUrl = (String) params.get(URL);
            if (openUrl != null && !openUrl.isEmpty()) {
                Runnable runnable = createRunnableTask(openUrl);
                new Thread(runnable).start();
            }
        }
    }

    protected static String getMatlabWebCommand(String openUrl)
    {
        // Double single quotes so the url cannot terminate the MATLAB string literal
        String escapedUrl = openUrl == null ? null : openUrl.replace("'", "''");
        // For example, the link a'b gives web('a''b','-browser').
        return "web('" + escapedUrl + "','-browser')";
    }

    protected Runnable createRunnableTask(final String openUrl)
    {
        return new Runnable()
        {
            public void run()
            {
                final String command = getMatlabWebCommand(openUrl);
                // When MATLAB is not available, the command is dropped without any retry.
                if (Matlab.isMatlabAvailable()) {
                    Matlab.whenMatlabReady(new Runnable()
                    {
                        public void run()
                        {
                            doMatlabEval(command);
                        }
                    });
                }
            }
        };
    }

    /**
     * Synchronized on this handler, so commands from one instance are evaluated one at a time,
     * each through a new Matlab connection.
     */
    protected synchronized void doMatlabEval(final String command)
    {
        Matlab matlabConnection = new Matlab();
        matlabConnection.evalConsoleOutput(command);
    }

}
