// Stand-in for the platform's com.mathworks.help.helpui class WebTemplateDocUrlRule, written from its callers.
package com.mathworks.help.helpui;

public class WebTemplateDocUrlRule implements com.mathworks.help.helpui.DocUrlNavigationRule {
    public WebTemplateDocUrlRule() {}
    public WebTemplateDocUrlRule(java.lang.String release) {}
}
