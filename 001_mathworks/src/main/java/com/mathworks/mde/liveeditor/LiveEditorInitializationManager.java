package com.mathworks.mde.liveeditor;

import com.mathworks.matlabserver.connector.api.ConnectorLifecycle;
import com.mathworks.mde.editor.plugins.editordataservice.MatlabClientUtilities;
import com.mathworks.mde.liveeditor.plugins.execution.LiveEditorExecutionDockingManager;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.util.Log;

/**
 * LiveEditorInitializationManager invokes the initialization for the initial cached Live Editor
 * and is also responsible for the caching setting in preferences.
 */
public class LiveEditorInitializationManager {

    private static final String DISABLE_CACHING_ENVIRONMENT_VARIABLE = "LiveEditorCacheDisabled";
    private static final String CACHE_SETTING_NAME = "InitializeAtStartup";

    private LiveEditorInitializationManager() {
    }

    /**
     * Initializes state for Live Editor tabs.
     */
    public static void initialize() {
        LiveEditorColorsManager.init();
        // Pre-load Live Execution module
        LiveEditorExecutionDockingManager.getInstance();

        // When caching is off, tabs run in debug mode and the client factory is told not to cache;
        // no cache browser is set up.
        if (!isCachingEnabled()) {
            LiveEditorTabManager.setDebug(true);
            LiveEditorClientFactory.setCachingEnabled(false);
            return;
        }

        LiveEditorTabManager.setDebug(false);
        // Get the Live Editor cache browser ready before LiveEditorClientFactory#init uses it
        LiveEditorTabManager.init();
        LiveEditorClientFactory.setCachingEnabled(true);
        LiveEditorClientFactory.init();
    }

    /**
     * False when the disabling environment variable is set, when not desktop MATLAB, or when the
     * setting cannot be read.
     */
    synchronized public static boolean isCachingEnabled() {
        if (inTestingEnvironment() || !isDesktopMatlab()) {
            return false;
        }
        boolean isCachingEnabled = false;
        try {
            final Setting<Boolean> cacheSetting = SettingUtils
                    .getSetting(SettingUtils.getSettingPath(new String[]{"matlab", "editor"}),
                        Boolean.class, CACHE_SETTING_NAME);
                // Stays false if reading the setting throws; the exception is logged, not
                // rethrown.
                isCachingEnabled = cacheSetting.get();
        } catch (SettingException se) {
            Log.logException(se);
        }
        return isCachingEnabled;
    }

    private static boolean inTestingEnvironment() {
        /*
         * For testing purposes only: caching is disabled when this environment
         * variable is set.
         */
        try {
            // Any value, including an empty string, disables caching; only presence is checked.
            return System.getenv(DISABLE_CACHING_ENVIRONMENT_VARIABLE) != null;
        } catch (SecurityException e) {
            // If the environment cannot be read, caching is treated as not disabled.
            return false;
        }
    }

    private static boolean isDesktopMatlab() {
        // Desktop MATLAB is identified by the client type OTHER.
        return MatlabClientUtilities.getClientType() == MatlabClientUtilities.ClientType.OTHER;
    }

    /***
     * Disables caching when the Connector worker is starting.
     */
    @ConnectorLifecycle(ConnectorLifecycle.Phase.WORKER_STARTING)
    public static void setCachingDisabled() {
        // Runs in the Connector worker-starting phase and overrides whatever initialize chose.
        LiveEditorClientFactory.setCachingEnabled(false);
    }


}
