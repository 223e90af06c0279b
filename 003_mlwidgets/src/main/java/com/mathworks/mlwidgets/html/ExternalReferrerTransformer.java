package com.mathworks.mlwidgets.html;

import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;

import java.net.URL;

/**
 * Tells whether a URL is an external referrer: web URLs that are neither on the
 * vendor's domain nor on localhost.
 */
public class ExternalReferrerTransformer extends UrlTransformer<Boolean> {
    @Override
    protected Boolean transformWebUrl(WebUrl url) {
        URL javaUrl = url.toURL();
        return !isMathWorks(javaUrl) && !isLocalhost(javaUrl);
    }

    private static boolean isMathWorks(URL url) {
        String host = url.getHost();
        // The optional "sub." prefix accepts the bare domain and any subdomain; matches() needs
        // the whole host to match.
        return host.matches("(.*\\.)?vendor\\.example");
    }

    private static boolean isLocalhost(URL url) {
        String host = url.getHost();
        return host.matches("localhost");
    }

    @Override
    protected Boolean transformFileUrl(FileUrl url) {
        // File and custom-protocol URLs are never external referrers.
        return false;
    }

    @Override
    protected Boolean transformCustomProtocolUrl(CustomProtocolUrl url) {
        return false;
    }
}
