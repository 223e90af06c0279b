/*
 * Logs help page views from browser messages and keeps views opened from search results apart from
 * ordinary views. The "taburl" field is parsed and resolved to a DocPage through the connector doc
 * config. Messages whose URL is absent, unparsable or not a doc page are dropped. A static map,
 * shared by every instance and filled through register and unregister calls, links help panel ids
 * to a view context. Ids with no entry fall back to OTHER_HELP_VIEWER.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.ddux.DduxHelpPageViewContext;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.ddux.HelpDduxCommandWrapper;
import com.mathworks.mlwidgets.help.docconfig.ConnectorDocConfig;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.util.HashMap;
import java.util.Map;

public class DduxPageViewedCommandLogger
{
    private static final Map<String, DduxHelpPageViewContext> DDUX_HELP_PAGE_VIEW_CONTEXT_MAP;
    static{
        DDUX_HELP_PAGE_VIEW_CONTEXT_MAP = new HashMap<>();
    }
    
    public static void registerHelpPanelDduxContext(DduxHelpPageViewContext context, String helpPanelId)
    {
        // Registering an id a second time replaces its earlier context.
        DDUX_HELP_PAGE_VIEW_CONTEXT_MAP.put(helpPanelId, context);
    }
    
    public static void unregisterHelpPanelDduxContext(String helpPanelId)
    {
        // Ids that were never registered are ignored.
        if (DDUX_HELP_PAGE_VIEW_CONTEXT_MAP.containsKey(helpPanelId))
        {
            DDUX_HELP_PAGE_VIEW_CONTEXT_MAP.remove(helpPanelId);
        }
    }
    
    private final HelpDduxCommandWrapper fHelpDduxCommandWrapper = new HelpDduxCommandWrapper();
    private final HelpSystemMessageParser fParser = new HelpSystemMessageParser();
    
    void logPageViewed(HtmlRequestMessage msg)
    {
        String tabUrlStr = fParser.parseHelpSystemMessage(msg, "taburl");
        
        // a taburl was not found for this tab, nothing to log
        if (tabUrlStr == null)
        {
            return;
        }
        
        // parseSilently reports failure as null instead of throwing, which the next check relies
        // on.
        Url tabUrl = Url.parseSilently(tabUrlStr);
        
        if (tabUrl == null)
        {
            return;
        }
        
        DocPage docPage = toDocPage(tabUrl);
        
        if (docPage == null)
        {
            return;
        }
       
        String helpPanelId = fParser.parseHelpSystemMessage(msg, "helppanelid");
        // DduxHelpPageViewContext.OTHER_HELP_VIEWER is used when no helppanelid is given
        // or no DduxHelpPageViewContext is registered for it
        DduxHelpPageViewContext dduxHelpPageViewContext = getDduxHelpPageViewContext(helpPanelId);
        
        // For example, a tab URL with searchResultIndex=3 and searchHighlight=plot logs a
        // search-result view at index 3. A value such as searchResultIndex=abc parses to -1 and is
        // logged as an ordinary view.
        int index = getPosition(tabUrl);
        String searchText = getSearchText(tabUrl);
        
        // a page opened from a search result is logged as a search result view
        if (index != -1 && searchText != null)
        {
            // On this branch the panel's view context is looked up but not passed on; only the
            // index and the page are logged.
            fHelpDduxCommandWrapper.logSearchResultViewed(index, docPage);
        }
        else
        {
            fHelpDduxCommandWrapper.logHelpPageView(dduxHelpPageViewContext, docPage);
        }
    }
    
    private DduxHelpPageViewContext getDduxHelpPageViewContext (String helpPanelId)
    {
        if (helpPanelId == null)
        {
            return DduxHelpPageViewContext.OTHER_HELP_VIEWER;
        }
        
        DduxHelpPageViewContext viewContext = DDUX_HELP_PAGE_VIEW_CONTEXT_MAP.get(helpPanelId);
        
        if (viewContext == null)
        {
            return DduxHelpPageViewContext.OTHER_HELP_VIEWER;
        }
        else 
        {
            return viewContext;
        }
    }
    
    private DocPage toDocPage(Url tabUrl)
    {
        return ConnectorDocConfig.getInstance().getDocUrlParser().resolve(tabUrl);
    }
    
    private static String getSearchText(final Url url)
    {
        return url.getParameterValue("searchHighlight");
    }
    
    private static int getPosition(final Url url)
    {
        final String strPosition = url.getParameterValue("searchResultIndex");
        // A missing parameter gives -1, the same value as an unparsable one.
        return (strPosition != null ? getPosition(strPosition) : -1);
    }

    private static int getPosition(final String strPosition)
    {
        try
        {
            return Integer.parseInt(strPosition);
        }
        catch (final NumberFormatException e)
        {
            // -1 is the marker for "no usable index" that logPageViewed tests for.
            return -1;
        }
    }
}
