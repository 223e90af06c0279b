// Stand-in for the platform's JxBrowser Chromium support (com.mathworks.html.jxbrowser.chromium), written from its callers.
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlDataListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The default zoom of the Chromium browsers; listeners hear of each change. */
public final class ZoomManager {

    /** A zoom level (1 is 100%). */
    public static final class ZoomLevel {
        private final float fPercentage;

        ZoomLevel(float percentage) {
            fPercentage = percentage;
        }

        public float getZoomPercentage() {
            return fPercentage;
        }
    }

    private static volatile float sDefault = 1f;
    private static final List<HtmlDataListener<ZoomLevel>> sListeners = new CopyOnWriteArrayList<HtmlDataListener<ZoomLevel>>();

    private ZoomManager() {
    }

    public static void setDefaultZoomPercentage(float percentage) {
        sDefault = percentage;
        ZoomLevel level = new ZoomLevel(percentage);
        for (HtmlDataListener<ZoomLevel> l : sListeners) {
            l.dataRetrieved(level);
        }
    }

    public static void addZoomPercentageListener(HtmlDataListener<ZoomLevel> listener) {
        sListeners.add(listener);
    }
}
