/*
 * Button states: NORMAL shows the inactive view, and all others show the active view.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

enum AddressBarButtonState
{
    HOVERED, LOCKED_DOWN, NORMAL, PRESSED
}
