// Stand-in for the platform's com.mathworks.help.helpui class ProductFilterDocUrlRule, written from its callers.
package com.mathworks.help.helpui;

public class ProductFilterDocUrlRule implements com.mathworks.help.helpui.DocUrlNavigationRule {
    public ProductFilterDocUrlRule() {}
    public ProductFilterDocUrlRule(java.util.Collection<java.lang.String> baseCodes) {}
    protected java.lang.String getBaseCodesParamValue() { return null; }
    public boolean isShow3pDocInHelpBrowser() { return false; }
}
