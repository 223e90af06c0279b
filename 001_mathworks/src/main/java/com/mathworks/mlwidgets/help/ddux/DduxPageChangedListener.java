/*
 * Listens for page changes in the help browser and reports each new page through the command
 * wrapper. The new URL is resolved to a doc page. Its searchResultIndex and searchHighlight
 * parameters then decide how the visit is logged: as opening a search result at a position, or as
 * a plain page view with the stored context.
 */
package com.mathworks.mlwidgets.help.ddux;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocUrlParser;
import com.mathworks.help.helpui.ddux.DduxCommandWrapper;
import com.mathworks.help.helpui.ddux.DduxHelpPageViewContext;
import com.mathworks.html.FileUrl;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.html.Url;

public class DduxPageChangedListener implements PageChangedListener
{
    private final DduxHelpPageViewContext fDduxHelpPageViewContext;
    private final DocUrlParser fDocUrlParser;
    private final DduxCommandWrapper fDduxCommandWrapper;

    public DduxPageChangedListener(final DduxHelpPageViewContext context, final DocConfig<FileUrl> config, final DduxCommandWrapper commandWrapper)
    {
        fDduxHelpPageViewContext = context;
        fDocUrlParser = config.getDocUrlParser();
        fDduxCommandWrapper = commandWrapper;
    }

    @Override
    public void pageChanged(final PageChangedEvent pageChangedEvent)
    {
        final Url newUrl = pageChangedEvent.getNewUrl();
        final DocPage page = fDocUrlParser.resolve(newUrl);
        
        // -1 stands for a searchResultIndex that is absent or cannot be parsed.
        final int searchPosition = getPosition(newUrl);
        
        // Example: a URL with searchHighlight=plot and searchResultIndex=3 logs a search result
        // view at position 3. If either parameter is missing, or the index is -1, an ordinary page
        // view is logged instead.
        if(searchPosition != -1 && getSearchText(newUrl) != null)
        {
            fDduxCommandWrapper.logSearchResultViewed(searchPosition, page);
        }
        else
        {
            fDduxCommandWrapper.logHelpPageView(fDduxHelpPageViewContext, page);
        }
    }
    
    private static String getSearchText(final Url iPageURL)
    {
        final String value = iPageURL.getParameterValue("searchHighlight");
        
        return value;
    }
    
    private static int getPosition(final Url pageURL)
    {
        final String index = pageURL.getParameterValue("searchResultIndex");
        return index != null ? getPosition(index) : -1;
    }
    
    /**
     * A non-numeric index such as abc becomes -1 and is treated the same as an absent index.
     */
    private static int getPosition(final String searchResultIndex)
    {
        try
        {
            return Integer.parseInt(searchResultIndex);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }
}
