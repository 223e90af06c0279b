// Stand-in for the platform's com.mathworks.help.helpui class DocUrlNavigationRuleHandler, written from its callers.
package com.mathworks.help.helpui;

public class DocUrlNavigationRuleHandler {
    public DocUrlNavigationRuleHandler() {}
    public DocUrlNavigationRuleHandler(java.util.Collection<? extends com.mathworks.help.helpui.DocUrlNavigationRule> a0) { fRules.addAll(a0); }
    public static com.mathworks.help.helpui.DocUrlNavigationRuleHandler copyOf(java.util.Collection<com.mathworks.help.helpui.DocUrlNavigationRule> a0) { return new DocUrlNavigationRuleHandler(a0); }
    public <T extends com.mathworks.html.Url> T applyRules(com.mathworks.html.UrlBuilder<T> a0, com.mathworks.help.helpui.DocUrlType a1) { for (com.mathworks.help.helpui.DocUrlNavigationRule r : fRules) r.apply(a0, a1); return a0.toUrl(); }
    public <T extends com.mathworks.html.Url> T removeRules(com.mathworks.html.UrlBuilder<T> a0, com.mathworks.help.helpui.DocUrlType a1) { for (com.mathworks.help.helpui.DocUrlNavigationRule r : fRules) r.remove(a0, a1); return a0.toUrl(); }
    private final java.util.List<com.mathworks.help.helpui.DocUrlNavigationRule> fRules = new java.util.ArrayList<>();
}
