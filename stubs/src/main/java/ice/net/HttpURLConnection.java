// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.net;

import ice.util.net.URLStreamHandlerFactory;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** An HTTP connection of the engine: carried out by the JVM's own HTTP connection for the same location. */
public class HttpURLConnection extends java.net.HttpURLConnection {

    private static ice.net.proxy.ProxyManager sProxyManager;
    private final java.net.HttpURLConnection fDelegate;

    public HttpURLConnection(URL url) {
        super(url);
        java.net.HttpURLConnection d;
        try {
            d = (java.net.HttpURLConnection) URLStreamHandlerFactory.toJdkUrl(url).openConnection();
        } catch (IOException | ClassCastException e) {
            d = null;
        }
        fDelegate = d;
    }

    public static void setGlobalCookieManager(CookieManager manager) {
        CookieHandler.setDefault(manager == null ? null : manager.getHandler());
    }

    public static void setGlobalProxyManager(ice.net.proxy.ProxyManager manager) {
        sProxyManager = manager;
    }

    private java.net.HttpURLConnection d() throws IOException {
        if (fDelegate == null) {
            throw new IOException("Cannot open " + url);
        }
        return fDelegate;
    }

    public void connect() throws IOException {
        d().connect();
        connected = true;
    }

    public void disconnect() {
        if (fDelegate != null) {
            fDelegate.disconnect();
        }
    }

    public boolean usingProxy() {
        return fDelegate != null && fDelegate.usingProxy();
    }

    public InputStream getInputStream() throws IOException {
        return d().getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return d().getOutputStream();
    }

    public InputStream getErrorStream() {
        return fDelegate == null ? null : fDelegate.getErrorStream();
    }

    public int getResponseCode() throws IOException {
        return d().getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return d().getResponseMessage();
    }

    public String getHeaderField(String name) {
        return fDelegate == null ? null : fDelegate.getHeaderField(name);
    }

    public String getHeaderField(int n) {
        return fDelegate == null ? null : fDelegate.getHeaderField(n);
    }

    public String getHeaderFieldKey(int n) {
        return fDelegate == null ? null : fDelegate.getHeaderFieldKey(n);
    }

    public Map<String, List<String>> getHeaderFields() {
        return fDelegate == null ? super.getHeaderFields() : fDelegate.getHeaderFields();
    }

    public void setRequestMethod(String method) throws java.net.ProtocolException {
        if (fDelegate != null) {
            fDelegate.setRequestMethod(method);
        }
        super.setRequestMethod(method);
    }

    public void setRequestProperty(String key, String value) {
        if (fDelegate != null) {
            fDelegate.setRequestProperty(key, value);
        }
    }

    public void addRequestProperty(String key, String value) {
        if (fDelegate != null) {
            fDelegate.addRequestProperty(key, value);
        }
    }

    public String getRequestProperty(String key) {
        return fDelegate == null ? null : fDelegate.getRequestProperty(key);
    }

    public Map<String, List<String>> getRequestProperties() {
        return fDelegate == null ? super.getRequestProperties() : fDelegate.getRequestProperties();
    }

    public void setDoOutput(boolean b) {
        super.setDoOutput(b);
        if (fDelegate != null) {
            fDelegate.setDoOutput(b);
        }
    }

    public void setDoInput(boolean b) {
        super.setDoInput(b);
        if (fDelegate != null) {
            fDelegate.setDoInput(b);
        }
    }

    public void setUseCaches(boolean b) {
        super.setUseCaches(b);
        if (fDelegate != null) {
            fDelegate.setUseCaches(b);
        }
    }

    public void setConnectTimeout(int timeout) {
        super.setConnectTimeout(timeout);
        if (fDelegate != null) {
            fDelegate.setConnectTimeout(timeout);
        }
    }

    public void setReadTimeout(int timeout) {
        super.setReadTimeout(timeout);
        if (fDelegate != null) {
            fDelegate.setReadTimeout(timeout);
        }
    }

    public void setInstanceFollowRedirects(boolean follow) {
        super.setInstanceFollowRedirects(follow);
        if (fDelegate != null) {
            fDelegate.setInstanceFollowRedirects(follow);
        }
    }
}
