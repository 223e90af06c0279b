/*
 * Contract through which AddressBar obtains a mode's Swing component and notifies it of resize,
 * data change, and activation.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

import java.awt.Component;
import java.awt.event.MouseEvent;

interface AddressBarModeComponent
{
    Component getComponent();

    void notifyResized();

    void notifyDataChanged();

    void notifyActivating(MouseEvent x);

    void notifyActivated(boolean justTrigger);
}
