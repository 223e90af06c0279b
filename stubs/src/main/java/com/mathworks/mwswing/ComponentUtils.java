// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.SwingUtilities;

public final class ComponentUtils {
    private ComponentUtils() {
    }

    /** True when child is the parent itself or lies inside it. */
    public static boolean isChild(Component parent, Component child) {
        return child != null && (child == parent || SwingUtilities.isDescendingFrom(child, parent));
    }
}
