// Stand-in for the platform's com.mathworks.help.helpui class LocalDocUrlResolver, written from its callers.
package com.mathworks.help.helpui;

public class LocalDocUrlResolver extends com.mathworks.help.helpui.DocUrlResolver {
    public LocalDocUrlResolver() {}
    public LocalDocUrlResolver(com.mathworks.helpsearch.product.DocumentationSet docSet, java.util.Collection<com.mathworks.help.helpui.DocUrlNavigationRule> rules, com.mathworks.help.helpui.DocRoot docRoot) {}
}
