// Stand-in for the platform's UpdateNotificationSubscriber (com.mathworks.update_notification_subscriber), written from its callers.
package com.mathworks.update_notification_subscriber;

public class UpdateNotificationSubscriber {
}
