// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Receives a value that a browser hands back later. */
public interface HtmlDataListener<T> {
    void dataRetrieved(T data);
}
