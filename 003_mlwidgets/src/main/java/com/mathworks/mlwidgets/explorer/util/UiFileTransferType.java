/*
 * Enumerates the kinds of transfer that UiFileTransfer runs and turns each one into the wording
 * for its confirmation prompt and its error dialog. isCopy groups COPY, UPDATE_ARCHIVE and
 * EXTRACT_ARCHIVE so they share the copy handling, and isDeleteOrRecycle groups the two removal
 * kinds. Each piece of text is an ExplorerResources string whose MessageFormat placeholders are
 * filled with a type word and, where needed, the item name.
 */
package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Type of transfer to be done in UiFileTransfer*/
public enum UiFileTransferType {
    MOVE(),
    COPY(),
    UPDATE_ARCHIVE(),
    EXTRACT_ARCHIVE(),
    DELETE(),
    RECYCLE_OR_TRASH();

    /** returns the text of what is being asked when
     * prompting for confirmation for the overwrite or
     * delete.
     */
    public String getConfirmPromptText(String nameOfItemToTransfer, boolean isSourceFileFolder) {
        // Removal prompts fill a single placeholder with the file or folder word, so
        // nameOfItemToTransfer is not used in this branch.
        if (this == UiFileTransferType.DELETE || this == UiFileTransferType.RECYCLE_OR_TRASH) {

            String deletePromptKey = null;
            // DELETE and Mac trash share the delete prompt, while recycling elsewhere picks a
            // platform wording; for example, RECYCLE_OR_TRASH on Linux gives
            // recycleconfirm.prompt.unix.
            if (this == DELETE) {
                deletePromptKey = "deleteconfirm.prompt";
            } else if(PlatformInfo.isMacintosh()) {
                deletePromptKey = "deleteconfirm.prompt";
            } else if (PlatformInfo.isWindows()) {
                deletePromptKey = "recycleconfirm.prompt.win";
            } else {
                deletePromptKey = "recycleconfirm.prompt.unix";
            }

            String deleteTypeKey = isSourceFileFolder ? "confirm.folder" :
                                                        "confirm.file";
            return  MessageFormat.format(
                            ExplorerResources.getString(deletePromptKey),
                            ExplorerResources.getString(deleteTypeKey));
        }

        // The prompt key depends on whether the source is a folder, but the type word is the
        // archive word only for UPDATE_ARCHIVE and the folder word for every other type, MOVE and
        // COPY included; it fills the first placeholder and the item name fills the second.
        String overWritePromptPropKey = isSourceFileFolder ?
                                        "replaceconfirm.prompt.folder" :
                                        "replaceconfirm.prompt.file";
        String overWriteTypeKey = (this == UiFileTransferType.UPDATE_ARCHIVE) ?
                                  "confirm.archive" :
                                  "confirm.folder";
        return MessageFormat.format(
                        ExplorerResources.getString(overWritePromptPropKey),
                        ExplorerResources.getString(overWriteTypeKey),
                        nameOfItemToTransfer);
    }

    /** Is this a copy, as opposed to move. (copy, update and extract are all treated
     * as copies, although they do slightly different things.) */
    public boolean isCopy() {
        return (this == UiFileTransferType.COPY) ||
               (this == UiFileTransferType.UPDATE_ARCHIVE) ||
               (this == UiFileTransferType.EXTRACT_ARCHIVE);
    }

    /**
     * UiFileTransfer uses this to choose between FileSystemUtils.delete and the move or copy
     * transaction.
     */
    public boolean isDeleteOrRecycle() {
      return (this == UiFileTransferType.DELETE) || (this == UiFileTransferType.RECYCLE_OR_TRASH);
    }

    /** Shows an error dialog on the event dispatch thread when an unspecified error occurs
     * on a move, delete or copy.
     */
    public void showError(final Component parent, final FileSystemEntry sourceFile) {
        // The name is resolved before the hand-off, using the underlying entry when sourceFile is
        // a mount point.
        final String sourceFileName = VirtualFileSystem.getUnderlyingEntryIfMountPoint(sourceFile).getName();
        // UiFileTransfer calls this from its worker thread, so the dialog is built on the event
        // dispatch thread.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // title holds a resource key that is looked up only when the dialog is shown,
                // while message is resolved straight away.
                String title;
                String message;
                if (isCopy()) {
                    // EXTRACT_ARCHIVE is tested first because isCopy is also true for it;
                    // UPDATE_ARCHIVE falls through to the folder or file copy wording.
                    if (UiFileTransferType.this == UiFileTransferType.EXTRACT_ARCHIVE) {
                        title = "extract.error.title";
                        message = ExplorerResources.getString("extract.error");
                        message = MessageFormat.format(message, sourceFileName);
                    } else if (sourceFile.isFolder()) {
                        title = "copydir.error.title";
                        message = ExplorerResources.getString("copydir.error");
                        message = MessageFormat.format(message, sourceFileName);
                    } else {
                        title = "copyfile.error.title";
                        message = ExplorerResources.getString("copyfile.error");
                        message = MessageFormat.format(message, sourceFileName);
                    }
                } else if (isDeleteOrRecycle()) {
                    title = "delete.error.title";
                    message = ExplorerResources.getString("delete.error");
                    message = MessageFormat.format(message, sourceFileName);
                } else if (UiFileTransferType.this == UiFileTransferType.MOVE) {
                    title = "move.error.title";
                    message = ExplorerResources.getString("move.error");
                    message = MessageFormat.format(message, sourceFileName);
                } else {
                    // Each of the six constants matches one of the branches above, so this is
                    // reached only by a type that none of those branches handles.
                    throw new IllegalArgumentException("Unhandled transfer type: " + UiFileTransferType.this);
                }
                // The dialog is owned by the root window of parent rather than by parent itself.
                MJOptionPane.showMessageDialog(
                        SwingUtilities.getRoot(parent),
                        message,
                        ExplorerResources.getString(title),
                        JOptionPane.ERROR_MESSAGE);
                }
        });
    }
}
