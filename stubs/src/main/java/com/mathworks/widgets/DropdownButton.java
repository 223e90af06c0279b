// Stand-in for the platform's DropdownButton (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class DropdownButton extends com.mathworks.mwswing.MJButton {
    private final javax.swing.JPopupMenu fPopupMenu = new javax.swing.JPopupMenu();
    public javax.swing.JPopupMenu getPopupMenu() { return fPopupMenu; }
    private com.mathworks.widgets.PopupMenuCustomizer fCustomizer;
    /** The customizer fills the button's popup menu each time the button is pressed. */
    public void setPopupMenuCustomizer(com.mathworks.widgets.PopupMenuCustomizer customizer) { fCustomizer = customizer; }
    public DropdownButton() { }
    /** A button that shows the icon or the text. */
    public DropdownButton(java.lang.Object label) { if (label instanceof javax.swing.Icon) setIcon((javax.swing.Icon) label); else if (label != null) setText(label.toString()); }

    /** The menu that pops up under the button; subclasses build it. */
    protected javax.swing.JPopupMenu menu;
    private Object fValue;
    {
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent e) {
                if (isEnabled() && fCustomizer != null && isShowing()) {
                    fCustomizer.customize(fPopupMenu);
                    fPopupMenu.show(DropdownButton.this, 0, getHeight());
                } else if (isEnabled() && menu != null) postMenu();
            }
        });
    }
    public Object getValue() { return fValue; }
    /** Sets the chosen value, repaints and tells the action listeners. */
    public void setValue(Object value) {
        fValue = value;
        repaint();
        fireActionPerformed(new java.awt.event.ActionEvent(this, java.awt.event.ActionEvent.ACTION_PERFORMED, String.valueOf(value)));
    }
    /** Shows the menu under the button. */
    protected void postMenu() {
        if (menu != null && isShowing()) menu.show(this, 0, getHeight());
    }
    protected javax.swing.JMenuItem createPanelMenuItem(String text) { return new javax.swing.JMenuItem(text); }
    protected javax.swing.JMenuItem createPanelMenuItem(javax.swing.Icon icon) { return new javax.swing.JMenuItem(icon); }
    /** Makes the menu that pops up under the button; a subclass adds its items after calling this. */
    protected void setupMenu() {
        if (menu == null) menu = new javax.swing.JPopupMenu();
    }
}
