// Stand-in for the platform's com.mathworks.help.helpui class DocPageUrlBuilder, written from its callers.
package com.mathworks.help.helpui;

public class DocPageUrlBuilder {
    public static com.mathworks.html.Url buildFileUrl(com.mathworks.help.helpui.DocRoot<com.mathworks.html.FileUrl> a0, com.mathworks.help.helpui.DocPage a1) { return null; }
}
