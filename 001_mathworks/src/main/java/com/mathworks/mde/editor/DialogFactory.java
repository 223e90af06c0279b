/*
 * Builds and shows the editor's prompts and message boxes through MJOptionPane and the Dialogs
 * helpers, using the editor title and resource-text messages. Each confirm-style method turns the
 * raw option-pane result into this class's YES/NO/CANCEL codes, so callers compare against those
 * constants rather than pane values. Prompts that can be swapped out sit behind a shared static
 * EditorDialogProvider, which defaults to the nested implementation. The Go To path checks its
 * paired arrays, builds a new dialog around one shared panel, shows it, then reads the chosen line
 * back from that panel.
 */
package com.mathworks.mde.editor;

import static com.mathworks.mde.editor.EditorUtils.lookup;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.widgets.Dialogs;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;

/**
 * The DialogFactory class creates the appropriate dialogs in the editor.
 */
public class DialogFactory {

    // button values (same as buttonNumber returned by showOptionDialog)
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;
    public static final int SAVE_AS = 3;

    public static final String GOTO_DIALOG_WINDOW_NAME = "EditorGoToDialog";

    /**
     * Shared by every caller. It starts as the built-in implementation and the setter rejects
     * null, so getEditorDialogProvider never returns null.
     */
    private static EditorDialogProvider sDialogProvider = new EditorDialogProviderImpl();

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private DialogFactory() { }

    public static EditorDialogProvider getEditorDialogProvider() {
        return sDialogProvider;
    }

    public static void setEditorDialogProvider(final EditorDialogProvider dialogProvider) {
        if (dialogProvider == null) {
            throw new IllegalArgumentException("The given EditorDialogProvider cannot be null.");
        }
        sDialogProvider = dialogProvider;
    }

    /**
     * Asks whether to save during debugging, with the file name formatted into the resource
     * message. A preference key, YES_OPTION and that preference's default value are passed along
     * with the usual message arguments.
     */
    public static int showSaveWhileDebug(Component parent, String fileToBeSaved) {
        String message = MessageFormat.format(lookup("msg.SaveWhileDebug"), fileToBeSaved);
        int buttonNumber = Dialogs.showOptionalConfirmDialog(parent, message,
                                                             EditorUtils.EDITOR_TITLE,
                                                             MJOptionPane.OK_CANCEL_OPTION,
                                                             MJOptionPane.QUESTION_MESSAGE,
                                                             EditorOptions.getPromptWhenSavingInDebugKey(),
                                                             MJOptionPane.YES_OPTION,
                                                             EditorOptions.getDefaultPromptWhenSavingInDebug());
        // Only button 0 (OK) counts as YES. Cancel (2) or any other result becomes NO.
        return (buttonNumber == 0) ? YES : NO;
    }

    /**
     * Display a "close dirty" dialog box.
     */
    static int showCloseDirty(Component parentEditor, String fileDisplayName) {
        // The result from Dialogs.showSaveDirtyFile is returned as is, without mapping to this
        // class's codes.
        return Dialogs.showSaveDirtyFile(parentEditor, fileDisplayName,
                                         EditorUtils.EDITOR_TITLE);
    }

    /**
     * Display either a warning or an error dialog, depending on the given params
     */
    private static void showMessage(Component parent, String msg, int kind) {
        // The dialog is owned by the frame obtained for parent, not by the component itself.
        MJOptionPane.showMessageDialog(MJFrame.getFrame(parent), msg,
                                       EditorUtils.EDITOR_TITLE, kind);
    }

    public static void showErrorMessage(Component parent, String msg) {
        showMessage(parent, msg, MJOptionPane.ERROR_MESSAGE);
    }

    public static void showWarningMessage(Component parent, String msg) {
        showMessage(parent, msg, MJOptionPane.WARNING_MESSAGE);
    }

    /**
     * Display an input dialog.
     */
    static String showInputDialog(Component parent, String message) {
        return MJOptionPane.showInputDialog(parent, message, EditorUtils.EDITOR_TITLE,
                                            MJOptionPane.QUESTION_MESSAGE);
    }

    /**
     * The labels for the options of the Not Enough Memory To Open Resource dialog.
     */
    private enum Option implements MJOptionPane.Option {
        /**
         * Labels are looked up once, when the enum is initialized, and getText supplies them as
         * the button text.
         */
        OK(lookup("dialog.notEnoughMemoryToOpenResource.ok")),
        HELP(lookup("dialog.notEnoughMemoryToOpenResource.help"));

        private final String fText;

        Option(final String text) {
            fText = text;
        }

        public String getText() {
            return fText;
        }
    }

    public static void showNotEnoughMemoryToOpenResourceDialog(final String fileName, final Component componentToCenterTheDialogUpon) {
        final String message = MessageFormat.format(lookup("msg.NotEnoughMemoryToOpenFile"),
                                                    fileName);
        final Frame parentFrame = EditorUiUtils.getParentFrame(componentToCenterTheDialogUpon);
        // Array order fixes the index the pane returns: 0 for OK and 1 for Help.
        final Option[] options = new Option[] {Option.OK, Option.HELP};
        final int optionIndex = MJOptionPane.showOptionDialog(parentFrame, message,
                                                              EditorUtils.EDITOR_TITLE,
                                                              MJOptionPane.OK_CANCEL_OPTION,
                                                              MJOptionPane.ERROR_MESSAGE, null,
                                                              options, Option.OK);
        // A negative index, from a dialog closed without a choice, is excluded before the array is
        // indexed. Only Help opens the out-of-memory help topic, and OK does nothing further.
        if (optionIndex >= 0 && options[optionIndex] == Option.HELP) {
            MLHelpServices.cshDisplayTopic(parentFrame, MLHelpServices.getMapfileName("matlab", "env_csh"),
                                           "editor_outofmemory");
        }
    }

    /**
     * Display a Page Setup Dialog.
     *
     * @param comp     The parent window component of the dialog
     * @param title    dialog title
     * @param panel    UI panel containing the dialog fields
     *
     * @return YES if the user confirmed the dialog, otherwise NO
     */
    static int showPageSetup(Component comp, String title, Component panel) {
        int buttonClicked = MJOptionPane.showConfirmDialog(comp, panel, title,
                                                           MJOptionPane.OK_CANCEL_OPTION,
                                                           MJOptionPane.PLAIN_MESSAGE);

        // OK maps to YES. Cancel or any other result maps to NO.
        return (buttonClicked == MJOptionPane.OK_OPTION) ? YES : NO;
    }

    /**
     * Display a confirmation dialog.
     */
    private static int showConfirm(Component comp, String message, int buttonOptions, int type) {
        return MJOptionPane.showConfirmDialog(comp, message, EditorUtils.EDITOR_TITLE,
                                              buttonOptions, type);
    }

    /**
     * Display a confirmation dialog and return YES if the user
     * selects "Yes", otherwise NO.
     */
    private static int showYesNoConfirm(Component parent, String message, int dialogKind) {
        // Any result other than YES_OPTION, including a closed dialog, becomes NO.
        return (showConfirm(parent, message, MJOptionPane.YES_NO_OPTION, dialogKind)
                == MJOptionPane.YES_OPTION) ? YES : NO;
    }

    /**
     * Default provider. Each prompt goes through the factory's helpers or Dialogs and answers with
     * the factory's YES/NO/CANCEL codes.
     */
    public static class EditorDialogProviderImpl implements EditorDialogProvider {

        public int shouldCreateNonExistentFile(final Component parent, final File file,
                                               final String dialogTitle) {
            // The path is shortened for display before it is formatted into the question.
            final String fileName = MFilePathUtil.getTruncatedFilename(file.getPath());
            final String message = MessageFormat.format(lookup("question.DoesnotexistCreate"), fileName);
            // Answer used when the prompt has been turned off
            final int defaultAnswer = (EditorOptions.getNamedBufferOption() == EditorOptions.NAMEDBUFFER_CREATE)
                                      ? MJOptionPane.YES_OPTION : MJOptionPane.NO_OPTION;
            final int result = Dialogs.showOptionalConfirmDialog(parent, message,
                                                                 dialogTitle,
                                                                 MJOptionPane.YES_NO_OPTION,
                                                                 MJOptionPane.QUESTION_MESSAGE,
                                                                 EditorOptions.getShowNewFilePromptKey(),
                                                                 defaultAnswer,
                                                                 EditorOptions.getDefaultShowNewFilePromptValue());
            // Three-way mapping: YES_OPTION becomes YES, NO_OPTION becomes NO, and any other
            // result, such as a closed window, becomes CANCEL.
            return (result == MJOptionPane.YES_OPTION) ? YES :
                   ((result == MJOptionPane.NO_OPTION) ? NO : CANCEL);
        }

        public int shouldOpenUntitledEditor(final Component parent, final String dialogTitle) {
            // dialogTitle is passed as the message text of the yes/no warning, while the box
            // itself carries the editor title.
            return showYesNoConfirm(parent, dialogTitle, MJOptionPane.WARNING_MESSAGE);
        }

        public int showReload(final Component parent, final String fileName) {
            String message = MessageFormat.format(lookup("question.ReloadModifiedFile"),
                                                  fileName);
            return showYesNoConfirm(parent, message, MJOptionPane.WARNING_MESSAGE);
        }

        public int showGotoDialog(final Component parent, final int currentLine,
                                  final String[] functionNames, final int[] functionLineNumbers,
                                  final Object[] cellDividerNames, final int[] cellDividerLineNumbers,
                                  final Object selectedItem) {
            // Both pairs of arrays must match in length, and this is checked before any UI is
            // built. For example, three function names with two line numbers throws.
            if (functionNames.length != functionLineNumbers.length) {
                throw new IllegalArgumentException("Must be the same number of function names and function line numbers.");
            }
            if (cellDividerNames.length != cellDividerLineNumbers.length) {
                throw new IllegalArgumentException("Must be the same number of cell divider names and cell divider line numbers.");
            }
            MJDialog goToDialog = createGotoDialog(parent, functionNames, functionLineNumbers,
                                                   cellDividerNames, cellDividerLineNumbers,
                                                   currentLine, selectedItem);
            // The dialog is created with the modal flag set, so show() returns only after it
            // closes. The chosen line is then read from the shared panel that createGotoDialog
            // filled.
            goToDialog.show();
            return sGoToDialogPanel.getLineNumber();
        }

        // There should only ever be one go to dialog open at a time!
        private static GoToDialogPanel sGoToDialogPanel = null;

        public static MJDialog createGotoDialog(final Component parentDesktop, final Object[] functionNames,
                                                final int[] functionLineNumbers,
                                                final Object[] cellDividerNames, final int[] cellDividerLineNumbers,
                                                final int currentLine, final Object selectedItem) {
            final MJDialog goToDialog = new MJDialog(MJFrame.getFrame(parentDesktop),
                                                     lookup("dialog.gotoTitle"), true);
            goToDialog.setName(GOTO_DIALOG_WINDOW_NAME);
            // A new dialog is built on every call, but the panel is reused. The first call
            // constructs it, and later calls reset its table and bind it to the new dialog.
            if (sGoToDialogPanel == null) {
                sGoToDialogPanel = new GoToDialogPanel(parentDesktop, functionNames, functionLineNumbers,
                                                       cellDividerNames, cellDividerLineNumbers,
                                                       currentLine, selectedItem, goToDialog);
            } else {
                sGoToDialogPanel.setTableInfo(parentDesktop, functionNames, functionLineNumbers,
                                              cellDividerNames, cellDividerLineNumbers,
                                              currentLine, selectedItem, goToDialog);
            }
            return goToDialog;
        }
    }

}
