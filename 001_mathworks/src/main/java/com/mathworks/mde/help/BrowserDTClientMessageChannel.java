/*
 * Binds each browser message channel name to its handler through one HelpSystemMessageSubscriber,
 * which is built for each constant when the enum loads. activateAll and deactivateAll walk all the
 * constants in declaration order and switch every subscriber together.
 */
package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.messages.HelpSystemMessageSubscriber;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;

public enum BrowserDTClientMessageChannel {
    /**
     * The string is the channel name given to the subscriber.
     */
    MOUSE_ENTER_LINK("mouseenterlink", new MouseEnterLinkHandler()),
    MOUSE_LEAVE_LINK("mouseleavelink", new MouseLeaveLinkHandler()),
    OPEN_BROWSER_STRATEGY("openbrowserstrategy", new OpenBrowserStrategyMessageHandler());

    private final HelpSystemMessageSubscriber fHelpSystemMessageSubscriber;

    private BrowserDTClientMessageChannel(final HelpSystemMessageSubscriber subscriber) {
        fHelpSystemMessageSubscriber = subscriber;
    }

    private BrowserDTClientMessageChannel(final String channelName, final BrowserMessageHandler msgHandler) {
        // Delegates so that each constant holds exactly one subscriber.
        this(new HelpSystemMessageSubscriber(channelName, msgHandler));
    }
    
    public static void activateAll() {
        for (final BrowserDTClientMessageChannel channel : BrowserDTClientMessageChannel.values()) {
            channel.getHelpSystemMessageSubscriber().activate(true);
        }
    }
    
    public static void deactivateAll() {
        for (final BrowserDTClientMessageChannel channel : BrowserDTClientMessageChannel.values()) {
            channel.getHelpSystemMessageSubscriber().deactivate();
        }
    }

    public HelpSystemMessageSubscriber getHelpSystemMessageSubscriber() {
        return fHelpSystemMessageSubscriber;
    }
}
