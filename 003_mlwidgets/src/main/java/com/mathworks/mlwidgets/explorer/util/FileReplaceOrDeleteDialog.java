/*
 * Shows a non-modal yes/no confirmation before a file or folder is deleted, recycled, or
 * overwritten by a copy, move or archive extraction, and reports the user's choice through a
 * callback. showDialog builds the dialog on the event dispatch thread. It picks a title and prompt
 * from the transfer type and whether the source is a folder, adds a panel describing the affected
 * entries, then a button bar. Each button stores its Result in a Holder shared with a window
 * listener and then disposes the dialog. The listener passes the held value to the caller's
 * ParameterRunnable when the window closes.
 */
package com.mathworks.mlwidgets.explorer.util;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jidesoft.swing.MultilineLabel;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.model.table.SizeColumn;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.SystemServices;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Confirmation dialog displayed when copy/move/delete operation needs user approval.
 */
public class FileReplaceOrDeleteDialog
{
    /**
     * This enumeration contains values that are output when user clicks a button of confirmation dialog
     */
    public enum Result
    {
        /**
         * YES and NO answer for the current entry only; YES_TO_ALL and CANCEL are offered only
         * when showDialog is called with multiple set.
         */
        YES,
        YES_TO_ALL,
        NO,
        CANCEL
    }

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private FileReplaceOrDeleteDialog()
    {
    }


    /**
     * Create and show FileReplaceOrDeleteDialog with given parameters, and
     * call callback method args.run when the dialog is closed, with the pressed button
     * as parameter.
     * @param source Source file/folder.
     * @param destination Destination file/folder.
     * @param multiple <code>true</code> if multiple files are deleted/replaced with one result.
     * @param transferType Type of file transfer action.
     * @param args Callback method.
     */
    public static void showDialog(final Component parent,
                                  final ExtensionRegistry extensions,
                                  final FileSystemEntry source,
                                  final FileSystemEntry destination,
                                  final boolean multiple,
                                  final UiFileTransferType transferType,
                                  final ParameterRunnable<Result> args)
    {
        // Swing components must be created and shown on the event dispatch thread, so the whole
        // build runs inside this Runnable whatever thread the caller is on.
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                final boolean folder = source.isFolder();

                final String title;
                // Delete and recycle share the delete title; every other transfer type gets the
                // replace title. The key suffix follows the source, e.g. deleting a folder looks
                // up deleteconfirm.title.folder.
                if (transferType == UiFileTransferType.DELETE || transferType == UiFileTransferType.RECYCLE_OR_TRASH) {
                    title = ExplorerResources.getString("deleteconfirm.title." + (folder ? "folder" : "file"));
                } else {
                    title = ExplorerResources.getString("replaceconfirm.title." + (folder ? "folder" : "file"));

                }

                // With no parent the shared root frame is used. Otherwise the nearest frame above
                // the parent, passing through any dialog to its owner.
                final Frame parentFrame = parent == null ?
                        MJOptionPane.getRootFrame() : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);

                // Non-modal, so run() returns as soon as the dialog is shown. The caller learns
                // the choice only through the callback passed as args.
                final MJDialog dlg = new MJDialog(parentFrame, title, false);
                dlg.setName("FileReplaceOrDeleteDialog");

                // The dialog grid has two columns. Column 0 holds the question icon at row 0 and a
                // stretching spacer over rows 1 and 2. Column 1 holds the prompt at row 0, the
                // details at row 1 and the buttons at row 2. One GridBagConstraints is reused, so
                // any field changed for one component must be reset before the next is added.
                final GridBagConstraints gbc = new GridBagConstraints();
                dlg.setLayout(new GridBagLayout());
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.fill = GridBagConstraints.NONE;
                gbc.insets = new Insets(16, 14, 0, 14);
                dlg.add(new MJLabel(DialogIcon.QUESTION_32x32.getIcon()), gbc);
                gbc.gridy++;
                gbc.gridheight = 2;
                gbc.fill = GridBagConstraints.VERTICAL;
                gbc.weighty = 1.0;
                dlg.add(new MJPanel(), gbc); //create a spacer for icon to occupy the full height
                gbc.gridheight = 1;

                gbc.gridy = 0;
                gbc.gridx = 1;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0;
                gbc.weighty = 0.0;
                // From here on gbc places column 1; weightx 1.0 lets that column take the extra
                // width.
                gbc.insets = new Insets(0, 0, 0, 10);

                // Only a folder being copied or moved gets the short text-only form; a folder
                // being deleted, or a file in any transfer, falls through to the entry panel.
                final boolean folderTransferDialog = folder && (transferType == UiFileTransferType.MOVE || transferType == UiFileTransferType.COPY);

                if (folderTransferDialog) {
                    // The prompt names the destination when there is one, otherwise the source.
                    dlg.add(new MJLabel(transferType.getConfirmPromptText(destination == null ? source.getName() : destination.getName(), folder)), gbc);
                    gbc.gridy++;
                    gbc.insets = new Insets(0, 0, 24, 10);
                    final String actionVerb;
                    if (transferType == UiFileTransferType.MOVE) {
                        actionVerb = "move";
                    } else {
                        actionVerb = "copy";
                    }
                    // The detail key ends in the verb, e.g. replaceconfirm.detail.folder.move.
                    dlg.add(new MultilineLabel(ExplorerResources.getString("replaceconfirm.detail.folder." + actionVerb)), gbc);
                } else {
                    // The inner panel has its own grid: column 0 for file icons, column 1 for
                    // size, name and date rows. gbcIn starts with a two-column span for heading
                    // rows.
                    final MJPanel panel = new MJPanel(new GridBagLayout());
                    final GridBagConstraints gbcIn = new GridBagConstraints();

                    dlg.add(new MJLabel(transferType.getConfirmPromptText(destination == null ? source.getName() : destination.getName(), folder)), gbc);
                    gbc.gridy++;
                    gbc.insets = new Insets(0, 0, 24, 10);

                    gbcIn.gridx = 0;
                    gbcIn.gridy = 0;
                    gbcIn.gridwidth = 2;
                    gbcIn.insets = new Insets(4, 4, 4, 4);
                    gbcIn.fill = GridBagConstraints.HORIZONTAL;
                    gbcIn.weightx = 1.0;

                    if (transferType == UiFileTransferType.DELETE || transferType == UiFileTransferType.RECYCLE_OR_TRASH) {
                        // Delete layout: the icon sits in column 0 from row 1, spanning two rows.
                        // The name, size and modified date then fill column 1 at rows 2, 3 and 4.
                        gbcIn.gridy++;
                        // This part builds the message showing what is to be deleted
                        gbcIn.gridwidth = 1;
                        gbcIn.insets = new Insets(4, 20, 4, 4);
                        gbcIn.anchor = GridBagConstraints.WEST;
                        gbcIn.gridheight = 2;
                        panel.add(UiFileSystemUtils.createIconLabel(source, extensions), gbcIn);
                        // Text rows use tight 1-pixel insets; only the icon is indented 20 pixels
                        // from the left.
                        gbcIn.insets = new Insets(1, 1, 1, 1);
                        gbcIn.gridheight = 1;
                        gbcIn.gridx = 1;
                        gbcIn.gridy++;
                        panel.add(new MJLabel(source.getName()), gbcIn);
                        gbcIn.gridy++;
                        // The size text is the value the explorer's size column would show for
                        // this entry.
                        panel.add(new MJLabel(new SizeColumn(extensions).getColumn().getValue(source).toString()), gbcIn);
                        gbcIn.gridy++;
                        // The date comes from a fresh entry looked up by location in the source's
                        // own file system. If that lookup throws IOException, the date row is left
                        // out and the dialog still appears.
                        try {
                            panel.add(new MJLabel(MessageFormat.format(ExplorerResources.getString("replaceconfirm.label.modified"),
                                    SystemServices.formatDateTime(source.getSystem().getEntry(source.getLocation()).getDateModified()))), gbcIn);
                        } catch (IOException ignored) {
                        }
                    } else {
                        // This part builds the message showing which files are conflicting
                        panel.add(new MJLabel(ExplorerResources.getString("replaceconfirm.label.existingfile")), gbcIn);
                        // Replace layout: the heading is at row 0 spanning both columns. The
                        // existing file's icon covers rows 1-2, with its size at row 1 and date at
                        // row 2. The new-file heading is at row 3. The new file's icon covers rows
                        // 4-5, with its size at row 4 and date at row 5.
                        gbcIn.gridy++;
                        gbcIn.gridwidth = 1;
                        gbcIn.insets = new Insets(4, 20, 4, 4);
                        gbcIn.anchor = GridBagConstraints.WEST;
                        gbcIn.gridheight = 2;
                        panel.add(UiFileSystemUtils.createIconLabel(destination, extensions), gbcIn);
                        gbcIn.insets = new Insets(1, 1, 1, 1);
                        gbcIn.gridheight = 1;
                        gbcIn.gridx = 1;
                        panel.add(new MJLabel(new SizeColumn(extensions).getColumn().getValue(destination).toString()), gbcIn);
                        gbcIn.gridy++;
                        try {
                            // With no destination entry the existing-file date row is skipped.
                            if (destination != null) {
                                panel.add(new MJLabel(MessageFormat.format(ExplorerResources.getString("replaceconfirm.label.modified"),
                                        SystemServices.formatDateTime(destination.getSystem().getEntry(destination.getLocation()).getDateModified()))), gbcIn);
                            }
                        } catch (IOException ignored) {
                        }
                        gbcIn.gridy++;
                        // Headings start back at column 0 and span both columns, so gridx and
                        // gridwidth must be reset after the icon rows changed them.
                        gbcIn.gridx = 0;
                        gbcIn.gridwidth = 2;
                        gbcIn.insets = new Insets(4, 1, 4, 1);
                        panel.add(new MJLabel(ExplorerResources.getString("replaceconfirm.label.newfile")), gbcIn);
                        gbcIn.insets = new Insets(1, 1, 1, 1);
                        gbcIn.gridy++;
                        gbcIn.gridwidth = 1;
                        gbcIn.gridheight = 2;
                        gbcIn.insets = new Insets(4, 20, 4, 4);
                        panel.add(UiFileSystemUtils.createIconLabel(source, extensions), gbcIn);
                        gbcIn.insets = new Insets(1, 1, 1, 1);
                        gbcIn.gridheight = 1;
                        gbcIn.gridx = 1;
                        panel.add(new MJLabel(new SizeColumn(extensions).getColumn().getValue(source).toString()), gbcIn);
                        gbcIn.gridy++;
                        try {
                            // The new file's date row depends on the transfer type; a failed
                            // lookup again just omits the row.
                            checkFileTypeAndCreateLabel(panel, gbcIn, transferType, source);
                        } catch (IOException ignored) {

                        }

                    }

                    // The whole entry panel occupies row 1 of column 1, under the prompt.
                    dlg.add(panel, gbc);
                }
                // Reset before any button exists, so a dialog shut from its title bar reports NO.
                // Each dialog has its own holder, so no other dialog's answer can leak into this one.
                final Holder<Result> result = new Holder<Result>();
                result.set(Result.NO);
                // Create dismiss buttons for dialog
                final MJButton yesButton = createDismissButton(dlg, ExplorerResources.getString("button.yes"), result, Result.YES);
                yesButton.setName("YesButton");
                final MJButton noButton = createDismissButton(dlg, ExplorerResources.getString("button.no"), result, Result.NO);
                noButton.setName("NoButton");

                final JPanel buttonPanel;
                // With multiple set, the bar shows Yes, Yes to All, No and Cancel in that order;
                // otherwise only Yes and No.
                if (multiple) {
                    final MJButton yestoallButton = createDismissButton(dlg, ExplorerResources.getString("button.yestoall"), result, Result.YES_TO_ALL);
                    yestoallButton.setName("YesToAllButton");
                    final MJButton cancelButton = createDismissButton(dlg, ExplorerResources.getString("button.cancel"), result, Result.CANCEL);
                    cancelButton.setName("CancelButton");
                    buttonPanel = ButtonBarFactory.buildRightAlignedBar(yesButton, yestoallButton, noButton, cancelButton);
                } else {
                    buttonPanel = ButtonBarFactory.buildRightAlignedBar(yesButton,noButton);
                }

                // Buttons go in row 2 of column 1, below the details.
                gbc.gridy++;
                gbc.insets = new Insets(0, 0, 10, 10);
                dlg.add(buttonPanel, gbc);

                dlg.pack();
                dlg.pack();
                // Size is settled by pack before positioning, so the placement inside the parent
                // frame uses the dialog's final bounds; resizing is then turned off.
                WindowUtils.setChildLocationWithinParent(parentFrame, dlg);
                dlg.setResizable(false);
                WindowUtils.ensureOnSingleScreen(dlg);
                dlg.show();
                // The listener is attached after show(), which for this non-modal dialog returns
                // at once. Close events are dispatched later on this same thread, after run()
                // finishes, so none is missed.
                dlg.addWindowListener(new ConfirmationDialogListener(args, result));
            }
        });
    }

    /**
     * Adds the modified-date label for the new file to panel at the current gbcIn cell. For
     * EXTRACT_ARCHIVE the entry is looked up by location through RealFileSystem.getInstance(); for
     * other types it goes through the source's own file system. Any IOException from the lookup
     * propagates to the caller, and then no label is added.
     */
    public static void checkFileTypeAndCreateLabel(MJPanel panel, GridBagConstraints gbcIn, UiFileTransferType transferType, FileSystemEntry source) throws IOException {
        if (transferType == UiFileTransferType.EXTRACT_ARCHIVE) {
            final FileLocation sourceLoc = source.getLocation();
            String modifiedString = SystemServices.formatDateTime(RealFileSystem.getInstance().getEntry(sourceLoc).getDateModified());
            String formatModified = MessageFormat.format(ExplorerResources.getString("replaceconfirm.label.modified"), modifiedString);
            MJLabel modifiedLabel = new MJLabel(formatModified);
            panel.add(modifiedLabel, gbcIn);
        } else {
            panel.add(new MJLabel(MessageFormat.format(ExplorerResources.getString("replaceconfirm.label.modified"),
                    SystemServices.formatDateTime(source.getSystem().getEntry(source.getLocation()).getDateModified()))), gbcIn);

        }

    }


    /**
     * Builds one button that records bttnValue in the shared holder and then closes the dialog.
     * The value must be set before dispose, because disposing fires windowClosed, and that handler
     * reads the holder to call back.
     */
    private static MJButton createDismissButton(final MJDialog dlg,
                                          final String label,
                                          final Holder<Result> output,
                                          final Result bttnValue)
    {
        final MJButton button = new MJButton(label);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent)
            {
                output.set(bttnValue);
                dlg.setVisible(false);
                dlg.dispose();
            }
        });
        return button;
    }

    /**
     * Bridges window events to the caller's callback, passing the Result held when the window
     * closes.
     */
    private static class ConfirmationDialogListener extends WindowAdapter
    {
        private final ParameterRunnable<Result> fOutput;
        private final Holder<Result> fResult;

        ConfirmationDialogListener(ParameterRunnable<Result> output, Holder<Result> result)
        {
            fOutput = output;
            fResult = result;
        }

        @Override
        public void windowClosing(WindowEvent windowEvent)
        {
            // Reports whatever fResult holds at close time. That is NO unless a button set it.
            fOutput.run(fResult.get());
        }
        
		/**
		 * Runs after dispose, which is how each dismiss button ends the dialog; by then the button
		 * has already stored its Result.
		 */
		@Override
		public void windowClosed(WindowEvent windowEvent)
		{
		    fOutput.run(fResult.get());
		}
    }
}
