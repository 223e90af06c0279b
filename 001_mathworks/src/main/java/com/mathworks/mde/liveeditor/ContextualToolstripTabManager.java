package com.mathworks.mde.liveeditor;

import com.mathworks.mde.liveeditor.widget.rtc.ConnectorFactory;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
* ContextualToolstripTabManager uses a ToolstripManager to show or hide the
* toolstrip tab(tabs) that the editor is using, based on tab events
* received for the editor's unique id.
*/
public class ContextualToolstripTabManager {

    // Tab events arrive on CHANNEL_PREFIX + the unique id of the editor.
    public static final String CHANNEL_PREFIX = "/toolstrip/toolstriptabevent/";
    public static final String SHOWING_PROPERTY_NAME = "showing"; 
    public static final String SELECTED_PROPERTY_NAME = "selected"; 
    public static final String TABNAME = "tabName"; 

 
    private String fUniqueId;
    private ToolstripManager fToolstripManager;
    private Map<String, ToolstripStateChangeListener> fToolstripStateChangeListeners = new HashMap <> ();
    private volatile boolean fDisposed = false;
    private volatile boolean fSubscribed = false;
    private Subscriber fSubscriber;

    /*
    * Takes the unique id of the editor and the ToolstripManager to drive.
    */
    public ContextualToolstripTabManager(String uniqueId, ToolstripManager toolstripManager) {
        fUniqueId = uniqueId;
        fToolstripManager = toolstripManager;
        // Subscription is deferred until the connector is ready.
        subscribe();
    }

    /*
    * Register a listener for property changes of the given tab.
    */
    public void addToolstripStateChangeListener(String tabName, ToolstripStateChangeListener toolstripStateChangeListener) {
        // There is one listener per tab; adding another listener for the same tabName replaces the
        // first.
        fToolstripStateChangeListeners.put(tabName, toolstripStateChangeListener);
    }

    private void subscribe() {
        fSubscriber = new Subscriber() {
            public void handle(Message message) {
                // Message data is expected to be a map carrying tabName; every other entry is
                // treated as a tab property.
                final Map tabPropertyMap = (Map<String, Object>) message.getData();
                final String tabName = (String) tabPropertyMap.get(TABNAME);

                // "showing" must be a Boolean, or unboxing fails. The tab is selected even when it
                // is being hidden.
                if (tabPropertyMap.keySet().contains(SHOWING_PROPERTY_NAME)) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            fToolstripManager.setVisible(tabName, (Boolean)tabPropertyMap.get(SHOWING_PROPERTY_NAME));
                            fToolstripManager.select(tabName);
                        }
                    }); 
                }

                // Now we have to inform the listeners for this tab
                for (Iterator it = fToolstripStateChangeListeners.keySet().iterator(); it.hasNext(); ) {
                    String tab = (String) it.next(); 
                    if (tab.equals(tabName)) {
                        ToolstripStateChangeListener toolstripStateChangeListener = fToolstripStateChangeListeners.get(tab);
                        Set<String> keys = (Set<String>) tabPropertyMap.keySet();
                        for (String key : keys) {
                            toolstripStateChangeListener.setProperty(key, tabPropertyMap.get(key));
                        }
                    }
                }
            }
        };

        try {
            ConnectorFactory.runWhenReady(new Runnable() {
                public void run() {
                    // Can get here after the Manager has been disposed.
                    if (fDisposed) {
                        return;
                    }
                    // Listen on a topic /toolstrip/toolstriptabevent/uniqueId.
                    MessageServiceFactory.getMessageService().subscribe(CHANNEL_PREFIX + fUniqueId, fSubscriber);
                    fSubscribed = true;
                }
            });
        } catch (Exception e) {
            // If scheduling fails, the manager stays unsubscribed and dispose does nothing.
            Log.logException(e);
        }
    }

    /*
    * Returns the uniqueId 
    */
    public String getId() {
        return fUniqueId;
    }

    /*
    * Stops listening for tab events
    */
    public void dispose() {
        // The flag is set first so that a connector callback still pending will not subscribe
        // after disposal.
        fDisposed = true;
        // If we weren't able to subscribe in the first place, no need to unsubscribe
        if (!fSubscribed)
            return;

       MessageServiceFactory.getMessageService().unsubscribe(CHANNEL_PREFIX + fUniqueId, fSubscriber);
    }
   
}
