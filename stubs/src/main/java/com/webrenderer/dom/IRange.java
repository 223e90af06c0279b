// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.dom;

/** A range of a page. */
public interface IRange {
    IElement getCommonAncestorContainer();

    void setStartBefore(IElement element);

    void surroundContents(IElement element);
}
