/*
 * Stores the doc root and reads the doc root and doc data root through a lazily chosen singleton.
 * When MATLAB is available, values go through the settings tree under matlab/help, with writes at
 * session level. Reads that find an empty value first trigger help-system initialization and then
 * read again. Without MATLAB, the doc root is an in-memory string and the data root is always
 * empty.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingPath;

import org.jetbrains.annotations.NotNull;

/**
 *  Provides access to the Setting object for doc root.
 */
public abstract class DocRootSetting
{
    private static final String DOCROOT = "DocRoot";
    private static final String DOCDATAROOT = "DocDataRoot";

    private static DocRootSetting sInstance = null;

    public static synchronized DocRootSetting getInstance()
    {
        // The implementation is chosen once, on the first call, and kept for the rest of the
        // process even if MATLAB's availability changes later.
        if (sInstance == null) {
            if (Matlab.isMatlabAvailable()) {
                sInstance = new MatlabDocRootSetting();
            }
            else {
                sInstance = new InMemoryDocRootSetting();
            }
        }
        return sInstance;
    }

    /**
     * Stores docroot to storage.
     * @param docRoot - The new doc root directory
     */
    abstract void setDocroot(@NotNull String docRoot);

    /**
     * Returns the doc root.
     */
    abstract String getDocroot();

    /**
     * Returns the doc data root.
     */
    abstract String getDocDataRoot();



    private static class MatlabDocRootSetting extends DocRootSetting
    {
        /**
         * Either field is null if creating its setting failed. Reads of it then return "" and
         * writes do nothing.
         */
        private final Setting<String> iDocroot = getHelpSetting(DOCROOT);
        private final Setting<String> iDocDataRoot = getHelpSetting(DOCDATAROOT);

        @Override
        synchronized void setDocroot(@NotNull String docRoot)
        {
            setHelpSetting(iDocroot, docRoot);
        }

        @Override
        synchronized String getDocroot()
        {
            return getHelpSettingValue(iDocroot);
        }

        @Override
        String getDocDataRoot()
        {
            return getHelpSettingValue(iDocDataRoot);
        }

        private static void setHelpSetting(Setting<String> helpSetting, @NotNull String newValue)
        {
            if (helpSetting != null) {
                try {
                    // Writes at session level; a SettingException is ignored, so a failed write
                    // leaves the old value.
                    helpSetting.set(newValue, SettingLevel.SESSION);
                }
                catch (SettingException e) {
                    // Don't care
                }
            }
        }

        private String getHelpSettingValue(Setting<String> helpSetting)
        {
            String value = "";
            if (helpSetting != null) {
                try {
                    value = helpSetting.get();
                    // A null or empty value triggers help-system initialization and one more read;
                    // the second result is returned even if still empty.
                    if (value == null || value.isEmpty()) {
                        HelpSystemInitializer.ensureHelpSystemInitialized();
                        value = helpSetting.get();
                    }
                }
                catch (SettingException e) {
                    // A SettingException on either read gives "" rather than an exception.
                    value = "";
                }
            }

            return value;
        }

        private static Setting<String> getHelpSetting(@NotNull String name)
        {
            Setting<String> settings = null;

            try {
                // Both settings live under the path matlab then help, from a fresh root path.
                SettingPath settingPath = new SettingPath(new SettingPath(), "matlab", "help");
                settings = new Setting<String>(settingPath, String.class, name);
            }
            catch (SettingException e) {
                // Don't care
            }

            return settings;
        }
    }

    private static class InMemoryDocRootSetting extends DocRootSetting
    {
        /**
         * Starts empty until setDocroot is called.
         */
        private String iDocroot = "";

        @Override
        void setDocroot(@NotNull String docRoot)
        {
            iDocroot = docRoot;
        }

        @Override
        String getDocroot()
        {
            return iDocroot;
        }

        @Override
        String getDocDataRoot()
        {
            // There is no data root without MATLAB, so this is always empty.
            return "";
        }
    }
}
