// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import com.mathworks.util.ExtendedIterable;

/**
 * What an action needs selected: the entries given are those of the selection that the action's
 * provider applies to. "OR_CURRENT_LOCATION" modes also run with nothing selected, on the folder.
 */
public enum SelectionMode {
    NOT_SELECTION_SENSITIVE(0, Integer.MAX_VALUE, Kind.ANY),
    CURRENT_LOCATION(0, 0, Kind.ANY),
    EXPLICIT_SINGLE_SELECTION(1, 1, Kind.ANY),
    EXPLICIT_SINGLE_FILE_SELECTION(1, 1, Kind.FILES),
    EXPLICIT_MULTIPLE_SELECTION(1, Integer.MAX_VALUE, Kind.ANY),
    EXPLICIT_MULTIPLE_FILE_SELECTION(1, Integer.MAX_VALUE, Kind.FILES),
    EXPLICIT_MULTIPLE_FOLDER_SELECTION(1, Integer.MAX_VALUE, Kind.FOLDERS),
    SINGLE_SELECTION_OR_CURRENT_LOCATION(0, 1, Kind.ANY),
    SINGLE_FOLDER_SELECTION_OR_CURRENT_LOCATION(0, 1, Kind.FOLDERS),
    MULTIPLE_SELECTION_OR_CURRENT_LOCATION(0, Integer.MAX_VALUE, Kind.ANY),
    MULTIPLE_FOLDER_SELECTION_OR_CURRENT_LOCATION(0, Integer.MAX_VALUE, Kind.FOLDERS);

    private enum Kind { ANY, FILES, FOLDERS }

    private final int fMin;
    private final int fMax;
    private final Kind fKind;

    SelectionMode(int min, int max, Kind kind) {
        fMin = min;
        fMax = max;
        fKind = kind;
    }

    public boolean allowInvocation(ExtendedIterable<FileSystemEntry> relevantSelection) {
        if (this == NOT_SELECTION_SENSITIVE) {
            return true;
        }
        int count = 0;
        for (FileSystemEntry entry : relevantSelection) {
            if (entry == null) {
                continue;
            }
            count++;
            if (count > fMax) {
                return false;
            }
            if ((fKind == Kind.FILES && entry.isFolder()) || (fKind == Kind.FOLDERS && !entry.isFolder())) {
                return false;
            }
        }
        return count >= fMin;
    }

    public boolean allowOnContextMenu(ExtendedIterable<FileSystemEntry> relevantSelection) {
        return allowInvocation(relevantSelection);
    }
}
