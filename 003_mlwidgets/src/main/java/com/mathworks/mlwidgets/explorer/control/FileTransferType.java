/*
 * Lists the transfer kinds that FileTransfer handles. Each kind builds its own confirmation prompt
 * text and says whether it counts as a copy. Delete and recycle prompts are chosen by platform.
 * All other kinds get a replace prompt that names the existing item.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.util.PlatformInfo;

import java.text.MessageFormat;

public enum FileTransferType {
    MOVE,
    COPY,
    UPDATE_ARCHIVE,
    DELETE,
    RECYCLE_OR_TRASH;

    public String getConfirmPromptText(String name, boolean isDirectory) {
        if (this == FileTransferType.DELETE || this == FileTransferType.RECYCLE_OR_TRASH) {
            // Trash on the Mac uses the delete prompt. Windows and Unix have separate recycle
            // prompts. The name argument is not used in these prompts.
            String promptType = this == FileTransferType.DELETE || PlatformInfo.isMacintosh() ? "deleteconfirm.prompt" :
                                    (PlatformInfo.isWindows() ? "recycleconfirm.prompt.win" : "recycleconfirm.prompt.unix");
            String elementType = isDirectory ? "confirm.folder" : "confirm.file";
            return MessageFormat.format(
                    ExplorerResources.getString(promptType),
                    ExplorerResources.getString(elementType)
            );
        }

        final String template = isDirectory ? "replaceconfirm.prompt.folder" : "replaceconfirm.prompt.file";
        // For a replace prompt, UPDATE_ARCHIVE describes the existing item as an archive, and
        // every other kind describes it as a folder.
        final String existingElementType = ExplorerResources.getString(this == UPDATE_ARCHIVE ? "confirm.archive" : "confirm.folder");
        return MessageFormat.format(
                ExplorerResources.getString(template),
                existingElementType,
                name
        );
    }

    /**
     * UPDATE_ARCHIVE counts as a copy, so it gets the same destination and same-folder naming
     * handling as COPY.
     */
    public boolean isCopy() {
        return this == COPY || this == UPDATE_ARCHIVE;
    }
}
