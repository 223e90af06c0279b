/*
 * Turns a Help Browser "default browser" link message into a MATLAB command and runs it on a new
 * thread, so handle returns at once and publishes no response. When the message data has a
 * parseable "url", the command opens that URL in the system browser with web(...,'-browser');
 * otherwise the string form of the message data is evaluated as the command.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.html.Url;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * Handle "default browser" link messages from the Help Browser.
 */
public class SystemBrowserLinkHandler implements BrowserMessageHandler {
    public void handle(HtmlRequestMessage message, BrowserMessageResponseListener listener) {
        final String matlabCommand = getMatlabCommand(message);

        Runnable runnable = new Runnable() {
            public void run() {
                Matlab matlab = new Matlab();
                matlab.evalConsoleOutput(matlabCommand);
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    private static String getMatlabCommand(HtmlRequestMessage message) {
        final Map<?,?> messageMap = message.getDataMap();
        if (messageMap.containsKey("url")) {
            try {
                final Url url = Url.parse((String)messageMap.get("url"));
                // Single quotes are doubled because the URL sits inside a MATLAB single-quoted
                // string literal.
                return "web('" + url.toString().replace("'", "''") + "','-browser')";

            } catch (MalformedURLException x) {
                // fall through, just use the "data"
            }
        }
        return message.getData().toString();
    }
}
