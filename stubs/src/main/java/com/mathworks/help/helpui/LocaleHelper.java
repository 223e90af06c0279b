// Stand-in for the platform's com.mathworks.help.helpui class LocaleHelper, written from its callers.
package com.mathworks.help.helpui;

public interface LocaleHelper {
}
