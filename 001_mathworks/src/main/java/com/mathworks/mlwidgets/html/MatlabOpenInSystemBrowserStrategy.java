/*
 * Opens a URL in the system browser. When MATLAB is available, it queues a MATLAB web command with
 * the -browser option to run once MATLAB is ready. Otherwise it turns the URL into a URI and hands
 * it to java.awt.Desktop.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;
import com.mathworks.jmi.Matlab;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Implements {@link OpenBrowserStrategy} by opening the given URL in
 * the user's system browser.
 *
 */
public class MatlabOpenInSystemBrowserStrategy implements OpenBrowserStrategy
{
    public void openUrl(Url url)
    {
        if (Matlab.isMatlabAvailable()) {
            // Quotes are doubled to keep the url inside the MATLAB string literal
            final String command = "web('" + url.toString().replace("'", "''") + "','-browser')";
            Matlab.whenMatlabReady(new Runnable() {
                public void run() {
                    doMatlabEval(command);
                }
            });

        } else {
            // A null URI means the URL could not be converted, and nothing is opened.
            URI uri = new UriTransformer().transformUrl(url);
            if (uri != null) {
                try {
                    Desktop.getDesktop().browse(uri);
                } catch (IOException e) {
                    // An error occurred while attempting to open the web page.
                }
            }
        }
    }

    /**
     * Synchronized on this strategy, so evaluations queued from one instance never run at the same
     * time.
     */
    private synchronized void doMatlabEval(String command)
    {
        new Matlab().evalConsoleOutput(command);
    }

    private static class UriTransformer extends UrlTransformer<URI>
    {
        protected URI transformWebUrl(WebUrl url)
        {
            try {
                return url.toURL().toURI();
            } catch (URISyntaxException e) {
                // A web URL that cannot form a valid URI yields null rather than an exception.
                return null;
            }
        }

        protected URI transformFileUrl(FileUrl url)
        {
            return url.getFile().toURI();
        }

        protected URI transformCustomProtocolUrl(CustomProtocolUrl url)
        {
            // Custom protocol URLs always give null and are never opened by this path.
            return null;
        }
    }
}
