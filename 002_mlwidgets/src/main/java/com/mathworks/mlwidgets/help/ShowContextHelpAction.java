/*
 * A context menu action whose label comes from the help resource bundle; it keeps a component and
 * a point in it and, when chosen, passes them to ContextHelpDispatcher.showHelp.
 */
package com.mathworks.mlwidgets.help;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

/**
 * The context menu item that shows the help for a point of a component.
 */
class ShowContextHelpAction extends AbstractAction {
    private final Component fComponent;
    private final int fX;
    private final int fY;

    ShowContextHelpAction(Component component, int x, int y) {
        // The label is looked up at construction, so a missing bundle or key fails here rather
        // than when the action runs.
        super(ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_HelpInfo").getString(
                "action.ShowContextHelp"));
        fComponent = component;
        fX = x;
        fY = y;
    }

    public void actionPerformed(ActionEvent e) {
        ContextHelpDispatcher.showHelp(fComponent, fX, fY);
    }
}
