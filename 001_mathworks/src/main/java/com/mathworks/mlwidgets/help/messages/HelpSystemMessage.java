/*
 * Wraps one help-system message as its subscriber, a message id and a data payload. The id either
 * comes directly from the caller or is derived by the subscriber from the raw message channel
 * string, and the payload can be read as a string map.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.messageservice.Message;

import java.util.Collections;
import java.util.Map;

public class HelpSystemMessage
{
    private final HelpSystemMessageSubscriber fChannel;
    private final String fId;
    private final Object fData;

    public HelpSystemMessage(HelpSystemMessageSubscriber channel, Message message)
    {
        // The id is taken from the message channel string by the subscriber, so the subscriber
        // must be able to read that channel.
        this(channel, channel.getMessageIdFromChannelString(message.getChannel()), message.getData());
    }

    public HelpSystemMessage(HelpSystemMessageSubscriber channel, String id, Object data)
    {
        fChannel = channel;
        fId = id;
        fData = data;
    }

    HelpSystemMessageSubscriber getChannel()
    {
        return fChannel;
    }

    String getMessageId()
    {
        return fId;
    }

    public Object getData()
    {
        return fData;
    }
    
    /**
     * Return data as a map for convenient access via keyed values,
     * or an empty map if the data is not a map.
     */
    public Map<String, String> getDataMap()
    {
        Map<String, String> map;
        // The map is returned as is, not copied, and its entries are not checked to be strings; a
        // non-map payload gives an empty, unmodifiable map.
        if (fData instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, String> tempMap = (Map<String, String>) fData;
            map = tempMap;
        } else {
            map = Collections.emptyMap();
        }
        return map;
    }
}
