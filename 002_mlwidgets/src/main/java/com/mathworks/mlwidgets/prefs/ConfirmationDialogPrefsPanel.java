package com.mathworks.mlwidgets.prefs;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.DefaultSortableTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Preferences panel listing confirmation-dialog items as rows of checkbox, description and
 * component. The item list and prefs listener are static and shared by every panel instance, while
 * only the latest instance is kept in sPrefsPanel.
 */
public class ConfirmationDialogPrefsPanel extends MJPanel {

    /**
     * One comparator is shared by all three columns; it casts each cell to Comparable, so every
     * column must hold Boolean or String values.
     */
    private static final ColumnComparator COMPARABLE_COMPARATOR = new ColumnComparator();
    private static final Boolean OFF = Boolean.FALSE;
    private static final Boolean ON = Boolean.TRUE;
    private static final int COLUMN_MARGIN = 20;
    //there can be only one...
    private static ConfirmationDialogPrefsPanel sPrefsPanel = null;
    //resource bundle for all of the interface elements this class exposes
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    //list or "warning dialogs" to display
    private static Vector sDialogItems =  new Vector();
    //prefs listener
    private static MyPrefsListener sPrefsListener;
    //this boolean flag is added to avoid an infinite prefs
    //changed event loop caused when saving the contens of the .Prefs
    //files
    private static boolean sSaving  = false;
    //table model
    private MyTableModel fModel;
    //table
    private DefaultSortableTable fTable;
    /**
     * default constructor
     * @param n Dimension object that this panel should be sized to
     */
    private ConfirmationDialogPrefsPanel(Dimension n) {
        //init the panel
        setPreferredSize(n);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        setName("ConfirmationDialogPrefsPanel");
        //set up the label for at the top
        MJMultilineLabel descLabel = new MJMultilineLabel(sRes.getString("label.helpfulinfo"), true);
        descLabel.setBorder(new EmptyBorder(0, 4, 4, 0));
        descLabel.setMaxWidth(n.width);
        descLabel.setName("desc label");
        descLabel.getAccessibleContext().setAccessibleName(sRes.getString("label.helpfulinfo"));
        //build table
        String[] columnNames = {sRes.getString("table.column1"),
                sRes.getString("table.column2"),
                sRes.getString("table.column3")};
        // The model wraps the shared static vector directly, so items added or removed later show
        // up in the table without copying.
        fModel =  new MyTableModel(sDialogItems,  columnNames);
        fTable = new DefaultSortableTable(fModel);
        fTable.setRowSelectionAllowed(true);
        fTable.setColumnSelectionAllowed(false);
        fTable.setCellViewerEnabled(true);
        // Rows are sorted by component name first, which is column index 2.
        fTable.setColumnComparator(0, COMPARABLE_COMPARATOR);
        fTable.setColumnComparator(1, COMPARABLE_COMPARATOR);
        fTable.setColumnComparator(2, COMPARABLE_COMPARATOR);
        //set sorting for the table by the third col first
        fTable.sortByColumn(2, 0);
        //set the column widths from the header renderer
        TableCellRenderer r = fTable.getTableHeader().getDefaultRenderer();
        // Each column is at least as wide as its header text plus COLUMN_MARGIN, and never
        // narrower than the given minimum.
        setColumnSize(fTable.getColumnModel().getColumn(0), fTable, r, 40);
        setColumnSize(fTable.getColumnModel().getColumn(1), fTable, r, 350);
        setColumnSize(fTable.getColumnModel().getColumn(2), fTable, r, 150);
        // Set up alternate row banding. This replaces the renderer.
        ListColorUtils.setupForList(fTable);
        // The banding renderer replaces the existing renderers, so the checkbox renderer and
        // editor must be installed after this call or they are overwritten.
        ListColorUtils.installListRenderer(fTable);
        //set up our renderer and editor for the checked/unchecked col of the table
        fTable.getColumnModel().getColumn(0).setCellRenderer(new CheckBoxRenderer());
        fTable.getColumnModel().getColumn(0).setCellEditor(new CheckBoxEditor());
        fTable.setShowGrid(false);
        //set up the keystroke that will mimick the space
        //bar operation, default action is enabled via
        //checkboxes
        fTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggle");
        // Space is rebound to a "toggle" action that flips the checkbox of the selected row
        // without entering edit mode.
        fTable.getActionMap().put("toggle", new ToggleAction());
        //make the table scrollable
        MJScrollPane sp;
        sp = new MJScrollPane(fTable);
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sp.getViewport().setBackground(fTable.getBackground());
        fTable.setName("warning table");
        fTable.getAccessibleContext().setAccessibleName(sRes.getString("table.acc.desc"));
        fTable.getTableHeader().setToolTipText(sRes.getString("table.headertooltip"));
        //bottom panel will have the check all and uncheck all buttons
        MJPanel rbp = new MJPanel();
        //set up the buttons
        MJButton b1 = new MJButton(new ClearAllAction());
        b1.setName("clear button");
        b1.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.clear")));
        MJButton b2 = new MJButton(new SelectAllAction());
        b2.setName("select button");
        b2.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.select")));
        rbp.add(b2);
        // The select-all button is added before the clear-all button, so it appears first.
        rbp.add(b1);
        //select the first row
        if (fTable.getRowCount() > 0) {
            fTable.setRowSelectionInterval(0, 0);
        }
        //make this panel opaque
        setOpaque(true);
        //add elements to the panel
        add(descLabel, BorderLayout.NORTH);
        add(sp, BorderLayout.CENTER);
        add(rbp, BorderLayout.SOUTH);
        //init the prefs assoc. with the panel
        if (sPrefsListener == null) {
            // The listener is registered only once per process, against the keys present at that
            // time; items added afterwards get no listener.
            initPrefs();
        }
    } // end of constructor
    /**
     * this utility method will set preferred col size for columns
     * that we want to explicitly set the column sizing for
     * @param col the column in question
     * @param t the table
     * @param r table renderer to get size from, you could get
     *          this directly from the column if you wanted
     * @param min this min size will be retuned by min size check
     */
    private void setColumnSize(TableColumn col, DefaultSortableTable t, TableCellRenderer r, int min) {
        //get the width
        int width = r.getTableCellRendererComponent(t, col.getHeaderValue(), false, false, -1, -1).getPreferredSize().width + COLUMN_MARGIN;
        //min size check
        col.setPreferredWidth((width < min ? min : width));
        // Setting the width as well as the preferred width makes the size take effect at once.
        col.setWidth(col.getPreferredWidth());
    }
    /**
     * read dialog items from the products singleton
     */
    private static void getDataFromProducts () {
        // Each registrant is a class name whose static getDialogItems() result is added to the
        // shared list. Any result that is not a DialogItem array is ignored.
        Vector regPanels = ProductInfoUtils.getDialogPanelRegistrants();
        for (int i = 0; i < regPanels.size(); i++) {
            //get the classname first of the registered panel
            String className = (String) regPanels.elementAt(i);
            // If reflection fails, the result is null and the class adds no items.
            Object o = callClassMethod(className, "getDialogItems");
            if (o instanceof DialogItem[]) {
                DialogItem[] items = (DialogItem[]) o;
                //add the items to the vector holder
                for (int j = 0; j < items.length; j++) {
                    sDialogItems.addElement(items[j]);
                }
            }
        }
    }
    /**
     * utility method to make a static call to a static method of
     * a prefs class
     * @param className the name of the class to call the static
     *                  method on
     * @param methodName the method name
     */
    private static Object callClassMethod(String className, String methodName) {
        Object retVal = null;
        try {
            Class c = Class.forName(className);
            Method m = c.getMethod(methodName);
            retVal = m.invoke(null);
        } catch (Exception ex) {
            // Failures surface only when assertions are enabled; otherwise null is returned.
            assert false: ex;
        }
        return retVal;
    } // end of class method
    /**
     * this method allows a caller, most likely the PrefsDialog to get
     * the panel out of the registry and manage it
     * @return this instance's panel instance, can be null
     */
    static ConfirmationDialogPrefsPanel getPanel() {
        return sPrefsPanel;
    } // end of getPanel
    /**
     * This method  will be called by the dialog when the OK button is pressed,
     * this is to provide a facility for the dialog to cancel the changes that were made
     * prior, via a JTabbed pane for example
     *
     * @param isOK whether the OK button was pushed to close the OKDialog holding this tab
     */
    public static void commitPrefsChanges(boolean isOK) {
        //suppress the prefs listener updates while saving
        sSaving = true;
        // Items are saved only on OK while a panel exists. sSaving is still set and cleared around
        // the check so the listener skips the pref events caused by the saves.
        if (isOK && sPrefsPanel != null) {
            for (int i = 0; i < sDialogItems.size(); i++) {
                ((DialogItem)(sDialogItems.elementAt(i))).saveState();
            }
        }
        sSaving = false;
    } // end of commitPrefsChanges
    /**
     * This method is called to retrieve a new instance of the panel, the panel is then returned to the caller
     *
     * @param d the preferred size of the panel
     * @return MJPanel to be added to the prefs dialog
     */
    public static MJPanel createPrefsPanel(Dimension d)
    {
        // Data from products is loaded only when no panel exists yet, so repeat calls do not add
        // duplicate items. Dropping the old reference keeps only the newest panel.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        } else {
            getDataFromProducts();
        }
        //make a new panel, consulting the prefs for this one
        updateStateOfItems();
        sPrefsPanel = new ConfirmationDialogPrefsPanel(d);
        return sPrefsPanel;
    } // end of createPrefsPanel
    /**
     * utility to set the items according to the prefs
     */
    private static void updateStateOfItems() {
        for (int i = 0; i < sDialogItems.size(); i++) {
            DialogItem item = (DialogItem)(sDialogItems.elementAt(i));
            // The current state is passed as the default, so a missing pref leaves the item's
            // state unchanged.
            item.setState(item.getStateFromPrefs());
        }
    } // end of updateStateOfItems
    /**
     *  utility method to add an item to the list of items
     * @param compName the name to display in the component column
     * @param desc the name to display in the desc col of the warning item
     * @param prefKey the prefs key for the state
     * @param value the default state of the item
     */
    public static void addDialogItem(String compName, String desc, String prefKey, boolean value) {
        sDialogItems.addElement(new DialogItem(desc, prefKey, compName, value));
    }// end of addDialogItem
    /**
     * utility to remove an item from the list
     * @param prefKey the prefs key to use to locate the
     *                table entry in question
     */
    public static void removeItem(String prefKey) {
        // Only the first item with a matching key is removed; if no key matches, nothing happens.
        for (int i = 0; i < sDialogItems.size(); i++) {
            if ((((DialogItem)sDialogItems.elementAt(i)).getPrefKey()).equals(prefKey)) {
                sDialogItems.removeElementAt(i);
                break;
            }
        }
    } // end of removeItem
    /**
     * this utility lets other classes add items to
     * manage instead of using the default method of getting the data
     * from the products list
     * @param items array of items, appended to the existing items
     */
    public static void addDialogItems(DialogItem[] items) {
        //add all the items to the data structure
        for (int i = 0; i < items.length; i++) {
            // Items are appended without any check, so a duplicate pref key produces a duplicate
            // row.
            sDialogItems.addElement(items[i]);
        }
    } // end of addDialogItems
    /**
     * a test method to show these elements working in a dialog
     * @param args
     */
    public static void main(String[] args) {
        //add some components
        addDialogItem("Editor", "Ask before editing files that do not exist", "blahblah", true);
        addDialogItem("Command Window", "Warn before clearing the Command Window", "blahblah2", false);
        addDialogItem("General", "Confirm before exiting MATLAB", "blahblah3", true);
        addDialogItem("Command Window", "Warn before clearing the Command History", "blahblah3", false);
        // This builds the panel directly and does not register it in sPrefsPanel.
        placeComponentInFrame(new ConfirmationDialogPrefsPanel(new Dimension(500, 500)));
    }// end of main
    /**
     * this is a utility method to place a component into a frame for standalone
     * viewing
     * @param c component to put in the frame
     * @return the frame that was shown. this is returned just to allow the
     *         caller to  get a reference to it and hide it or do something with
     *         it...
     */
    private static JFrame placeComponentInFrame(Component c) {
        // A standalone run has no MATLAB session, so the Swing environment is started here first.
        if (!Matlab.isMatlabAvailable())
            new MJStartup();
        JFrame frame = new MJFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(c, BorderLayout.CENTER);
        frame.pack();
        frame.setLocation(200, 200);
        frame.setVisible(true);
        frame.setTitle(c.getName());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        return frame;
    } // end of placeComponentInFrame
    /**
     * the help info for this tab
     * @return the mapfile info for this tab
     */
    public static String[] getHelpInfo() {
        String mapFile = MLHelpServices.getMapfileName("matlab", "matlab_env");
        String tag = "matlab_env_confdialog_prefs";
        return new String[]{mapFile, tag};
    } // end of getHelpInfo
    /**
     * this a simple class that holds info about a dialog item
     */
    public static class DialogItem {
        //description to show in the menu pane
        private String iDesc;
        //prefs key to monitor so we can update the value
        //in the table when a prefs change happens
        private String iPrefKey;
        //component that the item belongs too
        private String iComp;
        //default state has the last access state for this item
        private boolean iState;
        /**
         * default item constructor
         * @param desc the desc for the item, this will go in the dialog
         *             panel list
         * @param prefKey the prefs key this item is associated with
         * @param comp the component ant which this item resides
         * @param def default value to use when generating the table
         */
        public DialogItem(String desc, String prefKey, String comp, boolean def) {
            iDesc = desc;
            iPrefKey = prefKey;
            iComp = comp;
            iState = def;
            //set up the prefs entry for this item
            if (!Prefs.exists(iPrefKey)) {
                saveState();
            }
            //init the state
            iState = getStateFromPrefs();
        }//end of constructor
        public String getDescription() { return iDesc; }
        public String getPrefKey() { return iPrefKey; }
        public String getComponentName() { return iComp; }
        /**
         * this method is will allow this instance to do its own saving
         * of the state back into the prefs tree
         */
        private void saveState() {
            Prefs.setBooleanPref(iPrefKey, iState);
        } // end of saveState
        /**
         * this method take an object and converts it to a boolean
         * and sets this classes variable to this calue
         * @param o, the state as an object, really should be a Boolean object
         */
        void setState(Object o) {
            // Any value that is not a Boolean, including null, leaves the state unchanged.
            if (o instanceof Boolean) {
                iState = ((Boolean)o).booleanValue();
            }
        } // end of setState
        /**
         * allow the caller to set the state with a boolean val
         * @param t set's this objects state
         */
        void setState(boolean t) {
            iState = t;
        } // end of setState
        /**
         * get prefs
         * @return prefs value for iPrefKey or iState
         */
        public boolean getStateFromPrefs() {
            // The current state serves as the fallback when the key has no value.
            return Prefs.getBooleanPref(iPrefKey, iState);
        }
        /**
         * get object, creates a boolean object from the bool,
         * just a convenience method
         * @return ON or OFF
         */
        public Boolean getBooleanState() {
            // The shared constants are returned, so the Boolean values can be compared by
            // identity.
            return iState ? ON : OFF;
        } // end of getBooleanState
    } // end of class DialogItem
    /**
     * class to handle the clear all button presses
     */
    class ClearAllAction extends MJAbstractAction {
        public ClearAllAction() {
            super(sRes.getString("button.clear"));
        }
        public void actionPerformed(ActionEvent ae)
        {
            // Each cell is set through the model, so every row fires its own update event; nothing
            // is saved until commit.
            for (int i = 0; i < fModel.getRowCount(); i++) {
                fModel.setValueAt(OFF, i, 0);
            }
        } // end of action performed
    } // end of ClearAllAction class
    /**
     * this class is used to respond to the select all button being
     * pressed
     */
    class SelectAllAction extends MJAbstractAction {
        public SelectAllAction() {
            super(sRes.getString("button.select"));
        }
        public void actionPerformed(ActionEvent ae)
        {
            for (int i = 0; i < fModel.getRowCount(); i++) {
                fModel.setValueAt(ON, i, 0);
            }
        } //end of action performed
    } // end of SelectAllAction
    /**
     *  this toggles state with the keyboard shortcut
     */
    class ToggleAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent ae) {
            //get the selected row's val
            int rdx = fTable.getSelectedRow();
            // A row index of -1 means no row is selected.
            if (rdx == -1) { return; }//no row selected, do nothing...
            Object obj = fTable.getValueAt(rdx, 0);
            // The value is written through the table, not the model, so the row index is converted
            // to model order under the current sort.
            fTable.setValueAt(!((Boolean)obj).booleanValue(), rdx, 0);
            // The selection is set again because the model update can clear it.
            fTable.setRowSelectionInterval(rdx, rdx);
        } // end of actionPerformed
    } // end of ToggleAction
    /**
     * this is the class for the renderer represented in the first col of the table,
     * it simply renders checkboxes
     */
    private static class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {
        CheckBoxRenderer() {
            setHorizontalAlignment(JLabel.CENTER);
        } // end of constructor
        public Component getTableCellRendererComponent(JTable t, Object o, boolean s, boolean f, int r, int c) {
            // The same checkbox instance is reused for every cell and reformatted on each call.
            return formatCheckboxCell(t, s, r, o, this);
        } // end of getTableCellRendererComponent
    } // end of class CheckBoxRenderer
    /**
     * this is the class for the editor represented in the first col of the table,
     * it simply edits checkboxes
     */
    private static class CheckBoxEditor extends DefaultCellEditor {
        CheckBoxEditor() {
            super(new JCheckBox());
            ((JCheckBox) getComponent()).setHorizontalAlignment(JLabel.CENTER);
        } // end of CheckBoxEditor constructor
        public Component getTableCellEditorComponent(JTable t, Object o, boolean s, int r, int c) {
            return formatCheckboxCell(t, s, r, o, (JCheckBox) getComponent());
        } // end of getTableCellEditorComponent
    } // end of class CheckBoxEditor
    /**
     * this method calls the set all of the renderer methods to
     * lay out the checkbox renndered or edited by the containing
     * renderer or editor classes
     * @param t the table
     * @param s whether the value is selected in the table
     * @param r row number of the table in question
     * @param o the value to augment the checkbox with
     * @param c the jcheckbox that is diong the actual editing or rendering
     * @return the formatted checkbox
     */
    private static JCheckBox formatCheckboxCell(JTable t, boolean s, int r, Object o, JCheckBox c) {
        // Set up colors for the table
        c.setForeground(ListColorUtils.getListForegroundColor(t, s, t.hasFocus()));
        c.setBackground(ListColorUtils.getListAlternatingBackgroundColor(t, r, s, t.hasFocus()));
        // Set value
        c.setSelected((o != null) && ((Boolean)o).booleanValue());
        return c;
    } //end of formatcheckboxcell
    /**
     * a custom table model for the warning dialog panel table
     */
    class MyTableModel extends AbstractTableModel {
        //column names...
        private String[] icolumnNames;
        //data
        private Vector idata;
        /**
         * default constructor
         * @param vec vector of DialogItem instances
         * @param columnNames array of names for the columns, should be
         *                    consistent with the number of cols
         */
        public MyTableModel(Vector vec, String[] columnNames) {
            idata = vec;
            icolumnNames = columnNames;
        }//end of constructor
        //standard bean prop accessors
        public int getColumnCount() { return icolumnNames.length; }
        public int getRowCount() { return idata.size(); }
        public String getColumnName(int col) { return icolumnNames[col]; }
        public Object getValueAt(int row, int col) {
            Object retVal;
            if (col == 0) {
                retVal = ((DialogItem)idata.elementAt(row)).getBooleanState();
            } else if (col == 1) {
                retVal = ((DialogItem)idata.elementAt(row)).getDescription();
            } else {
                retVal = ((DialogItem)idata.elementAt(row)).getComponentName();
            }
            return retVal;
        } //end of getValueAt
        /*
       * JTable uses this method to determine the default renderer/
       * editor for each cell.  If we didn't implement this method,
       * then the first column would contain text ("true"/"false"),
       * rather than a check box.
       */
        public Class getColumnClass(int c) {
            // The class is read from row 0; with an empty list, Boolean for column 0 and String
            // for the others.
            if (getRowCount() == 0) {
                return c == 0 ? Boolean.class : String.class;
            }
            return getValueAt(0, c).getClass();
        } // end of getColumnClass
        /**
         * this is important if you want to actually be able to select
         * from the checkbox!
         */
        public boolean isCellEditable(int row, int col) {
            // Only the checkbox column is editable; description and component are read-only.
            return col == 0;
        } // end of isCellEditable
        /**
         * this sets the value into the model, basically just calls set state
         */
        public void setValueAt(Object aValue, int row, int column) {
            if (column == 0) {
                ((DialogItem)idata.elementAt(row)).setState(aValue);
            }
            // The update event fires even for columns that were not changed.
            fireTableCellUpdated(row, column);
        }//end of setValueAt
    } // end of MyTableModel
    /**
     * prefs listener class to handle all the prefs update events
     * basically this will cause this class to update the table when
     * one of the values is changed
     */
    private class MyPrefsListener implements PrefListener {
        public void prefChanged(PrefEvent pe) {
            //do the update if we are not employing a save
            if (!sSaving) {
                // Changes made outside this dialog reload all items from prefs; during a save the
                // reload is skipped so it does not overwrite the state being written.
                updateStateOfItems();
                repaint();
            }
        }//end of prefChanged
    } //end of MyPrefListener
    /**
     * in this method, this class is set up to liasten to pref changes related to its
     * checked check/un checked values, this is initially fired up when the first prefs
     * panel is asked for
     */
    private void initPrefs() {
        //set up the prefs listener for this panel
        sPrefsListener = new MyPrefsListener();
        //traverse our dialog items to set up prefs listener for each one
        Enumeration e = sDialogItems.elements();
        while (e.hasMoreElements()) {
            DialogItem item = (DialogItem)e.nextElement();
            //add a listener to the prefs
            Prefs.addListener(sPrefsListener, item.getPrefKey());
        }
    } // end of initPrefs
    /**
     * comparator for the sortable table columns
     */
    private static class ColumnComparator implements Comparator {
        //only have to implement this!
        public int compare(Object a, Object b) {
            //compare with the a' compareTo
            return ((Comparable)a).compareTo(b);
        } // end of compare
    }//end of ColumnComparator class
    /**
     * provides access to this instance of the the sDialogItems vector, but makes it
     * unmodifiable to the caller
     */
    public static List getDialogItems() {
        // The returned list is a live read-only view, so it reflects later changes to the items.
        return Collections.unmodifiableList(sDialogItems);
    } // end of getDialogItems
    /**
     * utility to get number of elements in our dialog items vector
     * @return number of elements in the dialog items vector
     */
    public static int getNumItems() {
        return sDialogItems.size();
    } // end of getNumItems
    /**
     * utility to get hold of sPrefsPanel's associated model for table
     */
    private static AbstractTableModel getSorter() {
        // Throws if no panel has been created yet.
        return sPrefsPanel.fModel;
    } // end of getSorter
} // end of ConfirmationDialogPrefsPanel
