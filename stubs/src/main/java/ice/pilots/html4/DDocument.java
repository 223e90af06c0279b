// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.pilots.html4;

import org.apache.html.dom.HTMLDocumentImpl;

/** The document of a page; its DOM holds the elements the engine reports events for. */
public class DDocument extends HTMLDocumentImpl {
}
