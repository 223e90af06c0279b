// Stand-in for the Windows combo box look, absent from the JDK on other systems (com.sun.java.swing.plaf.windows), written from its callers.
package com.sun.java.swing.plaf.windows;

/** Stands in for the Windows combo box look; on other systems it is the basic one. */
public class WindowsComboBoxUI extends javax.swing.plaf.basic.BasicComboBoxUI {
}
