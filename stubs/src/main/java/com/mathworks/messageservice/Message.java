// Stand-in for the platform's messageservice classes (com.mathworks.messageservice), written from their callers.
package com.mathworks.messageservice;

/** A message published on a channel, with its data. */
public class Message {

    private final String fChannel;
    private final Object fData;

    public Message(String channel, Object data) {
        fChannel = channel;
        fData = data;
    }

    public java.lang.String getChannel() { return fChannel; }
    public java.lang.Object getData() { return fData; }
}
