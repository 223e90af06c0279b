package com.mathworks.mlwidgets.projects;

import java.io.IOException;

/**
 * Interface representing a ProjectState.  This interface can be implemented
 * by classes that want to manage some portion of the MATLAB Project state.
 */
public interface ProjectStateInterface {

  /**
   * Instructs the ProjectStateInterface implementation to initialize.
   * @param context A ProjectStateContext providing information about the current
   * Project
   */
  public void initialize(ProjectStateContext context);

  /**
   * Instructs the ProjectStateInterface to import its state from
   * some external source.  A good example of when this method would
   * be used is when the user creates a new Project, and wants
   * certain information imported automatically.
   * @param context A ProjectStateContext providing information about the current
   * Project
   */
  public void importCurrentState(ProjectStateContext context) throws IOException;

  /**
   * Instructs the ProjectStateInterface to load its state from some
   * source object, using the specified Project.
   * @param context Information about the current state of the Project
   */
  public void load(ProjectStateContext context, ProjectReader reader) throws IOException;

  /**
   * Instructs the ProjectStateInterface to write its current state to the specified
   * destination object.
   * @param context Information about the current state of the Project
   */
  public void save(ProjectStateContext context, ProjectWriter writer) throws IOException;
}
