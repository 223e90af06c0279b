/*
 * Contract through which context-menu contributors place actions or components into named sections
 * and read the current selection, either as tree items or as files.
 */
package com.mathworks.mlwidgets.explorertree;

import java.awt.Component;
import java.io.File;

import javax.swing.Action;

public interface ExplorerTreeMenuContext
{
    void addAction(ExplorerTreeMenuSection section, Action action);
    
    void addComponent(ExplorerTreeMenuSection section, Component component);
    
    void addActionIfEnabled(ExplorerTreeMenuSection section, Action action);
    
    ExplorerTreeItem[] getSelectedItems();
    
    File[] getSelectedFiles();
}
