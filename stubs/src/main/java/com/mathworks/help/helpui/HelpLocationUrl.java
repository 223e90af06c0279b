// Stand-in for the platform's com.mathworks.help.helpui class HelpLocationUrl, written from its callers.
package com.mathworks.help.helpui;

public class HelpLocationUrl {
    public com.mathworks.html.UrlBuilder toUrlBuilder() { return null; }
    public java.io.File getFile() { return null; }
}
