/*
 * Shows a raw HTML string in a help panel by writing it to a file and pointing the panel at that
 * file's URL. createTempFile chooses where the file lives.
 */
package com.mathworks.mlwidgets.help.lightweight;

import com.mathworks.html.FileUrl;
import com.mathworks.mlwidgets.help.LightweightHelpPanel;
import com.mathworks.services.Prefs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LightweightBrowserUtils {

    private static final String TEMP_HTML_FILE_PREFIX = "temp_html_file";
    private static final String TEMP_HTML_FILE_SUFFIX = ".html";
    private static final String TEMP_HTML_FILE = TEMP_HTML_FILE_PREFIX + TEMP_HTML_FILE_SUFFIX;

    @Deprecated
    public static void setHtmlText(LightweightHelpPanel helpPanel, String htmlText) {
        try {
            File tempHtmlFile = createTempFile();
            // try-with-resources closes the writer before the panel loads the file, so the file is
            // complete when it is read.
            try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(tempHtmlFile))) {
                bufferedWriter.write(htmlText);
            }
            helpPanel.setCurrentLocation(new FileUrl(tempHtmlFile));
        } catch (IOException ignored) {
        }
    }

    /**
     * Prefers a fixed file, temp_html_file.html, in a LightweightBrowser folder under the
     * preferences directory. Every call reuses that same path and overwrites the previous content.
     */
    private static File createTempFile() throws IOException {
        String propertyDir = Prefs.getPropertyDirectory();
        if (propertyDir != null) {
            File parent = new File(propertyDir);
            if (parent.exists() && parent.canWrite()) {
                File tempDir = new File(parent, "LightweightBrowser");
                if (tempDir.exists()) {
                    return new File(tempDir, TEMP_HTML_FILE);
                }
                // If the folder cannot be created, control falls through to the system temp
                // directory below.
                boolean mkdir = tempDir.mkdir();
                if (mkdir) {
                    return new File(tempDir, TEMP_HTML_FILE);
                }
            }
        }

        // The fallback gets a uniquely named file that is deleted when the JVM exits. The fixed
        // file in the preferences folder is not deleted this way.
        File tempFile = File.createTempFile(TEMP_HTML_FILE_PREFIX, TEMP_HTML_FILE_SUFFIX);
        tempFile.deleteOnExit();
        return tempFile;
    }

}
