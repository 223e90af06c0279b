// Stand-in for the platform's com.mathworks.html.jxbrowser.chromium class JavaScriptRunnable, written from its callers.
package com.mathworks.html.jxbrowser.chromium;

public class JavaScriptRunnable implements java.lang.Runnable {
    public JavaScriptRunnable() {}
    public JavaScriptRunnable(com.teamdev.jxbrowser.chromium.Browser a0, java.lang.String a1, com.mathworks.html.HtmlDataListener<java.lang.String> a2) {}
    public void run() {}
}
