/*
 * Runs a command in the MATLAB console from a browser message. The command prefix must be a plain,
 * possibly dotted identifier, and the selected text is passed to it as a single-quoted argument.
 * Execution happens on a new thread, and no response is published.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;
import com.mathworks.util.StringUtils;

import java.util.Map;
import java.util.regex.Pattern;

public class ConsoleEvalHandler implements BrowserMessageHandler {
    /**
     * Accepts names like "disp" or "pkg.fun": each dot-separated part starts with a letter
     * followed by word characters, so spaces, parentheses or semicolons fail the match.
     */
    private static final Pattern COMMAND_NAME = Pattern.compile("[A-Za-z]\\w*(\\.[A-Za-z]\\w*)*");

    @Override
    public void handle(HtmlRequestMessage htmlRequestMessage, BrowserMessageResponseListener browserMessageResponseListener) {
        final Map<String, String> dataMap = htmlRequestMessage.getDataMap();
        if (dataMap.containsKey("cmdprefix") && dataMap.containsKey("evalstring")) {
            final String commandPrefix = dataMap.get("cmdprefix");
            final String selectedText = dataMap.get("evalstring");
            if (commandPrefix == null || selectedText == null
                    || !COMMAND_NAME.matcher(commandPrefix.trim()).matches()) {
                return;
            }
            final Runnable task = new Runnable() {
                public void run() {
                    executeCommand(commandPrefix, selectedText);
                }
            };
            new Thread(task).start();
        }
    }

    protected void executeCommand(final String commandPrefix, String selectedText) {
        // Example: prefix " doc " and text " plot " become doc 'plot' after both are trimmed;
        // quoteSingleQuotes handles any quotes inside the text.
        final String command = commandPrefix.trim() + " '" + StringUtils.quoteSingleQuotes(selectedText.trim()) + "'";
        MLExecuteServices.consoleEval(command);
    }
}
