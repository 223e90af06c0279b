// Stand-in for the platform's com.mathworks.help.helpui class LocalAddOnDocUrlResolver, written from its callers.
package com.mathworks.help.helpui;

public class LocalAddOnDocUrlResolver extends com.mathworks.help.helpui.DocUrlResolver {
    public LocalAddOnDocUrlResolver() {}
    public LocalAddOnDocUrlResolver(com.mathworks.helpsearch.product.DocumentationSet docSet, java.util.Collection<com.mathworks.help.helpui.DocUrlNavigationRule> rules) {}
}
