// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.storm;

import com.mathworks.html.EditorPaneBrowser;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Document;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/** Shows the content of a viewport: its document, selection, search, printing and DOM event listeners. */
public class Pilot {

    private final EditorPaneBrowser fBrowser;
    private final Map<String, List<EventListener>> fDomListeners = new HashMap<String, List<EventListener>>();
    private final DocPane fDocPane;
    private KeyListener fKeyHandler;

    protected Pilot(EditorPaneBrowser browser) {
        fBrowser = browser;
        fDocPane = new DocPane(browser.getEditorPane());
    }

    protected EditorPaneBrowser getBrowser() {
        return fBrowser;
    }

    public DocPane getDocPane() {
        return fDocPane;
    }

    public Document getDocument() {
        return null;
    }

    public String getSelectedText() {
        return fBrowser.getSelectedText();
    }

    public StormPrinter createPrinter() {
        return new StormPrinter(fBrowser.getEditorPane());
    }

    public void setKeyHandler(KeyListener handler) {
        if (fKeyHandler != null) {
            fBrowser.getEditorPane().removeKeyListener(fKeyHandler);
        }
        fKeyHandler = handler;
        if (handler != null) {
            fBrowser.getEditorPane().addKeyListener(handler);
        }
    }

    /** Listens to DOM events of the given type on every page this pilot shows. */
    public synchronized void addPersistentDOMEventListener(String type, EventListener listener, boolean useCapture) {
        List<EventListener> list = fDomListeners.get(type);
        if (list == null) {
            list = new ArrayList<EventListener>();
            fDomListeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** Sends a DOM event to the listeners of its type. */
    protected void dispatchDOMEvent(Event event) {
        List<EventListener> list;
        synchronized (this) {
            list = fDomListeners.get(event.getType());
            list = list == null ? new ArrayList<EventListener>() : new ArrayList<EventListener>(list);
        }
        for (EventListener l : list) {
            l.handleEvent(event);
        }
    }
}
