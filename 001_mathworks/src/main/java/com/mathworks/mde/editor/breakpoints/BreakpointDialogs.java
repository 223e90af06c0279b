/*
 * Shows the editor's breakpoint dialogs and queues its breakpoint error warnings.
 * showSetBreakpointDialog finds out which kinds of breakpoint are still free on a line and asks
 * the user to choose one through showGetAnonymousIndex. It then turns that index into a
 * MatlabBreakpoint with createBreakpointForAnonymousIndex. promptUserForExpression opens the modal
 * ConditionalBreakpointDialog and reads the condition only after the dialog has been disposed. The
 * public show...ErrorDialogLater methods are called from DbStopStatus, and each one prefixes the
 * debugger's message with a localized text. They all go through showErrorDialogLater, which defers
 * the warning to a later turn of the Swing event queue.
 */
package com.mathworks.mde.editor.breakpoints;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorUiUtils;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.MFilePathUtil;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.mcode.MLexer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BreakpointDialogs
{
    /**
     * Names given to the dialog and its components through setName, so code elsewhere can find
     * these components by name.
     */
    public static final String CONDITIONAL_BREAKPOINT_DIALOG = "conditionalBreakpointDialog";
    public static final String CONDITIONAL_BREAKPOINT_TEXTFIELD = "conditionalBreakpointTextField";
    public static final String CONDITIONAL_BREAKPOINT_OK = "conditionalBreakpointOkButton";
    public static final String CONDITIONAL_BREAKPOINT_CANCEL = "conditionalBreakpointCancelButton";

    private BreakpointDialogs()
    {
    }

    /**
     * Returns null when the dialog is cancelled or closed, an empty string when the user clears
     * the field and presses OK, and otherwise the cleaned-up expression that the lexer accepted.
     */
    public static String promptUserForExpression(
        final MatlabBreakpoint breakpoint, final int numAnonymousFunctions)
    {
        final ConditionalBreakpointDialog getConditionDialog =
            new ConditionalBreakpointDialog(breakpoint, numAnonymousFunctions);
        // The dialog is modal, so show() blocks until the dialog is disposed, and only then is
        // getCondition read.
        getConditionDialog.show();
        return getConditionDialog.getCondition();
    }

    /**
     * Returns null when the user cancels, or when the line offers neither a free line breakpoint
     * nor a free anonymous function. Otherwise it returns a new line breakpoint or a new
     * anonymous-function breakpoint; nothing is installed here.
     */
    public static MatlabBreakpoint showSetBreakpointDialog(
        final int line,
        final Collection<MatlabBreakpoint> breakpoints,
        final int atLine,
        final File matFile)
    {
        // The line option is offered only if none of the given breakpoints is a line breakpoint.
        // For example, if the line already has a line breakpoint, hasNoBkpt turns false and only
        // anonymous functions can be picked.
        boolean hasNoBkpt = true;
        for (MatlabBreakpoint breakpoint : breakpoints) {
            if (MatlabBreakpoint.isLineBreakpoint(breakpoint)) {
                hasNoBkpt = false;
                break;
            }
        }
        Collection<Integer> availableAnonymousFuns =
            MatlabBreakpointUtils.getAnonymousFunctionIndciesWithoutBreakpoints(atLine, breakpoints);
        int anonymousIndex = showGetAnonymousIndex(
            EditorUiUtils.getFrameToCenterDialogOn(matFile),
            MatlabBreakpointUtils.lookup("dialog.anonymousSetBkpt"),
            hasNoBkpt,
            availableAnonymousFuns, atLine);
        return createBreakpointForAnonymousIndex(line, anonymousIndex, matFile);
    }

    /**
     * Returns -1 on an error or on cancel, 0 when the line option is chosen, and otherwise the
     * anonymous-function index picked in the combo box.
     */
    private static int showGetAnonymousIndex(
        final Component parentComponent,
        final String directions,
        boolean isLineShown,
        final Collection<Integer> anonymousItems,
        final int atLine)
    {
        // With no choice left at all, it shows an error and returns -1. Past this check, an empty
        // anonymousItems implies that isLineShown is true.
        if (!isLineShown && anonymousItems.isEmpty()) {
            DialogFactory.showErrorMessage(parentComponent, MatlabBreakpointUtils.lookup("dialog.anonymousError"));
            return -1;
        }
        final MJRadioButton lineRadio = new MJRadioButton(MatlabBreakpointUtils.lookup("dialog.beginningLine"), true);
        final MJRadioButton anonymousRadio =
            new MJRadioButton(MatlabBreakpointUtils.lookup("dialog.anonymousFunction"), false);
        final ButtonGroup group = new ButtonGroup();
        group.add(lineRadio);
        group.add(anonymousRadio);

        final JComponent directionsArea = new MJLabel(directions);

        // The items are the Integer indices that the final cast reads back. The preferred width is
        // widened by 5 pixels, so a 40-pixel box becomes 45.
        final MJComboBox anonymousComboBox = new MJComboBox(anonymousItems.toArray())
        {
            @Override
            public Dimension getPreferredSize()
            {
                Dimension superDim = super.getPreferredSize();
                final int padding = 5;
                return new Dimension(superDim.width + padding, superDim.height);
            }
        };

        if (isLineShown) {
            // The line option starts selected, so the combo box starts disabled.
            anonymousComboBox.setEnabled(false);
        }

        // Preselecting the first index means getSelectedItem returns a value even when the combo
        // box is never added to the panel, which happens when atLine is 1 or less.
        if (!anonymousItems.isEmpty()) {
            anonymousComboBox.setSelectedIndex(0);
        }

        // Keeps the combo box enabled only while the anonymous radio is selected.
        final ActionListener radioListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                anonymousComboBox.setEnabled(!lineRadio.isSelected());
            }
        };
        lineRadio.addActionListener(radioListener);
        anonymousRadio.addActionListener(radioListener);

        final MJPanel panel = new MJPanel(new GridBagLayout());
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridwidth = 2;
        constraints.gridheight = 1;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.WEST;

        final int insetsDelta = 6;

        // The first row is the directions and spans two columns.
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.insets = new Insets(0, insetsDelta, insetsDelta, 0);
        panel.add(directionsArea, constraints);

        // The second row holds the line option.
        constraints.weightx = 0;
        constraints.gridwidth = 1;
        constraints.gridy = 1;
        // Real radio buttons appear only when both choices exist, indented by twice the inset (12
        // pixels). When only one choice exists, its text is shown as a plain label instead.
        if (isLineShown && !anonymousItems.isEmpty()) {
            constraints.insets = new Insets(insetsDelta, 2 * insetsDelta, insetsDelta, 0);
            panel.add(lineRadio, constraints);
        } else if (anonymousItems.isEmpty()) {
            constraints.insets = new Insets(insetsDelta, insetsDelta, insetsDelta, 0);
            panel.add(new MJLabel(lineRadio.getText()), constraints);
        }

        // The third row is the anonymous function option.
        constraints.gridy = 2;
        if (isLineShown && !anonymousItems.isEmpty()) {
            constraints.insets = new Insets(0, 2 * insetsDelta, insetsDelta, 0);
            panel.add(anonymousRadio, constraints);
        } else if (!anonymousItems.isEmpty()) {
            constraints.insets = new Insets(insetsDelta, insetsDelta, insetsDelta, 0);
            panel.add(new MJLabel(anonymousRadio.getText()), constraints);
        }

        // Putting the combobox next to the anonymous function option.
        if (!anonymousItems.isEmpty() && atLine > 1) {
            constraints.gridx = 1;
            constraints.insets = new Insets(constraints.insets.top, 4, constraints.insets.bottom,
                constraints.insets.right);
            panel.add(anonymousComboBox, constraints);
        }

        final int result = MJOptionPane.showConfirmDialog(parentComponent, panel,
            EditorUtils.EDITOR_TITLE, JOptionPane.OK_CANCEL_OPTION);
        if (result != JOptionPane.OK_OPTION) {
            return -1;
        } else if (lineRadio.isSelected() && isLineShown) {
            return 0;
        } else {
            return (Integer) anonymousComboBox.getSelectedItem();
        }
    }

    /**
     * Modal dialog that edits one breakpoint's condition. fCondition stays null unless OK is
     * accepted, which is how callers tell a cancel apart from a cleared condition.
     */
    private static class ConditionalBreakpointDialog extends MJDialog
    {
        private MJTextField fConditionalTextField;
        private MJButton fOkButton;
        private String fCondition;

        private ConditionalBreakpointDialog(
            final MatlabBreakpoint breakpoint, final int numAnonymousFunctions)
        {
            // The third argument makes the dialog modal, and it is owned by the frame of the
            // breakpoint's file.
            super(EditorUiUtils.getFrameToCenterDialogOn(breakpoint.getFile()),
                EditorUtils.EDITOR_TITLE, true);
            setName(CONDITIONAL_BREAKPOINT_DIALOG);

            fConditionalTextField = new MJTextField(30);

            String fileName = MatlabBreakpointUtils.convertFileToStringPath(breakpoint.getFile());
            String fileForDisplay =
                MatlabBreakpointUtils.lookup("errorMessage.file") + " "
                    + MFilePathUtil.getTruncatedFilename(fileName);

            // Column 1 holds the icon, then a 9dlu gap, then column 3 for the content. Rows 1, 3,
            // 5 and 7 hold the file name, the line text, the field and the hint, with gap rows
            // between them, and row 9 holds the button bar.
            PanelBuilder builder =
                new PanelBuilder(
                    new FormLayout("p, 9dlu, p", "p, 10dlu, p, 3dlu, p, 10dlu, p, 10dlu, p"));

            builder.setDefaultDialogBorder();
            setContentPane(builder.getPanel());

            CellConstraints cc = new CellConstraints();

            // Add icon
            builder.add(new MJLabel(DialogIcon.QUESTION_32x32.getIcon()),
                cc.xywh(1, 1, 1, 8, CellConstraints.CENTER, CellConstraints.CENTER));

            // Add message
            builder.add(new MJLabel(fileForDisplay), cc.xy(3, 1));

            // Add line/anonymous function message
            String lineText;
            // The line text takes one of three forms: a line breakpoint, an anonymous function
            // named by its index when the line has more than one, or an anonymous function without
            // an index when it is the only one.
            if (MatlabBreakpoint.isLineBreakpoint(breakpoint.getAnonymousIndex())) {
                lineText = MessageFormat.format(
                    MatlabBreakpointUtils.lookup("dialog.conditionLine"),
                    breakpoint.getOneBasedLineNumber());
            } else if (numAnonymousFunctions > 1) {
                lineText = MessageFormat.format(
                    MatlabBreakpointUtils.lookup("dialog.conditionLineAnonymous"),
                    breakpoint.getOneBasedLineNumber(), breakpoint.getAnonymousIndex());
            } else {
                lineText = MessageFormat.format(
                    MatlabBreakpointUtils.lookup("dialog.conditionLineSingleAnonymous"),
                    breakpoint.getOneBasedLineNumber());
            }
            builder.add(new MJLabel(lineText), cc.xy(3, 3));

            // Add text field
            fConditionalTextField.setName(CONDITIONAL_BREAKPOINT_TEXTFIELD);
            // The field is prefilled with the current condition, and selectAll later lets typing
            // replace it.
            fConditionalTextField.setText(breakpoint.getExpression());
            fConditionalTextField.getAccessibleContext().setAccessibleName(
                MatlabBreakpointUtils.lookup("dialog.condition.acc"));
            builder.add(fConditionalTextField, cc.xy(3, 5));

            builder.add(new MJLabel(MatlabBreakpointUtils.lookup("dialog.conditionBeforeLine")),
                cc.xy(3, 7));

            // Add OK button
            fOkButton = new MJButton(MJUtilities.intlString("labelOK"));
            fOkButton.setName(CONDITIONAL_BREAKPOINT_OK);
            fOkButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    String condition =
                        MatlabBreakpointUtils.cleanupExpression(fConditionalTextField.getText());
                    // A blank or null result after cleanup is stored as the empty string, so
                    // pressing OK on an empty field clears the condition instead of leaving it
                    // null.
                    if (condition == null || condition.isEmpty()) {
                        fCondition = "";
                    } else if (!MLexer.isExpression(condition)) {
                        MJOptionPane.showMessageDialog(ConditionalBreakpointDialog.this,
                            MatlabBreakpointUtils.lookup("dialog.conditionError"),
                            EditorUtils.EDITOR_TITLE, JOptionPane.ERROR_MESSAGE);
                        fConditionalTextField.selectAll();
                        // When the text is not an expression, the dialog stays open with the text
                        // selected, and fCondition keeps its earlier value.
                        return;
                    } else {
                        fCondition = condition;
                    }
                    closeWindow();
                }
            });

            // Add cancel button
            MJButton cancelButton = new MJButton(MJUtilities.intlString("labelCancel"));
            cancelButton.setName(CONDITIONAL_BREAKPOINT_CANCEL);
            cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Cancel disposes without setting fCondition, so getCondition returns null.
                    closeWindow();
                }
            });

            // Add help button
            MJButton helpButton = new MJButton(MJUtilities.intlString("labelHelp"));
            helpButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    MLHelpServices
                        .cshDisplayTopic(ConditionalBreakpointDialog.this,
                            MLHelpServices.getMapfileName("matlab", "helptargets"),
                            "matlab_env_conditional_breakpoints");
                }
            });

            JPanel buttonPane = ButtonBarFactory.buildOKCancelHelpBar(fOkButton, cancelButton, helpButton);
            builder.add(buttonPane, cc.xywh(1, 9, 3, 1));

            fConditionalTextField.selectAll();

            addWindowListener(new WindowEventHandler());
            pack();
            setLocationRelativeTo(EditorUiUtils.getFrameToCenterDialogOn(breakpoint.getFile()));
        }

        /**
         * Each time the dialog is activated, focus goes to the field and OK becomes the default
         * button, so pressing Enter runs the same validation as clicking OK.
         */
        private class WindowEventHandler extends WindowAdapter
        {
            @Override
            public void windowActivated(WindowEvent event)
            {
                fConditionalTextField.requestFocus();
                getRootPane().setDefaultButton(fOkButton);
            }

            @Override
            public void windowClosing(WindowEvent event)
            {
                closeWindow();
            }
        }

        private void closeWindow()
        {
            dispose();
        }

        public String getCondition()
        {
            return fCondition;
        }
    }

    /**
     * invokeLater queues the warning on the Swing event thread after the current event has been
     * handled, so the caller does not wait for the dialog.
     */
    private static void showErrorDialogLater(final File file, final String message)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                DialogFactory.showWarningMessage(EditorUiUtils.getFrameToCenterDialogOn(file), message);
            }
        });
    }

    public static void tryAndGotoLineInErrorMessageAndShowSyntaxErrorDialogLater(
        final File file, final String message)
    {
        // The jump happens only if an editor is already open for this file and the message
        // contains a line number; in both cases the warning is still queued.
        final Editor editor = MLEditorServices.getEditorApplication().findEditor(new FileStorageLocation(file));
        if (MatlabBreakpointParseUtils.doesErrorMessageContainLineNumber(message) && editor != null) {
            editor.goToLine(MatlabBreakpointParseUtils.getLineNumberFromErrorMessage(message), true);
        }
        showErrorDialogLater(
            file,
            MatlabBreakpointUtils.lookup("errorMessage.cannotSetBreakpoint")
                + message);
    }

    public static void showClassNotOnPathErrorDialogLater(final File file, final String message)
    {
        final String dialogMessage =
            MessageFormat.format(MatlabBreakpointUtils.lookup("errorMessage.classNotOnPath"),
                MatlabPath.getValidPathEntryParent(file));
        showErrorDialogLater(file, dialogMessage + message);
    }

    public static void showAnonymousNotInAFunctionErrorDialogLater(
        final File file, final String message)
    {
        showErrorDialogLater(file,
            MatlabBreakpointUtils.lookup("errorMessage.anonymousHasToBeInAFunction") + message);
    }

    public static void showPCodeNotInSyncErrorDialogLater(
        final File file, final String message)
    {
        showErrorDialogLater(file, MatlabBreakpointUtils.lookup("errorMessage.pcodeNotInSync") + message);
    }

    /**
     * Maps the dialog's result: -1 gives null, an index that MatlabBreakpoint.isLineBreakpoint
     * accepts gives a plain line breakpoint, and any other index gives an anonymous-function
     * breakpoint.
     */
    private static MatlabBreakpoint createBreakpointForAnonymousIndex(final int line,
            int anonymousIndex, final File matFile)
    {
        MatlabBreakpoint breakpoint;
        if (anonymousIndex == -1) {
            // The dialog was cancelled or could not offer a choice
            breakpoint = null;
        } else if (MatlabBreakpoint.isLineBreakpoint(anonymousIndex)) {
            breakpoint = MatlabBreakpoint.create(line, matFile);
        } else {
            breakpoint = MatlabBreakpoint.createAnonymous(line, anonymousIndex, matFile);
        }
        return breakpoint;
    }
}
