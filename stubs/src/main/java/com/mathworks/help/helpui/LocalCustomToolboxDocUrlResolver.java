// Stand-in for the platform's com.mathworks.help.helpui class LocalCustomToolboxDocUrlResolver, written from its callers.
package com.mathworks.help.helpui;

public class LocalCustomToolboxDocUrlResolver extends com.mathworks.help.helpui.DocUrlResolver {
    public LocalCustomToolboxDocUrlResolver() {}
    public LocalCustomToolboxDocUrlResolver(com.mathworks.helpsearch.product.DocumentationSet docSet, java.util.Collection<com.mathworks.help.helpui.DocUrlNavigationRule> rules, com.mathworks.help.helpui.DocRoot docRoot) {}
}
