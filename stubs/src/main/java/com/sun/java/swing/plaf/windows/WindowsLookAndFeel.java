// Stand-in for the Windows look and feel, absent from the JDK on other systems (com.sun.java.swing.plaf.windows), written from its callers.
package com.sun.java.swing.plaf.windows;

/** Stands in for the Windows look and feel; on other systems it looks like Metal. */
public class WindowsLookAndFeel extends javax.swing.plaf.metal.MetalLookAndFeel {
    /**
     * Only the names say Windows. Every other method is Metal's, so isNativeLookAndFeel stays
     * false even on Windows.
     */
    public String getName() { return "Windows"; }

    public String getID() { return "Windows"; }
}
