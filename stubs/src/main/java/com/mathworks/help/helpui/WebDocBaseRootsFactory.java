// Stand-in for the platform's com.mathworks.help.helpui class WebDocBaseRootsFactory, written from its callers.
package com.mathworks.help.helpui;

public class WebDocBaseRootsFactory {
    public com.mathworks.help.helpui.WebDocBaseRoots createBaseRoots(com.mathworks.html.WebUrl webRoot, java.lang.String release) { return null; }
}
