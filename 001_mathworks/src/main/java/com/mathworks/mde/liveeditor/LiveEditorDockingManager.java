/*
 * Counts, for each client, the outstanding requests to block document arrangement and full screen.
 * The first disable for a client turns off its arrangement and its full-screen action, and the
 * matching last enable turns them back on. Group tiling is checked again only when the set of
 * blocking clients grows or shrinks, and it is enabled exactly when no client is blocking.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mlservices.MatlabDesktopServices;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Allows Live Editor instances to register that they do not support the tiling of edit windows.
 * Maintains state so all clients must be enabled before the desktop tiling is restored.
 */
public class LiveEditorDockingManager {
    
    /**
     * Maps each blocking client to its count of outstanding disables. An entry is removed when its
     * count reaches zero, so no zero counts are stored.
     */
    static Map<LiveEditorClient, Integer>  sBlockingClients = new HashMap<LiveEditorClient, Integer>();
    
    /**
     * Enables or disables docking and tiling for the given client.
     * @param client
     * @param enable
     */
    public static synchronized void setDockingTiling(LiveEditorClient client, boolean enable){
        if(enable){
            enableDockingTiling(client);
        }else{
            disableDockingTiling(client);
        }
    }
    
    public static synchronized void disableDockingTiling(LiveEditorClient blockingClient){               
        int origSize = sBlockingClients.size();
        int counter = sBlockingClients.getOrDefault(blockingClient, 0);
        sBlockingClients.put(blockingClient, counter+1);
        if (counter ==0) {
            blockingClient.setEnabledForDocumentArrangement(false);
            setFullscreenEnablement(blockingClient, false);
        }
        // Disabling a client that is already blocked only raises its count. The map size stays the
        // same and tiling is left alone.
        if(sBlockingClients.size() != origSize){
            LiveEditorGroup.getInstance().setEnabledForTiling(sBlockingClients.size() == 0);
        }
    }
    
    public static synchronized void enableDockingTiling(LiveEditorClient blockingClient){
        int origSize = sBlockingClients.size();
        
        int counter = sBlockingClients.getOrDefault(blockingClient, 0);
        // An enable with no earlier disable is ignored, so counts never go negative.
        if (counter==0) {
            return;
        }
        
        sBlockingClients.put(blockingClient, counter-1);
        // For example, after two disables the first enable leaves a count of 1 and the client
        // stays blocked; the second enable removes it.
        if (counter==1) {
            blockingClient.setEnabledForDocumentArrangement(true);
            setFullscreenEnablement(blockingClient, true);
            sBlockingClients.remove(blockingClient);
        }
        
        if(sBlockingClients.size() != origSize){
            LiveEditorGroup.getInstance().setEnabledForTiling(sBlockingClients.size() == 0);
        }
    }
    
    public static synchronized void handleClientClosed(LiveEditorClient blockingClient){               
        // Drops the client whatever its count, without turning its own arrangement or full-screen
        // action back on.
        Integer removedBlocker = sBlockingClients.remove(blockingClient);
        if (removedBlocker!=null && sBlockingClients.size()==0) {
            LiveEditorGroup.getInstance().setEnabledForTiling(true);
        }
    }
    
    private static void setFullscreenEnablement(final LiveEditorClient client, final boolean isEnabled) {
        Runnable runnable = () -> {
            Action fullScreenAction = MatlabDesktopServices.getDesktop().getDefaultViewTabFactory().getFullScreenAction(client);
            if (fullScreenAction != null) {
                fullScreenAction.setEnabled(isEnabled);
            }
        };
        // The full-screen action is changed on the event thread. Calls from other threads queue it
        // there.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
    
}
