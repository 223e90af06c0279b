// Stand-in for the platform's com.mathworks.help.helpui class DocUrlResolver, written from its callers.
package com.mathworks.help.helpui;

public class DocUrlResolver {
    public com.mathworks.help.helpui.DocPage resolve(com.mathworks.html.Url url) { return null; }
}
