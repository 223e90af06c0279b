// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.dom;

/** The document of a page. */
public interface IDocument {
    IRange getSelectionAsRange();

    String getActiveInnerHTML();

    String getDocumentSource();

    void scrollTo(long x, long y);

    IElementCollection getAll();

    IElement getActiveElement();

    IElement getElementById(String id);

    IElementCollection getAnchors();

    IRange createRange();

    IElement getBody();

    IElement createElement(String tag);

    IDocument[] getChildFrames();

    String getURL();
}
