/*
 * Lists the HTML-text message channels, each bound to one HtmlTextMessageSubscriber built from a
 * message name and a BrowserMessageHandler. activateAll and deactivateAll switch every channel's
 * subscriber on or off together. At present the only channel is HTML_TEXT.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageSubscriber;
import com.mathworks.mlwidgets.html.messages.HtmlTextHandler;
import com.mathworks.mlwidgets.html.messages.HtmlTextMessageSubscriber;

public enum HtmlTextMessageChannel {
    HTML_TEXT("gethtmltextbyid", new HtmlTextHandler()); // NON-NLS

    private final HtmlTextMessageSubscriber fHtmlTextMessageSubscriber;

    HtmlTextMessageChannel(HtmlTextMessageSubscriber htmlTextMessageSubscriber) {
        fHtmlTextMessageSubscriber = htmlTextMessageSubscriber;
    }

    HtmlTextMessageChannel(String messageName, BrowserMessageHandler browserMsgHandler) {
        // Builds the subscriber from the message name and handler, so each constant owns exactly
        // one subscriber for its whole lifetime.
        this(new HtmlTextMessageSubscriber(messageName, browserMsgHandler));
    }

    public static void activateAll() {
        for (final HtmlTextMessageChannel channel : HtmlTextMessageChannel.values()) {
            channel.getBrowserMessageSubscriber().activate(false);
        }
    }

    public static void deactivateAll() {
        for (final HtmlTextMessageChannel channel : HtmlTextMessageChannel.values()) {
            channel.getBrowserMessageSubscriber().deactivate();
        }
    }

    public BrowserMessageSubscriber getBrowserMessageSubscriber() {
        return fHtmlTextMessageSubscriber;
    }
}
