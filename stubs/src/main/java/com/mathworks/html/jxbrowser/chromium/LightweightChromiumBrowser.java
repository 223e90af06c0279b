// Stand-in for the platform's com.mathworks.html.jxbrowser.chromium class LightweightChromiumBrowser, written from its callers.
package com.mathworks.html.jxbrowser.chromium;

public class LightweightChromiumBrowser {
    public javax.swing.JComponent getComponent() { return null; }
    public void executeScript(java.lang.String script) {}
}
