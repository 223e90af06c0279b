/*
 * Adds a connector login address as the "loginurl" parameter to web documentation URLs and strips
 * it again on remove. The address is obtained by initializing login services, building a local
 * connector URL for the iframe login page, and converting that to the connector's HTTPS form.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.matlab_login.MatlabLogin;
import com.mathworks.matlabserver.connector.api.Connector;

import java.net.MalformedURLException;

/**
 * This Rule adds the connector login Url as a parameter to web doc Urls.
 */
public class WebDocLoginDocUrlRule implements DocUrlNavigationRule {

    private static final String LOGINURL_PARAM_NAME = "loginurl";

    @Override
    public <T extends Url> void apply(UrlBuilder<T> urlBuilder, DocUrlType urlType) {
        // Only WEB URLs are changed; if no login URL can be built, the URL is left without the
        // parameter.
        if (urlBuilder.getType() == Url.UrlType.WEB) {
            String loginUrl = getLoginUrl();
            if (loginUrl != null) {
               urlBuilder.setParameter(LOGINURL_PARAM_NAME, loginUrl);
            }
        }
    }

    /**
     * Matches apply: only WEB URLs lose the parameter, whatever the doc URL type.
     */
    public <T extends Url> void remove(UrlBuilder<T> urlBuilder, DocUrlType urlType) {
        if(urlBuilder.getType() == Url.UrlType.WEB) {
            urlBuilder.removeParameter(LOGINURL_PARAM_NAME);
        }
    }

    /**
     * Runs the full login setup on every call, so each apply on a WEB URL initializes login
     * services again; subclasses can override it to supply another address or null.
     */
    protected String getLoginUrl() {
        String returnValue = null;
        try {
            returnValue = getConnectorUrlForLoginAndInitializeLoginServices();
        } catch (MalformedURLException ex) {
            // A malformed connector URL means no login URL, which apply treats as "leave the
            // parameter off".
            returnValue = null;
        }
        return returnValue;
    }

    /**
     * Order matters: login services are initialized before the iframe login URL is requested.
     */
    private static String getConnectorUrlForLoginAndInitializeLoginServices() throws MalformedURLException {
        MatlabLogin.initializeLoginServices();
        UrlBuilder<? extends Url> functionLoginUlr = getLocalUrlAppendedWith(MatlabLogin.getLoginURLToBeLoadedInIFrame());
        return Connector.getHttpsUrl(functionLoginUlr.toUrl().toString());
    }

    /**
     * Resolves the path against the local connector and parses the result, throwing
     * MalformedURLException if it cannot be parsed.
     */
    private static UrlBuilder<? extends Url> getLocalUrlAppendedWith(String appendingUrl) throws MalformedURLException {
        String url = Connector.getUrl(appendingUrl);
        return UrlBuilder.fromString(url);
    }
}
