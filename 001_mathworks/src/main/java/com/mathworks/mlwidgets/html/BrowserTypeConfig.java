package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlPanel;
import com.mathworks.services.Prefs;

import java.io.File;

/**
 * Abstract super class for browser configurations.
 */
abstract class BrowserTypeConfig {

    private static final File RESOURCE_DIRECTORY;

    /**
     * Point the HtmlPanel at the resource directory, if one could be determined.
     */
    static {
       // Runs once, when the class first loads. A null result leaves the HtmlPanel resource
       // directory unset.
       RESOURCE_DIRECTORY = determineResourceDirectory();
        if (RESOURCE_DIRECTORY != null) {
            HtmlPanel.setResourceDirectory(RESOURCE_DIRECTORY);
        }
    }

    /**
     * Called when a browser of the concrete type is about to be created.
     */
    protected abstract void initialize();


    protected abstract boolean isSupported();

    protected static File getResourceDirectory() {
        return RESOURCE_DIRECTORY;
    }

    private static File determineResourceDirectory() {
        // Check that the preference directory has been set. Since we try writing
        // into it, it needs to be writable.
        try {
            String preferenceDir = Prefs.getPropertyDirectory();
            if (preferenceDir == null) {
                return null;
            }

            File prefs = new File(preferenceDir);
            if (!prefs.exists() || !prefs.canWrite()) {
                return null;
            }

            File htmlPanelDir = new File(prefs, "HtmlPanel");
            // mkdir's result is ignored, so the returned directory might not exist.
            if (!htmlPanelDir.exists()) {
                htmlPanelDir.mkdir();
            }

            return htmlPanelDir;
        } catch(Throwable t) { // catch all, this runs in the static initializer
            return null;
        }
    }

}
