/*
 * Maps a file that is not a directory to an archive kind by its extension, and supplies the
 * command names that ArchiveUtils evaluates to build or unpack that kind.
 */
package com.mathworks.mlwidgets.explorer.archive;

import com.mathworks.matlab.api.explorer.FileWithAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Enumeration with information needed to create or extract an archive.
 */
public enum ArchiveType {
    TAR("tar", "untar", ".tar"),
    /**
     * Shares the tar and untar commands with TAR; only the list of extensions differs.
     */
    COMPRESSED_TAR("tar", "untar", ".tar.gz", ".tgz"),
    ZIP("zip", "unzip", ".zip");

    private final String fExtractCommand;
    private final String fCreateCommand;
    private final List<String> fExtensions;

    private ArchiveType(String createCommand, String extractCommand, String... extensions) {
        fCreateCommand = createCommand;
        fExtractCommand = extractCommand;
        fExtensions = new ArrayList<String>(Arrays.asList(extensions));
    }

    public String getCreateCommand() {
        return fCreateCommand;
    }

    public String getExtractCommand() {
        return fExtractCommand;
    }

    /**
     * Returns a new array on each call, so callers cannot change the stored extension list through
     * it.
     */
    public String[] getExtensions() {
        return fExtensions.toArray(new String[fExtensions.size()]);
    }

    /**
     * Checks the constants in declaration order and returns the first whose extensions match;
     * returns null for a directory or an unmatched extension.
     */
    public static ArchiveType get(FileWithAttributes file) {
        if (!file.isDirectory()) {
            for (ArchiveType type : values()) {
                if (file.checkExtension(type.getExtensions())) {
                    return type;
                }
            }
        }

        return null;
    }
}
