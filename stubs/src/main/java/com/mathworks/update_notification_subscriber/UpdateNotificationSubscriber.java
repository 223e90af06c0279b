// Stand-in for the platform's update notification service (com.mathworks.update_notification_subscriber), written from its callers.
package com.mathworks.update_notification_subscriber;

/** Subscribes to the update service's notifications. No update service is reachable from this stand-in, so none arrive. */
public class UpdateNotificationSubscriber {
    public void start() {
    }
}
