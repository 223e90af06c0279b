package com.mathworks.mlwidgets.inspector;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Property;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.widgets.jidesoft.grid.MWPropertyTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * Provides a table view of a JidePropertyTableModel and handles drawing and
 * keyboard and mouse events.
 * 
 */

public class JidePropertyViewTable extends MWPropertyTable {

	private JidePropertyTableModel fTreeTableModel = null;
	private JidePropertyViewTable fTable = null;

	private JPopupMenu fPopup = null;
	private Property fCurrPopupProperty = null;
	/**
	 * Written on the MATLAB thread in setObjects_MatlabThread and read on the event thread when a
	 * popup is requested, so it is volatile.
	 */
	private volatile Object[] fObjects = null;
	/**
	 * Three states: null means not yet asked, so the next popup trigger starts a
	 * TargetHasHelpDocWorker; TRUE shows the popup at once; FALSE never shows it until new objects
	 * are set.
	 */
	private volatile Boolean fTargetHasHelpDoc = null;

    // To store the states of the expanded group nodes.
    // key = group name, value = state.
    private static HashMap<String, Boolean> sExpandedGroups = new HashMap<String,Boolean>();

    // To store the states of the expanded property nodes.
    // key = property name, value = state.
    private static HashMap<String, Boolean> sExpandedProperties = new HashMap<String,Boolean>();
    
    /**
     * Set only in testing mode by WhatsThisAction in place of opening the help window.
     */
    private static String sLastCSHPropertyRequest;

	/**
	 * Constructor
	 * 
	 */
	public JidePropertyViewTable(JidePropertyTableModel treeTableModel) {

		super(treeTableModel);

		fTreeTableModel = treeTableModel;
		fTreeTableModel.setTable(this);
		fTable = this;
		
		this.setName("InspectorTable");

		// always use table renderer for category
		setUseTableRendererForCategoryRow(true);

		// set up the cell renderer to tell the difference between category and item
		this.setDefaultRenderer(Object.class, new JideCategoryRenderer());

		// set up a pop-up that gives WhatsThis help
		fPopup = new JPopupMenu();
		fPopup.setEnabled(true);
		fPopup.setName("ContextHelpPopup");
		JMenuItem mi = new JMenuItem(InspectorUIResources.getContextHelpLabel());
		mi.setName("ContextHelpMenu");
		mi.addActionListener(new WhatsThisAction());
		fPopup.add(mi);

		this.addMouseListener(new PopupListener(this));
	}

    /**
     * @return sLastCSHPropertyRequest
     */
    public static String getLastCSHPropertyRequestForTesting(){
        return sLastCSHPropertyRequest;
    }
    
    /**
     * Clear sLastCSHPropertyRequest
     */
    public static void clearLastCSHPropertyRequestForTesting(){
        sLastCSHPropertyRequest = null;
    }
    
	/**
	 * expands all category nodes
	 */
	public void expandAll() {
		super.expandFirstLevel();
	}

	/**
	 * set up to re-draw properties
	 * 
	 */
	void refreshValues_MatlabThread() {
		// update table model
		fTreeTableModel.refreshValues_MatlabThread();
	}

	/**
	 * clean up table
	 * 
	 */
	// TODO: need to recurse on all levels?
	void cleanup_EventThread() {
		if (fTreeTableModel != null) {
			fTreeTableModel.cleanup_EventThread();
			serializeExpandedGroupNodes_EventThread();
		}
	}

	/**
	 * Add objects interested in know when the property table model changes
	 * 
	 */
	void addInspectorUpdateListener(TreeTableModelUpdateListener l) {
		if (fTreeTableModel != null) {
			fTreeTableModel.addInspectorUpdateListener(l);
		}
	}

	/**
	 * Return the underlying tree table model.
	 * 
	 * @return the underlying tree table model
	 */
	JidePropertyTableModel getJideTableModel() {
		return fTreeTableModel;
	}

	/**
	 * Select the property with the specified name
	 * 
	 * @param propertyName
	 */
	void selectProperty_AnyThread(final String propertyName) {

		// The MATLAB-thread half does nothing; the worker is used only so the selection runs on
		// the event thread after work already queued on the MATLAB thread, whatever thread calls
		// this.
		new MatlabWorker() {
			@Override
			public Object runOnMatlabThread() {
				// intentionally empty
				return null;
			}

			@Override
			public void runOnAWTEventDispatchThread(Object o) {
				selectProperty(propertyName);
			}
		}.start();
	}

	private void selectProperty(final String propertyName) {
		// AnyThread - not a widget call.
		final Property lProp = fTreeTableModel.getPropertyFromName_AnyThread(propertyName);
		// The name is compared again, so a row is selected only on an exact name match.
		if (lProp != null && lProp.getName().equals(propertyName)) {
			selectProperty_EventThread(lProp);
		}
	}

	/**
	 * The parent is expanded after selecting so the selected row is not left hidden inside a
	 * collapsed group.
	 */
	private void selectProperty_EventThread(Property lProp) {
		// NOT MatlabThread - setSelectedProperty() and setExpanded() are widget calls.
		setSelectedProperty(lProp);
		final Expandable parent = lProp.getParent();
		if (parent != null) {
			parent.setExpanded(true);
		}
	}

	private static boolean ishghandle(Object target) {
		boolean result = false;
		try {
			// Any failure, including a result that is not a boolean array, counts as not a
			// graphics handle.
			result = ((boolean[]) Matlab.mtFeval("ishghandle", new Object[] { target }, 1))[0];
		} catch (Exception e) {
			return false;
		}
		return result;
	}

	/**
	 * This method is responsible for saving the edited property to MATLAB legacy/MVM
	 * properties.
	 * 
	 * NOT MatlabThread.
	 * 
	 * @param changeEvent
	 *            - the change event from the cell editor of the edited property.
	 */
	@Override
	public void editingStopped(ChangeEvent changeEvent) {

		if (PropertyView.DEBUG) {
			MLExecuteServices.consoleEval("disp('JidePropertyViewTable.editingStopped')");
		}

		// The row is read before super.editingStopped, which ends editing, so the edited item is
		// taken while getEditingRow still names it.
		JidePropertyItem treeTableItem = (JidePropertyItem) this.getPropertyTableModel().getPropertyAt(
				this.getEditingRow());

		super.editingStopped(changeEvent);

		// The property cell in PropertyItemNode should be responsible for getting the
		// current value from the cell editor and commit to the property.
		//
		if (treeTableItem.getItemNode().getPropertyCell() instanceof PropertyCellEditField) {
			PropertyCellEditField cell = (PropertyCellEditField) treeTableItem.getItemNode().getPropertyCell();
			cell.updateTarget();
		}
	}

	/*
	 * Removes all objects which either: - are an invalid UDD object. (They are not deleted
	 * until their references are cleared) - have been scheduled for deleteion.
	 */
	public static Object[] filterOutInvalidObjects(Object[] newObjects) {
		if (newObjects == null) {
			return null;
		}

		List<Object> objectList = new ArrayList<Object>();
		for (Object object : newObjects) {
			if (object instanceof UDDObject) {
				// Invalid UDD objects are dropped; valid ones are dropped only when they are
				// graphics handles that are being deleted. Null entries are dropped, so the result
				// may be shorter than the input or empty, though never null for non-null input.
				if (((UDDObject) object).isValid() && (!ishghandle(object) || !PropertyItemNode.isBeingDeleted(object))) {
					objectList.add(object);
				}
			} else if (object != null) {
				objectList.add(object);
			}
		}
		return objectList.toArray();
	}

	/**
	 * Set the objects in the table model. This method must run on the Matlab thread.
	 * Confriming this assumption requires probing the jvm's internal native thread.
	 * 
	 * MatlabThread.
	 * 
	 * @param objects
	 *            array of Objects to be inspected.
	 */
	void setObjects_MatlabThread(Object[] objects, boolean doRedraw) {
		assert (NativeMatlab.nativeIsMatlabThread());

		objects = filterOutInvalidObjects(objects);

		// The filtered list is stored, so the popup help check and the help window see only
		// objects that passed the filter.
		fObjects = objects;
		// Reset the boolean whether or not the target objects have help docs.
		fTargetHasHelpDoc = null;

		setModelTargetAndStorePropertyGroups_AnyThread(objects);
	}

	/*
	 * AnyThread
	 */
	private void setModelTargetAndStorePropertyGroups_AnyThread(final Object[] objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Any edit in progress is ended before the model target changes, so the edit is
				// not applied to a row of the new objects.
				if (getCellEditor() != null)
					getCellEditor().stopCellEditing();
				// Expansion is saved from the old rows before the new target replaces them, and is
				// restored in SetObjectWorker after they are rebuilt.
				serializeExpandedGroupNodes_EventThread();
				new SetObjectWorker(JidePropertyViewTable.this, objects).start();
			}
		});
	}

	private class SetObjectWorker extends MatlabWorker {
		private JidePropertyViewTable iTable;

		SetObjectWorker(JidePropertyViewTable inTable, Object[] objects) {
			// This assigns the outer table's fObjects field, not a field of the worker.
			fObjects = objects;
			iTable = inTable;
		}

		@Override
		public Object runOnMatlabThread() throws Exception {
			// The objects are filtered again on the MATLAB thread, since objects may become
			// invalid or start being deleted between queuing and running.
			setModelTarget_MatlabThread(iTable, filterOutInvalidObjects(fObjects));
			return null;
		}

		@Override
		public void runOnAWTEventDispatchThread(Object result) {
			// Runs after the model is rebuilt on the MATLAB thread, so the saved states apply to
			// the new rows.
			restoreExpandedGroupNodes_EventThread();
			PropertyView.fireAutopilotUpdateEvent();
		}
	};

	/**
	 * Calls the ::setObjects_MatlabThread() method of the JidePropertyTableModel and
	 * then resizes and repaints the JidePropertyViewTable.
	 * 
	 * @param table
	 *            handle to this JidePropertyViewTable
	 * @param objects
	 *            object or array of objects to be inspected
	 */
	private void setModelTarget_MatlabThread(final JidePropertyViewTable table, Object[] objects) {
		// MatlabThread.
		fTreeTableModel.setObjects_MatlabThread(table, objects);

		// Resize and repaint the table.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				table.resizeAndRepaint();
			}
		});
	}

	/*
	 * Serialize expanded group nodes. Called from EventThread.
	 */
	private void serializeExpandedGroupNodes_EventThread() {
		assert (SwingUtilities.isEventDispatchThread());
		// Rows are walked by index over the current visible rows only, so nodes under collapsed
		// parents are neither saved nor restored by this pass.
		for (int i = 0; i < fTreeTableModel.getRows().size(); i++) {
			Property userObj = fTreeTableModel.getPropertyAt(i);
			Boolean userObjIsExpanded = (userObj.isExpanded()) ? Boolean.TRUE : Boolean.FALSE;
			if (fTreeTableModel.isCategoryRow(i)) {
				sExpandedGroups.put(userObj.getName(), userObjIsExpanded);
			} else {
				sExpandedProperties.put(userObj.getName(), userObjIsExpanded);
			}
		}
	}

	/*
	 * Restore expanded group nodes. Called from EventThread.
	 */
	private void restoreExpandedGroupNodes_EventThread() {
		assert (SwingUtilities.isEventDispatchThread());
		for (int i = 0; i < fTreeTableModel.getRows().size(); i++) {
			Property userObj = fTreeTableModel.getPropertyAt(i);
			if (fTreeTableModel.isCategoryRow(i)) {
				helperExpandRow(userObj, sExpandedGroups);
			} else {
				helperExpandRow(userObj, sExpandedProperties);
			}
		}
	}

	private void helperExpandRow(Property userObj, HashMap<String,Boolean> list) {
		Boolean userObjIsExpanded = list.get(userObj.getName());
		// A name with no saved state is left as the model built it; a saved FALSE also leaves it
		// unchanged and does not collapse it.
		if (userObjIsExpanded != null) {
			if (userObjIsExpanded.booleanValue()) { // unbox!
				fTreeTableModel.expandRow(userObj, true);
			}
		}
	}

	private class TargetHasHelpDocWorker extends MatlabWorker {
		private Object[] iObjects;
		private MouseEvent fMouseEvent;

		TargetHasHelpDocWorker(Object[] objects, JidePropertyViewTable table, MouseEvent mouseEvent) {
			iObjects = objects;
			// This assigns the outer table's fTable field.
			fTable = table;
			fMouseEvent = mouseEvent;
		}

		@Override
		public Object runOnMatlabThread() throws Exception {
			return targetHasHelp_MatlabThread(iObjects);
		}

		@Override
		public void runOnAWTEventDispatchThread(Object result) {
			if (result instanceof Boolean) {
				// The answer is cached for later popups; the popup is shown only if the mouse
				// event that started the query was itself a popup trigger.
				fTargetHasHelpDoc = (Boolean) result;
				if (fTargetHasHelpDoc) {
					doPopupMenuAction_EventThread(fTable, fMouseEvent);
				}
			}
		}
	}

	/*
	 * MatlabThread. Return true if the target class/object has help doc.
	 */
	private static boolean targetHasHelp_MatlabThread(Object[] iObjects) {
		assert (NativeMatlab.nativeIsMatlabThread());
		boolean result = false;
		try {
			Object[] nargin = new Object[] { "-hasHelp", iObjects };
			Object o = Matlab.mtFeval("inspect", nargin, 1);
			if (o instanceof Boolean) {
				result = (Boolean) o;
			}
		} catch (Exception ex) {
			// Any failure in the MATLAB call is treated as having no help, so no popup is shown.
			result = false;
		}
		return result;
	}

	/*
	 * Decides whether to show the popup menu (i.e., whether the user is on the uidd
	 * target class or object. Called from EventThread.
	 */
	private void doPopupMenuAction_EventThread(JidePropertyViewTable table, MouseEvent mouseEvent) {
		// Cleared first, so a trigger that shows no popup leaves no property to give help for.
		fCurrPopupProperty = null;
		if (mouseEvent.isPopupTrigger()) {
			int x = mouseEvent.getX();
			int y = mouseEvent.getY();
			int rowToSelect = table.originalRowAtPoint(mouseEvent.getPoint());
			Property item = fTreeTableModel.getPropertyAt(rowToSelect);
			if (item != null && !item.isCategoryRow()) {
				if (fPopup != null && fPopup.isEnabled()) {
					// In categorized order the properties sit one level below their category
					boolean categorizedMode = (0 == fTreeTableModel.getOrder());

					// Only top-level properties get the popup: level 1 under a category in
					// categorized order, level 0 otherwise; nested child properties get none.
					if ((categorizedMode && (item.getLevel() == 1))
							|| (!categorizedMode && (item.getLevel() == 0))) {
						fPopup.show(mouseEvent.getComponent(), x, y);
						fCurrPopupProperty = item;
					}
				}
			}
		}
	}

	/*
	 * PopupListener
	 */
	private class PopupListener extends MouseAdapter {
		private PopupListener(JidePropertyViewTable table) {
			fTable = table;
		}

		@Override
		public void mouseReleased(MouseEvent mouseEvent) {
			if (mouseEvent.isPopupTrigger()) {
				maybeShowPopup_EventThread(mouseEvent);
			}
		}

		@Override
		public void mousePressed(MouseEvent mouseEvent) {
			// The popup trigger is checked on both press and release, since which of the two
			// carries it varies by platform.
			mouseReleased(mouseEvent);
		}

		private void maybeShowPopup_EventThread(MouseEvent mouseEvent) {
			// If we already know the answer, use it. Otherwise, call the Matlab thread.
			if (fTargetHasHelpDoc == null) {
				new TargetHasHelpDocWorker(fObjects, fTable, mouseEvent).start();
			} else if (fTargetHasHelpDoc) {
				doPopupMenuAction_EventThread(fTable, mouseEvent);
			}
		}
	}

	/*
	 * WhatsThisAction
	 */
	private class WhatsThisAction implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			if (PropertyRootNode.isTestingMode()) {
				// Testing mode only records the requested name; fCurrPopupProperty is not checked
				// for null here.
				sLastCSHPropertyRequest = fCurrPopupProperty.getName();
			} else {
				// The help call is deferred until MATLAB is idle instead of running on the event
				// thread.
				final Property property = fCurrPopupProperty;
				Matlab.whenMatlabIdle(new Runnable() {
					public void run() {
						showHelpWindow_MatlabThread(property);
					}
				});
			}
		}

		public void showHelpWindow_MatlabThread() {
			showHelpWindow_MatlabThread(fCurrPopupProperty);
		}

		private void showHelpWindow_MatlabThread(Property property) {
			if (property != null) {
				// The property was taken when the menu item was chosen, so a later popup
				// from the event thread does not change it.
				synchronized (property) {
					String propName = property.getName();
					if (propName != null) {
						Object[] nargin = new Object[] { "-showHelp", fObjects, propName };
						try {
							// Failures from the help call are ignored, so no help window appears.
							Matlab.mtFeval("inspect", nargin, 0);
						} catch (Exception ex) {
						}
					}
				}
			}
		}
	}
}
