// Stand-in for the platform's com.mathworks.help.helpui class WebDocUsageDocUrlRule, written from its callers.
package com.mathworks.help.helpui;

public class WebDocUsageDocUrlRule implements com.mathworks.help.helpui.DocUrlNavigationRule {
}
