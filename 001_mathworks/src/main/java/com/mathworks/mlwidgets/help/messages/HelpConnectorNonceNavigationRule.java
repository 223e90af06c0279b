/*
 * Adds the connector's nonce as the "snc" query parameter when doc URLs are built, and strips it
 * when they are removed, whatever the URL type.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.mlwidgets.help.docconfig.ConnectorDocRoot;

/**
 * Adds and removes the nonce token to Doc URLs for local connector content.
 */
public class HelpConnectorNonceNavigationRule implements DocUrlNavigationRule
{
    private static final String PARAM_NAME = "snc";

    @Override
    public <T extends Url> void apply(UrlBuilder<T> builder, DocUrlType type)
    {
        final String nonce = ConnectorDocRoot.getNonce();
        // A null or empty nonce adds no parameter.
        if (nonce!=null && !nonce.isEmpty()) {
            builder.addParameter(PARAM_NAME, nonce);
        }
    }

    @Override
    public <T extends Url> void remove(UrlBuilder<T> builder, DocUrlType type)
    {
        // The parameter is removed even if it was never added.
        builder.removeParameter(PARAM_NAME);
    }

}
