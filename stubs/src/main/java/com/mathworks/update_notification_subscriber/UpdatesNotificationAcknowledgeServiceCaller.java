// Stand-in for the platform's UpdatesNotificationAcknowledgeServiceCaller (com.mathworks.update_notification_subscriber), written from its callers.
package com.mathworks.update_notification_subscriber;

public class UpdatesNotificationAcknowledgeServiceCaller {
}
