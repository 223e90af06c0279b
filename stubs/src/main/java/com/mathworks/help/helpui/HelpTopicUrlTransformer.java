// Stand-in for the platform's com.mathworks.help.helpui class HelpTopicUrlTransformer, written from its callers.
package com.mathworks.help.helpui;

public class HelpTopicUrlTransformer {
    public java.lang.Object transformUrl(com.mathworks.html.Url a0) { return null; }
}
