/*
 * Shows a Swing popup menu when the user right-clicks in a JxBrowser-backed help browser.
 * JxBrowser calls showContextMenu with the click parameters, and the work then moves to the Event
 * Dispatch Thread. There the click point is scaled on high-DPI Windows screens, the parameters are
 * reduced to a link URL and the selected text, and DefaultContextMenuBuilder builds a menu from
 * the given HtmlActions. The menu is shown over the wrapper's component.
 */
package com.mathworks.mlwidgets.help.lightweight;

import com.mathworks.html.ContextMenuTargetData;
import com.mathworks.html.DefaultContextMenuBuilder;
import com.mathworks.html.HtmlActions;
import com.mathworks.html.HtmlContextMenuBuilder;
import com.mathworks.html.Url;
import com.mathworks.html.jxbrowser.chromium.LightweightChromiumBrowser;
import com.teamdev.jxbrowser.chromium.ContextMenuHandler;
import com.teamdev.jxbrowser.chromium.ContextMenuParams;
import com.teamdev.jxbrowser.chromium.internal.Environment;

import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class LightweightHelpPanelContextMenuHandler implements ContextMenuHandler {
    private static final boolean IS_WINDOWS = Environment.isWindows();
    /**
     * 96 dpi is taken as the 100% baseline; the zoom factor is the screen resolution divided by
     * this.
     */
    private static final float WINDOWS_DEFAULT_RESOLUTION = 96;

    private final LightweightChromiumBrowser fLightweightChromiumBrowser;
    private final HtmlContextMenuBuilder fContextMenuBuilder;
    private final HtmlActions fHtmlActions;

    public LightweightHelpPanelContextMenuHandler(LightweightChromiumBrowser fLightweightChromiumBrowser, HtmlActions htmlActions) {
        this.fLightweightChromiumBrowser = fLightweightChromiumBrowser;
        this.fContextMenuBuilder = new DefaultContextMenuBuilder();
        this.fHtmlActions = htmlActions;
    }

    public void showContextMenu(final ContextMenuParams params) {
        // invokeLater moves the work onto the Event Dispatch Thread, which the private
        // showContextMenu asserts it is running on.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final Point location = params.getLocation();
                Point adjustedLocation = adjustLocationForResolution(location);
                showContextMenu(adjustedLocation.x, adjustedLocation.y, convertMenuParams(params));
            }
        });
    }

    /**
     * At 144 dpi the factor is 1.5, so (100, 40) becomes (150, 60). At 120 dpi the factor is 1.25,
     * which is below the threshold, so the point is unchanged. On other platforms the point is
     * also unchanged.
     */
    private static Point adjustLocationForResolution(Point location) {
        if (IS_WINDOWS) {
            final float screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
            final float zoomFactor = screenResolution / WINDOWS_DEFAULT_RESOLUTION;
            if (zoomFactor >= 1.5) {
                final int newY = Math.round(location.y * zoomFactor);
                final int newX = Math.round(location.x * zoomFactor);
                return new Point(newX, newY);
            }
        }
        return location;
    }

    private static ContextMenuTargetData convertMenuParams(ContextMenuParams params) {
        // When there is no link under the cursor, the target URL stays null; the selection text is
        // passed through unchanged.
        Url targetUrl = null;
        final String linkURL = params.getLinkURL();
        if (linkURL != null) {
            targetUrl = Url.parseSilently(linkURL);
        }
        final String selectionText = params.getSelectionText();
        return new ContextMenuTargetData(targetUrl, selectionText);
    }

    private JPopupMenu showContextMenu(int x, int y, ContextMenuTargetData targetData) {
        assert SwingUtilities.isEventDispatchThread() : "Context menu should be shown on the Event Dispatch Thread";
        // If the builder returns null, nothing is shown and null is returned. The caller ignores
        // the return value.
        final JPopupMenu contextMenu = fContextMenuBuilder.buildContextMenu(fHtmlActions, targetData);
        if (contextMenu != null) {
            contextMenu.show(fLightweightChromiumBrowser.getComponent(),
                    x, y);
            return contextMenu;
        }
        return null;
    }
}
