// Stand-in for the platform's messageservice classes (com.mathworks.messageservice), written from their callers.
package com.mathworks.messageservice;

public interface MessageServiceFactory {
    /** The program's one message service. */
    public static com.mathworks.messageservice.MessageService getMessageService() { return Holder.SERVICE; }

    /** Holds the one service. */
    final class Holder {
        static final MessageService SERVICE = new MessageService();

        private Holder() {
        }
    }
}
