// Stand-in for the platform's com.mathworks.help.helpui class LanguageDocUrlRule, written from its callers.
package com.mathworks.help.helpui;

public class LanguageDocUrlRule implements com.mathworks.help.helpui.DocUrlNavigationRule {
    public LanguageDocUrlRule() {}
    public LanguageDocUrlRule(com.mathworks.helpsearch.DocLanguage language) {}
}
