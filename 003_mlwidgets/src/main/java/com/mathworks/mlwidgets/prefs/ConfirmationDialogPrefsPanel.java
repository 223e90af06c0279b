/*
 * Builds a preferences panel that lists confirmation-dialog items in a sortable three-column table
 * (checkbox, description, component). The table is backed by a static list of DialogItem objects
 * shared by every panel. Items come from product registrants, loaded by reflection, and from
 * addDialogItem/addDialogItems; each item mirrors one boolean preference key. createPrefsPanel
 * reloads item states from prefs and builds a new panel. Table edits change only the in-memory
 * state until commitPrefsChanges(true) writes it back. One static pref listener refreshes states
 * when watched keys change, and the sSaving flag makes it ignore events raised by the panel's own
 * writes.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.DefaultSortableTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.table.AccessibleTextProvider;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * This class creates and manages the Confirmation Dialogs preferences panel, which can be
 * addressed to a particular preference panel from within MATLAB. Call getPanel for the panel,
 * and commitPrefsChanges(boolean) to save or reject user changes to the preferences stored here
 * if you are otherwise managing the process.
 *
 */

public class ConfirmationDialogPrefsPanel
    extends MJPanel
{
    /**
     * Source of all visible text; the column headers use the keys table.column1 to table.column3.
     */
    public static final ResourceBundle BUNDLE =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    /**
     * Extra pixels added to a header title's width in setColumnSize so the title is not drawn edge
     * to edge.
     */
    private static final int COLUMN_MARGIN = 20;
    /**
     * Most recently created panel; getTable and getModel dereference it, so they need
     * createPrefsPanel to have run first.
     */
    private static ConfirmationDialogPrefsPanel sPrefsPanel = null;
    /**
     * This same list object is the table model's row source, so adding or removing items changes
     * the row count the model reports.
     */
    private static final List<DialogItem> sDialogItems = new Vector<DialogItem>();
    /**
     * Created by the first panel that is constructed; while it is non-null, later panels do not
     * register again.
     */
    private static MyPrefsListener sPrefsListener;
    /**
     * True only while commitPrefsChanges writes prefs, so the listener skips the refresh that its
     * own writes would trigger.
     */
    private static boolean sSaving = false;

    private final DefaultSortableTable fTable;
    private final MyTableModel fModel;

    /**
     * Private; panels are built only through createPrefsPanel, which refreshes item states from
     * prefs first.
     */
    private ConfirmationDialogPrefsPanel(Dimension preferredSize)
    {
        setPreferredSize(preferredSize);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        setName("ConfirmationDialogPrefsPanel");  //NON-NLS

        final MJMultilineLabel desc = new MJMultilineLabel(BUNDLE.getString("label.helpfulinfo"), true);  //NON-NLS
        desc.setBorder(new EmptyBorder(0, 4, 4, 0));
        desc.setMaxWidth(preferredSize.width);
        desc.setName("desc label");  //NON-NLS
        desc.getAccessibleContext().setAccessibleName(BUNDLE.getString("label.helpfulinfo")); //NON-NLS

        // The model wraps the static list directly rather than a snapshot of it.
        fModel = new MyTableModel(sDialogItems);
        fTable = new DefaultSortableTable(fModel);
        fTable.setRowSelectionAllowed(true);
        fTable.setColumnSelectionAllowed(false);
        fTable.setCellViewerEnabled(true);

        // initialize to order by category
        fTable.sortByColumn(2, 0);

        // The header renderer measures each column title so that setColumnSize can keep the title
        // from being truncated.
        TableCellRenderer headerRenderer = fTable.getTableHeader().getDefaultRenderer();

        final TableColumn mCheckColumn = fTable.getColumnModel().getColumn(0);
        // The checkbox column is at least 40 pixels wide, or wider if its title needs the room.
        setColumnSize(mCheckColumn, fTable, headerRenderer, 40);

        final TableColumn mDescColumn = fTable.getColumnModel().getColumn(1);
        setColumnSize(mDescColumn, fTable, headerRenderer, 350);

        final TableColumn mCategoryColumn = fTable.getColumnModel().getColumn(2);
        setColumnSize(mCategoryColumn, fTable, headerRenderer, 150);

        // Gives the table list-style colors and rendering; column 0 then gets its own renderer,
        // which applies the same list colors itself.
        ListColorUtils.setupForList(fTable);
        ListColorUtils.installListRenderer(fTable);
        fTable.getColumnModel().getColumn(0).setCellRenderer(new CheckBoxRenderer());
        fTable.getColumnModel().getColumn(0).setCellEditor(new CheckBoxEditor());
        fTable.setAccessibleTextProvider(createAccessibilityTextProvider());
        fTable.setShowGrid(false);

        // Space toggles the checkbox of the selected row through ToggleAction.
        fTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggle");
        fTable.getActionMap().put("toggle", new ToggleAction());

        MJScrollPane scroll = new MJScrollPane(fTable);
        scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Matches the viewport to the table background so the empty area below the last row is the
        // same color.
        scroll.getViewport().setBackground(fTable.getBackground());
        fTable.setName("warning table");  //NON-NLS
        fTable.getAccessibleContext().setAccessibleName(BUNDLE.getString("table.acc.desc")); //NON-NLS
        fTable.getTableHeader().setToolTipText(BUNDLE.getString("table.headertooltip")); //NON-NLS

        final MJPanel bottomPanel = new MJPanel();
        final MJButton clear = new MJButton(new ClearAllAction());
        clear.setName("clear button"); //NON-NLS
        clear.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(BUNDLE.getString("button.clear"))); //NON-NLS
        final MJButton select = new MJButton(new SelectAllAction());
        select.setName("select button"); //NON-NLS
        select.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(BUNDLE.getString("button.select"))); //NON-NLS
        bottomPanel.add(select);
        bottomPanel.add(clear);

        // The guard avoids selecting row 0 when the table is empty, because there is no row to
        // select.
        if (fTable.getRowCount() > 0) {
            fTable.setRowSelectionInterval(0, 0);
        }
        setOpaque(true);
        add(desc, BorderLayout.NORTH);
        add(scroll, BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
        // Registration happens once across all panels, so only the keys of items present at this
        // first construction are watched.
        if (sPrefsListener == null) {
            initPrefs();
        }
    }

    /**
     * Each cell reads out its whole row, whatever the column, for example "Save file in category
     * Editor is checked".
     */
    private AccessibleTextProvider createAccessibilityTextProvider()
    {
        return new AccessibleTextProvider()
        {
            public String getAccessibleText(int row, int column)
            {
                String desc = (String) fTable.getValueAt(row, 1);
                String cat = (String) fTable.getValueAt(row, 2);
                boolean b = (Boolean) fTable.getValueAt(row, 0);
                return desc + " in category " + cat + " is " + ( b? "checked" : "not checked"); //NON-NLS
            }
        };
    }

    /**
     * Width is the title's preferred width plus 20, but never below min. For example, a 60 px
     * title gives 80 px, and with min 150 the result is 150. Setting the width as well makes it
     * take effect at once.
     */
    private static void setColumnSize(TableColumn column, DefaultSortableTable table, TableCellRenderer headerRenderer, int min)
    {
        int headerWidth = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, -1).getPreferredSize().width + COLUMN_MARGIN;
        column.setPreferredWidth(headerWidth < min ? min : headerWidth);
        column.setWidth(column.getPreferredWidth());
    }

    /**
     * Loads each registrant class and calls its static no-argument getDialogItems. Only a
     * DialogItem[] result is appended; null or any other type is ignored.
     */
    private static void getDataFromProducts()
    {
        for (String className : ProductInfoUtils.getDialogPanelRegistrants()) {
            Object item = callClassMethod(className, "getDialogItems");  //NON-NLS
            if (item instanceof ConfirmationDialogPrefsPanel.DialogItem[]) {
                sDialogItems.addAll(Arrays.asList((DialogItem[]) item));
            }
        }
    }

    /**
     * Invokes a public static no-argument method by reflection. Any failure returns null; the
     * assertion fires only when assertions are enabled.
     */
    private static Object callClassMethod(String name, String methodName)
    {
        Object result = null;
        try {
            result = Class.forName(name).getMethod(methodName).invoke(null);
        } catch (Exception e) {
            assert false : e;
        }
        return result;
    }

    /**
     * Null until the first createPrefsPanel call.
     */
    static ConfirmationDialogPrefsPanel getPanel()
    {
        return sPrefsPanel;
    }

    /**
     * With accepted false, or before any panel exists, nothing is written. The in-memory edits
     * then remain until the next createPrefsPanel reloads states from prefs.
     */
    public static void commitPrefsChanges(boolean accepted)
    {
        sSaving = true;

        if (accepted && sPrefsPanel != null) {
            for (DialogItem item : sDialogItems) {
                item.saveState();
            }
        }
        sSaving = false;
    }

    /**
     * Registrants are queried only when no panel exists yet, so items are loaded once rather than
     * appended again on later calls. Each call then reloads states from prefs and replaces the
     * stored panel with a new one.
     */
    public static MJPanel createPrefsPanel(Dimension preferredSize)
    {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        else {
            getDataFromProducts();
        }
        updateStateOfItems();
        sPrefsPanel = new ConfirmationDialogPrefsPanel(preferredSize);
        return sPrefsPanel;
    }

    /**
     * Each item takes its stored pref value, and its current in-memory state is used only as the
     * fallback when the key is absent.
     */
    private static void updateStateOfItems()
    {
        for (DialogItem item : sDialogItems) {
            item.setState(item.getStateFromPrefs());
        }
    }

    /**
     * The arguments reach the DialogItem constructor in a different order: name becomes the
     * description and comp becomes the component name.
     */
    public static void addDialogItem(String comp, String name, String prefKey, boolean selected)
    {
        sDialogItems.add(new DialogItem(name, prefKey, comp, selected));
    }

    /**
     * Removes only the first item whose key matches; with no match, the list is unchanged.
     */
    public static void removeItem(String prefKey)
    {
        for (int i = 0; i < sDialogItems.size(); i++) {
            if (sDialogItems.get(i).getPrefKey().equals(prefKey)) {
                sDialogItems.remove(i);
                return;
            }
        }
    }

    public static void addDialogItems(DialogItem[] itemsToAdd)
    {
        sDialogItems.addAll(Arrays.asList(itemsToAdd));
    }

    /**
     * Pairs one boolean pref key with a description and a component name. iState is the value
     * shown and edited in the table, and only saveState writes it to prefs.
     */
    public static class DialogItem
    {
        private final String iDesc;
        private final String iPrefKey;
        private final String iComp;
        private boolean iState;

        /**
         * If the key is not stored yet, prefState is written as its default. The state is then
         * reread from prefs, so an already stored value overrides prefState.
         */
        public DialogItem(String prefDesc, String prefGroup, String comp, boolean prefState)
        {
            iDesc = prefDesc;
            iPrefKey = prefGroup;
            iComp = comp;
            iState = prefState;
            if (!Prefs.exists(iPrefKey)) {
                saveState(); // If the key hasn't been stored, store it so that
                             // we start with a default.
            }
            iState = getStateFromPrefs(); // we need to grab the value from prefs
        }

        public String getDescription()
        {
            return iDesc;
        }

        public String getPrefKey()
        {
            return iPrefKey;
        }

        public String getComponentName()
        {
            return iComp;
        }

        private void saveState()
        {
            Prefs.setBooleanPref(iPrefKey, iState);
        }

        /**
         * The table model calls this with cell values; anything that is not a Boolean, including
         * null, leaves the state unchanged.
         */
        void setState(Object state)
        {
            if (state instanceof Boolean) {
                iState = (Boolean) state;
            }
        }

        void setState(boolean b)
        {
            iState = b;
        }

        /**
         * Reads without changing iState, and falls back to iState when the key is absent.
         */
        public boolean getStateFromPrefs()
        {
            return Prefs.getBooleanPref(iPrefKey, iState);
        }

        public Boolean getBooleanState()
        {
            return iState;
        }
    }
    
    /**
     * Unchecks every row through the model, so each cell fires an update and redraws; prefs stay
     * unchanged until commitPrefsChanges.
     */
    private class ClearAllAction extends MJAbstractAction
    {
        ClearAllAction()
        {
            super(BUNDLE.getString("button.clear"));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            for (int i = 0; i < fModel.getRowCount(); i++) {
                fModel.setValueAt(Boolean.FALSE, i, 0);
            }
        }
    }

    private class SelectAllAction extends MJAbstractAction
    {
        SelectAllAction()
        {
            super(BUNDLE.getString("button.select"));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            for (int i = 0; i < fModel.getRowCount(); i++) {
                fModel.setValueAt(Boolean.TRUE, i, 0);
            }
        }
    }

    /**
     * Flips the selected row's checkbox and does nothing when no row is selected. The selection is
     * set again afterwards so the row stays highlighted.
     */
    private class ToggleAction extends MJAbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            final int index = fTable.getSelectedRow();
            if (index == -1) {
                return;
            }
            final Boolean value = (Boolean) fTable.getValueAt(index, 0);
            fTable.setValueAt(!value, index, 0);
            fTable.setRowSelectionInterval(index, index);
        }
    }

    /**
     * One checkbox instance is restyled and reused to paint every cell in column 0.
     */
    private static class CheckBoxRenderer extends JCheckBox implements TableCellRenderer
    {
        CheckBoxRenderer()
        {
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            return formatCheckboxCell(table, isSelected, row, value, this);
        }
    }

    private static class CheckBoxEditor extends DefaultCellEditor
    {
        CheckBoxEditor()
        {
            super(new JCheckBox());
            ((AbstractButton) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            return formatCheckboxCell(table, isSelected, row, value, (JCheckBox) getComponent());
        }
    }

    /**
     * Shared by the renderer and the editor so an edited cell looks like a painted one. A null
     * value shows as unchecked, and backgrounds alternate by row.
     */
    private static JCheckBox formatCheckboxCell(JTable table, boolean isSelected, int row, Object value, JCheckBox checkBox)
    {
        checkBox.setForeground(ListColorUtils.getListForegroundColor(table, isSelected, table.hasFocus()));
        checkBox.setBackground(ListColorUtils.getListAlternatingBackgroundColor(table, row, isSelected, table.hasFocus()));
        checkBox.setSelected(value != null && (Boolean) value);
        return checkBox;
    }

    /**
     * Column 0 holds the item state, column 1 the description and column 2 the component name.
     */
    private static class MyTableModel extends AbstractTableModel
    {
        private List<DialogItem> fData;

        MyTableModel(List<DialogItem> inData)
        {
            fData = inData;
        }

        public int getColumnCount()
        {
            return 3;
        }

        public int getRowCount()
        {
            return fData.size();
        }

        /**
         * Column index 0 maps to the key table.column1, 1 to table.column2, and so on.
         */
        public String getColumnName(int column)
        {
            return BUNDLE.getString("table.column" + String.valueOf(column + 1));  //NON-NLS
        }

        public Object getValueAt(int row, int column)
        {
            if (column == 0) {
                return fData.get(row).getBooleanState();
            }
            else if (column == 1) {
                return fData.get(row).getDescription();
            }
            else {
                return fData.get(row).getComponentName();
            }
        }

        public Class getColumnClass(int column)
        {
            // The class comes from row 0; with no items, Boolean for column 0 and String for the
            // others.
            if (getRowCount() == 0) {
                return column == 0 ? Boolean.class : String.class;
            }
            return getValueAt(0, column).getClass();
        }

        /**
         * Only the checkbox column accepts edits.
         */
        public boolean isCellEditable(int row, int column)
        {
            return (column == 0);
        }

        /**
         * Values sent to columns other than 0 are dropped, but an update event is still fired for
         * that cell.
         */
        public void setValueAt(Object value, int row, int column)
        {
            if (column == 0) {
                fData.get(row).setState(value);
            }
            fireTableCellUpdated(row, column);
        }
    }

    /**
     * When a watched key changes outside a commit, all items are reloaded from prefs, which
     * replaces any unsaved edits with the stored values.
     */
    private class MyPrefsListener implements PrefListener
    {
        public void prefChanged(PrefEvent event)
        {
            if (!sSaving) {
                updateStateOfItems();
                repaint();
            }
        }
    }

    private void initPrefs()
    {
        sPrefsListener = new MyPrefsListener();
        for (DialogItem diItem : sDialogItems) {
            Prefs.addListener(sPrefsListener, diItem.getPrefKey());
        }
    }

    /**
     * A read-only view over the live list, so items added later show through it.
     */
    public static List<DialogItem> getDialogItems()
    {
        return Collections.unmodifiableList(sDialogItems);
    }

    public static int getNumItems()
    {
        return sDialogItems.size();
    }

    /**
     * Returns the table of the most recently created panel; a panel must exist before this is
     * called.
     */
    public static MJTable getTable()
    {
        return sPrefsPanel.fTable;
    }

    public static TableModel getModel()
    {
        return sPrefsPanel.fModel;
    }

    /**
     * Returns the help map file name and the topic id for this panel.
     */
    public static String[] getHelpInfo()
    {
        return new String[] {
            MLHelpServices.getMapfileName("matlab","matlab_env"), //NON-NLS
            "matlab_env_confdialog_prefs" }; //NON-NLS
    }

}
