/*
 * Builds a group named "ZoomActions" holding two browser zoom actions, keyed "ZoomIn" and
 * "ZoomOut" and labeled from a resource bundle, and passes that map to the HtmlActionGroup
 * superclass. Each action throttles its own calls.
 */
package com.mathworks.mlwidgets.help.lightweight;

import com.mathworks.html.HtmlActionGroup;
import com.teamdev.jxbrowser.chromium.Browser;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

class ZoomActionGroup extends HtmlActionGroup {
    private static final ResourceBundle LABEL_BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_LightweightHelpPanel");

    ZoomActionGroup(Browser browser) {
        super("ZoomActions", createZoomActions(browser));
    }

    private static Map<String, Action> createZoomActions(Browser browser) {
        final Map<String, Action> actionsMap = new HashMap<String, Action>();

        final String zoomInLabel = getLabel("ZoomIn");
        final Action ziAction = new ZoomInAction(zoomInLabel, browser);

        final String zoomOutLabel = getLabel("ZoomOut");
        final Action zoAction = new ZoomOutAction(zoomOutLabel, browser);

        // These keys are the custom action ids that decorateCustomAction maps to the "zoom-in" and
        // "zoom-out" key bindings.
        actionsMap.put("ZoomIn", ziAction);
        actionsMap.put("ZoomOut", zoAction);
        return actionsMap;
    }

    private static String getLabel(String property) {
        // "ZoomIn" becomes key "action.label.zoomin"; lowercasing with Locale.ENGLISH keeps the
        // key the same under any default locale.
        return LABEL_BUNDLE.getString("action.label." + property.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Zooms the browser in, ignoring repeats that arrive within 80 ms of the last zoom.
     */
    private static class ZoomInAction extends AbstractAction {
        private final Browser iBrowser;
        /**
         * Set at construction, so a call within 80 ms of creating the action is also ignored.
         */
        private long lastZoomMilli = System.currentTimeMillis();

        private ZoomInAction(String name, Browser browser) {
            super(name);
            iBrowser = browser;
        }

        public void actionPerformed(ActionEvent e) {
            long currMilli = System.currentTimeMillis();

            // Example: last zoom at 1000, a call at 1050 gives 50 and is ignored; a call at 1100
            // gives 100 and zooms. Math.abs lets a clock that jumped back more than 80 ms still
            // zoom.
            if (Math.abs(lastZoomMilli - currMilli) > 80) {
                iBrowser.zoomIn();
                // Updated only when a zoom happens, so ignored calls never extend the wait.
                lastZoomMilli = currMilli;
            }
        }
    }

    /**
     * Zooms the browser out, ignoring repeats that arrive within 80 ms of the last zoom.
     */
    private static class ZoomOutAction extends AbstractAction {
        private final Browser iBrowser;
        /**
         * Separate from ZoomInAction's timestamp, so zooming in never throttles zooming out.
         */
        private long lastZoomMilli = System.currentTimeMillis();

        private ZoomOutAction(String name, Browser browser) {
            super(name);
            iBrowser = browser;
        }

        public void actionPerformed(ActionEvent e) {
            long currMilli = System.currentTimeMillis();

            if (Math.abs(lastZoomMilli - currMilli) > 80) {
                iBrowser.zoomOut();
                lastZoomMilli = currMilli;
            }
        }
    }
}
