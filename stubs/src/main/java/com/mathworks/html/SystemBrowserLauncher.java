// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.awt.Desktop;
import java.net.URI;

/** Opens locations in the system browser, through the strategy set by the program or the desktop. */
public final class SystemBrowserLauncher {

    private static SystemBrowserStrategy sStrategy;

    private SystemBrowserLauncher() {
    }

    public static void setDefaultStrategy(SystemBrowserStrategy strategy) {
        sStrategy = strategy;
    }

    public static void openSystemBrowser(Url url) {
        openSystemBrowser(url, null);
    }

    public static void openSystemBrowser(Url url, HtmlDataListener<Boolean> listener) {
        if (sStrategy != null) {
            sStrategy.openSystemBrowser(url, listener);
            return;
        }
        boolean ok = false;
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url.toString()));
                ok = true;
            }
        } catch (Exception e) {
            ok = false;
        }
        if (listener != null) {
            listener.dataRetrieved(ok);
        }
    }
}
