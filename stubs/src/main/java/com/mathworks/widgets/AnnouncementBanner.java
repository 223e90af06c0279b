// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public class AnnouncementBanner {
    public AnnouncementBanner() { }
    public AnnouncementBanner(java.lang.String a0, java.lang.String a1, java.lang.Object a2, javax.swing.ImageIcon a3, java.lang.String a4, java.awt.event.ActionListener a5, java.lang.Object a6) { }
    private final javax.swing.JLabel fLabel = new javax.swing.JLabel();
    public java.awt.Component getComponent() { return fLabel; }
}
