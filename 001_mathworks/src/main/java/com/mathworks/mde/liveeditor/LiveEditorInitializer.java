package com.mathworks.mde.liveeditor;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.environment.context.Util;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.services.Prefs;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Initializes Live Editor infrastructure in the desktop when this class is first accessed,
 * which includes creating the browser instance needed for Live Editor.
 * 
 * This class also subscribes to the "shutdown" event and records whether the browser
 * should be created at startup in the next session.
 */
public class LiveEditorInitializer {

    static {
        // Initialize only when MATLAB is started with the desktop requested and is not
        // MATLAB Online.
        if (NativeMatlab.desktopRequestedAtStartup() && !Util.isMATLABOnline()) {
            // Runs once, on first access of the class, and only for a desktop-requested,
            // non-Online session.
            init();
        }
    }

    private static void init() {
        // The shutdown listener is registered even when no browser is created now, so the choice
        // for the next session is still recorded.
        saveSettingOnShutdown();
        if (shouldCreateBrowser()) {
            // Initialize the desktop before creating cache browsers
            MLDesktop.getInstance();
            LiveEditorTabManager.initializeCacheBrowserIfApplicable();
            if(LiveEditorTabManager.shouldTurnOnLogging()) {
                try {
                    // Ensure the Connector service is on before notifying the logging can start
                    Connector.ensureServiceOn();
                } catch (Exception e) {
                    // When Connector cannot be turned on, let it pass so it won't break the editor.
                }
                // Publishes a log event; "to" carries the Java-side timestamp in milliseconds.
                final Map<String, String> mapData = new HashMap<String, String>();
                mapData.put("name", "firstCachedBrowserAtStartup");
                // Let Java side be responsible for the time measurement
                mapData.put("to", String.valueOf(System.currentTimeMillis()));
                MessageService messageService = MessageServiceFactory.getMessageService();
                messageService.publish("/matlab/js_log", mapData);
            }
        }
    }

    private static void saveSettingOnShutdown() {
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            @Override
            public void actionPerformed(String eventID) {
                // The next session gets a hidden browser only when files are reloaded and an
                // editor with an opened file exists.
                final boolean nextSessionCanHaveHiddenBrowser = shouldCreateBrowserInNextSession();
                try {
                    // A failure to save is ignored, so the previous stored value remains.
                    getSetting().set(nextSessionCanHaveHiddenBrowser);
                } catch (Exception e) {
                    // Do nothing if the setting cannot be saved
                }
            }
        });
    }

    private static boolean shouldCreateBrowser() {
        if (!LiveEditorTabManager.isMultiEditorsInBrowserEnabled()) {
            return false;
        }
        try {
            // A missing or unreadable setting means no browser.
            return getSetting().get();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean shouldCreateBrowserInNextSession() {
        // The reload-files preference defaults to true when unset.
        return Prefs.getBooleanPref("EditorReloadFiles", true) && 
                LiveEditorTabManager.hasEditorWithOpenedFile();         
    }

    private static Setting<Boolean> getSetting() {
        return SettingUtils.getSetting(SettingUtils.getSettingPath(new String[]{"matlab", "editor"}),
            Boolean.class, "InitializeBrowserAtStartup");
    }

}
