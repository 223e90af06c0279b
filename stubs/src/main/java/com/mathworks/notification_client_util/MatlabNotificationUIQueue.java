// Stand-in for the platform's notification client (com.mathworks.notification_client_util), written from its callers.
package com.mathworks.notification_client_util;

import java.util.concurrent.ConcurrentLinkedQueue;

/** The notifications waiting for the user, oldest first. */
public class MatlabNotificationUIQueue {
    private static final ConcurrentLinkedQueue<UINotification> sQueue = new ConcurrentLinkedQueue<UINotification>();

    public static void add(UINotification n) { sQueue.add(n); }

    /** The oldest notification, or null. */
    public static UINotification peek() { return sQueue.peek(); }

    /** Takes a notification off the queue. */
    public static boolean remove(String id) {
        return sQueue.removeIf(n -> n.getNotificationId().equals(id));
    }
}
