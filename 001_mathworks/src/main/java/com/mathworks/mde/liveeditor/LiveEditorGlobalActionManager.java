/*
 * Tracks which Live Editor client is active and whether that client's run-section actions are
 * installed on the desktop. Activating a client removes any installed actions of the previous one
 * and records the new one. Deactivating the recorded client installs its actions once, and closing
 * it removes them and forgets the client. On Mac, activation returns early, so no client is ever
 * recorded and the other methods do nothing.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.Desktop;

/**
 * Manages the Live Editor actions that are added to
 * the desktop.
 * The installed actions are exchanged when the active client changes.
 */
public class LiveEditorGlobalActionManager {

    private static String[] GLOBAL_ACTIONS = new String[] {
        "rtc_run_section", 
        "rtc_run_section_advance"};

    /**
     * Instance state of a singleton that is created lazily through the holder class.
     */
    private LiveEditorClient sCurrentActiveLiveEditorClient = null;
    private boolean sAreActionsInstalled = false;
    private Desktop fDesktop;

    private static class SingletonHolder {
        private static final LiveEditorGlobalActionManager INSTANCE = new LiveEditorGlobalActionManager();
    }

    private LiveEditorGlobalActionManager() {
        fDesktop = MatlabDesktopServices.getDesktop();
    }

    public static LiveEditorGlobalActionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void activateClient(LiveEditorClient newClient) {
        if (PlatformInfo.isMacintosh()) {
            // global actions are not managed on Mac
            return;
        }
        if (sCurrentActiveLiveEditorClient != null) {
            removeActionsForClientIfActive(sCurrentActiveLiveEditorClient);
        }
        sCurrentActiveLiveEditorClient = newClient;
    }

    /**
     * Installs the global actions of the given client on the desktop
     * if it is the active client and no actions are installed yet.
     *
     * @param editorTabToDeactivate
     */
    public void deactivateClient(LiveEditorClient editorTabToDeactivate) { 
        if (sCurrentActiveLiveEditorClient !=null && 
                sCurrentActiveLiveEditorClient.equals(editorTabToDeactivate) &&
                !sAreActionsInstalled) {                
            for (String javascriptAction : GLOBAL_ACTIONS){
                fDesktop.addAction(editorTabToDeactivate.getJavascriptAction(javascriptAction));
            }
            sAreActionsInstalled = true;
        }                 
    }

    public void closeClient (LiveEditorClient editorTabtoClear) {
        removeActionsForClientIfActive(editorTabtoClear);
        if (sCurrentActiveLiveEditorClient !=null && sCurrentActiveLiveEditorClient.equals(editorTabtoClear)) {
            sCurrentActiveLiveEditorClient = null;
        }
    }    

    /**
     * Acts only for the recorded client. The flag is cleared even when nothing was installed.
     */
    private void removeActionsForClientIfActive (DTClientBase editorTabToClear) {  
        if (sCurrentActiveLiveEditorClient !=null && sCurrentActiveLiveEditorClient.equals(editorTabToClear)) {                            
            if (sAreActionsInstalled) {
                for (String javascriptAction : GLOBAL_ACTIONS){
                    fDesktop.removeAction(((LiveEditorClient)editorTabToClear).getJavascriptAction(javascriptAction));
                }
            }
            sAreActionsInstalled = false;
        }   
    }
}
