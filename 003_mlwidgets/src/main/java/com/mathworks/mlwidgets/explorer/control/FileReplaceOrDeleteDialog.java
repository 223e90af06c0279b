/*
 * Builds and shows a modeless Swing dialog asking whether to replace a file or folder during a
 * copy or move, or whether to delete one, and reports the choice through a callback. showDialog
 * does all its work on the event dispatch thread: it picks a title from the transfer type and
 * whether the source is a folder, lays out an icon column and a text column, and adds buttons made
 * by createDismissButton. Those buttons share one Holder with the dialog; each one stores its
 * Result, then hides and disposes the dialog, and disposal fires the window listener that passes
 * the stored value to the caller's runnable. The callback runs once the dialog is closed, not when
 * showDialog returns.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jidesoft.swing.MultilineLabel;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.mlwidgets.explorer.DocumentTableColumns;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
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
import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A dialog that asks the user to confirm replacing or deleting a file.  The dialog is shown on the event dispatch
 * thread, and the user's choice is passed to the output once the dialog is closed.
 */
public class FileReplaceOrDeleteDialog {

    /**
     * YES_TO_ALL and CANCEL can only be chosen when showDialog is called with argMultiple true.
     */
    public enum Result {YES, YES_TO_ALL, NO, CANCEL}

    /**
     * No instances are needed; everything goes through the static showDialog.
     */
    private FileReplaceOrDeleteDialog() {
        super();
    }

    /**
     * Returns at once; the choice arrives later through argOutput on the event dispatch thread.
     * argDestination is read only for copy and move of a file, to show the existing file's
     * details.
     */
    public static void showDialog(final Component parent,
                                  final File argSource,
                                  final File argDestination,
                                  final boolean argMultiple,
                                  final FileTransferType argTransferType,
                                  final ParameterRunnable<Result> argOutput) {
        // All Swing components must be built on the event dispatch thread, so the whole layout is
        // wrapped here and may run after this call returns.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                boolean fromIsFolder = argSource.isDirectory();
                String title;
                // Delete and recycle-or-trash share the delete titles; every other transfer type
                // gets a replace title.
                if (argTransferType == FileTransferType.DELETE
                    || argTransferType == FileTransferType.RECYCLE_OR_TRASH)
                    title = ExplorerResources.getString(fromIsFolder ? "deleteconfirm.title.folder" : "deleteconfirm.title.file");
                else
                    title = ExplorerResources.getString(fromIsFolder ? "replaceconfirm.title.folder" : "replaceconfirm.title.file");

                // The owner is the nearest frame above the parent, passing through any dialog to
                // its owner. The dialog is modeless, so show() does not block.
                final MJDialog dialog = new MJDialog(
                        (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent),
                        title, false);
                // One set of constraints is reused for every cell; each block below resets the
                // fields it relies on, so changing their order changes the layout.
                GridBagConstraints dialogConstraints = new GridBagConstraints();
                dialog.setLayout(new GridBagLayout());

                    //QuestionIcon in new line
                    dialogConstraints.gridx = 0;
                    dialogConstraints.gridy = 0;
                    dialogConstraints.fill = GridBagConstraints.NONE;
                    dialogConstraints.insets = new Insets(16,14,0,14);
                    dialog.add(new MJLabel(DialogIcon.QUESTION_32x32.getIcon()), dialogConstraints);

                    //We need something to glue the icon to the top of the dialog; that'll be a panel;
                    dialogConstraints.gridy++;
                    dialogConstraints.gridheight = 2;
                    dialogConstraints.fill = GridBagConstraints.BOTH;
                    dialogConstraints.weighty = 1.0;
                    // An empty panel below the icon spans two rows and takes all extra vertical
                    // space, keeping the icon at the top.
                    dialog.add(new MJPanel(), dialogConstraints);

                //Now the text is what the confirm question is:
                dialogConstraints.gridheight = 1;
                // Switches to column 1 with weighty back to 0, so the text rows stay their natural
                // height and only the filler grows.
                dialogConstraints.gridy = 0;
                dialogConstraints.gridx = 1;
                dialogConstraints.fill = GridBagConstraints.HORIZONTAL;
                dialogConstraints.weightx = 1.0;
                dialogConstraints.weighty = 0;
                dialogConstraints.insets = new Insets(0,0,0,10);


                  // A folder being copied or moved gets a general explanation instead of per-file
                  // details.
                  if (fromIsFolder && (argTransferType == FileTransferType.MOVE || argTransferType == FileTransferType.COPY)) {
                        dialog.add(new MJLabel(argTransferType.getConfirmPromptText(argSource.getName(), fromIsFolder)), dialogConstraints);

                        dialogConstraints.gridy++;
                        dialogConstraints.insets = new Insets(0,0,24,10);

                        String transferType;
                        if (argTransferType == FileTransferType.MOVE)
                            transferType = "move";
                        else
                            transferType = "copy";

                        // The resource key ends in ".move" or ".copy", matching the transfer type.
                        dialog.add(new MultilineLabel(ExplorerResources.getString("replaceconfirm.detail.folder" + "." + transferType)), dialogConstraints);
                    }

                  else {
                        final MJPanel textPanel = new MJPanel(new GridBagLayout());
                        // Four or more pattern letters select the full form, so the weekday and
                        // month are written out in full, followed by a 12-hour time with AM/PM.
                        DateFormat df = new SimpleDateFormat("EEEEEEEEEEEEE, MMMMMMMMMMMMM dd, yyyy, h:mm:ss a");
                        GridBagConstraints subConstraints = new GridBagConstraints();
                        Document sourceDoc = DocumentManager.retrieveDocument(argSource);

                        dialog.add(new MJLabel(argTransferType.getConfirmPromptText(argSource.getName(), fromIsFolder)), dialogConstraints);

                        dialogConstraints.gridy++;
                        dialogConstraints.insets = new Insets(0, 0, 24, 10);
                        subConstraints.gridx = 0;
                        subConstraints.gridy = 0;
                        subConstraints.gridwidth = 2;
                        subConstraints.insets = new Insets(4, 4, 4, 4);
                        subConstraints.fill = GridBagConstraints.HORIZONTAL;
                        subConstraints.weightx = 1;

                        // Copy and move show the existing and the new file; delete shows only the
                        // source.
                        if (argTransferType != FileTransferType.DELETE &&
                                argTransferType != FileTransferType.RECYCLE_OR_TRASH) {
                            Document destDoc = DocumentManager.retrieveDocument(argDestination);

                            textPanel.add(new MJLabel(ExplorerResources.getString("replaceconfirm.label.existingfile")), subConstraints);

                            // Fill the panel with data.
                            subConstraints.gridy++;
                            subConstraints.gridwidth = 1;
                            subConstraints.insets = new Insets(4, 20, 4, 4);
                            subConstraints.anchor = GridBagConstraints.WEST;
                            subConstraints.gridheight = 2;
                            // The icon spans two rows so the size and the modified date line up
                            // beside it.
                            textPanel.add(new MJLabel(destDoc.getIcon()), subConstraints);
                            subConstraints.insets = new Insets(1, 1, 1, 1);
                            subConstraints.gridheight = 1;
                            subConstraints.gridx = 1;
                            // Uses the file table's size column to format the size the same way
                            // the table shows it.
                            textPanel.add(new MJLabel(DocumentTableColumns.SIZE.getColumn().getValue(destDoc).toString()), subConstraints);
                            subConstraints.gridy++;
                            textPanel.add(new MJLabel(MessageFormat.format(ExplorerResources.getString("replaceconfirm.label.modified"), df.format(destDoc.getDateModified()))), subConstraints);

                            // Returns to column 0 at full width for the "new file" heading.
                            subConstraints.gridy++;
                            subConstraints.gridx = 0;
                            subConstraints.gridwidth = 2;
                            subConstraints.insets = new Insets(4, 1, 4, 1);
                            textPanel.add(new MJLabel(ExplorerResources.getString("replaceconfirm.label.newfile")), subConstraints);
                            subConstraints.insets = new Insets(1, 1, 1, 1);
                            subConstraints.gridy++;
                            subConstraints.gridwidth = 1;
                            subConstraints.gridheight = 2;
                            subConstraints.insets = new Insets(4, 20, 4, 4);
                            // The source document's rows mirror the destination's rows above them.
                            textPanel.add(new MJLabel(sourceDoc.getIcon()), subConstraints);
                            subConstraints.insets = new Insets(1, 1, 1, 1);
                            subConstraints.gridheight = 1;
                            subConstraints.gridx = 1;
                            textPanel.add(new MJLabel(DocumentTableColumns.SIZE.getColumn().getValue(sourceDoc).toString()), subConstraints);
                            subConstraints.gridy++;
                            textPanel.add(new MJLabel(MessageFormat.format(ExplorerResources.getString("replaceconfirm.label.modified"), df.format(sourceDoc.getDateModified()))), subConstraints);
                        } else {
                            // Row 0 is left empty here, so the icon starts at row 1.
                            subConstraints.gridy++;
                            subConstraints.gridwidth = 1;
                            subConstraints.insets = new Insets(4, 20, 4, 4);
                            subConstraints.anchor = GridBagConstraints.WEST;
                            subConstraints.gridheight = 2;
                            textPanel.add(new MJLabel(sourceDoc.getIcon()), subConstraints);
                            subConstraints.insets = new Insets(1, 1, 1, 1);
                            subConstraints.gridheight = 1;
                            subConstraints.gridx = 1;
                            subConstraints.gridy++;
                            // The name is shown only in the delete view, since the replace views
                            // name the file in their prompt.
                            textPanel.add(new MJLabel(argSource.getName()), subConstraints);
                            subConstraints.gridy++;
                            textPanel.add(new MJLabel(DocumentTableColumns.SIZE.getColumn().getValue(sourceDoc).toString()), subConstraints);
                            subConstraints.gridy++;
                            textPanel.add(new MJLabel(MessageFormat.format(ExplorerResources.getString("replaceconfirm.label.modified"), df.format(sourceDoc.getDateModified()))), subConstraints);
                        }

                        // The details panel sits in the same text column below the prompt, with a
                        // bottom gap before the buttons.
                        dialog.add(textPanel, dialogConstraints);
                    }

                //finally, the buttons panel
                final Holder<Result> output = new Holder<Result>();
                // NO is the value reported if the dialog closes without a button having set
                // another.
                output.set(Result.NO);
                MJButton yesButton = createDismissButton(dialog, ExplorerResources.getString("button.yes"), output,
                    Result.YES);
                MJButton noButton = createDismissButton(dialog, ExplorerResources.getString("button.no"), output,
                    Result.NO);

                JPanel buttonsPanel;

                // With several files pending, Yes to All and Cancel are added, in the order Yes,
                // Yes to All, No, Cancel.
                if (argMultiple)
                    buttonsPanel = ButtonBarFactory.buildRightAlignedBar(yesButton,
                        createDismissButton(dialog, ExplorerResources.getString("button.yestoall"), output,
                        Result.YES_TO_ALL), noButton,
                        createDismissButton(dialog, ExplorerResources.getString("button.cancel"), output,
                        Result.CANCEL));
                else
                    buttonsPanel = ButtonBarFactory.buildRightAlignedBar(yesButton, noButton);

                // The buttons take the row below the last text row, which differs between the
                // folder and file layouts.
                dialogConstraints.gridy++;
                dialogConstraints.insets = new Insets(0,0,10,10);
                dialog.add(buttonsPanel, dialogConstraints);

                // Sizing happens before centering, so the window is centered at its final size.
                dialog.pack();
                dialog.pack();
                WindowUtils.centerWindowOnScreen(dialog);
                dialog.setResizable(false);
                dialog.show();

                // The listener goes on after show; because the dialog is modeless, no button can
                // be pressed until this handler has run to completion on the same thread, so no
                // close is missed.
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        argOutput.run(output.get());
                    }
                });
            }
        });
    }

    /**
     * The returned button records argValue in the shared holder and closes the dialog.
     */
    private static MJButton createDismissButton(final MJDialog argDialog,
                                                String argLabel,
                                                final Holder<Result> argOutput,
                                                final Result argValue) {
        MJButton button = new MJButton(argLabel);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The value must be stored before dispose, because dispose fires the windowClosed
                // handler that reads it.
                argOutput.set(argValue);
                // Hiding and then disposing releases the window; disposal is what raises
                // windowClosed.
                argDialog.setVisible(false);
                argDialog.dispose();
            }
        });
        return button;
    }
}
