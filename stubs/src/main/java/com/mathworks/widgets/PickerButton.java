// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public class PickerButton extends javax.swing.JButton {
    public PickerButton() { }
    public PickerButton(javax.swing.Action action) { super(action); }
    public void setDropDownToolTipText(java.lang.String text) {  }
    public void setPopupMenuCustomizer(java.lang.Object customizer) {  }
    public void setToolTipProvider(com.mathworks.mwswing.ToolTipProvider provider) {  }

    private final javax.swing.JPopupMenu fMenu = new javax.swing.JPopupMenu();
    private javax.swing.Action fBigAction;
    private String fDisabledToolTip;
    private String fEnabledToolTip;

    /** A button whose main part runs one action and whose right edge drops a menu of the given actions. */
    public PickerButton(String[] labels, javax.swing.AbstractAction[] actions, javax.swing.Icon[] icons, String toolTip) {
        for (int i = 0; i < labels.length && i < actions.length; i++)
            addMenuItem(labels[i], icons != null && i < icons.length ? icons[i] : null, actions[i]);
        if (icons != null && icons.length > 0) setIcon(icons[0]);
        fEnabledToolTip = toolTip;
        setToolTipText(toolTip);
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent e) {
                if (isEnabled() && e.getX() >= getWidth() - 12 && fMenu.getComponentCount() > 0)
                    fMenu.show(PickerButton.this, 0, getHeight());
            }
        });
        addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (fBigAction != null && !fMenu.isVisible()) fBigAction.actionPerformed(e);
            }
        });
    }

    /** The main part of the button: its label (as tool tip), icon and action. */
    public void setupBigButton(String label, javax.swing.Icon icon, javax.swing.Action action) {
        fBigAction = action;
        fEnabledToolTip = label;
        setToolTipText(isEnabled() || fDisabledToolTip == null ? label : fDisabledToolTip);
        setIcon(icon);
    }

    /** Enables or disables the button, showing the disabled tool tip while disabled. */
    public void setEnabledLocally(boolean enabled) {
        setEnabled(enabled);
        setToolTipText(enabled || fDisabledToolTip == null ? fEnabledToolTip : fDisabledToolTip);
    }

    public void setDisabledToolTipText(String text) {
        fDisabledToolTip = text;
        if (!isEnabled()) setToolTipText(text);
    }

    public void removeAllMenuItems() {
        fMenu.removeAll();
    }

    public void addMenuItem(String label, javax.swing.Icon icon, javax.swing.Action action) {
        javax.swing.JMenuItem item = new javax.swing.JMenuItem(action);
        item.setText(label);
        item.setIcon(icon);
        fMenu.add(item);
    }
}
