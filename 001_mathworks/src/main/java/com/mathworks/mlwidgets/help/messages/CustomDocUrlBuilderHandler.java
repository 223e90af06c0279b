/*
 * Answers a browser request carrying a "url" entry with a JSON object whose "customdocurl"
 * property is the matching page of a custom toolbox, and publishes nothing when there is no match.
 * The request string is parsed, and only web URLs go on. Custom toolboxes come from the connector
 * doc configuration, and each toolbox's help locations are resolved to web URLs against its doc
 * root. The first help location that contains the source URL yields a relative path, which a
 * CustomDocConnectorUrlBuilder turns into the custom page URL. Searching stops at the first
 * non-null result. The public string method offers the same lookup without the JSON wrapper.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.helpsearch.product.ToolboxHelpLocation;
import com.mathworks.html.ChildUrlRelativizer;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.CustomDocUrlBuilder;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CustomDocUrlBuilderHandler
    implements BrowserMessageHandler
{
    public CustomDocUrlBuilderHandler()
    {
    }
    
    public void handle(HtmlRequestMessage msg, BrowserMessageResponseListener callback)
    {
        // A null result means no custom page was found, so the callback is never invoked and the
        // request gets no response at all.
        JsonObject customDocJson = getCustomDocJson(msg);
        if (customDocJson != null)
        {
            callback.publishResponse(msg, customDocJson);
        }
    }
    
    protected JsonObject getCustomDocJson(HtmlRequestMessage msg)
    {
        Map dataMap = msg.getDataMap();
        
        if (dataMap.containsKey("url"))
        {
            try
            {
                Url url = Url.parse((String)dataMap.get("url"));
                
                // File, custom-protocol and any other non-web URL types are answered with null, as
                // is a parse that returns null.
                if (url != null && url.getType().equals(Url.UrlType.WEB))
                {
                    return getCustomDocJson((WebUrl)url);
                }

                return null;
            }
            catch (MalformedURLException e)
            {
                // a malformed url has no custom doc page
                return null;
            }
        }
        
        return null;
    }
    
    private JsonObject getCustomDocJson(WebUrl sourceUrl)
    {
        String customPage = getCustomDocUrl(sourceUrl);
        
        if (customPage != null)
        {
            return getCustomDocJson(customPage);
        }
        
        return null;
    }
    
    private JsonObject getCustomDocJson(String customDocPageUrl)
    {
        JsonObject obj = new JsonObject();
        // The object holds this one property only, for example {"customdocurl": "<custom page
        // url>"}.
        obj.addStringProperty("customdocurl", customDocPageUrl);
        return obj;
    }
    
    /**
     * Public entry point that takes a raw string and follows the same path as a request message,
     * but returns the URL string itself. It returns null for unparsable, non-web or unmatched
     * input.
     */
    public String getCustomDocUrl(String sourceUrlStr)
    {
        try
        {
            Url url = Url.parse(sourceUrlStr);
            
            if (url != null && url.getType().equals(Url.UrlType.WEB))
            {
                return getCustomDocUrl((WebUrl)url);
            }
 
            return null;
        }
        catch (MalformedURLException e)
        {
            // a malformed url has no custom doc page
            return null;
        }
    }
    
    private String getCustomDocUrl(WebUrl sourceUrl)
    {       
        // The connector configuration is cast so that its doc root builds WebUrl help locations,
        // which can be compared with the web source URL.
        DocConfig<WebUrl> docConfig = (DocConfig<WebUrl>)DocCenterDocConfig.getConnectorConfig();
        
        List<DocCustomToolbox> customToolboxes = docConfig.getDocumentationSet().getAllCustomToolboxes();
        
        // With no custom toolboxes it returns before any builder is created.
        if (customToolboxes == null || customToolboxes.isEmpty())
        {
            return null;
        }
        
        // One builder is created per lookup and shared by every toolbox and help location tried
        // below.
        CustomDocUrlBuilder<WebUrl> urlBuilder = new CustomDocConnectorUrlBuilder(docConfig.getDocRoot());
        
        // The list order decides which toolbox wins when more than one of them has a help location
        // containing the source URL.
        for (DocCustomToolbox customToolbox : customToolboxes)
        {
            String docUrl = getCustomDocUrl(sourceUrl, docConfig, urlBuilder, customToolbox);
            
            if (docUrl != null)
            {
                return docUrl;
            }
        }
        
        return null;
    }
    
    private String getCustomDocUrl(WebUrl sourceUrl,
                                  DocConfig<WebUrl> docConfig,
                                  CustomDocUrlBuilder<WebUrl> urlBuilder,
                                  DocCustomToolbox customToolbox)
    {
        Collection<ToolboxHelpLocation> helpLocations = customToolbox.getToolboxHelpLocations();
        
        // A toolbox without help locations cannot match, so the caller moves on to the next
        // toolbox.
        if (helpLocations == null || helpLocations.isEmpty())
        {
            return null;
        }
        
        DocRoot docRoot = docConfig.getDocRoot();
        
        for (ToolboxHelpLocation helpLocation : helpLocations)
        {
            // Each help location is resolved to an absolute web URL under the connector doc root,
            // so that the prefix test against the source URL compares like with like.
            WebUrl location = getLocation(helpLocation.getHelpLocation(), docRoot);
            ToolboxContentType type = helpLocation.getToolboxContentType();
            
            // Only locations that contain the source URL are tried. If the builder returns null
            // for one of them, the loop goes on to the next location rather than giving up.
            if (isChild(location, sourceUrl))
            {
                String customToolboxPageUrl = getCustomDocUrl(sourceUrl, docConfig, urlBuilder, customToolbox, helpLocation, type);
            
                if (customToolboxPageUrl != null)
                {
                    return customToolboxPageUrl;
                }
            }
        }
        
        return null;
    }
    
    private boolean isChild(WebUrl parent, WebUrl target)
    {
        return new ChildUrlRelativizer(parent).isChild(target);
    }
    
    private String getCustomDocUrl(WebUrl sourceUrl,
                            DocConfig<WebUrl> docConfig,
                            CustomDocUrlBuilder<WebUrl> urlBuilder,
                            DocCustomToolbox customToolbox,
                            ToolboxHelpLocation helpLocation,
                            ToolboxContentType type)
    {
        WebUrl customUrl = getCustomToolboxPageUrl(sourceUrl, docConfig, urlBuilder, customToolbox, helpLocation, type);
        
        if (customUrl != null)
        {
            return customUrl.toString();
        }
        
        return null;
    }
    
    private WebUrl getCustomToolboxPageUrl(WebUrl sourceUrl,
                                    DocConfig<WebUrl> docConfig,
                                    CustomDocUrlBuilder<WebUrl> urlBuilder,
                                    DocCustomToolbox customToolbox,
                                    ToolboxHelpLocation helpLocation,
                                    ToolboxContentType type)
    {
        DocRoot docRoot = docConfig.getDocRoot();
        
        // The location is resolved again from the same doc root, so it equals the one the caller
        // already tested with isChild.
        WebUrl location = getLocation(helpLocation.getHelpLocation(), docRoot);
        // The relative URL is the part of the source URL below the help location. If the
        // relativizer returns null, no page is built.
        RelativeUrl relativeUrl = buildRelativeUrl(location, sourceUrl);
        
        if (relativeUrl != null)
        {
            // The builder receives the full source URL as well as its relative part, together with
            // the toolbox, the content type and the location root.
            WebUrl customUrl = urlBuilder.getCustomToolboxPageUrl(sourceUrl, customToolbox, type, location, relativeUrl);
            
            if (customUrl != null)
            {
                return customUrl;
            }
        }
        
        return null;
    }
    
    private static RelativeUrl buildRelativeUrl(WebUrl helpLocationUrl, WebUrl sourceUrl)
    {
        // A new relativizer is built for each call, rooted at the help location, in the same way
        // as in isChild.
        return new ChildUrlRelativizer(helpLocationUrl).getRelativeUrlTo(sourceUrl);
    }
    
    private static WebUrl getLocation(HelpLocation location, DocRoot<WebUrl> docRoot)
    {
        return docRoot.buildHelpLocationUrl(location);
    }
}
