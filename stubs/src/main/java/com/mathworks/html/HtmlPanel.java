// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The HTML component that the platform builds itself: shows pages in Swing's JEditorPane, asks
 * its request handlers about every location before it loads it (a matlab: link goes to the
 * handler that runs it), reports page and status changes, and offers a context menu.
 */
public class HtmlPanel extends HtmlComponent {

    public static final HtmlComponentIdentifier ID = new HtmlComponentIdentifier() {
        public String getUniqueId() {
            return "HTMLPANEL";
        }

        public boolean isSupported() {
            return true;
        }

        public boolean beforeSetAsDefault() {
            return true;
        }
    };

    private static File sResourceDirectory;

    private final EditorPaneBrowser fBrowser = new EditorPaneBrowser();
    private final JPanel fPanel = new JPanel(new BorderLayout());
    private final List<RequestHandler> fRequestHandlers = new CopyOnWriteArrayList<RequestHandler>();
    private final List<LoadFailureHandlerMap> fFailureHandlers = new CopyOnWriteArrayList<LoadFailureHandlerMap>();
    private final List<PageChangedListener> fPageListeners = new CopyOnWriteArrayList<PageChangedListener>();
    private final List<StatusTextListener> fStatusListeners = new CopyOnWriteArrayList<StatusTextListener>();
    private HtmlContextMenuBuilder fContextMenuBuilder = new DefaultContextMenuBuilder();
    private NewBrowserListener fNewBrowserListener;
    private String fHomeUrl;
    private String fLinkUnderMouse;

    public HtmlPanel() {
        fPanel.add(fBrowser.getComponent(), BorderLayout.CENTER);
        fBrowser.addListener(new EditorPaneBrowser.Listener() {
            public boolean linkActivated(String href, EditorPaneBrowser browser) {
                if ("_blank".equals(browser.getLastLinkTarget()) && openNewBrowser(href)) {
                    return true;
                }
                return handledByRequestHandlers(href, BrowserRequest.Origin.USER_INTERACTION);
            }

            public void pageLoaded(String location, String title, EditorPaneBrowser browser) {
                PageChangedEvent e = new PageChangedEvent(title, Url.parseSilently(location));
                for (PageChangedListener l : fPageListeners) {
                    l.pageChanged(e);
                }
            }

            public void loadFailed(String location, Exception cause, EditorPaneBrowser browser) {
                handleFailure(location, cause);
            }

            public void statusChanged(String text, EditorPaneBrowser browser) {
                fLinkUnderMouse = text.isEmpty() ? null : text;
                StatusTextChangedEvent e = new StatusTextChangedEvent(text);
                for (StatusTextListener l : fStatusListeners) {
                    l.statusChanged(e);
                }
            }
        });
        fBrowser.getEditorPane().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                maybeShowMenu(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShowMenu(e);
            }
        });
    }

    /** Where the panel may keep its own files. */
    public static void setResourceDirectory(File directory) {
        sResourceDirectory = directory;
    }

    public EditorPaneBrowser getBrowser() {
        return fBrowser;
    }

    private void maybeShowMenu(MouseEvent e) {
        if (e.isPopupTrigger() && fContextMenuBuilder != null && getActions() != null) {
            Url link = fLinkUnderMouse == null ? null : Url.parseSilently(fLinkUnderMouse);
            JPopupMenu menu = fContextMenuBuilder.buildContextMenu(getActions(),
                    new ContextMenuTargetData(link, fBrowser.getSelectedText()));
            if (menu.getComponentCount() > 0) {
                menu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    private boolean openNewBrowser(String href) {
        final NewBrowserListener listener = fNewBrowserListener;
        final Url url = Url.parseSilently(href);
        if (listener == null || url == null) {
            return false;
        }
        final NewBrowserEvent event = new NewBrowserEvent(url, NewBrowserEvent.NewBrowserType.NEW_WINDOW,
                NewBrowserEvent.RequestType.USER_REQUEST, true);
        if (listener.newBrowserRequested(event)) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    HtmlContainer container = listener.afterNewBrowserCreated(event, new HtmlPanel());
                    if (container != null) {
                        container.setCurrentLocation(url, true);
                    }
                }
            });
        }
        return true;
    }

    private boolean handledByRequestHandlers(String location, BrowserRequest.Origin origin) {
        Url url = Url.parseSilently(location);
        if (url == null) {
            return false;
        }
        BrowserRequest request = new BrowserRequest(url, Url.parseSilently(fBrowser.getLocation()), origin);
        for (RequestHandler h : fRequestHandlers) {
            if (h.handleRequest(request)) {
                return true;
            }
        }
        return false;
    }

    private void handleFailure(String location, Exception cause) {
        LoadFailure failure = (cause instanceof FileNotFoundException || cause instanceof UnknownHostException
                || ProxySettings.getCurrentSettings() == null) ? LoadFailure.PAGE_NOT_FOUND : LoadFailure.PROXY_CONNECTION_FAILED;
        BrowserNavigator navigator = new BrowserNavigator() {
            public void setHtmlText(String html) {
                fBrowser.setHtmlText(html);
            }
        };
        for (LoadFailureHandlerMap map : fFailureHandlers) {
            PageLoadFailureHandler h = map.getHandler(failure);
            if (h != null) {
                h.handleLoadFailure(failure, navigator, Url.parseSilently(location));
                return;
            }
        }
        fBrowser.setHtmlText("<html><body>Cannot show " + location + "</body></html>");
    }

    public JComponent getComponent() {
        return fPanel;
    }

    public HtmlComponentIdentifier getId() {
        return ID;
    }

    public void addRequestHandler(RequestHandler handler) {
        fRequestHandlers.add(handler);
    }

    public void addLoadFailureHandlers(LoadFailureHandlerMap map) {
        fFailureHandlers.add(map);
    }

    public HtmlContextMenuBuilder getContextMenuBuilder() {
        return fContextMenuBuilder;
    }

    public void setHtmlContextMenuBuilder(HtmlContextMenuBuilder builder) {
        fContextMenuBuilder = builder;
    }

    public void setHomeUrl(String url) {
        fHomeUrl = url;
    }

    public void setNewBrowserListener(NewBrowserListener listener) {
        fNewBrowserListener = listener;
    }

    public void setCurrentLocation(String location) {
        if (!handledByRequestHandlers(location, BrowserRequest.Origin.PROGRAMMATIC)) {
            fBrowser.load(location);
        }
    }

    public String getCurrentLocation() {
        return fBrowser.getLocation();
    }

    public void setHtmlText(String html) {
        fBrowser.setHtmlText(html);
    }

    public String getHtmlText() {
        return fBrowser.getHtmlText();
    }

    public String getTitle() {
        return fBrowser.getTitle();
    }

    public void getSelectedText(HtmlDataListener<String> listener) {
        if (listener != null) {
            listener.dataRetrieved(fBrowser.getSelectedText());
        }
    }

    public void findInPage(String text, Collection<FindOption> options, HtmlDataListener<Boolean> listener) {
        boolean found = fBrowser.find(text, options == null ? new ArrayList<FindOption>() : options);
        if (listener != null) {
            listener.dataRetrieved(found);
        }
    }

    public void executeScript(String script, HtmlDataListener<String> listener) {
        String result = fBrowser.executeScript(script);
        if (listener != null) {
            listener.dataRetrieved(result);
        }
    }

    public void print(HtmlDataListener<Boolean> listener) {
        boolean ok = fBrowser.print();
        if (listener != null) {
            listener.dataRetrieved(ok);
        }
    }

    public void addPageChangedListener(PageChangedListener listener) {
        fPageListeners.add(listener);
    }

    public void removePageChangedListener(PageChangedListener listener) {
        fPageListeners.remove(listener);
    }

    public void addStatusTextListener(StatusTextListener listener) {
        fStatusListeners.add(listener);
    }

    public void removeStatusTextListener(StatusTextListener listener) {
        fStatusListeners.remove(listener);
    }
}
