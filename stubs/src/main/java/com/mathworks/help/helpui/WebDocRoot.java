// Stand-in for the platform's com.mathworks.help.helpui class WebDocRoot, written from its callers.
package com.mathworks.help.helpui;

public class WebDocRoot extends com.mathworks.help.helpui.DocRoot {
    public WebDocRoot() {}
    public WebDocRoot(com.mathworks.help.helpui.WebDocBaseRoots baseRoots) {}
}
