/*
 * Maps a file entry to the archive format its extension names, together with the command names
 * used to create and extract that format.
 */
package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum ArchiveType {
    TAR("tar", "untar", ".tar"),
    COMPRESSED_TAR("tar", "untar", ".tar.gz", ".tgz"),
    ZIP("zip", "unzip", ".zip");

    private final String fExtractCommand;
    private final String fCreateCommand;
    private final List<String> fExtensions;

    /**
     * Arguments come create-command first, then extract-command, the reverse of the field
     * declaration order.
     */
    ArchiveType(final String createCommand, final String extractCommand, final String... extensions) {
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

    public String[] getExtensions() {
        return fExtensions.toArray(new String[fExtensions.size()]);
    }

    /**
     * Folders never match. Otherwise the types are tried in declaration order and the first whose
     * extensions fit wins; null means the entry is not an archive.
     */
    public static ArchiveType get(final FileSystemEntry entry) {
        if (!entry.isFolder()) {
            for (final ArchiveType type : ArchiveType.values()) {
                if (entry.getLocation().checkExtension(type.getExtensions())) {
                    return type;
                }
            }
        }
        return null;
    }
}
