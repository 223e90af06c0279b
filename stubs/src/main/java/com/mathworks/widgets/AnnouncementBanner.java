// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public class AnnouncementBanner {
    public AnnouncementBanner() { }
    public AnnouncementBanner(java.lang.String title, java.lang.String summary, java.lang.Object linkComponent, javax.swing.ImageIcon icon, java.lang.String buttonText, java.awt.event.ActionListener buttonAction, java.lang.Object closedListener) { }
    private final javax.swing.JLabel fLabel = new javax.swing.JLabel();
    public java.awt.Component getComponent() { return fLabel; }
}
