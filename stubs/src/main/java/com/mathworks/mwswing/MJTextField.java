// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJTextField extends javax.swing.JTextField {

    private boolean fSelectAllOnFocus = true;

    public MJTextField() {
    }

    public MJTextField(int columns) {
        super(columns);
    }

    public MJTextField(String text) {
        super(text);
    }

    public MJTextField(String text, int columns) {
        super(text, columns);
    }

    public void setSelectAllOnFocus(boolean selectAll) {
        fSelectAllOnFocus = selectAll;
    }

    public boolean getSelectAllOnFocus() {
        return fSelectAllOnFocus;
    }
    public MJTextField(javax.swing.text.Document doc, String text, int columns) { super(doc, text, columns); }

    /** Shows the menu on the platform's popup trigger over this field. */
    public void addContextMenu(final javax.swing.JPopupMenu menu) {
        addMouseListener(new java.awt.event.MouseAdapter() {
            private void maybeShow(java.awt.event.MouseEvent e) {
                if (e.isPopupTrigger()) {
                    requestFocusInWindow();
                    menu.show(MJTextField.this, e.getX(), e.getY());
                }
            }

            @Override
            public void mousePressed(java.awt.event.MouseEvent e) {
                maybeShow(e);
            }

            @Override
            public void mouseReleased(java.awt.event.MouseEvent e) {
                maybeShow(e);
            }
        });
    }
}
