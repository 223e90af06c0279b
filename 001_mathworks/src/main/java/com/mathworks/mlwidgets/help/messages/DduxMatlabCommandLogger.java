/*
 * Records usage events for clicks on matlab: protocol links by passing the page the click came
 * from and the link target to a HelpDduxCommandWrapper. The package-private entry point reads the
 * current URL from the message's "currenturl" field and takes an already parsed target. The public
 * one parses both strings itself and drops targets that are not matlab-protocol URLs. An
 * unparsable current URL is logged as a null previous URL rather than stopping the event.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.ddux.HelpDduxCommandWrapper;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.net.MalformedURLException;

public class DduxMatlabCommandLogger
{
    private final HelpDduxCommandWrapper fHelpDduxCommandWrapper = new HelpDduxCommandWrapper();
    private final HelpSystemMessageParser fParser = new HelpSystemMessageParser();

    void logUIEvent(HtmlRequestMessage msg, CustomProtocolUrl targetUrl)
    {
        // With a null target nothing is logged, and the message is not even parsed.
        if (targetUrl != null)
        {
            Url previousUrl = getPreviousUrl(msg);
            fHelpDduxCommandWrapper.logUIEvent(previousUrl, targetUrl);
        }
    }
    
    public void logUIEvent(String currentUrl, String targetUrl)
    {
        Url previousUrl = getPreviousUrlFromCurr(currentUrl);
        CustomProtocolUrl url = getMatlabProtocolUrl(targetUrl);
        
        // Only matlab-protocol targets reach the wrapper; other URLs and unparsable strings give
        // null here.
        if (url != null)
        {
            fHelpDduxCommandWrapper.logUIEvent(previousUrl, url);
        }
    }
    
    private Url getPreviousUrl(HtmlRequestMessage msg)
    {
        String currentUrl = fParser.parseHelpSystemMessage(msg, "currenturl");
        
        return getPreviousUrlFromCurr(currentUrl);
    }
    
    private Url getPreviousUrlFromCurr(String currentUrl)
    {
        Url previousUrl = null;
        
        try
        {
            // When parsing fails, previousUrl stays null and the event is still logged, just
            // without a source page.
            previousUrl = Url.parse(currentUrl);
        }
        catch (MalformedURLException e)
        {
            // no-op
        }
        
        return previousUrl;
    }
    
    private CustomProtocolUrl getMatlabProtocolUrl(String urlStr)
    {
        CustomProtocolUrl matlabProtocolUrl = null;
   
        try
        {
            Url url = Url.parse(urlStr);
            
            if (url.getType() == Url.UrlType.CUSTOM_PROTOCOL)
            {
                CustomProtocolUrl customProtocolUrl = (CustomProtocolUrl)url;
                // The comparison ignores case, so "MATLAB" and "matlab" as the protocol both
                // match.
                if (customProtocolUrl.getProtocol().equalsIgnoreCase("matlab"))
                {
                    matlabProtocolUrl = customProtocolUrl;
                }
            }
        }
        catch (MalformedURLException e)
        {
            // no-op we do not need to log here
        }
        
        return matlabProtocolUrl;
    }
}
