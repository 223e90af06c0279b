package com.mathworks.mlwidgets.html.messages;

import com.mathworks.mlwidgets.html.HtmlTextMessageChannel;

/**
 * <P>An HtmlTextMessageSubscriber object is a MessageService Subscriber for the "htmltext" service.
 * It listens on a unique channel string like this: /htmltext/request/<<channelid>>/*
 * For a request to be recieved, it needs to be sent on a correctly named sub-channel (generally /htmltext/request/<<channelid>>/<<uniqueidentifier>>).
 * Once a response has been generated, it is sent on a channel named like this: /htmltext/response/<<channelid>>/<<uniqueidentifier>>.</P>
 */
public class HtmlTextMessageSubscriber extends BrowserMessageSubscriber {
    /**
     * Response channels take the form /htmltext/response/channelid/id.
     */
    private static final String MESSAGE_CHANNLE_SERVICE_PREFIX = "htmltext";

    public HtmlTextMessageSubscriber(final String channelId, final BrowserMessageHandler handler) {
        // The prefix is fixed, so only the channel id separates subscribers of this service.
        super(MESSAGE_CHANNLE_SERVICE_PREFIX, channelId, handler);
    }

    @Override
    protected Class getMessageChannelClass() {
        // Supplies the fallback class loader and thread name for the message executor.
        return HtmlTextMessageChannel.class;
    }
}
