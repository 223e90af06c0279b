/*
 * Extracts the leading comment block of an .m file as plain text for the search body.
 */
package com.mathworks.mlwidgets.help.customdoc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MFileDemoReader {

    /**
     * Matches a nonempty run of whitespace and percent signs at the very start of a line.
     */
    private static Pattern sMFileCommentPattern = Pattern.compile("\\A[\\s\\%]+");
    private final File fMFile;

    MFileDemoReader(final File mFile) {
        fMFile = mFile;
    }

    public String getDemoSource() throws IOException {
        final StringBuilder buffer = new StringBuilder();
        try(BufferedReader fileReader = new BufferedReader(new FileReader(fMFile))) {
            for(String line = fileReader.readLine(); line != null; line = fileReader.readLine()) {
                final Matcher matcher = sMFileCommentPattern.matcher(line);
                // Lines "%% Intro", "% Shows x", "x = 1;" give "Intro Shows x ". The first
                // non-matching line after text was collected ends the read, while non-matching
                // lines before that, such as blank ones, are skipped.
                if(matcher.lookingAt()) {
                    buffer.append(matcher.replaceFirst("")).append(" ");
                } else if(buffer.length() > 0) {
                    break;
                }
            }
            return buffer.toString();
        }
    }
}
