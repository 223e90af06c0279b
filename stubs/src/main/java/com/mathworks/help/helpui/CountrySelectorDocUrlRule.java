// Stand-in for the platform's com.mathworks.help.helpui class CountrySelectorDocUrlRule, written from its callers.
package com.mathworks.help.helpui;

public class CountrySelectorDocUrlRule implements com.mathworks.help.helpui.DocUrlNavigationRule {
}
