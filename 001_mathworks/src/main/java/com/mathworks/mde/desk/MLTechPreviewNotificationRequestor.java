/*
 * Asks the notifications message service for updates on one topic and reveals the tech preview
 * button when a reply says the feature is on. requestNotification stores the util for the later
 * callback, publishes a start-sync message, subscribes to the reply topic, then publishes a
 * request naming the topic, application, mode and caller id. Replies arrive later in the
 * subscriber, which logs a usage event before showing the button.
 */
package com.mathworks.mde.desk;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MLTechPreviewNotificationRequestor {
    
    private MLTechPreviewUtil fTechPreviewUtil;
    private MLTechPreviewDduxLogger dduxLogger = new MLTechPreviewDduxLogger();
    
    public void requestNotification(MLTechPreviewUtil fTechPreviewUtil)
    {
        // Kept in a field because the subscriber calls showButton on it when a reply arrives,
        // after this method has returned.
        this.fTechPreviewUtil = fTechPreviewUtil;
        
        try
        {
            MessageService ms = MessageServiceFactory.getMessageService();
            
            Map<String, Object> options = new HashMap<String, Object>();
            options.put("type", "startSync");
            ms.publish("/NotificationsModel/startNoMF0", options);
            
            Subscriber subscriber = getTechPreviewNotificationSubscriber();
            
            // Subscribing before the request is published means a listener is already on the reply
            // topic when the response is sent.
            ms.subscribe("/NotificationsModel/getNotificationResponse/JSDTechPreview", subscriber);
            
            JsonObject topicToSendObj = new JsonObject();
            JsonArray topicToSendNames = new JsonArray();
            topicToSendNames.add("/mw/matlabupdates/JSD");
            JsonParser parser = new JsonParser();
            topicToSendObj.add("topics", topicToSendNames);
            topicToSendObj.add("application", parser.parse("matlabupdates"));
            topicToSendObj.add("mode", new JsonPrimitive(Integer.toString(2)));
            // The caller id matches the last segment of the reply topic subscribed to above.
            topicToSendObj.add("callerId", parser.parse("JSDTechPreview"));
            
            ms.publish("/NotificationsModel/getNotifications", topicToSendObj);
            
        }
        catch(Exception e)
        {
            Log.logException(e);
        }
    }
    
    private Subscriber getTechPreviewNotificationSubscriber()
    {
        Subscriber subscriber = new Subscriber(){
            @Override
            public void handle(Message message)
            {
                Map[] notifications = (Map[])message.getData();
                // Only the first notification is read; the array must hold at least one entry,
                // because this indexing sits outside the try block.
                Map notificationMap = notifications[0];
                try
                {
                    String jsonValue = (String)notificationMap.get("shortContent");
                    Map<String, Object> mapValue = new Gson().fromJson(jsonValue, Map.class);
                    if(jsonValue != null)
                    {
                        String notificationDisplayString = mapValue.get("featureTurnedOn").toString();
                                                
                        // Boolean.valueOf returns true only for the text "true" in any letter
                        // case, so any other value leaves the button hidden.
                        if(notificationDisplayString != null && Boolean.valueOf(notificationDisplayString))
                        {
                            dduxLogger.logDDUX("enabledViaNotifications");
                            fTechPreviewUtil.showButton();
                        }
                    }
                }
                catch(Exception e)
                {
                    Log.logException(e);
                }
            }
        };
        
        return subscriber;
    }
}
