// Stand-in for the platform's com.mathworks.help.helpui class LocaleDocUrlLocalizer, written from its callers.
package com.mathworks.help.helpui;

public class LocaleDocUrlLocalizer {
    public LocaleDocUrlLocalizer() {}
    public LocaleDocUrlLocalizer(java.util.Locale locale) {}
    public com.mathworks.html.Url localize(com.mathworks.html.FileUrl fileUrl) { return null; }
}
