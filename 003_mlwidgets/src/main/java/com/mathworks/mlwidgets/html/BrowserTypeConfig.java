package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlPanel;
import com.mathworks.services.Prefs;

import java.io.File;

/**
 * Base configuration for a browser type; sets up the shared HtmlPanel resource directory.
 */
abstract class BrowserTypeConfig
{
    private static final File RESOURCE_DIRECTORY;

    static {
        // Runs once at class load, so the shared HtmlPanel resource directory is set before any
        // subclass is used.
        RESOURCE_DIRECTORY = determineResourceDirectory();
        if (RESOURCE_DIRECTORY != null) {
            HtmlPanel.setResourceDirectory(RESOURCE_DIRECTORY);
        }
    }

    BrowserTypeConfig()
    {
    }

    protected abstract void initialize();

    protected abstract boolean isSupported();

    protected static File getResourceDirectory()
    {
        return RESOURCE_DIRECTORY;
    }

    private static File determineResourceDirectory()
    {
        // Get preferences directory
        String prefsDir = Prefs.getPropertyDirectory();
        if (prefsDir != null) {
            File prefsDirFile = new File(prefsDir);

            // A missing or read-only preferences directory gives null, and the resource directory
            // is then left unset.
            if (prefsDirFile.exists() && prefsDirFile.canWrite()) {
                // Resources go into an "HtmlPanel" subfolder of the preferences directory.
                File propertyDirectory = new File(prefsDirFile, "HtmlPanel");

                if (!propertyDirectory.exists()) {
                    // The mkdir result is ignored, so the directory returned may still not exist.
                    propertyDirectory.mkdir();
                }

                return propertyDirectory;
            }
        }

        return null;
    }
}
