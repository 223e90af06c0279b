// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** Told when a page opens a dialog. */
public interface PromptListener {
    void onPromptDialog(PromptEvent event);
}
