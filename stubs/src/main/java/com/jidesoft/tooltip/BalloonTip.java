// Stand-in for the commercial balloon tip component (com.jidesoft.tooltip), a plain stand-in written from its callers.
package com.jidesoft.tooltip;

/** A balloon that shows its content in a popup next to a point (the hot spot), with an arrow at it. */
public class BalloonTip extends javax.swing.JComponent {
    private final java.awt.Component fContent;
    private com.jidesoft.popup.JidePopup fPopup;
    private java.awt.Point fHotSpot;

    public BalloonTip(java.awt.Component content) {
        fContent = content;
        setLayout(new java.awt.BorderLayout());
        add(content, java.awt.BorderLayout.CENTER);
    }

    public java.awt.Component getContent() {
        return fContent;
    }

    /** The popup that will hold the balloon; subclasses may supply their own. */
    protected com.jidesoft.popup.JidePopup createPopup() {
        return new com.jidesoft.popup.JidePopup();
    }

    /** Adjusts the popup before it shows. */
    protected void customizePopup(com.jidesoft.popup.JidePopup popup) {
        popup.setOwner(fContent);
    }

    /** Shows the balloon with its arrow at the point of the owner component. */
    public void show(java.awt.Component owner, int x, int y) {
        hide();
        fPopup = createPopup();
        customizePopup(fPopup);
        fPopup.getContentPane().add(this);
        fPopup.packPopup();
        fHotSpot = new java.awt.Point(x, y);
        java.awt.Point p = new java.awt.Point(x, y);
        if (owner != null && owner.isShowing()) javax.swing.SwingUtilities.convertPointToScreen(p, owner);
        fPopup.showPopup(p.x, p.y, owner);
    }

    public void hide() {
        if (fPopup != null) fPopup.hidePopup();
        fPopup = null;
    }

    public boolean isVisible() {
        return fPopup != null && fPopup.isPopupVisible();
    }

    /** Where the arrow points, in the balloon's coordinates (null before it shows). */
    public java.awt.Point getHotSpot() {
        return fHotSpot;
    }

    public java.awt.Dimension getBalloonSize() {
        return getPreferredSize();
    }
}
