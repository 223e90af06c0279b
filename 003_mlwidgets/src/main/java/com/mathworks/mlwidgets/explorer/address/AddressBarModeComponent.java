/*
 * Contract for a view the address bar shows in one mode, told of resizes, data changes and
 * activation.
 */
package com.mathworks.mlwidgets.explorer.address;

import java.awt.Component;
import java.awt.event.MouseEvent;

interface AddressBarModeComponent {
       
    Component getComponent();

    void notifyResized();

    void notifyDataChanged();

    void notifyActivating(MouseEvent event);

    void notifyActivated(boolean success);
    
}
