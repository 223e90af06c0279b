package com.mathworks.mlwidgets.html;

/**
 * Hook for the HTMLrenderer. Used to integrate with subscribers on the
 * pub/sub channel.
 */
public class BrowserCreationHtmlTextHook extends BrowserCreationHook {
    @Override
    protected void initialize() {
        // Runs once, before the first HTML component is created, so that HTMLTEXT channel
        // subscribers exist.
        activeHtmlTextSubscriber();
    }

    /**
     * Activate HTMLrenderer channelSubscribers for HTMLText channels.
     */
    private static void activeHtmlTextSubscriber() {
        // Activate subscribers on HTMLTEXT channels.
        HtmlTextMessageChannel.activateAll();
    }
}
