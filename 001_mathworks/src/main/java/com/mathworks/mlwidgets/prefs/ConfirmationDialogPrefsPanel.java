/*
 * Builds a preferences panel that lists confirmation-dialog items in a sortable three-column table
 * (a checkbox, a description and a category), with Space-key toggling and Select All and Clear All
 * buttons. All panels share one static list of DialogItem objects. createPrefsPanel fills that
 * list once by reflectively calling getDialogItems on registered product classes, and the static
 * add and remove methods can also change it. Before each new panel is built, every item's state is
 * reloaded from Prefs. Checkbox edits change only the in-memory state until
 * commitPrefsChanges(true) writes each item back to Prefs. A shared pref listener reloads states
 * when a watched key changes, except while a commit is running.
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
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/*
 * Preferences panel showing the confirmation dialog items and their state in a table.
 */
public class ConfirmationDialogPrefsPanel extends MJPanel {
	
	/* Retrieve bundle */
	public static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
	/**
	 * Padding in pixels added to a header label's preferred width before the minimum width is
	 * applied.
	 */
	private static final int COLUMN_MARGIN = 20;
	/**
	 * Most recent panel built by createPrefsPanel; null until the first call. getTable, getModel
	 * and commitPrefsChanges all depend on it.
	 */
	private static ConfirmationDialogPrefsPanel sPrefsPanel = null;
	/**
	 * MyTableModel keeps this same list rather than a copy, so items added or removed through the
	 * static methods become the table's rows.
	 */
	private static final List<DialogItem> sDialogItems = new Vector<DialogItem>();
	/**
	 * Created once, by the first panel built, and registered only for the keys of the items
	 * present at that moment.
	 */
	private static MyPrefsListener sPrefsListener;
    /**
     * True while commitPrefsChanges writes items, so MyPrefsListener ignores the change events
     * caused by the panel's own saves.
     */
    private static boolean sSaving = false;
	private final MyTableModel fModel;
	private final DefaultSortableTable fTable;
	
	private ConfirmationDialogPrefsPanel(final Dimension dim) {
		setPreferredSize(dim);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		setName("ConfirmationDialogPrefsPanel");
		final MJMultilineLabel descLabel = new MJMultilineLabel(BUNDLE.getString("label.helpfulinfo"), true);
		descLabel.setBorder(new EmptyBorder(0,4,4,0));
		descLabel.setMaxWidth(dim.width);
		descLabel.setName("desc label");
		descLabel.getAccessibleContext().setAccessibleName(BUNDLE.getString("label.helpfulinfo"));
		//Create table
		fModel = new MyTableModel(sDialogItems);
		fTable= new DefaultSortableTable(fModel);
		fTable.setRowSelectionAllowed(true);
		fTable.setColumnSelectionAllowed(false);
		fTable.setCellViewerEnabled(true);
		// Starts the table sorted by the category column (index 2).
		fTable.sortByColumn(2, 0);
		JTableHeader jth = fTable.getTableHeader();
		TableCellRenderer tcr = jth.getDefaultRenderer();
		final TableColumn col1 =  fTable.getColumnModel().getColumn(0);
		// Example: a header label 30 pixels wide gives 30 + 20 = 50, which beats the minimum of
		// 40; a 10 pixel label gives 30, so 40 is used.
		setColumnSize(col1, fTable, tcr,40);
		final TableColumn col2 = fTable.getColumnModel().getColumn(1);
		setColumnSize(col2, fTable, tcr, 350);
		final TableColumn col3 = fTable.getColumnModel().getColumn(2);
		setColumnSize(col3, fTable, tcr, 150);

		//Formatting
		ListColorUtils.setupForList(fTable);
		ListColorUtils.installListRenderer(fTable);
		//Set checkbox cell editor and renderer for column 0
		col1.setCellRenderer(new CheckBoxRenderer());
		col1.setCellEditor(new CheckBoxEditor());
		//Accessibility
		fTable.setAccessibleTextProvider(createAccessibilityTextProvider());
		fTable.setShowGrid(false);
		//Keyboard
		fTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0),"toggle");
		fTable.getActionMap().put("toggle", new ToggleAction());
		final MJScrollPane scrollPane = new MJScrollPane(fTable);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Matching the viewport to the table keeps the empty area below the last row the same
		// colour as the rows.
		scrollPane.getViewport().setBackground(fTable.getBackground());
		fTable.setName("warning table");
		fTable.getAccessibleContext().setAccessibleName(BUNDLE.getString("table.acc.desc"));
		fTable.getTableHeader().setToolTipText(BUNDLE.getString("table.headertooltip"));
		//Create the buttons
		final MJPanel buttonPanel = new MJPanel();
        final MJButton clearButton = new MJButton(new ClearAllAction());
        clearButton.setName("clear button");
        clearButton.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(BUNDLE.getString("button.clear")));
        final MJButton selectButton = new MJButton(new SelectAllAction());
        selectButton.setName("select button");
        selectButton.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(BUNDLE.getString("button.select")));
        buttonPanel.add(selectButton);
        buttonPanel.add(clearButton);
		// Add components to Panel
        if (fTable.getRowCount() > 0) {
            fTable.setRowSelectionInterval(0, 0);
        }
        setOpaque(true);
        add(descLabel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        //Initialize Prefs Listener
		if (sPrefsListener == null) {
        	initPrefs();
        }
	}

	private AccessibleTextProvider createAccessibilityTextProvider() {
		return new AccessibleTextProvider() {
			// Reads through the table, so the row follows the displayed order; for example:
			// "<description> in category <category> is checked".
			public String getAccessibleText(int row, int column) {
				final String description = (String) fTable.getValueAt(row, 1);
				final String category = (String) fTable.getValueAt(row, 2);
				boolean checked = ((Boolean)fTable.getValueAt(row, 0)).booleanValue();
				return description + " in category " + category + " is " + (checked ? "checked" : "not checked");
			}
		};
	}

	/**
	 * Sizes a column to fit its header text plus COLUMN_MARGIN, but never below minWidth, and
	 * applies that as both the preferred and the current width.
	 */
	private static void setColumnSize(TableColumn col, DefaultSortableTable table,
			TableCellRenderer tcr, int minWidth) {
		Component comp = tcr.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, -1, -1);
		int width = comp.getPreferredSize().width + COLUMN_MARGIN;
		col.setPreferredWidth(width < minWidth ? minWidth : width);
		col.setWidth(col.getPreferredWidth());
	}

	/**
	 * Get data from registered products. Each registered class must provide:
	 *  public static DialogItem[] getDialogItems()
	 */
	@SuppressWarnings("unchecked")
	private static void getDataFromProducts(){
    	Iterator i = ProductInfoUtils.getDialogPanelRegistrants().iterator();
    	while(i.hasNext()){
    		String nextClassName = (String)i.next();
    		//Query the product for data
    		Object itemArrayAsObj = callClassMethod(nextClassName,"getDialogItems");
    		// Anything that is not a DialogItem[] is skipped, including the null returned when the
    		// reflective call fails.
    		if (itemArrayAsObj instanceof DialogItem[]){   					
    			final DialogItem[] itemArray = (DialogItem[])itemArrayAsObj; 
    			sDialogItems.addAll(Arrays.asList(itemArray));
    		}
    	}
    }
    
    /**
     * @param className must be a fully qualified name
     * @param methodName name of the method to call
     * @return the result of the method call might be null
     */
    private static Object callClassMethod(final String className, final String methodName){
    	// Calls a public static no-argument method: the null receiver passed to invoke is only
    	// valid for static methods.
    	Object result = null;
    	try {
			Method method =  Class.forName(className).getMethod(methodName);
			result = method.invoke(null);
		} catch (Exception e) {
		    // Any failure (class missing, method missing, exception thrown) returns null; with
		    // assertions enabled it raises an AssertionError carrying the exception instead.
		    assert(false) : e;
		}
    	return result;
    }
    
    static ConfirmationDialogPrefsPanel getPanel(){
    	return sPrefsPanel;
    }

    /**
     * Writes nothing when bCommit is false or when no panel has been created. The sSaving flag
     * brackets the writes so the listener does not reload during the save.
     */
    public static void commitPrefsChanges(final boolean bCommit) {
        sSaving = true;
        if (bCommit && sPrefsPanel != null) {
            for (DialogItem di : sDialogItems) {
                di.saveState();
            }
        }
        sSaving = false;
    }
    
    /**
     * Command the generation of the panel
     * @param dim a dimension of the panel
     */
    public static MJPanel createPrefsPanel(final Dimension dim){
    	//Clear the panel before
    	if (sPrefsPanel != null) {
    		// Later calls only drop the old panel; the item list is kept, so the product classes
    		// are queried just once.
    		sPrefsPanel = null;
		} else { //The first time, initialize the items
			getDataFromProducts();
		}
    	// Reloads each item from Prefs so the new panel shows saved values rather than edits left
    	// uncommitted in an earlier panel.
    	updateStateOfItems(); //applying the changes in the prefs file for them is needed
    	sPrefsPanel = new ConfirmationDialogPrefsPanel(dim);
    	return sPrefsPanel;
    }

    private static void updateStateOfItems() {
        for (DialogItem ci : sDialogItems) {
            // The current in-memory state is the fallback when the key is missing, so a missing
            // key leaves the state unchanged.
            ci.setState(ci.getStateFromPrefs());
        }
    }

    /*
     * Class holding the category and name for a preference shown in the dialog table
     */
    public static class DialogItem {
    	private final String iDesc;
    	private final String iPrefKey;
    	private final String iComp;
    	private boolean iState;
    	
    	/**
    	 * If the key is not yet in Prefs, the given state is written as its default. The state is
    	 * then read back, so an existing key wins: a stored false with state true gives false.
    	 */
    	public DialogItem(String desc, String prefKey, String comp, boolean state){
    		iDesc = desc;
    		iPrefKey = prefKey;
    		iComp = comp;
    		iState = state;
    		if (!Prefs.exists(iPrefKey)) {
                saveState();
    		}
    		iState = getStateFromPrefs();
    	}
    	public String getDescription(){ return iDesc; }
    	public String getPrefKey(){ return iPrefKey; }
    	public String getComponentName(){ return iComp; }

		private void saveState() {
			Prefs.setBooleanPref(this.iPrefKey, this.iState);
		}
		/**
		 * Ignores anything that is not a Boolean, such as null, leaving the state unchanged.
		 */
		void setState(Object state){
			if (state instanceof Boolean){
				iState = ((Boolean)state).booleanValue();
			}
		}
		
		/**
		 * State setter
		 * @param newState boolean new state
		 */
		void setState(boolean newState){
			iState = newState;
		}

		public boolean getStateFromPrefs() {
			return Prefs.getBooleanPref(iPrefKey, iState);
		}
		
		public Boolean getBooleanState(){ return Boolean.valueOf(iState); }
    }
    
    /*
     * Basic Table Model
     */
    private static class MyTableModel extends AbstractTableModel{
    	private List<DialogItem> fData;
    	
		MyTableModel(List<DialogItem> data){
			fData =  data;
		}
		
		public int getColumnCount() { return 3; }

		public int getRowCount(){ return fData.size(); }
		
		/**
		 * Column names come from the bundle keys table.column1 to table.column3.
		 */
		public String getColumnName(int col){ return BUNDLE.getString("table.column" + (col + 1)); }
		
		public Object getValueAt(int row, int col) {
			// Column 0 gives the Boolean state and column 1 the description; any other index gives
			// the component name.
			if (col == 0){
				return fData.get(row).getBooleanState();
			}else if(col == 1){
				return fData.get(row).getDescription();
			}
			return fData.get(row).getComponentName();
		}
		
		@Override
		public Class getColumnClass(int column) {
			// With no rows, it falls back to Boolean for the checkbox column and String for the
			// others; otherwise it uses the class of row 0's value.
			if (getRowCount() == 0) {
				return column == 0 ? Boolean.class : String.class;
			}
			return getValueAt(0, column).getClass();
		}
		
		/**
		 * Only the checkbox column is editable.
		 */
		public boolean isCellEditable(int row, int col){ return col == 0; }

	    /**
	     * Only column 0 changes an item, yet an update event fires for any column.
	     */
	    public void setValueAt(Object value, int row, int col) {
	    	if (col == 0){
	    		fData.get(row).setState(value);
	    	}
	        fireTableCellUpdated(row, col);
	    }
    }
    
    /**
     * Listener for changes to the preferences
     */
    private class MyPrefsListener implements PrefListener{
    	public void prefChanged(PrefEvent pe) {
            // Reloads every item from Prefs and repaints only when the change did not come from
            // commitPrefsChanges.
            if (!sSaving) {
                updateStateOfItems();
                ConfirmationDialogPrefsPanel.this.repaint();
            }
        }
    }

    /**
     * Registers one listener for each key in the list at this moment.
     */
    private void initPrefs(){
    	sPrefsListener = new MyPrefsListener();
        for (DialogItem ci : sDialogItems) {
            Prefs.addListener(sPrefsListener, ci.getPrefKey());
        }
    }

	/**
	 * Read-only view that stays backed by the live list, so later additions show through it.
	 */
	public static List<DialogItem> getDialogItems(){
		return Collections.unmodifiableList(sDialogItems);
	}
	
	public static int getNumItems(){ return sDialogItems.size(); }
	
	public static void addDialogItem(String comp, String desc, String key, boolean value){
		sDialogItems.add(new DialogItem(desc, key, comp, value));
	}
	
	public static void removeItem(String prefKey){
		final int size = sDialogItems.size(); 
		// The size is cached and the loop breaks after one removal, because removing shifts the
		// later indices; only the first item with a matching key is removed.
		for (int i = 0; i < size; i++){
			if (sDialogItems.get(i).getPrefKey().equals(prefKey)){
				sDialogItems.remove(i);
				break;
			}
		}
	}
	
    /**
     * Add a set of items
     * @param array an array of the items
     */
	public static void addDialogItems(DialogItem[] array){
		// Duplicates are not checked, so an item added twice appears as two rows.
		sDialogItems.addAll(Arrays.asList(array));
	}
	
	public static MJTable getTable(){
		// Requires createPrefsPanel to have run; before that sPrefsPanel is null.
		return sPrefsPanel.fTable;
	}
	
	public static TableModel getModel(){
		return sPrefsPanel.fModel;
	}

	private class ClearAllAction extends MJAbstractAction {
		ClearAllAction() {
			super(BUNDLE.getString("button.clear"));
		}

        public void actionPerformed(final ActionEvent event) {
            // Goes through the model so each cell fires an update; nothing is saved until
            // commitPrefsChanges(true).
            for (int i = 0; i < fModel.getRowCount(); i++) {
            	fModel.setValueAt(Boolean.FALSE, i, 0);
            }
        }
    }

    private class SelectAllAction extends MJAbstractAction {
		SelectAllAction() {
			super(BUNDLE.getString("button.select"));
		}

        public void actionPerformed(final ActionEvent event) {
            for (int i = 0; i < fModel.getRowCount(); i++) {
            	fModel.setValueAt(Boolean.TRUE, i, 0);
            }
        }
    }
    
    /**
	* Cell Editors for 'Show' Column
	*/
    private static class CheckBoxEditor extends DefaultCellEditor{
		CheckBoxEditor() {
			super(new JCheckBox());
			((JCheckBox)this.getComponent()).setHorizontalAlignment(JCheckBox.CENTER);
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			// The editor and the renderer share formatCheckboxCell, so a cell looks the same while
			// it is being edited.
			return formatCheckboxCell(table, isSelected, row, value, (JCheckBox)this.getComponent());
		}
	}
    private static class CheckBoxRenderer extends JCheckBox implements TableCellRenderer{

		CheckBoxRenderer() {
			super();
			setHorizontalAlignment(JCheckBox.CENTER);
		}
		
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			return formatCheckboxCell(table, isSelected, row, value, this);
		}
    }
    
    /**
     * Gives the checkbox the list's foreground and alternating background colours for its row and
     * selection; a null value shows as unchecked.
     */
    private static JCheckBox formatCheckboxCell(final JTable table, final boolean isSelected, 
    		final int row, final Object value, JCheckBox checkbox){
		//Setting list colors if the cell is selected
		final Color foreground = ListColorUtils.getListForegroundColor(table, isSelected, table.hasFocus());
        checkbox.setForeground(foreground);
        final Color background = ListColorUtils.getListAlternatingBackgroundColor(table, row, isSelected, table.hasFocus());
        checkbox.setBackground(background);
        checkbox.setSelected(value != null ? ((Boolean) value).booleanValue() : false);
        return checkbox;
	}
    
  	/**
  	 * Toggles the check box of the selected row with the Space key
  	 */
  	private class ToggleAction extends MJAbstractAction {
	  	public void actionPerformed(ActionEvent e) {
	  		final int row = fTable.getSelectedRow();
	  		// getSelectedRow returns -1 when no row is selected, and then there is nothing to
	  		// toggle.
	  		if (row == -1){ return; }
	  		//Toggle this one
	  		fTable.setValueAt(!((Boolean)fTable.getValueAt(row,0)).booleanValue(), row, 0);
	  		//Maintain the selection in the same row
	  		fTable.setRowSelectionInterval(row, row);
	  	}
 	}
	
    /**
     * Returns the help map file and the topic for this preferences page.
     */
    public static String[] getHelpInfo() {
        return new String[] {MLHelpServices.getMapfileName("matlab", "helptargets"),
                "matlab_env_confdialog_prefs"};
    }
}
