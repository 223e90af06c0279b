// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import javax.swing.JPopupMenu;

/** A lightweight browser with history, events, find, print/save, context menu and new-window handling. */
public class NavigableLightweightBrowser implements LightweightBrowser {

    private final LightweightBrowser fBrowser;
    private final Set<LightweightBrowserFeatures.LightweightBrowserFeaturesEnum> fFeatures;
    private final LightweightRequestHandling fOwnHandling = new LightweightRequestHandling();
    private final LightweightBrowserEvents fOwnEvents = new LightweightBrowserEvents();
    private final NewWindowHandler fNewWindowHandler = new NewWindowHandler();

    public NavigableLightweightBrowser(LightweightBrowser browser) {
        this(browser, EnumSet.allOf(LightweightBrowserFeatures.LightweightBrowserFeaturesEnum.class));
    }

    public NavigableLightweightBrowser(LightweightBrowser browser, Set<LightweightBrowserFeatures.LightweightBrowserFeaturesEnum> features) {
        fBrowser = browser;
        fFeatures = features;
    }

    private AbstractLightweightBrowser base() {
        return fBrowser instanceof AbstractLightweightBrowser ? (AbstractLightweightBrowser) fBrowser : null;
    }

    public LightweightBrowser getLightweightBrowser() {
        return fBrowser;
    }

    public Component getComponent() {
        return fBrowser.getComponent();
    }

    public void load(String url) {
        Url u = Url.parseSilently(url);
        if (u == null || !getRequestHandlerAdapter().handled(u)) {
            fBrowser.load(url);
        }
    }

    public void load(Url url) {
        if (!getRequestHandlerAdapter().handled(url)) {
            fBrowser.load(url.toString());
        }
    }

    public void dispose() {
        fBrowser.dispose();
    }

    public String executeScript(String script) {
        return fBrowser.executeScript(script);
    }

    public LightweightRequestHandling getRequestHandlerAdapter() {
        return base() != null ? base().getRequestHandling() : fOwnHandling;
    }

    public LightweightBrowserEvents getEventListeners() {
        return base() != null ? base().getEvents() : fOwnEvents;
    }

    public BrowserHistoryNavigator getHistoryNavigator() {
        return base() != null ? base().getBrowserHistoryNavigator() : null;
    }

    public CurrentPageInfoHandler getCurrentPageInfoHandler() {
        return new CurrentPageInfoHandler();
    }

    public HtmlFindInPage getHtmlFindInPage() {
        return new HtmlFindInPage();
    }

    public BrowserSupportedCommand getBrowserSupportedCommand() {
        return new BrowserSupportedCommand();
    }

    public ContextMenuHandler getContextMenuHandler() {
        return new ContextMenuHandler();
    }

    public NewWindowHandler getLightWeightNewWindowHandler() {
        return fNewWindowHandler;
    }

    String getSelectedText() {
        return base() != null ? base().getSelectedText() : null;
    }

    /** The HTML text of the page. */
    public class CurrentPageInfoHandler {
        public void getHtmlText(HtmlDataListener<String> listener) {
            listener.dataRetrieved(base() != null ? base().getHtmlText() : null);
        }
    }

    /** Finds text in the page. */
    public class HtmlFindInPage {
        public void find(String text, Collection<FindOption> options, HtmlDataListener<Boolean> listener) {
            boolean found = base() != null && base().find(text, options);
            if (listener != null) {
                listener.dataRetrieved(found);
            }
        }
    }

    /** Print and save the page. */
    public class BrowserSupportedCommand {
        public void print() {
            if (base() != null) {
                base().print();
            }
        }

        public void saveAs(File file) throws IOException {
            if (base() != null) {
                base().saveAs(file);
            }
        }
    }

    /** Shows a context menu built from the actions over the browser component. */
    public class ContextMenuHandler {
        public void registerContextMenuActions(Component component, final HtmlActions actions, final HtmlContextMenuBuilder builder) {
            MouseAdapter popup = new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    show(e);
                }

                public void mouseReleased(MouseEvent e) {
                    show(e);
                }

                private void show(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        JPopupMenu menu = builder.buildContextMenu(actions, new ContextMenuTargetData(null, getSelectedText()));
                        if (menu.getComponentCount() > 0) {
                            menu.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }
                }
            };
            component.addMouseListener(popup);
            AbstractLightweightBrowser b = base();
            if (b != null && b.getEditorPaneBrowser() != null) {
                b.getEditorPaneBrowser().getEditorPane().addMouseListener(popup);
            }
        }
    }

    /** Keeps the listener that places new windows and tabs. */
    public static class NewWindowHandler {
        private NewLightweightBrowserListener fListener;

        public void setNewLightweightBrowserWindowListener(NewLightweightBrowserListener listener) {
            fListener = listener;
        }

        public NewLightweightBrowserListener getLightweightNewBrowserListener() {
            return fListener;
        }
    }
}
