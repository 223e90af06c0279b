// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** A client component that takes desktop properties. */
public interface DTClientPropertyProvider {
    void putClientProperty(Object key, Object value);
    Object getClientProperty(Object key);
}
