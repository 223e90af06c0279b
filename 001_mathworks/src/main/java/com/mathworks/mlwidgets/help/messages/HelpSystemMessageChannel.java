/*
 * Lists each help message channel with its name and handler, wrapping each pair in a
 * HelpSystemMessageSubscriber built when the enum is loaded. activateAll and deactivateAll walk
 * every constant and switch its subscriber on or off, so one handler instance serves each channel
 * for the life of the program.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.mlwidgets.help.HelpPanelHistoryNavigator;
import com.mathworks.mlwidgets.help.messages.search.DocSearchMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;

/**
 * Enum of channels to which messages can be sent and received.
 *
 */
public enum HelpSystemMessageChannel
{
    SEARCH_SUGGESTION("suggest", new SearchSuggestionHandler()),
    EXAMPLE_HANDLE("exampleHandler", new ExampleChannelHandler()),
    SERVICE_PREFERENCES("servicepref", new ServicePreferenceHandler()),
    OVERLOAD_MESSAGE_BAR("overload", new OverloadMessageBarHandler()),
    DOC_SEARCH("docsearch", new DocSearchMessageHandler()),
    PRODUCT_FILTER("prodfilter", new ProductFilterHandler()),
    RELEASE_NOTES("releasenotes", new ReleaseNoteHandler()),
    PRODUCT_UPDATE_RELEASE_NOTES("productupdates", new ProductUpdateReleaseNoteHandler()),
    HELP_LOCATOR("helplocator", new AddressLocatorHandler()),
    EVAL_SELECTION("evalselection", new EvaluateSelectionHandler()),
    CONSOLE_EVAL("consoleeval", new ConsoleEvalHandler()),
    SYSTEM_BROWSER_LINK_CLICK("externalclick", new SystemBrowserLinkHandler()),
    VIEW_PAGE_SOURCE("viewpagesource", new ViewPageSourceHandler()),
    CURRENT_LOCATION("currentlocation", new HelpPanelCurrentLocationHandler()),
    BROWSER_HISTORY_NAVIGATION("historynavigator", new HelpPanelHistoryNavigator()),
    WINDOW_OPEN("windowopen", new HelpPanelOpenWindow()),
    CHANGE_TITLE("changetitle", new ChangeTitleMessageHandler()),
    DOC_LINK_HANDLER("doclink", new DocLinkMessageHandler()),
    OPEN_HELP_BROWSER("openhelpbrowser", new OpenHelpBrowserHandler()),;

    /**
     * Created once per constant, so every message on a channel reaches the same subscriber and
     * handler objects.
     */
    private final HelpSystemMessageSubscriber fHelpSystemMessageSubscriber;

    private HelpSystemMessageChannel(HelpSystemMessageSubscriber helpBrowserMessageSubscriber)
    {
        fHelpSystemMessageSubscriber = helpBrowserMessageSubscriber;
    }

    /**
     * Every constant uses this constructor, which routes the name and handler through a new
     * subscriber.
     */
    private HelpSystemMessageChannel(String channelName, BrowserMessageHandler browserMessageHandler)
    {
        this(new HelpSystemMessageSubscriber(channelName, browserMessageHandler));
    }

    public static void activateAll()
    {
        for (HelpSystemMessageChannel messageChannel : HelpSystemMessageChannel.values()) {
            // Each subscriber is activated with true, in declaration order.
            messageChannel.getHelpSystemMessageSubscriber().activate(true);
        }
    }

    public static void deactivateAll()
    {
        for (HelpSystemMessageChannel messageChannel : HelpSystemMessageChannel.values()) {
            messageChannel.getHelpSystemMessageSubscriber().deactivate();
        }
    }

    public HelpSystemMessageSubscriber getHelpSystemMessageSubscriber()
    {
        return fHelpSystemMessageSubscriber;
    }
}
