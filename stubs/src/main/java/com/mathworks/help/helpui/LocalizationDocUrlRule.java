// Stand-in for the platform's com.mathworks.help.helpui class LocalizationDocUrlRule, written from its callers.
package com.mathworks.help.helpui;

public class LocalizationDocUrlRule implements com.mathworks.help.helpui.DocUrlNavigationRule {
    public LocalizationDocUrlRule() {}
    public LocalizationDocUrlRule(java.lang.Object locale) {}
}
