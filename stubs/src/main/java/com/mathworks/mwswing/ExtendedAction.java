// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public interface ExtendedAction extends javax.swing.Action {

    String getActionID();

    String getContextID();

    javax.swing.KeyStroke getAccelerator();
    default void setName(java.lang.String name) {  }
    default java.lang.String getName() { return null; }
}
