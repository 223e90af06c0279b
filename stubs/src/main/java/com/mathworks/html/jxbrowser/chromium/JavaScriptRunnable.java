// Stand-in for the platform's com.mathworks.html.jxbrowser.chromium class JavaScriptRunnable, written from its callers.
package com.mathworks.html.jxbrowser.chromium;

public class JavaScriptRunnable implements java.lang.Runnable {
    public JavaScriptRunnable() {}
    public JavaScriptRunnable(com.teamdev.jxbrowser.chromium.Browser browser, java.lang.String script, com.mathworks.html.HtmlDataListener<java.lang.String> listener) {}
    public void run() {}
}
