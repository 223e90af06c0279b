// Stand-in for the platform's text classes (com.mathworks.widgets.text), written from their callers.
package com.mathworks.widgets.text;

public class MWToolTipSupport {
    private java.awt.event.MouseEvent fLastMouseEvent;
    private final javax.swing.JToolTip fToolTip = new javax.swing.JToolTip();
    public void setLastMouseEvent(java.awt.event.MouseEvent e) { fLastMouseEvent = e; }
    public java.awt.event.MouseEvent getLastMouseEvent() { return fLastMouseEvent; }
    public void setToolTipTextAndFont(java.lang.String text, java.awt.Font font) { fToolTip.setTipText(text); if (font != null) fToolTip.setFont(font); }
    public javax.swing.JToolTip getToolTip() { return fToolTip; }
}
