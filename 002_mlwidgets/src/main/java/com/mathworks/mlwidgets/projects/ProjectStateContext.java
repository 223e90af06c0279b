package com.mathworks.mlwidgets.projects;

import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.mlwidgets.projects.view.ProjectStateDetailPanel;
import com.mathworks.mlwidgets.util.productinfo.ProjectStateItem;

/**
 * A state context may have no project, so getProject can return null and callers must check before
 * using it.
 */
public interface ProjectStateContext {
  /**
   * Returns the ProjectStateItem that describes the state associated
   * with this context.
   */
  public ProjectStateItem getStateItem();

  /**
   * Registers a new ProjectStateDetailPanel instance
   */
  public void registerDetailPanel(ProjectStateDetailPanel aPanel);
  /**
   * Returns true if the current state has a registered ProjectStateDetailPanel.
   */
  public boolean hasDetailPanel();

  /**
   * Returns the current Project, if any
   */
  public Project getProject();

  /**
   * Returns the current ProjectStateDetailPanel.  This method will return
   * <code>null</code> if there is no current ProjectStateDetailPanel
   */
  public ProjectStateDetailPanel getDetailPanel();

  /**
   * Returns the current ProjectStateInterface instance associated with this
   * context.
   */
  public ProjectStateInterface getStateInstance();
}
