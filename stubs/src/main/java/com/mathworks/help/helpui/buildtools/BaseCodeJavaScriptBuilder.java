// Stand-in for the platform's com.mathworks.help.helpui.buildtools class BaseCodeJavaScriptBuilder, written from its callers.
package com.mathworks.help.helpui.buildtools;

public class BaseCodeJavaScriptBuilder {
    public BaseCodeJavaScriptBuilder() {}
    public BaseCodeJavaScriptBuilder(java.io.File docRoot) {}
    public void buildJavaScriptFile() {}
}
