package com.mathworks.mde.help;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
  * Procedures for dealing with documentation data paths.
  */
public class ReferenceDataUtils
{
    /**
     * Removes a "releases/R20xxa" or "releases/R20xxb" segment from the path.
     */
    @Deprecated
    public static String removeReleaseFromPath(String path)
    {
        // Example: "doc/releases/R2013b/matlab" becomes "doc/matlab"; both separators are removed
        // along with the segment, so the parts are joined directly.
        final Pattern pattern = Pattern.compile("(.*)[\\\\/]releases[\\\\/]R20\\d\\d[ab](.*)");
        final Matcher matcher = pattern.matcher(path);
        // A path without a matching segment is returned unchanged.
        if (matcher.find()) {
            path = matcher.group(1) + matcher.group(2);
        }
        return path;
    }
    
    private ReferenceDataUtils() {};
}
