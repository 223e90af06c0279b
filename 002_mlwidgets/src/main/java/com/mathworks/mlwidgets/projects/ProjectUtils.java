package com.mathworks.mlwidgets.projects;

import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.mlwidgets.util.productinfo.ProjectPluginItem;
import com.mathworks.mlwidgets.util.productinfo.ProjectStateItem;
import com.mathworks.services.Prefs;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 * Utilities for the MathWorks Projects framework.
 */
public final class ProjectUtils {
  private static final String PROJECTDIR = "MATLAB_Projects";

  /**
   * One shared thread context serves every caller of evalAndWait and fevalAndWait.
   */
  private static MatlabThreadContext sThreadContext = new MatlabThreadContext();

  private ProjectUtils() {
  }

  /**
   * Package-private method giving access to the shared MATLAB
   * thread context.
   */
  static MatlabThreadContext getMatlabThreadContext() {
    return sThreadContext;
  }

  /**
   * Evaluates the specified command and waits for the result.
   * It must be called from a background thread, not from the
   * event dispatch thread.
   */
  public static Object evalAndWait(String aCommand, int aTimeout) {
    // Waiting on the event dispatch thread would block the UI until the command finished or timed
    // out, so that case is rejected up front.
    if (SwingUtilities.isEventDispatchThread()) {
      throw new IllegalStateException("You should call evalAndWait from a background thread");
    }

    try {
      return sThreadContext.evalAndWait(aCommand, aTimeout);

    } catch (Exception err) {
      // Every failure, including a timeout, comes back to the caller as an unchecked
      // IllegalStateException that wraps the cause.
      throw new IllegalStateException(err);
    }
  }

  /**
   * Evaluates the specified function with the given arguments and
   * waits for the result.  It must be called from a background
   * thread, not from the event dispatch thread.
   */
  public static Object fevalAndWait(String aCommand, int aTimeout, Object... fcnArgs) {
    // This guard has the same reason as in evalAndWait, and its message also names evalAndWait.
    if (SwingUtilities.isEventDispatchThread()) {
      throw new IllegalStateException("You should call evalAndWait from a background thread");
    }

    try {
      return sThreadContext.fevalAndWait(aCommand, fcnArgs, aTimeout);

    } catch (Exception err) {
      throw new IllegalStateException(err);
    }
  }

  /**
   * Attempts to remove a file or directory.  If the file is a
   * directory, all of its contents are removed as well.
   * @return <code>true</code> if the file was successfully removed.
   */
  public static boolean deltree(File aFileOrDir) {
    try {
      // forceDelete deletes folders recursively, and any failure, including a file that does not
      // exist, is reported as false.
      FileUtils.forceDelete(aFileOrDir);
      return true;

    } catch (Exception err) {
      return false;
    }
  }

  /**
   * Groups an unordered list of ProjectStateItem instances by their
   * category name.
   */
  public static Map<String, List<ProjectStateItem>>
      groupByCategory(Collection<ProjectStateItem> items)
  {
    // TreeMap keeps the categories in sorted name order, so callers walk them alphabetically.
    // Items inside a category keep the order they arrived in.
    Map<String, List<ProjectStateItem>> categoryMap =
        new TreeMap<String, List<ProjectStateItem>>();

    for (ProjectStateItem aStateItem : items) {
      List<ProjectStateItem> itemList = categoryMap.get(aStateItem.getCategoryName());
      if (itemList == null) {
        // This is the first item for this category
        itemList = new LinkedList<ProjectStateItem>();
        categoryMap.put(aStateItem.getCategoryName(), itemList);
      }

      // Add this state item to the list
      itemList.add(aStateItem);
    }

    return categoryMap;
  }

  /**
   * Retrieves a ProjectStateItem from the specified category map
   * by using its unique key.
   */
  public static ProjectStateItem getStateItemByKey(Map<String, List<ProjectStateItem>> categoryMap,
                                             String aKey)
  {
    // This is a linear scan over every category. It returns the first item whose key matches, or
    // null if none does.
    for (List<ProjectStateItem> aList : categoryMap.values()) {
      for (ProjectStateItem anItem : aList) {
        if (anItem.getKey().equals(aKey)) {
          return anItem;
        }
      }
    }

    return null;
  }

  /**
   * Attaches the specified ProjectPluginContext to the supplied
   * Project object.
   */
  public static void attachToProject(ProjectPluginContext aPluginContext, Project aProject) {
    ((DefaultProjectPluginContext)aPluginContext).setProject(aProject);
  }

  /**
   * Attaches the specified ProjectStateContext to the supplied
   * Project object.
   */
  public static void attachToProject(ProjectStateContext aStateContext, Project aProject) {
    ((DefaultProjectStateContext)aStateContext).setProject(aProject);
  }

  /**
   * Destroys the specified ProjectPluginContext.
   */
  public static void destroyPluginContext(ProjectPluginContext aPluginContext) {
    ((DefaultProjectPluginContext)aPluginContext).destroy();
  }

  /**
   * Creates a new plugin context for the specified ProjectPluginItem instance.
   * @param aPluginItem The ProjectPluginItem to create a context for.
   * @return A new ProjectPluginContext instance.
   */
  public static ProjectPluginContext createPluginContext(ProjectPluginItem aPluginItem,
                                                         boolean isActive)
  {
    return new DefaultProjectPluginContext(aPluginItem, isActive);
  }

  /**
   * Creates a new state context for the specified ProjectStateItem and Project.
   */
  public static ProjectStateContext createStateContext(Project aProject, ProjectStateItem aStateItem) {
    return new DefaultProjectStateContext(aProject, aStateItem);
  }

  /**
   * Determines whether the specified ProjectStateItem should be enabled by default.
   * It is if it is always on, or if its plugin's license is active and it is not
   * disabled by default.
   */
  public static boolean isEnabledByDefault(ProjectStateItem aStateItem) {
    // Always-on items are enabled without further checks. Otherwise the plugin's license must be
    // active and the item must not be disabled by default. For example, an item with an active
    // license that is disabled by default is off.
    return (aStateItem.isAlwaysOn() || (
        Arrays.asList(ProjectController.getActiveLicenses()).
        contains(aStateItem.getPluginItem().getLicenseKey()))
        && !aStateItem.isDisabledByDefault());
  }

  /**
   * Creates a new plugin context for each ProjectPluginItem in the specified collection.
   * @param aPluginItems A list of ProjectPluginItem instances to create contexts for.
   * @return A Map of plugin items to contexts.
   */
  public static Map<ProjectPluginItem, ProjectPluginContext>
      createPluginContexts(Map<String, ProjectPluginItem> aPluginItems, boolean isActive)
  {
    Map<ProjectPluginItem, ProjectPluginContext> results =
        new HashMap<ProjectPluginItem, ProjectPluginContext>();

    // The map is keyed by the item objects, so two equal items would keep only one context.
    for (ProjectPluginItem anItem : aPluginItems.values()) {
      // Create a new plugin context instance for this item
      ProjectPluginContext aPluginContext = createPluginContext(anItem, isActive);
      results.put(anItem, aPluginContext);
    }

    return results;
  }

  /**
   * Creates a new state context for each ProjectStateItem in the specified collection.
   * @param aStateItems A list of ProjectStateItem instances to create contexts for.
   * @return A Map of state items to contexts.
   */
  public static Map<ProjectStateItem, ProjectStateContext>
      createStateContextsFromEnabledLicenses(Project aProject,
                                             Map<String, List<ProjectStateItem>> aStateItems)
  {
    Map<ProjectStateItem, ProjectStateContext> results =
        new HashMap<ProjectStateItem, ProjectStateContext>();

    // This ignores the license state despite the method name, and creates a new context for every
    // item it is given.
    for (List<ProjectStateItem> aList : aStateItems.values()) {
      for (ProjectStateItem anItem : aList) {
        // Create a new state context instance for this item
        ProjectStateContext aStateContext = createStateContext(aProject, anItem);
        results.put(anItem, aStateContext);
      }
    }

    return results;
  }

  /**
   * Creates a map of state item -> state context for the collection of state items.  If
   * an existing state item/context pair is passed in, the existing context for that item
   * will be used.  Otherwise a new context is created for the item.
   * @param aStateItems A Map of all state items for this Project
   * @param aStateContexts Existing state item/context pairs to reuse
   * @return A Map of state items to contexts.
   */
  public static Map<ProjectStateItem, ProjectStateContext>
      createStateContexts(Project aProject,
                          Map<String, List<ProjectStateItem>> aStateItems,
                          Map<ProjectStateItem, ProjectStateContext> aStateContexts)
  {
    Map<ProjectStateItem, ProjectStateContext> results =
        new HashMap<ProjectStateItem, ProjectStateContext>();

    for (List<ProjectStateItem> aList : aStateItems.values()) {
      for (ProjectStateItem anItem : aList) {
        // See if an existing context can be used for this item
        ProjectStateContext aStateContext = aStateContexts.get(anItem);
        if (aStateContext != null) {
          results.put(anItem, aStateContext);

        } else {
          // Create a new state context instance for this item
          aStateContext = createStateContext(aProject, anItem);
          results.put(anItem, aStateContext);
        }
      }
    }

    return results;
  }

  /**
   * Retrieves a list of all plugin keys supplied by the collection
   * @param aPluginItems A list of plugin items
   * @return An array of plugin keys
   */
  public static String[] getPluginKeys(Collection<ProjectPluginItem> aPluginItems) {
    String[] result;
    result = new String[aPluginItems.size()];

    Iterator<ProjectPluginItem> itr = aPluginItems.iterator();
    // The loop relies on the collection's size matching its iteration count, with one key per
    // element in iteration order.
    for (int i=0; i < result.length; i++) {
      ProjectPluginItem anItem = itr.next();
      result[i] = anItem.getKey();
    }

    return result;
  }

  /**
   * Retrieves a list of all state keys supplied in the category map
   * @param aStateItems A map of state items grouped by category
   * @return An array of state keys
   */
  public static String[] getStateItemKeys(Map<String, List<ProjectStateItem>> aStateItems) {
    // Keys come out grouped by category in the map's iteration order, and duplicates are kept.
    List<String> stateKeys = new Vector<String>();
    for (List<ProjectStateItem> aList : aStateItems.values()) {
      for (ProjectStateItem anItem : aList) {
        stateKeys.add(anItem.getKey());
      }
    }

    return stateKeys.toArray(new String[stateKeys.size()]);
  }

  /**
   * Returns the default Project directory for new Projects.
   *
   * This value is based on the <I>ProjectProjectDir</I> preference.
   */
  public static File getDefaultProjectDirectory() {
    // The preference overrides the default, which is a folder under the user's home, for example a
    // home of /u/a gives /u/a/MATLAB_Projects.
    String userHome = System.getProperty("user.home");
    File defaultDir = new File(userHome, PROJECTDIR);
    return new File(Prefs.getStringPref("ProjectProjectDir", defaultDir.getAbsolutePath()));
  }
}
