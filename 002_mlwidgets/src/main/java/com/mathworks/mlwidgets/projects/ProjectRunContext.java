package com.mathworks.mlwidgets.projects;

/**
 * Provides contextual information about a file run notification
 * for the ProjectFileRunner interface.
 * @see ProjectFileRunner
 */
public interface ProjectRunContext {
  /**
   * Enables or disables the Arguments field for the file being run.
   * @param enable <code>true</code> to enable the Arguments field
   */
  public void setArgumentsEnabled(boolean enable);

  /**
   * This method returns <code>true</code> if the file represented
   * by this context is associated with the currently-configured main
   * file.
   * @return <code>true</code> if the file being run is the main file
   */
  public boolean isMainFile();

  /**
   * Retrieves the value of the Arguments field, if any.
   */
  public String getArguments();

  public boolean argumentsEnabled();

  public void setArguments(String args);

  public void setIsMainFile(boolean isMainFile);
}
