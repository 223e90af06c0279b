// Stand-in for the platform's UINotification (com.mathworks.notification_client_util), written from its callers.
package com.mathworks.notification_client_util;

public class UINotification {
}
