/*
 * Builds the panel of a modal "go to" dialog, where the user either types a line number or picks a
 * row from a sortable table of function and cell-divider names with their lines. The constructor
 * and setTableInfo both feed the name and line arrays into FunctionCellModel. They reshape the
 * layout through updateVisibleGUIOptions, then attach the panel to an MJDialog through
 * parentDialog. The radio buttons, clicks in the table or text field, and the show-functions and
 * show-cells checkboxes all route through enableOptions or the model, so only one input mode is
 * enabled at a time. OK runs updateSelectedLineNumber and then closes; Cancel closes directly.
 * Closing detaches and disposes the dialog and sets fParentDialog to null, so each reuse must go
 * through setTableInfo with a new dialog. getLineNumber exposes the result, which is -1 when
 * nothing was chosen.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.recordlist.AbstractRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;
import com.mathworks.widgets.recordlist.RecordlistTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * One instance is reused across dialogs: each close removes it from its dialog, and setTableInfo
 * later places it into the dialog it is given.
 */
public class GoToDialogPanel extends MJPanel {
    /**
     * These strings are set with setName on the matching components, so other code can find each
     * control by Component.getName.
     */
    public static final String GOTO_LINE_OPTION_NAME = "radiobutton-goto-line";
    public static final String GOTO_LINE_FIELD_NAME = "textfield-goto-line";
    public static final String GOTO_FUNCTION_CELL_OPTION_NAME = "radiobutton-goto-function-cell";
    public static final String TABLE_NAME = "table-function-cell";
    public static final String SHOW_CELLS_NAME = "checkbox-show-cells-in-table";
    public static final String SHOW_FUNCTIONS_NAME = "checkbox-show-functions-in-table";
    public static final String OK_NAME = "button-ok";
    public static final String CANCEL_NAME = "button-cancel";

    private RecordlistTable fFunctionCellTable;
    private FunctionCellModel fFunctionCellModel;
    private MJRadioButton fLineNumberButton;
    private MJLabel fLineNumberLabel;
    private MJRadioButton fFunctionCellButton;
    private MJTextField fLineTextField;
    private MJCheckBox fShowFunctionsCheckBox;
    private MJCheckBox fShowCellsCheckBox;
    private MJPanel fFunctionCellPanel;
    /**
     * Created once for the panel's lifetime; parentDialog adds it to each new dialog, and it
     * removes itself again when the dialog closes.
     */
    private WindowAdapter fWindowListener = new GotoDialogListener();
    private MJButton fOKButton;
    private MJButton fCancelButton;
    /**
     * Holds -1 until OK succeeds; both the constructor and setTableInfo reset it, so a Cancel
     * leaves -1 behind.
     */
    private int fSelectedLineNumber;
    /**
     * Identifies what the table was filled for; setTableInfo compares the next target with equals
     * to decide whether to keep the typed number and the table selection.
     */
    private Object fCompareObject = null;

    /**
     * Base spacing unit for every inset and border here, for example 3*8=24 pixels of side border
     * around the table panel and 8/4=2 pixels under the function/cell title.
     */
    final static int GAP_SIZE = 8;
    private MJDialog fParentDialog;
    
    GoToDialogPanel(Component parent, Object[] functionNames, int[] functionLines,
                    Object[] cellDividerNames, int[] cellDividerLines,
                    int initialLineNumber, Object compareObject, MJDialog dialog)
    {
        fCompareObject = compareObject;
        fSelectedLineNumber = -1;
        
        final GridBagLayout gridBagLayout = new GridBagLayout();
        setLayout( gridBagLayout );

        // Both kinds of rows start visible (true, true), which matches the two checkboxes below,
        // which are also created selected.
        fFunctionCellModel = new FunctionCellModel( functionNames, functionLines,
                                                    cellDividerNames, cellDividerLines,
                                                    true, true);

        // Make sure the table is large enough
        fFunctionCellTable = new RecordlistTable( fFunctionCellModel ) {
                // Clamps the visible height to between 3 and 8 rows; with a row height of 16 and 2
                // rows, max(32,48)=48 and min(128,48)=48, while 20 rows give max(320,48)=320,
                // which is then capped to 128, so the table scrolls.
                public Dimension getPreferredScrollableViewportSize() {
                    int rowHeight = getRowHeight();
                    int tableHeight = Math.max( getRowCount() * rowHeight, 3 * rowHeight );
                    return new Dimension( 230, Math.min( 8 * rowHeight, tableHeight ) );
                }
            };
        fFunctionCellTable.setName( TABLE_NAME );
        // Names in column 0 are typed as Object, so they are sorted with GotoObjectComparator
        // rather than relying on each value's own ordering.
        fFunctionCellTable.setColumnComparator( 0, getGotoObjectComparator() );
        fFunctionCellTable.getAccessibleContext().setAccessibleName( EditorUtils.lookup( "dialog.gotoTable.acc" ) );
        
        fFunctionCellTable.setFullCellSelection(true);
        
        // Create the components
        fLineNumberButton = new MJRadioButton(EditorUtils.lookup( "dialog.gotoLineNumber" ));
        fLineNumberButton.setName( GOTO_LINE_OPTION_NAME );
        
        // The document accepts only digit insertions, and 6 is the width in columns.
        fLineTextField = new MJTextField( new PositiveNumberDocument(), String.valueOf(initialLineNumber), 6) {
            
            // Reporting the preferred size as the minimum keeps GridBagLayout from shrinking the
            // field below its 6-column width when the dialog is small.
            public Dimension getMinimumSize() {
                return this.getPreferredSize();
            }
        };
        fLineTextField.setName( GOTO_LINE_FIELD_NAME );
        fLineTextField.getAccessibleContext().setAccessibleName( EditorUtils.lookup( "dialog.gotoLineNumber.acc" ) );

        // Created without text; updateVisibleGUIOptions later gives it a function, cell or
        // combined title, depending on which lists are non-empty.
        fFunctionCellButton = new MJRadioButton();
        fFunctionCellButton.setName( GOTO_FUNCTION_CELL_OPTION_NAME );
        fFunctionCellTable.setColumnSelectionAllowed(false);
        fFunctionCellTable.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS);
        fFunctionCellTable.setFillEmptyColumnHeader(false);
        fFunctionCellTable.setShowGrid(false);
        fFunctionCellTable.getColumnModel().getColumn(0).setPreferredWidth(190);
        fFunctionCellTable.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        fFunctionCellTable.sortByColumn( 0, 0 );

        //Create a scroll pane
        final MJScrollPane scrollPane = new MJScrollPane(fFunctionCellTable);
        scrollPane.getViewport().getAccessibleContext().setAccessibleName( EditorUtils.lookup( "dialog.gotoTableScrollPane.acc" ) );
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getViewport().setBackground(fFunctionCellTable.getBackground());

        // Grouping makes the two options mutually exclusive, so enableOptions only needs to test
        // whether the line-number button is selected.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(fLineNumberButton);
        buttonGroup.add(fFunctionCellButton);
        
        // One listener serves both buttons because enableOptions works out the mode from the
        // selection state itself.
        ActionListener radioButtonActionListener = new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    enableOptions();
                }
            };
        fLineNumberButton.addActionListener(radioButtonActionListener);
        fFunctionCellButton.addActionListener(radioButtonActionListener);
        
        // Choose the function/cell option when a click is done in the table
        fFunctionCellTable.addMouseListener(new MouseAdapter() {
            // This only acts in line-number mode, when the table is disabled: the row under the
            // pointer is selected explicitly. rowAtPoint gives -1 below the last row, and then the
            // old selection stays. doClick then fires enableOptions, which keeps that row because
            // a selection already exists.
            public void mouseClicked(MouseEvent e) {
                if ( fLineNumberButton.isSelected() ){
                    int selectedRow = fFunctionCellTable.rowAtPoint( e.getPoint() );
                    if ( selectedRow != -1 ){
                        fFunctionCellTable.setRowSelectionInterval( selectedRow, selectedRow );
                    }
                    fFunctionCellButton.doClick();
                }
            }
        });
        
        // Choose line number option when a click is done on the text field 
        fLineTextField.addMouseListener(new MouseAdapter() {
            // Mirrors the table handler: clicking the field while in table mode switches back to
            // line-number mode through the button's action listener.
            public void mouseClicked(MouseEvent e) {
                if ( fFunctionCellButton.isSelected() ){
                    fLineNumberButton.doClick();
                }
            }
        });
        
        // Sends the table's default action through the OK button, so table activation takes the
        // same validate-and-close path as clicking OK.
        fFunctionCellTable.setDefaultAction(new MJAbstractAction("enter action"){
            public void actionPerformed(ActionEvent e) {
                //Call the action of the OK button
                fOKButton.doClick();
            }
        });
                
        // This ensures that no undesired pop-up menu is displayed when
        // the user right-clicks in the function cell table.
        fFunctionCellTable.setSelectionPopupMenu(null);
        
        // Binding Escape in the table's focused input map makes it cancel the dialog while the
        // table has keyboard focus.
        String escapeAction = "escape action";
        InputMap inputMap = fFunctionCellTable.getInputMap();
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), escapeAction);
        fFunctionCellTable.getActionMap().put(escapeAction, new MJAbstractAction(escapeAction){
            public void actionPerformed(ActionEvent e) {
                //Call the action of the Cancel button
                fCancelButton.doClick();
            }
        });
                                
        fShowFunctionsCheckBox = new MJCheckBox(EditorUtils.lookup( "dialog.gotoShowFunctions" ), true);
        fShowFunctionsCheckBox.setName( SHOW_FUNCTIONS_NAME );
        fShowCellsCheckBox = new MJCheckBox(EditorUtils.lookup( "dialog.gotoShowCells" ), true);
        fShowCellsCheckBox.setName( SHOW_CELLS_NAME );
        
        // Both checkbox states are pushed together, and the model fires a change event, so the
        // table rebuilds its rows at once.
        ActionListener showFunctionsOrCellsActionListener = new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    fFunctionCellModel.setUseFunctionCellInfo(fShowFunctionsCheckBox.isSelected(),
                                                                 fShowCellsCheckBox.isSelected());
                }
            };
        fShowFunctionsCheckBox.addActionListener(showFunctionsOrCellsActionListener);
        fShowCellsCheckBox.addActionListener(showFunctionsOrCellsActionListener);

        // Places the radio button at row 0, column 0; its returned constraints are then reused to
        // put the text field beside it in column 1.
        GridBagConstraints c = addLineNumberLabel(fLineNumberButton, false);
        c.gridx = 1;
        c.weightx = 0.0;
        c.insets = new Insets(GAP_SIZE, 0, 0, GAP_SIZE);
        add(fLineTextField, c);
        
        addFunctionCellLabel(fFunctionCellButton);

        // This inner panel holds the scroll pane at its row 0 and, when both lists are non-empty,
        // the checkboxes at its row 1. The 24-pixel side border indents it under the radio button.
        fFunctionCellPanel = new MJPanel(new GridBagLayout());
        fFunctionCellPanel.setBorder(BorderFactory.createEmptyBorder(0, 3*GAP_SIZE, 0, 3*GAP_SIZE));
        // Adds the inner panel at outer row 2 and returns those constraints, which are then reused
        // for the scroll pane inside the inner panel.
        GridBagConstraints tableC = addFunctionCellTable(fFunctionCellPanel);
        
        tableC.gridx = 0;
        tableC.gridy = 0;
        tableC.weightx = 1.0;
        tableC.gridwidth = 2;
        tableC.insets = new Insets(0, 0, 0, 0);
        fFunctionCellPanel.add(scrollPane, tableC);
        
        final MJPanel buttonAlignmentPanel = new MJPanel(new FlowLayout());
        fOKButton = new MJButton( MJUtilities.intlString( "labelOK" ));
        fOKButton.setName( OK_NAME );
        fCancelButton = new MJButton( MJUtilities.intlString( "labelCancel" ) );
        fCancelButton.setName( CANCEL_NAME );
        
        // updateSelectedLineNumber has already shown an error and refocused the field when it
        // throws, so catching the exception here only keeps the dialog open for another try.
        fOKButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    boolean shouldClose = true;
                    try {
                        updateSelectedLineNumber();
                    }catch(NumberFormatException e){
                        shouldClose = false;
                    }
                    if (shouldClose) {
                        closeParentDialog();
                    }
                }
            });
        
        // fSelectedLineNumber is not touched here, so after Cancel it keeps the -1 set on entry.
        fCancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    closeParentDialog();
                }
            });

        // The Macintosh order puts Cancel before OK; on other platforms OK comes first.
        if (PlatformInfo.isMacintosh()) {
            buttonAlignmentPanel.add(fCancelButton);
            buttonAlignmentPanel.add(fOKButton);
        } else {
            buttonAlignmentPanel.add(fOKButton);
            buttonAlignmentPanel.add(fCancelButton);
        }

        // Reusing the constraints object after it was used for the scroll pane works because
        // GridBagLayout stores a copy of the constraints when a component is added. Row 3 spans
        // all three columns below the table.
        tableC.gridx = 0;
        tableC.gridy = 3;
        tableC.weightx = 1;
        tableC.gridwidth = 3;
        tableC.weighty = 0.0;
        tableC.anchor = GridBagConstraints.CENTER;
        tableC.insets = new Insets(GAP_SIZE, 0, GAP_SIZE, 0);
        add(buttonAlignmentPanel, tableC);

        // Keep the scroll pane and its scroll bars out of the focus cycle
        scrollPane.setFocusable(false);
        scrollPane.getHorizontalScrollBar().setFocusable(false);
        scrollPane.getVerticalScrollBar().setFocusable(false);
        
        
        // Its return value is not needed here, because the model and both checkboxes already start
        // as true.
        updateVisibleGUIOptions(functionNames, cellDividerNames);
        // Set before parentDialog so that the enableOptions call inside it enables the text field
        // and disables the table.
        fLineNumberButton.setSelected(true);
        
        // Must run after fOKButton exists, since it becomes the dialog's default button, and after
        // the layout is complete so that pack measures the final components.
        parentDialog(parent,dialog);
        
        fParentDialog.setFocusTarget(fLineTextField);
    }
    
    private static Comparator<Object> getGotoObjectComparator() {
         return new GotoObjectComparator();
    }
                                                          
    // Determines whether to show the options to show functions in
    // table and to show cells in table. This function returns whether
    // the dialog should use the function/cell checkboxes to determine
    // whether to show functions or cells in the table view or not.
    // If this function returns false, the values should be true.
    private boolean updateVisibleGUIOptions(Object[] allFunctionNames,
                                            Object[] allCellNames)
    {
        // Three cases are handled: both lists non-empty, which adds the checkboxes; exactly one
        // non-empty, which hides them and names the table after that list; and both empty, which
        // replaces the radio button with a plain label and drops the table section. relayoutTable
        // restores the table section when a later call has names again after a label swap.
        boolean relayoutTable = false;
        boolean useCheckboxes;
        Object[] functionNames = allFunctionNames;
        Object[] cellNames = allCellNames;
        
        // Both lists have entries, so the checkboxes are shown; adding them again when they are
        // already present just re-adds them in the same places.
        if ((functionNames != null) && (functionNames.length > 0) &&
            (cellNames != null) &&      (cellNames.length > 0)) {
            GridBagConstraints c1 = new GridBagConstraints();
            c1.gridx = 0;
            c1.gridy = 1;
            c1.weightx = 1.0;
            c1.anchor = GridBagConstraints.WEST;
            c1.fill = GridBagConstraints.NONE;
            fFunctionCellPanel.add(fShowFunctionsCheckBox, c1);
            c1.anchor = GridBagConstraints.EAST;
            c1.gridx = 1;
            fFunctionCellPanel.add(fShowCellsCheckBox, c1);
            fFunctionCellButton.setText(EditorUtils.lookup( "dialog.gotoFunctionCellTitle" ));
            useCheckboxes = true;
            
            // A label is present only when the previous call had both lists empty, so the radio
            // button and table section must come back.
            if (fLineNumberLabel != null) {
                relayoutTable = true;
            }
        } else {
            useCheckboxes = false;
            fFunctionCellPanel.remove(fShowFunctionsCheckBox);
            fFunctionCellPanel.remove(fShowCellsCheckBox);
            
            if ((cellNames != null) && (cellNames.length > 0)) {
                fFunctionCellButton.setText(EditorUtils.lookup( "dialog.gotoCellTitle" ));
            } else {
                fFunctionCellButton.setText(EditorUtils.lookup( "dialog.gotoFunctionTitle" ));
            }
                
            // Need to swap in a label for the fLineNumberButton component and remove
            // the panel for the fFunctionCell option in the layout.
            if (((functionNames == null) || (functionNames.length == 0)) &&
                ((cellNames == null) || (cellNames.length == 0)) &&
                (fLineNumberLabel == null) )
            {
                remove(fLineNumberButton);
                // The label reuses the button's text, and expandLabel=true gives it weighty 1 and
                // a 16-pixel left inset, so it absorbs the vertical space the table no longer
                // uses.
                fLineNumberLabel = new MJLabel(fLineNumberButton.getText());
                addLineNumberLabel(fLineNumberLabel, true);
                remove(fFunctionCellButton);
                remove(fFunctionCellPanel);
            } else
                // Need to swap the label back to the radio button for the fLineNumberButton
                // component and include the panel for the option in the layout.
                if ((((functionNames != null) && (functionNames.length > 0)) ||
                    ((cellNames != null) && (cellNames.length > 0))) &&
                    (fLineNumberLabel != null))
                {
                    relayoutTable = true;
                }
        }
        
        // Only the label is removed; the text field stays in column 1 of row 0, and the button,
        // function/cell title and table panel are re-added in rows 0 to 2.
        if (relayoutTable) {
            remove(fLineNumberLabel);
            fLineNumberLabel = null;
            
            addLineNumberLabel(fLineNumberButton, false);
            addFunctionCellLabel(fFunctionCellButton);
            addFunctionCellTable(fFunctionCellPanel);
        }

        return useCheckboxes;
    }
    
    /**
     * hide alone does not deliver windowClosing, so the listener is called directly to run the
     * same detach-and-dispose step as a window-close request. The null event is never read.
     */
    private void closeParentDialog(){
        fParentDialog.hide();
        fWindowListener.windowClosing(null);
    }
    
    /**
     * Wires a dialog to this panel: the close listener, the panel as content, OK as the default
     * button so Enter confirms, pack to preferred size, centering on the parent's frame, and
     * finally enableOptions to sync enabling and focus with the selected mode.
     */
    private void parentDialog(Component c, MJDialog dialog)
    {
        fParentDialog = dialog;
        fParentDialog.addWindowListener(fWindowListener);
        fParentDialog.getContentPane().add(this);
        fParentDialog.getRootPane().setDefaultButton(fOKButton);
        fParentDialog.pack();
        fParentDialog.setLocationRelativeTo(MJFrame.getFrame(c));
        enableOptions();
    }
    
    /**
     * The null check makes repeated closes harmless: the first run sets fParentDialog to null, so
     * a second call, such as a window close request after closeParentDialog, does nothing.
     */
    private class GotoDialogListener extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            if (fParentDialog != null) {
                fParentDialog.removeWindowListener( this );
                enableOptions();
                fParentDialog.remove(GoToDialogPanel.this);
                fParentDialog.dispose();
                fParentDialog = null;
            }
        }
    }
    
    /**
     * Adds a 16-pixel margin only when both dimensions are small; 170x110 becomes 186x126, while
     * 170x200 is left as it is.
     */
    public Dimension getPreferredSize() {
        Dimension size =  super.getPreferredSize();

        if ((size.width < 180) && (size.height < 120)) {
            size.width += 2 * GAP_SIZE;
            size.height += 2 * GAP_SIZE;
        }
        return size;
    }
    
    /**
     * Places the line-number control at row 0, column 0, and returns the constraints so the caller
     * can reuse them for the text field.
     */
    private GridBagConstraints addLineNumberLabel(JComponent lineNumberLabel,
                                               boolean expandLabel)
    {
        GridBagConstraints componentC = new GridBagConstraints();
        componentC.anchor = GridBagConstraints.WEST;
        componentC.fill = GridBagConstraints.NONE;
        componentC.weightx = 0.0;
        componentC.gridx = 0;
        componentC.gridy = 0;
        componentC.gridwidth = 1;
        
        // The radio-button form keeps weighty 0 so the table below takes the vertical slack; the
        // label form takes weighty 1 because the table is then gone.
        if (!expandLabel) {
            componentC.insets = new Insets(GAP_SIZE, GAP_SIZE, 0, GAP_SIZE/2);
            componentC.weighty = 0.0;
        } else {
            componentC.insets = new Insets(GAP_SIZE, GAP_SIZE * 2, 0, GAP_SIZE/2);
            componentC.weighty = 1.0;
        }
        add(lineNumberLabel, componentC);
        return componentC;
    }

    /**
     * Row 1 spans both columns, with a 2-pixel bottom inset to keep the title close to the table
     * below.
     */
    private GridBagConstraints addFunctionCellLabel(JComponent functionCellLabel) {
        GridBagConstraints componentC = new GridBagConstraints();
        componentC.anchor = GridBagConstraints.WEST;
        componentC.fill = GridBagConstraints.NONE;
        componentC.insets = new Insets(GAP_SIZE, GAP_SIZE, GAP_SIZE/4, GAP_SIZE);
        componentC.weightx = 0.0;
        componentC.weighty = 0.0;
        componentC.gridwidth = 2;
        componentC.gridy = 1;
        componentC.gridx= 0;
        add(functionCellLabel, componentC);
        return componentC;
    }

    /**
     * Row 2 spans both columns and fills both ways with weight 1, so the table panel gets all
     * extra space when the dialog is resized.
     */
    private GridBagConstraints addFunctionCellTable(JComponent functionCellTable) {
        GridBagConstraints tableC = new GridBagConstraints();
        tableC.anchor = GridBagConstraints.WEST;
        tableC.gridx = 0;
        tableC.insets = new Insets(0,0,GAP_SIZE/2,0);
        tableC.gridy = 2;
        tableC.weighty = 1;
        tableC.fill = GridBagConstraints.BOTH;
        tableC.gridwidth = 2;
        tableC.weightx =  1;
        add(functionCellTable, tableC);
        return tableC;
    }
    
    /**
     * Returns -1 until OK succeeds, and again after each setTableInfo or Cancel.
     */
    int getLineNumber() {
        return fSelectedLineNumber;
    }
    
    private void updateSelectedLineNumber() throws NumberFormatException {
        // The table path is used only when the function/cell button is selected and no label has
        // replaced the line-number button; otherwise the text field is read.
        if (!fLineNumberButton.isSelected() && fLineNumberLabel == null) {
            int selectedRow = fFunctionCellTable.getSelectedRow();
            
            // With no row selected, the result is -1 and no exception is thrown, so OK still
            // closes.
            if (selectedRow != -1) {
                fSelectedLineNumber = ((Integer) fFunctionCellTable.getModel().getValueAt(selectedRow, 1)).intValue();
            } else {
                fSelectedLineNumber = -1;
            }
        } else {
            try {
                // The document allows only digits, but empty text or a value above
                // Integer.MAX_VALUE, such as "99999999999", still fails to parse.
                fSelectedLineNumber = Integer.parseInt(fLineTextField.getText());
            } catch(NumberFormatException nfe){
                MJOptionPane.showMessageDialog(fParentDialog, MJUtilities.intlString("labelError1"), EditorUtils.EDITOR_TITLE, JOptionPane.ERROR_MESSAGE);
                fSelectedLineNumber = -1;
                fLineTextField.requestFocus();
                fLineTextField.selectAll();
                
                // The exception is rethrown after the error message so the OK handler keeps the
                // dialog open, with the bad text selected for retyping.
                throw nfe;
            }
        }
    }
    
    // Updates the table contents and places this panel into the given dialog.
    void setTableInfo(Component parent, Object[] functionNames, int[] functionLines,
            Object[] cellDividerNames, int[] cellDividerLines,
                      int initialLineNumber, Object compareObject, MJDialog dialog) {

        // Reset the line number when the target object changes
        boolean sameObject = compareObject.equals(fCompareObject);
        // compareObject must be non-null because equals is called on it. For the same target, the
        // typed number and the table selection are kept.
        if (!sameObject) {
            fLineTextField.setText(String.valueOf(initialLineNumber));
        }

        // Each name array must be paired with a line array of equal length, because the model
        // counts rows from one and reads values from the other. functionNames and cellDividerNames
        // are also read with length below, so neither may be null here.
        fFunctionCellModel.setTableInfo(functionNames, functionLines,
                                        cellDividerNames, cellDividerLines);
        boolean useCheckboxes = updateVisibleGUIOptions(functionNames, cellDividerNames);
        // With the checkboxes hidden, all rows are forced visible; otherwise a cleared "show
        // cells" box from an earlier file could leave a cells-only file with an empty table.
        fFunctionCellModel.setUseFunctionCellInfo(useCheckboxes ? fShowFunctionsCheckBox.isSelected() : true,
                                                    useCheckboxes ? fShowCellsCheckBox.isSelected() : true);

        // Select the line number option if the table is empty.
        if ((functionNames.length == 0) && (cellDividerNames.length == 0)) {
            fLineNumberButton.setSelected(true);
        }
        
        parentDialog(parent,dialog);

        // This runs after parentDialog because enableOptions there keeps any old selection; for a
        // new target, that selection is cleared and the first row is selected instead.
        if (!sameObject) {
            fFunctionCellTable.clearSelection();
            if (fFunctionCellButton.isSelected()) {
                if (fFunctionCellTable.getRowCount() > 0) {
                    fFunctionCellTable.setRowSelectionInterval(0,0);
                    fFunctionCellTable.scrollRectToVisible(
                        fFunctionCellTable.getCellRect(0, 0, false /*includeSpacing*/));
                }
            }
        }

        // Stored last so the next call compares against this target, and the result is reset so a
        // stale number is not reported.
        fCompareObject = compareObject;
        fSelectedLineNumber = -1;
    }

    // Enables or disables the line text field, function table, and table
    // options based on which radio button is selected.
    private void enableOptions()
    {
        if (fLineNumberButton.isSelected()) {
            fLineTextField.setEnabled(true);
            // Selecting the existing number lets typing replace it at once.
            fLineTextField.selectAll();
            fFunctionCellTable.setEnabled(false);
            fShowFunctionsCheckBox.setEnabled(false);
            fShowCellsCheckBox.setEnabled(false);
            fLineTextField.requestFocus();
        } else {
            fLineTextField.setEnabled(false);
            fFunctionCellTable.setEnabled(true);
            fShowFunctionsCheckBox.setEnabled(true);
            fShowCellsCheckBox.setEnabled(true);
            
            // Selecting the first row when none is chosen means OK in table mode yields a line
            // instead of -1.
            if (fFunctionCellTable.getRowCount() > 0) {
                // Select first item if none is already selected
                if (fFunctionCellTable.getSelectedRowCount() == 0) {
                    fFunctionCellTable.setRowSelectionInterval(0,0);
                    fFunctionCellTable.scrollRectToVisible(
                        fFunctionCellTable.getCellRect(0, 0, false /*includeSpacing*/));
                }
            }
            
            fFunctionCellTable.requestFocus();
        }
    }
    
    /**
     * A string containing any non-digit is dropped whole: pasting "12a" inserts nothing and a
     * minus sign is never accepted, so the field holds only unsigned digits.
     */
    private static class PositiveNumberDocument extends PlainDocument {
        public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
            // Verify that all the characters are digits...
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    return;
                }
            }
            super.insertString(offset, str, a);
        }
    }
    
    /**
     * Row order puts functions first, then cells. With 3 functions and 2 cells both shown there
     * are 5 rows, and row 4 maps to cell index 4-3=1. With functions hidden, row 0 is cell 0.
     */
    private static class FunctionCellModel extends AbstractRecordlistModel {
        /**
         * Returned from getSemaphore; it is private to each model instance.
         */
        private Object fObject = new Object();
        private Object[] fFunctionNames;
        private int[] fFunctionLines;
        private Object[] fCellDividerNames;
        private int[] fCellDividerLines;
        private boolean fUseFunctionInfo;
        private boolean fUseCellInfo;
        
        FunctionCellModel(Object[] allFunctionNames, int[] allFunctionLines,
                          Object[] allCellNames, int[] allCellLines,
                          boolean newUseFunctionInfo, boolean newUseCellInfo) {
            super();
            // The arrays must be set before setUseFunctionCellInfo, because that fires the change
            // event that makes the table read them.
            setTableInfo(allFunctionNames, allFunctionLines, allCellNames, allCellLines);
            setUseFunctionCellInfo(newUseFunctionInfo, newUseCellInfo);
        }
    
        // Sets all the table info at once.
        private void setTableInfo(Object[] newFunctionNames, int[] newFunctionLines,
                                  Object[] newCellDividerNames, int[] newCellDividerLines) {
            fFunctionNames = newFunctionNames;
            fFunctionLines = newFunctionLines;
            fCellDividerNames = newCellDividerNames;
            fCellDividerLines = newCellDividerLines;
        }
        
        private void setUseFunctionCellInfo(boolean newUseFunctionInfo, boolean newUseCellInfo) {
            fUseFunctionInfo = newUseFunctionInfo;
            fUseCellInfo = newUseCellInfo;
            // Only this setter fires an event; setTableInfo does not, which is why callers follow
            // it with this setter.
            fireRecordlistModelEvent( new RecordlistModelEvent() );
        }
        
        public int getPrimaryFieldIndex() {
            return 0;
        }

        public int getPresortFieldOrder() {
            return 0;
        }

        public int getPresortFieldIndex() {
            return -1;
        }

        public int getFieldCount() {
            return 2;
        }

        /**
         * Function rows are counted from the names and cell rows from the lines, so each pair of
         * arrays must have equal lengths.
         */
        public int getRecordCount() {
            int numberOfRecords = 0;

            if (fUseFunctionInfo) {
                numberOfRecords += fFunctionNames.length;
            }

            if (fUseCellInfo) {
                numberOfRecords += fCellDividerLines.length;
            }

            return numberOfRecords;
        }

        public String getFieldName( int fieldIndex ) {
            if (fieldIndex == 0) {
                return EditorUtils.lookup("dialog.gotoTableName");
            } else {
                return EditorUtils.lookup("dialog.gotoTableLine");
            }
        }
        
        public Object getSemaphore() {
            return fObject;
        }

        /**
         * Column 0 may hold any name object and is ordered by GotoObjectComparator; column 1 holds
         * the Integer line numbers that updateSelectedLineNumber casts.
         */
        public Class<?> getFieldClass(int columnIndex) {
            return (columnIndex == 0 ? Object.class : Integer.class);
        }

        /**
         * Returns null when a column's group is hidden; with both groups hidden, getRecordCount is
         * 0 and no rows are requested.
         */
        public Object getValueAt( int rowIndex, int columnIndex ) {
            Object returnValue = null;

            if (columnIndex == 0) {
                if (fUseFunctionInfo) {
                    if (rowIndex < fFunctionNames.length) {
                        returnValue = fFunctionNames[rowIndex];
                    } else if (fUseCellInfo) {
                        // Subtracting the function count maps the combined row index to the cell
                        // arrays; with 3 functions, row 3 reads cell 0.
                        returnValue = fCellDividerNames[rowIndex - fFunctionNames.length];
                    }
                } else if (fUseCellInfo) {
                    returnValue = fCellDividerNames[rowIndex];
                }
            } else {
                if (fUseFunctionInfo) {
                    if ( rowIndex < fFunctionLines.length ) {
                        returnValue = new Integer( fFunctionLines[rowIndex] );
                    } else if (fUseCellInfo) {
                        returnValue = new Integer(fCellDividerLines[rowIndex - fFunctionLines.length]);
                    }
                } else if (fUseCellInfo) {
                    returnValue = new Integer(fCellDividerLines[rowIndex]);
                }
            }
            
            return returnValue;
        }
    }

    private static class GotoObjectComparator implements Comparator<Object> {
        public int compare(Object a, Object b) {
            // If either side is a String, both are compared by text through toString, so mixed
            // name types still sort together. Otherwise a Comparable's own ordering is used, and
            // other values compare as equal, with 0.
            if ((a instanceof String) || (b instanceof String)) {
                return a.toString().compareTo(b.toString());
            }else if ( a instanceof Comparable ){
                return (((Comparable)a).compareTo(b));
            }
            return 0;
        }
    }
}
