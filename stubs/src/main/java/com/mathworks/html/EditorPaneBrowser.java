// Stand-in core for the platform's browser engines: shows HTML in Swing's JEditorPane (shared by the com.mathworks.html, ice and CEF stand-ins).
package com.mathworks.html;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

/**
 * A small HTML browser on Swing's JEditorPane: loads locations (file, jar, http) or HTML text,
 * keeps a back/forward history, reports link clicks, page loads and the link under the mouse to
 * its listeners, finds text, prints and saves. It runs no scripts.
 */
public class EditorPaneBrowser {

    /** What the browser tells its owner. */
    public interface Listener {
        /** A link was clicked; true when the owner took it (the browser then does not load it). */
        boolean linkActivated(String href, EditorPaneBrowser browser);

        /** A page is shown now. */
        void pageLoaded(String location, String title, EditorPaneBrowser browser);

        /** A location could not be loaded. */
        void loadFailed(String location, Exception cause, EditorPaneBrowser browser);

        /** The status text (the link under the mouse, or empty) changed. */
        void statusChanged(String text, EditorPaneBrowser browser);
    }

    private static int sTextCounter = 1;
    private static final Map<String, String> sTextPages = new HashMap<String, String>();

    private final JEditorPane fPane = new JEditorPane() {
        /**
         * A page that cannot be read (a missing file, a closed port) is told to the listeners also
         * when it loads in the background, unless another page was asked for meanwhile.
         */
        @Override
        protected java.io.InputStream getStream(URL page) throws IOException {
            try {
                return super.getStream(page);
            } catch (IOException e) {
                if (!SwingUtilities.isEventDispatchThread()) {
                    final String location = page.toString();
                    SwingUtilities.invokeLater(() -> {
                        if (location.equals(fLocation)) {
                            fLoading = false;
                            fireFailed(location, e);
                        }
                    });
                }
                throw e;
            }
        }
    };
    private final JPanel fPanel = new JPanel(new BorderLayout());
    private final List<Listener> fListeners = new CopyOnWriteArrayList<Listener>();
    private final List<String> fHistory = new ArrayList<String>();
    private int fHistoryIndex = -1;
    private String fLocation = "";
    private String fTitle = "";
    private volatile boolean fLoading;
    private String fLastLinkTarget;

    public EditorPaneBrowser() {
        fPane.setEditable(false);
        fPane.setContentType("text/html");
        fPane.addHyperlinkListener(e -> {
            String href = e.getDescription();
            if (e.getURL() != null && (href == null || !href.contains(":"))) {
                href = e.getURL().toString();
            } else if (href != null && !href.contains(":")) {
                href = resolve(href);
            }
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                fLastLinkTarget = linkTarget(e);
                if (href != null && href.startsWith("#")) {
                    fPane.scrollToReference(href.substring(1));
                    return;
                }
                boolean handled = false;
                for (Listener l : fListeners) {
                    handled |= l.linkActivated(href, this);
                }
                if (!handled) {
                    load(href);
                }
            } else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                fireStatus(href);
            } else {
                fireStatus("");
            }
        });
        fPane.addPropertyChangeListener("page", evt -> pageShown());
        // A page's save key (Ctrl+S) presses its submit button named "save", where it has one.
        fPane.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_DOWN_MASK), "page-save");
        fPane.getActionMap().put("page-save", new javax.swing.AbstractAction() {
            @Override
            public boolean isEnabled() {
                return saveButton() != null;
            }

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                javax.swing.AbstractButton button = saveButton();
                if (button != null) button.doClick();
            }
        });
        fPanel.add(new JScrollPane(fPane), BorderLayout.CENTER);
        fPanel.setBackground(Color.WHITE);
    }

    /** The page's submit button named "save" (its form's view component), or null. */
    private javax.swing.AbstractButton saveButton() {
        javax.swing.text.ElementIterator it = new javax.swing.text.ElementIterator(fPane.getDocument());
        for (javax.swing.text.Element el = it.first(); el != null; el = it.next()) {
            javax.swing.text.AttributeSet a = el.getAttributes();
            if ("save".equals(a.getAttribute(javax.swing.text.html.HTML.Attribute.NAME))
                    && "submit".equals(a.getAttribute(javax.swing.text.html.HTML.Attribute.TYPE))) {
                return button(fPane, a.getAttribute(javax.swing.text.StyleConstants.ModelAttribute));
            }
        }
        return null;
    }

    private static javax.swing.AbstractButton button(Component c, Object model) {
        if (c instanceof javax.swing.AbstractButton && ((javax.swing.AbstractButton) c).getModel() == model) {
            return (javax.swing.AbstractButton) c;
        }
        if (c instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) c).getComponents()) {
                javax.swing.AbstractButton b = button(child, model);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static String linkTarget(HyperlinkEvent e) {
        if (e.getSourceElement() == null) {
            return null;
        }
        Object a = e.getSourceElement().getAttributes().getAttribute(javax.swing.text.html.HTML.Tag.A);
        if (a instanceof javax.swing.text.AttributeSet) {
            Object t = ((javax.swing.text.AttributeSet) a).getAttribute(javax.swing.text.html.HTML.Attribute.TARGET);
            return t == null ? null : t.toString();
        }
        return null;
    }

    /** The target frame (e.g. "_blank") of the link clicked last, or null. */
    public String getLastLinkTarget() {
        return fLastLinkTarget;
    }

    public void addListener(Listener l) {
        fListeners.add(l);
    }

    public void removeListener(Listener l) {
        fListeners.remove(l);
    }

    public JPanel getComponent() {
        return fPanel;
    }

    public JEditorPane getEditorPane() {
        return fPane;
    }

    /** A location relative to the current page made absolute. */
    public String resolve(String href) {
        if (href == null || href.contains(":") || fLocation.isEmpty() || fLocation.startsWith("text:")) {
            return href;
        }
        try {
            return new URL(new URL(fLocation), href).toString();
        } catch (MalformedURLException e) {
            return href;
        }
    }

    /** Shows a location; text: locations are HTML text shown before. */
    public void load(String location) {
        loadInternal(location, true);
    }

    private void loadInternal(final String location, boolean addToHistory) {
        if (location == null || location.isEmpty()) {
            return;
        }
        if (addToHistory) {
            pushHistory(location);
        }
        String stored;
        synchronized (sTextPages) {
            stored = sTextPages.get(location);
        }
        if (stored != null || location.startsWith("text:")) {
            showText(location, stored == null ? "" : stored);
            return;
        }
        final URL url;
        try {
            url = toUrl(location);
        } catch (MalformedURLException e) {
            fireFailed(location, e);
            return;
        }
        fLocation = url.toString();
        fLoading = true;
        onEdt(() -> {
            try {
                Document old = fPane.getDocument();
                if (url.equals(fPane.getPage())) {
                    fPane.getDocument().putProperty(Document.StreamDescriptionProperty, null);
                }
                fPane.setPage(url);
                if (fPane.getDocument() == old && url.getRef() != null) {
                    pageShown();
                }
            } catch (IOException e) {
                fLoading = false;
                fireFailed(location, e);
            }
        });
    }

    private static URL toUrl(String location) throws MalformedURLException {
        if (location.matches("[A-Za-z][A-Za-z0-9+.-]+:.*")) {
            return new URL(location);
        }
        return new File(location).getAbsoluteFile().toURI().toURL();
    }

    /** Shows HTML text; it gets a text: location of its own so history can come back to it. */
    public String setHtmlText(String html) {
        String location;
        synchronized (sTextPages) {
            location = "text://" + sTextCounter++;
        }
        showHtml(location, html);
        return location;
    }

    /** Shows HTML text in place of the current history entry (a location that could not be loaded). */
    public void replaceHtmlText(String html) {
        if (fHistoryIndex >= 0) fHistory.remove(fHistoryIndex--);
        setHtmlText(html);
    }

    /** Shows HTML text as the page at the given location (relative links resolve against it). */
    public void showHtml(String location, String html) {
        synchronized (sTextPages) {
            sTextPages.put(location, html == null ? "" : html);
        }
        pushHistory(location);
        showText(location, html == null ? "" : html);
    }

    private void showText(final String location, final String html) {
        fLocation = location;
        fLoading = true;
        onEdt(() -> {
            fPane.setContentType("text/html");
            fPane.setText(html);
            if (!location.startsWith("text:") && fPane.getDocument() instanceof HTMLDocument) {
                try {
                    ((HTMLDocument) fPane.getDocument()).setBase(toUrl(location));
                } catch (MalformedURLException ignore) {
                    // relative links stay unresolved
                }
            }
            fPane.setCaretPosition(0);
            pageShown();
        });
    }

    private void pageShown() {
        fLoading = false;
        Object title = fPane.getDocument().getProperty(Document.TitleProperty);
        fTitle = title == null ? "" : title.toString();
        boolean stored;
        synchronized (sTextPages) {
            stored = sTextPages.containsKey(fLocation);
        }
        if (fPane.getPage() != null && !stored) {
            fLocation = fPane.getPage().toString();
        }
        com.mathworks.matlabserver.connector.api.Connector.pageShown(fLocation, this::reload);
        for (Listener l : fListeners) {
            l.pageLoaded(fLocation, fTitle, this);
        }
    }

    private void pushHistory(String location) {
        while (fHistory.size() > fHistoryIndex + 1) {
            fHistory.remove(fHistory.size() - 1);
        }
        fHistory.add(location);
        fHistoryIndex = fHistory.size() - 1;
    }

    public boolean isLoading() {
        return fLoading;
    }

    public String getLocation() {
        return fLocation;
    }

    public String getTitle() {
        return fTitle;
    }

    public String getHtmlText() {
        String html;
        synchronized (sTextPages) {
            html = sTextPages.get(fLocation);
        }
        return html != null ? html : fPane.getText();
    }

    public String getSelectedText() {
        return fPane.getSelectedText();
    }

    /** Puts the caret at the start of the page (a following find starts there). */
    public void moveToStart() {
        fPane.select(0, 0);
    }

    public boolean canGoBack() {
        return fHistoryIndex > 0;
    }

    public boolean canGoForward() {
        return fHistoryIndex < fHistory.size() - 1;
    }

    public void goBack() {
        if (canGoBack()) {
            fHistoryIndex--;
            loadInternal(fHistory.get(fHistoryIndex), false);
        }
    }

    public void goForward() {
        if (canGoForward()) {
            fHistoryIndex++;
            loadInternal(fHistory.get(fHistoryIndex), false);
        }
    }

    public void reload() {
        if (fHistoryIndex >= 0) {
            loadInternal(fHistory.get(fHistoryIndex), false);
        }
    }

    public void clearHistory() {
        fHistory.clear();
        fHistoryIndex = -1;
    }

    public List<String> getBackLocations() {
        return new ArrayList<String>(fHistory.subList(0, Math.max(fHistoryIndex, 0)));
    }

    public List<String> getForwardLocations() {
        return new ArrayList<String>(fHistory.subList(Math.min(fHistoryIndex + 1, fHistory.size()), fHistory.size()));
    }

    /** Finds text from the caret on (at the end, from the start again) and selects it; false when it is not in the page. */
    public boolean find(String text, Collection<FindOption> options) {
        if (text == null || text.isEmpty()) {
            fPane.getHighlighter().removeAllHighlights();
            return false;
        }
        String content;
        Document doc = fPane.getDocument();
        try {
            content = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            return false;
        }
        boolean matchCase = options != null && options.contains(FindOption.MATCH_CASE);
        boolean backwards = options != null && options.contains(FindOption.SEARCH_BACKWARDS);
        boolean wholeWords = options != null && options.contains(FindOption.WHOLE_WORDS);
        String hay = matchCase ? content : content.toLowerCase(Locale.ROOT);
        String needle = matchCase ? text : text.toLowerCase(Locale.ROOT);
        // the same text again finds the next match; a text typed further is looked for from the current match on
        boolean again = hay.substring(fPane.getSelectionStart(), Math.min(fPane.getSelectionEnd(), hay.length())).equals(needle);
        int start = backwards ? fPane.getSelectionStart() - 1 : again ? fPane.getSelectionEnd() : fPane.getSelectionStart();
        int found = search(hay, needle, start, backwards, wholeWords);
        if (found < 0) {
            found = search(hay, needle, backwards ? hay.length() : 0, backwards, wholeWords);
        }
        fPane.getHighlighter().removeAllHighlights();
        if (found < 0) {
            return false;
        }
        fPane.select(found, found + needle.length());
        try {
            fPane.getHighlighter().addHighlight(found, found + needle.length(), DefaultHighlighter.DefaultPainter);
            fPane.scrollRectToVisible(fPane.modelToView2D(found).getBounds());
        } catch (BadLocationException ignore) {
            // the selection stays
        }
        return true;
    }

    private static int search(String hay, String needle, int from, boolean backwards, boolean wholeWords) {
        int i = backwards ? hay.lastIndexOf(needle, from) : hay.indexOf(needle, Math.max(from, 0));
        while (i >= 0 && wholeWords && !isWord(hay, i, needle.length())) {
            i = backwards ? hay.lastIndexOf(needle, i - 1) : hay.indexOf(needle, i + 1);
        }
        return i;
    }

    private static boolean isWord(String s, int i, int len) {
        boolean before = i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1));
        boolean after = i + len >= s.length() || !Character.isLetterOrDigit(s.charAt(i + len));
        return before && after;
    }

    public boolean print() {
        try {
            return fPane.print();
        } catch (PrinterException e) {
            return false;
        }
    }

    public void saveAs(File file) throws IOException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(getHtmlText());
        }
    }

    /**
     * Scripts do not run in this browser. What is answered: the location of the page
     * ("window.location.href" or "document.location.href") and its HTML
     * ("document.documentElement.outerHTML"); anything else gives null.
     */
    public String executeScript(String script) {
        String s = script == null ? "" : script.trim().replaceAll(";$", "");
        if (s.equals("window.location.href") || s.equals("document.location.href")) {
            return fLocation;
        }
        if (s.equals("document.documentElement.outerHTML")) {
            return getHtmlText();
        }
        return null;
    }

    public Component getFocusComponent() {
        return fPane;
    }

    private void fireStatus(String text) {
        for (Listener l : fListeners) {
            l.statusChanged(text == null ? "" : text, this);
        }
    }

    private void fireFailed(String location, Exception e) {
        for (Listener l : fListeners) {
            l.loadFailed(location, e, this);
        }
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /** The base of the current document, for relative links. */
    public URL getBase() {
        Document d = fPane.getDocument();
        return d instanceof HTMLDocument ? ((HTMLDocument) d).getBase() : null;
    }
}
