// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MPopup {

    private final javax.swing.JWindow fWindow;
    private final java.awt.Component fOwner;

    private MPopup(java.awt.Component owner, java.awt.Component content, int x, int y) {
        fOwner = owner;
        java.awt.Window ancestor = owner == null ? null : (owner instanceof java.awt.Window ? (java.awt.Window) owner : javax.swing.SwingUtilities.getWindowAncestor(owner));
        fWindow = new javax.swing.JWindow(ancestor);
        fWindow.getContentPane().add(content);
        fWindow.pack();
        fWindow.setLocation(x, y);
    }

    /** A popup window showing content at (x, y) in screen coordinates, as its callers give them. */
    public static MPopup getPopup(java.awt.Component owner, java.awt.Component content, int x, int y) {
        return new MPopup(owner, content, x, y);
    }

    public static MPopup getResizablePopup(java.awt.Component owner, java.awt.Component content, int x, int y) {
        return new MPopup(owner, content, x, y);
    }

    public void show() {
        fWindow.setVisible(true);
    }

    public void hide() {
        fWindow.setVisible(false);
        fWindow.dispose();
    }

    public void setSize(java.awt.Dimension size) {
        fWindow.setSize(size);
    }

    public java.awt.Point getLocation() {
        return fWindow.getLocation();
    }

    public void setLocation(int x, int y) {
        fWindow.setLocation(x, y);
    }

    public java.awt.Window getWindow() {
        return fWindow;
    }

    public boolean isVisible() {
        return fWindow.isVisible();
    }

    public void setName(String name) {
        fWindow.setName(name);
    }
}
