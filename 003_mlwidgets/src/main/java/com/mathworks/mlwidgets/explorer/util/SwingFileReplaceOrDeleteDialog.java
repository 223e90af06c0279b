/*
 * Builds and shows a non-modal Swing dialog that asks whether to replace or delete a file system
 * entry, and hands the user's answer to a callback. showDialog does all of its Swing work inside a
 * runnable for the event dispatch thread. It lays out an icon column, a prompt, and either a fixed
 * detail text (folder move or copy) or a panel of names, sizes and modification dates. Below these
 * sits a row of buttons. Each button writes its Result into a holder that a window listener
 * shares, then disposes the dialog; the listener passes the holder's value to the output callback
 * when the window closes.
 */
package com.mathworks.mlwidgets.explorer.util;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jidesoft.swing.MultilineLabel;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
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
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Only one instance exists; each dialog keeps its own result holder and output callback, so
 * several dialogs can be open at a time.
 */
public class SwingFileReplaceOrDeleteDialog implements FileReplaceOrDeleteDialog {
    /**
     * The constructor is private, so getInstance is the only place an instance is created.
     */
    private SwingFileReplaceOrDeleteDialog(){}

    /**
     * Stays null until the first call to getInstance creates it.
     */
    private static SwingFileReplaceOrDeleteDialog swingFileReplaceOrDeleteDialog;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SwingFileReplaceOrDeleteDialog getInstance() {
        if (swingFileReplaceOrDeleteDialog == null) {
            swingFileReplaceOrDeleteDialog = new SwingFileReplaceOrDeleteDialog();
        }
        return swingFileReplaceOrDeleteDialog;
    }

    /**
     * Returns without waiting for an answer: the dialog is not modal, and the Result arrives later
     * through output. A null destination makes the prompt use the source's name. A true multiple
     * adds Yes to All and Cancel buttons.
     */
    public void showDialog(final Component parent,
                            final FileSystemEntry source,
                            final FileSystemEntry destination,
                            final boolean multiple,
                            final UiFileTransferType transferType,
                            final ParameterRunnable<Result> output) {
        // Fetched before the runnable and captured by it; icon labels and size columns use it.
        final ExtensionRegistry extensions = ExplorerExtensionRegistry.getInstance();
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                final String title;
                // Picks the folder or file variant of the title and, for move or copy, switches
                // from the comparison panel to the folder detail text.
                final boolean folderDialog = source.isFolder();
                // DELETE and RECYCLE_OR_TRASH share the delete titles, and every other transfer
                // type gets the replace titles. For example, deleting a folder uses
                // "deleteconfirm.title.folder".
                if (transferType == UiFileTransferType.DELETE
                    || transferType == UiFileTransferType.RECYCLE_OR_TRASH) {
                    title = ExplorerResources.getString(folderDialog ? "deleteconfirm.title.folder" : "deleteconfirm.title.file");
                } else {
                    title = ExplorerResources.getString(folderDialog ? "replaceconfirm.title.folder" : "replaceconfirm.title.file");
                }
                // With no parent, the shared root frame is the owner; otherwise the nearest
                // frame above the parent, passing through any dialog to its owner.
                final Frame frame = parent == null ? MJOptionPane.getRootFrame() : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
                // The false argument makes the dialog non-modal, so the rest of this runnable
                // keeps going after show.
                final MJDialog dialog = new MJDialog(frame, title, false);
                dialog.setName("FileReplaceOrDeleteDialog");
                GridBagConstraints constraints = new GridBagConstraints();
                dialog.setLayout(new GridBagLayout());
                // Column 0, row 0 holds the question icon, with a 16-pixel top inset.
                constraints.gridx = 0;
                constraints.gridy = 0;
                constraints.fill = GridBagConstraints.NONE;
                constraints.insets = new Insets(16, 14, 0, 14);
                dialog.add(new MJLabel(DialogIcon.QUESTION_32x32.getIcon()), constraints);
                // An empty panel below the icon spans two rows and takes all the extra height
                // (vertical fill, weighty 1), which keeps the icon at the top.
                constraints.gridy++;
                constraints.gridheight = 2;
                constraints.fill = GridBagConstraints.VERTICAL;
                constraints.weighty = 1.0;
                dialog.add(new MJPanel(), constraints);
                // Switches to column 1 for the text. It fills horizontally with weightx 1 and
                // resets weighty, so the text rows do not stretch vertically.
                constraints.gridheight = 1;
                constraints.gridy = 0;
                constraints.gridx = 1;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                constraints.weightx = 1.0;
                constraints.weighty = 0;
                constraints.insets = new Insets(0, 0, 0, 10);
                String fileName="";
                // Only folder moves and copies get a prompt plus fixed detail text. Everything
                // else, including a folder delete, shows the comparison panel.
                if (folderDialog && (transferType == UiFileTransferType.MOVE || transferType == UiFileTransferType.COPY)){
                    // Prefers the destination's name; with no destination, the source's name is
                    // used.
                    if (destination == null){
                        fileName = source.getName();
                    }else{
                        fileName = destination.getName();
                    }
                    final MJLabel label = new MJLabel(transferType.getConfirmPromptText(fileName,folderDialog));
                    dialog.add(label, constraints);
                    constraints.gridy++;
                    constraints.insets = new Insets(0, 0, 24, 10);
                    // The resource key is completed from the transfer type: MOVE gives
                    // "replaceconfirm.detail.folder.move" and COPY gives
                    // "replaceconfirm.detail.folder.copy".
                    String groundTruthStringKey = "replaceconfirm.detail.folder.";
                    if (transferType == UiFileTransferType.MOVE){
                        groundTruthStringKey += "move";
                    }else{
                        groundTruthStringKey += "copy";
                    }
                    dialog.add(new MultilineLabel(ExplorerResources.getString(groundTruthStringKey)), constraints);
                } else {
                    // The comparison panel has its own grid. Its rows are counted separately from
                    // the dialog's rows.
                    final MJPanel comparisonPanel = new MJPanel(new GridBagLayout());
                    GridBagConstraints comparisonConstraints = new GridBagConstraints();
                    if (destination == null){
                        fileName = source.getName();
                    }else{
                        fileName = destination.getName();
                    }
                    final MJLabel label = new MJLabel(transferType.getConfirmPromptText(fileName,folderDialog));
                    dialog.add(label, constraints);
                    constraints.gridy++;
                    constraints.insets = new Insets(0, 0, 24, 10);
                    comparisonConstraints.gridx = 0;
                    comparisonConstraints.gridy = 0;
                    // Header labels span both columns of the comparison grid; the entry rows below
                    // them split into an icon column and a text column.
                    comparisonConstraints.gridwidth = 2;
                    comparisonConstraints.insets = new Insets(4,4,4,4);
                    comparisonConstraints.fill = GridBagConstraints.HORIZONTAL;
                    comparisonConstraints.weightx = 1.0;
                    // The condition is false for DELETE and RECYCLE_OR_TRASH and true for every
                    // other type. Replace cases show the existing entry and the new one; delete
                    // cases show only the source.
                    if (transferType == UiFileTransferType.DELETE?false:(transferType == UiFileTransferType.RECYCLE_OR_TRASH?false:true)){
                        comparisonPanel.add(new MJLabel(ExplorerResources.getString("replaceconfirm.label.existingfile")),
                                comparisonConstraints);
                        comparisonConstraints.gridy++;
                        comparisonConstraints.gridwidth = 1;
                        comparisonConstraints.insets = new Insets(4,20,4,4); //this creates the "file indentation"
                        comparisonConstraints.anchor = GridBagConstraints.WEST;
                        // The icon spans two rows so that the size and date labels in column 1 sit
                        // beside it. Traced: header at row 0, icon at rows 1–2, size at row 1,
                        // date at row 2.
                        comparisonConstraints.gridheight = 2;
                        comparisonPanel.add(UiFileSystemUtils.createIconLabel(destination,extensions),
                                comparisonConstraints);
                        comparisonConstraints.insets = new Insets(1, 1, 1, 1);
                        comparisonConstraints.gridheight = 1;
                        comparisonConstraints.gridx = 1;

                        // The size text is the value that a SizeColumn built on the same registry
                        // gives for the entry, converted with toString.
                        comparisonPanel.add(new MJLabel(new SizeColumn(extensions).
                                getColumn().getValue(destination).toString()),
                                comparisonConstraints);
                        comparisonConstraints.gridy++;
                        try{
                            // The date is read by asking the destination's own file system for a
                            // fresh entry at its location. The row is added only when a
                            // destination exists, and an IOException leaves just the date out.
                            if (destination != null){
                                comparisonPanel.add(new MJLabel(MessageFormat.format(ExplorerResources.getString("replaceconfirm.label.modified"),
                                        SystemServices.formatDateTime(destination.getSystem().getEntry(
                                        destination.getLocation()).getDateModified()))), comparisonConstraints);
                            }
                        }catch (IOException x) {
                            //no date to add
                        }
                        // The "new file" header returns to column 0 and spans both columns at row
                        // 3. The source's icon then takes rows 4–5, its size row 4 and its date
                        // row 5.
                        comparisonConstraints.gridy++;
                        comparisonConstraints.gridx = 0;
                        comparisonConstraints.gridwidth = 2;
                        comparisonConstraints.insets = new Insets(4,1,4,1);
                        comparisonPanel.add(new MJLabel(ExplorerResources.getString("replaceconfirm.label.newfile")),
                                comparisonConstraints);
                        comparisonConstraints.insets = new Insets(1, 1, 1, 1);
                        comparisonConstraints.gridy++;
                        comparisonConstraints.gridwidth = 1;
                        comparisonConstraints.gridheight = 2;
                        comparisonConstraints.insets = new Insets(4,20,4,4); //this creates the "file indentation"
                        comparisonPanel.add(UiFileSystemUtils.createIconLabel(source,extensions),
                                comparisonConstraints);
                        comparisonConstraints.insets = new Insets(1, 1, 1, 1);
                        comparisonConstraints.gridheight = 1;
                        comparisonConstraints.gridx = 1;
                        comparisonPanel.add(new MJLabel(new SizeColumn(extensions).
                                getColumn().getValue(source).toString()),
                                comparisonConstraints);
                        comparisonConstraints.gridy++;
                        try {
                            // The helper adds the source's modification-date row at row 5. An
                            // IOException from the lookup leaves the panel without that row.
                            checkFileTypeAndCreateLabel(comparisonPanel, comparisonConstraints, transferType, source);
                        }catch (IOException x){
                            //no date to add
                        }
                    }else{
                        // Delete layout: row 0 is left empty, the icon spans rows 1–2, and column
                        // 1 holds the name at row 2, the size at row 3 and the date at row 4.
                        comparisonConstraints.gridy++;
                        comparisonConstraints.gridwidth = 1;
                        comparisonConstraints.insets = new Insets(4,20,4,4); //this creates the "file indentation"
                        comparisonConstraints.anchor = GridBagConstraints.WEST;
                        comparisonConstraints.gridheight = 2;
                        comparisonPanel.add(UiFileSystemUtils.createIconLabel(source,extensions),
                                comparisonConstraints);
                        comparisonConstraints.insets = new Insets(1, 1, 1, 1);
                        comparisonConstraints.gridheight = 1;
                        comparisonConstraints.gridx = 1;
                        comparisonConstraints.gridy++;
                        comparisonPanel.add(new MJLabel(source.getName()),
                            comparisonConstraints);
                        comparisonConstraints.gridy++;
                        comparisonPanel.add(new MJLabel(new SizeColumn(extensions).
                            getColumn().getValue(source).toString()),
                                comparisonConstraints);
                        comparisonConstraints.gridy++;
                        // The date is read by asking the source's own file system for its entry.
                        // If that throws an IOException, the panel ends at the size row.
                        try{
                            comparisonPanel.add(new MJLabel(MessageFormat.format(ExplorerResources.getString("replaceconfirm.label.modified"),
                                SystemServices.formatDateTime(source.getSystem().getEntry(
                                source.getLocation()).getDateModified()))), comparisonConstraints);
                        }catch(IOException x){
                            //no date to add
                        }
                    }
                    // The comparison panel goes in row 1 of column 1, above a 24-pixel bottom
                    // inset.
                    dialog.add(comparisonPanel, constraints);
                }
                
                // Set before the buttons exist, so a window closed without a button reports NO
                // and not an earlier answer.
                final Holder<Result> result = new Holder<Result>();
                result.set(Result.NO);
                // Every dismiss button shares the same holder, so the value read at close time is
                // that of the last button pressed, or NO if none was pressed.
                final MJButton yesButton = createDismissButton(
                        dialog, ExplorerResources.getString("button.yes"), result, Result.YES);
                yesButton.setName("YesButton");
                final MJButton noButton = createDismissButton(
                        dialog, ExplorerResources.getString("button.no"), result, Result.NO);
                noButton.setName("NoButton");
                final JPanel buttons;
                // With multiple entries, the bar order is Yes, Yes to All, No, Cancel; otherwise
                // it is just Yes and No.
                if (multiple) {
                    final MJButton yesToAllButton = createDismissButton(
                            dialog, ExplorerResources.getString("button.yestoall"), result, Result.YES_TO_ALL);
                    yesToAllButton.setName("YesToAllButton");
                    final MJButton cancelButton = createDismissButton(
                            dialog, ExplorerResources.getString("button.cancel"), result, Result.CANCEL);
                    cancelButton.setName("CancelButton");
                    buttons = ButtonBarFactory.buildRightAlignedBar(
                            yesButton, yesToAllButton, noButton, cancelButton);
                } else {
                    buttons = ButtonBarFactory.buildRightAlignedBar(yesButton, noButton);
                }
                // The buttons take row 2 of column 1, below the prompt (row 0) and the detail text
                // or comparison panel (row 1).
                constraints.gridy++;
                constraints.insets = new Insets(0, 0, 10, 10);
                dialog.add(buttons, constraints);
                dialog.pack();
                dialog.pack();
                WindowUtils.setChildLocationWithinParent(frame, dialog);
                dialog.setResizable(false);
                WindowUtils.ensureOnSingleScreen(dialog);
                dialog.show();
                // Both closing paths go to this listener: a button's dispose produces a
                // window-closed event, and the window controls produce a closing event.
                dialog.addWindowListener(new ConfirmationDialogListener(result, output));
            }
        });
    }
    
    /**
     * Adds one "modified" label for the source at the constraints' current cell. For
     * EXTRACT_ARCHIVE, the entry is looked up in RealFileSystem by the source's location; for any
     * other type, it is looked up in the source's own file system. An IOException from the lookup
     * propagates before anything is added.
     */
    public static void checkFileTypeAndCreateLabel(MJPanel comparisonPanel,
                                GridBagConstraints comparisonConstraints,
                                UiFileTransferType transferType,
                                final FileSystemEntry source)
                                throws IOException {
    	if ( transferType == UiFileTransferType.EXTRACT_ARCHIVE ) {
    		final FileLocation location = source.getLocation();
    		// The same location is resolved against RealFileSystem and not against
    		// source.getSystem(), so the date comes from that file system's entry.
    		final FileSystemEntry fsEntry = RealFileSystem.getInstance().getEntry(location);
    		Date dateModified = fsEntry.getDateModified();
    		final String strDateTimeFormatted = SystemServices.formatDateTime(dateModified);
    		final String label = ExplorerResources.getString( "replaceconfirm.label.modified" );
    		final String formattedMessage = MessageFormat.format( label, strDateTimeFormatted );
    		final MJLabel mjLabel = new MJLabel( formattedMessage );
    		comparisonPanel.add( mjLabel, comparisonConstraints );
    	}
    	else {
    		// The non-archive path reads the date the same way the dialog's other date rows do: a
    		// fresh lookup by location in the entry's own system.
    		comparisonPanel.add( new MJLabel( MessageFormat.format( ExplorerResources.getString( "replaceconfirm.label.modified" ), 
                    SystemServices.formatDateTime(source.getSystem().getEntry(
                    source.getLocation()).getDateModified()))), comparisonConstraints );
    	}
    	
    }

    // Posts the current result to the output whenever the dialog is closed
    private static class ConfirmationDialogListener extends WindowAdapter {
        /**
         * Shared with the dismiss buttons. It is read only when an event arrives, so it reports
         * whatever answer was stored last.
         */
        private final Holder<Result> fResult;
        private final ParameterRunnable<Result> fOutput;

        ConfirmationDialogListener(final Holder<Result> result, final ParameterRunnable<Result> output) {
            fResult = result;
            fOutput = output;
        }

        /**
         * When the window is closed from its title bar without a button press, the holder still
         * holds the NO set before the buttons were made.
         */
        public void windowClosing(WindowEvent x) {
            fOutput.run(fResult.get());
        }
        
        /**
         * Reached after dispose, which is how an answer given by a button reaches the output.
         */
        public void windowClosed(WindowEvent x){
        	fOutput.run(fResult.get());
        }
        
        
    }

    /**
     * Makes a button that stores argValue in argOutput, then hides and disposes argDialog. The
     * stored value must be set before dispose so that the close listener reads it.
     */
    private static MJButton createDismissButton(final MJDialog argDialog,
                                                final String argText,
                                                final Holder<Result> argOutput,
                                                final Result argValue) {
        final MJButton button = new MJButton(argText);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent argEvent) {
                argOutput.set(argValue);
                // Hiding and then disposing the dialog releases its window; the resulting closed
                // event makes the listener run the output with the value just set.
                argDialog.setVisible(false);
                argDialog.dispose();
            }
        });
        return button;
    }
}
