package com.mathworks.mlwidgets.projects;

/**
 * Defines an interface for plugins that create elements in the MATLAB
 * Explorer Tree.
 */
public interface ProjectPluginInterface {
  /**
   * Instructs the ProjectPluginInterface implementation to initialize.
   * It is within this method that a plugin can create Explorer Tree
   * items and register them using ProjectPluginContext.registerTreeItem.
   * @param context The context object associated with this
   * ProjectPluginInterface.
   */
  public void initialize(ProjectPluginContext context);

  /**
   * Instructs this ProjectPluginInterface to destroy the
   * current context.  When this method is called, the plugin
   * must remove all Explorer Tree contributions from the MATLAB
   * Explorer Tree.
   * @param context The context object associated with this
   * ProjectPluginInterface.
   */
  public void destroy(ProjectPluginContext context);
}
