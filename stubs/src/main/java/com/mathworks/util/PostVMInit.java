// Stand-in for the platform's start-up step after the JVM is up (com.mathworks.util), written from its callers.
package com.mathworks.util;

import javax.swing.UIManager;

/** Prepares Swing for a program started outside the desktop: the look and feel. */
public final class PostVMInit {

    private PostVMInit() {
    }

    /**
     * Sets the look and feel: the cross-platform one (javaLookAndFeel) or the system's; the second
     * argument (another start-up option of the platform) has no effect here.
     */
    public static void perform(boolean javaLookAndFeel, boolean other) {
        try {
            UIManager.setLookAndFeel(javaLookAndFeel ? UIManager.getCrossPlatformLookAndFeelClassName()
                                                     : UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // the current look and feel stays
        }
    }
}
