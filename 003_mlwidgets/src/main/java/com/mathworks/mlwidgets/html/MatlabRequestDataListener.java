package com.mathworks.mlwidgets.html;

import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.jmi.Matlab;

/**
 * Class to hold instructions on how to handle requests to run MATLAB statements (via URL).
 * These requests are of the form:
 * <pre>matlab: matlab request string</pre>
 * where {@code matlab request string} is some matlab command: function call or statement
 * and usually includes parameters contributed from the link clicked on.  Additionally,
 * many requests contain a name=value pair at the end of the string which are
 * form elements from a page that is posted back to the matlab URL handler.
 */
public class MatlabRequestDataListener implements HtmlDataListener<CustomProtocolUrl> {
    private final LightweightBrowser fLightweightBrowser;

    public MatlabRequestDataListener(LightweightBrowser browser) {
        fLightweightBrowser = browser;
    }

    public void dataRetrieved(final CustomProtocolUrl url) {
        // Each request gets its own thread, so the permission check, which may wait on a
        // confirmation dialog, and the evaluation do not block the caller. Two quick requests may
        // run in either order.
        new Thread(new MatlabCommandRunnable(url)).start();
    }

    private class MatlabCommandRunnable implements Runnable {
        private final CustomProtocolUrl iCommand;

        private MatlabCommandRunnable(CustomProtocolUrl command) {
            iCommand = command;
        }

        public void run() {
            // Now run any matlab statements that the request asks for
            MatlabRequestUrl matlabUrl = new MatlabRequestUrl(iCommand);
            final boolean allowedRequest = matlabUrl.isAllowedRequest(
                    fLightweightBrowser.getComponent(), getCurrentLocation());
            // A refused request is dropped without any message.
            if (allowedRequest) {
                String evalRequest = matlabUrl.buildMatlabEvalString();
                new Matlab().evalConsoleOutput(evalRequest);
            }
        }
    }

    private String getCurrentLocation() {
        // The page's current URL serves as the referrer for the external-link check.
        return fLightweightBrowser.executeScript("window.location.href");
    }
}
