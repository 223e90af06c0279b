/*
 * Extracts an M-file demo's description from its first block of comment lines, joined into one
 * space-separated string.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MFileDemoHandler extends FileDemoHandler {
    /**
     * Matches the leading run of whitespace and percent signs and needs at least one such
     * character, so an empty line does not match.
     */
    private static Pattern sMFileCommentPattern = Pattern.compile("\\A[\\s\\%]+");

    @Override
    public String getDemoSource(InputStreamReader isr) throws DocumentHandlerException {
        try {
            StringBuffer textDesc = new StringBuffer();
            BufferedReader reader = new BufferedReader(isr);
            String line = reader.readLine();
            while (line != null) {
                Matcher sMFileCommentMatcher = sMFileCommentPattern.matcher(line);
                // Non-matching lines before the block are skipped, and the first one after it ends
                // the block; e.g. "% Demo", "%  of plots", "x = 1" gives "Demo of plots ".
                if (sMFileCommentMatcher.lookingAt()) {
                    textDesc.append(sMFileCommentMatcher.replaceFirst("")).append(" ");
                } else if (textDesc.length() > 0) {
                    return textDesc.toString();
                }
                line = reader.readLine();
            }
            return textDesc.toString();
        } catch (IOException e) {
            e.printStackTrace();
            throw new DocumentHandlerException("An error occurred while parsing an HTML document", e);
        }
    }
}
