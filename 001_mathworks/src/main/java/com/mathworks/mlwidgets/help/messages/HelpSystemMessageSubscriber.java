/*
 * Subscribes a browser message handler to a named channel under the route root "help" and names
 * the help channel enum as its channel class.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageSubscriber;

public class HelpSystemMessageSubscriber extends BrowserMessageSubscriber
{
    private static final String MESSAGE_CHANNEL_ROUTE_ROOT = "help";

    public HelpSystemMessageSubscriber(String channelName, BrowserMessageHandler messageHandler)
    {
        // Every subscriber made here shares the same root and differs only in channel name and
        // handler.
        super(MESSAGE_CHANNEL_ROUTE_ROOT, channelName, messageHandler);
    }

    @Override
    protected Class getMessageChannelClass()
    {
        return HelpSystemMessageChannel.class;
    }
}
