/*
 * Holds one plugin instance together with everything it registers: project listeners, settings
 * nodes, file runners and named explorer tree items. The constructor creates the plugin
 * reflectively from the item's source class name and may initialize it at once. setProject later
 * moves listeners off the old project and initializes the plugin again against the new one. The
 * listener sets let deactivate and activate detach and reattach the same listeners, and destroy
 * detaches them for good and releases the tree extensions.
 */
package com.mathworks.mlwidgets.projects;

import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensions;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.mlwidgets.util.productinfo.ProjectPluginItem;
import com.mathworks.mlwidgets.util.productinfo.ProjectStateItem;
import com.mathworks.widgets.prefs.DefaultPrefsPanelFactory;
import com.mathworks.widgets.prefs.PrefsEditorPanelFactory;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;
import com.mathworks.widgets.prefs.VersionedPrefsEditorPanel;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This class provides a default implementation of the ProjectPluginContext class.
 * 
 */
final class DefaultProjectPluginContext implements ProjectPluginContext {
	private Project fProject;
	private final ProjectPluginInterface fPlugin;
	private final Set<ProjectListenerInterface> fProjectListeners;
	private final Set<ProjectFileListenerInterface> fProjectFileListeners;
	private final List<PrefsNode> fPrefsNodes;
	private final List<ProjectFileRunner> fFileRunners;
	/**
	 * Sorted by id, so getTreeItems returns items in id order; registering an existing id replaces
	 * its item.
	 */
	private final Map<String, ExplorerTreeItem> fLocalTreeNamespace;
	private final ProjectPluginItem fPluginItem;
	private ExplorerTreeExtensions fTreeExtensions;

	public DefaultProjectPluginContext(ProjectPluginItem item, boolean initializeNow) {
		try {
			// Requires a public no-argument constructor. Any failure, including a class that does
			// not implement ProjectPluginInterface, is rethrown as IllegalArgumentException naming
			// the class.
			fPlugin = (ProjectPluginInterface)Class.forName(item.getSource()).newInstance();
		} catch (Exception e) { 
			throw new IllegalArgumentException("Invalid plugin class: " + item.getSource(), e);
		}
		fPluginItem = item;
		fProjectListeners = new HashSet<ProjectListenerInterface>();
		fProjectFileListeners = new HashSet<ProjectFileListenerInterface>();
		fPrefsNodes = new LinkedList<PrefsNode>();
		fFileRunners = new Vector<ProjectFileRunner>(1);
		fTreeExtensions = new ExplorerTreeExtensions(ProjectController.getTreeExtensionScope());
		fLocalTreeNamespace = new TreeMap<String, ExplorerTreeItem>();

		if (initializeNow) {
			fPlugin.initialize(this);
		}
	}

	public void setProject(Project newProject) {
		// Calls with the same project do nothing. Otherwise listeners are removed from the
		// previous project before the plugin is initialized again for the new one.
		if (fProject != newProject) {
			deactivate();
			fProject = newProject;
			fPlugin.initialize(this);
		}
	}

	@SuppressWarnings("unchecked")
	public <C extends ProjectStateInterface> C getStateInstance(Class<C> clazz) {
		// With no project there is nothing to look up, so null is returned before the class check.
		// With a project, a class not listed among this plugin's state items throws.
		if (fProject == null) {
			return null;
		}
		for (ProjectStateItem item : fPluginItem.getStateItems()) {
			if (item.getClassName().equals(clazz.getName().replace('/', '.'))) {
				return (C)fProject.getStateInstance(item);
			}
		}
		throw new IllegalArgumentException("There is no registered state item with class " + clazz.getName());
	}

	public Project getProject() {
		return fProject;
	}

	public ProjectPluginItem getPluginItem() {
		return fPluginItem;
	}

	public ProjectPluginInterface getPluginInstance() {
		return fPlugin;
	}

	public void registerTreeItem(String id, ExplorerTreeItem item) {
		fLocalTreeNamespace.put(id, item);
	}

	public Collection<ExplorerTreeItem> getTreeItems() {
		return fLocalTreeNamespace.values();
	}

	public ExplorerTreeItem getTreeItem(String id) {
		return fLocalTreeNamespace.get(id);
	}

	public ExplorerTreeItem getExternalTreeItem(String id) {
		if (fProject != null) {
			// Searches the other plugins' contexts in the project's order and returns the first
			// match, skipping this context so its own namespace is never consulted here.
			for (ProjectPluginContext context : fProject.getPluginContexts()) {
				if (context != this) {
					ExplorerTreeItem item = context.getTreeItem(id);
					if (item != null) {
						return item;
					}
				}
			}
		}
		return null;
	}

	public void addProjectListener(ProjectListenerInterface listener) {
		// Recording the listener lets deactivate and activate remove and re-add it; fProject must
		// already be set.
		fProjectListeners.add(listener);
		fProject.addProjectListener(listener);
	}

	public void addProjectFileListener(ProjectFileListenerInterface listener) {
		fProjectFileListeners.add(listener);
		fProject.addProjectFileListener(listener);
	}

	public void deactivate() {
		for (ProjectListenerInterface listener : fProjectListeners) {
			fProject.removeProjectListener(listener);
		}
		for (ProjectFileListenerInterface listener : fProjectFileListeners) {
			fProject.removeProjectFileListener(listener);
		}
	}

	public void activate() {
		for (ProjectListenerInterface listener : fProjectListeners) {
			fProject.addProjectListener(listener);
		}
		for (ProjectFileListenerInterface listener : fProjectFileListeners) {
			fProject.addProjectFileListener(listener);
		}
	}

	public ExplorerTreeExtensions getTreeExtensions() {
		return fTreeExtensions;
	}

	public void destroy() {
		deactivate();
		fProjectListeners.clear();
		fProjectFileListeners.clear();
		fPrefsNodes.clear();
		// After this, getTreeExtensions returns null.
		fTreeExtensions.disposeSubtree();
		fTreeExtensions = null;
	}

	public void registerSettingsPanel(PrefsEditorPanelFactory factory) {
		// The node is titled with the plugin item's name.
		fPrefsNodes.add(new PrefsNode(null, fPluginItem.getName(), (PrefsHelp) null, factory));
	}

	public void registerSettingsPanel(VersionedPrefsEditorPanel panel) {
		fPrefsNodes.add(new PrefsNode(null, fPluginItem.getName(), (PrefsHelp) null, new DefaultPrefsPanelFactory(panel)));
	}

	public void registerPrefsNode(PrefsNode node) {
		fPrefsNodes.add(node);
	}
	
	public List<PrefsNode> getPrefsNodes() {
		// Returns a copy, so callers cannot change the registered nodes through it.
		return new Vector<PrefsNode>(fPrefsNodes);
	}

	public void registerProjectFileRunner(ProjectFileRunner runner) {
		fFileRunners.add(runner);
	}

	public List<ProjectFileRunner> getProjectFileRunners() {
		return new Vector<ProjectFileRunner>(fFileRunners);
	}
}
