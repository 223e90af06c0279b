// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.dom;

/** Elements of a page. */
public interface IElementCollection {
    int length();

    IElement item(int index);
}
