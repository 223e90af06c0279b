// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public interface AppearanceFocusListener {

    void appearanceFocusGained(AppearanceFocusEvent event);

    void appearanceFocusLost(AppearanceFocusEvent event);
}
