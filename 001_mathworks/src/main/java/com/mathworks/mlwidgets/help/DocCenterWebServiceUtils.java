/*
 * Builds the web-service URL for an exact-match function reference search. The URL path is the
 * HelpPrefs help endpoint, then "search", the REST type, "doccenter", the documentation set's
 * language directory and the doc release, followed by the query parameters.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceEntityRequest;
import com.mathworks.html.UrlBuilder;
import com.mathworks.html.WebUrl;

import java.net.MalformedURLException;

public class DocCenterWebServiceUtils
{
    private DocCenterWebServiceUtils(){}

    public static String buildUnlicensedFunctionWebServiceUrl(String refEntityName) throws MalformedURLException
    {
        final UrlBuilder<WebUrl> webServiceUrlBuilder = getWebServiceUrlBuilder("reference");
        // Fixes the entity type to function and the precision to exact match, so only a function
        // with exactly this name is requested.
        webServiceUrlBuilder.setParameter("refentityname", refEntityName);
        webServiceUrlBuilder.setParameter("refentitytype", RefEntityType.FUNCTION.getIndexValue());
        webServiceUrlBuilder.setParameter("precision", ReferenceEntityRequest.Precision.EXACT_MATCH.toString());
        return webServiceUrlBuilder.toString();
    }

    private static UrlBuilder<WebUrl> getWebServiceUrlBuilder(final String restType) throws MalformedURLException
    {
        final UrlBuilder<WebUrl> webServiceUrlBuilder = getBaseWebServiceUrlBuilder();
        webServiceUrlBuilder.append(restType);
        appendDocSetId(webServiceUrlBuilder);
        return webServiceUrlBuilder;
    }

    private static UrlBuilder<WebUrl> getBaseWebServiceUrlBuilder() throws MalformedURLException
    {
        // Throws MalformedURLException when the configured help endpoint cannot be parsed; callers
        // of the public method receive it unchanged.
        final UrlBuilder<WebUrl> urlBuilder = new WebUrl(HelpPrefs.getHelpEndPoint()).toUrlBuilder();
        urlBuilder.append("search");
        return urlBuilder;
    }

    private static void appendDocSetId(UrlBuilder<WebUrl> docCenterUrlBuilder)
    {
        // The language comes from the DocCenterDocConfig singleton's documentation set and the
        // release from HelpPrefs, so both follow the current settings.
        final DocLanguage locale = DocCenterDocConfig.getInstance().getDocumentationSet().getLanguage();
        docCenterUrlBuilder.append("doccenter").append(locale.getDirectory()).append(HelpPrefs.getDocRelease());
    }
}
