/*
 * Retrieves the H1 help line for a file or folder and strips a leading copy of the file's name.
 * For a folder it reads Contents.m. A subfolder named after the default language is tried first
 * when that language is not English. A file's own text is parsed directly.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.util.DeferrableRetriever;
import com.mathworks.util.ParameterRunnable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Locale;

public final class H1Retriever implements DeferrableRetriever<String> {
    /**
     * The entry whose H1 line is requested; its name is also used for trimming.
     */
    private final FileSystemEntry fFile;

    public H1Retriever(final FileSystemEntry file) {
        fFile = file;
    }

    @Override
    public void run(final ParameterRunnable<String> callback, final Runnable onFailure) {
        // Only set in the folder branch; the file branch reads all of the text into a string, so
        // there is no stream to close.
        InputStream in = null;
        try {
            final String text;
            if (fFile.isFolder()) {
                FileLocation contentsFile = fFile.getLocation();
                final String locale = Locale.getDefault().getLanguage();
                // For language "fr" the candidate is folder/fr/Contents.m. If that subfolder is
                // missing, it falls back to folder/Contents.m.
                if (!locale.equals("en")) {
                    contentsFile = new FileLocation(fFile.getLocation(), locale);
                    if (!fFile.getSystem().exists(contentsFile)) {
                        contentsFile = fFile.getLocation();
                    }
                }
                contentsFile = new FileLocation(contentsFile, "Contents.m");
                if (!fFile.getSystem().exists(contentsFile)) {
                    // A folder without Contents.m reports an empty string rather than failure.
                    callback.run("");
                    return;
                }
                in = fFile.getSystem().getInputStream(contentsFile);
                text = trimFileName(MLFileUtils.getH1Line(new InputStreamReader(in)));
            } else {
                text = trimFileName(MLFileUtils.getH1Line(new StringReader(FileSystemUtils.readText(fFile))));
            }
            callback.run(text);
        } catch (final IOException e) {
            // Read errors are reported as a null line through the normal callback, not through
            // onFailure.
            callback.run(null);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * A null input stays null, so a missing H1 line passes through unchanged.
     */
    private String trimFileName(final String text) {
        if (text == null) {
            return null;
        }

        final String trimmed = text.trim();

        // Case-insensitive match on the full name: "FOO.M adds numbers" for foo.m becomes "adds
        // numbers".
        if (trimmed.toUpperCase().startsWith(fFile.getName().toUpperCase())) {
            return trimmed.substring(fFile.getName().length()).trim();
        }

        int extensionIndex = fFile.getName().lastIndexOf('.');
        // An index above zero skips names with no dot and names that begin with a dot.
        if (extensionIndex > 0) {
            final String handle = fFile.getName().substring(0, extensionIndex);
            if (trimmed.toUpperCase().startsWith(handle.toUpperCase())) {
                // Keeps signature-style lines: "foo(x) adds" is not trimmed, while "FOO adds
                // numbers" becomes "adds numbers".
                if (!trimmed.substring(handle.length()).trim().startsWith("(")) {
                    return trimmed.substring(handle.length()).trim();
                }
            }
        }

        // Unmatched lines are returned as originally read, without the outer trim.
        return text;
    }
}
