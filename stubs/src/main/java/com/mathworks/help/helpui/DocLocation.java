// Stand-in for the platform's com.mathworks.help.helpui class DocLocation, written from its callers.
package com.mathworks.help.helpui;

public enum DocLocation {
    INSTALLED, WEB;
    public static com.mathworks.help.helpui.DocLocation toDocLocation(java.lang.String name) { for (DocLocation l : values()) if (l.name().equalsIgnoreCase(name)) return l; return null; }
}
