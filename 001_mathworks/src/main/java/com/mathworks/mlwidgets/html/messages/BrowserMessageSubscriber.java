package com.mathworks.mlwidgets.html.messages;

import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Subscribes to every sub-channel under the request channel and answers each message on the
 * matching response channel.
 */
public abstract class BrowserMessageSubscriber implements Subscriber, BrowserMessageResponseListener{

    private final String fServicePrefix;
    private final String fChannelId;
    private final BrowserMessageHandler fHandler;
    private final Pattern fFindIdPattern;
    private boolean fActive = false;
    private Executor fMessageExecutor;

    public BrowserMessageSubscriber(String servicePrefix, String channelId, BrowserMessageHandler handler) {
        fServicePrefix = servicePrefix;
        fChannelId = channelId;
        fHandler = handler;

        // Pull the unique portion of the request channel from the channel string.
        // The strings will look something like this:
        //     /htmlhelp/request/helpbrowserchannel_912114/info_e5c37460-9219-11de-8d2b-bf63aa130351
        fFindIdPattern = Pattern.compile(String.format("^/%s/request/%s/([^/]+)", Pattern.quote(servicePrefix), Pattern.quote(channelId)));
        // One executor per subscriber, created up front, so messages are handled in arrival order
        // even before activation.
        fMessageExecutor = createExecutor();
    }

    private synchronized void activate() {
        // If there's something wrong with the MessageQuque, don't throw a fit.
        // It's better to show no help than no MATLAB.
        if (!fActive) {
            // Failures are swallowed, leaving fActive false so a later call can try again.
            try {
                Connector.ensureServiceOn();
                MessageServiceFactory.getMessageService().subscribe(getRequestChannel(), this);
                // Set only after subscribe returns, so a failed subscription is never recorded as
                // active.
                fActive = true;
            } catch (Throwable ignored) { /* Just don't register the subscriber */ }
        }
    }

    /**
     * Returns at once when asynchronous; the subscription may not exist yet, so callers that must
     * receive the first message pass true.
     */
    public synchronized void activate(boolean requestSynchronousActivation){
        // There is at least one case where we have to guarantee that we
        // subscribe before continuing, but registering with the messageservice
        // can be very slow. So we have to register even if in a background
        // thread, or block as needed.
        if (!fActive){
            if (requestSynchronousActivation){
                activate();
            } else {
                Runnable activateRunnable = new Runnable() {
                    public void run() {
                        activate();
                    }
                };
                // Runs the private activate, which rechecks fActive under the lock, so racing
                // requests subscribe once.
                Thread activateThread = new Thread(activateRunnable);

                activateThread.setName("Browser message subscriber activation thread");
                // Daemon, so a slow subscription never keeps the JVM alive.
                activateThread.setDaemon(true);
                activateThread.start();

            }
        }
    }


    /**
     * Does nothing if never activated or if activation failed.
     */
    public synchronized void deactivate() {
        if (fActive) {
            MessageServiceFactory.getMessageService().unsubscribe(getRequestChannel(), this);
            fActive = false;
        }
    }

    private String getRequestChannel() {
        return String.format("/%s/request/%s/*", fServicePrefix, fChannelId);
    }

    /**
     * Throws IllegalArgumentException when the channel does not begin with this subscriber's
     * request path.
     */
    public String getMessageIdFromChannelString(String channelString) {
        Matcher matcher = fFindIdPattern.matcher(channelString);
        if (matcher.find()) return matcher.group(1);
        throw new IllegalArgumentException("Invalid channel string: " + channelString);
    }

    String getResponseChannel(String messageId) {
        // Mirrors the request path with response in place of request, so the id links a reply to
        // its request.
        return String.format("/%s/response/%s/%s", fServicePrefix, fChannelId, messageId);
    }

    public BrowserMessageHandler getHandler() {
        return fHandler;
    }

    /*
      Creates the Runnable for the message and dispatches it to this subscriber's executor
     */
    public void handle(final Message msg) {
        // Parsing the id is deferred to the executor thread, so a malformed channel throws there,
        // not on the message service thread.
        Runnable messageRunnable = new HelpMessageRunnable(msg);
        fMessageExecutor.execute(messageRunnable);
    }

    private class HelpMessageRunnable implements Runnable {
        private final Message iMessage;

        private HelpMessageRunnable(Message msg) {
            iMessage = msg;
        }

        public void run() {
            HtmlRequestMessage requestMessage = new HtmlRequestMessage(BrowserMessageSubscriber.this, iMessage);
            fHandler.handle(requestMessage, BrowserMessageSubscriber.this);
        }
    }

    public void publishResponse(final HtmlRequestMessage request, final JsonEntity json){
        // Converts to a plain object first so the message service receives the JSON data, not the
        // entity.
        publishResponse(request, json.toObject());
    }

    public void publishResponse(final HtmlRequestMessage request, final Object responseData) {
        final String responseChannel = getResponseChannel(request.getMessageId());
        MessageServiceFactory.getMessageService().publish(responseChannel, responseData);
    }

    /**
     * Its class loader serves as fallback context loader and its name names the executor thread.
     */
    protected abstract Class getMessageChannelClass();

    /**
     * Create the single-threaded executor that will be used for handling commands on the channel.
     * Its thread inherits the context class loader of the creating thread; if that is null,
     * the class loader of the message channel class is used instead.
     * @return the Executor for this channel.
     */
    private Executor createExecutor(){
        return Executors.newSingleThreadExecutor(new ThreadFactory(){
            public Thread newThread(@NotNull Runnable r){
                Thread t = new Thread(r);
                // A new thread copies the creating thread's context loader, so this only covers
                // the case where that was null.
                if (t.getContextClassLoader() == null){
                    final ClassLoader parentClassLoader = getMessageChannelClass().getClassLoader();
                    t.setContextClassLoader(parentClassLoader);

                }
                t.setName(getMessageChannelClass().getName() + " Message Channel Thread");
                t.setDaemon(true);
                return t;
            }
        });
    }
}
