// Stand-in for the platform's com.mathworks.help.helpui class ConnectorCustomToolboxDocUrlResolver, written from its callers.
package com.mathworks.help.helpui;

public class ConnectorCustomToolboxDocUrlResolver extends com.mathworks.help.helpui.DocUrlResolver {
    public ConnectorCustomToolboxDocUrlResolver() {}
    public ConnectorCustomToolboxDocUrlResolver(com.mathworks.helpsearch.product.DocumentationSet docSet, java.util.Collection<com.mathworks.help.helpui.DocUrlNavigationRule> rules, com.mathworks.help.helpui.DocRoot docRoot) {}
}
