// Stand-in for the platform's keyboard mnemonics (com.mathworks.desktop.mnemonics), written from its callers.
package com.mathworks.desktop.mnemonics;

/** A key that selects a component when typed after Alt. */
public interface Mnemonic {
    String getMnemonic();
    java.awt.Point getLocationOnComponent();
    javax.swing.JComponent getComponent();
}
