// Stand-in for the platform's com.mathworks.help.helpui class WebDocUrlResolver, written from its callers.
package com.mathworks.help.helpui;

public class WebDocUrlResolver extends com.mathworks.help.helpui.DocUrlResolver {
    public WebDocUrlResolver() {}
    public WebDocUrlResolver(com.mathworks.helpsearch.product.DocumentationSet docSet, java.util.Collection<com.mathworks.help.helpui.DocUrlNavigationRule> rules, com.mathworks.help.helpui.DocRoot docRoot) {}
}
