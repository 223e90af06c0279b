// Stand-in for the platform's com.mathworks.help.helpui class DocUrlType, written from its callers.
package com.mathworks.help.helpui;

public class DocUrlType {
    public static final DocUrlType CONTENT = new DocUrlType();
}
