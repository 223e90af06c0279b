/*
 * States of an address bar button; NORMAL shows the inactive panel.
 */
package com.mathworks.mlwidgets.explorer.address;

enum AddressBarButtonState
{
    HOVERED,
    LOCKED_DOWN,
    NORMAL,
    PRESSED
}
