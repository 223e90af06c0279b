// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.awt.Component;

/** A panel that can show a message bar (e.g. a find bar) above its browser. */
public interface FindPanelGuiHolder {
    void addMessageBar(Component bar);

    void removeMessageBar();
}
