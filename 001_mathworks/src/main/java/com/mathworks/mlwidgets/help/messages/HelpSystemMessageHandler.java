/*
 * Defines the callback that handles a help-system message and replies through a responder.
 */
package com.mathworks.mlwidgets.help.messages;

public interface HelpSystemMessageHandler
{
    public void handle(HelpSystemMessage request, HelpSystemResponseListener responder);
}
