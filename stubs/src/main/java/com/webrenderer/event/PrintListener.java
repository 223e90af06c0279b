// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** Told about the progress of printing. */
public interface PrintListener {
    void onStatusChange(PrintEvent event);
}
