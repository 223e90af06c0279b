// Stand-in for the platform's com.mathworks.help.helpui class ConnectorCustomToolboxDocUrlResolver, written from its callers.
package com.mathworks.help.helpui;

public class ConnectorCustomToolboxDocUrlResolver extends com.mathworks.help.helpui.DocUrlResolver {
    public ConnectorCustomToolboxDocUrlResolver() {}
    public ConnectorCustomToolboxDocUrlResolver(com.mathworks.helpsearch.product.DocumentationSet a0, java.util.Collection<com.mathworks.help.helpui.DocUrlNavigationRule> a1, com.mathworks.help.helpui.DocRoot a2) {}
}
