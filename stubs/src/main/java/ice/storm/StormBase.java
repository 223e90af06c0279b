// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.storm;

import com.mathworks.html.EditorPaneBrowser;
import ice.pilots.html4.ThePilot;
import java.awt.BorderLayout;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.Timer;

/**
 * The engine: keeps viewports (each an EditorPaneBrowser in a container that the viewport
 * callback supplies), loads content into them and reports their progress as property changes
 * ("contentLoading" request/end/error, "pilotLoading" end, "outstandingImages", "title",
 * "statusLine"). A clicked link is sent to the page's DOM "click" listeners and then loaded through
 * renderContent, so a subclass sees every navigation.
 */
public class StormBase {

    private final List<Viewport> fViewports = new CopyOnWriteArrayList<Viewport>();
    private final Map<String, List<PropertyChangeListener>> fListeners = new HashMap<String, List<PropertyChangeListener>>();
    private final HistoryManager fHistory = new HistoryManager(this);
    private ViewportCallback fCallback;
    private ScripterCallback fScripterCallback;
    private Viewport fActive;
    private int fNextId = 1;

    public void setComponentToolkitName(String name) {
    }

    public void setViewportCallback(ViewportCallback callback) {
        fCallback = callback;
        callback.init(this);
    }

    public void setScripterCallback(ScripterCallback callback) {
        fScripterCallback = callback;
    }

    public Scripter getScripter(String language) {
        return new Scripter();
    }

    public HistoryManager getHistoryManager() {
        return fHistory;
    }

    List<Viewport> getViewports() {
        return fViewports;
    }

    public Viewport findViewportByName(String name) {
        if (name == null) {
            return null;
        }
        for (Viewport v : fViewports) {
            if (name.equals(v.getName()) || name.equals(v.getId())) {
                return v;
            }
        }
        return null;
    }

    public Viewport getActiveViewport() {
        return fActive != null ? fActive : (fViewports.isEmpty() ? null : fViewports.get(0));
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener, String viewportId) {
        List<PropertyChangeListener> list = fListeners.get(viewportId);
        if (list == null) {
            list = new CopyOnWriteArrayList<PropertyChangeListener>();
            fListeners.put(viewportId, list);
        }
        list.add(listener);
    }

    private void fire(Viewport v, String name, Object oldValue, Object newValue) {
        List<PropertyChangeListener> list;
        synchronized (this) {
            list = fListeners.get(v.getId());
            list = list == null ? new ArrayList<PropertyChangeListener>() : new ArrayList<PropertyChangeListener>(list);
        }
        PropertyChangeEvent e = new PropertyChangeEvent(v, name, oldValue, newValue);
        for (PropertyChangeListener l : list) {
            l.propertyChange(e);
        }
    }

    void fireContentRequest(Viewport v, String location) {
        fire(v, "contentLoading", new ContentLoader(location), "request");
    }

    private Viewport viewportFor(String viewportName) {
        Viewport v = viewportName == null ? getActiveViewport() : findViewportByName(viewportName);
        if (v == null) {
            v = createViewport(viewportName);
        }
        return v;
    }

    private Viewport createViewport(String name) {
        final Viewport v = new Viewport("vp" + fNextId++, name);
        fViewports.add(v);
        if (fActive == null) {
            fActive = v;
        }
        Container c = fCallback == null ? null : fCallback.createTopLevelContainer(v);
        v.setContainer(c);
        if (c != null) {
            if (c.getLayout() instanceof BorderLayout) {
                c.add(v.getBrowser().getComponent(), BorderLayout.CENTER);
            } else {
                c.setLayout(new BorderLayout());
                c.add(v.getBrowser().getComponent(), BorderLayout.CENTER);
            }
            c.revalidate();
        }
        v.getBrowser().addListener(new EditorPaneBrowser.Listener() {
            public boolean linkActivated(final String href, EditorPaneBrowser browser) {
                fActive = v;
                ((ThePilot) v.getPilot()).fireLinkClick(href, null);
                renderContent(href, null, v.getName());
                return true;
            }

            public void pageLoaded(String location, String title, EditorPaneBrowser browser) {
                fire(v, "title", null, title);
                fire(v, "contentLoading", null, "end");
                fire(v, "pilotLoading", null, "end");
                fire(v, "outstandingImages", null, "0");
            }

            public void loadFailed(String location, Exception cause, EditorPaneBrowser browser) {
                fire(v, "contentLoading", new ContentLoader(location), "error");
            }

            public void statusChanged(String text, EditorPaneBrowser browser) {
                fire(v, "statusLine", null, text);
            }
        });
        return v;
    }

    /** Loads a location into the named viewport (a new one when there is none of that name). */
    public void renderContent(String location, String target, String viewportName) {
        Viewport v = viewportFor(viewportName);
        fActive = v;
        v.setStopped(false);
        fireContentRequest(v, location);
        if (!v.isStopped()) {
            v.getBrowser().load(location);
        }
    }

    public void renderContent(String location, String target, Viewport viewport) {
        renderContent(location, target, viewport == null ? null : viewport.getName());
    }

    /** Shows content (a stream read as HTML text, or a location) in the named viewport. */
    public void renderContent(ContentLoader content, String viewportName) {
        Viewport v = viewportFor(viewportName);
        fActive = v;
        fire(v, "contentLoading", content, "request");
        InputStream in = content.getStream();
        if (in == null) {
            v.getBrowser().load(content.getLocation());
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            v.getBrowser().showHtml(content.getLocation(), new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            fire(v, "contentLoading", content, "error");
        }
    }

    public void clearViewportContent(String mimeType, Viewport viewport) {
        if (viewport != null) {
            viewport.getBrowser().setHtmlText("");
        }
    }

    /** Stops a load that a listener of its request does not want. */
    public void stopLoading(String viewportName) {
        Viewport v = findViewportByName(viewportName);
        if (v != null) {
            v.setStopped(true);
        }
    }

    public void closeViewport(String id) {
        Viewport v = findViewportByName(id);
        if (v != null) {
            fViewports.remove(v);
            if (fActive == v) {
                fActive = null;
            }
            if (fCallback != null) {
                fCallback.disposeTopLevelContainer(v);
            }
        }
    }

    public void runOnEventThreadLater(Runnable r, int delayMillis) {
        Timer t = new Timer(delayMillis, e -> r.run());
        t.setRepeats(false);
        t.start();
    }

    public void dispose() {
        for (Viewport v : new ArrayList<Viewport>(fViewports)) {
            closeViewport(v.getId());
        }
        synchronized (this) {
            fListeners.clear();
        }
    }

    ScripterCallback getScripterCallback() {
        return fScripterCallback;
    }
}
