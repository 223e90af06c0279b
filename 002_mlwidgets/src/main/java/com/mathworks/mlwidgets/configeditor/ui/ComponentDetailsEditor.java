package com.mathworks.mlwidgets.configeditor.ui;

import java.awt.Component;

/**
 * Edits one configuration at a time through a single component; edit may be called again to switch
 * to another configuration.
 */
public interface ComponentDetailsEditor<E> {
    
    public void edit(E configurationToBeEdited);
    
    public void cleanup();
    
    /**
     * Gets the main component of this editor which can be used in a UI.
     * 
     * @return {@link Component} The ui container component.
     */
    public Component getEditorComponent();
}
