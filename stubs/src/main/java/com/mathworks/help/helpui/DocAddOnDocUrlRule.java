// Stand-in for the platform's com.mathworks.help.helpui class DocAddOnDocUrlRule, written from its callers.
package com.mathworks.help.helpui;

public class DocAddOnDocUrlRule implements com.mathworks.help.helpui.DocUrlNavigationRule {
    public DocAddOnDocUrlRule() {}
    public DocAddOnDocUrlRule(java.util.Collection<? extends com.mathworks.helpsearch.product.DocAddOn> addOns) {}
}
