// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.pilots.html4;

import org.apache.html.dom.HTMLAnchorElementImpl;
import org.apache.html.dom.HTMLDocumentImpl;

/** A link (an A element) of a page. */
public class DAnchorElement extends HTMLAnchorElementImpl {

    private boolean fVisited;

    public DAnchorElement(HTMLDocumentImpl owner, String href) {
        super(owner, "A");
        if (href != null) {
            setAttribute("href", href);
        }
    }

    public void setVisited(boolean visited) {
        fVisited = visited;
    }
}
