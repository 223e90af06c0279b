// Stand-in for the platform's com.mathworks.help.helpui class HelpPathUtils, written from its callers.
package com.mathworks.help.helpui;

public class HelpPathUtils {
    public static java.lang.String getPathStringFromFile(java.io.File file) { return null; }
    public static java.nio.file.Path getPath(java.io.File file) { return null; }
    public static com.mathworks.html.RelativeUrl getRelativeUrlFromPath(com.mathworks.html.FileUrl baseUrl, java.nio.file.Path path, java.util.Map<java.lang.String,java.lang.String[]> queryParameters, java.lang.String target) { return null; }
}
