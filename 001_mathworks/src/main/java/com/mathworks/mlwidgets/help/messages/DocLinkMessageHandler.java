/*
 * Answers a browser request about a doc link with JSON saying whether the link can open locally or
 * should go to the web documentation. The "target" string is resolved to a DocPage through a new
 * ConnectorDocConfig. If that page belongs to no installed product, the response is
 * {"response":"uninstalled","data":<web doc URL>}, built from WebDocConfig's doc root; otherwise
 * it is {"response":"ok"}. A page counts as installed when it has a doc set item or when its file
 * exists under the local doc content root.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonEntityBuilder;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.docconfig.ConnectorDocConfig;
import com.mathworks.mlwidgets.help.docconfig.LocalFileDocConfig;
import com.mathworks.mlwidgets.help.docconfig.WebDocConfig;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.util.Locale;
import java.util.Map;

class DocLinkMessageHandler implements BrowserMessageHandler
{
    private enum ResponseType
    {
        /**
         * The names are lowercased into the "response" property, giving "ok" or "uninstalled".
         */
        OK, UNINSTALLED
    }

    @Override
    public void handle(HtmlRequestMessage msg, BrowserMessageResponseListener callback)
    {
        Map data = msg.getDataMap();
        JsonEntity response = getResponse((String)data.get("target"));
        // getResponse catches every Throwable, so a response is always published for each message.
        callback.publishResponse(msg, response);
    }

    private static JsonEntity getResponse(String target)
    {
        try {
            // Look for a doc page for the link and check whether its product is installed
            final DocPage docPage = getDocPage(new WebUrl(target));
            // A target that resolves to no doc page is answered ok, like an installed one.
            if (docPage != null && !isLinkInInstalledProduct(docPage)) {
                // The help link points to a product that is not installed
                // so return the corresponding web documentation link.
                final Url docCenterRef = new WebDocConfig().getDocRoot().buildDocPageUrl(docPage);
                return new DocLinkResponse(ResponseType.UNINSTALLED, docCenterRef.toString());
            }
            else {
                return DocLinkResponse.createOKResponse();
            }
        }
        // On any failure return OK so the link is still opened.
        catch (Throwable t) {
            return DocLinkResponse.createOKResponse();
        }
    }

    private static DocPage getDocPage(Url url)
    {
        final ConnectorDocConfig connectorDocConfig = new ConnectorDocConfig();
        return connectorDocConfig.getDocUrlParser().resolve(url);
    }

    private static boolean isLinkInInstalledProduct(DocPage docPage)
    {
        if (docPage != null) {
            // A page with a doc set item counts as installed without any disk check.
            if (docPage.getDocSetItem() != null) {
                return true;
            }
            else {
                final LocalFileDocConfig docConfig = new LocalFileDocConfig();
                UrlBuilder<FileUrl> builder = new FileUrl(docConfig.getDocContentRoot()).toUrlBuilder();
                // The page's relative URL is appended to the local doc content root, giving the
                // file URL that would hold the page if it were installed.
                builder.append(docPage.getRelativeUrl());
                return fileUrlExists(builder.toUrl());
            }
        }
        return false;
    }

    private static boolean fileUrlExists(FileUrl url)
    {
        // File.exists is also true for a directory at that path.
        return url.getFile().exists();
    }

    private static class DocLinkResponse extends JsonEntityBuilder
    {
        private final ResponseType iResponseType;
        private final String iData;

        private DocLinkResponse(ResponseType responseType, String data)
        {
            iResponseType = responseType;
            iData = data;
        }

        private static DocLinkResponse createOKResponse()
        {
            return new DocLinkResponse(ResponseType.OK, null);
        }

        protected JsonEntity buildJsonEntity()
        {
            final JsonObject json = new JsonObject();
            json.addStringProperty("response", iResponseType.toString().toLowerCase(Locale.ENGLISH));
            // The ok response carries no "data" property.
            if (iData != null) {
                json.addStringProperty("data", iData);
            }
            return json;
        }
    }
}
