/*
 * Wraps one incoming browser request: the subscriber it arrived on, the id parsed from its channel
 * path, and its payload.
 */
package com.mathworks.mlwidgets.html.messages;

import com.mathworks.messageservice.Message;

import java.util.Collections;
import java.util.Map;

public class HtmlRequestMessage {
    private final BrowserMessageSubscriber fChannel;
    private final String fId;
    private final Object fData;

    public HtmlRequestMessage(BrowserMessageSubscriber channel, Message message) {
        // The id is cut from the channel path, so a channel not matching the subscriber's pattern
        // makes getMessageIdFromChannelString throw IllegalArgumentException.
        this(channel, channel.getMessageIdFromChannelString(message.getChannel()), message.getData());
    }

    public HtmlRequestMessage(BrowserMessageSubscriber channel, String id, Object data) {
        fChannel = channel;
        fId = id;
        fData = data;
    }

    BrowserMessageSubscriber getChannel() {
        return fChannel;
    }

    String getMessageId() {
        return fId;
    }

    public Object getData() {
        return fData;
    }

    /**
     * A payload that is not a Map yields an empty map, so callers can look up keys without null
     * checks, while a Map payload is cast unchecked.
     */
    public Map<String, String> getDataMap() {
        if (fData instanceof Map) {
            return (Map<String, String>) fData;
        } else {
            return Collections.emptyMap();
        }
    }
}
