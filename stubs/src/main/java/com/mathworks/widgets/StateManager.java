// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public interface StateManager {
    default void clearState(java.lang.String a0) {  }
    default void cleanup(java.lang.Object a0) {  }
    default void updateState(java.lang.Object a0) {  }
    default void loadState(java.lang.String a0, org.w3c.dom.Node a1) {  }
    default org.w3c.dom.Node saveState(com.mathworks.widgets.text.STPInterface a0, org.w3c.dom.Node a1) { return null; }
}
