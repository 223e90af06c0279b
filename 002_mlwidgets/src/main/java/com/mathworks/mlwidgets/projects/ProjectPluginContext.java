package com.mathworks.mlwidgets.projects;

import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensions;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.mlwidgets.util.productinfo.ProjectPluginItem;
import com.mathworks.widgets.prefs.PrefsEditorPanelFactory;
import com.mathworks.widgets.prefs.PrefsNode;
import com.mathworks.widgets.prefs.VersionedPrefsEditorPanel;

import java.util.Collection;
import java.util.List;

/**
 * A context for ProjectPluginInterface instances.  This
 * context object is passed as a parameter to all
 * ProjectPluginInterface methods and provides information about
 * the current state of the Project.
 * @see ProjectPluginInterface
 */
public interface ProjectPluginContext {
  /**
   * Accesses another ProjectStateInterface instance registered with this
   * plugin.  This method will search through all of the ProjectStateInterface
   * instances registered with the current ProjectPluginInterface until it finds one that
   * matches the requested class.
   */
  public <C extends ProjectStateInterface> C getStateInstance(Class<C> aState);

  /**
   * Returns the Project object to which this ProjectPluginInterface has been attached
   */
  public Project getProject();

  /**
   * Returns the ProjectPluginItem associated with this plugin context.
   */
  public ProjectPluginItem getPluginItem();

  /**
   * Returns the ProjectPluginInterface currently using this plugin context
   */
  public ProjectPluginInterface getPluginInstance();

  /**
   * Registers an ExplorerTreeItem as a attachment to the MATLAB Explorer Tree.
   * @param aKey A unique key identifying this ExplorerTreeItem
   * @param anItem The ExplorerTreeItem instance to attach
   */
  public void registerTreeItem(String aKey, ExplorerTreeItem anItem);

  /**
   * Returns a collection of all ExplorerTreeItems registered with
   * this context.
   */
  public Collection<ExplorerTreeItem> getTreeItems();

  /**
   * Retrieves a tree item created by this plugin context using its assigned
   * key.  This will return null if there is no such tree item.
   */
  public ExplorerTreeItem getTreeItem(String aKey);

  /**
   * Retrieves a tree item created by another plugin context.  This will
   * return null if the treeItem does not exist.
   * @param aKey The key for the tree item to retrieve
   */
  public ExplorerTreeItem getExternalTreeItem(String aKey);

  /**
   * Adds a new ProjectListenerInterface that will be notified when certain
   * project-level events occur.
   */
  public void addProjectListener(ProjectListenerInterface aListener);

  /**
   * Adds a new ProjectFileListenerInterface that will be notified
   * when the list of files in the Project changes.
   */
  public void addProjectFileListener(ProjectFileListenerInterface aFileListener);

  /**
   * Retrieves the set of ExplorerTreeExtensions, allowing plugins to register
   * information about their tree items.
   */
  public ExplorerTreeExtensions getTreeExtensions();

  /**
   * Registers a settings panel factory for the project.
   * @param aFactory PrefsEditorPanelFactory to register
   */
  public void registerSettingsPanel(PrefsEditorPanelFactory aFactory);

  /**
   * Registers a settings panel for the project.
   * @param aPanel VersionedPrefsEditorPanel to register
   */
  public void registerSettingsPanel(VersionedPrefsEditorPanel aPanel);

  /**
   * Registers a newly-created PrefsNode with this plugin context.
   * @param aNode PrefsNode to be registered
   */
  public void registerPrefsNode(PrefsNode aNode);

  /**
   * Returns all PrefsNode objects associated with this plugin context.
   * @return A collection containing all PrefsNode objects associated with this plugin context
   */
  public List<PrefsNode> getPrefsNodes();

  /**
   * Registers a newly-created ProjectFileRunner so that it can handle run requests
   * for the project
   * @param aRunner The runner to register
   */
  public void registerProjectFileRunner(ProjectFileRunner aRunner);

  /**
   * Returns all of the registered ProjectFileRunner objects
   * @return A Collection containing all ProjectFileRunner objects
   */
  public Collection<ProjectFileRunner> getProjectFileRunners();
}
