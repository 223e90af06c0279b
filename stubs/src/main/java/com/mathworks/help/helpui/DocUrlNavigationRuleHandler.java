// Stand-in for the platform's com.mathworks.help.helpui class DocUrlNavigationRuleHandler, written from its callers.
package com.mathworks.help.helpui;

public class DocUrlNavigationRuleHandler {
    public DocUrlNavigationRuleHandler() {}
    public DocUrlNavigationRuleHandler(java.util.Collection<? extends com.mathworks.help.helpui.DocUrlNavigationRule> rules) { fRules.addAll(rules); }
    public static com.mathworks.help.helpui.DocUrlNavigationRuleHandler copyOf(java.util.Collection<com.mathworks.help.helpui.DocUrlNavigationRule> rules) { return new DocUrlNavigationRuleHandler(rules); }
    public <T extends com.mathworks.html.Url> T applyRules(com.mathworks.html.UrlBuilder<T> builder, com.mathworks.help.helpui.DocUrlType docUrlType) { for (com.mathworks.help.helpui.DocUrlNavigationRule r : fRules) r.apply(builder, docUrlType); return builder.toUrl(); }
    public <T extends com.mathworks.html.Url> T removeRules(com.mathworks.html.UrlBuilder<T> builder, com.mathworks.help.helpui.DocUrlType docUrlType) { for (com.mathworks.help.helpui.DocUrlNavigationRule r : fRules) r.remove(builder, docUrlType); return builder.toUrl(); }
    private final java.util.List<com.mathworks.help.helpui.DocUrlNavigationRule> fRules = new java.util.ArrayList<>();
}
