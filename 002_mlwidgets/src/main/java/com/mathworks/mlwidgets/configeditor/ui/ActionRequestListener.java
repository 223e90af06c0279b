package com.mathworks.mlwidgets.configeditor.ui;

import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;

import java.awt.Component;

/**
 * Receives action requests from the UI and passes them to whatever manages the configurations.
 */
public interface ActionRequestListener {

    /**
     * This method is called when a configuration represented in the ui has an action requested through the ui.  This information must
     * be relayed to whoever is managing the configurations.
     * 
     * @param c {@link AbstractFileConfiguration} for which the action is being requested.
     * @param component to be used to parent any messages in reaction to this action
     */
    public void actionRequested(AbstractFileConfiguration c, Component component);
}
