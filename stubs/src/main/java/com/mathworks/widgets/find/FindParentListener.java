// Stand-in for the platform's find dialog (com.mathworks.widgets.find), written from its callers.
package com.mathworks.widgets.find;

public interface FindParentListener {
    default java.awt.Window getWindow() { return null; }
    default void docked(com.mathworks.widgets.find.FindClientInterface client) {  }
    default void undocked(com.mathworks.widgets.find.FindClientInterface client) {  }
    default void closing(com.mathworks.widgets.find.FindClientInterface client) {  }
    default void setSearchString(java.lang.String text) {  }
}
