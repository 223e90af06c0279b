/*
 * Chooses how to handle a page load failure, replacing the page with generated HTML. Only
 * PAGE_NOT_FOUND and PROXY_CONNECTION_FAILED get a handler, and any other failure yields null.
 * Each call creates a new handler. The protected getters supply the text, so a subclass can change
 * the pages without changing the mapping.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserNavigator;
import com.mathworks.html.LoadFailure;
import com.mathworks.html.LoadFailureHandlerMap;
import com.mathworks.html.PageLoadFailureHandler;
import com.mathworks.html.ProxySettings;
import com.mathworks.html.Url;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class MLLoadFailureHandlerMap implements LoadFailureHandlerMap {
    /**
     * Loaded once, when the class is initialized.
     */
    private static final ResourceBundle PREF_RES =
            ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs"); // NON-NLS
    
    public PageLoadFailureHandler getHandler(LoadFailure failure) {
        switch (failure) {
        case PAGE_NOT_FOUND:
            return new FileNotFoundHandler();
            
        case PROXY_CONNECTION_FAILED:
            return new ProxyFailureHandler();
            
        default:
            return null;
        }
    }
    
    private class FileNotFoundHandler implements PageLoadFailureHandler {
        public void handleLoadFailure(LoadFailure failure, BrowserNavigator navigator, Url url) {
            navigator.setHtmlText(getFileNotFoundHtml(url));
        }
    }
    
    private class ProxyFailureHandler implements PageLoadFailureHandler {
        public void handleLoadFailure(LoadFailure failure, BrowserNavigator navigator, Url url) {
            String formatText = getProxyFailureFormat();
            String proxyHost = getProxyConfigString();
            String webLaunchString = getWebPrefsArg();
            
            // The resource pattern receives {0} as the proxy host:port and {1} as the web
            // preferences area label.
            navigator.setHtmlText(MessageFormat.format(formatText, proxyHost, webLaunchString));
        }
    }
    
    protected String getFileNotFoundHtml(Url url) {
        return HTMLUtils.getFileNotFoundText(url.toString(), null, true);
    }
    
    protected String getProxyFailureFormat() {
        return HTMLUtils.sRes.getString("load_failure.proxy_connection"); // NON-NLS
    }
    
    /**
     * A string to use in "{1}".
     */
    protected String getWebPrefsArg() {
        return PREF_RES.getString("area.web"); // NON-NLS;
    }
    
    protected String getProxyConfigString() {
        ProxySettings settings = ProxySettings.getCurrentSettings();
        String host = settings.getHost();
        int port = settings.getPort();
        // Because host is a String, the char ':' is appended as text, so host h with port 8080
        // gives h:8080.
        return host + ':' + port;
    }
}
