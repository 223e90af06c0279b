// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.util.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A URL stream handler factory that makes, for each protocol, the handler class registered for
 * it; protocols without a registered (and loadable) handler keep the JVM's own.
 */
public class URLStreamHandlerFactory implements java.net.URLStreamHandlerFactory {

    private static final Map<String, String> sHandlers = new ConcurrentHashMap<String, String>();
    private static final Map<String, URL> sJdkContexts = new ConcurrentHashMap<String, URL>();

    static {
        // URLs made before this factory is installed keep the JVM's handlers; a URL made in their
        // context uses the same handler later.
        for (String p : new String[] {"http", "https"}) {
            try {
                sJdkContexts.put(p, new URL(p + "://localhost/"));
            } catch (MalformedURLException ignore) {
                // no such handler in this JVM
            }
        }
    }

    public URLStreamHandlerFactory() {
    }

    public static void addStreamHandler(String protocol, String handlerClassName) {
        sHandlers.put(protocol.toLowerCase(), handlerClassName);
    }

    /** A URL for the location that uses the JVM's own handler of its protocol. */
    public static URL toJdkUrl(URL url) throws MalformedURLException {
        URL context = sJdkContexts.get(url.getProtocol().toLowerCase());
        return context == null ? url : new URL(context, url.toString());
    }

    public URLStreamHandler createURLStreamHandler(String protocol) {
        String name = sHandlers.get(protocol.toLowerCase());
        if (name == null) {
            return null;
        }
        try {
            return (URLStreamHandler) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            return null;
        }
    }
}
