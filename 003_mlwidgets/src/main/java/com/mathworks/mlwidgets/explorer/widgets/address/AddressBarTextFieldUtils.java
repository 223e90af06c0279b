/*
 * Makes Escape in an address bar text field return the bar to its default mode.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

import com.mathworks.mwswing.MJTextField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class AddressBarTextFieldUtils
{
    private AddressBarTextFieldUtils()
    {
    }
    
    /**
     * Adds a new listener on each call, so calling it twice on one field registers two listeners.
     */
    static void switchModeOnEscapePress(MJTextField textField, final AddressBar addressBar)
    {
        textField.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    addressBar.setMode(addressBar.getDefaultMode());
                }
            }
        });
    }
}
