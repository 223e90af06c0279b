/*
 * Connects MLX comparison code to a MessageService through a set of channel names. The constructor
 * looks up the service synchronously, and getMessageService waits up to five seconds for it,
 * turning any failure into IllegalStateException. customizeChannelStrings must run before publish,
 * the ready and merge-mode subscriber methods, removeSubscriber and the channel getters, since
 * channels stays null until then. Each channel gets one Subscription registered with the service,
 * which passes each message on to the subscribers added for that channel. dispose unsubscribes
 * those Subscriptions.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Disposable;
import com.mathworks.util.collections.CopyOnWriteList;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class MLXComparisonMessageService implements Disposable{
    
    private final ListenableFuture<MessageService> messageService;
    /**
     * Maps each channel name to its single Subscription, so the message service sees one
     * subscriber per channel however many local subscribers are added.
     */
    private final Map<String, Subscription> activeSubscriptions = new ConcurrentHashMap<>();
    private ChannelStrings channels;
    
    public MLXComparisonMessageService() {
        messageService = startMessageService();
    }
    
    /**
     * Joins the two parts into one suffix that is appended to every customizable channel: prepend
     * "_a" and append "_b" give the publish channel "/test/channel/mlx/comparison_a_b".
     */
    public void customizeChannelStrings(String prepend, String append) {
        channels = new ChannelStrings(prepend + append);
    }
    
    private ListenableFuture<MessageService> startMessageService() {
        // run() executes the factory call on the calling thread, so the returned future is already
        // complete or failed when the constructor returns.
        ListenableFutureTask<MessageService> task = ListenableFutureTask.create(MessageServiceFactory::getMessageService);
        task.run();
        return task;
    }
    
    public MessageService getMessageService() {
        try {
            return messageService.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Any failure, including a timeout, interruption or an exception from the factory,
            // surfaces as this single IllegalStateException.
            throw new IllegalStateException("There is no message service.");
        }
    }
    
    /**
     * A null message is ignored, and nothing is published.
     */
    public <T> void publish(T message) {
        if (message != null) {
            getMessageService().publish(channels.publish, message);
        }
    }
    
    public void addChannelReadySubscriber(Subscriber subscriber) {
        addSubscription(channels.ready, subscriber);
    }
    
    public void addMergeModeSubscriber(Subscriber subscriber) {
        addSubscription(channels.mergeModeChanged, subscriber);
    }
    
    /**
     * The HTML export channel is a fixed name that ignores the customized suffix, so this works
     * even before customizeChannelStrings.
     */
    public void addHTMLExportSubscriber(Subscriber subscriber) {
        addSubscription(ChannelStrings.HTML_EXPORT_PREFIX, subscriber);
    }
    
    /**
     * Removes the subscriber only from the ready channel. Subscribers on the merge-mode or HTML
     * export channels stay, and the ready channel's Subscription stays registered even if it
     * becomes empty.
     */
    public void removeSubscriber(Subscriber subscriber) {
        if (activeSubscriptions.containsKey(channels.ready)) {
            activeSubscriptions.get(channels.ready).subscribers.remove(subscriber);
        }
    }
    
    @Override
    public void dispose() {
        // Unsubscribes each channel's Subscription from the service. The activeSubscriptions map
        // keeps its entries.
        activeSubscriptions.forEach((channel, subscription) -> getMessageService().unsubscribe(channel, subscription));
    }
    
    private void addSubscription(String channel, Subscriber subscriber) {
        getOrCreateSubscription(channel).subscribers.add(subscriber);
    }
    
    /**
     * The first subscriber for a channel creates the Subscription, stores it and subscribes it
     * with the service. Later subscribers for the same channel reuse it.
     */
    private Subscription getOrCreateSubscription(String channel) {
        if (activeSubscriptions.containsKey(channel)) {
            return activeSubscriptions.get(channel);
        } else {
            Subscription channelSubscription = new Subscription();
            activeSubscriptions.put(channel, channelSubscription);
            getMessageService().subscribe(channel, channelSubscription);
            return channelSubscription;
        }
    }
    
    private static class Subscription implements Subscriber {
        
        Collection<Subscriber> subscribers = new CopyOnWriteList<>();
        
        @Override
        public void handle(Message message) {
            // Passes each incoming message to every subscriber in the collection.
            subscribers.forEach((subscriber) -> subscriber.handle(message));
        }
    }
    
    private static class ChannelStrings {
        
        private static final String PUBLISH_PREFIX = "/test/channel/mlx/comparison";
        private static final String READY_PREFIX = "/test/channel/mlx/comparison/ready";
        private static final String MERGE_MODE_CHANGED_PREFIX = "/test/channel/mlx/merge_mode_changed";
        private final static String HTML_EXPORT_PREFIX = "/channel/mlx/html_export";
        private final String publish;
        private final String ready;
        private final String mergeModeChanged;
        
        /**
         * Builds the three customizable channel names by appending the same suffix to each prefix.
         */
        private ChannelStrings(String append) {
            publish = PUBLISH_PREFIX + append;
            ready = READY_PREFIX + append;
            mergeModeChanged = MERGE_MODE_CHANGED_PREFIX + append;
        }
    }
    
    @VisibleForTesting
    public String getChannelPublishString(){
        return channels.publish;
    }
    
    @VisibleForTesting
    public String getChannelReadyString(){
        return channels.ready;
    }
    
    @VisibleForTesting
    public String getMergeModeChangedString(){ return channels.mergeModeChanged; }
    
}
