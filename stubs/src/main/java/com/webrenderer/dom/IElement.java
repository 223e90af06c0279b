// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.dom;

/** An element of a page. */
public interface IElement {
    String getTagName();

    IElement getParentElement();

    String getAttribute(String name, int flags);

    String getAttribute(String name, long flags);

    void setAttribute(String name, String value, int flags);

    void scrollIntoView(boolean top);

    IElementCollection getChildElements();

    void putId(String id);
}
