/*
 * Prepares the Chromium-based HTML component in initialize: zoom first, then its directory. The
 * zoom is read from the integer preference HTML.Zoom as a fraction, and each later change is
 * written back as a whole percentage. Without the Matlab engine, the zoom stays at 1 and no
 * listener or directory is set. The directory is the platform folder under the Matlab root, except
 * on GLNXA64, where an unusable one is replaced by a folder in the resource directory from
 * BrowserTypeConfig.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.jxbrowser.chromium.JxBrowserChromiumFactory;
import com.mathworks.html.jxbrowser.chromium.ZoomManager;
import com.mathworks.jmi.Matlab;
import com.mathworks.services.Prefs;

import java.io.File;
import java.util.Locale;

/**
 * ChromiumConfig sets up zoom handling and the Chromium directory.
 */
class ChromiumConfig extends BrowserTypeConfig
{
    @Override
    protected void initialize()
    {
        // Runs even without the engine, so the default of 1 still reaches the ZoomManager.
        initializeZoom();

        if (Matlab.isMatlabAvailable()) {
            File chromiumDir = determineChromiumDirectory();

            if (chromiumDir != null) {
                JxBrowserChromiumFactory.setChromiumDirectory(chromiumDir);
            }
        }
    }

    private static void initializeZoom()
    {
        // Set the last zoom level, if available.
        ZoomManager.setDefaultZoomPercentage(getZoomValue());

        // Without the engine no listener is added, so zoom changes are then not stored.
        if (Matlab.isMatlabAvailable()) {
            // Store every zoom level change in the preferences.
            ZoomManager.addZoomPercentageListener(new HtmlDataListener<ZoomManager.ZoomLevel>() {
                @Override
                public void dataRetrieved(ZoomManager.ZoomLevel zoomLevelData)
                {
                    // A zoom of 1.25 is stored as Math.round(125.0) = 125.
                    Prefs.setIntegerPref(
                            "HTML.Zoom", getZoomPreferenceValue(zoomLevelData.getZoomPercentage()));
                }
            });
        }
    }

    private static float getZoomValue()
    {
        float valueToReturn = 1;
        if (Matlab.isMatlabAvailable()) {
            // The pref is an integer percentage, like 100, but the zoom value is a float fraction.
            valueToReturn = Prefs.getIntegerPref("HTML.Zoom", 100) / 100f;
        }
        return valueToReturn;
    }

    private static int getZoomPreferenceValue(float zoomPercentage)
    {
        // Rounding rather than truncating keeps a product just under a whole number, such as
        // 109.99999, at 110.
        return Math.round(zoomPercentage * 100f);
    }

    @Override
    public boolean isSupported()
    {
        return true;
    }

    private static File determineChromiumDirectory()
    {
        Platform platform = Platform.getPlatform();

        // On GLNXA64 this is sys/jxbrowser-chromium/glnxa64/chromium under the Matlab root; other
        // platforms return this path without any check.
        File chromiumDirFileSys = getChromiumDirectoryUnderSys(platform);

        // On glnxa64, fall back to the preferences directory if the sys dir is not usable
        if (platform == Platform.GLNXA64 && !isSysDirValid(chromiumDirFileSys)) {
            // The fallback is null when the resource directory is missing or unwritable, and
            // initialize then leaves the Chromium directory unset.
            chromiumDirFileSys = getChromiumDirectoryUnderPref();
        }

        return chromiumDirFileSys;
    }

    private static boolean isSysDirValid(File chromiumDirFileSys)
    {
        // A missing directory counts as valid only if mkdirs creates it, so this check can create
        // folders; an existing directory must be writable.
        return (chromiumDirFileSys.exists()) ? chromiumDirFileSys.canWrite() : chromiumDirFileSys.mkdirs();
    }

    private static File getChromiumDirectoryUnderSys(Platform platform)
    {
        File sys = new File(Matlab.matlabRoot());
        String platformString = platform.toString().toLowerCase(Locale.ENGLISH);
        String relativePath = String.format("sys/jxbrowser-chromium/%s/chromium", platformString);
        return new File(sys, relativePath);
    }

    private static File getChromiumDirectoryUnderPref()
    {
        File prefDir = getResourceDirectory();

        // prefDir is null when BrowserTypeConfig found no writable preferences directory.
        boolean isPrefAccessible = prefDir != null && prefDir.canWrite();
        if (isPrefAccessible) {
            File chromiumDirFilePref = new File(prefDir, "glnxa64/chromium");
            if (chromiumDirFilePref.exists() || chromiumDirFilePref.mkdirs()) {
                return chromiumDirFilePref;
            }
        }

        return null;
    }
}
