// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.net;

import java.net.CookieHandler;

/** Keeps the cookies of HTTP connections (the JVM's cookie manager). */
public class CookieManager {

    private final java.net.CookieManager fManager = new java.net.CookieManager();

    public CookieManager() {
    }

    CookieHandler getHandler() {
        return fManager;
    }
}
