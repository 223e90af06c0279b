// Stand-in for the platform's com.mathworks.help.helpui class HelpTopicUrlTransformer, written from its callers.
package com.mathworks.help.helpui;

public class HelpTopicUrlTransformer {
    public <R> R transformUrl(com.mathworks.html.Url url) { return (R) url; }
}
