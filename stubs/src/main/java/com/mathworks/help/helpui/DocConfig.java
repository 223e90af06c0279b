// Stand-in for the platform's com.mathworks.help.helpui class DocConfig, written from its callers.
package com.mathworks.help.helpui;

public abstract class DocConfig<T extends com.mathworks.html.Url> {
    public com.mathworks.helpsearch.product.DocumentationSet getDocumentationSet() { return null; }
    public com.mathworks.help.helpui.DocConfig<com.mathworks.html.FileUrl> toLocalConfig() { return null; }
    public com.mathworks.help.helpui.DocConfig<com.mathworks.html.WebUrl> toWebConfig() throws java.net.MalformedURLException { return null; }
    public com.mathworks.help.helpui.DocRoot<T> getDocRoot() { return null; }
    public com.mathworks.help.helpui.InProductSearchConfig getSearchConfig() { return null; }
    public com.mathworks.helpsearch.product.ProductFilter getProductFilter() { return null; }
    public com.mathworks.help.helpui.DocUrlParser getDocUrlParser() { return null; }
    public java.util.Collection<com.mathworks.help.helpui.DocUrlNavigationRule> getDocUrlNavigationRulesForUrl(com.mathworks.html.Url url) { return new java.util.ArrayList<>(); }
    public java.util.Collection<com.mathworks.help.helpui.DocUrlNavigationRule> getDocUrlNavigationRules() { return new java.util.ArrayList<>(); }
}
