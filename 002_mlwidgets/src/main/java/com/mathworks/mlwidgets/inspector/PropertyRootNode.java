/*
 * Builds the root of the inspector's property tree for a set of selected objects and keeps it
 * current while they change. Building runs on the MATLAB thread: a PropertyTarget lists the
 * properties, each one becomes a PropertyItemNode, optional group nodes come from a MATLAB
 * grouping query, and UDD listeners are attached. Property-set events are matched to nodes by name
 * through fPropertyHash and batched by a short Swing timer. Each batch then moves to the MATLAB
 * thread to apply the values and back to the event thread to refresh cells and the table. The
 * listener list is shared state that every rebuild and every removeListeners call disposes.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.services.ObjectRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

final class PropertyRootNode extends AbstractTreeTableNode {
	/**
	 * Top-level children in display order: property item nodes and any group nodes, emptied and
	 * refilled on each build.
	 */
	private final Vector fChildrenList = new Vector();
	/**
	 * Every registered DestroyListener and PropertyListener, kept so removeListeners can dispose
	 * them; created on the first registration.
	 */
	private Vector fUDDListeners;
	/**
	 * Maps a property name to its PropertyItemNode, because PropertyPostSet events carry only a
	 * name; a later property with the same name replaces the earlier entry here but both stay in
	 * fChildrenList.
	 */
	private final Hashtable fPropertyHash = new Hashtable();
	/**
	 * Index passed to PropertyCell.makePropertyCell for every top-level cell built here.
	 */
	public static final int NO_ITEM = -1;
	private ObjectRegistry fRegistry;
	private boolean fTargetHasPropertyGroups = false;
	private final JTable view;

	PropertyRootNode(final PropertyTreeTableModel model, final JTable view,
			final ObjectRegistry registry, final Object[] objects) {
		assert view != null;
		assert registry != null;
		this.view = view;
		// Building asserts it runs on the MATLAB thread, so this constructor must be called there.
		buildPropertyList_MatlabThread(view, registry, objects);
		fRegistry = registry;
	}

	private ObjectRegistry getRegistry() {
		return fRegistry;
	}

	boolean targetHasPropertyGroups() {
		return fTargetHasPropertyGroups;
	}

	public void expand() {
	}

	public PropertyCell getPropertyCell() {
		return null;
	}

	public boolean isLeaf() {
		return false;
	}

	public String getName() {
		return "root"; //$NON-NLS-1$
	}

	public JComponent getRendererComponent() {
		return null;
	}

	public JComponent getEditorComponent() {
		return null;
	}

	/**
	 * Asks the MATLAB inspect function for a map from property name to group name. Any result that
	 * is not a HashMap, or any exception, yields null, which leaves all properties ungrouped.
	 */
	private HashMap getGroupName_MatlabThread(final UDDObject[] udd) {
		HashMap groups = null;
		assert NativeMatlab.nativeIsMatlabThread();
		try {
			final Object result = Matlab.mtFeval("inspect", new Object[] { //$NON-NLS-1$
					"-getInspectorPropertyGrouping", udd }, 1); //$NON-NLS-1$
			if (result instanceof HashMap) {
				groups = (HashMap) result;
			}
		} catch (final Exception e) {
		}
		return groups;
	}

	/**
	 * Creates at most one group node per group name, tracked in groupNodes. A new group node is
	 * appended to fChildrenList right after the property that first names it, so A and B both in
	 * group G give [A, G, B]. Returns null when the property has no String group name.
	 */
	private PropertyGroupNode getGroupNode(final String propertyName,
			final HashMap groupNames, final HashMap groupNodes) {
		PropertyGroupNode groupNode = null;
		final Object oGroupName = groupNames.get(propertyName);
		if (oGroupName instanceof String) {
			final String groupName = (String) oGroupName;
			final Object oGroupNode = groupNodes.get(groupName);
			if (oGroupNode instanceof PropertyGroupNode) {
				groupNode = (PropertyGroupNode) oGroupNode;
			} else {
				groupNode = new PropertyGroupNode(groupName);
				groupNodes.put(groupName, groupNode);
				fChildrenList.add(groupNode);
			}
		}
		return groupNode;
	}

	private void buildPropertyList_MatlabThread(final JTable view,
			final ObjectRegistry registry, final Object[] objArray) {
		assert NativeMatlab.nativeIsMatlabThread();
		final boolean doErrorChecking = false;
		fTargetHasPropertyGroups = false;
		boolean foundGroupName = false;
		PropertyTarget childTarget = null;
		NamedEditor childEditorArray[] = null;
		PropertyCell cell = null;
		final boolean isFilterValues = false;
		final Vector udduis = new Vector();
		fRegistry = registry;

		childEditorArray = null;
		PropertyItemNode propItemNode;
		final UDDObject[] udd = castObjectToUDDArray(objArray);
		HashMap groupNames = null;
		final HashMap groupNodes = new HashMap();

		final PropertyTarget target = new PropertyTarget(objArray, view,
				getRegistry(), doErrorChecking);
		setTarget(target);
		target.setNode(this);

		// Old listeners, names and nodes are dropped before enumerating, so a rebuild does not
		// keep stale entries or stack a second set of listeners.
		removeListeners();
		fPropertyHash.clear();
		fChildrenList.clear();

		// The grouping query runs only when at least one valid UDD object is inspected; otherwise
		// groupNames stays null and no group nodes are made.
		if (udd.length > 0) {
			groupNames = getGroupName_MatlabThread(udd);
		}

		while (target.hasMoreProperties()) {
			final NamedEditor ne = target.nextProperty();
			// Properties without an editor are skipped and get no node.
			if ((ne == null) || (ne.getEditor() == null)) {
				continue;
			}
			// isFilterValues is false, so read-only properties are included as well.
			if (ne.isEditable() || (isFilterValues == false)) {
				cell = PropertyCell.makePropertyCell(view, target, NO_ITEM,
						0, ne);
				propItemNode = new PropertyItemNode(
						0, cell, cell
								.hasChildren());
				final String propertyName = cell.getName();
				fChildrenList.add(propItemNode);
				fPropertyHash.put(propertyName, propItemNode);
				if (groupNames != null) {
					final PropertyGroupNode groupNode = getGroupNode(
							propertyName, groupNames, groupNodes);
					if (groupNode != null) {
						propItemNode.setGroupName(groupNode.getName());
						foundGroupName = true;
					}
				}
				// For each inspected object with a valid property of this name, that property
				// object is collected; together they become the event sources for PropertyPostSet
				// listening.
				if (udd != null) {
					final int udd_size = udd.length;
					for (int i = 0; i < udd_size; i++) {
						if (udd[i] != null) {
							if (udd[i].findProperty(ne.getName()).isValid()) {
								udduis
										.add(udd[i].findProperty(ne.getName()));
							}
						}
					}
				}
			}
		}// while
		if (foundGroupName) {
			fTargetHasPropertyGroups = true;
		}
		// Children are marked as already queried, so the tree model's getChildren returns them
		// directly instead of scheduling a lazy load.
		setChildren(castToAbstractTreeTableNode(fChildrenList.toArray()));
		setQueriedChildren(true);

		// Listeners are registered only after fPropertyHash is complete, since PropertyListener
		// finds nodes through it.
		registerPropertyListeners(udd, udduis);
	}

	/**
	 * Keeps only valid UDDObject entries and drops all other objects; the result is an empty
	 * array, not null, when none qualify.
	 */
	private static UDDObject[] castObjectToUDDArray(final Object[] objArray) {
		final List result = new ArrayList();
		for (int i = 0; i < objArray.length; i++) {
			final Object obj = objArray[i];
			if (obj instanceof UDDObject) {
				final UDDObject udd = (UDDObject) obj;
				if (udd.isValid()) {
					result.add(udd);
				}
			}
		}
		return (UDDObject[]) result.toArray(new UDDObject[0]);
	}

	/**
	 * Adds one DestroyListener per inspected object. When property objects were collected and
	 * auto-update is on, it also adds one PropertyListener per object, covering the collected
	 * properties of all objects.
	 */
	private void registerPropertyListeners(final UDDObject[] udd,
			final Vector udduis) {
		if (fUDDListeners == null) {
			fUDDListeners = new Vector();
		}

		for (int iObj = 0; iObj < udd.length; iObj++) {
			if (udd[iObj] != null) {
				final DestroyListener destroyListener = new DestroyListener(
						udd[iObj], udd[iObj], "ObjectBeingDestroyed"); //$NON-NLS-1$
				fUDDListeners.add(destroyListener);
			}
		}

		if ((udduis != null) && (udduis.size() > 0)) {
			final UDDObject[] uddes = new UDDObject[udduis.size()];
			for (int i = 0; i < udduis.size(); i++) {
				uddes[i] = (UDDObject) udduis.get(i);
			}

			for (int iObj = 0; iObj < udd.length; iObj++) {
				if (PropertyView.isAutoUpdate()) {
					fUDDListeners.add(new PropertyListener(udd[iObj], uddes,
							"PropertyPostSet")); //$NON-NLS-1$
				}
			}
		}

	}

	/**
	 * Disposes every held UDDListener and empties the list, and does nothing if none were
	 * registered. Runs at the start of each build and from the model before it replaces the root.
	 */
	void removeListeners() {
		if (fUDDListeners != null) {
			for (final ListIterator li = fUDDListeners.listIterator(); li
					.hasNext();) {
				final Object listener = li.next();
				if (listener instanceof UDDListener) {
					((UDDListener) listener).dispose();
				}
			}
			fUDDListeners.clear();
		}
	}

	/**
	 * Handles ObjectBeingDestroyed: only when the destroyed object is in the registry's current
	 * selection does it call fireItemEvent(null); other destroyed objects are ignored.
	 */
	private class DestroyListener extends UDDListener {
		public DestroyListener(final UDDObject obj1, final UDDObject obj2,
				final String eventName) {
			super(obj1, obj2, eventName);
		}

		@Override
		public void execute(final UDDObject source, final UDDObject event) {
			boolean fireUpdate = false;
			final ObjectRegistry registry = getRegistry();
			if ((registry == null) || (source == null)) {
				return;
			}

			final Object[] objArray = registry.getSelectedObjects();
			for (int i = 0; (objArray != null) && (i < objArray.length); i++) {
				if (source.equals(objArray[i])) {
					fireUpdate = true;
					break;
				}
			}

			if (fireUpdate == true) {
				registry.fireItemEvent(null);
			}
		}
	}

	/**
	 * Batches PropertyPostSet events. The first event starts a 250 ms one-shot timer, and later
	 * events in that window join the queue. When the timer fires on the Swing event thread, each
	 * queued node gets its latest value.
	 */
	private class PropertyListener extends UDDListener {
		Timer fTimer;
		boolean fDoRefresh = true;
		private boolean fDoIgnoreEvents = false;
		/**
		 * Nodes waiting for an update. Access is synchronized on this vector because events arrive
		 * on the MATLAB thread and are drained on the timer's thread. A node may be queued more
		 * than once.
		 */
		private Vector fUpdateNodes = new Vector();
		/**
		 * Latest value per node; a second event for the same node overwrites the first, so
		 * duplicate queue entries all apply that newest value.
		 */
		private Hashtable fNewPropertyValueHash = new Hashtable();

		public void setDoIgnoreEvents(final boolean doIgnoreEvents) {
			fDoIgnoreEvents = doIgnoreEvents;
		}

		public boolean getDoIgnoreEvents() {
			return fDoIgnoreEvents;
		}

		PropertyListener(final UDDObject obj1, final UDDObject[] udd, final String eventName) {
			super(obj1, udd, eventName);

			final int shortDelay = 250; // milliseconds
			final ActionListener alTimer = new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					synchronized (fUpdateNodes) {
						final Enumeration ne = fUpdateNodes.elements();
						while (ne.hasMoreElements()) {
							final PropertyItemNode node = (PropertyItemNode) ne
									.nextElement();
							final Object new_value = fNewPropertyValueHash
									.get(node);
							updateProperty_AnyThread(node, new_value);
						}
						// Both collections are cleared inside the lock, so an event arriving
						// afterwards starts a new batch.
						fUpdateNodes.clear();
						fNewPropertyValueHash.clear();
					}
				}
			};
			fTimer = new Timer(shortDelay, alTimer);

			fTimer.setCoalesce(true);
			fTimer.setRepeats(false);
		}

		@Override
		public void execute(final UDDObject source, final UDDObject event) {
			// Events are expected only on the MATLAB thread; elsewhere a message is printed and,
			// with assertions enabled, an AssertionError is thrown.
			if (!NativeMatlab.nativeIsMatlabThread()) {
				System.out.println("Incorrect update thread for Inspector"); //$NON-NLS-1$
				assert false;
			}

			if (source != null) {
				Object newObjValue = null;
				// The event's AffectedObject is the object whose value changed; source is the
				// property object, whose Name gives the property to read from it.
				final Object affectedObj = event
						.getPropertyValue("AffectedObject"); //$NON-NLS-1$
				final String affectPropName = (String) source
						.getPropertyValue("Name"); //$NON-NLS-1$

				if (affectedObj instanceof UDDObject) {
					final UDDObject affectedObject = (UDDObject) affectedObj;
					newObjValue = affectedObject
							.getPropertyValue(affectPropName);
				}
				// A null new value queues nothing, and a name with no matching item node is
				// ignored.
				if (newObjValue != null) {
					final Object treeNode = fPropertyHash.get(affectPropName);
					if (treeNode instanceof PropertyItemNode) {
						final PropertyItemNode node = (PropertyItemNode) treeNode;
						synchronized (fUpdateNodes) {
							fUpdateNodes.add(node);
							fNewPropertyValueHash.put(node, newObjValue);

							// Only the first event of a batch starts the timer and later ones just
							// queue, so the delay is counted from the first change.
							if (!fTimer.isRunning()) {
								fTimer.start();
								setDoIgnoreEvents(false);
							}
						}
					}
				}
			}
		}
	}// class

	/**
	 * On the MATLAB thread this passes the cell's editor and the value to the target's
	 * setPropertyValue, has any child target pull fresh values, and reads the node's children. On
	 * the event thread it then refreshes the cell and every child cell and fires a full table data
	 * change. Null values are ignored.
	 */
	private void updateProperty_AnyThread(final PropertyItemNode node,
			final Object new_value) {

		final PropertyCell cell = node.getPropertyCell();

		if (node == null) {
			return;
		}
		if (new_value == null) {
			return;
		}
		// execute on Matlab thread
		Matlab.whenMatlabReady(new Runnable() {
			@Override
			public void run() {
				if (getTarget() != null) {
					getTarget().setPropertyValue(cell.getEditor(), new_value);
					if (cell.getChildTarget() != null) {
						cell
								.getChildTarget()
								.pullInPropertyValuesFromMatlab_MatlabThread();
					}
				}

				final IPropertyTreeTableNode nodes[] = node.getChildren();

				// set cell components to the event thread
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						cell.updateComponent_EventThread();

						// update the component of the children if
						// any...
						for (int i = 0; (nodes != null) && (i < nodes.length); i++) {
							nodes[i].getPropertyCell()
									.updateComponent_EventThread();
						}
						// The view's model must be an AbstractTableModel for the data-changed
						// event to be fired.
						final TableModel tm = view.getModel();
						assert tm instanceof AbstractTableModel;
						((AbstractTableModel) tm).fireTableDataChanged();
					}
				});
			}// run
		});
	}
}// class
