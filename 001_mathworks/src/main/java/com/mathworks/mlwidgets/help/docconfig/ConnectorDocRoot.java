package com.mathworks.mlwidgets.help.docconfig;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.WebUrlHelpPathBuilder;
import com.mathworks.html.WebUrl;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mlwidgets.help.HelpSystemInitializer;

/**
 * Root for documentation served through the connector; the connector's one-time token is split off
 * the root URL and kept separately.
 */
public class ConnectorDocRoot extends DocRoot<WebUrl> {

    /**
     * Empty until the first successful root URL lookup, and overwritten on every later lookup.
     */
    private static String sNonce = "";

    ConnectorDocRoot() {
        super(new WebUrlHelpPathBuilder(), DocLocation.INSTALLED);
        // The help system is initialized before any root URL is requested.
        HelpSystemInitializer.ensureHelpSystemInitialized();
    }

    /**
     * Returns the connector documentation URL without its nonce parameter, remembering the
     * nonce for later use, or null if the URL cannot be obtained.
     */
    @Override
    protected WebUrl getDocRootUrl() {
        try {
            final String address = Connector.getHttpsUrl("static/help");
            final WebUrl webUrl = new WebUrl(address);
            // The nonce is stored before being stripped, so it is still available when URLs built
            // from the bare root need it appended back.
            sNonce = webUrl.getParameterValue("snc");
            return webUrl.toUrlBuilder().removeParameter("snc").toUrl();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads are synchronized, but the write in getDocRootUrl is not, so a reader may not see the
     * newest nonce immediately.
     */
    public static synchronized String getNonce() {
        return sNonce;
    }
}
