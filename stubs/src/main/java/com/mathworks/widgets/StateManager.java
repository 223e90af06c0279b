// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public interface StateManager {
    default void clearState(java.lang.String key) {  }
    default void cleanup(java.lang.Object pane) {  }
    default void updateState(java.lang.Object pane) {  }
    default void loadState(java.lang.String key, org.w3c.dom.Node state) {  }
    default org.w3c.dom.Node saveState(com.mathworks.widgets.text.STPInterface pane, org.w3c.dom.Node parent) { return null; }
}
