// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer;

import java.io.File;

/**
 * Makes browsers of the WebRenderer engine. The engine is not present, so no browser is made
 * (spawnMozilla gives null) and licence data is not checked against anything.
 */
public final class BrowserFactory {

    private BrowserFactory() {
    }

    public static void setProfilePath(File path) {
    }

    public static void setLicenseData(String user, String key) {
    }

    public static void setHomeDirectory(String directory) {
    }

    public static void setWebRendererDirectoryName(String name) {
    }

    /** The engine is absent: null. */
    public static IBrowserCanvas spawnMozilla() {
        return null;
    }

    public static void destroyBrowser(IBrowserCanvas browser) {
    }
}
