// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer;

/** A Mozilla-based browser of the WebRenderer engine. */
public interface IMozillaBrowserCanvas extends IBrowserCanvas {
    boolean findInPage(String text, boolean forward, boolean wrap, boolean matchCase, boolean highlightAll);
}
