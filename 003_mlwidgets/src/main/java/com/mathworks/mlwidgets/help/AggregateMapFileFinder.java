/*
 * Resolves the map file name for an aggregate display name and topic once, at construction. A
 * localized map file name from CSHelpTopicMap wins. Otherwise the local search database is
 * queried, and any URL it returns is turned into a string by HelpTopicUrlTransformer. A search or
 * IO failure and a missing match both leave the name null.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.HelpTopicUrlTransformer;
import com.mathworks.html.Url;
import com.mathworks.search.SearchException;

import java.io.IOException;

class AggregateMapFileFinder
{
    private final String fMapFileName;

    AggregateMapFileFinder(String aggregate, String topic)
    {
        fMapFileName = findMapFile(aggregate, topic);
    }

    private static String findMapFile(String displayName, String topic)
    {
        String localizedMapFile = CSHelpTopicMap.findLocalizedMapFileName(displayName, topic);
        if (localizedMapFile != null)
            return localizedMapFile;

        LocalSearchMapFileFinder searchDbMapFileFinder = new LocalSearchMapFileFinder(displayName, topic);

        Url mapFileUrl;
        try
        {
            mapFileUrl = searchDbMapFileFinder.findMapFileUrl();
        }
        catch (IOException | SearchException e)
        {
            mapFileUrl = null;
        }

        if (mapFileUrl != null)
        {
            HelpTopicUrlTransformer transformer = new HelpTopicUrlTransformer();
            return (String) transformer.transformUrl(mapFileUrl);
        }

        return null;
    }

    String getMapFileName()
    {
        return fMapFileName;
    }
}
