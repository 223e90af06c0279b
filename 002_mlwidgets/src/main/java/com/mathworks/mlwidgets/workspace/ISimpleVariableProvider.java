package com.mathworks.mlwidgets.workspace;

import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

import javax.swing.event.ListSelectionListener;

/**
 * Interface for objects which support providing simple variables representing
 * the current state of the Workspace.
 *
 */
public interface ISimpleVariableProvider {

  /**
   * Returns the definition describing the workspace's current simple variables, as supplied by
   * this provider.
   */
  public SimpleVariableDefinition getSimpleVariableDefinition();
  /**
   * Listeners get Swing list-selection events, so changes are reported as selections.
   */
  public void addSimpleVariableListener(ListSelectionListener listener);
  public void removeSimpleVariableListener(ListSelectionListener listener);
  
}
