/*
 * Lets the browser-side Live Editor trigger Java Swing actions by id. Each instance subscribes to
 * a message channel for one editor once the connector is ready. It looks the requested id up in a
 * map filled by registerAction and runs the matching action on the event dispatch thread. dispose
 * removes the subscription.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mde.liveeditor.widget.rtc.ConnectorFactory;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * Class that exposes Java Action functionality to the Live Editor. 
 *
 */
public class LiveEditorJavaActions {

    private final String fChannel;
    private static final String EVENTS_CHANNEL_PREFIX = "/liveeditor/javaActions/execute/";
    private Subscriber fEventsSubscriber = null;    
    /**
     * Keyed by action id; registering the same id again replaces the earlier action.
     */
    private Map<String, Action> fActionMap = new HashMap<>();
    private static final String ACTION_ID_PROPERTY = "actionId";
    
    /**
     * Constructor of the LiveEditorJavaActions class
     */
    public LiveEditorJavaActions(String editorId) {
        // For example, editor id "e1" gives the channel "/liveeditor/javaActions/execute/e1", so
        // messages meant for other editors never reach this instance.
        fChannel = EVENTS_CHANNEL_PREFIX + editorId;
        
        // Subscribing waits until the connector is ready, so fEventsSubscriber stays null until
        // this runnable has run.
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
            	
                fEventsSubscriber = createSubscriber();
                
                MessageService msgService = MessageServiceFactory.getMessageService();
                msgService.subscribe(fChannel, fEventsSubscriber);
            }
        });
    }
 /**
  * Creates a subscriber that executes the actions corresponding to the action id requested from JS
  * @return the subscriber
  */
    private Subscriber createSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                assert (message.getData() instanceof HashMap) : "The data in message should be a hashmap";
                Map<String, String> data = (Map<String, String>)(message.getData());
                try {
                    // The id is read on the message thread, but the lookup and the action run
                    // later on the event dispatch thread, where Swing actions are expected to run.
                    final String actionId = data.get(ACTION_ID_PROPERTY);                       
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        executeAction(actionId);
                    }
                    });
                } 
                catch (Exception e) {
                    Log.logException(e);
                }
           }
        };
    }

    void registerAction(final String actionId, final Action action) {
        fActionMap.put(actionId, action);
    }

    void unregisterAction(final String actionId) {
        fActionMap.remove(actionId);
    }
    
	private void executeAction(final String actionId) {
        Action actionToExecute = fActionMap.get(actionId);
        
        // An id with no registered action is ignored, including the null id from a message that
        // lacks the actionId property.
        if (actionToExecute != null) {
        	ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
        	actionToExecute.actionPerformed(event);
        }
    }

    public void dispose() {
        // If the connector never became ready, nothing was subscribed and there is nothing to
        // remove.
        if (fEventsSubscriber != null) {
            MessageServiceFactory.getMessageService().unsubscribe(fChannel, fEventsSubscriber);
        }
    }
}
