// Stand-in for the platform's com.mathworks.help.helpui class DocLocation, written from its callers.
package com.mathworks.help.helpui;

public enum DocLocation {
    WEB, INSTALLED;
    public static com.mathworks.help.helpui.DocLocation toDocLocation(java.lang.String a0) { return null; }
}
