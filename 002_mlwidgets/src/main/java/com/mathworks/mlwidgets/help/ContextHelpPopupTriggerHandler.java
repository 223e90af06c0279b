/*
 * Shows a one-item context-help popup menu when a popup-trigger mouse event lands on a point of a
 * component for which ContextHelpDispatcher finds a help provider. attachTo registers a single
 * lazily created shared handler on each component it is given. The inner adapter passes trigger
 * events to showContextMenu, which either shows the menu and consumes the event or prints a
 * notice.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MouseLatch;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The purpose of this class is to add a pop-up to the component when the 
 * popup trigger is detected.
 */
public class ContextHelpPopupTriggerHandler extends MouseLatch {
    
    private static ContextHelpPopupTriggerHandler sSharedHandler;
    
    private ContextHelpPopupTriggerHandler() {
        super(null);
        fWrappedListener = new WrappedListener();
    }
    
    /**
     * Checks both press and release, because AWT platforms differ in which of the two reports the
     * popup trigger.
     */
    private class WrappedListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showContextMenu(e);
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showContextMenu(e);
            }
        }
    }
    
    private void showContextMenu(MouseEvent e) {
        Component component = e.getComponent();
        int x = e.getX();
        int y = e.getY();
        // Skips events whose point lies outside the component, such as a release after the mouse
        // was dragged off it.
        if (component.contains(x, y)) {
            if (ContextHelpDispatcher.getHelpProvider(component, x, y) == null) {
                String name = component.getName();
                String nameSuffix = (name == null) ? "" : " on " + name;
                System.out.println("Context menu not shown" + nameSuffix + " because help topic map and key not found.");
            } else {
                MJPopupMenu popup = new MJPopupMenu();
                popup.add(new ShowContextHelpAction(component, x, y));
                popup.show(component, x, y);
                e.consume();
            }
        }
    }
    
    /**
     * Synchronized so that concurrent first calls still create only one shared instance.
     */
    private static synchronized ContextHelpPopupTriggerHandler getSharedHandler() {
        if (sSharedHandler == null) {
            sSharedHandler = new ContextHelpPopupTriggerHandler();
        }
        return sSharedHandler;
    }
    
    public static void attachTo(Component component) {
        component.addMouseListener(getSharedHandler());
    }

}
