// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.pilots.html4;

import com.mathworks.html.EditorPaneBrowser;
import ice.storm.Pilot;
import java.awt.Cursor;
import org.w3c.dom.Document;

/** The HTML pilot: adds search, cursor control and the page's DOM links to the pilot. */
public class ThePilot extends Pilot {

    private final DDocument fDocument = new DDocument();
    private boolean fCursorChangeable = true;

    public ThePilot(EditorPaneBrowser browser) {
        super(browser);
    }

    public Search getSearch() {
        return new Search(getBrowser());
    }

    @Override
    public Document getDocument() {
        return fDocument;
    }

    public void setCursorChangeable(boolean changeable) {
        fCursorChangeable = changeable;
    }

    public void setCursor(int cursorType) {
        if (fCursorChangeable) {
            getBrowser().getEditorPane().setCursor(Cursor.getPredefinedCursor(cursorType));
        }
    }

    /** Scrolls to the named anchor of the page. */
    public void gotoRef(String ref) {
        getBrowser().getEditorPane().scrollToReference(ref);
    }

    /** Tells the page's listeners that a link was clicked. */
    public void fireLinkClick(String href, java.awt.event.MouseEvent awtEvent) {
        dispatchDOMEvent(new DMouseEvent("click", new DAnchorElement(fDocument, href), awtEvent));
    }
}
