package com.mathworks.mlwidgets.projects;

import java.io.File;

import org.w3c.dom.Node;

/**
 * Every lookup here returns null for an absent entry instead of throwing, and callers must check
 * for it.
 */
public interface ProjectReader {
  /**
   * Retrieves a saved DOM node from the project model.  This
   * method retrieves the first element saved to the model with the
   * specified element tag.
   *
   * @param anElementTag The type of node to retrieve
   * @return The Node if found, null otherwise
   */
  public Node getSavedNode(String anElementTag);

  /**
   * Retrieves a saved string from the project model.  This method
   * retrieves the first string saved with the specified property
   * name.
   *
   * @param aPropertyName The property name to look for
   * @return The string if found, null otherwise
   */
  public String getSavedString(String aPropertyName);

  /**
   * Retrieves a list of external files referenced by the current
   * Project.
   *
   * @return A list of all external files referenced by the current
   * Project
   */
  public File[] getSavedExternalFiles();

  /**
   * Retrieves a list of internal files, prefixed with path and
   * file name, for the files that the current Project is managing.
   *
   * @return A list of project files managed by this Project
   */
  public File[] getSavedInternalFiles();

  /**
   * Returns the location to which the current project is being saved.
   * @return The location to which the current project is being saved.
   */
  public File getSavePath();
}
