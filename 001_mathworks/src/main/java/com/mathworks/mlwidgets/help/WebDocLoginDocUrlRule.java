/*
 * Adds a loginurl query parameter to web documentation URLs and removes it again; URLs of any
 * other type are left untouched by both operations. The login URL is a connector page address,
 * turned into its HTTPS form; login services are initialized every time the URL is built.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.matlab_login.MatlabLogin;
import com.mathworks.matlabserver.connector.api.Connector;

import java.net.MalformedURLException;

public class WebDocLoginDocUrlRule implements DocUrlNavigationRule {
    
    private static final String LOGINURL_PARAM_NAME = "loginurl";


    public <T extends Url> void apply(UrlBuilder<T> builder, DocUrlType docUrlType) {
        if(builder.getType()==Url.UrlType.WEB) {
            String loginUrl = getLoginUrl();
            // A null login URL, which getLoginUrl returns when the connector URL cannot be parsed,
            // leaves the builder unchanged.
            if (loginUrl != null) {
                builder.setParameter(LOGINURL_PARAM_NAME, loginUrl);
            }
        }
    }

    public <T extends Url> void remove(UrlBuilder<T> builder, DocUrlType docUrlType) {
        if( builder.getType()==Url.UrlType.WEB) {
            builder.removeParameter(LOGINURL_PARAM_NAME);
        }
    }

    /**
     * Protected so a subclass can supply a different URL; any MalformedURLException becomes null.
     */
    protected String getLoginUrl() {
        try {
            return getConnectorUrlForLoginAndInitializeLoginServices();
        }
        catch (MalformedURLException e) {
            return null;
        }
    }

    private static String getConnectorUrlForLoginAndInitializeLoginServices() throws MalformedURLException
    {
        // Runs before the URL is built, so every apply call also initializes login services.
        MatlabLogin.initializeLoginServices();
        final UrlBuilder urlBuilder = UrlBuilder.fromString(Connector.getUrl("toolbox/matlab/login/web/index.html"));
        urlBuilder.addParameter("external", "true");
        urlBuilder.addParameter("channel", "__mlfpmc__");
        // The parameters are added before the HTTPS conversion, so they are carried into the
        // returned string.
        return Connector.getHttpsUrl(urlBuilder.toUrl().toString());
    }

}
