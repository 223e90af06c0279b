// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** Supplies the properties of a group that a tool brings to the desktop. */
public interface DTGroupPropertyProvider {
    Object getGroupProperty(Object key);
}
