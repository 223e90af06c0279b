// Stand-in for the platform's com.mathworks.help.helpui class FileDocRoot, written from its callers.
package com.mathworks.help.helpui;

public class FileDocRoot extends com.mathworks.help.helpui.DocRoot {
    public FileDocRoot() {}
    public FileDocRoot(com.mathworks.html.FileUrl a0, java.util.Locale a1) {}
}
