/*
 * Connects a per-editor message-service channel to Java DocumentListener callbacks. The
 * constructor builds the channel name and subscribes once the connector is ready. Each incoming
 * message carries an event name and data. The name is upper-cased into an EventType, and a task is
 * queued on a single daemon thread that fires the event: first to the general listeners, then to
 * the listeners registered for that type. Calling fireDocumentEvent directly runs the same
 * dispatch on the caller's thread. dispose unsubscribes, if the subscription happened, and shuts
 * the executor down.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent.EventType;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class DocumentEventSupport {
    /**
     * Set on the message thread before the name is parsed, so it also records names that have no
     * matching EventType.
     */
    private String fLastEventReceived = "";
    /**
     * Set on the executor thread just before dispatch, so it lags fLastEventReceived until the
     * queued task runs.
     */
    private String fLastEventSent = "";
    final private String fChannel;
    /**
     * Stays null until the connector-ready callback runs; isSubscribed and dispose both test for
     * that.
     */
    private Subscriber fEventsSubscriber = null;
    /**
     * Per-type lists are created the first time a listener is added for a type.
     */
    private final Map<EventType, List<DocumentListener>> fEventToDocumentListenerMap;
    private final List<DocumentListener> fDocumentListeners;
    /**
     * A single thread means events from the channel are fired in the order they arrived.
     */
    private final ExecutorService fEventExecutor = ThreadUtils.newSingleDaemonThreadExecutor("richDocumentEvent");
    private static final String EVENT_NAME_PROPERTY = "eventName";
    private static final String EVENT_DATA_PROPERTY = "eventData";
    private static final String EVENTS_CHANNEL_PREFIX = "/liveeditor/events/";

    public DocumentEventSupport(String channelId) {
        fChannel = EVENTS_CHANNEL_PREFIX + channelId;

        fEventToDocumentListenerMap = new HashMap<EventType, List<DocumentListener>>();
        fDocumentListeners = new ArrayList<DocumentListener>();

        // Subscription is deferred, so a freshly built instance may not receive messages yet.
        ConnectorFactory.runWhenReady(new Runnable() {
            public void run() {
                fEventsSubscriber = createSubscriber();
                MessageServiceFactory.getMessageService().subscribe(fChannel, fEventsSubscriber);
            }
        });
    }

    private Subscriber createSubscriber() {
        return new Subscriber() {
            public void handle(Message message) {
                assert (message.getData() instanceof HashMap):"The data in message should be a hashmap";
                final Map data = (Map) message.getData();
                try {
                    final String eventName = (String) data.get(EVENT_NAME_PROPERTY);
                    fLastEventReceived = eventName;
                    final Object eventData = data.get(EVENT_DATA_PROPERTY);
                    // A name such as "saved" is looked up as SAVED. English locale keeps the case
                    // mapping independent of the default locale. An unknown or null name throws
                    // here, is logged below, and no event is queued.
                    final EventType type = EventType.valueOf(eventName.toUpperCase(Locale.ENGLISH));
                    // Listener code runs off the message-service thread, one event at a time.
                    fEventExecutor.submit(new Runnable() {
                        public void run() {
                            fLastEventSent = eventName;
                            fireDocumentEvent( new DocumentEvent(type, eventData));
                        }
                    });
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        };
    }

    public void addDocumentListener( DocumentListener listener ) {
        fDocumentListeners.add(listener);
    }

    /**
     * Adding the same listener twice for one type puts it in the list twice, so it is called
     * twice.
     */
    public void addDocumentListener( EventType type,  DocumentListener listener ) {
        if ( fEventToDocumentListenerMap.get(type) == null ) {
            fEventToDocumentListenerMap.put(type, new ArrayList<DocumentListener>());
        }
        fEventToDocumentListenerMap.get(type).add(listener);
    }

    public void removeDocumentListener( DocumentListener listener ) {
        fDocumentListeners.remove(listener);
    }

    public void removeDocumentListener( EventType type,  DocumentListener listener ) {
        if ( fEventToDocumentListenerMap.get(type) != null ) {
            fEventToDocumentListenerMap.get(type).remove(listener);
        }
    }

    /**
     * Returns the live list for the type, so changes made through it affect dispatch; returns an
     * immutable empty list when none exist.
     */
    public List<DocumentListener> getDocumentListeners( EventType type ) {
        if ( fEventToDocumentListenerMap.get(type) != null ) {
            return fEventToDocumentListenerMap.get(type);
        }
        return Collections.<DocumentListener>emptyList();
    }

    /**
     * True once the deferred subscription has run.
     */
    boolean isSubscribed() {
        return fEventsSubscriber != null;
    }

    String getLastEventSent() {
        return fLastEventSent;
    }

    String getLastEventReceived() {
        return fLastEventReceived;
    }

    /**
     * A listener registered both generally and for this event's type receives the event twice.
     */
    public void fireDocumentEvent( DocumentEvent event ) {
        doFireDocumentEvent( event, fDocumentListeners );
        List<DocumentListener> listeners = fEventToDocumentListenerMap.get(event.getType());
        if (listeners != null) {
            doFireDocumentEvent( event, listeners);
        }
    }

    private static void doFireDocumentEvent( DocumentEvent event, List<DocumentListener> listeners ) {
        // Iterating a snapshot lets a listener add or remove listeners during dispatch; those
        // changes take effect from the next event.
        DocumentListener[] clones = listeners.toArray(new DocumentListener[0]);
        for ( DocumentListener listener : clones ) {
            listener.eventFired(event);
        }
    }

    public void dispose( ) {
        // The subscriber is null if the connector callback has not run, and then there is nothing
        // to unsubscribe.
        if ( fEventsSubscriber != null ) {
            MessageServiceFactory.getMessageService().unsubscribe(fChannel, fEventsSubscriber);
        }
        // shutdown stops new tasks being accepted but lets already queued events still fire.
        fEventExecutor.shutdown();
    }
}
