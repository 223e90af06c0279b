// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public class LightweightWindow extends javax.swing.JWindow {
    /** The dialog that shows the content (made by the constructor that takes an owner frame and a status bar). */
    private javax.swing.JDialog fDialog;
    public javax.swing.JDialog getWindow() { return fDialog; }
    public LightweightWindow() { }
    public LightweightWindow(com.mathworks.mwswing.MJFrame frame, java.lang.String title, com.mathworks.mwswing.MJPanel panel, java.lang.Object statusBar, boolean ignored) { }
    /** A titled dialog of the owner frame with the panel above the status bar. */
    public LightweightWindow(java.awt.Frame owner, java.lang.String title, com.mathworks.mwswing.MJPanel panel, javax.swing.JComponent statusBar) {
        fDialog = new javax.swing.JDialog(owner, title);
        fDialog.getContentPane().add(panel, java.awt.BorderLayout.CENTER);
        if (statusBar != null) fDialog.getContentPane().add(statusBar, java.awt.BorderLayout.SOUTH);
        // As a popup: Escape typed in it or in its owner closes it (the owner has the keys again), and so do a click elsewhere in the owner and the focus going to another window.
        final java.awt.KeyEventDispatcher escape = e -> {
            java.awt.Window w = e.getComponent() == null ? null : javax.swing.SwingUtilities.getWindowAncestor(e.getComponent());
            if (e.getID() != java.awt.event.KeyEvent.KEY_PRESSED || e.getKeyCode() != java.awt.event.KeyEvent.VK_ESCAPE || !fDialog.isShowing() || (w != fDialog && w != owner)) return false;
            fDialog.dispose();
            if (owner != null && owner.getMostRecentFocusOwner() != null) owner.getMostRecentFocusOwner().requestFocus();
            return true;
        };
        final java.awt.event.AWTEventListener click = e -> {
            java.awt.Component c = (java.awt.Component) e.getSource();
            if (e.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED && fDialog.isShowing() && owner != null && (c == owner || javax.swing.SwingUtilities.getWindowAncestor(c) == owner)) fDialog.dispose();
        };
        final java.awt.event.WindowAdapter focus = new java.awt.event.WindowAdapter() {
            public void windowLostFocus(java.awt.event.WindowEvent e) {
                java.awt.Window to = e.getOppositeWindow();
                if (to != null && to != fDialog && to != owner && to.getOwner() != fDialog) fDialog.dispose();
            }
            public void windowClosed(java.awt.event.WindowEvent e) {
                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(escape);
                java.awt.Toolkit.getDefaultToolkit().removeAWTEventListener(click);
                if (owner != null) owner.removeWindowFocusListener(this);
            }
        };
        java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(escape);
        java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(click, java.awt.AWTEvent.MOUSE_EVENT_MASK);
        if (owner != null) owner.addWindowFocusListener(focus);
        fDialog.addWindowFocusListener(focus);
        fDialog.addWindowListener(focus);
    }
}
