/*
 * Lets the user review and change every breakpoint on one zero-based line of one file in an
 * OK/Cancel dialog. Edits work on a list model that starts as a copy of the given breakpoints. The
 * constructor validates its input, fills the list and builds the panel. The five actions edit the
 * model in place by swapping in derived breakpoints, and each selection change recomputes which
 * actions are enabled. show returns the model's final contents on OK and null otherwise.
 */
package com.mathworks.mde.editor.breakpoints;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mde.editor.EditorUiUtils;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.util.FileUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.Validate;

public class EditAllBreakpointsDialog {
    /**
     * These names are set on the buttons and the list, so other code can find each component by
     * name.
     */
    public static final String ADD_BUTTON_NAME = "addButton"; //NON-NLS
    public static final String SET_EXPRESSION_BUTTON_NAME = "setExpressionButton"; //NON-NLS
    public static final String ENABLE_BUTTON_NAME = "enableButton"; //NON-NLS
    public static final String DISABLE_BUTTON_NAME = "disableButton"; //NON-NLS
    public static final String CLEAR_BUTTON_NAME = "clearButton"; //NON-NLS
    public static final String LIST_NAME = "list"; //NON-NLS

    /**
     * A private copy, so later changes to the caller's collection do not reach the dialog.
     */
    private final Collection<MatlabBreakpoint> fOriginalBreakpoints;
    private final int fLineNumber;
    private final File fFile;
    private final int fNumPossibleInLineBreakpoints;

    /**
     * The working set of breakpoints; every action reads and writes this model, never
     * fOriginalBreakpoints.
     */
    private final DefaultListModel fModel = new DefaultListModel();
    private final MJList fList = new MJList(fModel);
    private final JComponent fComponent;

    /**
     * These are built in field initializers, before the constructor body runs. They are safe only
     * because their actionPerformed bodies read fields such as fLineNumber when clicked, not when
     * built.
     */
    private final Action fAddAction = createAddAction();
    private final Action fSetExpressionAction = createSetExpressionAction();
    private final Action fEnableAction = createEnableAction();
    private final Action fDisableAction = createDisableAction();
    private final Action fClearAction = createClearAction();

    /**
     * Create a dialog for editing
     * @param existingBreakpoints - The breakpoints that are already set in a line.
     * @param lineNumber - The line number of this dialog.
     * @param file - The file has the breakpoints in the given line number.
     * @param maxNumInLineBreakpoints - The number of in line breakpoints able to be set
     * in a line not including line breakpoints.
     * @throws IllegalArgumentException - If the breakpoints are not in the given line and with
     * the given file.
     * @throws IllegalArgumentException - If more breakpoints are given than
     * (maxNumInLineBreakpoints + 1).
     */
    public EditAllBreakpointsDialog(Collection<MatlabBreakpoint> existingBreakpoints, int lineNumber, File file, int maxNumInLineBreakpoints) {
        // Validation comes first, so a bad argument throws IllegalArgumentException before any
        // Swing component is filled.
        validateBreakpointsAreOnSameLineAndHaveSameFile(existingBreakpoints, lineNumber, file);
        validateNumberOfBreakpointsGiven(existingBreakpoints, maxNumInLineBreakpoints);

        fOriginalBreakpoints = new ArrayList<MatlabBreakpoint>(existingBreakpoints);
        fLineNumber = lineNumber;
        fFile = file;
        fNumPossibleInLineBreakpoints = maxNumInLineBreakpoints;

        init();
        fComponent = buildContentPanel();
    }

    private void init() {
        fList.setName(LIST_NAME);
        fList.setPreferredSize(new Dimension(300, 100));
        fList.addListSelectionListener(createListSelectionListener());
        fList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        buildJListModel();
        // Selecting the first row fires the selection listener. With an empty list, JList ignores
        // an index past the end and nothing is selected.
        fList.setSelectedIndex(0);
        // Called explicitly because an empty list fires no selection event, and the actions would
        // otherwise keep their default enabled state.
        updateActionEnablement();
    }

    private ListSelectionListener createListSelectionListener() {
        return new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Every selection change recomputes all five actions, since each one depends on
                // what is selected.
                updateActionEnablement();
            }
        };
    }

    /**
     * Copy and populate DefaultListModel with the given breakpoints.
     */
    private void buildJListModel() {
        for (MatlabBreakpoint breakpoint : fOriginalBreakpoints) {
            fModel.addElement(breakpoint);
        }
    }

    private JComponent buildContentPanel() {
        // Column one grows to hold the labels and list, then a gap, then the button column. The
        // last row grows, so the list takes any extra height.
        MJPanel component = new MJPanel(new FormLayout("p:grow, 3dlu, p", "p, 5dlu, p, 1dlu, p:grow")); //NON-NLS
        CellConstraints cc = new CellConstraints();
        component.add(new MJLabel(MessageFormat.format(MatlabBreakpointUtils.lookup("editAllBreakpointsDialog.lineContainsMultipleBreakpoints"), (fLineNumber + 1))), //NON-NLS
                cc.xy(1, 1));
        component.add(new MJLabel(MatlabBreakpointUtils.lookup("editAllBreakpointsDialog.currentBreakpoints")), //NON-NLS
                cc.xy(1, 3));
        // The scroll pane fills its whole cell in both directions.
        component.add(new MJScrollPane(fList), cc.xy(1, 5, "fill,fill")); //NON-NLS
        component.add(buildButtonPanel(), cc.xy(3, 5));
        return component;
    }

    private JComponent buildButtonPanel() {
        MJButton addButton = new MJButton(fAddAction);
        MJButton setExpressionButton = new MJButton(fSetExpressionAction);
        MJButton enableButton = new MJButton(fEnableAction);
        MJButton disableButton = new MJButton(fDisableAction);
        MJButton clearButton = new MJButton(fClearAction);
        addButton.setName(ADD_BUTTON_NAME);
        setExpressionButton.setName(SET_EXPRESSION_BUTTON_NAME);
        enableButton.setName(ENABLE_BUTTON_NAME);
        disableButton.setName(DISABLE_BUTTON_NAME);
        clearButton.setName(CLEAR_BUTTON_NAME);

        ButtonStackBuilder builder = new ButtonStackBuilder();
        builder.addButtons(new JButton[]{addButton, setExpressionButton, enableButton, disableButton, clearButton});
        return builder.getPanel();
    }

    /**
     * Null tells the caller the dialog was cancelled or closed, as opposed to an empty collection,
     * which means the user cleared every breakpoint and pressed OK.
     */
    public Collection<MatlabBreakpoint> show() {
        int rv = MJOptionPane.showConfirmDialog(EditorUiUtils.getFrameToCenterDialogOn(fFile), fComponent,
                EditorUtils.EDITOR_TITLE, MJOptionPane.OK_CANCEL_OPTION);
        return (rv == MJOptionPane.OK_OPTION) ? createBreakpointsFromModel() : null;
    }

    public JComponent getComponent() {
        return fComponent;
    }

    private Action createAddAction() {
        MJAbstractAction addAction = new MJAbstractAction(MatlabBreakpointUtils.lookup("editAllBreakpointsDialog.addButton")) { //NON-NLS
            public void actionPerformed(ActionEvent e) {
                // The current model contents are passed, not the originals, so the set-breakpoint
                // dialog sees the edits made so far along with the in-line limit.
                MatlabBreakpoint createdBreakpoint = BreakpointDialogs.showSetBreakpointDialog(fLineNumber,
                        createBreakpointsFromModel(), fNumPossibleInLineBreakpoints, fFile);

                if (createdBreakpoint != null) {
                    fModel.addElement(createdBreakpoint);
                    // Selecting the new entry fires the selection listener, which refreshes the
                    // actions, including Add once the line is full.
                    fList.setSelectedValue(createdBreakpoint, true);
                }
            }
        };
        return addAction;
    }

    private Action createSetExpressionAction() {
        MJAbstractAction setExpressionAction = new MJAbstractAction(MatlabBreakpointUtils.lookup("editAllBreakpointsDialog.setExpressionButton")) { //NON-NLS
            public void actionPerformed(ActionEvent e) {
                // The action is enabled only when exactly one row is selected, so getSelectedValue
                // and getSelectedIndex refer to the same row.
                MatlabBreakpoint selectedBreakpoint = (MatlabBreakpoint)fList.getSelectedValue();
                String newExpression = BreakpointDialogs.promptUserForExpression(selectedBreakpoint,
                        fNumPossibleInLineBreakpoints);

                if (newExpression != null) {
                    // The derived breakpoint keeps its disabled state and goes into the same row,
                    // so list order is kept.
                    fModel.setElementAt(selectedBreakpoint.deriveBreakpoint(newExpression), fList.getSelectedIndex());
                }
            }
        };
        return setExpressionAction;
    }

    private Action createEnableAction() {
        MJAbstractAction enableAction = new MJAbstractAction(
                MatlabBreakpointUtils.lookup("editAllBreakpointsDialog.enableButton")) { //NON-NLS
            public void actionPerformed(ActionEvent e) {
                setSelectedBreakpointsEnablement(true);
            }
        };
        return enableAction;
    }

    private Action createDisableAction() {
        MJAbstractAction disableAction = new MJAbstractAction(
                MatlabBreakpointUtils.lookup("editAllBreakpointsDialog.disableButton")) { //NON-NLS
            public void actionPerformed(ActionEvent e) {
                setSelectedBreakpointsEnablement(false);
            }
        };
        return disableAction;
    }

    private Action createClearAction() {
        MJAbstractAction clearAction = new MJAbstractAction(
                MatlabBreakpointUtils.lookup("editAllBreakpointsDialog.clearButton")) { //NON-NLS
            public void actionPerformed(ActionEvent e) {
                // Each removeElement call drops the first entry equal to the selected value.
                for (Object selectedObj : fList.getSelectedValues()) {
                    fModel.removeElement(selectedObj);
                }
                // Selection goes back to the first row; if the list is now empty, nothing is
                // selected and the selection-driven actions turn off.
                fList.setSelectedIndex(0);
            }
        };
        return clearAction;
    }

    private boolean shouldAddActionBeEnabled() {
        // One line breakpoint is allowed on top of the in-line limit. With a limit of 2, Add stays
        // enabled while the list holds fewer than 3 entries.
        return fModel.size() < (fNumPossibleInLineBreakpoints + 1);
    }

    private boolean shouldSetExpressionActionEnabled() {
        return fList.getSelectedIndices().length == 1;
    }

    private boolean shouldEnableActionBeEnabled() {
        BreakpointsEnablement enablement = getBreakpointsEnablement();
        // Both Enable and Disable are on for a MIXED selection, and both are off when nothing is
        // selected.
        return (enablement == BreakpointsEnablement.ALL_DISABLED || enablement == BreakpointsEnablement.MIXED);
    }

    private boolean shouldDisableActionBeEnabled() {
        BreakpointsEnablement enablement = getBreakpointsEnablement();
        return (enablement == BreakpointsEnablement.ALL_ENABLED || enablement == BreakpointsEnablement.MIXED);
    }

    private boolean shouldClearActionBeEnabled() {
        return fList.getSelectedIndices().length > 0;
    }

    private void updateActionEnablement() {
        fAddAction.setEnabled(shouldAddActionBeEnabled());
        fSetExpressionAction.setEnabled(shouldSetExpressionActionEnabled());
        fEnableAction.setEnabled(shouldEnableActionBeEnabled());
        fDisableAction.setEnabled(shouldDisableActionBeEnabled());
        fClearAction.setEnabled(shouldClearActionBeEnabled());
    }

    /**
     * Each selected row is replaced with a derived copy instead of being changed in place.
     * Replacing an element does not change the selection, so no selection event fires, and the
     * explicit refresh below is what updates Enable and Disable.
     */
    private void setSelectedBreakpointsEnablement(final boolean enabled) {
        for (int index : fList.getSelectedIndices()) {
            MatlabBreakpoint selectedBreakpoint = (MatlabBreakpoint)fModel.get(index);
            fModel.setElementAt(selectedBreakpoint.deriveBreakpoint(enabled), index);
        }
        updateActionEnablement();
    }

    private Collection<MatlabBreakpoint> createBreakpointsFromModel() {
        // Copies the model into a new list in display order, so callers get a snapshot that later
        // edits to the model do not change.
        return Collections.list((Enumeration<MatlabBreakpoint>)fModel.elements());
    }

    /**
     * @return the BreakpointsEnablement enum that represents the enablement of the breakpoints
     * that are selected in the list.
     */
    private BreakpointsEnablement getBreakpointsEnablement() {
        // Counts enabled breakpoints among the selected rows. For example, 3 selected with 1
        // enabled gives MIXED, 3 with 3 gives ALL_ENABLED, and none selected gives NO_BREAKPOINTS.
        int numEnabled = 0;
        for (int index : fList.getSelectedIndices()) {
            numEnabled += ((MatlabBreakpoint)fModel.getElementAt(index)).isEnabled() ? 1 : 0;
        }

        BreakpointsEnablement enablement;
        int numSelected = fList.getSelectedIndices().length;
        if (numSelected == 0) {
            enablement = BreakpointsEnablement.NO_BREAKPOINTS;
        } else if (numEnabled == numSelected) {
            enablement = BreakpointsEnablement.ALL_ENABLED;
        } else if (numEnabled == 0) {
            enablement = BreakpointsEnablement.ALL_DISABLED;
        } else {
            enablement = BreakpointsEnablement.MIXED;
        }
        return enablement;
    }

    private static void validateBreakpointsAreOnSameLineAndHaveSameFile(Collection<MatlabBreakpoint> breaks,
            int lineNumber, File file) {
        // Every breakpoint must match both the line and the file. An empty collection passes, and
        // the first mismatch throws IllegalArgumentException.
        for (MatlabBreakpoint breakpoint : breaks) {
            Validate.isTrue(breakpoint.getZeroBasedLineNumber() == lineNumber,
                    "The given breakpoints must all be on the given line.");
            Validate.isTrue(FileUtils.areFilesTheSame(breakpoint.getFile(), file),
                    "The given breakpoints must all be set in the given file.");
        }
    }

    private static void validateNumberOfBreakpointsGiven(Collection<MatlabBreakpoint> breaks,
            int maxNumInLineBreakpoints) {
        // The extra one is the line breakpoint that can sit beside the in-line ones; a limit of 2
        // accepts at most 3 breakpoints.
        int maxNumAllowedBreakpoints = maxNumInLineBreakpoints + 1;
        Validate.isTrue(breaks.size() <= maxNumAllowedBreakpoints,
                "There were too many breakpoints given. Only " + maxNumAllowedBreakpoints + //NON-NLS
                        " breakpoints can exist on the given line."); //NON-NLS
    }

    /**
     * Summary of the selected rows' enabled states, used only to decide whether Enable and Disable
     * are on.
     */
    private enum BreakpointsEnablement {
        NO_BREAKPOINTS,
        ALL_ENABLED,
        ALL_DISABLED,
        MIXED
    }
}
