// Stand-in for the platform's update notification service (com.mathworks.update_notification_subscriber), written from its callers.
package com.mathworks.update_notification_subscriber;

import com.mathworks.notification_client_util.MatlabNotificationUIQueue;
import com.mathworks.notification_client_util.UINotification;

/** Marks a notification read (there is no update service to tell in this stand-in). */
public class UpdatesNotificationAcknowledgeServiceCaller {
    public void ackowledge(String notificationId) {
        UINotification n = MatlabNotificationUIQueue.peek();
        if (n != null && n.getNotificationId().equals(notificationId)) n.setReadStatus(true);
    }
}
