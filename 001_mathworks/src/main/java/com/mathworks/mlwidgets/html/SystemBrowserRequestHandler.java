/*
 * Handles a browser request by opening URLs of type WEB in the system browser and returning true;
 * for any other URL type it does nothing and returns false.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.RequestHandler;
import com.mathworks.html.SystemBrowserLauncher;
import com.mathworks.html.Url;

/**
 * A {@link RequestHandler} that redirects web requests
 * to the system/default browser.
 */
public class SystemBrowserRequestHandler implements RequestHandler {

    public boolean handleRequest(BrowserRequest request) {
        boolean handled = false;
        Url url = request.getUrl();
        if (url.getType() == Url.UrlType.WEB) {
            SystemBrowserLauncher.openSystemBrowser(url);
            handled = true;
        }
        return handled;
    }
}
