// Stand-in for the platform's FileExtensionFilterUtils (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class FileExtensionFilterUtils {
    public static java.util.List<com.mathworks.mwswing.FileExtensionFilter> getFileExtensionFilters() { return null; }
}
