/*
 * Reads one value out of an HTML request message data map by key.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.util.Map;

class HelpSystemMessageParser
{
    HelpSystemMessageParser()
    {
    }

    String parseHelpSystemMessage(HtmlRequestMessage message, String parseValue)
    {
        Map messageData = message.getDataMap();

        String parsedValue = null;
        if (messageData.containsKey(parseValue)) {
            // The value is cast to String, and absent keys and keys mapped to null both yield
            // null.
            parsedValue = (String) messageData.get(parseValue);
        }
        return parsedValue;
    }
}
