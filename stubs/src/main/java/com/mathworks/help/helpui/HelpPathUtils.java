// Stand-in for the platform's com.mathworks.help.helpui class HelpPathUtils, written from its callers.
package com.mathworks.help.helpui;

public class HelpPathUtils {
    public static java.lang.String getPathStringFromFile(java.io.File a0) { return null; }
    public static java.nio.file.Path getPath(java.io.File a0) { return null; }
    public static com.mathworks.html.RelativeUrl getRelativeUrlFromPath(com.mathworks.html.FileUrl a0, java.nio.file.Path a1, java.util.Map<java.lang.String,java.lang.String[]> a2, java.lang.String a3) { return null; }
}
