package com.mathworks.mlwidgets.help.messages;

import com.mathworks.html.Url;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * This simple command does not publish a response.
 * <p/>
 * Client code sends a data map loaded with a url string and this handler calls
 * MLHelpServices.setCurrentLocation on a new thread.
 */
public class OpenHelpBrowserHandler implements BrowserMessageHandler
{
    @Override
    public void handle(final HtmlRequestMessage request, BrowserMessageResponseListener responder)
    {
        // Read on the calling thread; only the location change runs on the new thread.
        final String url = getUrl(request);
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                MLHelpServices.setCurrentLocation(url);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Although the client may send a map of one entry (url), it may send a string instead.
     * @param request A HtmlRequestMessage instance whose data is either a map or string.
     * @return The encoded url string.
     */
    private static String getUrl(HtmlRequestMessage request)
    {
        Map data = request.getDataMap();
        if (data.containsKey("url")) {
            try {
                Url parsedUrl = Url.parse((String) data.get("url"));
                return parsedUrl.toString();
            } catch (MalformedURLException e) {
                // Fall back to the raw message data
            }
        }
        // With a map payload whose url fails to parse, this is the map's string form, not a url.
        return request.getData().toString();
    }
}
