/*
 * Sends help browser usage events to the ddux logging calls: page views, searches, search result
 * views, setting states, browser configuration and UI events. Page data is reduced to a product
 * short name and a relative path, and pages of custom toolbox doc sets are not logged. Search
 * facets recognised by DocFacet have their values blanked before logging. UI events, whether from
 * search source changes or from custom-protocol commands parsed by DduxUIEventData, are forwarded
 * to one shared command wrapper under component HELP. For tests, a static Mock set through
 * setMock, and also passed to that wrapper class, receives copies of the page view, search and
 * configuration calls.
 */
package com.mathworks.mlwidgets.help.ddux;

import com.mathworks.ddux.ddux;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.ddux.DduxHelpBrowserConfigKeys;
import com.mathworks.help.helpui.ddux.DduxHelpPageViewContext;
import com.mathworks.help.helpui.ddux.DummyDduxCommandWrapper;
import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSetItemType;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.html.ddux.MLDduxCommandWrapper;
import com.mathworks.mlwidgets.html.ddux.MatlabDduxCommandWrapper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import com.mathworks.services.settings.Setting;
import java.util.Collection;
import java.util.Map;

public class HelpDduxCommandWrapper extends DummyDduxCommandWrapper
{
    /**
     * One shared wrapper to which every UI event is forwarded with component HELP.
     */
    private static final MLDduxCommandWrapper MATLAB_DDUX_COMMAND_WRAPPER = new MatlabDduxCommandWrapper();
    private static final String HELP = "HELP";

    /**
     * Relative path of the custom documentation template page, normalised through RelativeUrl so
     * it compares equal to paths returned by getRelativePath.
     */
    private static final String TEMPLATE_RELATIVE_PATH = RelativeUrl.fromString("customdoc/3pdoc.html").getRelativePath();
    
    /**
     * Static test hook shared by all instances; when it is set, the logging calls below are
     * mirrored to it after the ddux call.
     */
    private static Mock sMock;

    /**
     * Logs nothing for a null page, a page without a relative URL, a page in a custom toolbox doc
     * set, or the custom documentation template page. Product is empty when the page has no doc
     * set.
     */
    @Override
    public void logHelpPageView(final DduxHelpPageViewContext context, final DocPage docPage)
    {
        if(docPage != null)
        {
            final DocSetItem docSetItem = docPage.getDocSetItem();
            final RelativeUrl relativeUrl = docPage.getRelativeUrl();
            
            if (relativeUrl != null && !isDocCustomToolbox(docPage))
            {
                final String relURLPath = relativeUrl.getRelativePath();
                final String product = (docSetItem != null) ? docSetItem.getShortName() : "";
                
                ddux.logHelpPageView(context.getContext(), product, relURLPath);

                if (sMock != null)
                {
                    sMock.logHelpPageView(context.getContext(), product, relURLPath);
                }
            }
        }
    }

    /**
     * Logs the state of each of the settings.
     */
    public void logSettingState(final Collection<Setting<?>> settings)
    {
        for (final Setting<?> setting : settings)
        {
            logSettingState(setting);
        }
    }

    public void logSettingState(final Setting<?> setting)
    {
        ddux.logSettingState(HELP, setting.getName());
    }

    /**
     * Logs with a result count of 0.
     */
    public void logDocSearch(final Map<String, String> facets)
    {
        logDocSearch(facets, 0);
    }

    public void logDocSearch(final Map<String, String> facets, final int numSearchResults)
    {
        // Search text is passed as an empty string, and the values of doc facets are blanked
        // before logging.
        final Map<String, String> maskedFacets = getMaskedFacets(facets);
        ddux.logDocSearch("", maskedFacets, numSearchResults);

        if (sMock != null)
        {
            sMock.logDocSearch("", maskedFacets, numSearchResults);
        }
    }
    
    /**
     * Keeps every key in input order, but replaces the value with an empty string for keys that
     * DocFacet recognises as a facet prefix. Other values pass through unchanged.
     */
    private static Map<String, String> getMaskedFacets(final Map<String, String> facets)
    {
        final Map<String, String> maskedFacets = new LinkedHashMap<String, String>();
        
        for (final Map.Entry<String, String> facet : facets.entrySet())
        {
            final String key = facet.getKey();
            
            if (isDocFacet(key))
            {
                maskedFacets.put(key, "");
            }
            else
            {
                maskedFacets.put(key, facet.getValue());
            }
        }
        
        return maskedFacets;
    }
    
    private static boolean isDocFacet(final String facetName)
    {
        return DocFacet.fromFacetPrefix(facetName) != null;
    }
    
    /**
     * Unlike page views, a page without a doc set is skipped here. Only the doc set type is
     * checked, not the template page path.
     */
    @Override
    public void logSearchResultViewed(final int searchResultIndex, final DocPage docPage)
    {
        if(docPage != null)
        {
            final DocSetItem docSetItem = docPage.getDocSetItem();
            final RelativeUrl relativeUrl = docPage.getRelativeUrl();
            if (docSetItem != null && relativeUrl != null && !isDocCustomToolbox(docSetItem))
            {
                ddux.logSearchResultView("", docSetItem.getShortName(), relativeUrl.getRelativePath(), searchResultIndex);
                
                if (sMock != null)
                {
                    sMock.logSearchResultView("", docSetItem.getShortName(), relativeUrl.getRelativePath(), searchResultIndex);
                }
            }
        }
    }

    /**
     * Search UI events go straight to the shared wrapper and are not mirrored to sMock here.
     */
    public void logUIEvent(final DduxUIEventSearchData data)
    {
        final String component = HELP;
        final String uiScope = data.getUiScope();
        final String elementId = data.getElementId();
        final ddux.ElementType elementType = data.getElementType();
        final ddux.EventType eventType = data.getEventType();
        final Map<String, String> values = data.getValues();

        MATLAB_DDUX_COMMAND_WRAPPER.logUIEvent(component, uiScope, elementId, elementType, eventType, values);
    }
    
    /**
     * Uses the request's previous URL, which is the page the custom-protocol command was issued
     * from, as context.
     */
    public void logUIEvent(final BrowserRequest request, final CustomProtocolUrl customProtocolUrl)
    {
        logUIEvent(request.getPreviousUrl(), customProtocolUrl);
    }

    public void logUIEvent(final com.mathworks.html.Url pageUrl, final CustomProtocolUrl customProtocolUrl)
    {
        // A command that DduxUIEventData cannot parse throws IllegalArgumentException, which is
        // caught here, so that click is not logged.
        try
        {
            logUIEvent(new DduxUIEventData(pageUrl, customProtocolUrl.getCommand()));
        }
        catch(final IllegalArgumentException ex)
        {
            // Unable to parse command
        }
    }

    private void logUIEvent(final DduxUIEventData data)
    {
        final String component = HELP;
        final String uiScope = data.getUiScope();
        final String elementId = data.getElementId();
        final ddux.ElementType elementType = data.getElementType();
        final ddux.EventType eventType = data.getEventType();
        final Map<String, String> values = data.getValues();

        MATLAB_DDUX_COMMAND_WRAPPER.logUIEvent(component, uiScope, elementId, elementType, eventType, values);
    }

    /**
     * Each key's toString is lower-cased with a fixed English locale so the logged names do not
     * change with the default locale. Entry order is kept.
     */
    public void logHelpBrowserConfig(final Map<DduxHelpBrowserConfigKeys, String> config)
    {
        final Map<String, String> adjustedConfig = new LinkedHashMap<String, String>();

        for(final Map.Entry<DduxHelpBrowserConfigKeys, String> configEntry : config.entrySet())
        {
            final String key = configEntry.getKey().toString().toLowerCase(Locale.ENGLISH);
            adjustedConfig.put(key, configEntry.getValue());
        }

        ddux.logHelpBrowserConfig(Collections.unmodifiableMap(adjustedConfig));

        if (sMock != null)
        {
            sMock.logHelpBrowserConfig(Collections.unmodifiableMap(adjustedConfig));
        }
    }
    
    /**
     * True for pages in a custom toolbox doc set, and also for the template page at
     * TEMPLATE_RELATIVE_PATH whatever its doc set.
     */
    private static boolean isDocCustomToolbox(final DocPage docPage)
    {
        if (isDocCustomToolbox(docPage.getDocSetItem()))
        {
            return true;
        }

        final RelativeUrl relativeUrl = docPage.getRelativeUrl();
        return relativeUrl != null && relativeUrl.getRelativePath().equals(TEMPLATE_RELATIVE_PATH);
    }

    private static boolean isDocCustomToolbox(final DocSetItem docSetItem)
    {
        return (docSetItem != null && docSetItem.getDocSetItemType() == DocSetItemType.CUSTOM_TOOLBOX);
    }

    /**
     * Test hook interface that adds the help-specific logging calls to the base mock.
     */
    public interface Mock extends MatlabDduxCommandWrapper.Mock
    {
        void logHelpPageView(final String context, final String product, final String relativePath);
        void logDocSearch(final String context, final Map<String, String> facets, final int numSearchResults);
        void logSearchResultView(final String context, final String product, final String relativePath,
                                 final int searchResultIndex);
        void logHelpBrowserConfig(final Map<String, String> config);
    }

    /**
     * No-op implementation for tests that need a mock but ignore its output.
     */
    public static class DummyMock extends MatlabDduxCommandWrapper.DummyMock implements Mock
    {
        @Override
        public void logHelpPageView(final String context, final String product, final String relativePath) {}
        @Override
        public void logDocSearch(final String context, final Map<String, String> facets,
                                 final int numSearchResults) {}
        @Override
        public void logSearchResultView(final String context, final String product, final String relativePath,
                                        final int searchResultIndex) {}
        @Override
        public void logHelpBrowserConfig(final Map<String, String> config) {}
    }

    /**
     * Prints each call to standard output as tab-separated fields; getMapString comes from the
     * base test mock.
     */
    private static class TestMock extends MatlabDduxCommandWrapper.TestMock implements Mock
    {
        @Override
        public void logHelpPageView(final String context, final String product, final String relativePath)
        {
            System.out.println("logHelpPageView:\t" +
                               "context " + context + "\t" +
                               "product " + product + "\t" +
                               "relativePath " + relativePath);
        }

        @Override
        public void logDocSearch(final String context, final Map<String, String> facets, final int numSearchResults)
        {
            final String facetsString = getMapString(facets);

            System.out.println("logDocSearch:\t" +
                               "searchText " + context + "\t" +
                               "facets " + facetsString + "\t" +
                               "numSearchResults " + numSearchResults);
        }

        @Override
        public void logSearchResultView(final String context, final String product, final String relativePath,
                                        final int searchResultIndex)
        {
            System.out.println("logSearchResultView:\t" +
                               "searchText " + context + "\t" +
                               "product " + product + "\t" +
                               "relativePath " + relativePath + "\t" +
                               "position " + searchResultIndex);
        }

        @Override
        public void logHelpBrowserConfig(final Map<String, String> config)
        {
            final String configString = getMapString(config);

            System.out.println("logHelpBrowserConfig:\t" +
                               "configValues " + configString);
        }
    }

    /**
     * Clears the mock both here and in the shared wrapper class.
     */
    public static void resetMock()
    {
        setMock((Mock) null);
        MatlabDduxCommandWrapper.setMock(null);
    }

    /**
     * Installs two separate TestMock instances, one here and one in the shared wrapper class.
     */
    public static void setMock()
    {
        setMock(new TestMock());
        MatlabDduxCommandWrapper.setMock(new TestMock());
    }

    /**
     * Sets the same mock in both places, so help-specific calls and UI event calls reach one
     * object.
     */
    public static void setMock(final Mock mock)
    {
        sMock = mock;
        MatlabDduxCommandWrapper.setMock(mock);
    }
}
