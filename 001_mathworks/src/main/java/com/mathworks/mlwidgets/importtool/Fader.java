package com.mathworks.mlwidgets.importtool;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

/**
 * Whether windows can be drawn translucent, which fading them in and out needs.
 */
final class Fader {

    private Fader() {
    }

    static boolean isTranslucencySupported() {
        // A headless environment has no screen device to ask, and getDefaultScreenDevice would
        // throw HeadlessException there.
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        return device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
    }
}
