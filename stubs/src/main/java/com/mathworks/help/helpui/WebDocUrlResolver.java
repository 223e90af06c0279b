// Stand-in for the platform's com.mathworks.help.helpui class WebDocUrlResolver, written from its callers.
package com.mathworks.help.helpui;

public class WebDocUrlResolver extends com.mathworks.help.helpui.DocUrlResolver {
    public WebDocUrlResolver() {}
    public WebDocUrlResolver(com.mathworks.helpsearch.product.DocumentationSet a0, java.util.Collection<com.mathworks.help.helpui.DocUrlNavigationRule> a1, com.mathworks.help.helpui.DocRoot a2) {}
}
