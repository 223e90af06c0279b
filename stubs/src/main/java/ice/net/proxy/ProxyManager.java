// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.net.proxy;

import com.mathworks.html.ProxySettings;
import ice.net.Authentication;

/** The proxy the engine's connections use; applied through the JVM's proxy settings. */
public class ProxyManager {

    private boolean fUse;
    private Proxy fGlobal;

    public ProxyManager() {
    }

    public void setProxyUse(boolean use) {
        fUse = use;
        apply();
    }

    public void setGlobalProxy(Proxy proxy) {
        fGlobal = proxy;
        apply();
    }

    public void removeAllProxies() {
        fGlobal = null;
        apply();
    }

    private void apply() {
        if (fUse && fGlobal != null) {
            Authentication a = fGlobal.getAuthentication();
            ProxySettings.configureProxy(fGlobal.getHost(), fGlobal.getPort(),
                    a == null ? null : a.getUserName(), a == null ? null : a.getPassword());
        } else if (!fUse) {
            ProxySettings.clearProxySettings();
        }
    }
}
