/*
 * Edits a caller-supplied list of colors in place, inside a dialog. A table shows the list. The
 * add, remove, move-up and move-down actions change the list directly and then fire matching
 * table-model events so the view follows. A selection listener, attached by newInstance, enables
 * or disables remove, up and down so that the list cannot lose its last color and moves apply to
 * one row at a time. Every list-changing action, and OK, first commits any open cell edit and
 * stops if the editor refuses. OK, Cancel, Escape and the close button each record a result code
 * and fade the dialog out; callers read getResult after a modal setVisible returns.
 */
package com.mathworks.mlwidgets.inspector.colorarrayeditor;

import com.jidesoft.icons.IconsFactory;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.swing.JideButton;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.inspector.Resources;
import com.mathworks.mlwidgets.inspector.guiutils.FaderFactory;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.util.EmptyIcon;
import com.mathworks.widgets.util.GUIUtils;
import com.mathworks.widgets.util.Gbc;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public final class ColorArrayEditorDialog extends JDialog {
    /**
     * Default result, reported unless OK sets OK_OPTION or the window close button sets
     * CLOSED_OPTION.
     */
    private int result = JOptionPane.CANCEL_OPTION;

    /**
     * Assigned in createColorArrayPanel rather than at declaration; the constructor needs it set
     * before making it the root pane's default button, and windowOpened focuses it.
     */
    private JButton okButton;
    private final JTable colorsTable;
    private final Action helpAction;
    /**
     * The caller's own list, changed in place by every action; the table model wraps the same
     * list, so each change here is followed by a fire call to refresh the view.
     */
    private final List<Color> dataModel;
    private final AbstractTableModel colorsTableModel;

    private final ListSelectionListener tableSelectionListener = new ListSelectionListener() {
        public void valueChanged(final ListSelectionEvent e) {
            // Skips events while a mouse drag is still changing the selection, so enabled states
            // are computed once from the final selection.
            if (e.getValueIsAdjusting()) {
                return;
            }

            final ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            assert lsm != null;
            final int selRowCount = colorsTable.getSelectedRowCount();

            // Removing needs at least one selected row and at least one row left over; with 3
            // colors and all 3 selected, selRowCount 3 >= 3 disables it, which keeps the list from
            // becoming empty.
            if (lsm.isSelectionEmpty() || selRowCount >= dataModel.size()) {
                removeColorAction.setEnabled(false);
            }
            else {
                if (!removeColorAction.isEnabled()) {
                    removeColorAction.setEnabled(true);
                }
            }

            // Moving up needs exactly one selected row that is not the first.
            if (colorsTable.getSelectionModel().getMinSelectionIndex() > 0 &&
                selRowCount == 1) {
                upAction.setEnabled(true);
            }
            else {
                upAction.setEnabled(false);
            }

            // Moving down needs exactly one selected row that is not the last; with 4 colors and
            // row 3 selected, 3 == 4 - 1 disables it.
            if (colorsTable.getSelectionModel().getMinSelectionIndex() != dataModel.size() - 1
                && selRowCount == 1) {
                downAction.setEnabled(true);
            }
            else {
                downAction.setEnabled(false);
            }
        }
    };

    /**
     * The dialog uses DO_NOTHING_ON_CLOSE, so this listener alone handles the title-bar close: it
     * records CLOSED_OPTION and starts the fade-out.
     */
    private final WindowListener winListener = new WindowAdapter() {
        @Override
        public void windowClosing(final WindowEvent e) {
            result = JOptionPane.CLOSED_OPTION;
            customDispose();
        }

        @Override
        public void windowOpened(final WindowEvent e) {
            // Initial focus goes to OK, which is also the default button for Enter.
            okButton.requestFocusInWindow();
        }
    };

    private final Action okAction = new AbstractAction() {
        private final String okString = GUIUtils.getStandardDialogString(GUIUtils.DialogStringType.OK_BUTTON);

        {
            putValue(Action.NAME, okString);
            putValue(Action.SHORT_DESCRIPTION, okString);
            putValue(Action.SMALL_ICON, IconsFactory.getImageIcon(Resources.class, "resources/check2_16x16.png")); //$NON-NLS-1$
            setEnabled(true);
        }

        public void actionPerformed(final ActionEvent e) {
            // If the open cell editor refuses its value, the dialog stays open so the user can
            // correct the cell.
            if (!commitCurrentEdit()) {
                return;
            }

            result = JOptionPane.OK_OPTION;
            customDispose();
        }
    };

    private final Action cancelAction = new AbstractAction() {
        private final String cancelString = GUIUtils.getStandardDialogString(GUIUtils.DialogStringType.CANCEL_BUTTON);

        {
            putValue(Action.NAME, cancelString);
            putValue(Action.SHORT_DESCRIPTION, cancelString);
            putValue(Action.SMALL_ICON, new EmptyIcon(16, 16));
            setEnabled(true);
        }

        // Does not commit or undo anything: list changes already made remain in the caller's list,
        // so the caller must ignore them on a non-OK result, as the test frame does by passing a
        // copy.
        public void actionPerformed(final ActionEvent e) {
            result = JOptionPane.CANCEL_OPTION;
            customDispose();
        }
    };

    private final Action addColorAction = new AbstractAction() {
        {
            putValue(Action.NAME, Resources.getBundle().getString("coloreditordialog.button.addcolor.name")); //$NON-NLS-1$
            putValue(Action.SHORT_DESCRIPTION, Resources.getBundle().getString("coloreditordialog.button.addcolor.name")); //$NON-NLS-1$
            putValue(Action.SMALL_ICON, IconsFactory.getImageIcon(Resources.class, "resources/add16x16.png")); //$NON-NLS-1$
            setEnabled(true);
        }

        public void actionPerformed(final ActionEvent e) {
            // Ends any open edit first so the row indices and list contents are settled before a
            // row is appended.
            if (!commitCurrentEdit()) {
                return;
            }

            // With 3 colors the new row gets index 3, which is announced as inserted and then
            // selected, so the selection listener updates the other buttons.
            dataModel.add(Color.BLACK); // add a row and select it
            colorsTableModel.fireTableRowsInserted(dataModel.size() - 1, dataModel.size() - 1);
            colorsTable.getSelectionModel().setSelectionInterval(dataModel.size() - 1, dataModel.size() - 1);
        }
    };

    private final Action removeColorAction = new AbstractAction() {
        {
            putValue(Action.NAME, Resources.getBundle().getString("coloreditordialog.button.removecolor.name")); //$NON-NLS-1$
            putValue(Action.SHORT_DESCRIPTION, Resources.getBundle().getString("coloreditordialog.button.removecolor.shortdescription")); //$NON-NLS-1$
            putValue(Action.SMALL_ICON, IconsFactory.getImageIcon(Resources.class, "resources/delete16x16.png")); //$NON-NLS-1$
            setEnabled(false);
        }

        public void actionPerformed(final ActionEvent e) {
            if (!commitCurrentEdit()) {
                return;
            }

            // Taken before removal because the list shrinks below; they drive the deleted-range
            // event and the new selection.
            final int minSelection = colorsTable.getSelectionModel().getMinSelectionIndex();
            final int maxSelection = colorsTable.getSelectionModel().getMaxSelectionIndex();

            final int[] selectedRows = colorsTable.getSelectedRows();
            assert selectedRows.length > 0 : "Empty selection"; //$NON-NLS-1$
            assert selectedRows.length < dataModel.size() : "Removing all colors is not allowed"; //$NON-NLS-1$

            // Sorting and then removing from the highest index down keeps the lower indices valid;
            // with rows 1 and 3 selected in a list of 5, index 3 goes first, then index 1.
            Arrays.sort(selectedRows);

            for (int i = selectedRows.length - 1; i >= 0; i--) {
                final int selectedRow = selectedRows[i];
                dataModel.remove(selectedRow);
            }

            assert !dataModel.isEmpty();

            colorsTableModel.fireTableRowsDeleted(minSelection, maxSelection);

            //Select the row after the removed block, but adjust for end of table
            final int nextSelectedRow = (minSelection < dataModel.size()) ? minSelection : dataModel.size() - 1;
            // With 4 colors and rows 2 and 3 removed, 2 remain; minSelection 2 is not below 2, so
            // row 1, the new last row, is selected.
            colorsTable.getSelectionModel().setSelectionInterval(nextSelectedRow, nextSelectedRow);
        }
    };

    private final Action upAction = new AbstractAction() {
        {
            putValue(Action.NAME, Resources.getBundle().getString("coloreditordialog.button.moveup.name")); //$NON-NLS-1$
            putValue(Action.SHORT_DESCRIPTION, Resources.getBundle().getString("coloreditordialog.button.moveup.shortdescription")); //$NON-NLS-1$
            putValue(Action.SMALL_ICON, IconsFactory.getImageIcon(Resources.class, "resources/arrow_up_green16x16.png")); //$NON-NLS-1$
            setEnabled(false);
        }

        public void actionPerformed(final ActionEvent e) {
            if (!commitCurrentEdit()) {
                return;
            }

            // Uses the lowest selected index; the selection listener enables this action only when
            // a single row is selected.
            final int selectedRow = colorsTable.getSelectionModel().getMinSelectionIndex();
            assert selectedRow != -1;
            assert selectedRow < dataModel.size() : "Selected index=" + selectedRow; //$NON-NLS-1$

            // Swaps with the row above, refreshes both rows and moves the selection with the
            // color: a color at row 2 moves to row 1 and row 1 becomes selected.
            if (selectedRow > 0) {
                Collections.swap(dataModel, selectedRow, selectedRow - 1);
                colorsTableModel.fireTableRowsUpdated(selectedRow, selectedRow - 1);
                colorsTable.getSelectionModel().setSelectionInterval(selectedRow - 1, selectedRow - 1);
            }
        }
    };

    private final Action downAction = new AbstractAction() {
        {
            putValue(Action.NAME, Resources.getBundle().getString("coloreditordialog.button.movedown.name")); //$NON-NLS-1$
            putValue(Action.SHORT_DESCRIPTION, Resources.getBundle().getString("coloreditordialog.button.movedown.shortdescription")); //$NON-NLS-1$
            putValue(Action.SMALL_ICON, IconsFactory.getImageIcon(Resources.class, "resources/arrow_down_green16x16.png")); //$NON-NLS-1$
            setEnabled(false);
        }

        public void actionPerformed(final ActionEvent e) {
            if (!commitCurrentEdit()) {
                return;
            }

            // Uses the lowest selected index; the selection listener enables this action only when
            // a single row is selected.
            final int selectedRow = colorsTable.getSelectionModel().getMinSelectionIndex();
            assert selectedRow != -1;
            assert selectedRow < dataModel.size() : "Selected index=" + selectedRow; //$NON-NLS-1$

            // True only when a row exists below; with 3 colors, row 1 (<= 1) swaps with row 2 and
            // the selection follows to row 2, while row 2 is left as is.
            if (selectedRow <= (dataModel.size() - 2)) {
                Collections.swap(dataModel, selectedRow, selectedRow + 1);
                colorsTableModel.fireTableRowsUpdated(selectedRow, selectedRow + 1);
                colorsTable.getSelectionModel().setSelectionInterval(selectedRow + 1, selectedRow + 1);
            }
        }
    };

    /**
     * Must be called on the event dispatch thread; a null helpAction leaves out the Help button
     * and the F1 binding.
     */
    public static ColorArrayEditorDialog newInstance(final Frame frame, final String title, final Dialog.ModalityType modalityType,
                                                     final Action helpAction, final List<Color> dataModel) {
        assert SwingUtilities.isEventDispatchThread();
        ColorArrayEditorDialog colorArrayDialog = null;

        if (modalityType == null) {
            throw new IllegalArgumentException("Argument modalityType must not be null"); //$NON-NLS-1$
        }

        // A modality type the toolkit cannot provide falls back to APPLICATION_MODAL, which blocks
        // input to the other windows of the application.
        if (Toolkit.getDefaultToolkit().isModalityTypeSupported(modalityType)) {
            colorArrayDialog = new ColorArrayEditorDialog(frame, title, modalityType, helpAction, dataModel);

        }
        else {
            colorArrayDialog = new ColorArrayEditorDialog(frame, title, Dialog.ModalityType.APPLICATION_MODAL, helpAction, dataModel);
        }

        // Until this listener runs, remove, up and down stay in their initial disabled state; it
        // is what enables them as rows are selected.
        colorArrayDialog.colorsTable.getSelectionModel().addListSelectionListener(colorArrayDialog.tableSelectionListener);

        return colorArrayDialog;
    }

    private ColorArrayEditorDialog(final Frame frame, final String title, final Dialog.ModalityType modalityType,
                                   final Action helpAction, final List<Color> dataModel) {
        super(frame, title, modalityType);

        // Runs after super, so the window is already created when a null list is rejected.
        if (dataModel == null) {
            throw new IllegalArgumentException("Data model must not be null."); //$NON-NLS-1$
        }

        this.dataModel = dataModel;
        this.helpAction = helpAction;
        // The table model and table are built around the same list object, so the actions' direct
        // list changes appear once they fire the matching events.
        colorsTableModel = new ColorArrayTableModel(dataModel);
        colorsTable = new ColorArrayTable(colorsTableModel);

        final JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(createColorArrayPanel(), BorderLayout.CENTER);
        getContentPane().add(contentPanel);

        setResizable(true);
        addWindowListener(winListener);
        // Routes title-bar closing to winListener so it goes through the same result-and-fade path
        // as the buttons.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        // A preferred size of 300 by 310 scaled for the display resolution; pack() uses it when
        // the caller sizes the dialog.
        setPreferredSize(new Dimension(ResolutionUtils.scaleSize(300), ResolutionUtils.scaleSize(310)));

        installKeyBindings();
        //Set after the key bindings have been installed
        getRootPane().setDefaultButton(okButton);

        this.setName("colorarrayeditor.dialog"); //$NON-NLS-1$
    }

    /**
     * Returns OK_OPTION, CANCEL_OPTION or CLOSED_OPTION; it is set before the fade starts, so it
     * is ready once a modal setVisible(true) returns.
     */
    public int getResult() {
        return result;
    }

    /**
     * The dialog is disposed only from the action handed to the fader, rather than immediately, so
     * the window can fade before it goes away.
     */
    private void customDispose() {
        FaderFactory.newOutFader(this, new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                dispose();
            }
        }).start();
    }

    /**
     * Attempts to save the values that the user has been editing, as if he
     * had hit the Accept button.
     * @return true if successful, false otherwise
     */
    private boolean commitCurrentEdit() {
        if (colorsTable.isEditing()) {
            // Returns the editor's own answer; false leaves the edit open and makes the calling
            // action stop.
            return colorsTable.getCellEditor().stopCellEditing();
        }
        else {
            return true;
        }
    }

    private void installKeyBindings() {
        //This will get the escape key to do just what the cancel button does.
        final ActionMap actionMap = getRootPane().getActionMap();
        // Bindings sit on the root pane for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they work
        // whichever child has focus, and a disabled action such as remove with nothing selected
        // ignores its key.
        final InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        final String escKeyName = "ColorArrayEditorDialog.key.escape"; //$NON-NLS-1$
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), escKeyName);
        actionMap.put(escKeyName, cancelAction);

        // F1 is bound only when a help action was supplied.
        if (helpAction != null) {
            final String f1Name = "ColorArrayEditorDialog.key.f1"; //$NON-NLS-1$
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), f1Name);
            actionMap.put(f1Name, helpAction);
        }

        final String delName = "ColorArrayEditorDialog.key.del"; //$NON-NLS-1$
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), delName);
        actionMap.put(delName, removeColorAction);

        final String insName = "ColorArrayEditorDialog.key.ins"; //$NON-NLS-1$
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), insName);
        actionMap.put(insName, addColorAction);
    }

    private JPanel createColorArrayPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // Number of buttons stacked beside the table: OK, Cancel, add, remove, up and down make
        // six, and a Help button makes seven.
        final int buttonPanelColumnSpan = (helpAction != null) ? 7 : 6;
        Insets insets = new Insets(5, 10, 5, 10);

        final JScrollPane scrollPane = new JScrollPane(colorsTable);
        // The single color column is shown without a header.
        colorsTable.setTableHeader(null);
        scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
        panel.add(scrollPane, new Gbc(0, 0, 1, buttonPanelColumnSpan + 1).setFill(GridBagConstraints.BOTH).setWeight(100, 100));

        okButton = createButton(okAction);
        okButton.setName("colorarrayeditor.ok"); //$NON-NLS-1$

        final JButton cancelButton = createButton(cancelAction);
        cancelButton.setName("colorarrayeditor.cancel"); //$NON-NLS-1$

        final JButton addColorButton = createButton(addColorAction);
        addColorButton.setName("colorarrayeditor.addcolor"); //$NON-NLS-1$

        final JButton removeColorButton = createButton(removeColorAction);
        removeColorButton.setName("colorarrayeditor.removecolor"); //$NON-NLS-1$

        final JButton moveUpButton = createButton(upAction);
        moveUpButton.setName("colorarrayeditor.moveup"); //$NON-NLS-1$

        final JButton moveDownButton = createButton(downAction);
        moveDownButton.setName("colorarrayeditor.movedown"); //$NON-NLS-1$

        // OK sits at the top of the button column with a larger 15-pixel top inset.
        panel.add(okButton, new Gbc(1, 0).setFill(GridBagConstraints.HORIZONTAL).setInsets(
            new Insets(15, insets.left, insets.bottom, insets.right)));


        // A 30-pixel bottom inset under the last dialog button (Help if present, otherwise Cancel)
        // separates OK, Cancel and Help from the list-editing buttons below.
        Insets buttonPadding = new Insets(insets.top, insets.left, 30, insets.right);

        if (helpAction != null) {
            panel.add(cancelButton, new Gbc(1, -1).setFill(GridBagConstraints.HORIZONTAL).setInsets(insets));
            panel.add(createButton(helpAction), new Gbc(1, -1).setFill(GridBagConstraints.HORIZONTAL).setInsets(buttonPadding));
        }
        else {
            panel.add(cancelButton, new Gbc(1, -1).setFill(GridBagConstraints.HORIZONTAL).setInsets(buttonPadding));
        }

        panel.add(addColorButton, new Gbc(1, -1).setFill(GridBagConstraints.HORIZONTAL).setInsets(insets));
        panel.add(removeColorButton, new Gbc(1, -1).setFill(GridBagConstraints.HORIZONTAL).setInsets(insets));
        panel.add(moveUpButton, new Gbc(1, -1).setFill(GridBagConstraints.HORIZONTAL).setInsets(insets));
        panel.add(moveDownButton, new Gbc(1, -1).setFill(GridBagConstraints.HORIZONTAL).setInsets(insets));

        return panel;
    }

    private JButton createButton(final Action action) {
        // A toolbox-style JideButton whose text, tooltip, icon and enabled state come from the
        // action, so enabling or disabling an action also updates its button.
        final JideButton btn = new JideButton();
        btn.setButtonStyle(JideButton.TOOLBOX_STYLE);
        btn.setHorizontalAlignment(SwingConstants.LEFT);
        btn.setAction(action);

        return btn;
    }

    public static void main(final String[] args) {
        // Opens the test frame with no parent, so closing it exits the JVM.
        doShow(null);
    }

    public static void showInMatlab() {
        // Opens the test frame over the desktop main frame; closing it only disposes the frame.
        final Desktop desktop = MatlabDesktopServices.getDesktop();
        assert desktop != null;
        doShow(desktop.getMainFrame());
    }

    private static void doShow(final JFrame parent) {
        // Deferred to the event dispatch thread, which newInstance asserts when the test frame
        // opens the dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setLookAndFeel();
                final JFrame mw = new ColorArrayEditorTestFrame(parent);
                mw.setSize(300, 400);
                if (parent != null) {
                    mw.setLocationRelativeTo(parent);
                    mw.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                }
                else {
                    mw.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                }
                mw.setVisible(true);
            }
        });
    }

    private static void setLookAndFeel() {
        MJUtilities.initJIDE();
        try {
            // Uses the system look and feel when PlatformInfo.isVersion9AndAbove() is true,
            // otherwise the Windows look and feel.
            UIManager.setLookAndFeel(PlatformInfo.isVersion9AndAbove() ? UIManager.getSystemLookAndFeelClassName() : WindowsLookAndFeel.class.getName());
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }
        LookAndFeelFactory.installJideExtension(LookAndFeelFactory.VSNET_STYLE_WITHOUT_MENU);
    }

}
