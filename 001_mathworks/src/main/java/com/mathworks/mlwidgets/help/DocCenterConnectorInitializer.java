/*
 * Starts the connector service and activates the help message channel subscribers, at most once
 * per session and only when MATLAB is available. After that, a change to MLDocConfigBase starts
 * the activation again.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mlwidgets.help.messages.HelpSystemMessageChannel;
import com.mathworks.util.Log;

public class DocCenterConnectorInitializer {
    /**
     * Set only after setup returns, so an exception in activateSubscribers leaves it false and a
     * later init tries again.
     */
    private static boolean isInitalized = false;

    /**
     * Initializes the Connector and the HelpSystemMessageChannel subscribers once, if MATLAB is available.
     */
    public static synchronized void init(){
        if (Matlab.isMatlabAvailable() && !isInitalized){
            initHelpSystemConnectorService();
            isInitalized = true; 
        }
    }
    
    private static void initHelpSystemConnectorService(){
        try {
            // A failure here is only logged, so the subscribers are still activated and the flag
            // is still set; there is no retry.
            Connector.ensureServiceOn();
        } catch (Throwable t) {
            Log.logThrowable(t);
        }
        
        /**
         * Re-run activateAll every time MLDocConfigBase changes.
         */
        activateSubscribers();
        // The observer is added once, because only the first successful init reaches this code.
        MLDocConfigBase.addObserver(new MLDocConfigBase.MLDocConfigBaseObserver() {
            @Override
            public void update(Object arg) {
                DocCenterConnectorInitializer.activateSubscribers();
            }
        });        
    }
    
    /**
     * Synchronized on the class, like init, so an activation started by a config change never
     * overlaps another activation or the first init.
     */
    private static synchronized void activateSubscribers(){
        //Serves client requests for static help content.
        ConnectorHelpStaticContentManager.initStaticContent();
        
        HelpSystemMessageChannel.activateAll();
    }
}
