// Stand-in for the platform's com.mathworks.helpsearch.index class LocaleFileLocator, written from its callers.
package com.mathworks.helpsearch.index;

public class LocaleFileLocator extends com.mathworks.helpsearch.index.LocalizedFileLocator {
    public LocaleFileLocator() {}
    public LocaleFileLocator(java.util.Locale locale) {}
}
