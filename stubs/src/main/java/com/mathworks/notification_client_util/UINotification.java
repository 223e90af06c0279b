// Stand-in for the platform's notification client (com.mathworks.notification_client_util), written from its callers.
package com.mathworks.notification_client_util;

/** A notification for the user: its id, message, read state and the action of its button. */
public class UINotification {
    /** The text of a notification and the label of its button. */
    public static class Message {
        private final String fText, fButtonLabel;

        public Message(String text, String buttonLabel) { fText = text; fButtonLabel = buttonLabel; }
        public String getDisplayText() { return fText; }
        public String getActionButtonLabel() { return fButtonLabel; }
    }

    /** What the notification's button does. */
    public interface Callback {
        void doButtonAction();
    }

    private final String fId;
    private final Message fMessage;
    private final Callback fCallback;
    private boolean fRead;

    public UINotification(String id, Message message, Callback callback) {
        fId = id;
        fMessage = message;
        fCallback = callback;
    }

    public String getNotificationId() { return fId; }
    public Message getMessage() { return fMessage; }
    public Callback getCallback() { return fCallback; }
    public boolean getReadStatus() { return fRead; }
    public void setReadStatus(boolean read) { fRead = read; }
}
