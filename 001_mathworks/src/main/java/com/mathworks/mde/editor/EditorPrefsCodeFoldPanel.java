/*
 * Builds the code-folding preferences panel: a checkbox that turns folding on or off overall, and
 * a table with one row per fold type (all but the first) and two boolean columns, include and fold
 * initially. createFoldConstructs copies each MFoldType's current settings into FoldConstruct
 * rows. FoldConstructsTableModel sends each cell read, write and editability check to a
 * FoldConstructsTableColumn constant. Edits stay in those row copies until
 * commitPrefsChanges(true) writes the checkbox to Prefs and each row back to its fold type. The
 * static panel and checkbox are shared, so editability and commits always refer to the panel built
 * last.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.mcode.MFoldType;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class EditorPrefsCodeFoldPanel extends MJPanel {
    /**
     * Border for cells without focus; its 1-pixel empty inset keeps a checkbox the same size as
     * when it has the look-and-feel focus border.
     */
    private static final Border NO_FOCUS_BORDER;
    private static final Border FOCUS_BORDER;
    /**
     * Panel built most recently by createPrefsPanel; commitPrefsChanges acts only on it and does
     * nothing while it is null.
     */
    private static EditorPrefsCodeFoldPanel sPrefsPanel;
    /**
     * Recreated by every createMPanel call; isFoldEnabledCurrently and the column editability
     * rules read this live, unsaved state.
     */
    private static MJCheckBox sEnableMCodeFolding;
    private static final int VGAP = 4;
    private static final int HGAP = 5;
    /**
     * commitChanges writes the enable flag under this same key, spelled out as a literal.
     */
    public static final String PREF_FOLD_ENABLE = "Editorcode-folding-enable";
    private FoldConstructsTableModel fConstructsSelectionTableModel;
    private List<FoldConstruct> fFoldConstructs;
    private MJTable fConstructsSelectionTable;
    /**
     * Sets the panel's preferred size and the width of the table's scrollable viewport.
     */
    private final Dimension fPrefDisplaySize;
    /**
     * When true, cells are painted with focused colors even if the table lacks focus. It is set at
     * construction and whenever an editor checkbox gains focus, and cleared when the table itself
     * gains focus.
     */
    private boolean fJustEdited;

    /**
     * Starts with fJustEdited true, so the first paint uses focused colors. The card layout holds
     * a single card keyed by the language MIME type.
     */
    private EditorPrefsCodeFoldPanel(Dimension prefDisplaySize) {
        this.fJustEdited = true;
        this.fPrefDisplaySize = prefDisplaySize;
        this.setPreferredSize(this.fPrefDisplaySize);
        this.setLayout(new MGridLayout(1, 1, 0, 0, 131072));
        CardLayout cardLayout = new CardLayout();
        MJPanel cardPanel = new MJPanel(cardLayout);
        cardPanel.add(this.createMPanel(), MLanguage.INSTANCE.getMimeType());
        cardLayout.show(cardPanel, MLanguage.INSTANCE.getMimeType());
        this.add(cardPanel);
        // Must run after createMPanel, because the listener uses the static checkbox and the table
        // built there.
        this.registerListeners();
    }

    private void registerListeners() {
        // The casts rely on columns 1 and 2 having BooleanColumnRenderer renderers, set in
        // createMFoldConstructsScrollPane.
        sEnableMCodeFolding.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean isFoldingEnabled = false;
                if (EditorPrefsCodeFoldPanel.sEnableMCodeFolding.isSelected()) {
                    isFoldingEnabled = true;
                }

                ((BooleanColumnRenderer)EditorPrefsCodeFoldPanel.this.fConstructsSelectionTable.getColumnModel().getColumn(2).getCellRenderer()).setBooleanColumnEnabled(isFoldingEnabled);
                ((BooleanColumnRenderer)EditorPrefsCodeFoldPanel.this.fConstructsSelectionTable.getColumnModel().getColumn(1).getCellRenderer()).setBooleanColumnEnabled(isFoldingEnabled);
                // The repaint runs getTableCellRendererComponent again, which sets each checkbox's
                // enabled state from isCellEditable and so from the new checkbox value.
                EditorPrefsCodeFoldPanel.this.fConstructsSelectionTableModel.fireTableDataChanged();
            }
        });
    }

    /**
     * Lays out the enable checkbox above a block that puts the description label on top of the
     * table. The checkbox starts from EditorPrefsAccessor.isCodeFoldingEnabled().
     */
    private MJPanel createMPanel() {
        MJPanel mPanel = new MJPanel(new MGridLayout(3, 1, 5, 4, 131072));
        sEnableMCodeFolding = new MJCheckBox();
        sEnableMCodeFolding.setName("MCodeFolding");
        mPanel.add(createCodeFoldsEnablePanel(sEnableMCodeFolding, EditorPrefsAccessor.isCodeFoldingEnabled()));
        MJPanel constructsPanel = new MJPanel(new BorderLayout());
        MJMultilineLabel constructsLabel = createConstructsLabel();
        MJScrollPane constructsTableScrollPane = this.createMFoldConstructsScrollPane();
        constructsPanel.add(constructsLabel, "North");
        constructsPanel.add(constructsTableScrollPane, "Center");
        mPanel.add(constructsPanel);
        return mPanel;
    }

    /**
     * Gives the label the header text as its accessible name too, so screen readers announce the
     * same wording.
     */
    private static MJMultilineLabel createConstructsLabel() {
        String description = EditorUtils.lookup("pref.codefolds.ConstructSelectionHeaderInfo");
        MJMultilineLabel lang_construct_label = new MJMultilineLabel(description, true);
        lang_construct_label.setBorder(new EmptyBorder(0, 0, 0, 0));
        lang_construct_label.setName("LangConstructDescriptionLabel");
        lang_construct_label.getAccessibleContext().setAccessibleName(description);
        return lang_construct_label;
    }

    /**
     * Builds the rows and the model, then a table whose prepareEditor and prepareRenderer
     * overrides apply setRenderingColors to every cell.
     */
    private MJScrollPane createMFoldConstructsScrollPane() {
        this.fFoldConstructs = createFoldConstructs();
        this.fConstructsSelectionTableModel = new FoldConstructsTableModel(this.fFoldConstructs, FoldConstructsTableColumn.values());
        this.fConstructsSelectionTable = new MJTable(this.fConstructsSelectionTableModel) {
            public Component prepareEditor(TableCellEditor tableCellEditor, int row, int column) {
                Component component = super.prepareEditor(tableCellEditor, row, column);
                // An editing cell is always colored as focused and selected.
                EditorPrefsCodeFoldPanel.setRenderingColors(component, this, row, true, true);
                return component;
            }

            public Component prepareRenderer(TableCellRenderer tableCellRenderer, int row, int column) {
                Component component = super.prepareRenderer(tableCellRenderer, row, column);
                // Selection is judged by row only, so every cell in the selected cell's row gets
                // selection colors.
                boolean hasSelectedCell = this.getSelectedRow() == row;
                EditorPrefsCodeFoldPanel.setRenderingColors(component, this, row, this.hasFocus() || EditorPrefsCodeFoldPanel.this.fJustEdited, hasSelectedCell);
                return component;
            }
        };
        // Gaining focus clears fJustEdited, so focus coloring then follows the table's own focus.
        this.fConstructsSelectionTable.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                EditorPrefsCodeFoldPanel.this.fJustEdited = false;
            }

            public void focusLost(FocusEvent e) {
            }
        });
        this.fConstructsSelectionTable.setName("LanguageConstructsTable");
        // These calls combine into selecting one cell at a time rather than whole rows or columns.
        this.fConstructsSelectionTable.setRowSelectionAllowed(false);
        this.fConstructsSelectionTable.setColumnSelectionAllowed(false);
        this.fConstructsSelectionTable.setCellSelectionEnabled(true);
        this.fConstructsSelectionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        Dimension interCellSpacing = this.fConstructsSelectionTable.getIntercellSpacing();
        // Removes the horizontal gaps between cells so alternating row backgrounds run unbroken;
        // vertical spacing is kept.
        interCellSpacing.width = 0;
        this.fConstructsSelectionTable.setIntercellSpacing(interCellSpacing);
        this.fConstructsSelectionTable.setShowGrid(false);
        this.fConstructsSelectionTable.setCellViewerEnabled(true);
        // Viewport height is row height times row count, e.g. 16-pixel rows and 10 constructs give
        // 160 pixels, so every row can show without scrolling.
        this.fConstructsSelectionTable.setPreferredScrollableViewportSize(new Dimension(this.fPrefDisplaySize.width, this.fConstructsSelectionTable.getRowHeight() * this.fFoldConstructs.size()));
        this.fConstructsSelectionTable.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.codefolds.ConstructSelectionTableAcessibleName"));
        ((JLabel)this.fConstructsSelectionTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
        // Column indexes follow the enum order: 0 construct name, 1 include, 2 fold initially.
        TableColumn column = this.fConstructsSelectionTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(200);
        column.setWidth(200);
        TableColumn column1 = this.fConstructsSelectionTable.getColumnModel().getColumn(1);
        // Renderer and editor are separate instances, so the editing checkbox is not the one used
        // to paint other cells.
        column1.setCellRenderer(new EditorPrefsCodeFoldPanel.BooleanColumnRenderer());
        column1.setCellEditor(new EditorPrefsCodeFoldPanel.BooleanColumnRenderer());
        TableColumn column2 = this.fConstructsSelectionTable.getColumnModel().getColumn(2);
        column2.setCellRenderer(new EditorPrefsCodeFoldPanel.BooleanColumnRenderer());
        column2.setCellEditor(new EditorPrefsCodeFoldPanel.BooleanColumnRenderer());
        MJScrollPane constructsScrollPane = new MJScrollPane(this.fConstructsSelectionTable);
        constructsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        constructsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Matches the viewport to the table so the empty area below the rows has the same color.
        constructsScrollPane.getViewport().setBackground(this.fConstructsSelectionTable.getBackground());
        return constructsScrollPane;
    }

    /**
     * Reads the live checkbox rather than the saved preference, so editability follows unsaved
     * changes.
     */
    private static boolean isFoldEnabledCurrently() {
        return sEnableMCodeFolding.isSelected();
    }

    /**
     * Rows are sorted by display text using String's natural, case-sensitive order; for example
     * "For" would come before "if" because uppercase letters sort first.
     */
    private static List<FoldConstruct> createFoldConstructs() {
        List<FoldConstruct> foldConstructsList = new ArrayList();
        MFoldType[] foldTypes = MFoldType.values();
        // The first fold type is left out of the table
        MFoldType[] foldTypesExceptGroup = Arrays.copyOfRange(foldTypes, 1, foldTypes.length);
        Arrays.sort(foldTypesExceptGroup, new Comparator<MFoldType>() {
            public int compare(MFoldType fold1, MFoldType fold2) {
                return fold1.getPrefTableEntry().compareTo(fold2.getPrefTableEntry());
            }
        });
        MFoldType[] types = foldTypesExceptGroup;
        int length = foldTypesExceptGroup.length;

        // Each FoldConstruct snapshots its type's current settings at creation.
        for(int index = 0; index < length; ++index) {
            MFoldType fold = types[index];
            foldConstructsList.add(new FoldConstruct(fold));
        }

        return foldConstructsList;
    }

    /**
     * One grid cell with weightx 1 and horizontal fill, anchored west, lets the checkbox stretch
     * while its text stays left; the insets add a 4-pixel bottom and 5-pixel right gap.
     */
    private static MJPanel createCodeFoldsEnablePanel(MJCheckBox checkBox, boolean isSelected) {
        MJPanel panel = new MJPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 0.0D;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 4, 5);
        checkBox.setText(EditorUtils.lookup("pref.codefolds.EnableCodeFolds.MLanguage"));
        checkBox.setSelected(isSelected);
        panel.add(checkBox, gridBagConstraints);
        return panel;
    }

    /**
     * Each call builds a new panel and a new static checkbox, replacing the previous reference, so
     * only the newest panel's edits can be committed.
     */
    public static MJPanel createPrefsPanel(Dimension prefDisplaySize) {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }

        sPrefsPanel = new EditorPrefsCodeFoldPanel(prefDisplaySize);
        sPrefsPanel.setName("EditorPrefsCodeFoldPanel");
        return sPrefsPanel;
    }

    public static void commitPrefsChanges(boolean shouldCommit) {
        if (sPrefsPanel != null) {
            sPrefsPanel.commitChanges(shouldCommit);
        }

    }

    /**
     * With shouldCommit false nothing is written, and edits remain only in this panel's row
     * copies. Otherwise the global flag is saved, then each row pushes its two flags to its fold
     * type.
     */
    private void commitChanges(boolean shouldCommit) {
        if (shouldCommit) {
            Prefs.setBooleanPref("Editorcode-folding-enable", sEnableMCodeFolding.isSelected());
            Iterator<FoldConstruct> iterator = this.fFoldConstructs.iterator();

            while(iterator.hasNext()) {
                FoldConstruct fc = iterator.next();
                fc.commitChanges();
            }
        }

    }

    /**
     * Returns a two-element array: a help map file name and the topic id for this page.
     */
    public static String[] getHelpInfo() {
        return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_editor_codefolding_prefs"};
    }

    /**
     * Selected cells get selection colors, which differ depending on focus; unselected cells get
     * the alternating background for their row index and the list foreground, both chosen by
     * focus.
     */
    private static void setRenderingColors(Component component, JTable table, int row, boolean hasFocus, boolean isSelected) {
        if (isSelected) {
            if (hasFocus) {
                component.setBackground(ColorUtils.getSelectionBackgroundColor());
                component.setForeground(ColorUtils.getSelectionForegroundColor());
            } else {
                component.setBackground(ColorUtils.getUnfocusedSelectionBackgroundColor(component));
                component.setForeground(ColorUtils.getUnfocusedSelectionForegroundColor(component));
            }
        } else {
            component.setBackground(ListColorUtils.getListAlternatingBackgroundColor(table, row, false, hasFocus));
            component.setForeground(ListColorUtils.getListForegroundColor(table, false, hasFocus));
        }

    }

    static {
        NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);
        // Comes from the look-and-feel and may differ between platforms.
        FOCUS_BORDER = UIManager.getBorder("Table.focusCellHighlightBorder");
        sPrefsPanel = null;
    }

    /**
     * One class serves as both renderer and editor, always returning DefaultCellEditor's checkbox
     * component.
     */
    private class BooleanColumnRenderer extends DefaultCellEditor implements TableCellRenderer {
        private BooleanColumnRenderer() {
            super(new MJCheckBox());
            JCheckBox checkBox = (JCheckBox)this.getComponent();
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);
            // The border is not painted on Mac, so focus and no-focus borders show only on other
            // platforms.
            checkBox.setBorderPainted(!PlatformInfo.isMacintosh());
            // Opaque, so the background set by setRenderingColors is actually painted.
            checkBox.setOpaque(true);
            // When the editing checkbox takes focus from the table, fJustEdited and a repaint keep
            // the table in focused colors.
            checkBox.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    EditorPrefsCodeFoldPanel.this.fJustEdited = true;
                    EditorPrefsCodeFoldPanel.this.fConstructsSelectionTable.repaint();
                }

                public void focusLost(FocusEvent e) {
                }
            });
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Passes true for both selection and focus, so an editing cell always shows the focus
            // border.
            return this.getTableCellRendererComponent(table, value, true, true, row, column);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean continuedHasFocus, int row, int column) {
            JCheckBox checkBox = (JCheckBox)this.getComponent();
            // A null or false value leaves the box unchecked.
            checkBox.setSelected(value != null && (Boolean)value);
            checkBox.setBorder(continuedHasFocus ? EditorPrefsCodeFoldPanel.FOCUS_BORDER : EditorPrefsCodeFoldPanel.NO_FOCUS_BORDER);
            // Enabled state is recomputed on every paint from the model's editability rule.
            checkBox.setEnabled(table.isCellEditable(row, column));
            return checkBox;
        }

        /**
         * The next render overrides this with isCellEditable.
         */
        public void setBooleanColumnEnabled(boolean enable) {
            JCheckBox checkBox = (JCheckBox)this.getComponent();
            checkBox.setEnabled(enable);
        }
    }

    /**
     * Holds a buffered copy of one fold type's two settings; table edits change only this copy
     * until commitChanges.
     */
    private static class FoldConstruct {
        private boolean iEnableFold;
        private boolean iFoldedUponOpen;
        private final MFoldType iFold;

        FoldConstruct(MFoldType fold) {
            this.iFold = fold;
            this.iEnableFold = this.iFold.isFoldEnabled();
            this.iFoldedUponOpen = this.iFold.isFoldedUponOpen();
        }

        public String getConstructName() {
            // Two leading spaces indent the name inside its cell.
            return "  " + this.iFold.getPrefTableEntry();
        }

        public boolean isFoldEnabled() {
            return this.iEnableFold;
        }

        /**
         * Turning a fold off also clears fold-initially, so an excluded construct is never folded
         * on open. Turning it back on does not restore the earlier value.
         */
        public void setFoldEnabled(boolean isEnabled) {
            this.iEnableFold = isEnabled;
            if (!isEnabled) {
                this.setFoldInitially(false);
            }

        }

        public boolean isFoldedUponOpen() {
            return this.iFoldedUponOpen;
        }

        public void setFoldInitially(boolean isFoldInitialyEnabled) {
            this.iFoldedUponOpen = isFoldInitialyEnabled;
        }

        /**
         * Writes both buffered flags back to the fold type.
         */
        public void commitChanges() {
            this.iFold.setFoldEnabled(this.isFoldEnabled());
            this.iFold.setFoldedUponOpen(this.isFoldedUponOpen());
        }
    }

    /**
     * Shares its row list with the panel's fFoldConstructs, so values set here are what
     * commitChanges reads.
     */
    private static class FoldConstructsTableModel extends AbstractTableModel {
        private final List<FoldConstruct> fRowModels;
        private final FoldConstructsTableColumn[] fTableColumns;

        FoldConstructsTableModel(List<FoldConstruct> rowModels, FoldConstructsTableColumn[] tableColumns) {
            this.fRowModels = rowModels;
            this.fTableColumns = tableColumns;
        }

        private FoldConstructsTableColumn getColumnAt(int index) {
            return this.fTableColumns[index];
        }

        public int getRowCount() {
            // Returns -1 when there is no row list or column array.
            return this.fRowModels != null ? this.fRowModels.size() : -1;
        }

        public int getColumnCount() {
            return this.fTableColumns != null ? this.fTableColumns.length : -1;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return this.getColumnAt(columnIndex).getValueOf(this.fRowModels.get(rowIndex));
        }

        public String getColumnName(int columnIndex) {
            return this.getColumnAt(columnIndex).getColumnName();
        }

        public Class<?> getColumnClass(int columnIndex) {
            return this.getColumnAt(columnIndex).getColumnClass();
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return this.getColumnAt(columnIndex).isEditable(this.fRowModels.get(rowIndex));
        }

        /**
         * Updates the whole row because an INCLUDE change can alter FOLD_INITIALLY's value and
         * editability in the same row.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            this.getColumnAt(columnIndex).setValue(this.fRowModels.get(rowIndex), aValue);
            this.fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

    /**
     * Constant order sets the column index; column titles are looked up once, when the enum
     * initializes.
     */
    private enum FoldConstructsTableColumn {
        LANGUAGE_CONSTRUCT(EditorUtils.lookup("pref.codefolds.LanguageConstruct")) {
            public String getValueOf(FoldConstruct fc) {
                return fc.getConstructName();
            }

            public Class<?> getColumnClass() {
                return String.class;
            }

            // The name column is read-only, so writes are ignored.
            public void setValue(FoldConstruct fc, Object value) {
            }

            public boolean isEditable(FoldConstruct fc) {
                return false;
            }
        },
        INCLUDE(EditorUtils.lookup("pref.codefolds.IncludeForFolding")) {
            public Boolean getValueOf(FoldConstruct fc) {
                return fc.isFoldEnabled();
            }

            public Class<Boolean> getColumnClass() {
                return Boolean.class;
            }

            // A null value leaves the row unchanged.
            public void setValue(FoldConstruct fc, Object value) {
                if (value != null) {
                    fc.setFoldEnabled((Boolean)value);
                }

            }

            // Editable only while the overall folding checkbox is checked.
            public boolean isEditable(FoldConstruct fc) {
                return EditorPrefsCodeFoldPanel.isFoldEnabledCurrently();
            }
        },
        FOLD_INITIALLY(EditorUtils.lookup("pref.codefolds.InitialFoldCollapse")) {
            public Boolean getValueOf(FoldConstruct fc) {
                return fc.isFoldedUponOpen();
            }

            public Class<Boolean> getColumnClass() {
                return Boolean.class;
            }

            public void setValue(FoldConstruct fc, Object value) {
                if (value != null) {
                    fc.setFoldInitially((Boolean)value);
                }

            }

            // Needs both the overall checkbox and this row's include flag; for example, with
            // folding on but include off this returns false and the checkbox is disabled.
            public boolean isEditable(FoldConstruct fc) {
                return EditorPrefsCodeFoldPanel.isFoldEnabledCurrently() && fc.isFoldEnabled();
            }
        };

        private String fColumnName;

        private FoldConstructsTableColumn(String columnName) {
            this.fColumnName = columnName;
        }

        public String getColumnName() {
            return this.fColumnName;
        }

        public abstract Object getValueOf(FoldConstruct fc);

        public abstract Class<?> getColumnClass();

        public abstract void setValue(FoldConstruct fc, Object value);

        public abstract boolean isEditable(FoldConstruct fc);
    }
}
