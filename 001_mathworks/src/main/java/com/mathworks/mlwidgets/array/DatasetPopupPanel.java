/*
 * Builds the popup for one variable of a dataset table: two sort buttons at the top, editable
 * units and description sections in the middle, and a summary label with a resize grip at the
 * bottom. The panel reaches the table only through the MetadataTable interface, and
 * DatasetTableWrapper implements it by forwarding to an AbstractDatasetTable.
 * populateMetadataFields reads the stored units and description on the MATLAB thread and shows
 * them on the event thread. When a field loses focus and its text differs from the last stored
 * value, the edit is written back and logged. Sort clicks and Enter in either field first run the
 * dismiss action, if one is set.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.ddux.ddux;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.Pair;
import com.mathworks.widgets.KeyEventPreprocessor;
import com.mathworks.widgets.PromptingTextField;
import com.mathworks.widgets.WidgetUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Popup panel for a dataset column header, with sort buttons and
 * units/description fields.
 */
public class DatasetPopupPanel extends MJPanel {

    /**
     * Shows the column model's summary for this variable, or stays empty when the column model is
     * not a TabularObjectColumnModel.
     */
    private MJLabel fVariableSummaryLabel;
    /**
     * Optional callback, normally null until setDismissAction is called; every use checks for
     * null, so a panel without one still sorts and edits.
     */
    private ActionListener fDismissAction;
    /**
     * The only path to table data; reads, writes, sorting and the logged table name all go through
     * it.
     */
    private MetadataTable fDatasetTable;
    private UnitsSectionPanel fUnitsPanel;
    private DescriptionSectionPanel fDescriptionPanel;
    private MJButton fDescendingButton;
    private MJButton fAscendingButton;
    /**
     * Zero-based variable position, passed unchanged to every MetadataTable call; the -1 default
     * is always replaced in the constructor.
     */
    private int fVariableIndex = -1;

    /**
     * Package entry point: wraps a concrete dataset table so the rest of the panel depends only on
     * MetadataTable.
     */
    DatasetPopupPanel(AbstractDatasetTable table, int varIndex) {
        this(new DatasetTableWrapper(table), varIndex);
    }
    
    /**
     * Fields must be assigned before the footer is built, because the summary lookup reads
     * fDatasetTable and fVariableIndex.
     */
    private DatasetPopupPanel(MetadataTable table, int varIndex) {
        super(new BorderLayout());
        this.setOpaque(true);
        this.setName("DatasetHeaderPopupPanel");
        this.setBorder(BorderFactory.createLineBorder(Color.black));

        // Two equal rows, one per sort button, so both buttons get the full popup width.
        MJPanel headerPanel = new MJPanel(new GridLayout(2, 1));
        headerPanel.setOpaque(false);

        fDatasetTable = table;
        fVariableIndex = varIndex;

        // Ascending sort Button
        fAscendingButton = new MJButton(ArrayUtils.getResource("dataset.ascend"),
                new ImageIcon(GroupHeaderUI.class.getResource("/com/mathworks/common/icons/resources/sort_az_ascending.png")));
        fAscendingButton.setName("AscendingButton");
        // Gives each button a black outline, left-aligned icon and text, a 10-pixel gap and a
        // rollover look, so both sort buttons look alike.
        customizeButton(fAscendingButton);
        fAscendingButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sortAscending(evt);
            }
        });
        headerPanel.add(fAscendingButton);
        
        // Descending sort Button 
        fDescendingButton = new MJButton(ArrayUtils.getResource("dataset.descend"),
                new ImageIcon(GroupHeaderUI.class.getResource("/com/mathworks/common/icons/resources/sort_az_descending.png")));
        fDescendingButton.setName("DescendingButton");
        customizeButton(fDescendingButton);
        fDescendingButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sortDescending(evt);
            }
        });
        headerPanel.add(fDescendingButton);

        add(headerPanel, BorderLayout.NORTH);

        // Both sections build their text component inside their own constructor, so the listeners
        // below can be attached right away.
        fDescriptionPanel = new DescriptionSectionPanel();
        fUnitsPanel = new UnitsSectionPanel();
        // Units sit at the top at their preferred height, and description takes the CENTER slot,
        // so extra popup height goes to the wrapping text area.
        MJPanel middlePanel = new MJPanel(new BorderLayout());
        middlePanel.add(fUnitsPanel, BorderLayout.NORTH);
        middlePanel.add(fDescriptionPanel, BorderLayout.CENTER);
        add(middlePanel, BorderLayout.CENTER);

        // Focus loss is the only commit point for the description. Without the comparison with
        // getCurrentText, every focus change would rewrite the same value and log a
        // SET_DESCRIPTION event.
        fDescriptionPanel.addTextFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                if (!fDescriptionPanel.getText().equals(fDescriptionPanel.getCurrentText())) {
                    applyDescriptionChange();
                }
            }
        });
        // Enter in the description area runs the dismiss action instead of inserting a newline,
        // because PromptingTextArea consumes Enter and hands it to its listeners.
        fDescriptionPanel.addTextActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if(fDismissAction != null){
                    fDismissAction.actionPerformed(evt);
                }
            }
        });

        // Same commit-on-focus-loss rule as the description, but writing units and logging
        // SET_UNITS.
        fUnitsPanel.addTextFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                if (!fUnitsPanel.getText().equals(fUnitsPanel.getCurrentText())) {
                    applyUnitsChange();
                }
            }
        });
        // Enter in the units field dismisses the popup through the JTextField action event.
        fUnitsPanel.addTextActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if(fDismissAction != null){
                    fDismissAction.actionPerformed(evt);
                }
            }
        });

        MJCornerGrip cornerGrip = MJCornerGrip.createAlwaysVisibleCornerGrip();
        MJPanel footerPanel = new MJPanel(new BorderLayout());
        // Fallback of zero when the model cannot report a grid size; only the first entry is
        // passed to the summary below.
        int[] sizes = new int[]{0, 0};
        
        if (fDatasetTable.getModel() instanceof TabularObjectTableModel) {
            sizes = ((TabularObjectTableModel)fDatasetTable.getModel()).getVariableGridSize();
        }
        // Replaced by a label with summary text when the column model supports it; the alignment
        // and name below apply to whichever label remains.
        fVariableSummaryLabel = new MJLabel();
        if (fDatasetTable.getColumnModel() instanceof TabularObjectColumnModel) {
            fVariableSummaryLabel = new MJLabel(((TabularObjectColumnModel) fDatasetTable.getColumnModel()).getVariableSummary(fVariableIndex, sizes[0]));
        }
        fVariableSummaryLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        fVariableSummaryLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fVariableSummaryLabel.setName("VariableSummaryLabel");
        // The grip sits at the right and the summary fills the rest of the footer.
        footerPanel.add(cornerGrip, BorderLayout.EAST);
        footerPanel.add(fVariableSummaryLabel, BorderLayout.CENTER);
        add(footerPanel, BorderLayout.SOUTH);
    }

    /**
     * Writes the text to the table first, then records it as the stored value, so the next focus
     * loss with unchanged text does nothing.
     */
    private void applyDescriptionChange() {
        fDatasetTable.setVariableDescription(fDescriptionPanel.getText(), fVariableIndex);
        fDescriptionPanel.setCurrentText(fDescriptionPanel.getText());
        UserActionLogger.logVEActionEventData("DescriptionTextField", ddux.EventType.SET_DESCRIPTION, fDatasetTable.getName());
    }

    /**
     * Mirrors applyDescriptionChange for units: table write, then a stored-value update, then a
     * log entry.
     */
    private void applyUnitsChange() {
        fDatasetTable.setVariableUnits(fUnitsPanel.getText(), fVariableIndex);
        fUnitsPanel.setCurrentText(fUnitsPanel.getText());
        UserActionLogger.logVEActionEventData("UnitsTextField", ddux.EventType.SET_UNITS, fDatasetTable.getName());
    }

    private static void customizeButton(MJButton button) {
        button.setBorderPainted(true);
        // The inner empty border adds 1 pixel above and below and 2 on each side between the black
        // line and the content.
        button.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), BorderFactory.createEmptyBorder(1, 2, 1, 2)));
        button.setOpaque(false);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.setHorizontalTextPosition(SwingConstants.RIGHT);
        button.setContentAreaFilled(true);
        button.setRolloverEnabled(true);
        button.setFlyOverAppearance(true);
        button.setIconTextGap(10);
    }

    /**
     * The optional runnable runs on the event thread only after the fields are filled. When MATLAB
     * is not available, the worker never starts, so neither the fields nor the runnable are
     * updated.
     */
    void populateMetadataFields(final Runnable runnable) {
        MatlabWorker worker = new MatlabWorker<Pair<String, String> >() {

            @Override
            public Pair<String, String> runOnMatlabThread() {
                // Both values are read in one MATLAB-thread call and returned as a pair (units
                // first, then description), so the two fields are filled together.
                return new Pair<String, String>(fDatasetTable.getVariableUnits(fVariableIndex),
                        fDatasetTable.getVariableDescription(fVariableIndex));
            }

            @Override
            public void runOnAWTEventDispatchThread(Pair<String, String> result) {
                // Runs on the event dispatch thread, where changing Swing components is allowed.
                setUnitsAndDescription(result);
                if(runnable != null){
                    runnable.run();
                }
            }
        };
        if (Matlab.isMatlabAvailable()) {
            worker.start();
        }
    }
    
    /**
     * Turns both sort buttons on or off together. Disabled buttons get an explanatory tooltip, and
     * enabled buttons have it cleared, so a stale tooltip never stays.
     */
    void setSortEnabled(boolean enabled) {
        fAscendingButton.setEnabled(enabled);
        fDescendingButton.setEnabled(enabled);
        if (!enabled) {
            fAscendingButton.setToolTipText(ArrayUtils.getResource("dataset.NoSortCells"));
            fDescendingButton.setToolTipText(ArrayUtils.getResource("dataset.NoSortCells"));
        } else {
            fAscendingButton.setToolTipText(null);
            fDescendingButton.setToolTipText(null);
        }
    }

    /**
     * Empty strings leave the field as it is, so its prompt stays visible. A non-empty value goes
     * through SectionPanel.setText, which also records it as the stored value, so a loaded value
     * is not written back on focus loss.
     */
    private void setUnitsAndDescription(Pair<String, String> unitsAndDesc) {
        if (unitsAndDesc == null) {
            return;
        }
        
        String units = unitsAndDesc.getFirst();
        if (units.length() > 0) {
            fUnitsPanel.setText(units);
        }
        String desc = unitsAndDesc.getSecond();
        // The row count is the description length divided by 30 using integer division. A
        // 95-character description gives 3 rows, and anything under 30 characters gives 0.
        if(desc.length() > 0) {
            fDescriptionPanel.setText(desc);
            ((JTextArea)fDescriptionPanel.getContentTextField()).setRows(desc.length()/30);
        }
    }

    /**
     * Single-line section whose Enter key fires ordinary JTextField action events.
     */
    private static class UnitsSectionPanel extends SectionPanel {

        UnitsSectionPanel() {
            super(ArrayUtils.getResource("dataset.units"));
        }

        protected void createTextField() {
            // A prompting field that shows the units prompt while empty, with a 1-pixel empty
            // border and the section panel's font.
            iContentTextField = new PromptingTextField(ArrayUtils.getResource("dataset.unitsprompt"));
            iContentTextField.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            iContentTextField.setName("UnitsTextField");
            iContentTextField.setFont(getFont());
            iContentTextField.setOpaque(false);
        }

        void addTextActionListener(ActionListener ac) {
            ((JTextField) iContentTextField).addActionListener(ac);
        }
    }

    /**
     * Multi-line section that wraps at word boundaries and turns Enter into action events through
     * PromptingTextArea.
     */
    private static class DescriptionSectionPanel extends SectionPanel {

        DescriptionSectionPanel() {
            super(ArrayUtils.getResource("dataset.description"));
        }

        protected void createTextField() {
            // Built through the one-argument constructor, so there is no key preprocessor and
            // Enter reaches the listeners added through addTextActionListener.
            iContentTextField = new PromptingTextArea(ArrayUtils.getResource("dataset.descriptionprompt"));
            iContentTextField.setName("DescriptionTextField");
            iContentTextField.setFont(getFont());
            ((JTextArea) iContentTextField).setLineWrap(true);
            ((JTextArea) iContentTextField).setWrapStyleWord(true);
            iContentTextField.setOpaque(false);
        }

        void addTextActionListener(ActionListener ac) {
            ((PromptingTextArea) iContentTextField).addActionListener(ac);
        }
    }

    /**
     * Base for a section made of a light-gray heading strip with a white title above a white
     * content area holding one text component. It also tracks iCurrentText, the last value known
     * to match the table, which the focus listeners compare against.
     */
    private static abstract class SectionPanel extends MJPanel {

        private MJPanel iHeadingPanel;
        private MJPanel iContentPanel;
        protected JTextComponent iContentTextField;
        protected FocusListener iTextFocusListener;
        /**
         * Starts empty, so a field left empty after loading is never treated as changed.
         */
        private String iCurrentText = "";

        SectionPanel(String sectionTitle) {
            super(new BorderLayout());
            iHeadingPanel = new MJPanel(new BorderLayout());
            iContentPanel = new MJPanel(new BorderLayout());
            this.setOpaque(true);
            this.setBackground(Color.white);
            iContentPanel.setOpaque(true);
            iContentPanel.setBackground(Color.white);
            iHeadingPanel.setOpaque(true);
            iHeadingPanel.setBackground(Color.lightGray);
            MJLabel headingLabel = new MJLabel(sectionTitle);
            headingLabel.setForeground(Color.white);
            iHeadingPanel.add(headingLabel, BorderLayout.WEST);
            // Runs the subclass hook during this constructor, before subclass fields are
            // initialized. The hook must assign iContentTextField, and it is added to the content
            // panel on the next line.
            createTextField();
            iContentPanel.add(iContentTextField, BorderLayout.CENTER);
            add(iHeadingPanel, BorderLayout.NORTH);
            add(iContentPanel, BorderLayout.CENTER);
        }

        /**
         * Must create and assign iContentTextField, because the constructor adds it to the layout
         * right after this call.
         */
        protected abstract void createTextField();

        abstract void addTextActionListener(ActionListener ac);

        void addTextFocusListener(FocusListener fc) {
            iContentTextField.addFocusListener(fc);
        }

        /**
         * Sets the shown text and the stored value together, then revalidates so a longer value
         * can resize the popup.
         */
        void setText(String text) {
            iContentTextField.setText(text);
            iCurrentText = text;
            this.revalidate();
            this.repaint();
        }

        String getText() {
            return iContentTextField.getText();
        }

        /**
         * Only updates the stored value; the text in the component stays as it is.
         */
        void setCurrentText(String text) {
            iCurrentText = text;
        }

        String getCurrentText() {
            return iCurrentText;
        }

        JTextComponent getContentTextField() {
            return iContentTextField;
        }
    }

    /**
     * The operations the popup needs from a table: reading and writing units and description by
     * zero-based variable index, sorting, and the models and name used for the summary and
     * logging.
     */
    public interface MetadataTable {
        
        public void setVariableDescription(String description, int varIndex);
        
        public void setVariableUnits(String description, int varIndex);
        
        public TableModel getModel();

        public String getVariableUnits(int varIndex);

        public String getVariableDescription(int varIndex);

        public TableColumnModel getColumnModel();
        
        public void sortAscending();

        public void sortDescending();
        
        public String getName();
        
    }
    
    /**
     * Adapter that forwards each MetadataTable call unchanged to the wrapped AbstractDatasetTable.
     */
    protected static class DatasetTableWrapper implements MetadataTable {
        private AbstractDatasetTable iDatasetTable;

        DatasetTableWrapper(AbstractDatasetTable table) {
            iDatasetTable = table;
        }

        public void setVariableDescription(String description, int varIndex) {
            iDatasetTable.setVariableDescription(description, varIndex);
        }

        public void setVariableUnits(String description, int varIndex) {
            iDatasetTable.setVariableUnits(description, varIndex);
        }

        public TableModel getModel() {
            return iDatasetTable.getModel();
        }

        public String getVariableUnits(int varIndex) {
            return iDatasetTable.getVariableUnits(varIndex);
        }

        public String getVariableDescription(int varIndex) {
            return iDatasetTable.getVariableDescription(varIndex);
        }

        public TableColumnModel getColumnModel() {
            return iDatasetTable.getColumnModel();
        }

        public void sortAscending() {
            iDatasetTable.sortAscending();
        }

        public void sortDescending() {
            iDatasetTable.sortDescending();
        }

        public String getName() {
            return iDatasetTable.getName();
        }
    }
    
    int getVariableIndex() {
        return fVariableIndex;
    }
    
    /**
     * Replaces any earlier action; passing null turns dismissal off for the sort buttons and the
     * Enter key.
     */
    void setDismissAction(ActionListener action) {
        fDismissAction = action;
    }
    
    /**
     * The popup is dismissed before the table sorts; the log entry uses the button's component
     * name and the table name.
     */
    private void sortAscending(ActionEvent evt) {
        if(fDismissAction != null){
            fDismissAction.actionPerformed(evt);
        }
        fDatasetTable.sortAscending();
        UserActionLogger.logVEActionEventData(fAscendingButton.getName(), ddux.EventType.COLUMN_SORT, fDatasetTable.getName());
    }

    /**
     * Same order as sortAscending: dismiss, sort, then log.
     */
    private void sortDescending(ActionEvent evt) {
        if(fDismissAction != null){
            fDismissAction.actionPerformed(evt);
        }
        fDatasetTable.sortDescending();
        UserActionLogger.logVEActionEventData(fDescendingButton.getName(), ddux.EventType.COLUMN_SORT, fDatasetTable.getName());
    }
    
    /**
     * Prompting text area.
     */
    private static class PromptingTextArea extends MJTextArea {

        private String fPromptText = "";
        /**
         * When set, this receives every component key event in place of the built-in Enter
         * handling.
         */
        private final KeyEventPreprocessor fPreprocessor;
        /**
         * Listener list kept by this class, separate from Swing's listener lists, and filled
         * through addActionListener.
         */
        private List<ActionListener> fActionListeners = new ArrayList<ActionListener>();

        /**
         * Creates a {@code PromptingTextArea} with the specified prompt text.
         *
         * @param promptText the text to show when the field is empty
         */
        private PromptingTextArea(String promptText) {
            this(promptText, null);
        }

        /**
         * Rejects a null prompt before any setup. Also registers the area with the desktop key
         * binding manager.
         */
        private PromptingTextArea(final String promptText, KeyEventPreprocessor preprocessor) {
            checkPromptText(promptText);
            fPromptText = promptText;

            setName("PromptingTextField");
            // Repaints on each focus change so the prompt shows or hides at once.
            addFocusListener(createFocusListener());
            fPreprocessor = preprocessor;

            MJUtilities.registerWithKeyBindingManager(this, MatlabKeyBindings.getManager(), "MATLABDesktop");
        }

        /**
         * Paints the normal content first, then draws the prompt on top only when the area has no
         * focus and no text.
         */
        @Override
        public void paint(Graphics g) {
            super.paint(g);

            if (!hasFocus() && getText().length() == 0) {
                try {
                    // Offset 0 is the spot where the first character would go, which gives the
                    // prompt's left edge and line. When no view is returned, the prompt falls back
                    // to x and y of 0.
                    Rectangle rect = modelToView(0);
                    FontMetrics fontMetrics = getFontMetrics(getFont());
                    int x = 0;
                    int y = 0;
                    if (rect != null) {
                        x = rect.x;
                        // Converts the line's top into a text baseline. For example, y 2, height
                        // 16 and descent 4 give a baseline at 14.
                        y = rect.y + rect.height - fontMetrics.getDescent();
                    }

                    // Works on a copy of the graphics, so the clip and color changes do not carry
                    // over to later painting.
                    Graphics clipped = g.create();
                    // Clips the right edge at the width minus the right inset, so a long prompt is
                    // not drawn over the right inset.
                    clipped.setClip(0, 0, getWidth() - getInsets().right, getHeight());

                    clipped.setColor(UIManager.getColor("TextField.inactiveForeground"));
                    clipped.drawString(fPromptText, x, y);

                    clipped.dispose();
                } catch (BadLocationException e) {
                    assert false;
                }
            }
        }

        /**
         * Returns the default prompt text.
         *
         * @return the default prompt text
         */
        public static String getDefaultPromptText() {
            return WidgetUtils.lookup("PromptingTextField.defaultPromptingText");
        }

        /**
         * Removing first keeps each listener in the list only once; adding it again moves it to
         * the end of the firing order.
         */
        public void addActionListener(ActionListener l) {
            fActionListeners.remove(l);
            fActionListeners.add(l);
        }

        /**
         * Create a focus listener that can repaint the component when it gains
         * or loses focus.
         *
         * @return the focus listener
         */
        private FocusListener createFocusListener() {
            return new FocusListener() {
                public void focusGained(FocusEvent fe) {
                    repaint();
                }

                public void focusLost(FocusEvent fe) {
                    repaint();
                }
            };
        }

        /**
         * Ensures that the prompt text is valid.
         *
         * @param promptText the prompt text to check
         * @throws IllegalArgumentException if the prompt text is {@code null}
         */
        private static void checkPromptText(final String promptText) {
            // Only null is rejected; an empty prompt is accepted and draws nothing.
            if (promptText == null) {
                throw new IllegalArgumentException("Prompt text cannot be null.");
            }
        }

        /**
         * Returns the prompting text.
         *
         * @return the prompting text
         */
        public String getPromptText() {
            return fPromptText;
        }

        /**
         * Sets the prompting text.
         *
         * @param promptText the prompting text to set
         */
        public void setPromptText(final String promptText) {
            checkPromptText(promptText);
            fPromptText = promptText;
            repaint();
        }

        /**
         * A preprocessor, when present, takes every key event. Without one, an Enter key event
         * creates a new action event with the command "enter" for each listener and is consumed,
         * so no newline is inserted. Every other key goes to normal handling.
         */
        @Override
        public void processComponentKeyEvent(final KeyEvent event) {
            if (fPreprocessor != null) {
                fPreprocessor.processComponentKeyEvent(event, this);
            } else if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                for (ActionListener listener : fActionListeners) {
                    listener.actionPerformed(new ActionEvent (this, ActionEvent.ACTION_PERFORMED, "enter"));
                }
                event.consume();
            } else {
                super.processComponentKeyEvent(event);
            }
        }
    }
}
