// Stand-in for the platform's MatlabNotificationUIQueue (com.mathworks.notification_client_util), written from its callers.
package com.mathworks.notification_client_util;

public class MatlabNotificationUIQueue {
}
