/*
 * Opens a URL outside the application by calling the MATLAB web function with the URL and the
 * "-browser" flag. The listener is told whether the call succeeded once it completes. The argument
 * array is built first and then handed to executeWebCommand, which subclasses can override. A
 * private observer turns the completion code and the returned value into a Boolean.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.SystemBrowserStrategy;
import com.mathworks.html.Url;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;

/**
 * Opens URLs in the system browser by running the MATLAB web command
 * via the jmi.MatlabMCR implementation.
 */
public class MatlabSystemBrowserStrategy implements SystemBrowserStrategy {

    public void openSystemBrowser(Url url, HtmlDataListener<Boolean> listener) {
        Object[] argsToWebCommand = buildWebCommandArgs(url);

        executeWebCommand(argsToWebCommand, listener);
    }

    private static Object[] buildWebCommandArgs(Url url) {
        String browserCommand = "-browser";
        Object[] argsToWebCommand = new Object[2];

        argsToWebCommand[0] = url.toString();
        argsToWebCommand[1] = browserCommand;

        return argsToWebCommand;
    }

    protected void executeWebCommand(Object[] argsToWebCommand, HtmlDataListener<Boolean> listener) {
        int numArgsInResult = 1;
        // One return value is requested so the completion result carries web's status. The
        // listener is notified only through the observer, never directly from this method.
        new MatlabMCR().feval("web", argsToWebCommand, numArgsInResult, new WebCommandCompletionObserver(listener));
    }

    private static class WebCommandCompletionObserver implements CompletionObserver {

        private final HtmlDataListener<Boolean> iSuccessListener;

        private WebCommandCompletionObserver(HtmlDataListener<Boolean> iSuccessListener) {
            this.iSuccessListener = iSuccessListener;
        }

        public void completed(int i, Object o) {
            boolean statusValue = isWebCommandSuccessful(i, o);
            iSuccessListener.dataRetrieved(statusValue);
        }

        private static boolean isWebCommandSuccessful(int i, Object o) {
            // Success needs a zero completion code and a double array whose first element is 0.
            // For example, i=0 with {0.0} gives true. i=0 with {1.0}, i=0 with an empty array, or
            // any result that is not a double[] gives false.
            if (o instanceof double[]){
                double[] status = (double [])o;
                // web command returns 0 on success
                return i == 0 &&
                        status.length > 0 && status[0] == 0;
            }
            return false;
        }

    }

}
