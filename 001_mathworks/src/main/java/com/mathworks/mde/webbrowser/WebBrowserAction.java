/*
 * Deferred callback that receives the browser panel once it is ready.
 */
package com.mathworks.mde.webbrowser;

import com.mathworks.mlwidgets.html.LightweightBrowserPanel;

public interface WebBrowserAction {
    public void whenReady(LightweightBrowserPanel panel);
}
