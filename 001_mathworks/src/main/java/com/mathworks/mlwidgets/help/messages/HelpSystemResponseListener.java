/*
 * Publishes a reply to a help-system message, either as a JSON entity or as any other object.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.helpsearch.json.JsonEntity;

public interface HelpSystemResponseListener
{
    void publishResponse(HelpSystemMessage request, JsonEntity response);

    /**
     * Java picks this overload only when the response's static type is not a JsonEntity.
     */
    void publishResponse(HelpSystemMessage request, Object response);
}
