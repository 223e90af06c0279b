package com.mathworks.mlwidgets.explorer.address;

import com.mathworks.mwswing.MJTextField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** 
 * Utility methods for <code>MJTextField</code> objects.
 */
final class AddressBarTextFieldUtils {

    private AddressBarTextFieldUtils() {
    }

    /**
     * Causes the address bar to switch to its default mode
     * when the escape key is pressed in the given text field.
     * 
     * @param textField a text field
     * @param addressBar the <code>AddressBar</code> associated with the textField
     */
    static void switchModeOnEscapePress(MJTextField textField, final AddressBar addressBar) {
        // A new listener is added on every call, so calling this twice on one field switches the
        // mode twice per key press.
        textField.addKeyListener(new KeyAdapter() {
            @Override public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    // Escape always returns to the default mode, whatever the current mode is.
                    addressBar.setMode(addressBar.getDefaultMode());
                }
            }
        });
    }
}
