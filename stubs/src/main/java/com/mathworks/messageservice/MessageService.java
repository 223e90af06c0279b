// Stand-in for the platform's messageservice classes (com.mathworks.messageservice), written from their callers.
package com.mathworks.messageservice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** In-process publish and subscribe: what is published on a channel goes to that channel's subscribers. */
public class MessageService {

    private final Map<String, List<Subscriber>> fSubscribers = new ConcurrentHashMap<String, List<Subscriber>>();

    public void publish(java.lang.String channel, java.lang.String message) { publish(channel, (Object) message); }

    public void publish(java.lang.String channel, java.lang.Object data) {
        Message m = new Message(channel, data);
        List<Subscriber> list = fSubscribers.get(channel);
        if (list != null) {
            for (Subscriber s : list) s.handle(m);
        }
        // a subscription to "parent/*" also receives what is published on any channel just under parent
        int slash = channel.lastIndexOf('/');
        List<Subscriber> wildcard = slash < 0 ? null : fSubscribers.get(channel.substring(0, slash) + "/*");
        if (wildcard != null && !channel.endsWith("/*")) {
            for (Subscriber s : wildcard) s.handle(m);
        }
    }

    public void subscribe(java.lang.String channel, com.mathworks.messageservice.Subscriber subscriber) {
        fSubscribers.computeIfAbsent(channel, k -> new CopyOnWriteArrayList<Subscriber>()).add(subscriber);
    }

    public void unsubscribe(java.lang.String channel, com.mathworks.messageservice.Subscriber subscriber) {
        List<Subscriber> list = fSubscribers.get(channel);
        if (list != null) list.remove(subscriber);
    }
}
