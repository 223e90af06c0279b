/*
 * Reduces a release name to its base release, for example "R2013bSP1" to "R2013b". Any string that
 * does not fully match the pattern is returned unchanged.
 */
package com.mathworks.mlwidgets.help;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReleaseNameParser
{
    private final String fRawReleaseName;

    ReleaseNameParser(final String releaseName)
    {
        fRawReleaseName = releaseName;
    }

    String parseReleaseName()
    {
        String parsed;
        // Both anchors make find match only the whole string, so "R2013bSP1x" is not matched and
        // stays as given.
        Pattern releaseNamePattern = Pattern.compile("^(R20\\d\\d[ab])(SP\\d)?$");
        Matcher substitutionMatcher =
                releaseNamePattern.matcher(fRawReleaseName);
        if (substitutionMatcher.find()) {
            parsed = substitutionMatcher.group(1);
        }
        else {
            parsed = fRawReleaseName;
        }
        return parsed;
    }
}
