// Stand-in for the platform's widget library (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class WindowsWidgetFactory {

    /** A small button that clears the search field and then tells the listener. */
    public static javax.swing.JButton createSearchAndClearButton(final javax.swing.JTextField field, final java.awt.event.ActionListener listener) {
        javax.swing.JButton button = new javax.swing.JButton("x");
        button.setName("SearchAndClearButton");
        button.setFocusable(false);
        button.setMargin(new java.awt.Insets(0, 2, 0, 2));
        button.addActionListener(e -> {
            field.setText("");
            if (listener != null) {
                listener.actionPerformed(e);
            }
        });
        return button;
    }
}
