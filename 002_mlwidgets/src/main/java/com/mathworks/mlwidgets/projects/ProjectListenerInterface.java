package com.mathworks.mlwidgets.projects;

import com.mathworks.mlwidgets.projects.model.Project;

/**
 * Interface for receiving notifications when project-level events occur.
 */
public interface ProjectListenerInterface {
  /**
   * This method is called when a project is created.  This method is not called when
   * a project is loaded, only when it is first created.
   * @param aProject The project that was created
   * @param isTemporaryProject <code>true</code> when the project is temporary
   */
  public void projectCreated(Project aProject, boolean isTemporaryProject);

  /**
   * This method is called after a project is loaded.
   * @param aProject The project that was loaded
   */
  public void projectLoaded(Project aProject);

  /**
   * Indicates whether the project can be closed.  This method is called by the
   * framework whenever code requests that the project close.  To veto the
   * project close, return <code>false</code>.
   * @param aProject The Project that is attempting to close
   * @return <code>true</code> if the project can be closed.
   */
  public boolean preCloseProject(Project aProject);

  /**
   * This method is called when a project has been closed.
   * @param aProject The project that was closed
   */
  public void projectClosed(Project aProject);
}
