// Stand-in for the platform's com.mathworks.help.helpui class DocUrlNavigationRule, written from its callers.
package com.mathworks.help.helpui;

public interface DocUrlNavigationRule {
    default <T extends com.mathworks.html.Url> void apply(com.mathworks.html.UrlBuilder<T> builder, com.mathworks.help.helpui.DocUrlType docUrlType) {}
    default <T extends com.mathworks.html.Url> void remove(com.mathworks.html.UrlBuilder<T> builder, com.mathworks.help.helpui.DocUrlType docUrlType) {}
}
